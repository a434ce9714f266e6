/*
 * Checks the runtime-permission helpers. The granted and rationale queries read the system state,
 * and a request made with code 1 is answered back to Unity. That answer is sent when the
 * activity's onRequestPermissionsResult runs, and each test reads it as the latest log entry under
 * tag Unity, in the form object.method(true or false).
 */
package com.ralvolin.boklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionTest
{
	private static final String CAMERA = Manifest.permission.CAMERA;
	private MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void stateFollowsSystem()
	{
		// Robolectric starts with the permission denied and no rationale; granting or setting the
		// rationale through the shadows flips each answer.
		assertFalse(RuntimePermission.isGranted(CAMERA));
		shadowOf(activity.getApplication()).grantPermissions(CAMERA);
		assertTrue(RuntimePermission.isGranted(CAMERA));

		assertFalse(RuntimePermission.shouldShowRequestPermissionRationale(CAMERA));
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		assertTrue(RuntimePermission.shouldShowRequestPermissionRationale(CAMERA));
	}

	@Test
	public void requestWithCodeOneAnswersUnityTrueOrFalse()
	{
		assertEquals("Player.OnCamera(true)", answer(new int[] {PackageManager.PERMISSION_GRANTED}));
		assertEquals("Player.OnCamera(false)", answer(new int[] {PackageManager.PERMISSION_DENIED}));
		// An empty result array, as after a cancelled request, also answers false.
		assertEquals("Player.OnCamera(false)", answer(new int[0]));
	}

	@Test
	public void otherRequestCodeGoesToBaseClass()
	{
		RuntimePermission.requestPermission(CAMERA, "Player", "OnCamera");
		activity.onRequestPermissionsResult(2, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
		// Any other request code produces no Unity message.
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
	}

	/** Each answer comes to a fresh activity, since Android allows one pending request at a time. */
	private static String answer(int[] grantResults)
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RuntimePermission.requestPermission(CAMERA, "Player", "OnCamera");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
		activity.onRequestPermissionsResult(1, request.requestedPermissions, grantResults);
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// The three answers in one test leave three entries, so the last entry is the current
		// answer.
		return logs.get(logs.size() - 1).msg;
	}
}
