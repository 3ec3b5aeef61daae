/*
 * Runs on a worker thread to load the two lists behind a zone list screen. The first holds
 * featured zones from one configured column, ordered by user count from high to low. The second
 * holds province columns that have content, ordered by acronym. Progress goes through the
 * listener: onDataStart may cancel before any work, onDataLoading is asked before each row,
 * onDataError receives failures, and onDataFinish gets a result code with either both lists or
 * null. Each native query is closed in a finally block even when it fails.
 */
package net.torverex.android.library.guide.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiColumn;
import com.fenmeto.jni.vsapiZone;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.data.DataLoader;
import net.torverex.android.library.guide.data.DataLoaderException;
import net.torverex.android.library.guide.data.DataLoaderListener;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListItemInfo;
import net.torverex.android.library.guide.widget.zonelist.Info;
import net.torverex.android.library.guide.widget.zonelist.ProvinceListItemInfo;

public class ZoneListInfoLoader implements Runnable, DataLoader {
	Context context = null;
	DataLoaderListener listener = null;
	/**
	 * Set only by the province loop; run() turns it into a cancel result.
	 */
	boolean bCancel = false;
	public ZoneListInfoLoader(Context context) {
		this.context = context;
	}
	@Override
	public void setLoaderListener(DataLoaderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Inserts before the first entry whose acronym is greater, ignoring case, so equal acronyms
	 * keep their arrival order. For example, with [AH, GD], "BJ" goes to index 1.
	 */
	private void addInfo (ArrayList<Info> list, ProvinceListItemInfo info) {
		boolean bAdded = false;
		int size = list.size();
		for (int k=0; k<size; ++k) {
			ProvinceListItemInfo temp = (ProvinceListItemInfo)list.get(k);
			int p = temp.acronym.compareToIgnoreCase(info.acronym);
			if (p > 0) {
				list.add(k, info);
				bAdded = true;
				break;
			}
		}
		if (!bAdded) list.add(info);
	}

	/**
	 * Orders by user count from high to low, with ties placed after the existing entries.
	 */
	private void insertInfo(List<Info> list, ChoicestZoneListItemInfo info) {
		boolean bAdded = false;
		int len = list.size();
		for (int i=0; i<len; ++i) {
			ChoicestZoneListItemInfo temp = (ChoicestZoneListItemInfo)list.get(i);
			if (temp.user < info.user) {
				list.add(i, info);
				bAdded = true;
				break;
			}
		}
		if (!bAdded) list.add(info);
	}
	/**
	 * The column id comes from resources. Any nonzero read code aborts the whole load with a
	 * DataLoaderException, and the finally block closes the query on every path.
	 */
	private ArrayList<Info> getChoicestZoneInfo () throws Exception {
		ArrayList<Info> list = new ArrayList<Info> ();
		try {
			int columnId = context.getResources().getInteger(R.integer.zonelist_choicest_columnid);
			Log.d("YKQ", "ZoneListInfoLoader vsapi.zonesOpen vsapi.sSession="+vsapi.sSession);
			int total = vsapi.zonesOpen(new int[] {columnId}, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 25, 2);
			if (total >= 0) {
				for (int i=0; i<total; ++i) {
					// stops early without marking the loader as cancelled
					if (listener != null && listener.onDataLoading(0, this)) break;
					vsapiZone aZone = new vsapiZone();
					int ret = vsapi.zonesRead(i, aZone);
					if (ret == 0) {
						ChoicestZoneListItemInfo info = new ChoicestZoneListItemInfo ();
						info.setZoneInfo(context, aZone);
						insertInfo (list, info);
					} else {
						throw new DataLoaderException("vsapi.columnsRead result=" + ret);
					}
				}
			} else {
				throw new DataLoaderException("vsapi.columnsOpen result=" + total);
			}					
		} catch (Exception ex){
			throw ex;
		} finally {
			vsapi.zonesClose();
		}
		return list;
	}
	/**
	 * One vsapiColumn is reused for every read, and its fields are copied into a new
	 * ProvinceListItemInfo each time. Columns with zero contents are dropped.
	 */
	private ArrayList<Info> getProvinceZoneList () throws Exception {
	    vsapiColumn aContent = new vsapiColumn();
	    ArrayList<Info> list = new ArrayList<Info> ();
		try {
			int columnId = context.getResources().getInteger(R.integer.zonelist_province_columnid);
			Log.d("YKQ", "ZoneListInfoLoader vsapi.columnsOpen vsapi.sSession="+vsapi.sSession);
			int total = vsapi.columnsOpen(columnId, 100, 1, null, null, null, 0);  
			if (total >= 0) {
				for (int i=0; i<total; ++i) {
					if (listener != null) {
						bCancel = listener.onDataLoading(0, this);
						if (bCancel) break;
					}
					int ret = vsapi.columnsRead(i, aContent);
					if (ret == 0) {
						if (aContent.iContents!=0) {
							ProvinceListItemInfo info = new ProvinceListItemInfo ();
							info.columnId = aContent.id;
							info.abName = aContent.sAbname;
							info.province = aContent.sName;
							info.count = aContent.iContents;
							info.pinyin = aContent.sPinyin;
							info.acronym = aContent.sAcronym;
							// headChar is the uppercased first letter of the pinyin, and stays
							// unset when the pinyin is empty.
							if (!TextUtils.isEmpty(info.pinyin)) info.headChar = info.pinyin.substring(0,1).toUpperCase();
							addInfo (list, info);
						}
						
					} else {
						throw new DataLoaderException("vsapi.columnsRead result=" + ret);
					}
				}
			} else {
				throw new DataLoaderException("vsapi.columnsOpen result=" + total);
			}					
		} catch (Exception ex){
			throw ex;
		} finally {
			vsapi.columnsClose();
		}
		return list;
	}

	@Override
	public void run() {
		// The loop body runs once, and return exits early on a start-time cancel.
		do{
			if (listener != null && listener.onDataStart(this)) {
				listener.onDataFinish(CODE_RESULT_CANCEL, null);
				return;
			}
			int resultCode = CODE_RESULT_SUCC;
			List<?>[] result = null;			
			ArrayList<Info> list = null;
			ArrayList<Info> list2 = null;
			try {
				list = getChoicestZoneInfo ();
				list2 = getProvinceZoneList ();
				// Only a stop during the province loop counts as a cancel. A stop during the
				// featured loop still reports success with a partial list.
				if (bCancel) {
					resultCode = CODE_RESULT_CANCEL;
				} 
			} catch (Exception ex) {
				if (listener != null) listener.onDataError(CODE_ERR_VSAPI, ex);
				else ex.printStackTrace ();
				resultCode = CODE_RESULT_ERR;
			}
			if (resultCode == CODE_RESULT_SUCC) {
				// On success, index 0 holds the featured zones and index 1 the provinces. On
				// cancel or error, the lists are cleared and onDataFinish receives null.
				result = new List[] {list, list2};
			} else {
				if (list != null) list.clear ();
				if (list2 != null) list2.clear ();
			}
			if (listener != null) {
				listener.onDataFinish(resultCode, result);
			}
		} while(false);		
	}
}
