/*
 * Caches screen sizes in static fields and reads device identity and address text. Each size
 * getter measures only while its field still holds the -1 sentinel, then returns the cached value
 * on every later call whatever context is passed.
 */
package net.torverex.android.library.guide.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

public class Util
{
	private static int viewWidthInPix = -1;
	private static int viewHeightInPix = -1;
	private static int viewHeightInPixFullScreen = -1;
	
	/**
	 * 获取程序的宽度
	 * @return
	 */
	public static int getViewWidthInPix(Context context)
	{
		if(viewWidthInPix == -1)
		{
			WindowManager windowMn = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
			viewWidthInPix = windowMn.getDefaultDisplay().getWidth();
		}
		
		return viewWidthInPix;
	}
	
	/**
	 * 获取Activity去掉状态栏的高度
	 * @param context
	 * @return
	 */
	public static int getViewHeightInPixNoStatusH(Context context)
	{
		
		// The context must be an Activity, because its decor view supplies the visible frame;
		// frame.top is the status bar height subtracted from the display height.
		if(viewHeightInPix == -1)
		{
			WindowManager windowMn = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
			viewHeightInPix = windowMn.getDefaultDisplay().getHeight();
			Rect frame = new Rect();
			((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			viewHeightInPix -= frame.top;
		}
		return viewHeightInPix;
		
	}
	
	/**
	 * 获取屏幕的高度
	 * @return
	 */
	public static int getViewHeightInPix(Context context)
	{
		if(viewHeightInPixFullScreen == -1)
		{
			WindowManager windowMn = (WindowManager)(context.getSystemService(Context.WINDOW_SERVICE));
			viewHeightInPixFullScreen = windowMn.getDefaultDisplay().getHeight();
		}
		
		return viewHeightInPixFullScreen;
	}
	
	/**
	 * 获取程序中用到的MAC地址
	 * @param context
	 * @return
	 */
	public static String getMAC(Context context)
	{
		// Never returns null: the WiFi MAC is tried first, then the telephony device ID, and any
		// exception or missing value ends in the all-zero string.
		String msMAC = null;
		try
		{
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
			WifiInfo info = wifi.getConnectionInfo();   
			msMAC = info.getMacAddress();
			if( msMAC == null)
			{
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				msMAC = tm.getDeviceId();
				if(msMAC == null)
				    msMAC = "00:00:00:00:00:00";
			}
		}
		catch(Exception e)
		{
			
		}
		if(msMAC == null)
			msMAC = "00:00:00:00:00:00";
		
		return msMAC;
	}
	
	/**
	 * 解析地址
	 * @param temp
	 * @return
	 */
	public static String getAddressString(String temp){
		String result = "";
		Log.e("add","=="+temp);
		if(temp == null){
			result = "";
		}else{
			// Example: "广东省深圳市南山区科技园" gives "深圳市 · " here (the text between 省 and the first 市),
			// then "深圳市 · 南山区" below; input without 市 comes back unchanged.
			if(temp.contains("省")){
				if(temp.contains("市")){
					result+=temp.split("市")[0].split("省")[1]+"市"+" · ";
				}
				else{
					return temp;
				}
			}else{
				if(temp.contains("市")){
					result+=temp.split("市")[0]+"市"+" · ";
				}else{
					return temp;
				}
			}
			// The -1 limit keeps a trailing empty piece, so index 1 exists even when 市 ends the
			// string.
			if(temp.split("市", -1)[1].contains("区")){
				result+=temp.split("市", -1)[1].split("区")[0]+"区";
			}else if(temp.split("市", -1)[1].contains("县")){
				result+=temp.split("市", -1)[1].split("县")[0]+"县";
			}else{
				// With no 区 or 县 after 市, the separator is dropped and only the city remains, e.g.
				// "深圳市".
				Log.e("RESULT","=="+result.length()+"=="+result+"地址："+temp);
				result = result.replace(" · ", "");
				Log.e("RESULT","=="+result.length()+"=="+result);
			}
			return result;
		}
		return result;
	}
	
}
