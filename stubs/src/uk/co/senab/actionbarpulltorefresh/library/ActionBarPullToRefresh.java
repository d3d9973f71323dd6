// Stand-in for ActionBar-PullToRefresh's setup chain: from(activity)...listener(l).setup(layout).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {
	/**
	 * Ignores the activity, which the library uses for its action-bar header.
	 */
	public static Setup from(Activity activity) {
		return new Setup();
	}

	public static class Setup {
		private OnRefreshListener listener;

		// A pull anywhere in the layout counts, which is all this stand-in does.
		public Setup allChildrenArePullable() {
			return this;
		}

		public Setup listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.listener = listener;
		}
	}
}
