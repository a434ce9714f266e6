/*
 * Builds the launcher activity under Robolectric and prints what several static helpers return. It
 * then writes to the clipboard and reads the text back through the system service, and finally
 * requests the camera permission and feeds a granted result back into the activity.
 */
package com.ralvolin.boklib;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (Robolectric) launches MainActivity, then this plays a game script's part and
 * calls a few helpers. Run it with: mvn -q test -Dtest=GameScriptExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample
{
	@Test
	public void run()
	{
		// Sending Robolectric's log to standard output shows the Log lines written during the run,
		// including the Unity message logged for the permission answer.
		ShadowLog.stream = System.out;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("toasts shown: " + ShadowToast.shownToastCount());
		System.out.println("GetCountryCode: " + MainActivity.GetCountryCode());
		System.out.println("IsLaunchable(own): " + MainActivity.IsLaunchable(activity.getPackageName()));
		System.out.println("IsNortificationEnabled: " + MainActivity.IsNortificationEnabled());
		MainActivity.SetClipBoard("label", "copied text");
		ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard: " + cm.getPrimaryClip().getItemAt(0).getText());
		RuntimePermission.requestPermission(Manifest.permission.CAMERA, "Player", "OnCamera");
		// Code 1 is the request code requestPermission uses, so the activity answers
		// Player.OnCamera with true.
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
	}
}
