/*
 * Shows a single list of featured spots followed by provinces, each group under a header row that
 * stays pinned while scrolling. On each resume until a load succeeds, a ZoneListInfoLoader runs on
 * its own thread and hands an array of two lists to mHandler. setData flattens these into Item
 * rows and only then attaches the adapter. An index view jumps the list to the featured group or
 * to the first province with a given head character, and the search view opens a result page for
 * the typed keyword. The Item type numbers serve both as row kinds and as the adapter's view
 * types.
 */
package net.torverex.android.library.guide.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenmeto.jni.vsapi;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.dao.ZoneListInfoLoader;
import net.torverex.android.library.guide.data.DataLoader;
import net.torverex.android.library.guide.data.DataLoaderListener;
import net.torverex.android.library.guide.util.AppUtils;
import net.torverex.android.library.guide.widget.PinnedSectionListView;
import net.torverex.android.library.guide.widget.WaitingDialog;
import net.torverex.android.library.guide.widget.ZoneListIndexView;
import net.torverex.android.library.guide.widget.ZoneListSearchView;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListItemInfo;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListItemView;
import net.torverex.android.library.guide.widget.zonelist.Info;
import net.torverex.android.library.guide.widget.zonelist.ProvinceListItemInfo;
import net.torverex.android.library.guide.widget.zonelist.ProvinceListItemView;

/**
 * 景点列表页
 * @see BaseActivity
 */
public class ZoneListActivity extends BaseActivity {
	private PinnedSectionListView listView = null;
	private MyPinnedSectionListAdapter adapter = null; 
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				setData((List[]) msg.obj);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	/**
	 * One list row: type is one of the four constants, and info holds the row's data, left null
	 * for header rows.
	 */
	private static class Item {
		/**
		 * These values are also returned by getItemViewType, so they must stay within 0 to 3 to
		 * match getViewTypeCount.
		 */
		public final static int CHOICEST_ITEM = 0;
		public final static int CHOICEST_SECTION = 1;
		public final static int PROVINCE_ITEM = 2;
		public final static int PROVINCE_SECTION = 3;
		
		public final int type;
		public final String text;
	
		Info info = null;

		public Item(int type, String text) {
			this.type = type;
			this.text = text;
		}

		public Info getInfo() {
			return info;
		}

		public void setInfo(Info info) {
			this.info = info;
		}

		@Override
		public String toString() {
			return text;
		}
	}
	
	private ZoneListIndexView.OnSelectListener mIndexSelectListener = new ZoneListIndexView.OnSelectListener() {  
	    @Override  
	    public void onSelect(int position, String title) { 
	    	// Stays -1 when no province row matches the title, and that value is then passed to
	    	// the list as is.
	    	int selection = -1;
	    	if(position > 0){
	    		List<Item> list = adapter.getData(); 
		    	if(list==null||title==null){
		    		return;
		    	}
		    	int size = list.size();
		    	// Scans in list order, so the first province with the chosen head character wins.
		    	for(int i=0;i<size;i++){
		    		Item it = list.get(i);
		    		if(it.type == Item.PROVINCE_ITEM){
		    			ProvinceListItemInfo p = (ProvinceListItemInfo)it.getInfo();
		    			if(p!=null&&title.equals(p.headChar)){
		    				selection = i;
		    				break;
		    			}
		    		}
		    	}
	    	}else{
	    		// Index position 0 means the featured group; row 1 is the first featured item,
	    		// just below its header at row 0.
	    		selection = 1;
	    	}
	    	
	    	if(listView!=null){
	    		int dy = listView.getHeaderViewHeight();
	    		// When the header height reads 0, a fixed offset of 41 pixels is used so the
	    		// target row sits below the pinned header.
	    		if(dy==0){
	    			dy=41;
	    		}
	    		listView.setSelectionFromTop(selection, dy); 
	    	}
	    }  
	}; 
	
	/**
	 * Serves the flattened Item rows; data stays null until setData runs, and the adapter is
	 * attached to the list only after that, so the list never calls getCount on null data.
	 */
	private static class MyPinnedSectionListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
		List<Item> data = null;
		Context context = null;
		public MyPinnedSectionListAdapter(Context context){
			this.context = context;
		}
		
		public List<Item> getData() {
			return data;
		}

		public void setData(List<Item> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int location) {
			return data.get(location);
		}

		@Override
		public long getItemId(int location) {
			return location;
		}

		/**
		 * convertView is not reused; every call inflates a fresh view from the layout that matches
		 * the row type. Header rows get no data, province rows get their ProvinceListItemInfo, and
		 * featured rows also load their icon.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item it = data.get(position);
			View view = null;
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if(it.type==Item.PROVINCE_SECTION){
				view = inflater.inflate(R.layout.province_zonelist_view_title, null);
			}
			
			if(it.type==Item.CHOICEST_SECTION&&view == null){
				view = inflater.inflate(R.layout.choicest_zonelist_view_title, null);
			}
			
			if(it.type==Item.PROVINCE_ITEM){
				if(view == null){
					view = inflater.inflate(R.layout.province_zonelist_view_item, null);
				}
				ProvinceListItemView vi = (ProvinceListItemView)view;
				vi.setInfo((ProvinceListItemInfo)it.getInfo());
				
			}else if(it.type==Item.CHOICEST_ITEM){
				if(view == null){
					view = inflater.inflate(R.layout.choicest_zonelist_view_item, null);
					
					// FinalBitmap fetches the icon into the zone_icon image and caches it on disk
					// under the cache/images folder of vsapi.sHomeDir.
					FinalBitmap finalBitmap = FinalBitmap.create(view.getContext());
					finalBitmap.configDiskCachePath(vsapi.sHomeDir+"/cache/images");
					ImageView bmv = (ImageView) view.findViewById(R.id.zone_icon);
					ChoicestZoneListItemInfo zInfo = (ChoicestZoneListItemInfo) it.getInfo();
					finalBitmap.display(bmv, zInfo.iconUrl);
				}
				
				ChoicestZoneListItemView vi = (ChoicestZoneListItemView)view;
				vi.setInfo((ChoicestZoneListItemInfo)it.getInfo(),true);
				// Featured rows on this page get a right padding of 20 on zone_user_pad.
				vi.findViewById(R.id.zone_user_pad).setPadding(0, 0, 20, 0);
			}
			return view;
		}
		
		public int getViewTypeCount(){
			return 4;
		}
		
		@Override
	    public boolean isItemViewTypePinned(int viewType) {
	        // Both header kinds stay pinned at the top while their group scrolls.
	        return viewType == Item.PROVINCE_SECTION || viewType==Item.CHOICEST_SECTION;
	    }
		
		public int getItemViewType(int position){
			return data.get(position).type;
		}
	}
	
	private DataLoaderListener dataLoaderListener = new DataLoaderListener() {

		@Override
        public boolean onDataStart(DataLoader loader) {
	        return false;
        }

		@Override
        public void onDataError(int operType, Exception e) {
			e.printStackTrace();
        }

		 @Override
	     public boolean onDataLoading(int operType, DataLoader loader) {
				return false;
		 }

		@Override
        public void onDataFinish(int operType, Object obj) {
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = obj;
			msg.sendToTarget();
		}

	};

	private ZoneListSearchView.OnSearchListener mOnSearchListener = new ZoneListSearchView.OnSearchListener() {  
	    @Override  
	    public void onSearch(String keyStr) { 
	    	Intent intent = new Intent(ZoneListActivity.this,ZoneListSearchResultActivity.class);
	    	intent.putExtra("KEYWORD",keyStr);
			startActivity(intent);
	    }
	};
	private WaitingDialog pd;
	
	/**
	 * lists[0] holds the featured items and lists[1] the provinces. Example: 3 featured spots and
	 * 5 provinces give row 0 as a header, rows 1 to 3 featured, row 4 a header and rows 5 to 9
	 * provinces.
	 */
	private void setData(List[] lists) {
		pd.dismiss();
		if(lists!=null){
			
			// Set only on success, so a failed load is tried again on the next resume.
			bLoaded = true;
			
			ArrayList<Item> result = new ArrayList<Item>();
			
			result.add(new Item(Item.CHOICEST_SECTION, "CHOICEST_SECTION"));
			
			List<?> list = lists[0];
			int j=0,len=list.size();
			
			for (; j < len; j++) {
				Item it = new Item(Item.CHOICEST_ITEM , "CHOICEST_ITEM "+j);
				it.setInfo((ChoicestZoneListItemInfo) list.get(j));
				result.add(it);
			}
			
			result.add(new Item(Item.PROVINCE_SECTION, "PROVINCE_SECTION"));
			
			list = lists[1];
			for (j = 0, len = list.size(); j < len; j++) {
				Item it = new Item(Item.PROVINCE_ITEM , "PROVINCE_ITEM "+j);
				it.setInfo((ProvinceListItemInfo) list.get(j));
				result.add(it);
			}
			
			adapter.setData(result);
			
			listView.setAdapter(adapter);
			
		}else{
			Toast.makeText(this, "数据下载失败，网络不给力！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zonelist);
		
		listView = (PinnedSectionListView) findViewById(R.id.pinnedSectionListView);
		adapter = new MyPinnedSectionListAdapter(this);
		  
		ZoneListIndexView liv = (ZoneListIndexView)findViewById(R.id.zoneListIndexView);
	    liv.init();
	    liv.setOnSelectListener(mIndexSelectListener); 
	    
	    ZoneListSearchView lsv = (ZoneListSearchView)findViewById(R.id.search_page);
	    lsv.setOnSearchListener(mOnSearchListener);
	    lsv.init();
	    
		pd = new WaitingDialog(this);
	}
	boolean bLoaded = false;
	@Override
	protected void onResume() {
		super.onResume();
		if (AppUtils.isAppDead(this)) {
			return;
		}

		// Each resume before a successful load starts a new loader; once bLoaded is true, the
		// loaded rows are kept.
		if (bLoaded) {
			return;
		}

		if (pd == null) {
			pd = new WaitingDialog(this);
		}
		pd.show();
		ZoneListInfoLoader loader = new ZoneListInfoLoader(this);
		loader.setLoaderListener(dataLoaderListener);
		new Thread(loader).start();

	}

	@Override
	protected void onDestroy() {
		// A load still running when the page is left must not keep its waiting dialog shown.
		pd.dismiss();
		super.onDestroy();
	}
}
