/*
 * Reads one of the app's private files fully into a String.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileWriteReadCellection
{
	/** Text (UTF-8) of the app's private file fileName; "" when it cannot be read. */
	public static String readFile(Context context, String fileName)
	{
		// try-with-resources closes the stream on every path. A missing file or a read error gives
		// "", so callers cannot tell an empty file from an absent one.
		try (InputStream in = context.openFileInput(fileName))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
