/*
 * Drives the SDK's share calls against a running game activity under Robolectric and checks what
 * each one leaves behind: the intent it starts, the toast it shows, or what its listener hears.
 * setUp calls Host.platform and Host.device, launches pet_android, takes the SDK singleton and
 * empties the queue of started activities, so each test reads only the intents its own calls
 * start. The Facebook test uses the facebook.user.id system property to choose between a
 * successful and a failed share, and tearDown clears it so it cannot leak into another test.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dravitia.pet.pet_android;
import com.facebook.Session;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The SDK's share calls: SMS (not without a phone), LINE, the Facebook share screen, the fan page.
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Activity game;
	private VelritoBasePlatform sdk;

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
		game = Host.start(pet_android.class);
		sdk = VelritoBasePlatform.getInstance();
		// Launching the game can queue intents of its own; without this, a test's first
		// getNextStartedActivity could return one of them instead of the share intent.
		shadowOf(Host.app()).clearNextStartedActivities();
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.user.id");
	}

	@Test
	public void smsNeedsAPhoneAndLineSharesTheText() throws Exception {
		sdk.velritoSmsShare(game, "Come and play Monster!");
		assertEquals(Host.string("velrito_not_phone"), Host.toast());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		// Until the TelephonyManager reports a device id, the SDK treats the device as no phone,
		// as the toast above shows.
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		sdk.velritoSmsShare(game, "Come and play Monster!");
		Intent sms = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Come and play Monster!", sms.getStringExtra("sms_body"));

		// a phone without an SMS app: nothing opens, and the game goes on
		shadowOf(Host.app()).checkActivities(true);
		sdk.velritoSmsShare(game, "Come and play Monster!");
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so null here means the SDK caught it and started nothing.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		// Turned off again so the LINE intent below is recorded even though no LINE app is
		// installed.
		shadowOf(Host.app()).checkActivities(false);

		sdk.velritoLineShare(game, "Come and play Monster!");
		Intent line = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, line.getAction());
		assertEquals("jp.naver.line.android", line.getPackage());
		assertEquals("Come and play Monster!", line.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void facebookSharePostsTheStoryAndReportsIt() throws Exception {
		List<String> heard = new ArrayList<String>();
		System.setProperty("facebook.user.id", "4242");
		Session.setActiveSession(null);
		sdk.velritoFbShare(game, "Monster", "Pets", "My pet grew up", "http://example.com/", "http://example.com/p.png",
				(ok, message) -> heard.add(ok + " " + message));
		Activity share = Host.follow();
		// The result comes later, so the test waits until heard holds one entry.
		assertTrue(Host.idle(() -> heard.size() == 1));
		// The message is a post id made of the user id 4242, an underscore and digits, such as
		// 4242_1.
		assertTrue(heard.get(0), heard.get(0).matches("true 4242_\\d+"));
		assertTrue(share.isFinishing());

		System.clearProperty("facebook.user.id");
		sdk.velritoFbShare(game, "Monster", "Pets", "My pet grew up", "http://example.com/", "http://example.com/p.png",
				(ok, message) -> heard.add(ok + " " + message));
		Host.follow();
		assertTrue(Host.idle(() -> heard.size() == 2));
		// With no user id set, the share reports false and this message instead of a post id.
		assertEquals("false No user is signed in", heard.get(1));
	}

	@Test
	public void fanPageShowsTheGamePageAndBackTellsTheListener() throws Exception {
		List<Integer> closed = new ArrayList<Integer>();
		sdk.velritoFbFans(game, closed::add);
		Activity fans = Host.follow();
		assertEquals("https://www.facebook.com/examplegamepage/",
				shadowOf((WebView) Host.view(fans, "velrito_web_view")).getLastLoadedUrl());
		fans.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(1), closed);
		assertTrue(fans.isFinishing());
	}
}
