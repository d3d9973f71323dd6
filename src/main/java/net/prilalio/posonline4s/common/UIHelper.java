/*
 * Shows a short toast from either text or a string resource.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.widget.Toast;

public class UIHelper
{
	public static void ToastMessage(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, int msgResId)
	{
		// msgResId must be a string resource id; otherwise the resource lookup throws.
		Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
	}
}
