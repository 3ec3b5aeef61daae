/*
 * A row that slides horizontally between a closed offset of 0 and an open offset of twice the
 * width of its R.id.zhiding_btn child, reporting each change through OnOpenInterface. Touch
 * dispatch consults GuideListAdapter.currentHsv, a static field shared with the adapter. While
 * another row is current, a press on this one is swallowed, and a release or cancel scrolls that
 * other row shut. On release the row snaps to one end, chosen from its last offset l by the
 * thresholds in onTouchEvent.
 */
package net.torverex.android.library.guide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.adapter.GuideListAdapter;

// 处理与listview之间的横向滚动冲突，归根到底是都要处理控件拦截事件，及事件处理的返回值
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Last horizontal scroll offset, stored by onScrollChanged and read on release to pick the
	 * snap target.
	 */
	private int l = 0;
	boolean isOpen = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			Log.e("CustomHorizontalScrollView_onInterceptTouchEvent",
					"ACTION_DOWN");
		else
			return super.onInterceptTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.e("CustomHorizontalScrollView_dispatchTouchEvent", "ACTION_DOWN");

			if (GuideListAdapter.currentHsv != null &&
					GuideListAdapter.currentHsv != this) {
				// Returning true without calling super consumes the press, so this row gets no
				// touch handling while another row is current.
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& GuideListAdapter.currentHsv != null
				&& GuideListAdapter.currentHsv != this) {
			GuideListAdapter.currentHsv.scrollTo(0, 0);
			return false; // 使得当前滑动的可以执行
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.e("CustomHorizontalScrollView_dispatchTouchEvent",
					"ACTION_CANCEL"); 
			if (GuideListAdapter.currentHsv != null &&
					GuideListAdapter.currentHsv != this) {
    			GuideListAdapter.currentHsv.scrollTo(0, 0);
    			return false;
    		}
		}
		return super.dispatchTouchEvent(ev);
	}

	private OnOpenInterface onOpenInterface;
	public interface OnOpenInterface {
		public void onOpen(CustomHorizontalScrollView customHorizontalScrollView);

		public void onClose(CustomHorizontalScrollView customHorizontalScrollView);
	}

	public OnOpenInterface getOnOpenInterface() {
		return onOpenInterface;
	}

	public void setOnOpenInterface(OnOpenInterface onOpenInterface) {
		this.onOpenInterface = onOpenInterface;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			Log.e("CustomHorizontalScrollView_ontaouch", "ACTION_UP");
			if(iv == null){iv = this.findViewById(R.id.zhiding_btn);}
			Log.e("haudong", "with=="+iv.getWidth());
			// Example with a 60 px button: an open row released below 120 closes; a closed row
			// released at 60 or more opens to 120; a closed row released below 60 closes.
			if (isOpen && l < iv.getWidth() * 2) {
				this.scrollTo(0, 0);
			}
			if (!isOpen && l >= iv.getWidth()) {
				this.scrollTo(iv.getWidth() * 2, 0);
			} else if (!isOpen && l < iv.getWidth()) {
				this.scrollTo(0, 0);
			}

		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			Log.e("CustomHorizontalScrollView_ontaouch", "ACTION_DOWN");
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
				e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		this.l = l;
		Log.e("haudong", "l==" + l+"t=="+t);
		if(iv == null){iv = this.findViewById(R.id.zhiding_btn);}
		// onOpenInterface must be set before the first scroll, since both ends call it without a
		// null check.
		if (l == 0) {
			onOpenInterface.onClose(this);
			isOpen = false;
		}
		if (l == iv.getWidth()*2) {
			onOpenInterface.onOpen(this);
			isOpen = true;
		}
	}

	View iv;

	@Override
	public void fling(int velocityX) {
		Log.e("fling","velocityX=="+velocityX);
		if(!isOpen){
			if(velocityX>900){
				if(iv == null){iv = this.findViewById(R.id.zhiding_btn);}
				this.scrollTo(iv.getWidth()*2, 0);
			}
		}
		
		
	}

}
