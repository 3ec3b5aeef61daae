/*
 * Hosts two child activities as tabs inside one screen. onCreate embeds NearbyGuiderActivity's
 * window into the content layout, and onClick swaps in NearbyGuiderActivity or FavorableActivity
 * when the other tab header is tapped. selectedTab records which child is showing, so a tap on the
 * current tab is ignored. The two header backgrounds are swapped on each change, so the selected
 * tab always gets 0xFF3D83C4.
 */
package net.torverex.android.library.guide.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.torverex.android.library.guide.R;

public class DiscoverActivity extends ActivityGroup implements View.OnClickListener {
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout content;
	TextView textView1;
	TextView textView2;
	/**
	 * Starts at 1 because onCreate always shows the first tab; onClick compares against it to skip
	 * reloading the child that is already visible.
	 */
	int selectedTab = 1;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_view);

		layout1 = (LinearLayout) findViewById(R.id.linear1);
		layout2 = (LinearLayout) findViewById(R.id.linear2);
		content = (LinearLayout) findViewById(R.id.content);
		textView1 = (TextView) findViewById(R.id.nearby_guide_btn);
		textView2 = (TextView) findViewById(R.id.nearby_decount_btn);
		textView1.setTextColor(Color.WHITE);
		textView2.setTextColor(Color.WHITE);
		layout1.setBackgroundColor(0xFF3D83C4);
		layout2.setBackgroundColor(0xFF4694DD);

		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);

		// The child's decor view is what gets placed in the content area; the local activity
		// manager creates or resumes the child registered under the id "guide".
		View view = getLocalActivityManager()
				.startActivity(
						"guide",
						new Intent(DiscoverActivity.this,
								NearbyGuiderActivity.class)).getDecorView();

		// Clearing first keeps the content area holding exactly one child view.
		content.removeAllViews();
		content.addView(view, lp);

	}

	@Override
	public void onClick(View v) {
		View view;
		if (v.getId() == R.id.linear1) {
			if (selectedTab != 1) {
				selectedTab = 1;
				view = getLocalActivityManager()
						.startActivity(
								"guide",
								new Intent(DiscoverActivity.this,
										NearbyGuiderActivity.class))
						.getDecorView();
				layout1.setBackgroundColor(0xFF3D83C4);
				layout2.setBackgroundColor(0xFF4694DD);
				content.removeAllViews();
				content.addView(view, lp);
			}
		} else if (v.getId() == R.id.linear2) {
			if (selectedTab != 2) {
				selectedTab = 2;
				// Both tabs register under the same id "guide", so the local activity manager
				// replaces the earlier child rather than keeping both alive.
				view = getLocalActivityManager()
						.startActivity(
								"guide",
								new Intent(DiscoverActivity.this,
										FavorableActivity.class)).getDecorView();
				layout2.setBackgroundColor(0xFF3D83C4);
				layout1.setBackgroundColor(0xFF4694DD);
				content.removeAllViews();
				content.addView(view, lp);
			}
		}
	}
}
