/*
 * Checks the launcher activity and its static helpers under Robolectric. Before each test a fresh
 * activity is built through setup(), so every case begins from a created and resumed activity.
 * Each case triggers one behaviour and reads the outcome back through Robolectric's shadows and
 * the system services instead of a device. The behaviours are launch, resume orientation, the
 * settings and share intents, the clipboard, the locale region, notification state, launch-intent
 * lookup and push-tap forwarding.
 */
package com.ralvolin.boklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.Settings;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launchCallsHookShowsTextTwiceAndStartsPlayer()
	{
		// The start hook in com.tfive logs under tag tfive, so a non-empty log proves that launch
		// called it.
		assertFalse(ShadowLog.getLogsForTag("tfive").isEmpty());
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		// UnityPlayerActivity.onCreate constructs the player with this activity, and that
		// constructor sets currentActivity.
		assertSame(activity, UnityPlayer.currentActivity);
	}

	@Test
	@Config(qualifiers = "land")
	public void resumeInLandscapeRequestsPortrait()
	{
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "port")
	public void resumeInPortraitLeavesOrientation()
	{
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	@Test
	public void goToAppSettingOpensOwnDetails()
	{
		MainActivity.GoToAppSetting();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		// The data is package: followed by the app's own package name.
		assertEquals("package:com.ralvolin.boklib", started.getDataString());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
		// Masking with the three flags checks that each one is set while allowing any other flags.
		assertEquals(flags, started.getFlags() & flags);
	}

	@Test
	public void notificationsEnabledFollowsSystem()
	{
		assertTrue(MainActivity.IsNortificationEnabled());
		// Disabling notifications on the shadowed manager must flip the helper's answer, so the
		// helper reads the system state on each call.
		shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		assertFalse(MainActivity.IsNortificationEnabled());
	}

	@Test
	public void launchableOnlyWithLaunchIntent()
	{
		assertTrue(MainActivity.IsLaunchable("com.ralvolin.boklib"));
		// A package that is not installed has no launch intent, so the helper gives false.
		assertFalse(MainActivity.IsLaunchable("com.example.absent"));
	}

	@Test
	public void setClipBoardSetsPrimaryClip()
	{
		MainActivity.SetClipBoard("code", "ABC-123");
		ClipData clip = ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		assertEquals("code", clip.getDescription().getLabel());
		assertEquals("ABC-123", clip.getItemAt(0).getText());
	}

	@Test
	@Config(qualifiers = "fr-rCA")
	public void countryCodeIsRegionOfFirstLocale()
	{
		assertEquals("CA", MainActivity.GetCountryCode());
	}

	@Test
	@Config(qualifiers = "fr")
	public void countryCodeIsEmptyWithoutRegion()
	{
		assertEquals("", MainActivity.GetCountryCode());
	}

	@Test
	public void shareImageCopiesFileAndStartsChooser() throws Exception
	{
		File source = new File(activity.getCacheDir(), "shot.png");
		byte[] bytes = {1, 2, 3, 4};
		Files.write(source.toPath(), bytes);
		MainActivity.ShareImage(source.getPath(), "Look", "image/png");

		// The file is copied from the cache dir into shared_images under the files dir and keeps
		// its name.
		File copy = new File(activity.getFilesDir(), "shared_images/shot.png");
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the SEND intent in EXTRA_INTENT, and the text, type and stream are
		// carried on that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/png", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		// The stream is a content URI whose authority is the package name plus .fileprovider, not
		// a file path.
		assertEquals("com.ralvolin.boklib.fileprovider", uri.getAuthority());
	}

	@Test
	public void shareImageOfMissingFileStartsNothing()
	{
		MainActivity.ShareImage(new File(activity.getCacheDir(), "absent.png").getPath(), "Look", "image/png");
		// A missing source file starts no chooser at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void pushTapIsForwardedAndReplacesIntent()
	{
		// The google.message_id extra marks a tapped push notification; an intent without it (last
		// test) is only stored.
		Intent tap = new Intent().putExtra("google.message_id", "m-1");
		activity.onNewIntent(tap);
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MessageForwardingService.class.getName(), service.getComponent().getClassName());
		// resolveService finds the service only if the manifest declares it, so this also checks
		// that declaration.
		assertNotNull(activity.getPackageManager().resolveService(service, 0));
		// The tap is forwarded as a RECEIVE action that carries the same message id.
		assertEquals("com.google.android.c2dm.intent.RECEIVE", service.getAction());
		assertEquals("m-1", service.getStringExtra("google.message_id"));
		// With or without forwarding, onNewIntent replaces the activity's intent with the new one.
		assertSame(tap, activity.getIntent());
	}

	@Test
	public void otherIntentIsNotForwarded()
	{
		Intent other = new Intent().putExtra("level", "3");
		activity.onNewIntent(other);
		assertNull(shadowOf(activity).getNextStartedService());
		assertSame(other, activity.getIntent());
	}
}
