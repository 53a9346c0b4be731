/*
 * Robolectric tests of starting pet_android. They check that the ad request goes out only once
 * across app restarts, with the "isSend" flag in the "velrito" preferences marking it answered.
 * They also check the Chartboost, AdWords and AppsFlyer calls that the version screen logs, with
 * arguments built from resource strings. Host drives the app and counts requested paths.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dravitia.pet.pet_android;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The ad request of the game's start and the version screen's tracking calls.
@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {

	/**
	 * Request path counted in the paths recorded by Host.platform().seen().
	 */
	private static final String AD = "/mobileAdv.do?mobile_adv_saveuse";

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	// the first start sends the ad request; once answered, the next start of the app does not send it again
	@Test
	public void adRequestSentOnce() throws Exception {
		// Baseline count, so requests made before this test do not count.
		int asked = Host.platform().seen().size();
		SharedPreferences prefs = Host.app().getSharedPreferences("velrito", Context.MODE_PRIVATE);
		Host.start(pet_android.class);
		// Waits until the answer is stored before simulating a restart.
		assertTrue(Host.idle(() -> prefs.getBoolean("isSend", false)));
		Host.newProcess();
		Host.start(pet_android.class);
		// The second start is followed to the version screen, and the test waits for it to finish,
		// so any repeat request has had its chance.
		Activity version = Host.follow();
		assertTrue(Host.idle(version::isFinishing));
		List<String> seen = Host.platform().seen();
		// Exactly one ad request across both starts.
		assertEquals(1, Collections.frequency(seen.subList(asked, seen.size()), AD));
	}

	// Chartboost starts with the screen, AppsFlyer and the AdWords report follow, all from the settings strings
	@Test
	public void versionScreenTracking() throws Exception {
		Host.start(pet_android.class);
		Activity version = Host.follow();
		String screen = version.getClass().getName(), app = Host.app().getClass().getName();
		// The settings string has two colon-separated parts, which are expected as the last two
		// startWithAppId arguments.
		String[] chartboost = Host.string("velrito_chartboost_strings").split(":");
		assertEquals(List.of("startWithAppId(" + screen + ", " + chartboost[0] + ", " + chartboost[1] + ")",
				"onStart(" + screen + ")", "onResume(" + screen + ")"), logs("Chartboost").subList(0, 3));
		assertTrue(Host.idle(() -> logs("AdWordsConversionReporter").size() > 0));
		String[] admob = Host.string("velrito_admob_strings").split(":");
		assertEquals(List.of("reportWithConversionId(" + app + ", " + admob[0] + ", " + admob[1] + ", 1.00, false)"),
				logs("AdWordsConversionReporter"));
		assertEquals("YES", Host.string("velrito_isappsflyer"));
		assertEquals(List.of("startTracking(" + app + ", YOUR_APPSFLYER_DEV_KEY)", "setDebugLog(true)", "setCurrencyCode(USD)"),
				logs("AppsFlyerLib"));
		assertTrue(Host.idle(version::isFinishing));
	}

	/**
	 * Collects the message of each ShadowLog entry for a tag, in logged order; empty when none.
	 */
	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}
}
