/*
 * Covers each way into the game through the SDK's login screens, driven under Robolectric against
 * the local platform server. Tests start pet_android, call sdkLogin and move the looper clock past
 * its delay, then click through the screens Host.opened builds from the started intents. Success
 * is judged by the Lua calls logged on the bridge tag, read through heard, and failures by toasts;
 * network failures come from pointing the proxy at a closed port, refusals from Host.answer.
 * tearDown clears the Facebook user id property and points the proxy back at the platform server.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;

import com.dravitia.pet.pet_android;
import com.facebook.Session;
import com.igexin.sdk.PushManager;
import com.velrito.efunfunplatformbasesdk.action.VelritoGuestLoginRecordAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoAccountLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoGoogleLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoPrivatcyPageActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoRegistActivity;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// Logging in: sdkLogin, the login screen (guest, account, register, Facebook, Google web, privacy), switch account
// and logout, and BaseAction's failure branch.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	@After
	public void tearDown() {
		// The property is JVM-wide and would otherwise carry over into later tests.
		System.clearProperty("facebook.user.id");
		Host.platformAgain();
	}

	@Test
	public void sdkLoginChecksTheSavedLoginElseOpensTheLoginScreen() throws Exception {
		VelritoLoginActivity screen = sdkLogin();
		assertNotNull(screen);
		// The first login through the account screen leaves a saved login for the next sdkLogin to
		// check.
		String first = account(screen, "demo", "demo123");
		Host.start(pet_android.class);
		pet_android.sdkLogin();
		// sdkLogin acts only after a delay on the looper clock; moving it 3200 ms lets the
		// saved-login check run.
		Host.later(3200);
		String again = heard("onSdkLoginSuccess", 2);
		// The second sdkLogin hands the game the same string as the first login did.
		assertEquals(first, again);
		String[] parts = again.split("&");
		assertEquals(5, parts.length);
		assertEquals("0", parts[3]);
		assertEquals("android.getui://" + PushManager.getInstance().getClientid(Host.app()), parts[4]);
		// While the saved login holds, no login screen is started.
		assertNull(Host.opened(VelritoLoginActivity.class));

		// a network failure of the session check (BaseAction's failure branch: code 404) → network message, login screen
		System.setProperty("http.proxyPort", "" + closedPort());
		Host.start(pet_android.class);
		pet_android.sdkLogin();
		Host.later(3200);
		assertTrue(Host.idle(() -> Host.string("velrito_network_fail").equals(Host.toast())));
		assertNotNull(Host.opened(VelritoLoginActivity.class));
	}

	@Test
	public void guestLoginSavesTheRecoveryPicture() throws Exception {
		VelritoLoginActivity screen = sdkLogin();
		Host.view(screen, "eff_guest_login_layout").performClick();
		// Confirming the guest dialog starts the guest login; the next alert's message says the
		// picture was saved.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.idle(() -> Host.string("eff_find_back_picture_have_save")
				.equals(shadowOf(alert()).getMessage().toString())));
		// The guest picture has the fixed name velrito_uid_recovery.png, unlike the per-account
		// name of the try-play page.
		assertTrue(new File(FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE, "velrito_uid_recovery.png")
				.length() > 0);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(heard("onSdkLoginSuccess", 1).endsWith("&1&android.getui://"
				+ PushManager.getInstance().getClientid(Host.app())));
	}

	// the platform no longer knows the guest: no picture is drawn, and the player is told it was not saved
	@Test
	public void guestRecordRefusedSavesNoPicture() throws Exception {
		VelritoLoginActivity screen = sdkLogin();
		// The screen's own record action is driven directly with a guest id the platform server
		// has no record of.
		VelritoGuestLoginRecordAction record = ReflectionHelpers.getField(screen, "guestRecordAction");
		VelritoUser guest = new VelritoUser();
		guest.setLoginId("404404");
		guest.setState("1");
		record.setVelritoUser(guest);
		record.getGuestLoginRecord("404404", "a148faa8d76b100a");
		assertTrue(Host.idle(() -> Host.string("eff_find_back_save_img_fail").equals(Host.toast())));
		assertFalse(new File(FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE, "velrito_uid_recovery.png")
				.exists());
		// the login goes on; the platform doesn't know this guest, so it ends on the login screen
		assertTrue(Host.idle(() -> Host.opened(VelritoLoginActivity.class) != null));
	}

	@Test
	public void accountLoginChecksItsFieldsAndKeepsTheName() throws Exception {
		Host.view(sdkLogin(), "eff_account_login").performClick();
		VelritoAccountLoginActivity screen = Host.opened(VelritoAccountLoginActivity.class);
		Host.view(screen, "eff_login_button").performClick();
		// An empty form is refused synchronously with velrito_account_limit, so no waiting is
		// needed.
		assertEquals(Host.string("velrito_account_limit"), Host.toast());
		Host.type(screen, "eff_login_username_input", "demo");
		Host.type(screen, "eff_login_password_input", "wrong1");
		Host.view(screen, "eff_login_button").performClick();
		// A wrong password reaches the platform, whose refusal shows velrito_login_1004.
		assertTrue(Host.idle(() -> Host.string("velrito_login_1004").equals(Host.toast())));
		Host.type(screen, "eff_login_password_input", "demo123");
		Host.view(screen, "eff_login_button").performClick();
		assertTrue(heard("onSdkLoginSuccess", 1).length() > 0);

		screen = Host.start(VelritoAccountLoginActivity.class,
				new Intent(Host.app(), VelritoAccountLoginActivity.class).putExtra("logintype", "normallogin"));
		Host.view(screen, "velrito_login_down").performClick();
		AutoCompleteTextView names = Host.view(screen, "eff_login_username_input");
		assertTrue(names.isPopupShowing());
		// A new account screen opened as normallogin offers the names logged in before; its
		// drop-down lists demo first.
		assertEquals("demo", names.getAdapter().getItem(0));
	}

	// a device that gives no device id: back to the login screen, and the game hears no login
	@Test
	public void accountLoginWithoutADeviceIdGoesBackToTheLoginScreen() throws Exception {
		// An empty ANDROID_ID leaves the SDK without a device id, which it reports as
		// velrito_get_mac_fail.
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		Host.view(sdkLogin(), "eff_account_login").performClick();
		VelritoAccountLoginActivity screen = Host.opened(VelritoAccountLoginActivity.class);
		Host.type(screen, "eff_login_username_input", "demo");
		Host.type(screen, "eff_login_password_input", "demo123");
		Host.view(screen, "eff_login_button").performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_get_mac_fail").equals(Host.toast())));
		assertNotNull(Host.opened(VelritoLoginActivity.class));
		// Proving that no login arrives takes the wait's full ten seconds.
		assertFalse(Host.idle(() -> Host.count("onSdkLoginSuccess") > 0));
	}

	@Test
	public void registerRefusesAMismatchAndATakenNameAndLogsANewOneIn() throws Exception {
		Host.view(sdkLogin(), "eff_account_login").performClick();
		Host.view(Host.opened(VelritoAccountLoginActivity.class), "eff_regist").performClick();
		VelritoRegistActivity screen = Host.opened(VelritoRegistActivity.class);
		Host.type(screen, "eff_reg_username_input", "demo");
		Host.type(screen, "eff_reg_password_input", "secret1");
		Host.type(screen, "eff_reg_confirm_password_input", "secret2");
		// The register screen's submit button also has the id eff_login_button.
		Host.view(screen, "eff_login_button").performClick();
		// Differing passwords are refused synchronously, before any request.
		assertEquals(Host.string("eff_reg_conpw_error"), Host.toast());
		Host.type(screen, "eff_reg_confirm_password_input", "secret1");
		Host.view(screen, "eff_login_button").performClick();
		// demo is an existing account, so registering it again shows velrito_code_1004.
		assertTrue(Host.idle(() -> Host.string("velrito_code_1004").equals(Host.toast())));
		Host.type(screen, "eff_reg_username_input", "pet" + System.nanoTime());
		Host.view(screen, "eff_login_button").performClick();
		assertTrue(heard("onSdkLoginSuccess", 1).length() > 0);
	}

	@Test
	public void facebookLoginGoesThroughThePartnerLogin() throws Exception {
		VelritoLoginActivity screen = sdkLogin();
		Host.view(screen, "eff_fb_login_layout").performClick();
		// No facebook.user.id is set yet, and the screen shows this literal text as its toast.
		assertTrue(Host.idle(() -> "facebook GraphUser is null.".equals(Host.toast())));

		System.setProperty("facebook.user.id", "fb" + System.nanoTime());
		// The session left by the first try is cleared so the second Facebook login starts fresh.
		Session.setActiveSession(null);
		Host.view(Host.start(VelritoLoginActivity.class), "eff_fb_login_layout").performClick();
		assertTrue(heard("onSdkLoginSuccess", 1).length() > 0);
	}

	// the platform refuses the first Facebook login; the player taps Facebook again and gets in
	@Test
	public void facebookLoginIsTriedAgainAfterARefusal() throws Exception {
		System.setProperty("facebook.user.id", "fb" + System.nanoTime());
		VelritoLoginActivity screen = sdkLogin();
		// Every request is answered with code 1006, which the screen shows as
		// velrito_partner_1006.
		Host.answer("{\"code\":1006}");
		Host.view(screen, "eff_fb_login_layout").performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_partner_1006").equals(Host.toast())));
		Host.platformAgain();
		Host.view(screen, "eff_fb_login_layout").performClick();
		assertTrue(heard("onSdkLoginSuccess", 1).length() > 0);
	}

	// a network failure of a login, on the login screen and on the account screen, ends the loading with the message
	@Test
	public void loginNetworkFailureEndsTheLoading() throws Exception {
		VelritoLoginActivity screen = sdkLogin();
		// From here on every request fails, both the Facebook login and the later account login.
		System.setProperty("http.proxyPort", "" + closedPort());
		System.setProperty("facebook.user.id", "fb" + System.nanoTime());
		Host.view(screen, "eff_fb_login_layout").performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_network_fail").equals(Host.toast())));
		// The Facebook login's loading dialog has been closed by the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Host.view(screen, "eff_account_login").performClick();
		VelritoAccountLoginActivity account = Host.opened(VelritoAccountLoginActivity.class);
		Host.type(account, "eff_login_username_input", "demo");
		Host.type(account, "eff_login_password_input", "demo123");
		Host.view(account, "eff_login_button").performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog is shown at the click and closes once the failed request returns; its
		// toast is checked after.
		assertTrue(Host.idle(() -> !loading.isShowing()));
		assertEquals(Host.string("velrito_network_fail"), Host.toast());
	}

	@Test
	public void googleWebLoginTakesThePageIdentity() throws Exception {
		sdkLogin();
		VelritoGoogleLoginActivity screen = Host.start(VelritoGoogleLoginActivity.class,
				new Intent(Host.app(), VelritoGoogleLoginActivity.class).putExtra("logintype", "normallogin"));
		WebView page = Host.view(screen, "velrito_google_login_webview");
		// The page's javatojs interface is the activity itself, so calling getIdentity plays the
		// identity the page would send.
		VelritoGoogleLoginActivity js = (VelritoGoogleLoginActivity) shadowOf(page).getJavascriptInterface("javatojs");
		String id = "go" + System.nanoTime();

		// a network failure reaches the screen as a failure (BaseAction's failure branch)
		System.setProperty("http.proxyPort", "" + closedPort());
		js.getIdentity(id);
		assertTrue(Host.idle(() -> Host.string("velrito_network_fail").equals(Host.toast())));
		// Host.server was set by setUp's Host.platform(), so the proxy goes straight back to the
		// platform server.
		System.setProperty("http.proxyPort", "" + Host.server.port());
		js.getIdentity(id);
		assertTrue(heard("onSdkLoginSuccess", 1).length() > 0);
	}

	@Test
	public void accountSwitchClearsTheLoginAndLogoutTellsTheGame() throws Exception {
		System.setProperty("facebook.user.id", "fb" + System.nanoTime());
		Host.view(sdkLogin(), "eff_fb_login_layout").performClick();
		heard("onSdkLoginSuccess", 1);
		// The Facebook login leaves an active session, which switching account must clear.
		assertNotNull(Session.getActiveSession());

		pet_android.onAccountSwitchBtnClick();
		Host.idle();
		assertNull(Session.getActiveSession());
		VelritoLoginActivity screen = Host.opened(VelritoLoginActivity.class);
		// The login screen opened by the switch is started with logintype switchaccount.
		assertEquals("switchaccount", screen.getIntent().getStringExtra("logintype"));

		int logouts = Host.count("onSdkLogout");
		pet_android.sdkLogout();
		Host.idle();
		// Each sdkLogout call adds exactly one onSdkLogout call.
		assertEquals(logouts + 1, Host.count("onSdkLogout"));
		pet_android.sdkLogin();
		Host.later(3200);
		// After logout no saved login remains, so sdkLogin opens the login screen again.
		assertNotNull(Host.opened(VelritoLoginActivity.class));
	}

	@Test
	public void privacyPageShowsThePolicyAndBackClosesIt() throws Exception {
		// Started directly, without sdkLogin, since the privacy page needs no game.
		Host.view(Host.start(VelritoLoginActivity.class), "eff_privacy_page").performClick();
		VelritoPrivatcyPageActivity page = Host.opened(VelritoPrivatcyPageActivity.class);
		WebView web = Host.view(page, "velrito_web_view");
		assertEquals(Host.string("velrito_privacy_url"), shadowOf(web).getLastLoadedUrl());
		Host.view(page, "velrito_header_back").performClick();
		assertTrue(page.isFinishing());
	}

	// the game starts and asks for a login; with none saved the login screen opens
	private static VelritoLoginActivity sdkLogin() throws Exception {
		Host.start(pet_android.class);
		pet_android.sdkLogin();
		Host.later(3200);
		// opened skips other started activities and returns null when no login screen was started,
		// as when a saved login holds.
		return Host.opened(VelritoLoginActivity.class);
	}

	// logs in from the login screen through the account screen; what the game hears
	private static String account(VelritoLoginActivity login, String name, String password) throws Exception {
		Host.view(login, "eff_account_login").performClick();
		Activity screen = Host.opened(VelritoAccountLoginActivity.class);
		Host.type(screen, "eff_login_username_input", name);
		Host.type(screen, "eff_login_password_input", password);
		// The awaited call number is one past those already made, so an earlier login in the same
		// test is not taken for this one.
		int n = Host.count("onSdkLoginSuccess") + 1;
		Host.view(screen, "eff_login_button").performClick();
		return heard("onSdkLoginSuccess", n);
	}

	// the latest alert (Host.dialog() may be the loading dialog)
	private static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// the argument of the game's n-th call of the Lua function, once it has come
	private static String heard(String function, int n) throws InterruptedException {
		// Waits until at least n calls exist, then counts matches down from n; the n-th call's
		// text between the parenthesis after the name and the last character is returned, so
		// onSdkLoginSuccess(abc&0) with n 1 gives abc&0.
		assertTrue(function + " #" + n, Host.idle(() -> Host.count(function) >= n));
		int i = n;
		for (String call : Host.lua()) {
			if (call.startsWith(function + "(") && --i == 0) {
				return call.substring(function.length() + 1, call.length() - 1);
			}
		}
		return null;
	}

	private static int closedPort() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket at once leaves nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
