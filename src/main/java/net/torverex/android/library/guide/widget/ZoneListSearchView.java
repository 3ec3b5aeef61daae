/*
 * A search bar layout: after inflation, init wires the btn_search child so that each tap hands the
 * current text of search_content to the listener set through setOnSearchListener.
 */
package net.torverex.android.library.guide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.torverex.android.library.guide.R;

/**
 * 景点搜索栏：输入框 search_content 与搜索按钮 btn_search
 */
public class ZoneListSearchView extends LinearLayout {

	public interface OnSearchListener {
		void onSearch(String keyStr);
	}

	private OnSearchListener onSearchListener = null;

	public ZoneListSearchView(Context context) {
		super(context);
	}

	public ZoneListSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	/**
	 * Call init after the child views exist: the search button hands the box's text to the
	 * listener.
	 */
	public void init() {
		// The box is looked up once here; each click reads its current text, which is passed on
		// untrimmed and may be empty.
		final EditText content = (EditText) findViewById(R.id.search_content);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked on each click, so the listener can be set before or after init, and with
				// none set a tap does nothing.
				if (onSearchListener != null) {
					onSearchListener.onSearch(content.getText().toString());
				}
			}
		});
	}
}
