/*
 * Bridges Android runtime permission requests to Unity messages. requestPermission stores the
 * target GameObject and method in static fields. MainActivity later hands the result to
 * onRequestPermissionsResult, which sends "true" or "false" back and clears the target. Only one
 * request can wait at a time, because a second request overwrites the stored target.
 */
package com.ralvolin.boklib;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.unity3d.player.UnityPlayer;

public class RuntimePermission
{
	/**
	 * MainActivity uses this code to tell this class's results from other results.
	 */
	private static final int REQUEST_CODE_PERMISSION = 1;

	private static String gameObjectName;
	private static String funcName;

	public static boolean isGranted(String permission)
	{
		return ( PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED );
	}

	public static boolean shouldShowRequestPermissionRationale(String permission)
	{
		return ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
	}

	/**
	 * Below M, permissions are granted at install, so the reply is "true" at once.
	 */
	public static void requestPermission(String permission, String goName, String fnName)
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			RuntimePermission.gameObjectName = goName;
			RuntimePermission.funcName = fnName;
			ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {permission}, REQUEST_CODE_PERMISSION);
		}
		else
		{
			UnityPlayer.UnitySendMessage(goName, fnName, String.valueOf(true));
		}
	}

	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != REQUEST_CODE_PERMISSION) return false;

		// Only the first result counts. An empty array, as from a cancelled dialog, counts as
		// denied.
		boolean granted = ( grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED );
		UnityPlayer.UnitySendMessage(gameObjectName, funcName, String.valueOf(granted));
		gameObjectName = "";
		funcName = "";
		return true;
	}
}
