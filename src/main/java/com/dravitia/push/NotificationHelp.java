/*
 * Shows status-bar notifications right away and schedules delayed ones through AlarmManager
 * broadcasts to DelayNotificationReceiver. A single shared instance counts the request codes
 * handed out for delayed alarms. NotifDelay raises that count by one per alarm, and
 * cancelNotifDelay walks it back down to zero. The static API methods need init to have stored a
 * context first. Notif posts an immediate notification only while at least one delayed request is
 * outstanding, or before any instance exists.
 */
package com.dravitia.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;

import com.torbevo.monster.R;
import com.dravitia.pet.pet_android;

public class NotificationHelp
{

	private static NotificationHelp mInstance = null;
	/**
	 * Set by init and used by the static API methods; it stays null until init runs.
	 */
	public static Context mContext = null;
	private PendingIntent pendingIntent = null;
	/**
	 * Holds the next request code to hand out, which also equals the number of codes handed out
	 * since the last cancel.
	 */
	private int pendingRequestCode = 0;

	public static void init(pet_android context)
	{
		mContext = context;
	}

	public static NotificationHelp getInstance()
	{
		if (mInstance == null)
			mInstance = new NotificationHelp();
		return mInstance;
	}

	public static void Notif(Context context, String msg, String soundname)
	{
		// If the instance exists but nothing is scheduled (count 0), the notification is dropped.
		if (mInstance == null || !getInstance().isPushRequestCanceled())
		{
			int icon = R.drawable.icon;
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = new Notification(icon, msg, when);
			notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

			// ringtone
			notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A named sound replaces the default only when a res/raw resource with that name
			// exists, meaning getIdentifier returns nonzero.
			if (soundname != null && soundname.length() > 0)
			{
				Uri fileuri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundname);
				if (context.getResources().getIdentifier(soundname, "raw", context.getPackageName()) != 0)
				{
					notification.sound = fileuri;
				}
			}

			String title = context.getString(R.string.app_name);
			Intent notificationIntent = new Intent(context, pet_android.class);

			// set intent so it does not start a new activity
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with no flags, and notify id 0 below, so each new notification
			// replaces the previous one.
			PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context, title, msg, intent);

			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(0, notification);
		}
	}

	/**
	 * Uses a post-increment, so the first call returns 0 and leaves the count at 1.
	 */
	private int getPendingRequestCode()
	{
		return pendingRequestCode++;
	}

	public boolean isPushRequestCanceled()
	{
		return pendingRequestCode == 0;
	}

	public void NotifDelay(Context context, String msg, long delaySeconds)
	{
		Intent myIntent = new Intent(context, DelayNotificationReceiver.class);

		myIntent.putExtra("message", msg);

		// A distinct code per call keeps FLAG_UPDATE_CURRENT from merging separate alarms; three
		// calls use 0, 1 and 2 and leave the count at 3.
		int requestCode = getPendingRequestCode();
		pendingIntent = PendingIntent.getBroadcast(context, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// delaySeconds is a long, so the product is long; for example, 60 gives 60000 ms past the
		// current elapsed time.
		long triggerAtTime = SystemClock.elapsedRealtime() + 1000 * delaySeconds;

		// type: ELAPSED_REALTIME, won't wake a device that's sleeping.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtTime, pendingIntent);
	}

	public void cancelNotifDelay(Context context)
	{
		while (pendingRequestCode > 0)
		{
			Intent myIntent = new Intent(context, DelayNotificationReceiver.class);
			// request codes handed out run from 0 to pendingRequestCode - 1
			pendingIntent = PendingIntent.getBroadcast(context, pendingRequestCode - 1, myIntent, PendingIntent.FLAG_NO_CREATE);

			// FLAG_NO_CREATE returns null when no matching PendingIntent exists, and that code is
			// then just skipped.
			if (pendingIntent != null)
			{
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
			}
			// Once the loop ends the count is 0, so isPushRequestCanceled returns true.
			pendingRequestCode--;
		}
	}

	// 本地推送api
	public static void localNotification(String msg, double delaySeconds)
	{
		// The cast truncates, so 2.9 seconds becomes 2.
		getInstance().NotifDelay(mContext, msg, (long) delaySeconds);
	}

	// 本地推送取消api
	public static void cancelLocalNotification()
	{
		getInstance().cancelNotifDelay(mContext);
	}

}
