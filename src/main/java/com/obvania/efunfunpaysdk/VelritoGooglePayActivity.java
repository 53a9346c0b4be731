/*
 * Shows a grid of purchasable coin packs, runs each purchase through the ObvaNiaUtil billing
 * helper, and reports every purchase to a backend before consuming it. onCreate reads the role and
 * server extras and asks the injected action for items. requestSuccess stores the parallel SKU,
 * title and price arrays and starts the helper. Once setup succeeds, the grid is built and the
 * inventory is queried, so pending purchases are resent ("supplemented") and consumed. A tap
 * either supplements that SKU's pending purchase or gets an order id, launches the purchase with
 * it as payload, verifies it and reports it. Background results reach the UI through the
 * main-looper handler, which dismisses the shared loading dialog on every message.
 */
package com.obvania.efunfunpaysdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBaseView;
import com.velrito.efunfunplatformbasesdk.util.VelritoAdUtilNew;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.trade.util.AndroidHttpAccess;
import com.velrito.trade.util.Base64DecoderException;
import com.velrito.trade.util.VelritoBase64;
import com.velrito.trade.util.VelritoInventory;
import com.velrito.trade.util.ObvaNiaException;
import com.velrito.trade.util.ObvaNiaResult;
import com.velrito.trade.util.ObvaNiaUtil;
import com.velrito.trade.util.ObvaNiaUtil.OnConsumeFinishedListener;
import com.velrito.trade.util.ObvaNiaUtil.OnIabPurchaseFinishedListener;
import com.velrito.trade.util.ObvaNiaUtil.OnIabSetupFinishedListener;
import com.velrito.trade.util.ObvaNiaUtil.QueryInventoryFinishedListener;
import com.velrito.trade.util.VelritoPurchase;
import com.velrito.trade.util.MD5;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoGooglePayActivity extends VelritoBaseView {

	private static final String TAG = "ObvaNiaActivity";

	/**
	 * Sent once setup succeeds, so the handler starts the asynchronous inventory query from the
	 * main thread.
	 */
	private static final int IAB_SETUP_FINSHED = 300;

	@ActionInject
	private VelritoGooglePayAction googlePayAction;

	private LinearLayout payBodyLayout;
	private RelativeLayout payListLayout;

	private TextView roleText, serverText, promptText;
	private GridView listView;
	private ObvaNiaAdapter_new adapter;

	/**
	 * Created only in mhelperStartSetup, so it stays null until requestSuccess has received a
	 * non-empty item_key array; onDestroy checks for that null.
	 */
	private ObvaNiaUtil mHelper;

	private WindowManager wm;

	/**
	 * Kept so the loading dialog's dismiss listener can cancel an order request still in flight.
	 */
	private CoinRequestTask coinRequestTask;
	private OrdersRequestTask ordersRequestTask;

	/**
	 * These are the map keys of the POST body, not the values; setBodyParams puts the Base64
	 * authorization string and the token under them.
	 */
	private String mAuthorization = "authorization";
	private String mToken = "token";

	/**
	 * Besides showing progress, its visible state acts as a flag: OrdersRequestTask launches a
	 * purchase only while it is showing, and dismissing it resets currentPostion and cancels the
	 * order task.
	 */
	private ProgressDialog mLoading;

	/**
	 * These arrays are parallel, so index i in each one describes the same product. coin_skus
	 * comes from item_key, coin_price from amount_hkd and money_item from amount_usd. product_item
	 * is copied from item_title only after the SKU detail count matches. getSkuPrice and
	 * getProductName depend on this alignment.
	 */
	private String[] coin_skus = null;
	private String[] coin_price = null;
	private String[] product_item = null;
	private String[] item_title = null;
	private String[] money_item = null;

	private String serverName, roleName, roleId;

	/**
	 * -1 means no grid item is selected; a tap sets it and dismissing the loading dialog puts it
	 * back to -1.
	 */
	private int currentPostion = -1;

	private ImageView eff_logo, eff_title;

	private LinearLayout eff_layout_root;

	private String sv = ""; // 客户端服务器的id
	private String uid = ""; // 一账通SDK 的id
	private String gameCode = ""; // 客户给出的游戏代码

	/**
	 * Cleared on each tap and set from the order response's "oid"; verifyDeveloperPayload compares
	 * the decoded purchase payload against it.
	 */
	private String eff_orderId; // 订单的id

	private String order_success_code = "2000"; // 获取订单Google成功的code

	private String trade_success_code = "3000"; // 获取交易Google成功的code

	private String supple_success_code = "3001";// 补单的code

	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands results to the helper, which recognises
	 * this code.
	 */
	private final int request_code = 10000;

	/**
	 * Marks supplement tasks started by a tap, whose result is toasted at once instead of being
	 * collected for a summary.
	 */
	private final int click_supple = 99;

	/**
	 * Number of pending purchases found by the startup inventory query; the summary toast waits
	 * until success plus failure counts reach it.
	 */
	private int inventorySize;

	/**
	 * Only changed through the synchronized increment methods, and reset by showSupplementPrompt
	 * once a full round has reported.
	 */
	private int supplementSuccessSize = 0, currentFailtSize = 0;

	private Button eff_back;

	/**
	 * These what-codes are handled by the handler below; each one picks a toast or a closing
	 * dialog.
	 */
	private static final int DISS_EXCPTION = 203;
	private static final int FAIL = -10;
	private static final int DISS_TRY_EXCPTION = 205;
	private static final int DISS_GOOGLE_NO_SKU = 206;
	private static final int DISS = 202;
	private static final int DISS_NO_SKU = 201;
	private static final int DISS_NO_INVENTORY = 204;
	private static final int DISS_FINISH = 200;
	/**
	 * Collect product names over one round of startup supplements, joined by commas and ended by a
	 * status text.
	 */
	private StringBuffer supplementFailMessage = new StringBuffer();
	private StringBuffer supplementSucceedMessage = new StringBuffer();

	/**
	 * Bound to the main looper so worker threads and AsyncTasks can report here; every message
	 * first dismisses the loading dialog, which resets currentPostion and may cancel an order
	 * task.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case DISS:
				// 查询交易成功
				break;
			case DISS_FINISH:
				// Sent when billing setup fails; the dialog closes the activity on OK or cancel.
				alertRedDialog("eff_v3_nonsupport");
				break;
			case DISS_EXCPTION:
				showToast(getString(getVelritoResId("velrito_pay_except_text")));
				break;
			case DISS_TRY_EXCPTION:
				showToast(getString(getVelritoResId("velrito_try_except_text")));
				break;
			case IAB_SETUP_FINSHED:
				// The result arrives in mGotInventoryListener, which starts the startup
				// supplements.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				break;
			case DISS_NO_SKU:
				alertRedDialog("eff_not_sku");
				break;
			case DISS_GOOGLE_NO_SKU:
				alertRedDialog("eff_google_not_sku");
				break;
			case DISS_NO_INVENTORY:
				showToast(getString(getVelritoResId("eff_query_inventory_error")));
				break;
			case FAIL:
				// obj must carry the product name as a String; with a null obj the message only
				// dismisses the loading dialog.
				if (msg.obj != null) {
					String product = (String) msg.obj;
					payFailHandle(product + getString(getVelritoResId("eff_supplement_fail")));
				}
				break;

			}
		}
	};

	/**
	 * Takes a string resource name, not display text; the resource is looked up here, and both OK
	 * and cancel close the activity.
	 */
	private void alertRedDialog(String message) {
		alert(getString(getVelritoResId(message)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
	}

	/**
	 * The order matters: extras are read before initActionList uses uid and sv, and findView
	 * creates wm and mLoading before onShowLoading and the screen-size getters use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(getVelritoResId("velrito_googlepaypage", "layout"));

		sv = getIntent().getStringExtra("sv");
		uid = getIntent().getStringExtra("uid");
		gameCode = getIntent().getStringExtra("gameCode");
		serverName = getIntent().getStringExtra("serverName");
		roleName = getIntent().getStringExtra("roleName");
		roleId = getIntent().getStringExtra("rid");

		initActionList();
		findView();
		onShowLoading();

		VelritoLog.e("getResources", "orientation = " + this.getRequestedOrientation());
		// Orientation is chosen by comparing the current display size, not the requested
		// orientation that is logged above.
		if (getScreenWidth() > getScreenHeight()) {
			setLandscapeParams();
		} else {
			setPortraitParams();
		}
	}

	/**
	 * Returns the first run of digits only, so "HK$ 38.00" gives "38"; content with no digit gives
	 * "".
	 */
	private String getNumbers(String content) {
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		}
		return "";
	}

	/**
	 * 排序SKU
	 */
	private List<String> sort(List<String> src) {
		List<String> newList;
		if (src != null && src.size() != 0) {
			newList = new ArrayList<>();
			for (int i = 0; i < coin_skus.length; i++) {
				try {
					for (int j = 0; j < src.size(); j++) {
						JSONObject object = new JSONObject(src.get(j));
						if (object.optString("productId").equals(coin_skus[i])) {
							newList.add(src.get(j));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		} else {
			newList = null;
		}
		return newList;
	}

	/**
	 * Runs in the setup callback and only acts while product_item is still null. With 6 titles and
	 * 5 matching details, the sizes differ and DISS_NO_SKU is sent. product_item then stays null
	 * and initListView hides the grid. No details at all sends DISS_GOOGLE_NO_SKU instead.
	 */
	private void setDisplaySKU() {

		ArrayList<String> skus = new ArrayList<>();
		if (coin_skus != null && coin_skus.length > 0) {
			for (String string : coin_skus) {
				skus.add(string);
			}
		}
		try {
			List<String> skuDetail = sort(mHelper.getAllSkuDetail(skus));

			if (product_item == null) {
				if (item_title == null) {
					handler.sendEmptyMessage(DISS_NO_SKU);
					return;
				}
				if (skuDetail != null && skuDetail.size() > 0) {
					if (skuDetail.size() == item_title.length) {
						product_item = item_title;

					} else {
						handler.sendEmptyMessage(DISS_NO_SKU);
					}

				} else {
					handler.sendEmptyMessage(DISS_GOOGLE_NO_SKU);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(DISS_NO_SKU);
		}
	}

	/**
	 * The grid is built only when both names and prices are non-empty; otherwise it is hidden and
	 * no click listener is set.
	 */
	private void initListView() {

		if (product_item != null && money_item != null && product_item.length > 0 && money_item.length > 0) {
			adapter = new ObvaNiaAdapter_new(VelritoGooglePayActivity.this, product_item, money_item, getScreenHeight(), getScreenWidth());
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Showing the dialog first matters, because OrdersRequestTask launches the
					// purchase only while it is still showing.
					if (!mLoading.isShowing()) {
						mLoading.show();
					}
					// Cleared so that a purchase cannot be verified against an order id from an
					// earlier tap.
					eff_orderId = "";
					currentPostion = position;
					// queryInventory blocks on the billing service, so it runs on a plain thread
					// rather than the UI thread.
					new Thread() {
						@Override
						public void run() {
							String sku = coin_skus[currentPostion];
							try {
								VelritoInventory mInventory = mHelper.queryInventory(true, Arrays.asList(sku), null);
								// No pending purchase for this SKU means a new order is requested;
								// otherwise that purchase is delivered and consumed first, with
								// the click flag so its result is toasted at once.
								if (mInventory != null && mInventory.getPurchase(sku) == null) {
									/**
									 * 如果没有这个商品未发货的订单，执行获取订单，购买商品
									 */
									ordersRequestTask = new OrdersRequestTask();
									ordersRequestTask.execute(0);
								} else {
									/**
									 * 否则补单
									 */
									if (mLoading != null && !mLoading.isShowing() && !isFinishing()) {
										mLoading.show();
									}
									SupplementOrdersRequestTask supplementRequest = new SupplementOrdersRequestTask(mInventory.getPurchase(sku), click_supple);
									supplementRequest.execute("");
								}
							} catch (ObvaNiaException e) {
								e.printStackTrace();
								// Both the handler message and the posted failure toast run on the
								// main thread, and each dismisses the loading dialog.
								handler.sendEmptyMessage(DISS_TRY_EXCPTION);
								handler.post(new Runnable() {
									@Override
									public void run() {
										payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
									}
								});
							}
						}
					}.start();
				}
			});
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}

	}

	/**
	 * Sizes are fractions of the display. At 1920x1080 the body is 1843x925 and the title
	 * 1920x135. The logo is 351x90 with a 22 px top margin.
	 */
	private void setLandscapeParams() {

		setViewLayoutParams(payBodyLayout, (getScreenWidth() * 96 / 100), getScreenHeight() * 6 / 7);
		setViewLayoutParams(eff_title, getScreenWidth(), (int) (getScreenHeight() * (1 / 8f)));
		setViewLayoutParams(eff_logo, (int) (getScreenWidth() * 0.1828125f), (int) (getScreenHeight() * 0.083333336f));
		// The copy constructor keeps the width and height set just above while the margin and
		// centering rule are added.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		params.topMargin = (int) (0.020833334f * getScreenHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(params);

		RelativeLayout.LayoutParams backPramas = new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		backPramas.leftMargin = (int) (0.1f * getScreenWidth());
		backPramas.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(backPramas);

		// The role line is hidden in both orientations even though its text and size are still
		// set.
		roleText.setVisibility(View.GONE);

		roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenHeight() * 0.04f);
		su.setViewLayoutParams(listView, 0.9722222f, 0.546875f);
		// At a height of 1080 px this gives a vertical spacing of 12 px.
		listView.setVerticalSpacing(getScreenHeight() / 90); // 间距为屏幕高度的1/90

	}

	/**
	 * At 1080x1920 the body is 1036x1440 and the title 1080x180. The logo is 420x111 with a 30 px
	 * top margin. The root background is swapped here only.
	 */
	private void setPortraitParams() {

		eff_layout_root.setBackground(ResLoader.getDrawable(this, "velrito_layout_bg_s"));
		setViewLayoutParams(eff_title, getScreenWidth(), (int) (getScreenHeight() * (3 / 32f)));
		setViewLayoutParams(eff_logo, (int) (getScreenWidth() * 0.3888889f), (int) (getScreenHeight() * 0.0578125f));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		params.topMargin = (int) (0.015625f * getScreenHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(params);

		RelativeLayout.LayoutParams backPramas = new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		backPramas.leftMargin = (int) (0.055555556f * getScreenWidth());
		backPramas.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(backPramas);

		setViewLayoutParams(payBodyLayout, (getScreenWidth() * 96 / 100), (int) (getScreenHeight() * (3.0f / 4)));
		roleText.setVisibility(View.GONE);
		roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() * 0.048f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScreenWidth() * 0.048f);
		listView.setVerticalSpacing(getScreenWidth() / 90); // 间距为屏幕宽度的1/90

	}

	/**
	 * Also obtains the WindowManager that getScreenWidth and getScreenHeight read, so those
	 * getters can only be used after this runs.
	 */
	private void findView() {
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		payBodyLayout = (LinearLayout) findViewById(getVelritoResId("eff_googlepay_content", "id"));
		payListLayout = (RelativeLayout) findViewById(getVelritoResId("eff_googlepay_list_root", "id"));
		roleText = (TextView) findViewById(getVelritoResId("eff_google_role_text", "id"));
		serverText = (TextView) findViewById(getVelritoResId("eff_google_server_text", "id"));
		promptText = (TextView) findViewById(getVelritoResId("eff_google_coin_type", "id"));
		listView = (GridView) findViewById(getVelritoResId("eff_googlepay_list", "id"));
		eff_layout_root = (LinearLayout) findViewById(getVelritoResId("eff_layout_root", "id"));
		eff_logo = (ImageView) findViewById(getVelritoResId("eff_logo", "id"));
		eff_title = (ImageView) findViewById(getVelritoResId("eff_title", "id"));
		eff_back = (Button) findViewById(getVelritoResId("eff_back", "id"));
		mLoading = new ProgressDialog(this);
		mLoading.setMessage("loading...");
		mLoading.setIndeterminate(true);
		// Not cancelable by the user, so only code dismisses it, and each dismissal runs the
		// listener set in mhelperStartSetup.
		mLoading.setCancelable(false);

		// 设置数据
		roleText.setText(getString(getVelritoResId("velrito_role_name_pay")) + roleName);
		serverText.setText(getString(getVelritoResId("velrito_current_server_pay")) + serverName);

		eff_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Replaces the SKU and price arrays with the packaged resource arrays instead of the server
	 * lists.
	 */
	private void initArray() {
		coin_skus = getResources().getStringArray(getVelritoResId("eff_sku_list", "array"));
		money_item = getResources().getStringArray(getVelritoResId("eff_pay_money_item", "array"));
	}

	// 显示提示框
	public void onShowLoading() {
		// Skips showing while the activity is finishing, since a dialog cannot attach to a closing
		// window.
		if (mLoading != null && !isFinishing() && !mLoading.isShowing()) {
			mLoading.show();
		}
	}

	// 清除提示框
	public void dismissLoading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	/**
	 * 判断订单是否有效
	 */
	private boolean verifyDeveloperPayload(VelritoPurchase purchase) {
		boolean result = false;
		String payload = purchase.getDeveloperPayload();
		try {
			String orderId = new String(VelritoBase64.decode(payload));
			if (orderId.equals(eff_orderId)) {

				result = true;
			}
		} catch (Base64DecoderException e) {
			e.printStackTrace();
			VelritoLog.e(TAG, "Base64DecoderException.....");
		}
		return result;
	}

	// 公用参数
	private Map<String, String> setBodyParams(String author, String tokenString) {
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put(mAuthorization, author);
		bodyMap.put(mToken, tokenString);
		return bodyMap;
	}

	/**
	 * Dismisses first so the user is not left behind a spinner after the toast.
	 */
	private void payFailHandle(String message) {
		dismissLoading();
		showToast(message);
	}

	/**
	 * 获取SKU的价格
	 */
	private String getSkuPrice(String sku) {
		if (sku == null || "".equals(sku.trim()))
			return "";
		for (int i = 0; i < coin_skus.length; i++) {
			if (sku.equals(coin_skus[i])) {
				return coin_price[i];
			}
		}
		return "";
	}

	/**
	 * Keeps the characters from index start up to end, exclusive, of the MD5 string in lower case;
	 * callers pass 7 and 23, so the token has 16 characters.
	 */
	private String getTokenMd5(String src, int start, int end) {
		return MD5.getMD5(src).substring(start, end).toLowerCase();
	}

	// 查询完成 listener
	private QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(ObvaNiaResult result, VelritoInventory inv) {
			dismissLoading();
			if (result.isFailure()) {
				VelritoLog.e(TAG, "Query inventory fail.");
				handler.sendEmptyMessage(DISS_NO_INVENTORY);
			} else {
				List<VelritoPurchase> purchasesList = inv.getAllPurchases();
				if (purchasesList != null && purchasesList.size() > 0) {
					// The dialog was dismissed at the top of this callback and is shown again
					// while the supplements run.
					onShowLoading();
					VelritoLog.e(TAG, "Query inventory was successful. purchasesList size = " + purchasesList.size());
					inventorySize = purchasesList.size();
					for (VelritoPurchase purchase : purchasesList) {
						// 补单
						SupplementOrdersRequestTask supplementRequest = new SupplementOrdersRequestTask(purchase);
						supplementRequest.execute("");
					}
				} else {
					handler.sendEmptyMessage(DISS);
				}
			}

		}
	};

	/**
	 * Resends one purchase to the backend on the supplement path and consumes it only when the
	 * reply code is 3000 or 3001. is_click decides whether the outcome joins the startup summary
	 * or is toasted on its own.
	 */
	private class SupplementOrdersRequestTask extends AsyncTask<String, Integer, String> {
		private int is_click = 0; // 点击商品时补单为 click_supple
		private VelritoPurchase purchase;

		public SupplementOrdersRequestTask(VelritoPurchase purchase) {
			this.purchase = purchase;
		}

		public SupplementOrdersRequestTask(VelritoPurchase purchase, int is_click) {
			this.purchase = purchase;
			this.is_click = is_click;
		}

		@Override
		protected String doInBackground(String... params) {

			return sendSupplementRequest(purchase);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response counts as a failure for this SKU.
			if (result == null || "".equals(result)) {
				VelritoLog.e(TAG, "code = supplement == null");
				supplementFailPrompt(purchase.getSku());
				return;
			}
			try {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code")) {
					if (trade_success_code.equals(resultJson.getString("code")) || supple_success_code.equals(resultJson.getString("code"))) {
						// The server's code is passed through to consumeAsync. A failed consume is
						// reported as a failure, while either branch on the returned code reports
						// success.
						mHelper.consumeAsync(purchase, new OnConsumeFinishedListener() {

							@Override
							public void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code) {
								dismissLoading();
								if (result.isFailure()) {
									supplementFailPrompt(purchase.getSku());
									VelritoLog.e(TAG, "result.isFailure()");
								} else if (!"30000".equals(code)) {
									supplementSucPrompt(purchase.getSku());
									VelritoLog.e(TAG, "code = " + code);

								} else if ("30000".equals(code)) {
									supplementSucPrompt(purchase.getSku());
									VelritoLog.e(TAG, "code = 3000");
								}
							}
						}, resultJson.getString("code"));

					} else {
						VelritoLog.e(TAG, "code === " + resultJson.getString("code"));
						supplementFailPrompt(purchase.getSku());
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				VelritoLog.e(TAG, "code = supplement JSONException == ");
				supplementFailPrompt(purchase.getSku());
			}
		}

		/**
		 * Startup results are counted and collected for one summary; a tap-started supplement
		 * shows its failure at once and dismisses the dialog.
		 */
		private void supplementFailPrompt(String sku) {
			if (is_click != click_supple) {
				autoincrementsFail();
				setFailMessage(getProductName(sku));
				showSupplementPrompt();

			} else {
				payFailHandle(getProductName(sku) + getString(getVelritoResId("eff_supplement_fail")));
			}
		}

		private void supplementSucPrompt(String sku) {
			if (is_click != click_supple) {
				autoincrementsSuccess();
				setSupplementSuccessMessage(getProductName(sku));
				showSupplementPrompt();
			} else {
				showToast(getProductName(sku) + getString(getVelritoResId("eff_supplement_success")));
				dismissLoading();
			}
		}

		/**
		 * status is 1 when the purchase state is 0 and 0 otherwise. The token, signature and
		 * colon-joined authorization repeat the same fields in different fixed orders, with the
		 * SKU twice. Their field order is part of the signed text, so reordering any of them
		 * changes the token or signature. The one timestamp in milliseconds appears in all three.
		 */
		private String sendSupplementRequest(VelritoPurchase purchase) {
			int status = 0;
			if (purchase.getPurchaseState() == 0) {
				status = 1;
			}
			long time = System.currentTimeMillis();

			String price = getSkuPrice(purchase.getSku());

			String tokenString = uid + sv + purchase.getSku() + purchase.getSku() + price + status + time + purchase.getOrderId()
					+ getString(getVelritoResId("eff_key_2"));

			// The token is MD5 characters 7 to 22 of tokenString, and it is sent both in the body
			// and inside compdata.
			String token = getTokenMd5(tokenString, 7, 23);

			String signeddata = VelritoBase64.encode(purchase.getOriginalJson().getBytes());
			String google_signature = VelritoBase64.encode(purchase.getSignature().getBytes());

			String compdata = uid + sv + purchase.getOrderId() + purchase.getSku() + ";" + status + price + getString(getVelritoResId("eff_key_2", "string")) + token
					+ time + signeddata + google_signature;

			String signature = "";
			try {
				signature = MD5.getMD5(compdata);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}

			String authString = uid + ":" + purchase.getOrderId() + ":" + gameCode + ":" + sv + ":" + purchase.getSku() + ":" + purchase.getSku() + ":"
					+ status + ":" + price + ":" + time + ":" + signature + ":" + signeddata + ":" + google_signature + ":velrito";
			String authorization = VelritoBase64.encode(authString.getBytes());
			return AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url")) + getString(getVelritoResId("eff_url_3"))
					+ getString(getVelritoResId("eff_url_2")), null, setBodyParams(authorization, token));
		}
	}

	/**
	 * The counters are read and updated from the prompt methods, so increments and reads share the
	 * activity lock.
	 */
	private synchronized void autoincrementsFail() {
		currentFailtSize++;
	}

	private synchronized void autoincrementsSuccess() {
		supplementSuccessSize++;
	}

	/**
	 * This is the number of supplement results reported so far in the current round.
	 */
	private synchronized int getCurrentSupplementSize() {
		return currentFailtSize + supplementSuccessSize;
	}

	/**
	 * Called after the success counter is incremented, so the last result sees the count equal to
	 * inventorySize. With two purchases A and B, the first call appends "A," and the second
	 * appends "B" plus the success text.
	 */
	private void setSupplementSuccessMessage(String subMessage) {
		if (getCurrentSupplementSize() < inventorySize) {
			supplementSucceedMessage.append(subMessage);
			supplementSucceedMessage.append(",");
		} else if (getCurrentSupplementSize() == inventorySize) {
			supplementSucceedMessage.append(subMessage);
			supplementSucceedMessage.append(getString(getVelritoResId("eff_supplement_success")));
		}
	}

	/**
	 * A name already contained in the buffer is not added again, and the same comma or suffix rule
	 * as the success list applies.
	 */
	private void setFailMessage(String subMessage) {
		if (!(supplementFailMessage.toString()).contains(subMessage)) {
			if (getCurrentSupplementSize() < inventorySize) {
				supplementFailMessage.append(subMessage);
				supplementFailMessage.append(",");
			} else if (getCurrentSupplementSize() == inventorySize) {
				supplementFailMessage.append(subMessage);
				supplementFailMessage.append(getString(getVelritoResId("eff_supplement_fail")));
			}
		}
	}

	/**
	 * Once every result is in, the failure list is toasted first and then the success list, and
	 * the counters restart. DISS is sent on every call, so the dialog is dismissed even before the
	 * round completes.
	 */
	private void showSupplementPrompt() {
		if (getCurrentSupplementSize() >= inventorySize) {
			if (supplementFailMessage.toString() != null && !"".equals(supplementFailMessage.toString().trim())) {
				showToast(supplementFailMessage.toString());
			}
			if (supplementSucceedMessage.toString() != null && !"".equals(supplementSucceedMessage.toString().trim())) {
				showToast(supplementSucceedMessage.toString());
			}
			currentFailtSize = 0;
			supplementSuccessSize = 0;
		}
		handler.sendEmptyMessage(DISS);
	}

	// 执行lanuchPurchase
	private void launchPurchase(String sku, String payload) {
		mHelper.launchPurchaseFlow(this, sku, request_code, mPurchaseFinishedListener, payload);
	}

	@Override
	public void showToast(String message) {
		Toast.makeText(VelritoGooglePayActivity.this, message, Toast.LENGTH_LONG).show();
	}

	// purchasing was finished or not
	OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(ObvaNiaResult result, VelritoPurchase purchase) {
			if (result.isFailure()) {
				if (ObvaNiaUtil.IABHELPER_USER_CANCELLED != result.getResponse()) {
					payFailHandle(getString(getVelritoResId("eff_purchase_fail")));
				} else {
					dismissLoading();
				}
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				payFailHandle(getString(getVelritoResId("eff_verify_fail")));
				return;
			} else {
				coinRequestTask = new CoinRequestTask(purchase);
				coinRequestTask.execute(0);
			}

		}
	};

	/**
	 * Reports a fresh purchase together with the server order id under the eff_key_1 and eff_url_1
	 * resources. eff_orderId is mixed into the token, signature and authorization. Only reply code
	 * 3000 leads to consumption.
	 */
	private class CoinRequestTask extends AsyncTask<Integer, Integer, String> {

		private VelritoPurchase purchase;

		public CoinRequestTask(VelritoPurchase purchase) {
			this.purchase = purchase;
		}

		private String sendCoinRequest(final VelritoPurchase purchase) {
			// A null purchase returns "", which onPostExecute treats as a payment failure.
			if (purchase == null)
				return "";
			long currentTime = System.currentTimeMillis();
			int status = 0;
			if (purchase.getPurchaseState() == 0) {
				status = 1;
			}

			String price = getSkuPrice(purchase.getSku());

			String tokenString = uid + purchase.getSku() + currentTime + purchase.getSku() + status + price + sv + eff_orderId + purchase.getOrderId()
					+ getString(getVelritoResId("eff_key_" + 1));

			String token = getTokenMd5(tokenString, 7, 23);

			String signeddata = VelritoBase64.encode(purchase.getOriginalJson().getBytes());
			String google_signature = VelritoBase64.encode(purchase.getSignature().getBytes());

			String compdata = purchase.getSku() + purchase.getOrderId() + eff_orderId + ";" + sv + price + status + getString(getVelritoResId("eff_key_" + 1)) + token
					+ currentTime + signeddata + google_signature;

			String signature = "";
			try {
				signature = MD5.getMD5(compdata);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}

			String authString = uid + ":" + purchase.getOrderId() + ":" + eff_orderId + ":" + gameCode + ":" + sv + ":" + purchase.getSku() + ":" + purchase.getSku() + ":"
					+ status + ":" + price + ":" + currentTime + ":" + signature + ":" + signeddata + ":" + google_signature + ":velrito";
			String authorization = VelritoBase64.encode(authString.getBytes());
			return AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url")) + getString(getVelritoResId("eff_url_3"))
					+ getString(getVelritoResId("eff_url_1")), null, setBodyParams(authorization, token));
		}

		@Override
		protected String doInBackground(Integer... params) {
			return sendCoinRequest(purchase);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || "".equals(result)) {
				VelritoLog.e(TAG, "CoinRequestTask result is  null.");
				payFailHandle(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_fail")));
				return;
			}

			try {
				JSONObject resultJson = new JSONObject(result);
				// Only code 3000 counts as delivered here, and "30000" is the code argument given
				// to consumeAsync.
				if (resultJson.has("code") && trade_success_code.equals(resultJson.getString("code"))) {
					// 购买成功 消耗
					dismissLoading();
					mHelper.consumeAsync(purchase, new OnConsumeFinishedListener() {

						@Override
						public void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code) {
							dismissLoading();
							if (result.isFailure()) {
								// After a successful consume, the pay-success toast and the epoint
								// report happen only when the listener receives "30000"; other
								// codes show the supplement-success text.
								showToast(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_consume_fail")));

							} else if (!"30000".equals(code)) {
								showToast(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_supplement_success")));

							} else if ("30000".equals(code)) {
								showToast(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_success")));
								// 把epoint作为发送渠道的调用参数
								VelritoAdUtilNew.getInstance().doVelritoGooglePayActivityPurchase(getApplicationContext(), resultJson.optString("epoint"));
							}
						}
					}, "30000");
				} else if (resultJson.has("code")) {
					VelritoLog.e(TAG, "code = " + resultJson.getString("code"));
					payFailHandle(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_fail")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				payFailHandle(getProductName(purchase.getSku()) + getString(getVelritoResId("eff_pay_fail")));

			}

		}
	}

	/**
	 * 获取商品名称
	 */
	private String getProductName(String sku) {
		if (sku == null || "".equals(sku.trim()) || product_item == null)
			return "";
		for (int i = 0; i < product_item.length; i++) {
			if (sku.equals(coin_skus[i])) {
				return product_item[i];
			}
		}
		return "";
	}

	/**
	 * Asks the backend for a new order id before any purchase starts. Its token is built from uid,
	 * gameCode, time and the eff_key_0 resource, and no purchase fields are signed. The role id
	 * travels as an extra "rid" body field.
	 */
	private class OrdersRequestTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {

			long currentTime = System.currentTimeMillis();
			String tokenString = uid + gameCode + currentTime + getString(getVelritoResId("eff_key_" + 0));
			String token = getTokenMd5(tokenString, 7, 23);

			String compdata = uid + sv + ";" + getString(getVelritoResId("eff_key_0")) + token + currentTime;

			String signature = "";
			try {
				signature = MD5.getMD5(compdata);
			} catch (Exception e) {
				VelritoLog.e("Exception", "Exception = " + e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(DISS_TRY_EXCPTION);
			}
			String authString = uid + ":" + gameCode + ":" + sv + ":" + currentTime + ":" + signature + ":velrito";
			String authorization = VelritoBase64.encode(authString.getBytes());
			Map<String, String> map = setBodyParams(authorization, token);
			map.put("rid", roleId);
			return AndroidHttpAccess.httpPost(getString(getVelritoResId("eff_url")) + getString(getVelritoResId("eff_url_3"))
					+ getString(getVelritoResId("eff_url_0")), null, map);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null || "".equals(result)) {
				VelritoLog.e(TAG, "OrdersRequestTask result is  null.");
				String message = getString(getVelritoResId("eff_order_fail"));
				payFailHandle(message);
				return;
			}
			try {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code") && order_success_code.equals(resultJson.getString("code"))) {
					if (resultJson.has("oid")) {
						// Dismissing the dialog sets currentPostion to -1, so either check failing
						// means the dialog was dismissed after the tap, and no purchase is
						// launched.
						if (mLoading.isShowing() && currentPostion != -1) {
							eff_orderId = resultJson.getString("oid");
							String sku = coin_skus[currentPostion];
							// The SKU is read again from the stored position, and the order id is
							// Base64-encoded as the payload that verifyDeveloperPayload later
							// decodes.
							launchPurchase(sku, VelritoBase64.encode(eff_orderId.getBytes()));

						} else {
							VelritoLog.e(TAG, "mLoading dissmiss or currentPostion ");
							dismissLoading();
						}
					}
				} else if (resultJson.has("code")) {
					VelritoLog.e(TAG, "code = " + resultJson.getString("code"));
					payFailHandle(getString(getVelritoResId("eff_order_fail")));

				}

			} catch (JSONException e) {
				e.printStackTrace();
				VelritoLog.e(TAG, "OrdersRequestTask JSONException....");
				payFailHandle(getString(getVelritoResId("eff_order_fail")));

			}

		}
	}

	/**
	 * The dialog body is the TextView taken from the inflated layout. The neutral button runs the
	 * given listener, and cancelling also finishes, so every caller of alertRedDialog ends the
	 * activity.
	 */
	private void alert(String message, DialogInterface.OnClickListener listener) {
		View view = LayoutInflater.from(this).inflate(getResources().getIdentifier("eff_dialog_title", "layout", getPackageName()), null, false);
		TextView textView = (TextView) view.findViewById(getVelritoResId("eff_google_d_title", "id"));
		textView.setText(message);
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setView(textView);
		bld.setNeutralButton(getVelritoResId("eff_pay_ok"), listener);
		bld.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		bld.create().show();
	}

	/**
	 * Resources are resolved by name at runtime; getIdentifier returns 0 when the name does not
	 * exist.
	 */
	@Override
	public int getVelritoResId(String resName, String defType) {
		return getResources().getIdentifier(resName, defType, getPackageName());
	}

	/**
	 * This shorter overload always looks in the "string" type.
	 */
	private int getVelritoResId(String resName) {
		return getResources().getIdentifier(resName, "string", getPackageName());
	}

	/**
	 * Purchase results come back here and the helper consumes them, which in turn calls
	 * mPurchaseFinishedListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {

			VelritoLog.e(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/** 设置view的宽高 */
	private void setViewLayoutParams(View view, int width, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		lp.width = width;
		view.setLayoutParams(lp);
	}

	/** 根据高度计算宽度 */
	protected void setViewLayoutByHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = height;
		lp.width = height;
		view.setLayoutParams(lp);
	}

	/**
	 * Back finishes the activity and still passes the event on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The helper is disposed only if setup was ever started, because mHelper is null before a good
	 * item list arrives.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		if (mHelper != null) {
			mHelper.dispose();
		}
	}

	/**
	 * 横竖屏切换时重设布局并刷新列表
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortrait();
		}
	}

	private void setLandscape() {
		setLandscapeParams();
		notifyAdapterDataSetChanged();

	}

	/**
	 * Creates the adapter if the grid was never built; otherwise it updates the stored screen size
	 * and redraws the items.
	 */
	private void notifyAdapterDataSetChanged() {
		if (product_item != null && product_item.length > 0) {
			if (adapter == null) {
				adapter = new ObvaNiaAdapter_new(VelritoGooglePayActivity.this, product_item, money_item, getScreenHeight(), getScreenWidth());
				listView.setAdapter(adapter);
			} else {
				adapter.setScreenH(getScreenHeight());
				adapter.setScreenW(getScreenWidth());
				adapter.notifyDataSetChanged();

			}
		}
	}

	private void setPortrait() {
		setPortraitParams();
		notifyAdapterDataSetChanged();

	}

	/**
	 * Reads the default display through wm, so it depends on findView having run.
	 */
	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		return wm.getDefaultDisplay().getWidth();
	}

	@SuppressWarnings("deprecation")
	public int getScreenHeight() {
		return wm.getDefaultDisplay().getHeight();
	}

	private void initActionList() {
		VelritoLog.d("ObvaNiaActivity", "initActionList---start---");
		googlePayAction.getItem(uid, sv);

		VelritoLog.d("ObvaNiaActivity", "initActionList---end---");

	}

	/**
	 * The code is compared as text after concatenation with "", so both a number and a string 1000
	 * match. The casts throw on other types, and that exception is turned into DISS_NO_SKU. Only
	 * item_key is checked for being non-empty before billing setup starts.
	 */
	@Override
	public void requestSuccess(Form form) {
		Map object = form.getData();
		if ("1000".equals(object.get("code") + "")) {
			try {
				// This local shadows the field, which is assigned only once item_key has been
				// checked.
				String[] item_title = (String[]) object.get("item_title");
				String[] item_key = (String[]) object.get("item_key");
				String[] amount_hkd = (String[]) object.get("amount_hkd");
				String[] amount_usd = (String[]) object.get("amount_usd");
				if (item_key != null && item_key.length > 0) {
					this.item_title = item_title;
					coin_skus = item_key;
					coin_price = amount_hkd;
					money_item = amount_usd;

					mhelperStartSetup();
				} else {
					handler.sendEmptyMessage(DISS_NO_SKU);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(DISS_NO_SKU);
			}
		} else {
			handler.sendEmptyMessage(DISS_NO_SKU);
		}
	}

	@Override
	public void requestFail(Form form) {
		handler.sendEmptyMessage(DISS_NO_SKU);

	}

	/**
	 * Setup failure shows the closing dialog. On success, the names are checked, the grid is built
	 * and then the inventory query is triggered through the handler.
	 */
	private void mhelperStartSetup() {
		mHelper = new ObvaNiaUtil(VelritoGooglePayActivity.this);

		mHelper.enableDebugLogging(true);
		VelritoLog.e(TAG, "Starting setup.");
		mHelper.startSetup(new OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(ObvaNiaResult result) {

				VelritoLog.e(TAG, "Setup finished.");
				boolean isSuccess = result.isSuccess();
				if (!isSuccess) {
					handler.sendEmptyMessage(DISS_FINISH);
					return;
				} else {
					VelritoLog.e(TAG, "Setup successful. Querying inventory.");
					setDisplaySKU();
					initListView();
					handler.sendEmptyMessage(IAB_SETUP_FINSHED);
				}
			}
		});
		// The dismiss listener is registered only here, so dismissals before a good item list
		// leave currentPostion and the task alone.
		mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				currentPostion = -1;
				if (ordersRequestTask != null && ordersRequestTask.getStatus() != AsyncTask.Status.FINISHED) {
					ordersRequestTask.cancel(true);
				}

			}
		});
	}
}
