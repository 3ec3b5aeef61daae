/*
 * Adapter for a list of favourite zones whose first FavoriteSManager.topFavorites.size() rows form
 * the pinned block. Each row shows a name, province and city, a heart rating from the zone's
 * average rank, and an icon loaded through FinalBitmap with a disk cache under vsapi.sHomeDir. It
 * also has sideways-scrolling delete and pin buttons whose tags carry the row position. The click
 * handlers reorder vsapiZoneData and move entries between FavoriteSManager.topFavorites and
 * favorites so both match the rows, then call FavoriteSManager to store the change. The static
 * currentHsv records which row's scroll view is open so it can be scrolled back after a change.
 */
package net.torverex.android.library.guide.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiZone;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.activity.DownLoadActivity;
import net.torverex.android.library.guide.dao.FavoriteSManager;
import net.torverex.android.library.guide.entity.Favorite;
import net.torverex.android.library.guide.util.Util;
import net.torverex.android.library.guide.widget.CustomHorizontalScrollView;
import net.torverex.android.library.guide.widget.WaitingDialog;

/**
 * 导览列表Adapter
 */
public class GuideListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    public List<vsapiZone> vsapiZoneData;
    FinalBitmap finalBitmap;
    WaitingDialog pd;
    
    /**
     * Must be called before any delete or pin click, because both handlers show and dismiss this
     * dialog.
     */
    public void setWD(WaitingDialog pd){
    	this.pd = pd;
    }
    
    /**
     * Starts with an empty list that callers fill through vsapiZoneData; icons show icon_72 while
     * they load.
     */
    public GuideListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        vsapiZoneData = new ArrayList<vsapiZone>();
        finalBitmap = FinalBitmap.create(context);
        finalBitmap.configLoadingImage(R.drawable.icon_72);
        finalBitmap.configDiskCachePath(vsapi.sHomeDir + "/cache/images");
    }

    @Override
    public int getCount() {
        return vsapiZoneData.size();
    }

    @Override
    public Object getItem(int position) {
        return vsapiZoneData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Rows are reused, so each bind below resets every piece of view state for the position,
    	// not only on first inflate.
    	if (convertView == null) {
    		convertView = inflater.inflate(R.layout.guide_list_item, null);	
    	}
    	vsapiZone zone = vsapiZoneData.get(position);
    	TextView name = (TextView) convertView.findViewById(R.id.zone_name);
    	name.setText(zone.sAbName);
    	TextView add = (TextView) convertView.findViewById(R.id.zone_add);
    	add.setText(vsapiZoneData.get(position).sProvince + " • "
    			+ vsapiZoneData.get(position).sCity);
    	//评分
    	ViewGroup xinV = (ViewGroup)convertView.findViewById(R.id.zone_xin_pad);
    	int xinN = xinV.getChildCount();
    	//将所有心变为灰色即不评心
        for (int i = 0; i < xinN; i++) {
        	((ImageView)xinV.getChildAt(i)).setImageResource(R.drawable.xin2);
		}  
        // Hearts show the average rank rounded to a whole number and capped at the number of heart
        // views. For example, uRank 14 with uRankUsers 3 gives 14/3 = 4.67, which rounds to 5;
        // with four hearts, only four switch to xin1. With no ratings, every heart stays xin2.
        int grade = 0;
        if (zone.uRankUsers > 0) {
        	grade = (int)Math.round((zone.uRank*1.0/zone.uRankUsers));
		}
        xinN = xinN > grade ? grade : xinN;
        Log.e("zone.sRank", "=="+xinN);
        for (int i = 0; i < xinN; i++) {
        	((ImageView)xinV.getChildAt(i)).setImageResource(R.drawable.xin1);
		}    	
    	ImageView iv = (ImageView)convertView.findViewById(R.id.zhiding_button_iv);
    	TextView zhidingText = (TextView)convertView.findViewById(R.id.zhiding_text);
    	// Rows inside the pinned block offer unpinning; zhiDingClick reads back the text set here
    	// to choose the direction.
    	if (position < FavoriteSManager.topFavorites.size()) {   	
    		iv.setImageResource(R.drawable.quxiaozhiding_icon);
    		zhidingText.setText("取消置顶");
    	} else {
    		iv.setImageResource(R.drawable.zhiding_icon);
    		zhidingText.setText("置顶");
    	}
    	View view = convertView.findViewById(R.id.guide_list_item_data);
    	ViewGroup.LayoutParams lp = view.getLayoutParams();
    	//设置列表项的宽度
    	lp.width = Util.getViewWidthInPix(this.context);
    	view.setLayoutParams(lp);
    	view.setTag(position);
    	view.setOnClickListener(dataLayoutClick);
    	if(position <  FavoriteSManager.topFavorites.size()){//置顶区
    		view.setBackgroundResource(R.drawable.zhiding_guide_list_data_selector);
    	}else{
    		view.setBackgroundResource(R.drawable.guide_list_data_selector);
    	}    	
    	//横向滚动控件绑定事件
    	CustomHorizontalScrollView hsv = (CustomHorizontalScrollView)convertView.findViewById(R.id.guide_list_item_hsv);
    	// The open/close listener does not depend on position, so each recycled row view gets it
    	// only once.
    	if (hsv.getOnOpenInterface() == null) {
    		hsv.setOnOpenInterface(new CustomHorizontalScrollView.OnOpenInterface() {
    			
				@Override
				public void onOpen(CustomHorizontalScrollView csv) {
					currentHsv = csv;
				}
				
				@Override
				public void onClose(CustomHorizontalScrollView csv) {
					currentHsv = null;
				}
			});
    	}
    	//绑定删除按钮事件
    	View shanChu = convertView.findViewById(R.id.shanchu_btn);
    	shanChu.setTag(position);
    	shanChu.setOnClickListener(shanChuClick);
    	//绑定置顶按钮事件
    	View zhiDing = convertView.findViewById(R.id.zhiding_btn);
    	zhiDing.setTag(position);
    	zhiDing.setOnClickListener(zhiDingClick);
    	ImageView icon = (ImageView)convertView.findViewById(R.id.app_icon);
    	// An icon loading error is printed and the row is still returned.
    	try {
    		finalBitmap.display(icon, vsapiZoneData.get(position).sAppIcon);	
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return convertView;
    }
    
    /**
     * Builds "city · district" from sAddress. For "甲省乙市丙区丁路", the part before the first 市 with
     * everything up to 省 dropped gives 乙, and the part after 市 up to 区 gives 丙, so the result is
     * "乙 · 丙". When there is no 区, the second part is cut at 县 instead.
     */
    public String getAddressString(int position){
    	String result="";
    	//截取城市地址
    	String temp=vsapiZoneData.get(position).sAddress;
    	if (temp.contains("省")) {
			result=result+temp.split("市")[0].split("省")[1]+" · ";
		} else {
			result=result+temp.split("市")[0]+" · ";
		}
    	if (temp.split("市")[1].contains("区")) {
    		result=result+temp.split("市")[1].split("区")[0];	
		} else {
			result=result+temp.split("市")[1].split("县")[0];
		}
    	return result;
    }
    
    /**
     * 点击区域
     */
    View.OnClickListener dataLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position set in getView; the zone at that position is passed
            // to DownLoadActivity as extras.
            Integer i = (Integer) v.getTag();
            Intent intent = new Intent(context, DownLoadActivity.class);
            intent.putExtra("ZONEID",vsapiZoneData.get(i).id);
            intent.putExtra("APPURL",vsapiZoneData.get(i).sAppUrl);
            intent.putExtra("SBNAME",vsapiZoneData.get(i).sAbName);
            intent.putExtra("PROVINCE",vsapiZoneData.get(i).sProvince);
            intent.putExtra("CITY",vsapiZoneData.get(i).sCity);
            intent.putExtra("SNAME",vsapiZoneData.get(i).sName);
            intent.putExtra("APPICONURL",vsapiZoneData.get(i).sAppIcon);
            intent.putExtra("CONTENTID",vsapiZoneData.get(i).uContentID);
            intent.putExtra("PAKAGENAME",vsapiZoneData.get(i).sPackageName);
            intent.putExtra("ADDRESS",vsapiZoneData.get(i).sAddress);
            context.startActivity(intent);
        }
    };
    
    /**
     * 点击删除按钮
     */
	View.OnClickListener shanChuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pd.show();
			// The position is compared with the pinned count taken before the removal, which tells
			// whether the entry sits in topFavorites or favorites; it is then found there by
			// content id.
			int i = (Integer) v.getTag();
			int contentid = vsapiZoneData.get(i).uContentID;
			int favoriteSize = FavoriteSManager.topFavorites.size();
			vsapiZoneData.remove(vsapiZoneData.get(i));
			// 先把置顶中的删除
			if (i < favoriteSize) {
				for (int j = 0; j < favoriteSize; j++) {
					if (contentid == FavoriteSManager.topFavorites.get(j).aiContentID) {
						FavoriteSManager.topFavorites.remove(j);
						break;
					}
				}
			} else {
				int size = FavoriteSManager.favorites.size();
				for (int j = 0; j < size; j++) {
					if (contentid == FavoriteSManager.favorites.get(j).aiContentID) {
						FavoriteSManager.favorites.remove(j);
						break;
					}
				}
			}

			// The rows are refreshed and any open row is scrolled back to 0 before the favourite
			// is deleted through FavoriteSManager, with the tag of the list it came from.
			notifyDataSetChanged();
			if (currentHsv != null) {
				currentHsv.scrollTo(0, 0);
			}
			pd.dismiss();
			// 是否是置顶
			if (i < favoriteSize) {
				FavoriteSManager.deleteFavorite(FavoriteSManager.topAiTag, contentid, FavoriteSManager.aiFileId);
			} else {
				FavoriteSManager.deleteFavorite(FavoriteSManager.aiTag, contentid, FavoriteSManager.aiFileId);
			}
		}
	};

	/**
	 * 点击置顶按钮
	 */
	View.OnClickListener zhiDingClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pd.show();
			int i = (Integer) v.getTag();
			vsapiZone zone = vsapiZoneData.get(i);
			// The button's own text gives the row's state: anything other than 置顶 means the row is
			// pinned, so this branch unpins it.
			TextView tv = (TextView) v.findViewById(R.id.zhiding_text);
			if (!tv.getText().equals("置顶")) {
				// 添加到置顶列表最后
				vsapiZoneData.add(FavoriteSManager.topFavorites.size(), zone);
				vsapiZoneData.remove(i);
				notifyDataSetChanged();
				Favorite fa = new Favorite();
				fa.aiTag = FavoriteSManager.topAiTag;
				fa.aiContentID = zone.uContentID;
				fa.aiFileID = FavoriteSManager.aiFileId;
				int size = FavoriteSManager.topFavorites.size();
				for (int j = 0; j < size; j++) {
					if (fa.aiContentID == FavoriteSManager.topFavorites.get(j).aiContentID) {
						// The matching entry moves from topFavorites to the end of favorites.
						FavoriteSManager.favorites.add(FavoriteSManager.topFavorites.remove(j));
						break;
					}
				}
				if (currentHsv != null) {
					currentHsv.scrollTo(0, 0);
				}
				// Off the UI thread, the stored favourite is re-tagged by deleting it under
				// topAiTag and creating it again under aiTag.
				new Thread() {
					@Override
					public void run() {

						FavoriteSManager.deleteFavorite(FavoriteSManager.topAiTag, fa.aiContentID, FavoriteSManager.aiFileId);
						FavoriteSManager.newFavorite(FavoriteSManager.aiTag, fa.aiContentID, FavoriteSManager.aiFileId);
					};
				}.start();
			} else {
				// 添加到置顶列表的最上
				vsapiZoneData.add(0, zone);
				// Inserting at 0 shifts the original row to i + 1, so that index is removed.
				vsapiZoneData.remove(i + 1);
				Favorite fa = new Favorite();
				fa.aiTag = FavoriteSManager.topAiTag;
				fa.aiContentID = zone.uContentID;
				fa.aiFileID = FavoriteSManager.aiFileId;
				notifyDataSetChanged();
				if (FavoriteSManager.topFavorites != null) {
					int size = FavoriteSManager.favorites.size();
					for (int j = 0; j < size; j++) {
						if (fa.aiContentID == FavoriteSManager.favorites.get(j).aiContentID) {
							// The matching entry moves from favorites to the end of topFavorites.
							FavoriteSManager.topFavorites.add(FavoriteSManager.favorites.remove(j));
							break;
						}
					}
				}
				if (currentHsv != null) {
					currentHsv.scrollTo(0, 0);
				}
				// Stored the opposite way to unpinning: deleted under aiTag, then created under
				// topAiTag.
				new Thread() {
					@Override
					public void run() {
						FavoriteSManager.deleteFavorite(FavoriteSManager.aiTag, fa.aiContentID, FavoriteSManager.aiFileId);
						FavoriteSManager.newFavorite(FavoriteSManager.topAiTag, fa.aiContentID, FavoriteSManager.aiFileId);
					};
				}.start();
			}
			pd.dismiss();
		}
	};
	
    //当前显示的横向滚动条
    public static CustomHorizontalScrollView currentHsv;
}
