// Stand-in for the forwarding service of Firebase's messaging SDK for Unity, which no registry here
// serves: it takes the forwarded RECEIVE intent, logs its message id and stops. No push server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MessageForwardingService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.i("MessageForwarding", intent.getAction() + " " + intent.getStringExtra("google.message_id"));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
