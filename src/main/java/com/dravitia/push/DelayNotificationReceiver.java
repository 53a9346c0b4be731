/*
 * On each broadcast, passes the intent's "message" string extra and a null third argument to
 * NotificationHelp.Notif.
 */
package com.dravitia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DelayNotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationHelp.Notif(context, intent.getStringExtra("message"), null);
	}

}
