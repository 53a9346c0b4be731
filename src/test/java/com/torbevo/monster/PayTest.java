/*
 * Drives pet_android.pay() through the pay list, the web pay page, the guest bind detour and the
 * in-app billing shop. Helpers chain as follows: pay() opens the list, googlePay() clicks its
 * billing entry and waits for the item grid, tap() clicks an item until a purchase request is
 * recorded, and buy() answers that request with InAppBillingService.lastBuyResult(). Tests share
 * the system property "facebook.user.id", the sellNextPurchase flag and the server's product.7
 * entry, and tearDown resets all three.
 */
package com.torbevo.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.dravitia.pet.pet_android;
import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPageCloseListener;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBindActivity;
import com.velrito.efunfunplatformbasesdk.ui.VelritoWebPayActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// pet_android.pay(): the pay list, the web pay page, a guest sent to bind first, back heard by the game's listener.
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	@Before
	public void setUp() throws Exception {
		Host.platform();
		Host.device();
	}

	/**
	 * Holds the product.7 value that the held-sale test removes from the server seed, and is null
	 * otherwise; it is cast to String because Properties.remove returns Object.
	 */
	private Object delisted;

	@After
	public void tearDown() {
		System.clearProperty("facebook.user.id");
		// Turns paid sales off again, since the unpaid-purchase test expects a purchase to fail
		// when the flag is not set.
		InAppBillingService.sellNextPurchase(false);
		// Puts product.7 back only when a test removed it, so later tests see the full listing.
		if (delisted != null) {
			Host.server.set("product.7", (String) delisted);
		}
	}

	@Test
	public void payListOpensTheWebPayPageAndBackTellsTheGame() throws Exception {
		Host.play("facebook");
		ObvaNiaIndexActivty pay = pay();
		assertEquals(Host.string("eff_pay_role_text") + "Hero Ann", ((TextView) Host.view(pay, "eff_pay_role")).getText().toString());
		ListView list = Host.view(pay, "eff_pay_list");
		// Waits until the list adapter holds exactly 3 entries; the extra idle below lets the rows
		// settle before their texts are read.
		assertTrue(Host.idle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		Host.idle();
		assertTrue(Host.texts(pay).containsAll(List.of(Host.string("eff_pay_server_text") + "Meadow", "MyCard", "PayPal")));

		list.performItemClick(list.getChildAt(0), 0, 0);
		VelritoWebPayActivity web = Host.opened(VelritoWebPayActivity.class);
		String url = web.getIntent().getStringExtra("url");
		// Each parameter is checked with & on both sides, so it must be a whole parameter; the
		// space in "Hero Ann" appears as + in form encoding.
		assertTrue(url, url.startsWith("http://pay.platform.example/webpay/mycard.do?gameCode=monster&glodCode=mycard&"));
		for (String p : new String[] { "&sc=pet1&", "&roleName=Hero+Ann&", "&roleid=7&", "&scName=Meadow&", "&areaCode=HK&" }) {
			assertTrue(p, url.contains(p));
		}
		VelritoUser user = VelritoBasePlatform.getInstance().getUser();
		// The session id and uid must sit next to each other, in this order.
		assertTrue(url.contains("&sessionID=" + user.getSessionid() + "&uid=" + user.getLoginId() + "&"));
		ShadowWebView page = shadowOf((WebView) Host.view(web, "velrito_web_view"));
		assertEquals(url, page.getLastLoadedUrl());
		// the page reports a completed purchase through the screen's bridge
		((VelritoWebPayActivity) page.getJavascriptInterface("javatojs")).payFinish("300");
		List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("AppsFlyerLib");
		// The revenue passed to payFinish must show up in the last entry logged under the tag read
		// above.
		assertTrue(tracked.get(tracked.size() - 1).msg.endsWith(", purchase, {af_revenue=300})"));

		List<Integer> heard = new ArrayList<Integer>();
		VelritoPageCloseListener game = VelritoBasePlatform.getInstance().getPageCloseListener();
		// Wraps the game's listener so each result code is recorded and still forwarded; the back
		// key must report exactly one code, 1, and finish the pay screen.
		VelritoBasePlatform.getInstance().setPageCloseListener(r -> { heard.add(r); game.onPageClosed(r); });
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(List.of(1), heard);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void aGuestBindsBeforeThePayList() throws Exception {
		Host.play("guest");
		ObvaNiaIndexActivty pay = pay();
		// A guest's pay screen closes itself and opens the bind screen with bindtype
		// pay_bind_type; once bound, a new pay screen opens and loads the 3 entries.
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
		// Without sellNextPurchase, buying item 0 must end with the purchase-fail toast.
		buy(shop, 0);
		assertTrue(Host.idle(() -> Host.string("eff_purchase_fail").equals(Host.toast())));
	}

	@Test
	public void googlePlaySaleIsCreditedAndConsumed() throws Exception {
		VelritoGooglePayActivity shop = googlePay();
		// Set before buying, so item 1's sale is reported paid and the toast reads "300 Gems"
		// followed by the success text.
		InAppBillingService.sellNextPurchase(true);
		buy(shop, 1);
		assertTrue(Host.idle(() -> ("300 Gems" + Host.string("eff_pay_success")).equals(Host.toast())));
	}

	// Google Play can't list the player's purchases (its service died): the tapped item's purchase fails
	@Test
	public void googlePlayFailingToListPurchasesFailsTheTap() throws Exception {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		IInAppBillingService play = IInAppBillingService.Stub.asInterface(Robolectric.setupService(InAppBillingService.class).onBind(bind));
		Binder dying = new Binder();
		// Builds a binder that forwards every call to the real stub service, except getPurchases,
		// which throws DeadObjectException; attaching it under the interface descriptor lets
		// Stub.asInterface return this proxy locally.
		dying.attachInterface((IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IInAppBillingService.class },
				(p, m, a) -> {
					if (m.getName().equals("getPurchases")) {
						throw new DeadObjectException();
					}
					return m.invoke(play, a);
				}), "com.android.vending.billing.IInAppBillingService");
		// Binding the billing intent now hands the shop the failing binder instead of the plain
		// service.
		shadowOf(Host.app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", InAppBillingService.class.getName()), dying);
		VelritoGooglePayActivity shop = googlePay();
		// Opening the shop shows the inventory error; a later tap on item 0 must still fail the
		// purchase.
		assertTrue(Host.idle(() -> Host.string("eff_query_inventory_error").equals(Host.toast())));
		GridView grid = Host.view(shop, "eff_googlepay_list");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(Host.idle(() -> Host.string("eff_purchase_fail").equals(Host.toast())));
	}

	// a sale whose result never came back (the game was closed) is credited when the shop opens again,
	// though the platform lists one item fewer by then
	@Test
	public void googlePlayHeldSaleOfAnItemNoLongerListedIsCredited() throws Exception {
		VelritoGooglePayActivity shop = googlePay();
		InAppBillingService.sellNextPurchase(true);
		// Position 6 reaches the purchase screen but no result is delivered, so the sale is left
		// held when the shop is finished.
		tap(shop, 6);
		shop.finish();
		// Removes product.7 from the server's seed through reflection and keeps it for tearDown.
		delisted = ((Properties) ReflectionHelpers.getField(Host.server, "seed")).remove("product.7");
		Host.view(pay(), "eff_pay_google").performClick();
		Host.opened(VelritoGooglePayActivity.class);
		// Reopening the shop from a fresh pay list must credit the held sale with the
		// supplement-success toast.
		assertTrue(Host.idle(() -> Host.string("eff_supplement_success").equals(Host.toast())));
	}

	// the pay list's Google Play entry, once the items are shown
	private static VelritoGooglePayActivity googlePay() throws Exception {
		Host.play("facebook");
		Host.view(pay(), "eff_pay_google").performClick();
		VelritoGooglePayActivity shop = Host.opened(VelritoGooglePayActivity.class);
		GridView grid = Host.view(shop, "eff_googlepay_list");
		// Waits for both an adapter and a visible grid; one more idle then lets the items show
		// before callers read texts or tap.
		assertTrue(Host.idle(() -> grid.getAdapter() != null && grid.getVisibility() == View.VISIBLE));
		Host.idle();
		return shop;
	}

	// taps an item (again when the spinner went before the order came: the inventory query ended in between)
	// until the order leads to Google Play's purchase screen
	private static void tap(VelritoGooglePayActivity shop, int item) throws Exception {
		GridView grid = Host.view(shop, "eff_googlepay_list");
		// The spinner is captured before the first tap, and the loop makes at most 2 tries: if it
		// hides with no purchase request recorded, the inventory query ended in between and the
		// item is tapped once more.
		Dialog spinner = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 2 && shadowOf(shop).getLastIntentSenderRequest() == null; i++) {
			grid.performItemClick(grid.getChildAt(item), item, item);
			Host.idle(() -> shadowOf(shop).getLastIntentSenderRequest() != null || !spinner.isShowing());
		}
	}

	// buys an item: the purchase screen (the host) answers the purchase intent the order led to
	private static void buy(VelritoGooglePayActivity shop, int item) throws Exception {
		tap(shop, item);
		int code = shadowOf(shop).getLastIntentSenderRequest().requestCode;
		// The purchase request must use request code 10000, and the result is sent back with that
		// same code.
		assertEquals(10000, code);
		shadowOf(shop).callOnActivityResult(code, Activity.RESULT_OK, InAppBillingService.lastBuyResult());
	}

	private static ObvaNiaIndexActivty pay() {
		// Calls the static pay entry, then idles so the index screen is started before it is
		// fetched.
		pet_android.pay();
		Host.idle();
		return Host.opened(ObvaNiaIndexActivty.class);
	}
}
