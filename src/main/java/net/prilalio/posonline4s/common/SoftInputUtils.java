/*
 * Shows or hides the on-screen keyboard.
 */
package net.prilalio.posonline4s.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils
{
	/** context must be an Activity; hides the keyboard of its focused view. */
	public static void hideSoftInput(Context context)
	{
		// The cast throws ClassCastException for a context that is not an Activity; with no
		// focused view, nothing happens.
		View v = ((Activity) context).getCurrentFocus();
		if (v != null)
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void requestFocus(Context context, View view)
	{
		// Focus is requested first so that showSoftInput targets this view; SHOW_IMPLICIT lets the
		// system decline when the user did not ask for a keyboard.
		view.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
