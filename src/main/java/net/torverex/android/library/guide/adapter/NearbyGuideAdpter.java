/*
 * Wraps each zone with its distance from the current location and whether its package is
 * installed, and keeps these entries ordered nearest first in one list. The constructor and
 * addData both go through initZoneList, which fills each entry and places it with an ordered
 * insert. updateLocation recomputes every distance and re-sorts the same list. getView reads from
 * that list to show icon, name, formatted distance, a star rating and either an installed label or
 * a download count. Zone coordinates are divided by 3,600,000 to get the degree values getDistance
 * takes.
 */
package net.torverex.android.library.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiZone;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.util.AppUtils;
import net.torverex.android.library.guide.util.LocationUtil;
import net.torverex.android.library.guide.util.MyLocation;

public class NearbyGuideAdpter extends BaseAdapter  {
	/**
	 * Kept in ascending distance order at all times; getCount, getItem and getView all index into
	 * it by position.
	 */
	private List<NearbyGuideInfo> list ;
	private Context context ;
	private FinalBitmap finalBitmap;
	/**
	 * Distance is in metres as returned by getDistance, and stays 0 when no location was known
	 * when the entry was built.
	 */
	public static class NearbyGuideInfo {
		public vsapiZone aZone;
		public double distance;
		public boolean bInstalled;
	}
	private class ViewHolder {
    	TextView name,distance,download;
    	RatingBar xin;
    	ImageView imageView;
    }

	private LayoutInflater inflater;
	public NearbyGuideAdpter(List<vsapiZone> zones,Context context) {		
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<NearbyGuideInfo>();
		initZoneList(zones);
	}

	/**
	 * Inserts before the first entry whose distance is greater than or equal to the new one, so a
	 * tie goes ahead of older entries. For example, with distances [10, 50] a new 50 lands at
	 * index 1. An empty list, or a distance larger than all others, falls through to the append.
	 */
	private void addInfo(NearbyGuideInfo info, List<NearbyGuideInfo> infos) {
		boolean bAdded = false;
		int len = infos.size ();
		for (int i=0; i<len; ++i) {
			if (info.distance <= infos.get (i).distance) {
				bAdded = true;
				infos.add (i, info);
				break;
			}
		}
		if(!bAdded) infos.add(info);
	}
	/**
	 * With no known location every new entry keeps distance 0, so these zones sort to the front
	 * until updateLocation supplies a position.
	 */
	private void initZoneList(List<vsapiZone> zones) {
		MyLocation location = LocationUtil.getMyLocation();
		for (vsapiZone zone : zones) {
			NearbyGuideInfo info = new NearbyGuideInfo ();
			info.aZone = zone;
			if (location != null)
				info.distance = getDistance(location.getLatitude(), location.getLongitude(), zone.latitude/3600000.0, zone.longitude/3600000.0);
			info.bInstalled = AppUtils.isInstalledApp(context, zone.sPackageName);
			addInfo (info, list);
		}
	}
	/**
	 * A null location changes nothing. The method does not notify the adapter's observers, so a
	 * shown list keeps its old rows until they are refreshed.
	 */
	public void updateLocation (MyLocation location) {
		if (location != null) {
			int len = list.size();
			for (int j=0; j<len; ++j) {
				NearbyGuideInfo info = list.get(j);
				info.distance = getDistance(location.getLatitude(), location.getLongitude(), info.aZone.latitude/3600000.0, info.aZone.longitude/3600000.0);
			}
			// Double.compare gives ascending order. Collections.sort is stable, so entries at
			// equal distance keep their current relative order.
			Collections.sort(list, new Comparator<NearbyGuideInfo>() {				
				@Override
				public int compare(NearbyGuideInfo first, NearbyGuideInfo second) {
					return Double.compare(first.distance, second.distance);
				}
			});
		}
	}
	/**
	 * New zones are merged by distance into the existing order. Their distances come from the
	 * location LocationUtil reports now, while older entries keep the distances from their last
	 * computation.
	 */
	public void addData(List<vsapiZone> zones) {
		initZoneList(zones);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw zone rather than the NearbyGuideInfo wrapper, so callers do not see the
		// distance or installed flag.
		return list.get(position).aZone;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null ) {
			convertView = inflater.inflate(R.layout.nearby_guider_item, null);

		}
		NearbyGuideInfo info = list.get(position);
		vsapiZone vz = info.aZone;
		String diString = "";
		// Below 1000 the value is shown in metres, otherwise in kilometres, with at most two
		// decimals. For example, 987.5 gives "987.5m" and 1534.27 gives "1.53km".
		DecimalFormat df = new DecimalFormat("#.##");
		if (info.distance<1000){
			diString = df.format(info.distance)+"m";
		}else if (info.distance >=1000){
			diString = df.format(info.distance/1000)+"km";	
		}
		// A loader is created on every bind, and its disk cache is pointed under vsapi.sHomeDir
		// before the zone's sAppIcon is displayed in the icon view.
		finalBitmap = FinalBitmap.create(convertView.getContext());
		finalBitmap.configDiskCachePath(vsapi.sHomeDir+"/cache/images");	
		ImageView icon= (ImageView) convertView.findViewById(R.id.zone_icon);
		finalBitmap.display(icon, vz.sAppIcon);
		((TextView)convertView.findViewById(R.id.zone_name)).setText(vz.sName);
		((TextView)convertView.findViewById(R.id.zone_addr)).setText(diString);
		 // Set user ranks
		ViewGroup xinV = (ViewGroup)convertView.findViewById(R.id.zone_xin_pad);
		int grade = 0;
        // The star count is the rounded average rating. For example, uRank 17 over 4 users gives
        // 4.25, shown as 4. With no raters it is 0, and it is capped at the number of star views.
        // The other stars are set grey, since a recycled row may still show a higher grade.
        if(vz.uRankUsers > 0) grade = (int)Math.round(vz.uRank * 1.0 / vz.uRankUsers);
        int len = xinV.getChildCount();
        if (len > grade) len = grade;
	    for (int i=0; i<xinV.getChildCount(); ++i)
	    	((ImageView)xinV.getChildAt(i)).setImageResource(i < len ? R.drawable.xin1 : R.drawable.xin2);
        xinV.setVisibility(View.VISIBLE);
		ViewGroup user = (ViewGroup)convertView.findViewById(R.id.zone_user_pad);

        // When the package is not installed, counts above 9999 are shown in units of ten thousand
        // with one decimal. For example, 25300 gives 2.5 followed by the suffix, while 9999 is
        // printed as a whole number.
        if (info.bInstalled)
        	((TextView)user.findViewById(R.id.zone_user)).setText("已下载");
        else {
        	int d = vz.uClients;
        	if (d>9999)
        		((TextView)user.findViewById(R.id.zone_user)).setText(String.format("%1.1f万人下载", d/10000.0));
        	else
        		((TextView)user.findViewById(R.id.zone_user)).setText(String.format("%d人下载", d));
        	
        }
        user.setVisibility(View.VISIBLE);
        	
		return convertView;
	}
    

    /**
     * 根据经纬度计算出距离
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2){
        // Great-circle distance on a sphere of radius 6378.137 km. It is converted to metres and
        // truncated, not rounded, to two decimals through the int cast. For example, 1234.5678 m
        // becomes 123456 and returns 1234.56. The largest possible result, about 20,037 km, still
        // fits in an int after multiplying by 100.
        double EARTH_RADIUS = 6378.137;
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine step: s is the central angle in radians between the two points.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
               Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        s = s * EARTH_RADIUS;
        s = s*1000 ;
        int temp = (int)(100*s)    ;
       double mi = temp/100.0 ;
        return mi;

    }

    /**
     * 角度转弧度
     */
    private static double rad(double d){
        return d * Math.PI / 180.0;
    }
    
}
