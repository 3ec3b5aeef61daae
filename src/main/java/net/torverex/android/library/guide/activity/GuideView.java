/*
 * A splash screen that waits for VsapiServer to report startup and then moves on. onCreate reads
 * the first-run flag and starts VsapiServer with handler. When VSAPI_STARTED arrives, handler
 * opens GuideActivity on a first run or MenuActivity otherwise, then finishes this screen.
 * bNeedStopService links handler and onDestroy: the `service` service is stopped only if this
 * screen closes before startup was reported.
 */
package net.torverex.android.library.guide.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.TextView;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.service.VsapiServer;
import net.torverex.android.library.guide.service.service;
import net.torverex.android.library.guide.util.BaiDuLocation;

public class GuideView extends BaseActivity {
	LayoutInflater layoutInflater;
	boolean bNeedStopService = true;
	TextView version;
	String versionName;
	static final String IS_FIRST_LOGIN = "first_pref";
	static final String IS_FIRST_RUN = "isFirstIn";
	boolean isFirstRun;
	/**
	 * Holds the most recently created instance.
	 */
	public static GuideView guideView;
	float versionCode;
	String packageNames;
	BaiDuLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		guideView = this;
		
		SharedPreferences sharedPreferences = getSharedPreferences(
				IS_FIRST_LOGIN, MODE_PRIVATE);
		// Defaults to true, so a missing preference counts as a first run.
		isFirstRun = sharedPreferences.getBoolean(IS_FIRST_RUN, true);
		setContentView(R.layout.logo_view);
		getVersion();
		version = (TextView)this.findViewById(R.id.logo_version);
		version.setText("©guideapp.example");
		new VsapiServer(handler,this).execute(0);
	}
	
	private void getVersion() {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			packageNames = pi.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure, versionName, versionCode and packageNames keep their default values.
			e.printStackTrace();
		}
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == VsapiServer.VSAPI_STARTED){
				if(isFirstRun){
					startActivity(new Intent(GuideView.this, GuideActivity.class));
					// Cleared before finish so that onDestroy leaves the service running for the
					// next screen.
					bNeedStopService = false;
					finish();
				}else{
					Intent intent = new Intent(GuideView.this,MenuActivity.class);
					startActivity(intent);
					bNeedStopService = false;
					finish();
				}
			}else{
				// Any other message falls through to the default Handler handling and does not
				// leave the splash screen.
				super.handleMessage(msg);
			}
		};
	};
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	};
	@Override
	protected void onDestroy() {
		if(bNeedStopService)
			stopService(new Intent(this,service.class));
		super.onDestroy();
	}
	
}
