/*
 * A title-less waiting dialog with a settable message, tied to the Activity that creates it.
 */
package net.torverex.android.library.guide.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.torverex.android.library.guide.R;

/**
 * 等待对话框
 */
public class WaitingDialog extends Dialog
{
	Activity activity;
	
	public WaitingDialog(Context context)
	{
		super(context, R.style.NormalDialog);
		// The context must be an Activity; it is kept so that dismiss can skip closing once that
		// Activity is finishing.
		activity = (Activity) context;
		setOwnerActivity(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting_dialog);
		
	}
	
	public void setMessage(String msg)
	{
		((TextView)findViewById(R.id.message)).setText(msg);
	}
	
	@Override
	public void dismiss() {
		if (!activity.isFinishing()) {
			super.dismiss();
		}
	}

}
