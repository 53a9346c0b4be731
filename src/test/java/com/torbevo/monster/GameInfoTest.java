package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dravitia.pet.pet_android;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAccountLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 19: the info calls of the game's scripts on pet_android.
@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	// the device's ids, system, network and the manifest's ids
	@Test
	public void deviceInfo() throws Exception {
		Host.start(pet_android.class);
		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		shadowOf(phone).setSimSerialNumber("8985200012345678901");
		assertEquals(new UUID("a1b2c3d4e5f60718".hashCode(),
				((long) "356938035643809".hashCode() << 32) | "8985200012345678901".hashCode()).toString(), pet_android.getUUID());
		assertEquals(pet_android.getUUID(), pet_android.getDeviceUID());
		assertEquals("356938035643809", pet_android.getImei());
		assertEquals("android-" + Build.VERSION.RELEASE, pet_android.getOsVersion());
		assertEquals(Build.MANUFACTURER + "-" + Build.PRODUCT, pet_android.getDeviceName());
		assertEquals("WIFI", pet_android.getNetType());
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("", pet_android.getNetType());
		assertEquals("1.0", pet_android.getVersionName());
		assertEquals(List.of(1, 1, 1, 1), List.of(pet_android.getPlatformID(), pet_android.getChannelID(), pet_android.getRkChannelID(),
				pet_android.getRkGid()));
		assertEquals("googleplay", pet_android.getChannelName());
	}

	// after a login: the server's name and number, the role reaching pay and feedback, the Facebook page, the exit dialog
	@Test
	public void sessionInfo() throws Exception {
		pet_android game = Host.start(pet_android.class);
		login();
		assertEquals(Map.of("Meadow", "1", "Forest", "2", "Volcano", "3").get(pet_android.getServerName()), pet_android.getServerId());

		pet_android.submitRoleInfo(7, "Momo", 12, 500, 1, "Pet Friends", pet_android.getServerName(), 1);
		pet_android.sendRoleCreateInfo("Momo II");
		pet_android.pay();
		Intent pay = next();
		assertEquals("Momo II", pay.getStringExtra("role"));
		assertEquals("7", pay.getStringExtra("rid"));
		pet_android.feedback();
		assertEquals("Momo II", next().getStringExtra("rolename"));

		pet_android.onFacebookBtnClick();
		Intent page = next();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/examplegamepage/", page.getDataString());

		game.onBackPressed();
		AlertDialog exit = Host.dialog();
		assertEquals(Host.string("exit_dialog_title"), shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(game.isFinishing());
		game.onBackPressed();
		Host.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(game.isFinishing());
	}

	// the seeded account logs in through the login screens (the version screen is left unbuilt)
	private static void login() throws Exception {
		pet_android.sdkLogin();
		Host.later(3100);
		Intent intent;
		while (!(intent = next()).getComponent().getClassName().equals(VelritoLoginActivity.class.getName())) {
		}
		Activity login = Host.start(VelritoLoginActivity.class, intent);
		Host.view(login, "eff_account_login").performClick();
		Activity account = Host.follow();
		assertTrue(account instanceof VelritoAccountLoginActivity);
		((TextView) Host.view(account, "eff_login_username_input")).setText("demo");
		((TextView) Host.view(account, "eff_login_password_input")).setText("demo123");
		Host.view(account, "eff_login_button").performClick();
		assertTrue(Host.idle(() -> Host.lua().stream().anyMatch(call -> call.startsWith("onSdkLoginSuccess("))));
		while (next() != null) {
		}
	}

	private static Intent next() {
		return shadowOf(Host.app()).getNextStartedActivity();
	}
}
