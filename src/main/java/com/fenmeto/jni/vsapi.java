/*
 * Declares the Java side of a JNI bridge: static native methods grouped by data kind, public
 * static constants, and public static fields holding user, session and server state shared across
 * the process. The methods take plain values or caller-supplied vsapi* holder objects. An instance
 * exists only to gather start-up values. The constructor reads a device identifier, a storage home
 * path, the package name and the server, and run() passes them to the private native start.
 * Because msServer is static, constructing a second instance replaces the server that every later
 * run() uses.
 */
package com.fenmeto.jni;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fenmeto.util.Misc;

/**
 * Implementing Runnable lets a constructed instance be handed to a Thread, so the native start
 * call in run() can execute off the caller's thread with the values the constructor gathered.
 */
public class vsapi implements Runnable
{
	public static final String TAG = "vsapi";
	
	public static final int vsapi_ok			= 0;
	public static final int vsapi_err_content	= -4;
	public static final int vsapi_get_dl_url_retry = -101;
	
	// ======================================================================
	// 常量
	// ======================================================================

	// 对话框与请求编号
	public static final int NEW_DIALOG				= 0;
	public static final int VERIFY_REQUEST			= 1;
	public static final int REMIND_REQUEST			= 2;

	// 内容类型
	public static final int type_none				= 0;
	/**
	 * content_none is defined through type_none, so it equals 0, as zone_none does below; these
	 * constants cannot be told apart by value.
	 */
	public static final int content_none			= type_none;
	public static final int content_type_video		= 1;		// 视频
	public static final int content_type_audio		= 2;		// 音频
	public static final int content_type_photo		= 3;		// 图片
	public static final int content_type_stream		= 10;		// 流媒体
	public static final int content_type_subject	= 14;		// 专题
	public static final int content_type_information= 6;		// 资讯
	public static final int content_type_map		= 20;		// 地图
	public static final int contnet_type_sight		= 21;		// 风景图
	public static final int content_type_picture	= 22;		// 图集
	
	// 信息采集上传模式
	public static int upload_static					= 0;		// 静态信息上传
	/**
	 * Unlike the constants around them, upload_static, upload_live and upload_live_end are not
	 * final, so any code may reassign them, and every later reader sees the new value.
	 */
	public static int upload_live					= 1;		// 实时信息上传
	public static int upload_live_end				= 2;		// 实时信息采集上传结束
	
	// 栏目类型
	public static final int zone_none				= type_none;
	/**
	 * zone_product_all and zone_none are both 0, so a zone argument of 0 means either one; the
	 * product zones use the negative values -1 and -2.
	 */
	public static final int zone_product_free		= -2;
	public static final int zone_product_coupon		= -1;
	public static final int zone_product_all		= 0;

	// POI类型
	public static final int poi_none				= 0;

	// 站点类型
	public static final int site_none				= 0;

	// 路线类型
	public static final int route_none				= 0;

	// 频道类型
	public static final int channel_none			= 0;

	// 内容排序方式
	public static final int vsapi_sort_default			= 0;
	/**
	 * The sort parameters of contentsOpen, poisOpen, sitesOpen, zonesOpen and productsOpen are
	 * plain ints, so any int compiles; the named orders run contiguously from 0 for
	 * vsapi_sort_default to 8 for vsapi_sort_level.
	 */
	public static final int vsapi_sort_distance			= 1;
	public static final int vsapi_sort_hot				= 2;
	public static final int vsapi_sort_price_ascend		= 3;
	public static final int vsapi_sort_price_descend	= 4;
	public static final int vsapi_sort_name				= 5;
	public static final int vsapi_sort_discount			= 6;
	public static final int vsapi_sort_rank				= 7;
	public static final int vsapi_sort_level			= 8;

	// 缓存映射模式
	public final static int mode_sync 					= 0;				// 同步映射
	public final static int mode_async 					= 1;				// 异步映射
	public final static int mode_sample 				= 2;				// 抽样映射
	public final static int mode_once 					= 3;				// 定量加载
	/**
	 * mode_auto carries the same value 2 as mode_sample, so a receiver of 2 sees the two as one
	 * mode.
	 */
	public final static int mode_auto					= 2;

	// 内容查看模式
	public final static int mode_normal					= 0;
	public final static int mode_unique					= 1;

	// RSS更新模式
	public final static int mode_update_rss_delete		= -1;
	public final static int mode_update_rss_add			= 0;

	// 列表模式
	public final static int column_onenode				= 0;
	public final static int column_subtree				= -1;
	public final static int column_onelevel				= 1;
	/**
	 * column_live shares 1 with column_onelevel, and column_none below shares 0 with
	 * column_onenode, so each pair is interchangeable by value.
	 */
	public final static int column_live					= 1;
	public final static int column_none					= 0;

	// 缓存命令
	public final static int cache_query					= 0;
	/**
	 * These values, 0 to 5, fit the int command argument of cache(), which also takes a vsapiCache
	 * holder.
	 */
	public final static int cache_start					= 1;
	public final static int cache_pause					= 2;
	public final static int cache_protect				= 3;
	public final static int cache_unlock				= 4;
	public final static int cache_cancel				= 5;

	// 缓存状态
	public final static int cache_status_default		= 0;
	public final static int cache_status_downloading	= 1;
	public final static int cache_status_paused			= 2;
	public final static int cache_status_finished		= 3;
	public final static int cache_status_protected		= 4;
	public final static int cache_status_tobedeleted	= 5;
	public final static int cache_status_error			= 6;

	// 播放通知
	public final static int play_notify_query			= 0;
	public final static int play_notify_start			= 1;
	public final static int play_notify_stop			= 2;

	// ======================================================================
	// 参数
	// ======================================================================

	// 用户标识
	public static int uUserID		= 0;
	/**
	 * The user fields are public and static, so the process holds one user at a time; the int
	 * fields start at 0 and the String and boolean fields at their Java defaults until some code
	 * assigns them.
	 */
	public static int uUserNumber	= 0;
	public static int uUserType		= 0;
	public static int uPartnerID	= 0;
	public static int iPartnerType	= 0;
	public static int uOperatorID	= 0;
	public static int uColumnID		= 0;
	public static int iVisited		= 0;
	public static int uIndustryID	= 0;
	public static int uTotalComments= 0;
	public static int iGender		= 0;
	public static String sSession;
	public static String sName;
	public static String sEmail;
	public static String sPhone;
	public static String sOperator;
	public static String sPortrait;
	public static boolean bPhoneVerified;						// 手机是否是有效手机
	public static final String FRIENDS_CACHE = "";				// 我的关注(已关注列表)
	public static final String FRIENDS_ONLINE = null;			// 我的关注(在线关注列表)
	
	public static int uRecommendID = 0;							// 推荐频道编号

	// 服务器对象总集
	public static int uTotalContents = 0;
	public static int uTotalPeriods = 0;
	public static int uTotalZoneFiles = 0;
	
	public static String sPartner;
	
	public static String sError;
	public static int uRetCode = 0;

	// 主目录
	public static String sHomeDir;

	// 服务器IP地址
	public static String msServer;
	/**
	 * Of these three server fields, the constructor sets only msServer; miPort is never read here,
	 * and run() reads mbNoIpCache.
	 */
	public static int miPort;
	public static boolean mbNoIpCache = false;
	
	/**
	 * These are per instance, set only by the constructor, and read only by run().
	 */
	private String msMAC,msHome,msApp;

	// ======================================================================
	// 功能
	// ======================================================================

	// 网络
	public native static String getIP();
	/**
	 * Like every native declaration below, this has no Java body; the call binds through JNI, and
	 * calling it before a matching native implementation is linked throws UnsatisfiedLinkError.
	 */
	public native static String getMP4(int contentID, long update);

	// 全局方法
	private native static int start(String sHome, String sMAC, String sApp, String sServer, int bNoIpCache);
	/**
	 * start is private and reached only through run(), so a caller starts the native side by
	 * running a vsapi instance; stop and log are public statics callable directly.
	 */
	public native static int stop();
	public native static int log(String message);

	// 本地方法
	public native static int setString(String section, String key, String value);
	public native static String getString(String section, String key, String _default);
	public native static int delString(String section, String key);

	// 固定方法
	public native static int upgrade(String address, int port, int column, String application, vsapiVersion result);
	public native static int connect(String address, vsapiPhone phone);
	public native static int disconnect();

	// 频道方法
	public native static int columnsOpen(int column, int zone, int type, String keyword, String region, String filter, int tree);
	/**
	 * columnsRead, like most ...Read methods below, takes an int indicator plus a holder object of
	 * the matching vsapi* class. Most groups pair it with an Open and a Close method.
	 */
	public native static int columnsRead(int indicator, vsapiColumn column);
	public native static int columnsClose();
	public native static int columnsSynced();

	// 内容方法
	public native static int contentsOpen(int column, int zone, int type, int sort, int partner, int start, int step);
	public native static int contentsRead(int indicator, vsapiContent content);
	public native static int contentsClose();
	public native static int contentsSearch(String keyword, int start, int step);

	// 专题方法
	public native static int periodsOpen(int column, int content);
	public native static int periodsRead(int indicator, vsapiPeriod period);
	public native static int periodsClose();

	// 资源方法
	public native static int filesOpen(int content, int period, vsapiContent content_result);
	/**
	 * filesRead, like sourcesRead further down, takes only the holder and no indicator, unlike the
	 * other ...Read methods.
	 */
	public native static int filesRead(vsapiFile file);
	public native static int filesClose();
	public native static int getFile(String name, vsapiData data);
	public native static int saveFile(String name, vsapiData data);

	// 映射方法
	public native static int cache(vsapiContent content, vsapiFile file, int command, vsapiCache cache);

	// POI方法
	public native static int poisOpen(int column, int zone, int type, int sort, int partner, String name
									, String address, long l0, long l1, long l2, long l3, long l4,
									int reset, int reason, int userid, int parent);
	public native static int poisRead(int indicator, vsapiPoi poi);
	public native static int poisClose();
	/**
	 * poiFilesOpen takes a vsapiPoi object rather than an id, the same type poisRead takes;
	 * siteFilesOpen and zoneFilesOpen follow the same shape with vsapiSite and vsapiZone.
	 */
	public native static int poiFilesOpen(vsapiPoi poi, int type, int sort);
	public native static int poiFilesRead(int indicator, vsapiFile file);
	public native static int poiFilesClose();

	// 站点方法
	public native static int sitesOpen(int column, int zone, int type, int sort, String region, long l0, long l1, long l2, long l3, long l4, int start, int step, int bAll);
	public native static int sitesRead(int indicator, vsapiSite site);
	public native static int sitesClose();
	public native static int siteFilesOpen(vsapiSite site, int type, int sort);
	public native static int siteFilesRead(int indicator, vsapiFile file);
	public native static int siteFilesClose();

	// 区域方法
	public native static int zonesOpen(int[] columns, int type, String region, long l0, long l1, long l2, long l3, long l4, int start, int step, int sort, int bAll, int level, int bAll2);
	public native static int zonesRead(int indicator, vsapiZone zone);
	public native static int zonesClose();
	public native static int zoneFilesOpen(vsapiZone zone, int type, int sort, int subzone, int filter);
	public native static int zoneFilesRead(int indicator, vsapiFile file);
	public native static int zoneFilesClose();

	// 路线方法
	public native static int routesOpen(int content);
	public native static int routesRead(int indicator, vsapiRoute route);
	public native static int routesClose();

	// 信息方法
	public native static int contribute(int column, int subject, String tag, String description, String address, String telephone, long l0, long l1, long l2, int reserved0, String reserved1);
	public native static int uploadFile(int content, int period, String name, String url, int type, int reserved);
	public native static int uploadData(int content, int period, String name, vsapiData data, int type, int mode, int reserved);

	// 时间表方法
	public native static int scheduleOpen(int content, int line, int period);
	public native static int scheduleRead(int indicator, vsapiSchedule schedule);
	public native static int scheduleClose();

	// 频道关注方法
	public native static int getFavorite(int column, int content, vsapiContent contents, vsapiFile file);
	public native static int newFavorite(int column, int content, int type);
	public native static int delFavorite(int column, int content, int type);
	public native static int isFavorite(int column, int content, int type);

	/**
	 * The ...S variants address a favourite by a String name within a column, where the plain
	 * variants use an int content and type.
	 */
	public native static String getFavoriteS(int column, int content);
	public native static int newFavoriteS(int column, String name);
	public native static int delFavoriteS(int column, String name);
	public native static int isFavoriteS(int column, String name);

	// 内容反馈方法
	public native static int contentFeedbacksOpen(int content, int start, int step);
	public native static int contentFeedbacksRead(int indicator, vsapiFeedback feedback);
	public native static int contentFeedbacksClose();
	public native static int contentFeedback(int content, String user, String description, int rank);

	// 关键字方法
	public static native int keywordsOpen(String query);
	public static native int keywordsRead(int indicator, vsapiKeyword keyword);
	public static native int keywordsClose();

	// 朋友动态方法
	public static native int twittersRead(int indicator, vsapiTwitter twitter);
	public static native int twittersClose();
	public static native int twittersRelease(int indicator);

	// 地图方法
	public static native int mapsOpen(int column, int zone, long l0, long l1, long l2, long l3);
	public static native int mapsRead(int indicator, vsapiMap map);
	public static native int mapsClose();

	// 手机验证
	public static native int verifyPhone(String phone, int verify);

	// 清除内存
	public static native int cleanUp(int mode);

	// 订单方法
	public static native int order(int uuAmount, String reserved0, int reserved1, String reserved2, String start_time, String end_time, int couponID, int outint, int couponCode);
	public static native int ordersRead(int indicator, vsapiOrder order);
	public static native int ordersOpen(int column, String content, int status, String begin, String end, long l0, long l1, int start, int step);
	public static native int ordersClose();
	public static native int orderShow(int column, String content, String period, String line, String extra, int reserved);

	// 支付方法
	public static native int payment(String trade, String reserved0, String reserved1, int reserved2, String reserved3, int reserved4, int reserved5, String reserved6);
	public static native int paymentsOpen();
	public static native int paymentsRead(int indicator, vsapiPayment payment);
	public static native int paymentsClose();

	// 产品方法
	public static native int productsOpen(int column, int zone, int type, int sort, int start, int step);
	public static native int productsRead(int indicator, vsapiProduct product);
	public static native int productsClose();

	// 权限方法
	public static native int privilegesRead(int indicator, vsapiPrivilege privilege);
	public static native int privilegesClose();

	// 个性化设置
	public static native int profile(int id, String name, String email, int gender, String phone, String portrait, String y, String m, int home);
	public static native int signUp(String account, String password, int account_type, String name, String email, int gender);
	/**
	 * signIn takes account_type as a long, while signUp takes it as an int.
	 */
	public static native int signIn(String account, long account_type, String password, String name, String portrait, String email, String phone, int gender);
	public static native int signOut();

	// 好友方法
	public static native int friendsOpen(String cache, int reserved);
	public static native int friendsRead(int indicator, vsapiUser user);
	public static native int friendsClose();
	public static native int friend(vsapiUser user);
	public static native int friendInfo(int id, vsapiUser user);

	// 返现券方法
	public static native int couponsRead(int indicator, vsapiCoupon coupon);
	public static native int couponsClose();
	public native static int coupon(int uCouponID, String sIDS, String sPass, long lD0, int reserved, int count, int reserved1, int reserved2, String extra, int uPartnerID, int uClientID, int start, int step);

	// URL下载
	public static native String httpDownload(String url, String name);
	public static native int httpGet(String userAgent, String page, String id, int type, int save);
	public static native int httpAuth(String host, String user, String password,String realm);
	
	// 短信
	public static native int sms(vsapiSms sms);

	// 语音通话方法
	public static native int phoneCall(int from, long to);
	/**
	 * phoneCallN takes an array of long targets, where phoneCall takes a single long.
	 */
	public static native int phoneCallN(int from, long[] to);
	public static native int phoneAccepted(int to);
	public static native int phoneDenied(int to);
	public static native int phoneBusy(int to);
	public static native int phoneHangUp(int to);
	public static native int phoneStop(int to);
	public static native String phonePlay(int to);
	public static native int phoneAudio(vsapiData data);
	public static native int phoneImage(vsapiData data);
	public static native int phonePhoto(vsapiData data);
	public static native int phoneText(String text);
	public static native int playNotify(int msg);
	
	// RSS更新
	public static native int updateRss(int mode, int column);
	
	// 数据源方法
	public static native int sourcesOpen();
	public static native int sourcesRead(vsapiSource source);
	public static native int sourcesClose();
	
	// 规则方法
	public static native int rulesRead(int indicator, vsapiRule rule);
	public static native int rulesClose();
	public static native int rule(int referID, String region, int campaignID, String partnerID, int uMode, int type);
	
	// 纠错方法
	public static native int correct(int column, String description);
	
	public static native String remind(int property, String phone, String email, String sname, String content, String id);
	
	// ======================================================================
	
	@Override
	public void run()
	{
		// The native start takes an int flag, so the boolean mbNoIpCache is passed as 1 when true
		// and 0 when false; msServer is static and holds the value from the latest construction.
		start(msHome, msMAC, msApp, msServer, mbNoIpCache ? 1 : 0);
	}

	// 构造方法
	public vsapi(Context parent, String server)
	{
		// The Wi-Fi MAC address is the preferred device identifier, taken from the current
		// connection info.
		WifiManager wifi = (WifiManager) (parent.getSystemService(Context.WIFI_SERVICE));
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		msMAC = wifiInfo.getMacAddress();
		// When no MAC is reported, the telephony device ID is tried next.
		if (msMAC == null)
		{
			TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
			msMAC = tm.getDeviceId();
			if (msMAC == null)
			{
				// This fixed fallback guarantees msMAC is never null when run() passes it to
				// start.
				msMAC = "00:00:00:00:00:00";
			}
		}

		// The home directory depends only on the package name and the storage path from
		// Misc.getStoragePath.
		msHome = getHome(parent);
		msApp = parent.getPackageName();
		// Assigning the static msServer from an instance constructor means the most recently built
		// vsapi decides the server for every instance's run().
		msServer = server;
	}

	// 获取路径
	// 包名 com.txt.cde 得到 <存储路径>/cde
	// 包名 com.txt1.cde.android 去掉 .android 后得到 <存储路径>/cde
	public String getHome(Context parent)
	{
		String name = parent.getPackageName();
		// Takes the last dot-separated segment of the package name; with no dot, lastIndexOf
		// returns -1, so the whole name is used.
		if ((name.substring(name.lastIndexOf('.') + 1)).equalsIgnoreCase("android"))
		{
			// The matched last segment is "android" in any case, and together with its preceding
			// dot it is exactly 8 characters. Dropping them leaves the rest:
			// "com.example.viewer.android" becomes "com.example.viewer" and then "viewer".
			name = name.substring(0, name.length() - 8);
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		else
		{
			// For "com.example.app" this yields "app".
			name = name.substring(name.lastIndexOf('.') + 1);
		}

		// The result joins the storage path and the segment with a single slash.
		return Misc.getStoragePath(parent) + "/" + name;
	}
}
