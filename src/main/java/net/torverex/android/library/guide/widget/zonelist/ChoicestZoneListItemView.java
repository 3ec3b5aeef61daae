/*
 * Renders one zone row and opens the download screen when tapped. setInfo fills in the name, the
 * address and a download line from a ChoicestZoneListItemInfo, and the two-argument form also
 * paints a row of star images from the grade. The click listener reads the vsapiZone held by that
 * info, so setInfo must run before the row can be tapped.
 */
package net.torverex.android.library.guide.widget.zonelist;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.activity.DownLoadActivity;

public class ChoicestZoneListItemView extends LinearLayout {
ChoicestZoneListItemInfo info = null;
	/**
	 * Copies the zone's id, trimmed app URL, names, icon, content id, location and package name
	 * into extras that the download screen reads under these keys.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {  
        public void onClick(View v) {  
 	       Intent intent = new Intent(getContext(), DownLoadActivity.class);
	       intent.putExtra("ZONEID", info.getZoneInfo().id);
	       intent.putExtra("APPURL", info.getZoneInfo().sAppUrl.trim());
	       intent.putExtra("SBNAME", info.getZoneInfo().sAbName);
	       intent.putExtra("SNAME", info.getZoneInfo().sName);
	       intent.putExtra("APPICONURL", info.getZoneInfo().sAppIcon);
	       intent.putExtra("CONTENTID", info.getZoneInfo().uContentID);
	       intent.putExtra("PROVINCE",  info.getZoneInfo().sProvince);
	       intent.putExtra("CITY",  info.getZoneInfo().sCity);
	       intent.putExtra("PAKAGENAME",  info.getZoneInfo().sPackageName);
	       intent.putExtra("ADDRESS",  info.getZoneInfo().sAddress);
	       getContext().startActivity(intent);
        }  
   };  
	
	public ChoicestZoneListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(mOnClickListener);
	}

	public ChoicestZoneListItemView(Context context) {
		super(context);
		setOnClickListener(mOnClickListener);
	}

	public void  setInfo(ChoicestZoneListItemInfo info){
		this.info = info;
		((TextView) findViewById(R.id.zone_name)).setText(info.zoneName);
		((TextView) findViewById(R.id.zone_addr)).setText(info.getAddr());
		// Installed zones show a fixed label instead of a download count.
		if (info.bInstalled){
			((TextView) findViewById(R.id.zone_user)).setText("已下载");
		}
		else{
			// Counts above 9999 are shown in units of ten thousand with one decimal, so 12345
			// users prints 1.2 before the unit text; smaller counts print as a plain integer.
			if (info.user>9999){
				((TextView) findViewById(R.id.zone_user)).setText(String.format("%1.1f万人下载",  ((double)info.user)/10000));
			}
			else{
				((TextView) findViewById(R.id.zone_user)).setText(String.format("%d人下载", info.user));
			}
		}
	}
	
	public void setInfo(ChoicestZoneListItemInfo info,boolean bShowInfoDetail ){
		setInfo(info);
		if(bShowInfoDetail){
			ViewGroup xinV = (ViewGroup)findViewById(R.id.zone_xin_pad);
			// The number of lit stars is the grade capped at the number of star images: with 5
			// images and grade 7, all 5 light; a grade of 0 or less lights none.
			int len = xinV.getChildCount();
			if (len>info.grade){
				len = info.grade;
			}
			int i;
			// Every star is first reset to the unlit image so a recycled row keeps no stars from
			// its earlier entry; after that, the first len stars are lit.
			for(i=0;i<xinV.getChildCount();i++){
				((ImageView)xinV.getChildAt(i)).setImageResource(R.drawable.xin2) ;
			}
			for(i=0;i<len;i++){
				((ImageView)xinV.getChildAt(i)).setImageResource(R.drawable.xin1);
			}
			
			xinV.setVisibility(View.VISIBLE);
			
		}
	}

}
