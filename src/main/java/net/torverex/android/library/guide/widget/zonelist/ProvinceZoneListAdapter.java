/*
 * Backs a zone list kept sorted by download count, most downloads first: addData places each new
 * entry with insertInfo instead of appending it. getView builds rows the same way as the choicest
 * list adapter. It loads each icon with a per-URL disk cache path and passes the detail flag to
 * the row. Before building a row, it reports the requested position to an optional listener.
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

public class ProvinceZoneListAdapter extends BaseAdapter {
	/**
	 * Receives each position getView is asked for, before the row is built.
	 */
	public interface OnPositionChangeListener{
		void positionChange(int position);
	}
	
	List<ChoicestZoneListItemInfo> data = null;
	LayoutInflater inflater = null;
	boolean bShowInfoDetail = false;
	OnPositionChangeListener onPositionChange = null;

	public ProvinceZoneListAdapter(List<ChoicestZoneListItemInfo> data,
			LayoutInflater inflater) {
		this.data = data;
		this.inflater = inflater;
	}

	// Inserts info before the first item with fewer users, keeping the list sorted by users descending
	private void insertInfo(List<ChoicestZoneListItemInfo> list,
			ChoicestZoneListItemInfo info) {
		boolean bAdded = false;
		ChoicestZoneListItemInfo temp;
		int len = list.size();
		// Ties go after existing entries with equal users, since only a strictly smaller count
		// stops the scan: inserting 50 into [80, 50, 20] gives [80, 50, 50, 20], with the new
		// entry third.
		for (int i = 0; i < len; i++) {
			temp = list.get(i);
			if (temp.user < info.user) {
				list.add(i, info);
				bAdded = true;
				break;
			}
		}
		// When no smaller entry is found, including on an empty list, the item goes last.
		if (!bAdded) {
			list.add(info);
		}
	}

	public boolean isbShowInfoDetail() {
		return bShowInfoDetail;
	}

	public void setbShowInfoDetail(boolean bShowInfoDetail) {
		this.bShowInfoDetail = bShowInfoDetail;
	}

	/**
	 * Order holds only if the list already starts sorted; the list given to the constructor is not
	 * re-sorted.
	 */
	public void addData(List<ChoicestZoneListItemInfo> subData) {		
		for (ChoicestZoneListItemInfo info : subData) {
			insertInfo(data, info);
		}
	}
	
	public void setOnPositionChangeListener(OnPositionChangeListener onPositionChange){
		this.onPositionChange = onPositionChange;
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
		// The callback runs on every getView, redraws included, so the listener may see the same
		// position more than once.
		if (onPositionChange!=null){
			onPositionChange.positionChange(position);
		}
		ChoicestZoneListItemView view = (ChoicestZoneListItemView) convertView;

		if (view == null) {
			view = (ChoicestZoneListItemView) inflater.inflate(
					R.layout.choicest_zonelist_view_item, null);
		}

		// Unlike the choicest adapter, this one builds the bitmap loader from the parent's
		// context.
		FinalBitmap finalBitmap = FinalBitmap.create(parent.getContext());
		ImageView icon = (ImageView) view.findViewById(R.id.zone_icon);
		ChoicestZoneListItemInfo info = data.get(position);
		
		finalBitmap.configDiskCachePath(FileUtils.getFilePath(info.iconUrl, FileUtils.FileType.IMAGE));
		finalBitmap.display(icon, info.iconUrl);
		view.setInfo(info, isbShowInfoDetail());
		return view;
	}
}
