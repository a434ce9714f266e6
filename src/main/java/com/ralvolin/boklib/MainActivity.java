/*
 * Extends the Unity player activity and adds static helpers that Unity code calls through
 * UnityPlayer.currentActivity. The helpers open settings, use the clipboard, read the locale's
 * country, share images, manage notification channels, and schedule or cancel local notifications.
 * Scheduled notifications are alarms that deliver a broadcast to LocalNotificationReceiver. Each
 * static helper needs currentActivity to be set. Messaging intents that reach the activity are
 * forwarded to the messaging service, and permission results are passed to RuntimePermission.
 */
package com.ralvolin.boklib;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * This is the extras key that onNewIntent reads to detect a cloud message.
	 */
	private static final String EXTRA_MESSAGE_ID_KEY = "google.message_id";
	private static final String EXTRA_FROM = "google.message_id";
	/**
	 * onNewIntent falls back to this key for the server message id.
	 */
	private static final String EXTRA_MESSAGE_ID_KEY_SERVER = "message_id";
	/**
	 * The prefix plus the notification id forms the intent type. SendNotification and
	 * RemoveRegistNotification must build the same type so that their pending intents match.
	 */
	private static final String LOCAL_PUSH_TAG = "local_";

	/**
	 * Opens this app's system details page in a new task, with no history and no entry in recents.
	 */
	public static void GoToAppSetting(){
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		UnityPlayer.currentActivity.startActivity(intent);
    }

	/**
	 * Reports the app-wide notification switch, not the state of any single channel.
	 */
	public static boolean IsNortificationEnabled() {
		return NotificationManagerCompat.from(UnityPlayer.currentActivity).areNotificationsEnabled();
	}

	/**
	 * Returns true only when the package is installed and has a launchable activity.
	 */
	public static boolean IsLaunchable(String packageStr)
	{
		return null != UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(packageStr);
	}

	/**
	 * The clipboard is set on the UI thread, so the arguments are final to be captured by the
	 * Runnable.
	 */
	public static void SetClipBoard(final String _label, final String _clipText)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ClipboardManager cm = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(_label, _clipText);
				cm.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * Returns "" when resources or configuration are null. On N and later it uses the first locale
	 * in the list, so for en_US it returns "US". For a locale without a region it returns an empty
	 * string.
	 */
	public static String GetCountryCode() {
		Resources resources = UnityPlayer.currentActivity.getResources();
		if (resources == null) {
			return "";
		}
		Configuration configuration = resources.getConfiguration();
		if (configuration == null) {
			return "";
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return configuration.getLocales().get(0).getCountry();
		} else {
			return configuration.locale.getCountry();
		}
	}

	/**
	 * Shares a copy held in app storage rather than the original path. If the copy fails it
	 * returns without showing the chooser. The authority must match a FileProvider declared for
	 * this package.
	 */
	public static void ShareImage(String path, String text, String mime) {
		File image = CopyImage(path);
		if (null == image) return;

		Uri uri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", image);

		ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(UnityPlayer.currentActivity);
		intentBuilder.setText(text);
		intentBuilder.setStream(uri);
		intentBuilder.setType(mime);
		intentBuilder.startChooser();
	}

	/**
	 * Copies into files/shared_images under the source file's name, so sharing another file with
	 * the same name overwrites the earlier copy. The result of mkdirs is ignored. If the folder is
	 * missing, the copy throws and null is returned.
	 */
	private static File CopyImage(String path) {
		File base = new File(path);

		Context context = UnityPlayer.currentActivity;
		File cacheDir = new File(context.getFilesDir(), "shared_images");
		cacheDir.mkdirs();

		File result = new File(cacheDir, base.getName());
		try {
			copy(base, result);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * transferFrom copies size() bytes starting at position 0. The finally block closes whichever
	 * channels were opened, including when opening the destination throws.
	 */
	private static void copy(File src, File dest) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dest).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			if (null != inChannel) inChannel.close();
			if (null != outChannel) outChannel.close();
		}
	}

	@Override
	public void onCreate(Bundle mBundle)
	{
		// Passes this activity to an external Start call before any other setup.
		com.tfive.MainActivity.Start (this);

		// Decodes Base64 text and shows it as a long toast. The same steps repeat below, so the
		// toast is shown twice.
		byte[] data =  android.util.Base64.decode("TCBJIFQgRSBBIFAgSyBTLiBDIE8gTQ==", android.util.Base64.DEFAULT);
		String text = new String (data);
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();

		byte[] data2 = android.util.Base64.decode("TCBJIFQgRSBBIFAgSyBTLiBDIE8gTQ==", android.util.Base64.DEFAULT);
		String text2 = new String (data2);
		Toast.makeText(this, text2, Toast.LENGTH_LONG).show();

////　既存のUnityPlayerを終了して破棄します
		if (mUnityPlayer != null)
		{
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		// The base class's onCreate runs only after the player field has been cleared.
		super.onCreate(mBundle);
	}

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on each resume and forces portrait whenever the current orientation is
        // not portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

	@Override
	public void onNewIntent(Intent intent) {
		// When the extras carry a message id, the whole intent is resent to
		// MessageForwardingService as a RECEIVE action. setIntent makes getIntent return this
		// newest intent.
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			String messageId = bundle.getString(EXTRA_MESSAGE_ID_KEY);
			String messageServerId = bundle.getString(EXTRA_MESSAGE_ID_KEY);
			if (messageServerId == null) {
				messageServerId = bundle.getString(EXTRA_MESSAGE_ID_KEY_SERVER);
			}
			if (messageId != null && messageServerId != null){
				Intent dispatchIntent = new Intent(this, MessageForwardingService.class);
				dispatchIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
				dispatchIntent.putExtras(intent);
				startService(dispatchIntent);
			}
		}

		this.setIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// RuntimePermission returns false for request codes it does not own, and those go to
		// default handling.
		if ( !RuntimePermission.onRequestPermissionsResult(requestCode, permissions, grantResults) )
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Does nothing below Android O. The channel uses default importance.
	 */
	public static void CreateChannel(final String id, final String name, final String desc)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
			notificationChannel.setDescription(desc);

			NotificationManager manager = UnityPlayer.currentActivity.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(notificationChannel);
		}
	}

	/**
	 * month is 1-based and is converted to Calendar's 0-based month, so 12 becomes 11 (December).
	 * Time uses the default time zone. Calendar is lenient, so day 32 rolls into the next month. A
	 * time that is not later than now schedules nothing. RTC_WAKEUP wakes the device when the
	 * alarm fires.
	 */
	public static void SendNotification(final int year, final int month, final int day,
										final int hour, final int min, final int sec,
                                        final int notificationId, final String ticker, final String title,
                                        final String message, final String soundPath, final String channelId
																				)

	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra("NOTIFICATION_ID", notificationId);
		notificationIntent.putExtra("TICKER", ticker);
        notificationIntent.putExtra("TITLE", title);
		notificationIntent.putExtra("MESSAGE", message);
		notificationIntent.putExtra("SOUND_PATH", soundPath);
		notificationIntent.putExtra("CHANNEL_ID", channelId);

		// Extras are ignored when PendingIntents are matched. The per-id type keeps one alarm per
		// id, and RemoveRegistNotification relies on it. FLAG_UPDATE_CURRENT puts this call's
		// extras into a still pending one.
		notificationIntent.setType(LOCAL_PUSH_TAG + notificationId);

		// set() leaves the milliseconds field as taken from now.
		Calendar cal = Calendar.getInstance();
		long startTime = cal.getTimeInMillis();
		cal.set(year, month - 1, day, hour, min, sec);
		long endTime = cal.getTimeInMillis();
		if(endTime <= startTime) // すでに時間が過ぎている場合
			return ;

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// On Android 6 and later the alarm also fires in Doze. From KitKat, plain set() is
		// inexact, so setExact is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) // Android6以上ならば
		{
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
		else
		{
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
	}

    //// オーバーロード。
	public static void SendNotification(final int year, final int month, final int day,
										final int hour, final int min, final int sec,
							 			final int notificationId, final String ticker, final String title, final String message,final String channelId
                                       )
    {
        // Passes "Default" as the sound path.
        SendNotification(year, month, day, hour, min, sec, notificationId, ticker, title, message, "Default", channelId);
    }

	//// オーバーロード。
	public static void SendNotification(final int year, final int month, final int day,
								 final int hour, final int min, final int sec,
								 final int notificationId, final String title,final String message, final String channelId
								)
	{
		// Uses the title as the ticker too.
		SendNotification(year, month, day, hour, min, sec, notificationId, title, title, message, "Default", channelId);
	}

	//// オーバーロード。
	public static void SendNotification(final int year, final int month, final int day,
								 final int hour, final int min, final int sec,
								 final int notificationId, final String message,final String channelId
								)
	{
		// Uses the message as both ticker and title, and the body is empty.
		SendNotification(year, month, day, hour, min, sec, notificationId, message, message, "", "Default", channelId);
	}

	/**
	 * Rebuilds an intent with the same component, type and request code as the scheduled one.
	 * Matching ignores extras, so none are needed. Only the pending alarm is cancelled, and a
	 * notification that is already shown stays.
	 */
	public static void RemoveRegistNotification(final int notificationId)
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.setType(LOCAL_PUSH_TAG + notificationId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
		pendingIntent.cancel();
		am.cancel(pendingIntent);
	}

	/**
	 * Removes every notification this app has posted, but leaves scheduled alarms in place.
	 */
	public static void ClearAllNotification()
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
