/*
 * Checks under Robolectric that NotificationHelp schedules a local notification as an
 * elapsed-realtime alarm whose broadcast posts a notification that opens pet_android. It also
 * checks that cancelling removes the alarm, so a resent broadcast posts nothing, and that an
 * unknown sound name leaves the default sound. Each test first starts pet_android through Host.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.SystemClock;

import com.dravitia.pet.pet_android;
import com.dravitia.push.NotificationHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// The game's local notifications.
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	// scheduled on the alarm clock; its broadcast shows the message, opening the game; cancelled, the alarm is gone
	// and a late broadcast shows nothing
	@Test
	public void localNotification() throws Exception {
		Host.start(pet_android.class);
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		NotificationManager notes = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The delay is in seconds: 60 becomes the 60000 ms past the elapsed clock that the
		// assertions below expect.
		NotificationHelp.localNotification("Your pet is hungry!", 60);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		// Exact equality needs the elapsed clock not to have moved between scheduling and this
		// read.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
		// Sends the alarm's PendingIntent as the alarm manager would when it fires, then idles so
		// the broadcast is handled before notification 0 is read.
		alarm.operation.send();
		Host.idle();
		Notification shown = shadowOf(notes).getNotification(0);
		assertEquals("Your pet is hungry!", shown.tickerText.toString());
		assertEquals(Host.string("app_name"), shadowOf(shown).getContentTitle().toString());
		assertEquals(pet_android.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		NotificationHelp.cancelLocalNotification();
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		// Clears the notification posted above, so the size check below counts only what the late
		// broadcast posts; that broadcast reuses the intent saved from the alarm before it was
		// cancelled.
		notes.cancelAll();
		Host.app().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		Host.idle();
		assertEquals(0, shadowOf(notes).size());
	}

	// a sound name the game has no sound for: the notification keeps the default sound
	@Test
	public void unknownSoundKeepsTheDefaultSound() throws Exception {
		Host.start(pet_android.class);
		NotificationManager notes = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelp.localNotification("Your pet is hungry!", 60);
		// A direct build with the sound name "bell" must leave notification 0 with the default
		// notification ringtone.
		NotificationHelp.Notif(Host.app(), "Your pet is hungry!", "bell");
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), shadowOf(notes).getNotification(0).sound);
	}
}
