// Stand-in for Umeng's com.umeng.update.UmengUpdateAgent. The maker's update server is not to be had,
// so the check always answers that there is no newer version: later on the main looper, a toast says
// that this is the newest version.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UmengUpdateAgent
{
	private UmengUpdateAgent()
	{
	}

	/** Checks for an update now, whatever the last check said, and shows the answer. */
	public static void forceUpdate(Context context)
	{
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(app, "\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
