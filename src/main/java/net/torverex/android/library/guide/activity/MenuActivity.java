/*
 * Hosts the main menu: three tab buttons, each starting a child activity through the local
 * activity manager and placing its window into one frame. Creating the screen binds a service,
 * shows the guide list tab first and, with no network, shows a dialog whose buttons close the
 * screen. Location updates pause and resume with the screen. A Back press opens an exit dialog;
 * confirming it stops the native library and the location service.
 */
package net.torverex.android.library.guide.activity;

import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.f;
import com.fenmeto.jni.vsapi;

import java.util.Iterator;
import java.util.List;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.service.service;
import net.torverex.android.library.guide.widget.ExitDialog;
import net.torverex.android.library.guide.widget.NoNetWorkDialog;

/**
 * 
 * 主菜单界面
 * 
 * 左侧为“道游”按钮，中间为“精区清单”按钮，右侧为“发现”按钮
 *
 */
public class MenuActivity extends BaseActivityGroup {

	/**
	 * Both callbacks are empty; the binding is kept only so BIND_AUTO_CREATE creates the bound
	 * service and keeps it while this screen is bound.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * The four colours are read in initView and must be set before any tab is selected or
	 * unselected.
	 */
	private int selBgColor;
	private int unSelBgColor;
	private int selTextColor;
	private int unSelTextColor;
	/**
	 * The highlighted tab; it starts as the guide button (initView) and onSelectView unselects it
	 * first, so it must not be null when a tab is clicked.
	 */
	private View curSelectView = null;
	View act_view = null;
	public static View zoneListTab = null;
	/**
	 * Set in onCreate so other code can reach this menu instance statically.
	 */
	public static MenuActivity menu = null;
	public LocalActivityManager lam = null;

	/**
	 * lam must be set before initActView uses it, and the layout must be set before initView and
	 * initActView look up views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menu = this;
		lam = getLocalActivityManager();
		setContentView(R.layout.main_menu);
		Intent intent = new Intent(this, f.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		initView();
		initActView();
		checkEnv();
	}

	/**
	 * With no active network a dialog is shown, and both of its buttons finish this screen; with a
	 * network nothing happens.
	 */
	public void checkEnv() {
		if (!hasNetWork(MenuActivity.this)) {
			final NoNetWorkDialog ed = new NoNetWorkDialog(MenuActivity.this);
			ed.setCancelBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MenuActivity.this.finish();
					ed.dismiss();

				}
			});
			ed.setConfirmBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MenuActivity.this.finish();

					ed.dismiss();
				}
			});
			ed.show();

		}

	}

	/**
	 * Starts the guide list under the id "guide", the same id the guide tab uses, so the first
	 * view shown matches the tab initView marks as selected.
	 */
	public void initActView() {
		act_view = this.lam.startActivity("guide",
				new Intent(MenuActivity.this, GuideListActivity.class))
				.getDecorView();
		setWorkView(act_view);
		zoneListTab = findViewById(R.id.btn_main_menu_zonelist);
	}

	@Override
	protected void onResume() {
		// Location updates, which the service starts, are stopped in onPause and started again
		// here. The null check covers a client that was never created.
		if (service.mLocationClient != null) {
			service.mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (service.mLocationClient != null) {
			service.mLocationClient.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(conn);
		super.onDestroy();
	}

	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null), and true
	 * when it is connected or still connecting.
	 */
	public boolean hasNetWork(Context context) {
		ConnectivityManager connManager;
		connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active_info = connManager.getActiveNetworkInfo();
		return active_info != null && (active_info.isConnected()
				|| active_info.isConnectedOrConnecting());
	}

	/**
	 * Opens the system wireless settings screen by naming its package and class directly.
	 */
	public void openNetWorkSetting(Context context) {
		Intent mIntent = new Intent("/"); // 定义一个意图
		ComponentName mComponentName = new ComponentName(
				"com.android.settings", // 即包名
				"com.android.settings.WirelessSettings"); // 即类名
		mIntent.setComponent(mComponentName);
		mIntent.setAction("android.intent.action.VIEW");
		context.startActivity(mIntent);
	}

	/**
	 * Compares serviceName with each running service's full class name; the whole list is scanned
	 * with no early exit, and a short class name never matches.
	 */
	public boolean isServiceRunning(Context context, String serviceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> iterator = servicesList.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo si = iterator.next();

			if (si.service.getClassName().equals(serviceName)) {
				isRunning = true;

			}
		}
		return isRunning;

	}

	/**
	 * Highlights the clicked tab first, then starts that tab's activity under a fixed id. An
	 * unknown id leaves act_view unchanged, so setWorkView shows the previous window again.
	 */
	public View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSelectView(v);
			if (v.getId() == R.id.btn_main_menu_guide) {
				act_view = MenuActivity.this.lam
						.startActivity(
								"guide",
								new Intent(MenuActivity.this,
										GuideListActivity.class))
						.getDecorView();
			} else if (v.getId() == R.id.btn_main_menu_zonelist) {
				act_view = MenuActivity.this.lam
						.startActivity(
								"ZoneListActivity",
								new Intent(MenuActivity.this,
										ZoneListActivity.class)).getDecorView();
			} else if (v.getId() == R.id.btn_main_menu_search) {
				act_view = MenuActivity.this
						.getLocalActivityManager()
						.startActivity(
								"DiscoverActivity",
								new Intent(MenuActivity.this,
										DiscoverActivity.class)).getDecorView();
			}
			setWorkView(act_view);
		}
	};

	/**
	 * Expects a ViewGroup holding imageView1 and textView1; it swaps in the tab's "1" icon and
	 * applies the unselected colours.
	 */
	private void onUnSelectView(View v) {
		ViewGroup vg = (ViewGroup) v;
		ImageView iv = (ImageView) vg.findViewById(R.id.imageView1);
		TextView tv = (TextView) vg.findViewById(R.id.textView1);
		if (v.getId() == R.id.btn_main_menu_guide) {
			iv.setImageResource(R.drawable.daoyou_icon1);
		} else if (v.getId() == R.id.btn_main_menu_zonelist) {
			iv.setImageResource(R.drawable.jingquqingdan_icon1);
		} else if (v.getId() == R.id.btn_main_menu_search) {
			iv.setImageResource(R.drawable.faxian_icon1);
		}
		tv.setTextColor(unSelTextColor);
		vg.setBackgroundColor(unSelBgColor);
	}

	/**
	 * Reverts the previous tab before highlighting the new one, so clicking the current tab
	 * unselects it and then selects it again.
	 */
	private void onSelectView(View v) {
		onUnSelectView(curSelectView);
		curSelectView = v;
		ViewGroup vg = (ViewGroup) v;
		ImageView iv = (ImageView) vg.findViewById(R.id.imageView1);
		TextView tv = (TextView) vg.findViewById(R.id.textView1);

		if (v.getId() == R.id.btn_main_menu_guide) {
			iv.setImageResource(R.drawable.daoyou_icon2);
		} else if (v.getId() == R.id.btn_main_menu_zonelist) {
			iv.setImageResource(R.drawable.jingquqingdan_icon2);
		} else if (v.getId() == R.id.btn_main_menu_search) {
			iv.setImageResource(R.drawable.faxian_icon2);
		}

		tv.setTextColor(selTextColor);
		vg.setBackgroundColor(selBgColor);

	}

	/**
	 * A null view is ignored; otherwise the frame's old content is removed and the new window
	 * fills it.
	 */
	private void setWorkView(View act_view) {
		if (act_view != null) {
			FrameLayout workView = (FrameLayout) findViewById(R.id.mainWorkView);
			workView.removeAllViews();

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			workView.addView(act_view, lp);
		}
	}

	public void initView() {
		// 设置菜单按钮的选中及未选中色彩
		selBgColor = getResources().getColor(R.color.color_mainmenu_bg_sel);
		unSelBgColor = getResources().getColor(R.color.color_mainmenu_bg_unsel);
		selTextColor = getResources()
				.getColor(R.color.color_mainmenu_text_sel);
		unSelTextColor = getResources().getColor(
				R.color.color_mainmenu_text_unsel);

		// 设置菜单按钮事件监听器
		findViewById(R.id.btn_main_menu_guide).setOnClickListener(
				mClickListener);
		findViewById(R.id.btn_main_menu_zonelist).setOnClickListener(
				mClickListener);
		findViewById(R.id.btn_main_menu_search)
				.setOnClickListener(mClickListener);

		curSelectView = findViewById(R.id.btn_main_menu_guide);
	}

	/**
	 * Kept between Back presses so only one exit dialog exists; both of its buttons set it back to
	 * null.
	 */
	private ExitDialog ed = null;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down always returns true here, so it never reaches the default handling;
		// other events go to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

				if (ed == null) {

					ed = new ExitDialog(this);
					ed.setCancelBtnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ed.dismiss();
							ed = null;
						}
					});
					ed.setConfirmBtnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ed.dismiss();
							ed = null;
							finish();
							// vsapi.stop runs on a separate thread, so the click handler returns
							// without waiting for the library to stop.
							new Thread() {

								@Override
								public void run() {
									vsapi.stop();
								}

							}.start();
							// The flag is set before the service is stopped.
							service.isstop = true;
							MenuActivity.this.stopService(new Intent(
									MenuActivity.this, service.class));
						}
					});
					ed.show();

				} else {
					if (!ed.isShowing()) {
						ed.show();
					}
				}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
