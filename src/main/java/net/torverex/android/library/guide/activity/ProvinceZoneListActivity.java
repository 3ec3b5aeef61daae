/*
 * Lists the scenic spots of one column, loading them a page at a time; the column id, title and
 * count arrive as intent extras. A ZoneSearchLoader runs on a background thread and reports
 * through dataLoaderListener, which posts the result to mHandler so that setData runs on the main
 * thread. setData appends each page to the adapter and uses the page size to decide whether
 * another page exists. The adapter's position callback then calls loadData again when the last row
 * is reached, with curPage and hasMoreData carrying the state between these calls.
 */
package net.torverex.android.library.guide.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.dao.ZoneSearchLoader;
import net.torverex.android.library.guide.data.DataLoader;
import net.torverex.android.library.guide.data.DataLoaderListener;
import net.torverex.android.library.guide.util.AppUtils;
import net.torverex.android.library.guide.widget.LoopProgressBar;
import net.torverex.android.library.guide.widget.SearchResultView;
import net.torverex.android.library.guide.widget.WaitingDialog;
import net.torverex.android.library.guide.widget.zonelist.ProvinceZoneListAdapter;

/**
 * 省份景点列表页
 * @see BaseActivity
 *
 */
public class ProvinceZoneListActivity extends BaseActivity{
	/**
	 * Runs on the main thread; what 0 carries the loader's list, and setData reports a null list
	 * as a download failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setData((List<?>) msg.obj);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	private DataLoaderListener dataLoaderListener = new DataLoaderListener() {

		@Override
        public boolean onDataStart(DataLoader loader) {
	        return false;
        }

		@Override
        public boolean onDataLoading(int operType, DataLoader loader) {
	        return false;
        }

		@Override
        public void onDataError(int operType, Exception e) {
			e.printStackTrace();
        }

		@Override
        public void onDataFinish(int operType, Object obj) {
			// The loader thread calls this, so the result is handed to mHandler instead of
			// touching views here.
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = obj;
			msg.sendToTarget();
        }
		
	};

	private View.OnTouchListener mDragMoreTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	private SearchResultView searchResultView = null;
	private ViewGroup dragMoreView = null;
	
	private int zonecount = 0;
	private int columnId = 0;
	
	/**
	 * Overwritten in onCreate from the zonelist_page_szie resource; a page of exactly this many
	 * rows is taken to mean more rows may follow.
	 */
	private int pageSize = 200;
	private int curPage = 0;
	
	private WaitingDialog pd = null;
	private boolean bFirst = false;

	ZoneSearchLoader loader = null;
	ProvinceZoneListAdapter adapter = null;
	
	boolean hasMoreData = false;
	
	LoopProgressBar lpb = null;
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // bFirst makes only the first resume start a load; later pages are started from the list
		 // position callback.
		 if(bFirst==false){
			loadData();
			bFirst = true;	
		 }
	 }
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_zonelist);
		
		View v = findViewById(R.id.btn_back);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		String title = getIntent().getStringExtra("TITLE");
		if(title == null){
			title = "";
		}
		((TextView)findViewById(R.id.title)).setText(title);
		
		// -1 is used when no column id was passed, and it is sent to the loader as is.
		columnId = getIntent().getIntExtra("COLUMNID", -1);
		zonecount = getIntent().getIntExtra("ZONECOUNT", 0);
		pageSize = getResources().getInteger(R.integer.zonelist_page_szie);
		searchResultView =  (SearchResultView)findViewById(R.id.searchResultView);
		
		loader = new ZoneSearchLoader(this);
		loader.setLoaderListener(dataLoaderListener);
		pd = new WaitingDialog(this);
	}
	

	public void loadData(){
		// Cleared first so the position callback cannot start a second load while this one is
		// running.
		hasMoreData = false;
		if (AppUtils.isAppDead(this)) {
			return;
		}

		// After the first page, setData has set pd to null, so later pages create a new dialog
		// without showing it and progress shows only through the footer's lpb.
		if (pd == null) {				
			 pd = new WaitingDialog(this);
	    } else {
		    pd.show();
	    }

		if(lpb != null){
			lpb.startLoop();
		}
		
		loader.setColumnIds(new int[]{columnId});
		loader.setPageSize(pageSize);
		// curPage starts at 0 and moves on in setData only after a full page arrives.
		loader.setStartPage(curPage);
	
		new Thread(loader).start();
	}

	public void setData(List<?> list){
		if(pd!=null){
			pd.dismiss();
			pd = null;
		}
		if(lpb != null){
			lpb.stopLoop();
		}
		if (list == null) {
			Toast.makeText(this, "下载数据失败，网络不给力。", Toast.LENGTH_SHORT).show();
		} else {
			// Example: with a page size of 20, a 20-row page moves curPage from 0 to 1 and keeps
			// the footer; a 7-row page ends paging and removes the footer.
			if(list.size() == this.pageSize){
				curPage ++;
				hasMoreData = true;
			}else{
				hasMoreData = false;
			}
			// The first page builds the adapter and the footer that holds lpb, adding the footer
			// before setAdapter; later pages are only appended.
			if(adapter == null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				dragMoreView = (ViewGroup)inflater.inflate(R.layout.province_zonelist_more, null);
				
				lpb = (LoopProgressBar)dragMoreView.findViewById(R.id.more_progressBar);
				adapter = new ProvinceZoneListAdapter((List)list,inflater);
				
				searchResultView.addFooterView(dragMoreView);
				adapter.setOnPositionChangeListener(listener);
				adapter.setbShowInfoDetail(true);
				searchResultView.setAdapter(adapter);
			}else{
				adapter.addData((List)list);
				adapter.notifyDataSetChanged();
			}
			if(hasMoreData){
				dragMoreView.findViewById(R.id.drag_for_more).setVisibility(View.VISIBLE);
			}else if(searchResultView.getFooterViewsCount()>0){
				dragMoreView.findViewById(R.id.drag_for_more).setVisibility(View.GONE);
				searchResultView.removeFooterView(dragMoreView);
			}
			
		}
	}
	
	private ProvinceZoneListAdapter.OnPositionChangeListener listener = new ProvinceZoneListAdapter.OnPositionChangeListener() {

		@Override
		public void positionChange(int currentPosition) {
			// Only the last row triggers a load, and only while hasMoreData is true, which
			// loadData clears at once.
			if (currentPosition == (adapter.getCount() - 1) && hasMoreData) {
				loadData();
			}
		}
	};
}
