/*
 * Posts a notification when a scheduled broadcast arrives, built from the extras that
 * MainActivity.SendNotification puts into the intent. Tapping the notification opens the app's
 * launch activity through a pending intent keyed by the notification id. The large icon is the app
 * icon, and the small status-bar icon is looked up by name. On Android O and later the
 * notification goes to the channel named in the extras.
 */
package com.ralvolin.boklib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing id defaults to 0. The id is used both as the tap intent's request code and as
		// the notification id, so a later broadcast with the same id replaces the shown
		// notification.
		final Integer notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
		final String ticker = intent.getStringExtra("TICKER");
        final String title = intent.getStringExtra("TITLE");
		final String message = intent.getStringExtra("MESSAGE");
		final String soundPath = intent.getStringExtra("SOUND_PATH");
		final String channelId = intent.getStringExtra("CHANNEL_ID");

        //====================================================================================================================
        //ユニティ起動用 (クラスをNotifucationReceiverから読み込まないようにしています)
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
		// FLAG_ONE_SHOT lets the tap intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context, notificationId, launchIntent, PendingIntent.FLAG_ONE_SHOT
		);
		//=================================================================================================================

		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		// Without the application info there is no icon to use, so a failed lookup posts nothing.
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		int iconRes = applicationInfo.icon;
		// decodeResource returns null when the icon cannot be decoded as a bitmap, and the
		// notification then has no large icon.
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconRes);
////  Android通知バーのアイコン
       iconRes =context.getResources().getIdentifier("s_icon", "drawable" , context.getPackageName());

		// DEFAULT_ALL applies the system sound, vibration and lights, and auto-cancel removes the
		// notification once it is tapped.
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent)
				.setTicker(ticker)
                .setSmallIcon(iconRes)
				.setContentTitle(title)
				.setContentText(message)
				.setLargeIcon(bitmap)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true);


		// Notification channels exist only from Android O on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationBuilder.setChannelId(channelId);
		}

		final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notificationId, notificationBuilder.build());
	}
}
