/*
 * A vertical strip of index letters built from R.array.zonelist_index, with a large overlay letter
 * shown while the strip is touched. init must run once the layout's R.id.zonelist_index_sel and
 * R.id.zonelist_index children exist; it fills the strip and marks the first letter selected. A
 * single touch listener on the strip hit-tests each event against the letters. It recolors the old
 * and new choice and reports the position and letter to OnSelectListener.
 */
package net.torverex.android.library.guide.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.torverex.android.library.guide.R;

/**
 * 城市地区列表A~Z索引控件
 */
public class ZoneListIndexView extends RelativeLayout {

	private String[] indexes = null;									//索引字母数组
	
	private TextView selectIndex = null;							//当前选中的字母索引提示文字
	private LinearLayout zoneIndexList = null;						//索引文字列表容器

	private OnSelectListener onSelectListener = null;				//字母选中监听

	/**
	 * Set to the first letter by init, so a release that hits no letter still reports the last
	 * selection.
	 */
	private TextView curSel = null;									//当前选择的对象
	
	private int selColor = 0;
	private int unSelColor = 0;
	
	/** LinearLayout总的OnTouch监听处理*/
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Event coordinates are relative to the strip, the same frame as each child's getLeft
			// and getTop, so the bounds compare directly.
			int x = (int) event.getX();
			int y = (int) event.getY();
	
			//用于返回当前触摸点所在的View的左上右下
			Rect rect = new Rect();
			
			for (int i = 0, len = ((LinearLayout)v).getChildCount(); i < len; i++) {
				View child = ((LinearLayout) v).getChildAt(i);

				rect.left = child.getLeft();
				rect.top = child.getTop();
				rect.right = child.getRight();
				rect.bottom = child.getBottom();

				if (rect.contains(x, y)) {
					if (curSel != null) {
						curSel.setTextColor(unSelColor);
						curSel.invalidate();
					}
					curSel = (TextView) child;
					selectIndex.setVisibility(View.VISIBLE);
					selectIndex.setText(curSel.getText());

					curSel.setTextColor(selColor);
					curSel.invalidate();
					
					if (onSelectListener != null && curSel != null) {
						String selText = curSel.getText().toString();
						onSelectListener.onSelect((Integer) curSel.getTag(), selText);
					}
					break;
				}
			}
			// A release hides the overlay and reports the current letter again, so a tap that hits
			// a letter notifies the listener twice.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				selectIndex.setVisibility(View.GONE);
				if (onSelectListener != null && curSel != null) {
					String selText = curSel.getText().toString();
					onSelectListener.onSelect((Integer) curSel.getTag(), selText);
				}
			}
			// Returning true keeps MOVE and UP events coming to this listener after the DOWN.
			return true;
		}
	};
	
	public ZoneListIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZoneListIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZoneListIndexView(Context context) {
		super(context);
	}

	public void init() {
		selectIndex = (TextView) findViewById(R.id.zonelist_index_sel);
		zoneIndexList = (LinearLayout) findViewById(R.id.zonelist_index);
		indexes = getContext().getResources().getStringArray(R.array.zonelist_index);
		selColor = getResources().getColor(R.color.color_zonelist_sel);
		unSelColor = getResources().getColor(R.color.color_zonelist_unsel);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// Each letter gets weight 1 with wrap-content height, so the letters share the strip's
		// spare height equally.
		lp.weight = 1.0f;
		//获取系统布局加载服务
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < indexes.length; i++) {
			TextView view = (TextView) inflater.inflate(R.layout.zonelist_index_item, null);
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(lp);
			view.setTextColor(unSelColor);
			view.setText(indexes[i]);
			// The tag is the array position, read back later as the id passed to onSelect.
			view.setTag(i);

			zoneIndexList.addView(view);
		}
		
		zoneIndexList.setOnTouchListener(mOnTouchListener);
		
		// Needs a non-empty array; with none, getChildAt(0) is null and this line throws.
		curSel = (TextView)zoneIndexList.getChildAt(0);
		curSel.setTextColor(selColor);
	}
	
	public OnSelectListener getOnSelectListener() {
		return onSelectListener;
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		/**
		 * @param id 索引ID
		 * @param indexStrVal 索引字母
		 */
		void onSelect(int id, String indexStrVal);
	}
	
}
