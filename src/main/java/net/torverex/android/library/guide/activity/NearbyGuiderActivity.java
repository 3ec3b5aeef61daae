/*
 * Lists zones near the device's location in pages of 300. A background runnable reads the current
 * location, queries the native library for one page and posts the zones to the handler. The
 * handler builds the adapter on the first page and appends later pages. Scrolling to the end while
 * idle loads the next page, until a page comes back with fewer than 300 zones. Tapping a zone
 * opens the download screen with that zone's fields as extras.
 */
package net.torverex.android.library.guide.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiZone;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.adapter.NearbyGuideAdpter;
import net.torverex.android.library.guide.util.AppUtils;
import net.torverex.android.library.guide.util.LocationUtil;
import net.torverex.android.library.guide.util.MyLocation;
import net.torverex.android.library.guide.widget.WaitingDialog;

/**
 * 附近专区
 */
public class NearbyGuiderActivity extends ActivityGroup implements
		AbsListView.OnScrollListener {

	private NearbyGuideAdpter adapter;
	private ListView listView;
	private WaitingDialog pd;
	private List<vsapiZone> list = new ArrayList<vsapiZone>();
	/**
	 * Cleared once a page returns fewer than 300 zones; after that, scrolling loads no more pages.
	 */
	private boolean isLoadMore = true;
	private View loadMoreLayout;
	private View loadMoreView;
	/**
	 * Message codes: 0 carries a non-empty page, -1 an empty page, -2 no location, and 1 calls
	 * checkLoc.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadMoreView.setVisibility(View.GONE);
				if (msg.obj != null) {
					list = (List<vsapiZone>) msg.obj;
					if (adapter == null) {
						adapter = new NearbyGuideAdpter(list,
								NearbyGuiderActivity.this);

						// On the first page a short result only clears the flag, for example 120
						// zones; the footer stays and its spinner is hidden.
						if (list.size() < 300) {
							isLoadMore = false;
						}
						loadMoreView.setVisibility(View.GONE);
						listView.setAdapter(adapter);
					} else {
						// On a later page a short result also removes the footer.
						if (list.size() < 300 && isLoadMore) {
							listView.removeFooterView(loadMoreLayout);
							isLoadMore = false;
						}
						adapter.addData(list);
						adapter.notifyDataSetChanged();
					}
				}
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			} else if (msg.what == -1) {
				loadMoreView.setVisibility(View.GONE);
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			} else if (msg.what == -2) {
				tipLoc();
			} else if (msg.what == 1) {
				checkLoc();

			}
		}

	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			List<vsapiZone> list = new ArrayList<vsapiZone>();
			MyLocation loc = LocationUtil.getMyLocation();
			if (loc != null) {
				// Holds the activity's lock so loader threads take turns through the native
				// library's open/read/close sequence.
				synchronized (NearbyGuiderActivity.this) {
					Log.e("VS", "==" + loc.getLatitude() + "||=="
							+ loc.getLongitude());
					// Degrees are passed as thousandths of an arc-second, e.g. 116.4° × 3600 ×
					// 1000 = 419,040,000; pageIndex chooses the page and 300 is the page size.
					int count = vsapi
							.zonesOpen(
									new int[] { 8528 },
									0,
									null,
									(long) (loc.getLongitude() * 3600 * 1000),
									(long) (loc.getLatitude() * 3600 * 1000),
									0, 0, 0, 0, 0, 0, pageIndex, 300, 1);
					Log.e("VS", "==" + count);
					// Each index below count is read into a new zone object before the query is
					// closed.
					for (int index = 0; index < count; index++) {
						vsapiZone vz = new vsapiZone();
						vsapi.zonesRead(index, vz);
						list.add(vz);
					}
					vsapi.zonesClose();
					if (list != null && list.size() > 0) {
						msg.what = 0;
					} else {
						msg.what = -1;
					}

					msg.obj = list;
					Log.e("VS", "==" + msg.what);
					handler.sendMessage(msg);
				}
			} else {
				// Without a location no query runs, and the handler shows a toast.
				msg.what = -2;
				handler.sendMessage(msg);

			}

		}
	};

	private int lastVisibleIndex;// 最后一个可见的item
	private static final int MAX_DATA_NUM = 96;
	private boolean isFirstDone = true;
	int pageIndex = 0;

	public void checkLoc() {
	}

	public void tipLoc() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Toast.makeText(this, "由于定位不到你的位置,无法获取数据", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_guider);
		loadMoreLayout = LayoutInflater.from(this).inflate(
				R.layout.loading_more, null);
		loadMoreView = loadMoreLayout.findViewById(R.id.load_more_container);
		listView = (ListView) findViewById(R.id.nearby_guider_listView);
		listView.addFooterView(loadMoreLayout, null, false);
		listView.setOnScrollListener(this);
		// The dialog is built on the parent activity, the group hosting this screen.
		pd = new WaitingDialog(getParent());
		pd.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				vsapiZone vZone = (vsapiZone) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(NearbyGuiderActivity.this,
						DownLoadActivity.class);
				intent.putExtra("ZONEID", vZone.id);
				// The app URL is trimmed; the other fields are passed as they are.
				intent.putExtra("APPURL", vZone.sAppUrl.trim());
				intent.putExtra("SBNAME", vZone.sAbName);
				intent.putExtra("ADD", vZone.sAddress);
				intent.putExtra("SNAME", vZone.sName);
				intent.putExtra("APPICONURL", vZone.sAppIcon);
				intent.putExtra("PROVINCE", vZone.sProvince);
				intent.putExtra("CONTENTID", vZone.uContentID);
				intent.putExtra("CITY", vZone.sCity);
				intent.putExtra("PAKAGENAME", vZone.sPackageName);
				intent.putExtra("ADDRESS", vZone.sAddress);
				startActivity(intent);
			}
		});

		// The first page loads only when AppUtils.isAppDead returns false.
		if (!AppUtils.isAppDead(this))
			new Thread(runnable).start();

	}

	/**
	 * 计算两个经纬度之间的距离
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 6378.137;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * earthRadius;
		s = s * 1000;
		// Any distance on this sphere is at most about 20,038 km, so s × 100 stays within int
		// range.
		int temp = (int) (s * 100);
		double mi = temp / 100.0;
		return mi;
	}

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible position, counting the footer; onScrollStateChanged compares
		// it with the adapter's count.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		// Hides the loading view once, the first time the list holds at least 97 items.
		if (totalItemCount >= MAX_DATA_NUM + 1 && isFirstDone) {
			loadMoreView.setVisibility(View.GONE);
			isFirstDone = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops with the end in view and more pages are
		// allowed; the page number rises before the thread starts.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex >= adapter.getCount()
				&& isLoadMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			pageIndex++;
			new Thread(runnable).start();
		}
	}

}
