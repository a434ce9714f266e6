// Stand-in for Unity's player (the engine is not rebuilt here): it only records the activity that
// started it and logs each message that it would deliver to a game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public UnityPlayer(Activity activity)
	{
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	/**
	 * Empty here, whereas Unity's quit shuts the player down.
	 */
	public void quit()
	{
	}
}
