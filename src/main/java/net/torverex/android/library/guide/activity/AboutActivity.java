/*
 * Shows the about layout, whose fan_hui button closes this screen.
 */
package net.torverex.android.library.guide.activity;

import android.os.Bundle;
import android.view.View;

import net.torverex.android.library.guide.R;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		// finish pops this screen, so the user returns to the screen below it.
		findViewById(R.id.fan_hui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
