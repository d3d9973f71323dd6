/*
 * Stacks three rows: a header starting at height 0, the refreshable view filling the rest through
 * weight 1, and a hidden footer 60dp high. onInterceptTouchEvent takes over a vertical drag once
 * checkDrag accepts it. onTouchEvent then sizes the header and decides what to do on release.
 * mRefreshing and mLoading block each other, so only one operation runs at a time, and the owner
 * must call the matching complete method before another can start.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A header, the refreshable view and a footer in a column. A downward drag while the view is at
 * its top opens the header; released past its full height it calls onPullDownToRefresh. Loading
 * more (startLoading) shows the footer and calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mHeader, mFooter;
	private final int mHeaderHeight, mTouchSlop;
	private OnRefreshListener<T> mListener;
	private boolean mPullRefreshEnabled = true, mPullLoadEnabled, mScrollLoadEnabled, mHasMoreData = true;
	private boolean mRefreshing, mLoading, mDragging;
	private float mDownY;
	private CharSequence mLastUpdated;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Called from this constructor before a subclass's own field initializers run, so
		// implementations must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setText("正在加载...");
		mFooter.setVisibility(GONE);
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		mScrollLoadEnabled = enabled;
	}

	public boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
	}

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated = label;
	}

	/** Opens the header and calls onPullDownToRefresh after delayMillis. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// If a refresh or load is already running when the delay ends, startRefreshing ignores the
		// call.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		mRefreshing = false;
		setHeader(0, null);
	}

	public void onPullUpRefreshComplete() {
		mLoading = false;
		mFooter.setVisibility(GONE);
	}

	private void startRefreshing() {
		if (mRefreshing || mLoading)
			return;
		mRefreshing = true;
		setHeader(mHeaderHeight, "正在刷新...");
		if (mListener != null)
			mListener.onPullDownToRefresh(this);
	}

	protected void startLoading() {
		if (mRefreshing || mLoading)
			return;
		mLoading = true;
		mFooter.setVisibility(VISIBLE);
		if (mListener != null)
			mListener.onPullUpToRefresh(this);
	}

	/**
	 * The last-updated line is added only when both the text and a label are set. A null text
	 * clears the header.
	 */
	private void setHeader(int height, String text) {
		mHeader.getLayoutParams().height = height;
		mHeader.setText(text == null || mLastUpdated == null ? text : text + "\n最后更新: " + mLastUpdated);
		mHeader.requestLayout();
	}

	/** Starts a drag once the finger has moved past the slop in a direction the view allows. */
	private boolean checkDrag(float dy) {
		// Once set, mDragging stays true until the next down or release, and no drag starts during
		// a refresh or load. isReadyForPullUp is consulted only while more data is expected.
		if (!mDragging && !mRefreshing && !mLoading)
			mDragging = (dy > mTouchSlop && mPullRefreshEnabled && isReadyForPullDown())
					|| (dy < -mTouchSlop && mPullLoadEnabled && mHasMoreData && isReadyForPullUp());
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		}
		// Returning true on a move takes the rest of the gesture from the child, so onTouchEvent
		// then gets the moves and the release.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			// Claiming the down lets this view receive the rest of a gesture that no child took.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(dy) && dy > 0)
				setHeader((int) (dy / 2), dy / 2 >= mHeaderHeight ? "松开后刷新" : "下拉可以刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (dy > 0) {
					// The header always collapses on release, and startRefreshing then reopens it
					// to full height. A cancel never refreshes.
					setHeader(0, null);
					if (dy / 2 >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP)
						startRefreshing();
				} else if (-dy / 2 >= mHeaderHeight && ev.getActionMasked() == MotionEvent.ACTION_UP)
					startLoading();
			}
			return true;
		}
		return false;
	}
}
