/*
 * Calls the static info methods the game's scripts use on pet_android and checks them against what
 * Host.device and the shadows set up: device ids, system, network and manifest ids, then, after a
 * demo login, server, role, pay, feedback, the Facebook page and the exit dialog. Each test starts
 * the game activity first and reads the answers straight from the static getters.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dravitia.pet.pet_android;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The info calls of the game's scripts on pet_android.
@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		// Host.device sets the ANDROID_ID a1b2c3d4e5f60718 and the WIFI network that deviceInfo
		// checks.
		Host.device();
	}

	// the device's ids, system, network and the manifest's ids
	@Test
	public void deviceInfo() throws Exception {
		Host.start(pet_android.class);
		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSimSerialNumber("8985200012345678901");
		// The expected id takes the ANDROID_ID's hash as its high 64 bits and, as its low 64 bits,
		// the device id's hash shifted up 32 ORed with the SIM serial's hash; the int widens to
		// long with sign extension, so a negative serial hash sets all the high bits.
		assertEquals(new UUID("a1b2c3d4e5f60718".hashCode(),
				((long) "356938035643809".hashCode() << 32) | "8985200012345678901".hashCode()).toString(), pet_android.getUUID());
		assertEquals(pet_android.getUUID(), pet_android.getDeviceUID());
		assertEquals("356938035643809", pet_android.getImei());
		assertEquals("android-" + Build.VERSION.RELEASE, pet_android.getOsVersion());
		assertEquals(Build.MANUFACTURER + "-" + Build.PRODUCT, pet_android.getDeviceName());
		assertEquals("WIFI", pet_android.getNetType());
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the net type is an empty string, not null.
		assertEquals("", pet_android.getNetType());
		assertEquals("1.0", pet_android.getVersionName());
		// getPlatformID, getChannelID, getRkChannelID and getRkGid each read 1.
		assertEquals(List.of(1, 1, 1, 1), List.of(pet_android.getPlatformID(), pet_android.getChannelID(), pet_android.getRkChannelID(),
				pet_android.getRkGid()));
		assertEquals("googleplay", pet_android.getChannelName());
	}

	// after a login: the server's name and number, the role reaching pay and feedback, the Facebook page, the exit dialog
	@Test
	public void sessionInfo() throws Exception {
		pet_android game = Host.start(pet_android.class);
		Host.login("demo");
		shadowOf(Host.app()).clearNextStartedActivities();
		// The map lists the three server names with their ids; a name outside it yields null and
		// fails the check.
		assertEquals(Map.of("Meadow", "1", "Forest", "2", "Volcano", "3").get(pet_android.getServerName()), pet_android.getServerId());

		pet_android.submitRoleInfo(7, "Momo", 12, 500, 1, "Pet Friends", pet_android.getServerName(), 1);
		// The created name set after submitRoleInfo is what pay and feedback carry, while pay
		// keeps role id 7 as the string "7".
		pet_android.sendRoleCreateInfo("Momo II");
		pet_android.pay();
		Intent pay = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("Momo II", pay.getStringExtra("role"));
		assertEquals("7", pay.getStringExtra("rid"));
		pet_android.feedback();
		assertEquals("Momo II", shadowOf(Host.app()).getNextStartedActivity().getStringExtra("rolename"));

		pet_android.onFacebookBtnClick();
		Intent page = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/examplegamepage/", page.getDataString());

		game.onBackPressed();
		AlertDialog exit = Host.dialog();
		assertEquals(Host.string("exit_dialog_title"), shadowOf(exit).getMessage().toString());
		// The negative button dismisses the dialog and keeps the game running; the positive one on
		// a second back press finishes it.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(game.isFinishing());
		game.onBackPressed();
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(game.isFinishing());
	}
}
