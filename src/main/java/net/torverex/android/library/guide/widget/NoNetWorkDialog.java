/*
 * A title-less dialog showing the R.layout.no_network_dialog layout; callers attach the cancel and
 * confirm handlers.
 */
package net.torverex.android.library.guide.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import net.torverex.android.library.guide.R;

/**
 * 未联网对话框 
 *
 */
public class NoNetWorkDialog extends Dialog
{

	public NoNetWorkDialog(Context context)
	{
		super(context, R.style.NormalDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.no_network_dialog);
		
	}
	
	public void setCancelBtnClickListener(View.OnClickListener listener)
	{
		// Both setters need the layout to contain the button ID, otherwise findViewById returns
		// null.
		findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}
	
	public void setConfirmBtnClickListener(View.OnClickListener listener)
	{
		findViewById(R.id.btn_confirm).setOnClickListener(listener);
	}

}
