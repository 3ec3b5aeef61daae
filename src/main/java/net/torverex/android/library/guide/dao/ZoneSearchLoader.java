/*
 * Runs one zone search over the given column ids and keyword at a chosen page and page size, then
 * delivers the zones ordered by user count from high to low. Callers set the query fields before
 * run, which reads each of them once. The listener protocol matches the other loaders: a
 * start-time cancel, a per-row stop check, error reporting, then one onDataFinish carrying either
 * the list or null.
 */
package net.torverex.android.library.guide.dao;

import android.content.Context;

import com.fenmeto.jni.vsapi;
import com.fenmeto.jni.vsapiZone;

import java.util.ArrayList;
import java.util.List;

import net.torverex.android.library.guide.data.DataLoader;
import net.torverex.android.library.guide.data.DataLoaderException;
import net.torverex.android.library.guide.data.DataLoaderListener;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListItemInfo;

public class ZoneSearchLoader implements Runnable, DataLoader {
	Context context = null;
	DataLoaderListener listener = null;
	int[] columnIds = null;
	String asKeyword = null;
	/**
	 * Defaults apply unless a setter is called first: 200 zones per page, starting at page 0.
	 */
	int pageSize = 200;
	int startPage = 0;
	public ZoneSearchLoader(Context context) {
		this.context = context;
	}
	@Override
	public void setLoaderListener(DataLoaderListener listener) {
		this.listener = listener;
	}	
	public void setColumnIds(int[] columnIds) {
		this.columnIds = columnIds;
	}
	public void setKeyword(String keyword) {
		this.asKeyword = keyword;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}
	/**
	 * Descending by user count, with ties after existing entries. For example, with users [90,
	 * 40], a zone with 60 lands at index 1.
	 */
	private void insertInfo(List<ChoicestZoneListItemInfo> list, ChoicestZoneListItemInfo info) {
		boolean bAdded = false;
		int len = list.size();
		for (int i=0; i<len; ++i) {
			ChoicestZoneListItemInfo temp = list.get(i);
			if (temp.user < info.user) {
				list.add(i, info);
				bAdded = true;
				break;
			}
		}
		if (!bAdded) list.add(info);
	}
	@Override
	public void run() {
		do{
			if (listener != null && listener.onDataStart(this)) {
				listener.onDataFinish(CODE_RESULT_CANCEL, null);
				return;
			}
			int resultCode = CODE_RESULT_SUCC;
			List<?> result = null;
			boolean bCancel = false;
			ArrayList<ChoicestZoneListItemInfo> list = new ArrayList<ChoicestZoneListItemInfo> ();
			try {
				// A negative total is treated as a failure. The finally block closes the query
				// after success, cancel or error.
				int total = vsapi.zonesOpen(columnIds, 0, asKeyword, 0, 0, 0, 0, 0, 0, 0, 0, startPage, pageSize, 2);
				if (total >= 0) {
					for (int i=0; i<total; ++i) {
						if (listener != null) {
							bCancel = listener.onDataLoading(0, this);
							if (bCancel) break;
						}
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
				// Unlike ZoneListInfoLoader, a stop during reading is reported as a cancel here,
				// and the partial list is discarded.
				if (bCancel) {
					resultCode = CODE_RESULT_CANCEL;
				} 
			} catch (Exception ex) {
				resultCode = CODE_RESULT_ERR;
				if (listener != null) listener.onDataError(CODE_ERR_VSAPI, ex);
				else ex.printStackTrace ();
			} finally {
				vsapi.zonesClose();
			}
			// Only a complete read hands over the list; otherwise the list is cleared and
			// onDataFinish receives null.
			if (resultCode == CODE_RESULT_SUCC) {
				result = list;
			} else {
				list.clear ();
			}
			if (listener != null) {
				listener.onDataFinish(resultCode, result);
			}
		} while(false);		
	}
}
