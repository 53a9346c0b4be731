/*
 * Wraps Google Play's in-app billing service, API version 3, for "inapp" items. startSetup binds
 * the service and tells its listener whether billing is supported; the other calls then use the
 * bound mService directly, so they require setup to have connected. A purchase takes two steps.
 * launchPurchaseFlow starts Play's buy screen and stores the request code and listener. The host
 * activity must then pass its activity result to handleActivityResult, which builds the
 * ObvaNiaResult and VelritoPurchase. Inventory queries and consumption run on new threads and post
 * their callbacks to the main looper.
 */
package com.velrito.trade.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ObvaNiaUtil {

	/**
	 * Response codes returned by Play; 0 means success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Negative codes produced here for local failures such as RemoteException, bad JSON or a user
	 * cancel.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Bundle and intent keys of the billing v3 interface, read from Play's replies.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Passed as the API version on every service call.
	 */
	private static final int API_VERSION = 3;

	private boolean mDebugLog = false;
	private String mDebugTag = "ObvaNiaUtil";

	/**
	 * Application context, so the helper does not keep an activity alive.
	 */
	private Context mContext;
	/**
	 * Null until onServiceConnected and again after a disconnect. Most methods dereference it
	 * unchecked.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Used to deliver the async results of the worker threads on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set in launchPurchaseFlow and matched in handleActivityResult. The listener is cleared after
	 * one delivery.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(ObvaNiaResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(ObvaNiaResult result, VelritoInventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(ObvaNiaResult result, VelritoPurchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code);
	}

	public ObvaNiaUtil(Context ctx) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * The listener is called once: at once with BILLING_UNAVAILABLE when no service resolves,
	 * otherwise from onServiceConnected. If the connection never completes, it is not called.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Checks that the "inapp" type is supported at API version 3. A non-zero code
					// ends setup with that code.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new ObvaNiaResult(response, "Error checking for billing v3 support."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				listener.onIabSetupFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the bind intent to the Play Store package means only its service can answer.
		serviceIntent.setPackage("com.android.vending");
		// queryIntentServices returns an empty list when the Play Store is absent. That case is
		// reported as unavailable instead of binding.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()) {
			mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			listener.onIabSetupFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// mService is null before connection and after a disconnect, so unbinding is skipped in
		// those states.
		if (mService != null) {
			mContext.unbindService(mServiceConn);
		}
	}

	/**
	 * Returns the raw detail JSON of the requested SKUs, or an empty list when Play returns an
	 * error code. Blocking IPC call that needs setup done. Entries are kept only if their
	 * productId is in skus: asking for ["gem_10"] and getting gem_10 and gem_50 back yields only
	 * gem_10's JSON.
	 */
	public List<String> getAllSkuDetail(List<String> skus) throws RemoteException, JSONException {
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		List<String> details = new ArrayList<String>();
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			logError("getSkuDetails() failed: " + response);
			return details;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			if (skus.contains(new JSONObject(json).getString("productId"))) {
				details.add(json);
			}
		}
		return details;
	}

	/**
	 * Blocking: reads owned purchases first, then optionally prices for the owned SKUs plus
	 * moreItemSkus. Any non-OK code, RemoteException or JSON error is rethrown as ObvaNiaException
	 * carrying the matching code.
	 */
	public VelritoInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws ObvaNiaException {
		try {
			VelritoInventory inv = new VelritoInventory();
			int response = queryPurchases(inv);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new ObvaNiaException(response, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				response = querySkuDetails(inv, moreItemSkus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new ObvaNiaException(response, "Error refreshing inventory (querying prices of items).");
				}
			}
			return inv;
		} catch (RemoteException e) {
			throw new ObvaNiaException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new ObvaNiaException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	/**
	 * Runs queryInventory with prices on and no extra SKUs. On failure inv stays null and the
	 * result holds the exception's code.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObvaNiaResult result = new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				VelritoInventory inv = null;
				try {
					inv = queryInventory(true, null, null);
				} catch (ObvaNiaException e) {
					result = e.getResult();
				}
				// Final copies are needed for capture by the posted Runnable.
				final ObvaNiaResult result_f = result;
				final VelritoInventory inv_f = inv;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result_f, inv_f);
					}
				});
			}
		}).start();
	}

	/**
	 * extraData is passed to getBuyIntent as the purchase payload. On an error code or exception
	 * the listener is called at once with a null purchase. On success it is stored until
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku);
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logError("Unable to buy item, Error response: " + response);
				listener.onIabPurchaseFinished(new ObvaNiaResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// These are stored before the buy screen starts, so the result cannot arrive before
			// they are set.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (SendIntentException e) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Returns false when the request code differs or no purchase is pending, so the caller can
	 * handle the result itself. Otherwise it reports once. RESULT_OK with code 0 and both strings
	 * gives a purchase. RESULT_OK with a non-zero code passes that code. RESULT_CANCELED gives
	 * -1005 whatever Play's code is. Any other result gives -1006.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so a repeated result with the same code is ignored.
		mPurchaseListener = null;
		if (data == null) {
			logError("Null data in IAB activity result.");
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// An absent RESPONSE_CODE extra counts as 0 through getResponseCode.
		int responseCode = getResponseCode(data.getExtras());
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			logDebug("Successful resultcode from purchase activity.");
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			VelritoPurchase purchase;
			try {
				purchase = new VelritoPurchase(purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			logDebug("Result code was OK but in-app billing response was not OK: " + responseCode);
			listener.onIabPurchaseFinished(new ObvaNiaResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled - Response: " + responseCode);
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			logError("Purchase failed. Result code: " + resultCode + ". Response: " + responseCode);
			listener.onIabPurchaseFinished(new ObvaNiaResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase token on a new thread. The result and the untouched code are posted to
	 * the listener on the main thread.
	 */
	public void consumeAsync(final VelritoPurchase purchase, final OnConsumeFinishedListener listener, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObvaNiaResult result;
				try {
					logDebug("Consuming sku: " + purchase.getSku() + ", token: " + purchase.getToken());
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					if (response == BILLING_RESPONSE_RESULT_OK) {
						result = new ObvaNiaResult(response, "Successful consume of sku " + purchase.getSku());
					} else {
						result = new ObvaNiaResult(response, "Error consuming sku " + purchase.getSku());
					}
				} catch (RemoteException e) {
					result = new ObvaNiaResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				final ObvaNiaResult result_f = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result_f, code);
					}
				});
			}
		}).start();
	}

	/**
	 * Fills inv from getPurchases, passing a null continuation token. It returns Play's code
	 * unchanged when that code is not OK.
	 */
	private int queryPurchases(VelritoInventory inv) throws RemoteException, JSONException {
		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = getResponseCode(ownedItems);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
		// The data and signature lists are parallel: index i of each belongs to the same purchase.
		for (int i = 0; i < purchaseDataList.size(); i++) {
			inv.addPurchase(new VelritoPurchase(purchaseDataList.get(i), signatureList.get(i)));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(VelritoInventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Merges owned SKUs with the extra ones without duplicates. Owned [a] plus more [a, b]
		// gives [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With no SKUs there is nothing to price, so this returns OK without calling the service.
		if (skuList.size() == 0) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		int response = getResponseCode(skuDetails);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
			inv.addSkuDetails(new JSONObject(json).getString("productId"), json);
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * A null bundle or a missing key counts as OK. Casting through Number accepts both Integer and
	 * Long, so Long 7 gives 7.
	 */
	private int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return ((Number) o).intValue();
	}

	private void logDebug(String msg) {
		// Debug lines only appear after enableDebugLogging(true). Errors are always logged.
		if (mDebugLog) {
			Log.d(mDebugTag, msg);
		}
	}

	private void logError(String msg) {
		Log.e(mDebugTag, "In-app billing error: " + msg);
	}
}
