/*
 * Starts the native library on its own thread when the service is created. A second thread polls
 * every 500 ms until the library reports a session and a server, or until it gives up. Either way
 * it then sends message 1 to the guide view's handler. Destroying the service stops the library.
 */
package net.torverex.android.library.guide.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.fenmeto.jni.vsapi;

import net.torverex.android.library.guide.R;

public class LibService extends Service {
	int i = 0;

	static {
		// Loaded once when the class is initialized, so the native library is in place before any
		// vsapi call below runs.
		System.loadLibrary("vsapijni");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
       //启动库
		new Thread(new vsapi(this, getResources().getString(R.string.vsapi)))
				.start();
		// Even when the library is ready at once, the loop runs until i reaches 6 (about 3 s);
		// otherwise it gives up once i reaches 8 (about 4 s).
		new Thread(new Runnable() {

			@Override
			public void run() {
				//等待库启动完成
				while (TextUtils.isEmpty(vsapi.sSession)
						|| TextUtils.isEmpty(vsapi.msServer) || i <= 5) {
					try {
						Thread.sleep(500);
						i++;
						Log.i("js671","睡眠500秒"+ ",i=" + i);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i >= 8) {
						Log.i("js671","i="+i+",跳出循环");
						if(GuideView.guideView!=null&&GuideView.guideView.handler!=null){
							GuideView.guideView.handler
							.sendEmptyMessage(1);
					}
						return;
					}
				}
				Log.i("js671","跳出循环");
				if(GuideView.guideView!=null&&GuideView.guideView.handler!=null){
					GuideView.guideView.handler
					.sendEmptyMessage(1);
				}
			}
		}).start();

	}

	@Override
	public void onDestroy() {
		vsapi.stop();
		super.onDestroy();
	}
}
