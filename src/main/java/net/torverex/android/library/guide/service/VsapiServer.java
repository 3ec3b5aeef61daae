/*
 * Stores a caller's Handler in a static field and, on execute, starts the orientation check and
 * the background location service. That service later posts VSAPI_STARTED to the stored handler,
 * so the handler of the most recently constructed instance is the one that receives it.
 */
package net.torverex.android.library.guide.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

/*
 * 判断vsapi服务开启的最外层控制类
 */
public class VsapiServer
{
	/**vsapi全局消息,当vsapi启动完毕后，发送带此消息处理handle*/
	public static final int VSAPI_STARTED = 10010;
	public static Handler m_handler;//可外部指定的Handle
	Activity activity;
	
	public VsapiServer(final Handler handler,Activity activity)
	{
		m_handler = handler;
		this.activity = activity;
	}

	public void execute(int vsapiVsession){
		@SuppressWarnings("unused")
		Sensor sensor = new Sensor(activity); 
		Intent locService = new Intent(activity,service.class );
		activity.startService(locService);
		Log.d("YKQ", "Start vsapi");
	}
}
