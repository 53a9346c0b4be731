package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dravitia.pet.pet_android;
import com.facebook.Session;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoWebPayActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// pet_android.pay(): the pay list, the web pay page, a guest sent to bind first, back heard by the game's listener.
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	@After
	public void tearDown() {
		System.clearProperty("facebook.user.id");
		InAppBillingService.sellNextPurchase(false);
	}

	@Test
	public void payListOpensTheWebPayPageAndBackTellsTheGame() throws Exception {
		login(false);
		ObvaNiaIndexActivty pay = pay();
		assertEquals(Host.string("eff_pay_role_text") + "Hero Ann", ((TextView) Host.view(pay, "eff_pay_role")).getText().toString());
		ListView list = Host.view(pay, "eff_pay_list");
		assertTrue(Host.idle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		Host.idle();
		assertTrue(Host.texts(pay).containsAll(List.of(Host.string("eff_pay_server_text") + "Meadow", "MyCard", "PayPal")));

		list.performItemClick(list.getChildAt(0), 0, 0);
		VelritoWebPayActivity web = opened(VelritoWebPayActivity.class);
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith("http://pay.platform.example/webpay/mycard.do?gameCode=monster&glodCode=mycard&"));
		for (String p : new String[] { "&sc=pet1&", "&roleName=Hero+Ann&", "&roleid=7&", "&scName=Meadow&", "&areaCode=HK&" }) {
			assertTrue(p, url.contains(p));
		}
		VelritoUser user = VelritoBasePlatform.getInstance().getUser();
		assertTrue(url.contains("&sessionID=" + user.getSessionid() + "&uid=" + user.getLoginId() + "&"));
		assertEquals(url, shadowOf((WebView) Host.view(web, "velrito_web_view")).getLastLoadedUrl());

		List<Integer> heard = new ArrayList<Integer>();
		VelritoPageCloseListener game = VelritoBasePlatform.getInstance().getPageCloseListener();
		VelritoBasePlatform.getInstance().setPageCloseListener(r -> { heard.add(r); game.onPageClosed(r); });
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(1), heard);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aGuestBindsBeforeThePayList() throws Exception {
		login(true);
		ObvaNiaIndexActivty pay = pay();
		assertTrue(Host.idle(() -> pay.isFinishing()));
		VelritoBindActivity bind = opened(VelritoBindActivity.class);
		assertEquals("pay_bind_type", bind.getIntent().getStringExtra("bindtype"));
		((TextView) Host.view(bind, "eff_bind_input_name")).setText("pet" + System.nanoTime() % 100000000);
		((TextView) Host.view(bind, "eff_bind_input_pw")).setText("secret1");
		((TextView) Host.view(bind, "eff_bind_input_conpw")).setText("secret1");
		Host.view(bind, "eff_bind_submit").performClick();
		assertTrue(Host.idle(() -> Host.lua().contains("onVisitorBindSuccess()")));
		ObvaNiaIndexActivty again = opened(ObvaNiaIndexActivty.class);
		ListView list = Host.view(again, "eff_pay_list");
		assertTrue(Host.idle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
	}

	@Test
	public void googlePlayShowsTheItemsAndAnUnpaidPurchaseFails() throws Exception {
		VelritoGooglePayActivity shop = googlePay();
		assertTrue(Host.texts(shop).containsAll(List.of("60 Gems", "0.99", "6480 Gems", "99.99")));
		buy(shop, 0);
		assertTrue(Host.idle(() -> Host.string("eff_purchase_fail").equals(Host.toast())));
	}

	@Test
	public void googlePlaySaleIsCreditedAndConsumed() throws Exception {
		VelritoGooglePayActivity shop = googlePay();
		InAppBillingService.sellNextPurchase(true);
		buy(shop, 1);
		assertTrue(Host.idle(() -> ("300 Gems" + Host.string("eff_pay_success")).equals(Host.toast())));
	}

	// the pay list's Google Play entry, once the items are shown
	private static VelritoGooglePayActivity googlePay() throws Exception {
		login(false);
		Host.view(pay(), "eff_pay_google").performClick();
		VelritoGooglePayActivity shop = opened(VelritoGooglePayActivity.class);
		GridView grid = Host.view(shop, "eff_googlepay_list");
		assertTrue(Host.idle(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE));
		Host.idle();
		return shop;
	}

	// taps an item (again when the spinner went before the order came: the inventory query ended in between);
	// Google Play's purchase screen (the host) answers the purchase intent the order led to
	private static void buy(VelritoGooglePayActivity shop, int item) throws Exception {
		GridView grid = Host.view(shop, "eff_googlepay_list");
		Dialog spinner = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 2 && shadowOf(shop).getLastIntentSenderRequest() == null; i++) {
			grid.performItemClick(grid.getChildAt(item), item, item);
			Host.idle(() -> shadowOf(shop).getLastIntentSenderRequest() != null || !spinner.isShowing());
		}
		int code = shadowOf(shop).getLastIntentSenderRequest().requestCode;
		assertEquals(10000, code);
		shadowOf(shop).callOnActivityResult(code, Activity.RESULT_OK, InAppBillingService.lastBuyResult());
	}

	// the game asks for a login; Facebook (or guest) login from the login screen; then the role is submitted
	private static void login(boolean guest) throws Exception {
		Host.start(pet_android.class);
		shadowOf(Host.app()).clearNextStartedActivities();
		pet_android.sdkLogin();
		Host.later(3200);
		VelritoLoginActivity screen = opened(VelritoLoginActivity.class);
		Session.setActiveSession(null);
		if (guest) {
			Host.view(screen, "eff_guest_login_layout").performClick();
			AlertDialog confirm = Host.dialog();
			confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.idle(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			System.setProperty("facebook.user.id", "fb" + System.nanoTime());
			Host.view(screen, "eff_fb_login_layout").performClick();
		}
		assertTrue(Host.idle(() -> Host.lua().stream().anyMatch(c -> c.startsWith("onSdkLoginSuccess("))));
		pet_android.submitRoleInfo(7, "Hero Ann", 12, 0, 1, "", "Meadow", 1);
	}

	private static ObvaNiaIndexActivty pay() {
		pet_android.pay();
		Host.idle();
		return opened(ObvaNiaIndexActivty.class);
	}

	// builds the activity of the given class the app started (skipping others)
	private static <T extends Activity> T opened(Class<T> cls) {
		Intent intent;
		while ((intent = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return Host.start(cls, intent);
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}
}
