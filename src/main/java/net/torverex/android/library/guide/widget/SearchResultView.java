/*
 * A ListView subclass that adds no behaviour; its two constructors let it be built in code or
 * inflated from layout XML.
 */
package net.torverex.android.library.guide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 搜索结果及省份景点列表
 */
public class SearchResultView extends ListView {

	public SearchResultView(Context context) {
		super(context);
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
