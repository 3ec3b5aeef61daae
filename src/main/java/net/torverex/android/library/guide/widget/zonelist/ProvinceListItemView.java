/*
 * Shows one province row and opens that province's zone list when tapped. setInfo writes the
 * info's header letter, name and zone count into the row's text views. onClick sends the column id
 * and the count, with a title built from the name and count, to ProvinceZoneListActivity. The view
 * is its own click listener, registered in both constructors.
 */
package net.torverex.android.library.guide.widget.zonelist;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.activity.ProvinceZoneListActivity;

public class ProvinceListItemView extends LinearLayout implements
		View.OnClickListener {
	ProvinceListItemInfo info = null;

	public ProvinceListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering itself here means taps on any row reach onClick, whichever constructor
		// inflation uses.
		setOnClickListener(this);
	}

	public ProvinceListItemView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public ProvinceListItemInfo getInfo() {
		return info;
	}

	public void setInfo(ProvinceListItemInfo info) {
		this.info = info;
		// Null info blanks the head char and hides the other two fields. Non-null info sets their
		// text and shows them again, as a recycled row may have hidden them.
		if (info == null) {
			((TextView) findViewById(R.id.area_headChar)).setText("");
			((TextView) findViewById(R.id.area_province)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.area_aid_count)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.area_headChar)).setText(info.headChar);
			((TextView) findViewById(R.id.area_province)).setText(info.province);
			((TextView) findViewById(R.id.area_aid_count)).setText(String.format("%d个", info.count));
			((TextView) findViewById(R.id.area_province)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.area_aid_count)).setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {

		// A row whose info is null ignores taps.
		if (info != null) {
			Intent intent = new Intent(getContext(),ProvinceZoneListActivity.class);
			// The title puts the count in parentheses after the province name; the count is also
			// sent on its own as ZONECOUNT.
			intent.putExtra("TITLE", String.format( "%s(%d个景点)",info.province, info.count));
			intent.putExtra("COLUMNID",info.columnId);
			intent.putExtra("ZONECOUNT",info.count);

			getContext().startActivity(intent);
		}

	}

}
