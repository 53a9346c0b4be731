/*
 * Checks the game's account and server calls after a guest login: binding a guest and refusing a
 * non-guest, checking the login's server against its listed state, switching servers, an empty
 * server list, and the chosen server surviving cleared preferences. login() starts the game with a
 * fresh device id only on a test's first login, and switchScreen() opens the server screen and
 * waits for its grid. Expected values come from the seed file, and tearDown restores server.1,
 * which one test rewrites.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.dravitia.pet.pet_android;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoChangeServiceActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The game's account and server calls after a login: onVisitorBindingBtnClick, serverLogin, serverSwitch,
// and the user's server kept in the file across a reinstall.
@RunWith(RobolectricTestRunner.class)
public class ServerAndBindTest {

	/**
	 * Loaded from stubs/platform/seed.properties before each test; it supplies expected values and
	 * the original server.1.
	 */
	private final Properties seed = new Properties();

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
		try (Reader r = new FileReader("stubs/platform/seed.properties")) {
			seed.load(r);
		}
	}

	@After
	public void tearDown() {
		// Undoes the server.1 change that the server-login test makes, then resets the platform
		// for the next test.
		Host.server.set("server.1", seed.getProperty("server.1"));
		Host.platformAgain();
	}

	@Test
	public void guestBindsAnAccountAndANonGuestIsRefused() throws Exception {
		login();
		pet_android.onVisitorBindingBtnClick();
		VelritoBindActivity screen = (VelritoBindActivity) Host.follow();
		Host.bind(screen);
		assertEquals(Host.string("eff_bind_suc"), Host.toast());
		assertTrue(screen.isFinishing());

		// A second bind request from the now-bound player only shows a refusal toast and starts no
		// activity.
		pet_android.onVisitorBindingBtnClick();
		assertEquals(Host.string("eff_bind_player_no_guest"), Host.toast());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	// the game may ask for the bind with no listener: the account and the bind state are still kept and the screen closes
	@Test
	public void guestBindWithNoListenerIsKept() throws Exception {
		login();
		// Passes null as the listener to check that the bind is still stored and the screen still
		// closes.
		VelritoBasePlatform.getInstance().velritoBindGuestUser(pet_android.self, null, VelritoBasePlatform.getInstance().getUser());
		VelritoBindActivity screen = (VelritoBindActivity) Host.follow();
		// The name is unique per run and has at most 8 digits after "pet"; for example, nanoTime
		// 1234567890123 % 100000000 gives pet67890123.
		String name = "pet" + System.nanoTime() % 100000000;
		Host.type(screen, "eff_bind_input_name", name);
		Host.type(screen, "eff_bind_input_pw", "secret12");
		Host.type(screen, "eff_bind_input_conpw", "secret12");
		Host.view(screen, "eff_bind_submit").performClick();
		assertTrue(Host.idle(screen::isFinishing));
		assertTrue(VelritoBasePlatform.getInstance().isBind(screen));
		assertEquals(name, VelritoBasePlatform.getInstance().getBindAccount(screen));
	}

	@Test
	public void serverLoginChecksTheServerOfTheLogin() throws Exception {
		login();
		pet_android.serverLogin();
		// The saved local server version must equal the seed's version.name.
		assertTrue(Host.idle(() -> Host.lua().contains("onServerLoginCheckSuccess()")));
		assertEquals(seed.getProperty("version.name"),
				VelritoBasePlatform.getInstance().getLocalServerInfo(Host.app()).getVers());

		String notice = pet_android.getServerName() + " is closed for an update.";
		// Replaces the trailing "|0|" of server.1 with "|1|" followed by the notice; the next
		// login must show that notice as a toast and must not add a second check-success call.
		Host.server.set("server.1", seed.getProperty("server.1").replaceFirst("\\|0\\|$", "|1|" + notice));
		pet_android.serverLogin();
		assertTrue(Host.idle(() -> notice.equals(Host.toast())));
		assertEquals(1, Host.count("onServerLoginCheckSuccess"));
	}

	@Test
	public void serverSwitchKeepsTheChosenServerAndRefusesOneUnderMaintenance() throws Exception {
		login();
		VelritoChangeServiceActivity screen = switchScreen();
		GridView grid = Host.view(screen, "eff_services");
		assertEquals(3, grid.getAdapter().getCount());
		// Builds the row view for position 2 to read its label.
		assertEquals("Volcano", ((TextView) grid.getAdapter().getView(2, null, grid)
				.findViewById(Host.app().getResources().getIdentifier("eff_service", "id", Host.app().getPackageName())))
				.getText().toString());
		// With no server chosen before, the latest-login button shows the no-server text.
		assertEquals(Host.string("eff_service_no_have"), text(screen, "eff_lately_login"));
		assertEquals("Meadow", text(screen, "eff_recommend_service"));
		// Choosing position 1 must tell the game, set the server to Forest and close the screen.
		click(grid, 1);
		assertTrue(Host.lua().contains("onServerSwitchSuccess()"));
		assertEquals("Forest", pet_android.getServerName());
		assertTrue(screen.isFinishing());

		screen = switchScreen();
		assertEquals("Forest", text(screen, "eff_lately_login"));
		// Position 2 is refused with its maintenance toast, the success count stays at 1 and the
		// screen stays open.
		click(Host.view(screen, "eff_services"), 2);
		assertEquals("Volcano is under maintenance until 12:00 UTC.", Host.toast());
		assertEquals(1, Host.count("onServerSwitchSuccess"));
		assertFalse(screen.isFinishing());
	}

	// the platform lists no server: the screen says so and its two server buttons are off
	@Test
	public void serverSwitchWithNoServerListed() throws Exception {
		login();
		// The platform's next answer is an empty JSON array, so the server list has no entries.
		Host.answer("[]");
		pet_android.serverSwitch();
		VelritoChangeServiceActivity screen = (VelritoChangeServiceActivity) Host.follow();
		assertTrue(Host.idle(() -> Host.string("eff_get_service_fail").equals(Host.toast())));
		assertFalse(Host.view(screen, "eff_lately_login").isEnabled());
		assertFalse(Host.view(screen, "eff_recommend_service").isEnabled());
	}

	// the preferences go with a reinstall; the server the player chose is read back from the file, not asked anew
	@Test
	public void userServerIsReadBackFromTheFileWhenThePreferencesAreGone() throws Exception {
		login();
		assertEquals("Meadow", pet_android.getServerName());
		click(Host.view(switchScreen(), "eff_services"), 1);
		for (String name : new String[] { "velrito", "velrito_user_server" }) {
			// Clears both preference files, which happens on a reinstall; after a logout and a new
			// login, the server must still be Forest.
			Host.app().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
		}
		pet_android.sdkLogout();
		login();
		assertEquals(2, Host.count("onSdkLoginSuccess"));
		assertEquals("Forest", pet_android.getServerName());
	}

	// a guest logs in from the login screen (a fresh device id, so a fresh guest the first time), confirming its dialogs
	private void login() throws Exception {
		// Only a test's first login sets a new ANDROID_ID and starts the game, clearing the
		// activities queued at launch; later calls just log the guest in again.
		if (Host.count("onSdkLoginSuccess") == 0) {
			Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "t" + System.nanoTime());
			Host.start(pet_android.class);
			shadowOf(Host.app()).clearNextStartedActivities();
		}
		Host.login("guest");
	}

	private VelritoChangeServiceActivity switchScreen() throws Exception {
		pet_android.serverSwitch();
		VelritoChangeServiceActivity screen = (VelritoChangeServiceActivity) Host.follow();
		GridView grid = Host.view(screen, "eff_services");
		// Waits until the grid has an adapter, so callers can read or click its rows.
		assertTrue(Host.idle(() -> grid.getAdapter() != null));
		return screen;
	}

	private static void click(GridView grid, int position) {
		// Clicks with a freshly built row view for the position, not a laid-out child.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Host.idle();
	}

	private static String text(Activity screen, String id) {
		return ((TextView) Host.view(screen, id)).getText().toString();
	}
}
