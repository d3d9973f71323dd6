/*
 * Turns a bitmap into text so it can be sent as a string.
 */
package net.prilalio.posonline4s.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils
{
	/** The bitmap as JPEG (quality 80), Base64 encoded. */
	public static String img2Base64(Context context, Bitmap bitmap)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// Base64.DEFAULT wraps lines, so the result contains newline characters.
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
