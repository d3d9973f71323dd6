/*
 * Supplies a ListView to the base class and tells it when the list is at its top or bottom edge.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** PullToRefreshBase around a ListView; with scroll loading on, showing the last row loads more. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setOnScrollListener(this);
		return lv;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		// An empty list is ready. Otherwise the first adapter row must be showing and not be
		// scrolled above the top padding.
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		int last = lv.getChildCount() - 1;
		return last < 0 || (lv.getLastVisiblePosition() == lv.getCount() - 1 && lv.getChildAt(last).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll. For example, first 15, 5 visible and 20 in total gives 20 ≥ 20, so
		// it loads. startLoading's guard stops repeat calls until onPullUpRefreshComplete, and an
		// empty list never loads.
		if (isScrollLoadEnabled() && hasMoreData() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
			startLoading();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
