package com.drateria.locationmanager.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a JPEG file.
 */
public class BitmapSaver
{
	/**
	 * Writes bitmap to dir + "/" + name + ".jpg", creating dir when needed and replacing a file of
	 * that name.
	 *
	 * @return whether the file was written
	 */
	public static boolean saveBitmap(Bitmap bitmap, String dir, String name)
	{
		if (bitmap == null || dir == null || name == null)
		{
			return false;
		}
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs())
		{
			return false;
		}
		File file = new File(folder, name + ".jpg");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return written;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
