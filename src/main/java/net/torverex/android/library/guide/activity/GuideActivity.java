/*
 * The first-run guide screen: its guide_end button records that the guide was seen, then opens the
 * menu and closes itself.
 */
package net.torverex.android.library.guide.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import net.torverex.android.library.guide.R;

/**
 * 首次运行的引导页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_01);
		findViewById(R.id.guide_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// GuideView's constants name both the preference file and the key; commit writes
				// synchronously, so the flag is stored before the menu starts.
				SharedPreferences.Editor editor = getSharedPreferences(GuideView.IS_FIRST_LOGIN, MODE_PRIVATE).edit();
				editor.putBoolean(GuideView.IS_FIRST_RUN, false);
				editor.commit();
				startActivity(new Intent(GuideActivity.this, MenuActivity.class));
				// Finishing takes the guide off the back stack, so Back from the menu does not
				// return to it.
				finish();
			}
		});
	}
}
