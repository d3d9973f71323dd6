// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: a FrameLayout where a downward drag (down, move, up) of 64dp or more starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
	OnRefreshListener listener;
	public boolean refreshing;
	private float downY;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only sets the flag; the library's layout also shows or hides its header progress bar.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	private boolean pulled(MotionEvent ev) {
		return ev.getY() - downY >= 64 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		// Take the gesture from the child once it is a pull.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pulled(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (pulled(ev) && !refreshing && listener != null) {
				refreshing = true;
				listener.onRefreshStarted(this);
			}
			break;
		}
		return true;
	}
}
