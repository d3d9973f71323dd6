/*
 * Keeps one instance for the whole app. Every toast is short and uses the stored position once a
 * non-zero gravity has been set.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.widget.Toast;

/** Shared short toast; setGravity applies to every later toast. */
public class MyToast {
	private static MyToast mInstance;
	private Context mContext;
	private int mGravity, mXOffset, mYOffset;

	public static MyToast getInstance(Context context) {
		if (mInstance == null)
			mInstance = new MyToast();
		// Every call replaces the stored context with the application context, so the shared
		// instance never holds an Activity.
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mGravity = gravity;
		mXOffset = xOffset;
		mYOffset = yOffset;
	}

	public void toastMsg(String msg) {
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		// A gravity of 0 means unset, which leaves the system's default toast position.
		if (mGravity != 0)
			toast.setGravity(mGravity, mXOffset, mYOffset);
		toast.show();
	}

	public void toastMsg(int resId) {
		toastMsg(mContext.getString(resId));
	}
}
