/*
 * Cache helpers: build the path of a folder inside the app cache, and list the plain files in a
 * folder.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils
{
	/** Path of the folder dir in the app's cache directory. */
	public static String getAppCache(Context context, String dir)
	{
		// Does not create the folder, so the returned path may not exist yet.
		return new File(context.getCacheDir(), dir).getAbsolutePath();
	}

	/** The files in path; empty when it does not exist. */
	public static List<File> listPathFiles(String path)
	{
		List<File> list = new ArrayList<File>();
		File[] files = new File(path).listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile())
					list.add(f);
		return list;
	}
}
