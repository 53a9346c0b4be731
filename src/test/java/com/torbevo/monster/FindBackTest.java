/*
 * Drives the find-back and forget-password screens under Robolectric against the local
 * PlatformServer, checking toasts, alert dialogs, the saved account picture and the next started
 * activity. Each test first points the HTTP proxy properties at the platform server and resets the
 * device through Host, and tearDown points the proxy back in case a test switched it to a
 * fixed-answer server. The try-play tests share tryPlay, which creates a guest and its recovery
 * record with direct requests through post and then fills in the try-play form.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.velrito.efunfunplatformbasesdk.ui.VelritoFindBackAccountActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoForgetActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// Finding back an account: the e-mail page, the try-play page, the forget-password screen, and the fields' rules.
@RunWith(RobolectricTestRunner.class)
public class FindBackTest {

	@Before
	public void setUp() throws Exception {
		// The proxy properties must name the platform server before any screen sends a request;
		// device() then resets the SDK's statics, so each test starts like a new process.
		Host.platform();
		Host.device();
	}

	@After
	public void tearDown() {
		// A test that called Host.answer leaves the proxy on that server; this stops it so the
		// next test is not answered with a stale body.
		Host.platformAgain();
	}

	@Test
	public void emailPageRefusesAnUnknownAddressAndLocksAfterSending() throws Exception {
		VelritoFindBackAccountActivity screen = Host.start(VelritoFindBackAccountActivity.class);
		TextView submit = Host.view(screen, "eff_bt_commit");
		// The nanoTime suffix gives an address no account holds, so the page must answer with
		// velrito_email_err.
		Host.type(screen, "eff_find_back_mail", "nobody" + System.nanoTime() + "@example.com");
		submit.performClick();
		// The answer comes from a request thread, so the looper is pumped until the toast matches,
		// for at most ten seconds.
		assertTrue(Host.idle(() -> Host.string("velrito_email_err").equals(Host.toast())));

		Host.type(screen, "eff_find_back_mail", "demo@example.com");
		submit.performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_email_suc").equals(Host.toast())));
		// After a send the button turns into a countdown whose text starts with
		// eff_forget_send_again followed by an opening parenthesis.
		assertTrue(Host.idle(() -> submit.getText().toString().startsWith(Host.string("eff_forget_send_again") + "(")));
		submit.performClick();
		// A click during the countdown must not start a new request, so the latest dialog (the
		// loading dialog of the first send) is not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tryPlayPageTurnsAGuestIntoAnAccount() throws Exception {
		// A fresh address per call keeps the bind from colliding with an account made by an
		// earlier test or run.
		String name = "pet" + System.nanoTime() + "@example.com";
		VelritoFindBackAccountActivity screen = tryPlay(name);
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.string("eff_find_back_dialog_title_10000"), shadowOf(found).getTitle().toString());
		found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the first dialog saves the account picture; the alert that follows has
		// eff_find_back_picture_have_save on its positive button.
		assertEquals(Host.string("eff_find_back_picture_have_save"), saved.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertTrue(new File(FileUtil.getSdCardPath() + "/velrito/" + Host.string("game_code"), "velrito_" + name + ".png")
				.length() > 0);
		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();

		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(VelritoLoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen receives the new account in findback_name, and the find-back page
		// finishes.
		assertEquals(name, next.getStringExtra("findback_name"));
		assertTrue(screen.isFinishing());
		// NO_WRAP matters here: Base64's default flags end the text with a line break, which would
		// break the header value.
		String auth = "Basic " + Base64.encodeToString((name + ":secret12").getBytes(), Base64.NO_WRAP);
		// Code 1000 from anLogin shows the platform accepts the new name with the password typed
		// on the form.
		assertEquals(1000, post("/allGame.do?method=anLogin", "", auth).getInt("code"));
	}

	// the account picture cannot be saved (its file is taken): the player is told, and the account is still kept
	@Test
	public void tryPlayPageGoesOnWhenThePictureCannotBeSaved() throws Exception {
		String name = "pet" + System.nanoTime() + "@example.com";
		// A directory made at the picture's exact path keeps the SDK from writing the PNG there;
		// assertTrue checks the directory was actually created.
		assertTrue(new File(FileUtil.getSdCardPath() + "/velrito/" + Host.string("game_code"), "velrito_" + name + ".png")
				.mkdirs());
		VelritoFindBackAccountActivity screen = tryPlay(name);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Host.string("eff_find_back_save_img_fail"), Host.toast());
		// The save failure does not undo the bind: isBind still reports true for the screen.
		assertTrue(VelritoBasePlatform.getInstance().isBind(screen));
		assertEquals(name, shadowOf(Host.app()).getNextStartedActivity().getStringExtra("findback_name"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void forgetPasswordScreenSendsTheMail() throws Exception {
		VelritoForgetActivity screen = Host.start(VelritoForgetActivity.class);
		// This screen's mail field has its own id, eff_forget_findback_mail, not the find-back
		// page's one.
		Host.type(screen, "eff_forget_findback_mail", "demo@example.com");
		Host.view(screen, "eff_forgetpassword_submit").performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_email_suc").equals(Host.toast())));
	}

	// the page the mail request answers with: an error page without the result, or a result holding an object
	@Test
	public void forgetPasswordReadsTheResultOutOfThePage() throws Exception {
		VelritoForgetActivity screen = Host.start(VelritoForgetActivity.class);
		Host.type(screen, "eff_forget_findback_mail", "demo@example.com");
		// Every request now gets a plain HTML page with no result in it, which the screen reports
		// as velrito_request_faile.
		Host.answer("<html><body>Service Unavailable</body></html>");
		Host.view(screen, "eff_forgetpassword_submit").performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_request_faile").equals(Host.toast())));
		// Host.answer does not stop an earlier answering server itself, so the first one is
		// stopped here before the second is opened.
		Host.platformAgain();
		// The result is taken from a script variable in the page; code "1001" given as a string
		// with field email leads to velrito_email_err.
		Host.answer("<script>var result = {\"code\":\"1001\",\"field\":{\"name\":\"email\"}};</script>");
		Host.view(screen, "eff_forgetpassword_submit").performClick();
		assertTrue(Host.idle(() -> Host.string("velrito_email_err").equals(Host.toast())));
	}

	// the rules of the account and e-mail fields (bind, find back, forget password)
	@Test
	public void accountAndEmailFieldsAcceptAndRefuse() {
		for (String ok : new String[] { "demo", "Pet_Lover99", "1234567" }) {
			assertTrue(ok, VelritoSDKUtil.validateAccount(ok));
		}
		// Refused: empty, a space, a hyphen, an at sign, a dot and non-Latin letters; only
		// letters, digits and underscore pass above.
		for (String bad : new String[] { "", "pet lover", "pet-lover", "pet@home", "pet.lover", "\u5bf5\u7269" }) {
			assertFalse(bad, VelritoSDKUtil.validateAccount(bad));
		}
		for (String ok : new String[] { "demo@example.com", "a.b+c_d@mail.example.co", "X1@pets.tw" }) {
			assertTrue(ok, VelritoSDKUtil.validateEmail(ok));
		}
		// Refused here: a missing local part or domain, no at sign, a domain without a dot, a
		// space, a doubled at sign, a one-letter top level and an underscore in the domain, though
		// the local part above may hold dots, plus and underscore.
		for (String bad : new String[] { "demo@", "@example.com", "demo.example.com", "demo@example", "de mo@example.com",
				"demo@@example.com", "demo@example.c", "demo@exa_mple.com" }) {
			assertFalse(bad, VelritoSDKUtil.validateEmail(bad));
		}
	}

	// a guest with its recovery record fills in the try-play page to become the given account, and submits it
	private static VelritoFindBackAccountActivity tryPlay(String name) throws Exception {
		// A unique machine id per call gives each caller a guest of its own.
		String machine = "m" + System.nanoTime();
		String uid = post("/guessLogin.do?method=touristLogin", "machineid=" + machine, null).getString("userid");
		// The record request is signed with the MD5 of machine id, user id, game code and a salt
		// joined in that order; its answer holds the id and pwd the try-play form asks for.
		JSONObject record = post("/mebileRecord.do?method=touristLoginRecord", "machineid=" + machine + "&userid=" + uid
				+ "&gameCode=" + Host.string("game_code")
				+ "&signature=" + MD5.getMD5(machine + uid + Host.string("game_code") + "SIGNATURE_SALT_PLACEHOLDER"), null);
		VelritoFindBackAccountActivity screen = Host.start(VelritoFindBackAccountActivity.class);
		// Switches the page from the e-mail form to its try-play form.
		Host.view(screen, "eff_tv_try_play_find_back").performClick();
		Host.type(screen, "eff_et_uid", record.getString("id"));
		Host.type(screen, "eff_et_recovery", record.getString("pwd"));
		Host.type(screen, "eff_et_account", name);
		Host.type(screen, "eff_et_password", "secret12");
		Host.type(screen, "eff_et_surepass", "secret12");
		Host.view(screen, "eff_bt_commit_try_play").performClick();
		// Each test runs in a new Robolectric environment with no alert yet, so the first non-null
		// alert is the submit's result.
		assertTrue(Host.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		return screen;
	}

	// a request the app makes, sent straight to the platform stand-in
	private static JSONObject post(String path, String body, String authorization) throws Exception {
		// NO_PROXY sends the request straight to the platform server's port, whatever server the
		// http.proxy properties point at.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.platform().port() + path)
				.openConnection(Proxy.NO_PROXY);
		// With output enabled, HttpURLConnection sends a POST; an empty body still goes out as
		// one.
		c.setDoOutput(true);
		if (authorization != null) {
			c.setRequestProperty("Authorization", authorization);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// The whole answer is read as UTF-8 and parsed as JSON; an error status makes
		// getInputStream throw, which fails the calling test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
