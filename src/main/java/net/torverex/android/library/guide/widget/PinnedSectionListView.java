/*
 * Draws a copy of the current section's header over the top of the list. On each scroll,
 * updatePinnedSection walks back from the first visible row to the nearest row whose view type the
 * adapter marks as pinned. It builds and measures that row through the adapter and caches it in
 * pinnedView and pinnedPosition. dispatchDraw then paints the cached view after the rows.
 */
package net.torverex.android.library.guide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section of its first visible row drawn at its top.
 * The adapter says which view types are section headers.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView = null;
	private int pinnedPosition = -1;

	/**
	 * Installed by both constructors; a later setOnScrollListener call replaces it, and the pinned
	 * header then stops updating.
	 */
	private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			updatePinnedSection(firstVisibleItem);
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
		setOnScrollListener(mOnScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(mOnScrollListener);
	}

	/** The pinned header's height, 0 while none is pinned. */
	public int getHeaderViewHeight() {
		return pinnedView == null ? 0 : pinnedView.getHeight();
	}

	private void updatePinnedSection(int firstVisibleItem) {
		ListAdapter adapter = getAdapter();
		// A plain or empty adapter clears the cache, so nothing is drawn.
		if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int section = firstVisibleItem;
		// For example, with headers at 0 and 5 and first visible row 3, the walk tests 3, 2, 1 and
		// 0 and stops at 0.
		while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
			section--;
		}
		if (section < 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		// The view is rebuilt only when the section changes, so getView is not called on every
		// scroll frame.
		if (section != pinnedPosition || pinnedView == null) {
			// A null convertView gives a fresh view that the list's own recycling does not share.
			View view = adapter.getView(section, null, this);
			int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			// Width is fixed to the list's content width; height is left unspecified, so the
			// header keeps its natural height.
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, heightSpec);
			// Laid out at the origin, so the translate in dispatchDraw alone places it.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			pinnedView = view;
			pinnedPosition = section;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			// Drawn after the rows and inside the list's padding, so it covers the first row.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
