// Stand-in for outside start-up code that the launcher calls and no registry serves: it only logs
// that it was started.
package com.tfive;

import android.app.Activity;
import android.util.Log;

public class MainActivity
{
	public static void Start(Activity activity)
	{
		Log.i("tfive", "Start " + activity.getPackageName());
	}
}
