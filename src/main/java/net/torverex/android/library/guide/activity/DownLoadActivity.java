/*
 * Shows one app's details page and drives its download, install and launch from a single button
 * whose label doubles as the state. The click handler reads work_text to choose between starting a
 * download, cancelling it, opening the installed package or installing the saved APK.
 * getIntentData must run first because it fills url, appPath and packageName, which the rest of
 * onCreate relies on. Download callbacks only store counters and post PROGRESS or FINISH to
 * handler, which updates the views; isCancel is shared between the click handler, the listener and
 * onDestroy. A WebView below loads the zone page for the ZONEID extra.
 */
package net.torverex.android.library.guide.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.http.client.FileDownloadUtils;
import com.android.util.http.client.OnDownloadingFileListener;
import com.android.util.thread.EasyThreadPool;
import com.fenmeto.jni.vsapi;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.dao.FavoriteSManager;
import net.torverex.android.library.guide.util.AppUtils;
import net.torverex.android.library.guide.util.FileUtils;
import net.torverex.android.library.guide.widget.WaitingDialog;

public class DownLoadActivity extends BaseActivity {
	
	String sbName;
	String sname;
	String appName;
	String appIconUrl;
	String add;
	int contentId;
	
	ImageView app_icon;
	TextView down_load_progress;
	TextView zone_name;
	TextView zone_add;
	TextView title;
	TextView work_text;
	
	View down_load_layout;
	View zone_name_layout;

	private final int PROGRESS = 1;
	private final int FINISH = 2;
	EasyThreadPool pool;
	String url = "http://www.guideapp.example/app/guide.apk";
	String appPath = "";
	/**
	 * Stays true while a download may proceed; cancelling and onDestroy set it false, and
	 * onDownloadingFile returns its value on each progress report.
	 */
	private boolean isCancel = true;

	long fileLen = 0l;
	long fileWrote = 0l;
	
	private WebView webView;
	private int zoneId;
	
	WaitingDialog pd;

	/**
	 * Created as a field of the activity, so handleMessage runs on the main thread; this is where
	 * the download listener's results reach the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				// The percentage comes from the shared counters and is truncated by the int cast:
				// 512 of 2048 bytes gives 25.
				down_load_progress.setText("已下载"+(int)(fileWrote * 1.0 / fileLen * 100)+"%");
				break;
			case FINISH:
				fileLen = 0;
				fileWrote = 0;
				down_load_progress.setText("已下载");
				zone_name_layout.setVisibility(View.VISIBLE);
				down_load_layout.setVisibility(View.GONE);
				// After a cancel isCancel is false, so the label returns to "马上下载" even if a
				// partial file remains; only an uncancelled download with its file on disk offers
				// "安装".
				if(isCancel && new File(appPath).exists())
					work_text.setText("安装");
				else
					work_text.setText("马上下载");
				break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on return from an install, so an installed package
		// overrides any earlier label with "打开".
		if(AppUtils.isInstalledApp(getApplicationContext(), packageName))
			work_text.setText("打开");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_load_activity);
		pd = new WaitingDialog(this);
		// Downloads are saved under this directory, which matches the appPath built in
		// getIntentData.
		File file = new File(vsapi.sHomeDir + "/cache/apps");
		if (!file.exists())
			file.mkdirs();
		getIntentData();
		
		// Without a PAKAGENAME extra the whole download section is hidden.
		if(packageName == null)
			findViewById(R.id.down_load_layout_all).setVisibility(View.GONE);
		
		app_icon = (ImageView) findViewById(R.id.app_icon);
		FinalBitmap fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.icon_72);
		fb.display(app_icon, appIconUrl);
		
		down_load_progress = (TextView) findViewById(R.id.down_load_progress);
		
		zone_name = (TextView) findViewById(R.id.zone_name);
		zone_name.setText(sbName);
		
		zone_add = (TextView) findViewById(R.id.zone_add);
		zone_add.setText(add);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(sname);
		
		work_text = (TextView) findViewById(R.id.work_text);
		// A file left by an earlier run makes the button offer install straight away.
		if (new File(appPath).exists())
			work_text.setText("安装");
		
		down_load_layout = findViewById(R.id.down_load_layout);
		zone_name_layout = findViewById(R.id.zone_name_layout);
		
		findViewById(R.id.fanhui_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back navigates the web history first and only closes the activity when
						// the WebView has nowhere to go back to.
						if(webView.canGoBack()){
							webView.goBack();
						}else{
							finish();
						}
					}
				});
		pool = new EasyThreadPool();
		findViewById(R.id.down_load_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label text is the state: "马上下载" starts a download, "取消下载" cancels
						// it, "打开" launches the package and "安装" installs the file.
						if (work_text.getText().equals("马上下载")) {// 第一次下载
							if (url != null && !url.equals("")) {
								if(!FileUtils.canUseSdCard()){
									Toast.makeText(getApplicationContext(), "未安装sdcard", 1000).show();
								}else if(!FileUtils.isAvailableSpace(20)){
									Toast.makeText(getApplicationContext(), "sdcard已满", 1000).show();
								}else{
									// Reset to true before each start, since a previous cancel
									// leaves it false.
									isCancel = true;
									zone_name_layout.setVisibility(View.GONE);
									down_load_layout.setVisibility(View.VISIBLE);
									FileDownloadUtils.asyncDownloadFile(url,
										appPath, new OnDownloadingFileListener() {
											
											@Override
											public void onFinishingDownloadingFile(String url,
													String path, long fileLen,
													long fileWrote) {
												// Adopts the path reported by the download utility,
												// so a later install or delete uses it.
												appPath = path;
												Message msg = handler.obtainMessage();
												msg.what = FINISH;
												handler.sendMessage(msg);
											}
											
											@Override
											public boolean onDownloadingFile(String url,
													long fileLen, long fileWrote) {
												DownLoadActivity.this.fileLen = fileLen;
												DownLoadActivity.this.fileWrote = fileWrote;
												Message msg = handler.obtainMessage();
												msg.what = PROGRESS;
												handler.sendMessage(msg);
												return isCancel;
											}
										}, pool);
									work_text.setText("取消下载");
								}
							}
						} else if (work_text.getText().equals("取消下载")) {
							// Setting the flag false before deleting makes the next progress
							// callback return false, and the label goes back to the start state at
							// once.
							isCancel = false;
							work_text.setText("马上下载");
							deleteAppFile();
						} else if (work_text.getText().equals("打开")){
							if(AppUtils.isInstalledApp(getApplicationContext(),packageName)){
								AppUtils.startApp(getApplicationContext(), packageName);
							}
						}else if (work_text.getText().equals("安装")) {
							if (appPath != null && !"".equals(appPath)) {
								AppUtils.installApp(getApplicationContext(),
										appPath);
							} else {
								Toast.makeText(getApplicationContext(),
										"APK文件不存在", 1000).show();
							}
						}
					}

					// Deletes on a new thread; appPath is read when that thread runs, not when it
					// is created.
					private void deleteAppFile() {
						new Thread() {
							public void run() {
								File delFile = new File(appPath);
								if (delFile.exists()) {
									delFile.delete();
								}
							}
						}.start();
					}
				});
		
		webView = (WebView) findViewById(R.id.zone_info_webview);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// A missing ZONEID extra loads the page for zone 0.
		zoneId = getIntent().getIntExtra("ZONEID", 0);
		
		webView.loadUrl(getUrl(zoneId));
		pd.show();
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The waiting dialog closes once loading reaches 80 percent rather than waiting
				// for 100.
				if (newProgress >= 80) {
					pd.dismiss();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links to the index page are sent back to this zone's page, and every other link
				// loads in the same view; returning true keeps WebView from handling the
				// navigation itself.
				if(url != null && url.contains("wap.guideapp.example/index.php"))
					view.loadUrl(getUrl(zoneId));
				else
					view.loadUrl(url);
				return true;
			}
		});
	}

	private void getIntentData() {
		url = getIntent().getStringExtra("APPURL");
		if(url != null){
			// The file name is the last non-empty segment, because split drops trailing empty
			// strings: ".../app/guide.apk" gives "guide.apk". An empty APPURL gives an empty name,
			// so appPath stays "".
			String[] s = url.split("/");
			if(s != null)
				appName = s[s.length -1];
			if(appName != null && !appName.equals(""))
				appPath = vsapi.sHomeDir + "/cache/apps/" + appName;
		}
		sbName = getIntent().getStringExtra("SBNAME");
		// Shown as the province and city joined by " • ".
		add = getIntent().getStringExtra("PROVINCE")+" • "+getIntent().getStringExtra("CITY");
		
		sname = getIntent().getStringExtra("SNAME");
		appIconUrl = getIntent().getStringExtra("APPICONURL");
		contentId = getIntent().getIntExtra("CONTENTID", -1);
		packageName = getIntent().getStringExtra("PAKAGENAME");
		// Records this content as a favourite when a CONTENTID was passed and vsapi.isFavorite
		// reports 0 for it.
		if(contentId != -1 && vsapi.isFavorite(FavoriteSManager.topAiTag, contentId, FavoriteSManager.aiFileId) == 0){
			FavoriteSManager.newFavorite(FavoriteSManager.aiTag,contentId, FavoriteSManager.aiFileId);
		}
	}
	
	/**
	 * Splits a Chinese address: "A省B市…" yields "A·B", and without 省, "A市B区" yields "A·B". Input
	 * with neither separator, or with nothing after 市, throws, because split leaves one element
	 * and index 1 is read.
	 */
	public String getAddressString(String position) {
		String addressString = "";
		if (position.contains("省")) {
			addressString += position.split("省")[0] + "·"
					+ position.split("省")[1].split("市")[0];
		} else {
			addressString += position.split("市")[0] + "·"
					+ position.split("市")[1].split("区")[0];
		}
		return addressString;
	}
	
	/*** 
	 * 构造地址
	 */
	private String getUrl(int zone_id) {
		return "http://wap.guideapp.example/zonepage.php?zone_id="+zone_id+"&skip=1";
	}
	
	String packageName = null;
	
	protected void onDestroy() {
		// The next progress callback of a running download returns this value, so the downloader
		// learns that the activity has ended.
		isCancel = false;
		super.onDestroy();
	}
}
