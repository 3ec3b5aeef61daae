/*
 * Background Android service that starts the native vsapi runnable, tracks the device position
 * through a location client, and publishes each fix into static MyLocation fields. On start it
 * builds a Handler, records the package name, launches vsapi plus a watcher thread that posts
 * VSAPI_STARTED to VsapiServer's handler, then begins continuous location updates. Location
 * callbacks fill both myLocation and realLocation and set the static loc flag, which the blocking
 * location() method polls before falling back to values stored through vsapi. When destroyed it
 * restarts itself unless isstop is set; otherwise it saves the last coordinates and stops the
 * client.
 */
package net.torverex.android.library.guide.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.f;
import com.fenmeto.jni.vsapi;

import java.util.List;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.util.MyLocation;

public class service extends Service {

	/** 首次定位不能获得精确位置，尝试定位次数 */
	private static final int GPS_MAX_REPEAT_TIMES = 3;
	/** 启动定位的消息标号 */
	private static final int LOCATION = 1000;

	public interface OnLocationChangedListener {
		public void onLocationChanged(MyLocation location);
	}

	static {
		// Runs once at class initialization; if the library cannot be loaded, the class fails to
		// initialize and the service cannot start.
		System.loadLibrary("vsapijni");
	}

	private static final String TAG = "locservice";
	private static int DISTANCE = 0;
	private static int loc = 0;

	/**
	 * Kept static so loc() can stop the previous client before creating a new one, and so
	 * onDestroy can stop the current one.
	 */
	public static LocationClient mLocationClient = null;

	/**
	 * Both holders are mutated only through setters and never reassigned, so any reference to them
	 * sees later updates.
	 */
	public static MyLocation myLocation = new MyLocation();
	public static MyLocation realLocation = new MyLocation();

	/**
	 * Its callbacks are empty; it exists only to bind to f, and BIND_AUTO_CREATE keeps f running
	 * for as long as the binding lasts.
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
	 * Holds the intent from the latest onStart so that onDestroy can restart the service with it.
	 */
	public static Intent intent;
	private OnLocationChangedListener mLocationListener;
	boolean b = false;
	/**
	 * While false, onDestroy restarts the service instead of saving state and stopping.
	 */
	public static boolean isstop = false;
	public static boolean bSuccess = false;
	/* Broadcast */
	public static String ACTION_NAME = "torverex.location";
	/**
	 * Created in onStart; location callbacks post LOCATION messages here so that loc() runs later
	 * from the message queue.
	 */
	private Handler mHandler;
	/** 指定百度定位SDK定位优先原则 */
	private int mLocPriorType = 1;
	private String package_name=null;
    @Override
    public IBinder onBind(Intent intent) 
    {
        // Returns null, so clients cannot bind to this service.
        return null;
    }
    public void setLocationChangedListener(OnLocationChangedListener l) 
    {
    	mLocationListener = l;
    }
    @Override
    public void onCreate()
    {
    	super.onCreate();
    	Intent intent = new Intent(service.this,f.class ); 
        bindService(intent, conn, BIND_AUTO_CREATE);
    
    }
    @Override
    public void onStart(Intent intent,int startId)
    {
    	Log.i(TAG, "onStart 1");
    	super.onStart(intent, startId);
        Log.i(TAG, "onStart 2");
        mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOCATION:
					// msg.obj must hold a boxed Integer, as onReceiveLocation sets it; any other
					// type would throw ClassCastException here.
					int locPriorType = (Integer) msg.obj;
					loc(locPriorType);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		Log.i(TAG, "onStart 3");
		try {
			// If the lookup fails, package_name stays null and checkFrontground always returns
			// false.
			PackageInfo info =getPackageManager().getPackageInfo(getPackageName(), 0);
			   package_name = info.packageName;         
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	
        Log.i(TAG, "onStart 4");
        startVsapi();
        Log.i(TAG, "onStart");
		service.intent= intent;
		// Every onStart call rebuilds the location client using the current priority.
		loc(mLocPriorType);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
 
    	return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 判断app是否处于前台
     */
    public boolean checkFrontground()
    {
		if (package_name==null) {
			return false;
		}
		try {
			  ActivityManager manager=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			  // The first entry is the most recent task; the app counts as in front only if that
			  // task's top activity belongs to this package.
			  List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(2);
			  if (taskList == null || taskList.isEmpty() ) {
				  return false;
			  }
			  if (taskList.size()>0) {
				  String top_package_name = taskList.get(0).topActivity.getPackageName();
				
				  Log.d("test",top_package_name);
				  if (package_name.equals(top_package_name)) {
					return true;
				}
			  }
	} catch (SecurityException e) {
		Log.d("test","se");
	}
		return false;
    }

    /**启动vsapi服务(入参需传入关键字)*/
	private void startVsapi()
	{
		new Thread(new vsapi(this, getResources().getString(R.string.vsapi)))
				.start();
		Log.i("js671", "启动vsapi...");
		//延时启动
		new Thread(new Runnable(){
			@Override
			public void run() {
				while(true)
				{
					if(!TextUtils.isEmpty(vsapi.sSession)&&!TextUtils.isEmpty(vsapi.msServer)&&i>5)
					{
						Log.i("js671", "跳出循环");
						break;
					}
					try {
						Thread.sleep(500);
						i++;
						Log.i("js671", "睡眠500秒,i="+i);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(i>=8)
					{
						Log.i("js671", "i="+i+",跳出循环");
						break;
					}
				}
				// VSAPI_STARTED is sent even when the loop ends on the i >= 8 limit without the
				// session values ever being set.
				if(null!=VsapiServer.m_handler)
				{
					VsapiServer.m_handler.sendEmptyMessage(VsapiServer.VSAPI_STARTED);
					Log.i("js671", "发出启动完毕的消息");
				}
			}
			
		}).start();
	}
	/**
	 * Watcher loop counter; it is an instance field starting at 0 and only the watcher thread
	 * increments it.
	 */
	int i = 0;
	public void loc(int locPriorType){
		Log.i(TAG, "开始定位");
		// Stopping and clearing the old client first means only one client, with one listener,
		// delivers fixes at a time.
		if(mLocationClient != null){
			mLocationClient.stop();
			mLocationClient = null;
		}
		this.mLocPriorType = locPriorType;
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开gps进行定位
		option.setCoorType("gcj02"); // 设置坐标系
		option.setPriority(locPriorType); // 设置定位优先级
		// Asks for a fix every 1000 ms, so the listener keeps firing instead of reporting once.
		option.setScanSpan(1000); // 默认连续定位 设置定位间隔
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener(){
			// Failure counter for this listener only; it restarts at zero each time loc()
			// registers a new listener.
			private int nLocTimes = 0;
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(location == null)
					return;
				int locType = location.getLocType();
				Log.i(TAG,"LocType : "+locType+" , priorType" + mLocPriorType);
				/** 定位未成功，多次失败后改为网络优先重新定位 */
				if(locType == 62 || locType == 63 || locType == 65 || locType > 161){
					// These location types count as failures. A fix that arrives after a failure
					// does not reset nLocTimes.
					bSuccess = false;
					nLocTimes++;
					// With GPS_MAX_REPEAT_TIMES at 3, the fourth failure switches to priority 2.
					// Once the priority is 2, no further switching happens.
					if(GPS_MAX_REPEAT_TIMES < nLocTimes && 2 != mLocPriorType){
						nLocTimes = 0;
						mLocPriorType = 2;
						Message msg = new Message();
						msg.what = LOCATION;
						msg.obj = mLocPriorType;
						// Posting defers the call to loc(), which stops and replaces the client
						// delivering this callback, until this callback has returned.
						mHandler.sendMessage(msg);
					}
				}else {
					bSuccess = true;
					// Setting loc to 1 makes any waiting or later location() call return at once.
					loc = 1;
					Log.i(TAG,"定位成功！");
					// realLocation holds only SDK fixes, while location() may overwrite myLocation
					// from the cache.
					realLocation.setLatitude(location.getLatitude());
					realLocation.setLongitude(location.getLongitude());
					realLocation.setAddress(location.getAddrStr());
					realLocation.setAltitude(location.getAltitude());
					realLocation.setCity_name(location.getCity());
					realLocation.setRadius(location.getRadius());
					myLocation.setLatitude(location.getLatitude());
					myLocation.setLongitude(location.getLongitude());
					myLocation.setAddress(location.getAddrStr());
					myLocation.setAltitude(location.getAltitude());
					myLocation.setCity_name(location.getCity());
					myLocation.setRadius(location.getRadius());
					// The listener receives the shared myLocation object itself, not a copy of it.
					if(mLocationListener != null)
						mLocationListener.onLocationChanged(myLocation);
				}
			}
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		mLocationClient.start();
	}

	private void sendResult(Context context){
		Intent mIntent = new Intent(ACTION_NAME);
		context.sendBroadcast(mIntent);
	}

	/**
	 * Blocks the caller while loc is 0, checking once a second and sleeping six times in all
	 * (about 6 s). It returns 1 on a fix or an accepted cache entry, -1 when no cached latitude
	 * exists, and 0 if reading the cache throws.
	 */
	public static int location() {
		if(loc == 0)
		{
				int tries =0; 
				do { 
					if(loc!=0)
					{
						return loc;
					}
					try {
						Thread.sleep(1000);
						tries++;
				       }catch (InterruptedException e) {
					e.printStackTrace();
				}
				 
				}
			while (tries <= 5);
			// A latitude different from this constant is accepted as a real position without
			// reading the cache.
			if (myLocation.getLatitude()!=39.89897027777778)
			{
				loc =  1;
			}
			else{
				Log.e("定位失败......","从缓存中取上次的位置");
				try {
					String lat = vsapi.getString(null, "latitude", "");
					String lon = vsapi.getString(null, "longitude", "");
					String city_name = vsapi.getString(null, "city", "北京");
					if(!(TextUtils.isEmpty(lat))){
						myLocation.setAddress(vsapi.getString(null, "address", ""));
						// An unparsable or empty longitude throws NumberFormatException here; it
						// is caught below, and loc stays 0.
						myLocation.setLatitude(Double.parseDouble(lat));
						myLocation.setLongitude(Double.parseDouble(lon));
						myLocation.setCity_name(city_name);
						loc = 1;
					}else{
						loc =  -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		return loc;
		
	}

	@Override
	public void onDestroy()
	{
		if(!isstop){
			startService(intent);
			Log.i(TAG, "service已重启！");
		}else{
			Log.i(TAG, "service已终止！");
			try {
				// Writes the same keys that location() reads back as its fallback; the address is
				// not saved here.
				vsapi.setString(null, "latitude", ""+myLocation.getLatitude());
				vsapi.setString(null, "longitude", ""+myLocation.getLongitude());
				vsapi.setString(null, "city", ""+myLocation.getCity_name());
			} catch (Exception e) {
			}
			mLocationClient.stop();
		}
		
		// Unbinds in both branches, so the binding made in onCreate is always released.
		unbindService(conn);
		super.onDestroy();
	}

}
