/*
 * Shows the "more" screen, whose items open feedback, the about page, an update check and a way
 * back. The update check goes through the Umeng agent with auto-popup off. Its listener either
 * keeps the response and shows this screen's own dialog, or reports that the app is current. The
 * dialog's "mashang" button then hands the kept response to the agent's update dialog.
 */
package net.torverex.android.library.guide.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import net.torverex.android.library.guide.R;

/**
 * 
 * 其他设置：如：意见反馈、关于、软件升级、返回
 */
public class MoreActivity extends BaseActivity {
	private Activity activity = null;
	private Dialog dialog = null;
	private View dialogView;
	private TextView update_tv;
	/**
	 * Written by the update listener on status 0 and read when "mashang" is pressed.
	 */
	UpdateResponse updateResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);
		activity = this;

		findViewById(R.id.yijian).setOnClickListener(itemOnclick);
		findViewById(R.id.about).setOnClickListener(itemOnclick);
		findViewById(R.id.update).setOnClickListener(itemOnclick);
		update_tv = (TextView) findViewById(R.id.update_text_tishi);
		findViewById(R.id.fan_hui).setOnClickListener(itemOnclick);
		dialog = new Dialog(this, R.style.upomp_bypay_MyDialog);
		getDialogView();
		dialog.setContentView(dialogView);
		// The dialog is 7/10 of the screen width, e.g. 1080 px gives 1080 * 7 / 10 = 756 px.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
		dialog.getWindow().setAttributes(lp);

	}

	private void getDialogView() {
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_view, null);
		// "zanbu" only closes the dialog and starts no update.
		dialogView.findViewById(R.id.zanbu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
		// Shows the update with the response kept in updateResponse, which is only set when onUpdateReturned
		// reports status 0.
		dialogView.findViewById(R.id.mashang).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						UmengUpdateAgent.showUpdateDialog(MoreActivity.this,
								updateResponse);
						
					}
				});
	}

	View.OnClickListener itemOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.yijian) {// 意见反馈
				UMFeedbackService.setGoBackButtonVisible();
				UMFeedbackService.openUmengFeedbackSDK(MoreActivity.this);
			} else if (v.getId() == R.id.about) {// 关于
				startActivity(new Intent(MoreActivity.this, AboutActivity.class));
			} else if (v.getId() == R.id.update) {// 软件升级
				// Catches only exceptions thrown while starting the check; the result arrives
				// later through the listener.
				try {
					Toast.makeText(MoreActivity.this, "正在检查更新...", Toast.LENGTH_SHORT).show();
					umengUpdate(MoreActivity.this, true);
				} catch (Exception e) {
					Toast.makeText(activity, "更新失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.fan_hui) {// 返回
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The agent is static: it must not keep this screen's listener, nor show its dialog, once
		// the screen is gone.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	/**
	 * 获取版本号
	 */
	public String getVersionName() {
		PackageManager pm = this.getPackageManager();
		String version = null;
		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			version = "v" + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 友盟自动更新
	 */
	public void umengUpdate(final Context context, boolean show) {
		// 自动更新设置
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 注册拒绝/更新回调
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse response) {
				// Only statuses 0 and 1 are handled; any other status shows nothing.
				switch (updateStatus) {
				case 0: // has update
					updateResponse = response;
					dialog.show();
					break;
				case 1: // has no update
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
					// getVersionName may give null, in which case the text starts with "null".
					update_tv.setText(getVersionName() + "已是最新版本");
					break;
				}
			}
		});
	}
}
