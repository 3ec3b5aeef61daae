/*
 * Stand-in for the feedback SDK, whose service can't be had here. It opens a plain feedback
 * screen (a text box and a send button) and keeps what is sent in a file on the device,
 * feedback.txt in the app's files folder, one line each.
 */
package com.umeng.fb;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class UMFeedbackService {
	public static final String FEEDBACK_FILE = "feedback.txt";
	private static boolean goBackButtonVisible = false;

	public static void setGoBackButtonVisible() {
		goBackButtonVisible = true;
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (goBackButtonVisible) {
			Button back = new Button(activity);
			back.setText("返回");
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.addView(back);
		}
		final EditText box = new EditText(activity);
		box.setHint("请输入您的意见");
		box.setMinLines(4);
		layout.addView(box);
		Button send = new Button(activity);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = box.getText().toString().trim();
				if (TextUtils.isEmpty(text))
					return;
				keep(activity, text);
				dialog.dismiss();
			}
		});
		layout.addView(send);
		dialog.setContentView(layout);
		dialog.show();
	}

	private static void keep(Activity activity, String text) {
		File file = new File(activity.getFilesDir(), FEEDBACK_FILE);
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try {
				out.write(text.replace('\n', ' ') + "\n");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
