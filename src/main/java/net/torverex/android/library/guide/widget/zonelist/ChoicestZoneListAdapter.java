/*
 * Backs a list of zone rows: the constructor keeps a list the caller passes in, addData appends to
 * it, and replaceData empties and refills it. getView turns each entry into a
 * ChoicestZoneListItemView. For each row it loads the entry's icon from iconUrl into the zone_icon
 * image, with a disk cache path derived from that URL. It then passes the entry and the detail
 * flag to the row view.
 */
package net.torverex.android.library.guide.widget.zonelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.util.FileUtils;

public class ChoicestZoneListAdapter extends BaseAdapter {
	List<ChoicestZoneListItemInfo> data = null;
	LayoutInflater inflater = null;
	/**
	 * When true, rows also show the grade stars; it is read on each getView call, so it must be
	 * set before the list redraws.
	 */
	boolean bShowInfoDetail = false;

	public ChoicestZoneListAdapter(List<ChoicestZoneListItemInfo> data,
			LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}
	
	public boolean isbShowInfoDetail() {
		return bShowInfoDetail;
	}
	
	public void setbShowInfoDetail(boolean bShowInfoDetail) {
		this.bShowInfoDetail = bShowInfoDetail;
	}

	public void addData(List<ChoicestZoneListItemInfo> subData) {
		data.addAll(subData);
	}

	
	/**
	 * Clears and refills the same list object, so the caller's reference sees the change; the
	 * adapter does not notify observers itself.
	 */
	public void replaceData(List<ChoicestZoneListItemInfo> newData) {
		data.clear();
		data.addAll(newData);
	}

	

	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoicestZoneListItemView vi = (ChoicestZoneListItemView) convertView;
		// Reuses a recycled row when one is given; otherwise inflates a fresh row, and the cast
		// assumes the layout's root is a ChoicestZoneListItemView.
		if (vi==null){
			vi = (ChoicestZoneListItemView) inflater.inflate(R.layout.choicest_zonelist_view_item, null);
		}
		
		FinalBitmap finalBitmap=FinalBitmap.create(vi.getContext());
		ImageView icon = (ImageView) vi.findViewById(R.id.zone_icon);
		ChoicestZoneListItemInfo info = data.get(position);
		// The cache path is set from each row's own icon URL before display, so each icon lands
		// under the path FileUtils chooses for it.
		finalBitmap.configDiskCachePath(FileUtils.getFilePath(info.iconUrl, FileUtils.FileType.IMAGE));
		finalBitmap.display(icon,info.iconUrl);
		vi.setInfo(info, bShowInfoDetail);
		
		return vi;
	}

}
