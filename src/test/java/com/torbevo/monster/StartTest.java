package com.torbevo.monster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.View;

import com.dravitia.pet.pet_android;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// The game's start through the version screen, and the version check's outcomes.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Written as the server records a route: the path, then "?" and the method parameter.
	 */
	private static final String VERSION = "/Updol/anVerInfo.do?getAnAppVersionInfo";

	private pet_android game;
	private int asked;
	private String language;

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
		// The server outlives each test, so this count marks where this test's requests begin in
		// seen().
		asked = Host.platform().seen().size();
		// customLanguage changes this static; tearDown puts it back.
		language = VelritoConstant.VELRITO_LANGUAGE_STATE;
	}

	@After
	public void tearDown() {
		// Puts back the seeds the tests change, the values start() relies on.
		Host.platform().set("version.code", "1");
		Host.platform().set("version.ischeck", "0");
		Host.platform().set("version.result", "1000");
		Host.platform().set("lang.flag", "1");
		Host.platform().set("lang.custom", "");
		VelritoConstant.VELRITO_LANGUAGE_STATE = language;
	}

	// the version screen asks the language and the version and stays two seconds on the looper's clock (the main
	// thread free meanwhile); the game hears 200, copies its assets to the writable folder and puts its view up
	@Test
	public void start() throws Exception {
		Activity version = open();
		long opened = SystemClock.uptimeMillis();
		assertTrue(Host.idle(this::up));
		assertTrue(SystemClock.uptimeMillis() - opened >= 2000);
		assertTrue(asked().containsAll(List.of("/jsp/mobileMgLang.jsp", VERSION)));
		assertEquals(List.of(200), heard());
		assertTrue(version.isFinishing());
		for (String asset : new String[] { "zip/res/readme.txt", "script/Entries.lua" }) {
			try (InputStream in = game.getAssets().open(asset)) {
				// The copy in the writable folder must match the packaged asset byte for byte.
				assertArrayEquals(in.readAllBytes(), Files.readAllBytes(Paths.get(Cocos2dxHelper.getWriteableDir(), asset)));
			}
		}
	}

	// forced: the dialog offers only the update; the game hears 400 and closes; without Google Play a prompt stays
	// until the player confirms it
	@Test
	public void forcedUpdate() throws Exception {
		// ischeck "1" makes the update forced; "0" in the other tests makes it optional.
		newer("1");
		Activity version = open();
		AlertDialog dialog = shown(null);
		assertEquals(Host.string("velrito_text_newversion") + "1.0.0", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("New pets and a new island."));
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(List.of(400), heard());
		assertTrue(game.isFinishing());
		assertFalse(up());
		// No com.android.vending package is installed here, so the update ends in the prompt.
		confirmPrompt(version, dialog);
	}

	// forced: Back on the dialog refuses the update; the game hears 400 and closes
	@Test
	public void forcedUpdateRefused() throws Exception {
		newer("1");
		open();
		shown(null).cancel();
		Host.idle();
		assertEquals(List.of(400), heard());
		assertTrue(game.isFinishing());
	}

	// with Google Play, the update opens the game's store page; the game hears 400 and closes
	@Test
	public void updateOnGooglePlay() throws Exception {
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		// Installing a package named com.android.vending is what makes Google Play present for the
		// SDK.
		shadowOf(Host.app().getPackageManager()).installPackage(play);
		newer("0");
		open();
		shown(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent store = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.torbevo.monster", store.getDataString());
		assertEquals(List.of(400), heard());
		assertTrue(game.isFinishing());
	}

	// optional, without Google Play: the update leaves a prompt until the player confirms it; the game hears 400
	@Test
	public void updateWithoutGooglePlay() throws Exception {
		newer("0");
		Activity version = open();
		AlertDialog dialog = shown(null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(List.of(400), heard());
		confirmPrompt(version, dialog);
	}

	// optional: cancelling the update goes on to the game
	@Test
	public void optionalUpdate() throws Exception {
		newer("0");
		open();
		shown(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.idle(this::up));
		assertEquals(List.of(200), heard());
		assertFalse(game.isFinishing());
	}

	// a failed check: the error dialog's retry asks again; cancel tells the game 300, which shows its toast
	@Test
	public void failedCheck() throws Exception {
		// Any result other than 1000 makes the server answer the version request as failed.
		Host.platform().set("version.result", "1005");
		open();
		AlertDialog error = shown(null);
		assertEquals(Host.string("velrito_update_error_title"), shadowOf(error).getTitle().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry brings up a new error dialog; waiting for one other than the first keeps the
		// old one from matching.
		shown(error).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertEquals(2, Collections.frequency(asked(), VERSION));
		assertEquals(List.of(300), heard());
		assertEquals(Host.string("check_version_error"), Host.toast());
		assertFalse(up());
	}

	// the platform's custom language is taken up: the screens' locale and the language code the SDK sends
	@Test
	public void customLanguage() throws Exception {
		Host.platform().set("lang.flag", "0");
		Host.platform().set("lang.custom", "zh_TW");
		Activity version = open();
		assertTrue(Host.idle(() -> "zh_TW".equals(VelritoSDKUtil.getLanguageCode())));
		// TRADITIONAL_CHINESE is the zh_TW locale, so the screen took the custom language.
		assertEquals(Locale.TRADITIONAL_CHINESE, version.getResources().getConfiguration().locale);
		assertTrue(Host.idle(version::isFinishing));
	}

	/**
	 * Checks the prompt left after an update without Google Play: the version screen stays until
	 * its OK is pressed.
	 */
	private void confirmPrompt(Activity version, AlertDialog update) throws Exception {
		AlertDialog prompt = shown(update);
		assertEquals(Host.string("velrito_text_prompt"), shadowOf(prompt).getTitle().toString());
		assertFalse(version.isFinishing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(version.isFinishing());
	}

	/**
	 * Raises the server's version above the one start() passes with, so the reply carries this
	 * ischeck instead of "2".
	 */
	private void newer(String ischeck) {
		Host.platform().set("version.code", "2");
		Host.platform().set("version.ischeck", ischeck);
	}

	private Activity open() throws Exception {
		game = Host.start(pet_android.class);
		return Host.follow();
	}

	/**
	 * Waits for a showing dialog that is not before, since the latest dialog may still be the
	 * earlier one.
	 */
	private AlertDialog shown(AlertDialog before) throws Exception {
		assertTrue(Host.idle(() -> Host.dialog() != null && Host.dialog() != before && Host.dialog().isShowing()));
		return Host.dialog();
	}

	private boolean up() {
		return game.getWindow().getDecorView().findViewWithTag(Cocos2dxActivity.GAME_VIEW_TAG) != null;
	}

	private List<String> asked() {
		List<String> seen = Host.platform().seen();
		// seen() hands back a copy, so this view stays valid while more requests arrive.
		return seen.subList(asked, seen.size());
	}

	// the version results the game's listener heard
	private static List<Integer> heard() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Test")) {
			if (item.msg.startsWith("onCheckVersionResult:")) {
				// 21 is the length of "onCheckVersionResult:", so "onCheckVersionResult:200" gives
				// 200.
				codes.add(Integer.valueOf(item.msg.substring(21)));
			}
		}
		return codes;
	}
}
