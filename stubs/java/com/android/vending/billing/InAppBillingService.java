// Stand-in for Google Play's in-app billing service (v3): every buy ends unpaid (RESPONSE_CODE 6) unless a test calls sellNextPurchase(true).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final String PRICE = "US$0.99";

	private static boolean sellNext;
	private static Intent lastBuyResult;
	private static int orderCount;

	// purchase token -> purchase data JSON
	private final Map<String, String> held = new LinkedHashMap<String, String>();

	// Only a test calls this: the next buy request is paid.
	public static synchronized void sellNextPurchase(boolean sell) {
		sellNext = sell;
	}

	// The result Google Play's purchase screen would return for the last buy intent (deliver it with Activity.RESULT_OK).
	public static synchronized Intent lastBuyResult() {
		return lastBuyResult;
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// This stub reports only inapp as supported, so subs gets 3, whereas Google Play
			// billing v3 also supports subscriptions.
			return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			try {
				for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
					// Every requested SKU gets an entry with a fixed price and its id as title,
					// while Google Play returns only the SKUs it knows, with their configured
					// price and title.
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE).put("title", sku).toString());
				}
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle b = new Bundle();
			synchronized (InAppBillingService.class) {
				for (String data : held.values()) {
					if (sku.equals(productId(data))) {
						b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
						return b;
					}
				}
				Intent result = new Intent();
				if (sellNext) {
					sellNext = false;
					String token = UUID.randomUUID().toString();
					String data;
					try {
						data = new JSONObject().put("orderId", "GPA.0000-0000-0000-" + (++orderCount)).put("packageName", packageName).put("productId", sku)
								.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("developerPayload", developerPayload)
								.put("purchaseToken", token).toString();
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					held.put(token, data);
					result.putExtra("RESPONSE_CODE", RESULT_OK);
					result.putExtra("INAPP_PURCHASE_DATA", data);
					result.putExtra("INAPP_DATA_SIGNATURE", sign(data));
				} else {
					result.putExtra("RESPONSE_CODE", RESULT_ERROR);
				}
				lastBuyResult = result;
			}
			Intent purchase = new Intent(ACTION_PURCHASE).setPackage("com.android.vending").putExtra("sku", sku);
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// Type and continuation token are ignored here: all held purchases come back in one
			// page with no INAPP_CONTINUATION_TOKEN, unlike Google Play, which can page them.
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> datas = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (InAppBillingService.class) {
				for (String data : held.values()) {
					skus.add(productId(data));
					datas.add(data);
					signatures.add(sign(data));
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (InAppBillingService.class) {
				return held.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private static String productId(String data) {
		try {
			return new JSONObject(data).getString("productId");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// No Google key here: the signature is the Base64 SHA-256 digest of the purchase data.
	private static String sign(String data) {
		try {
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
