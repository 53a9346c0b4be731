package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dravitia.pet.pet_android;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoWebPayActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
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
		Host.play("facebook");
		ObvaNiaIndexActivty pay = pay();
		assertEquals(Host.string("eff_pay_role_text") + "Hero Ann", ((TextView) Host.view(pay, "eff_pay_role")).getText().toString());
		ListView list = Host.view(pay, "eff_pay_list");
		assertTrue(Host.idle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		Host.idle();
		assertTrue(Host.texts(pay).containsAll(List.of(Host.string("eff_pay_server_text") + "Meadow", "MyCard", "PayPal")));

		list.performItemClick(list.getChildAt(0), 0, 0);
		VelritoWebPayActivity web = Host.opened(VelritoWebPayActivity.class);
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith("http://pay.platform.example/webpay/mycard.do?gameCode=monster&glodCode=mycard&"));
		for (String p : new String[] { "&sc=pet1&", "&roleName=Hero+Ann&", "&roleid=7&", "&scName=Meadow&", "&areaCode=HK&" }) {
			assertTrue(p, url.contains(p));
		}
		VelritoUser user = VelritoBasePlatform.getInstance().getUser();
		assertTrue(url.contains("&sessionID=" + user.getSessionid() + "&uid=" + user.getLoginId() + "&"));
		ShadowWebView page = shadowOf((WebView) Host.view(web, "velrito_web_view"));
		assertEquals(url, page.getLastLoadedUrl());
		// the page reports a completed purchase through the screen's bridge
		((VelritoWebPayActivity) page.getJavascriptInterface("javatojs")).payFinish("300");
		List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("AppsFlyerLib");
		assertTrue(tracked.get(tracked.size() - 1).msg.endsWith(", purchase, {af_revenue=300})"));

		List<Integer> heard = new ArrayList<Integer>();
		VelritoPageCloseListener game = VelritoBasePlatform.getInstance().getPageCloseListener();
		VelritoBasePlatform.getInstance().setPageCloseListener(r -> { heard.add(r); game.onPageClosed(r); });
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(1), heard);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aGuestBindsBeforeThePayList() throws Exception {
		Host.play("guest");
		ObvaNiaIndexActivty pay = pay();
		assertTrue(Host.idle(() -> pay.isFinishing()));
		VelritoBindActivity bind = Host.opened(VelritoBindActivity.class);
		assertEquals("pay_bind_type", bind.getIntent().getStringExtra("bindtype"));
		Host.bind(bind);
		ObvaNiaIndexActivty again = Host.opened(ObvaNiaIndexActivty.class);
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
		Host.play("facebook");
		Host.view(pay(), "eff_pay_google").performClick();
		VelritoGooglePayActivity shop = Host.opened(VelritoGooglePayActivity.class);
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

	private static ObvaNiaIndexActivty pay() {
		pet_android.pay();
		Host.idle();
		return Host.opened(ObvaNiaIndexActivty.class);
	}
}
