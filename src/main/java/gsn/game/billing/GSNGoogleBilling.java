/*
 * Connects a game client to Google Play in-app billing through an IabHelper, and reports every
 * result as a JSON string through HandleHelper.stopHandler under a purchase key or a
 * product-details key. openIAP stores the product ids and starts setup on the UI thread. A
 * successful setup queries the inventory, which publishes product details and any purchases still
 * owned. purchase starts the purchase flow only when no purchase is pending and no consume is
 * queued. purchaseSuccess queues a purchase for consumption, and consumes run one at a time, each
 * completion starting the next. The one shared instance is the listener for every helper callback.
 */
package gsn.game.billing;

import android.content.Intent;
import android.util.Log;

import gsn.game.ZingPlayActivity;
import gsn.zingplay.utils.HandleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GSNGoogleBilling implements
		IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnConsumeFinishedListener, IabHelper.OnIabSetupFinishedListener {

	final static String TAG = "GoogleBilling";
	final static String CLIENT_REQUEST_PURCHASE = "iap_purchase_state";
	final static String IAP_PRODUCT_DETAILS = "iap_products_detail";
	final static int IAP_REQUEST_CODE = 130889;
	/**
	 * Values of the "result" field sent to the client; the failure path can also send 4 when the
	 * user cancels.
	 */
	final static int RESULT_PURCHASE_SUCCESS = 1;
	final static int RESULT_PURCHASE_WAITING = 2;
	final static int RESULT_PURCHASE_ERROR = 3;
	final static boolean TEST_IAP_ASYNC = false;

	/**
	 * Set once a purchase has been handed to the client and cleared only when the consume queue
	 * drains; while it is true, onPurchaseItem refuses new purchases.
	 */
	boolean isWaitingFinish = false;
	/**
	 * True only after a successful setup; while false, purchase and open calls start
	 * initialization again instead of acting.
	 */
	boolean hasInit = false;

	static GSNGoogleBilling _inst;
	IabHelper mHelper;

	/**
	 * Purchases waiting to be consumed; the head entry is the one currently being consumed by the
	 * helper.
	 */
	List<Purchase> queueConsume;
	/**
	 * Grows with every initBilling call; ids are never removed or de-duplicated.
	 */
	List<String> productIds;

	public static GSNGoogleBilling instance() {
		if (_inst == null) {
			_inst = new GSNGoogleBilling();
		}
		return _inst;
	}

	public GSNGoogleBilling() {
		hasInit = false;
		queueConsume = new ArrayList<Purchase>();
		productIds = new ArrayList<String>();
	}

	/**
	 * Splits on commas and drops empty pieces, so "a,,b," adds a and b and "" adds nothing, which
	 * is how the retry paths call it; the ids are appended to those already stored.
	 */
	public void initBilling(String pIds) {
		// add products id
		String[] array = pIds.split(",",-1);
		for (int i = 0; i<array.length;i++)
		{
			if (!array[i].equalsIgnoreCase("")) {
				productIds.add(array[i]);
			}
		}
		
		
		
		// The helper must be built and set up on the UI thread; the setup outcome arrives in
		// onIabSetupFinished.
		ZingPlayActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					mHelper = new IabHelper(ZingPlayActivity.instance,
							ZingPlayActivity.instance.GOOGLE_IAP_CODE);
					mHelper.enableDebugLogging(true);
					mHelper.startSetup(instance());
					hasInit = false;
				} catch (Exception e) {
					Log.i(TAG, "init Billing error " + e.getMessage());
				}
			}
		});
	}

	public void onDestroy() {
		if (mHelper != null) {
			try {
				mHelper.dispose();
				mHelper = null;
				Log.d(TAG, "IAP destroy");
			} catch (Exception e) {
				Log.i(TAG, "destroy billing " + e.getMessage());
			}
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		// A null helper means onDestroy has already disposed it, so late callbacks are ignored.
		if (mHelper == null || result == null) {
			hasInit = false;
			return;
		}
		if (result.isSuccess()) {
			hasInit = true;
			try {
				mHelper.queryInventoryAsync(this);
			} catch (Exception e) {
				Log.i(TAG, "Query Inventory " + e.getMessage());
			}
		} else {
			hasInit = false;
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {

		// Walks backwards so that removing an entry does not shift the indices still to be
		// visited; entries match by object identity, not by SKU.
		for (int i = queueConsume.size() - 1; i >= 0; i--) {
			if (queueConsume.get(i) == purchase) {
				queueConsume.remove(i);
			}
		}

		// The next queued consume starts whether or not this one succeeded.
		if (queueConsume.size() > 0) {
			final Purchase p = queueConsume.get(0);
			ZingPlayActivity.instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Log.i(TAG, "Continue consume " + p.getSku());
						mHelper.consumeAsync(p, instance());
					} catch (Exception e) {
						Log.i(TAG, "Consume Continue Item " + p.getSku()
								+ " error " + e.getMessage());
					}
				}
			});
		} else {
			isWaitingFinish = false;
		}
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		if (mHelper == null || result == null || inv == null) {
			return;
		}
		if (!result.isSuccess()) {
			return;
		} else {
			try {
				// Product details are published only when the lookup for "inapp" items returns 0.
				int response = mHelper.querySkuDetails("inapp", inv, productIds);
				if (response == 0)
					callbackProductsDetail(inv);
			} catch (Exception e) {
				Log.i(TAG, "Response Product Details Error " + e.getMessage());
			}

			List<Purchase> p = inv.getAllPurchases();
			// Owned, unconsumed purchases are sent to the client and block new purchases until
			// purchaseSuccess consumes them all.
			if (p.size() > 0) {
				isWaitingFinish = true;
				callbackPurchaseWaitSuccess(inv.getAllPurchases());
			}
		}
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		if (mHelper != null && result.isSuccess()) {
			Log.i(TAG,
					"Purchase " + info.getOriginalJson() + " \n ##Sig: "
							+ info.getSignature() + "\n ## OrderId : "
							+ info.getOrderId() + "\n ## Payload : "
							+ info.getDeveloperPayload());

			isWaitingFinish = true;
			callbackPurchaseSuccess(info);
		} else {
			int error = RESULT_PURCHASE_ERROR;
			// For example, a cancelled flow sends {"result":4} and any other failure sends
			// {"result":3}.
			if (result.getResponse() == -1005) {
				// if user cancel purchase on google play system
				error = 4;
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("result", error);
				HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Must be forwarded from the activity so that the helper can finish a purchase flow it
	 * launched.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPurchaseItem(final String id) {
		if (hasInit) {
			// Refused while a purchase is unconsumed or any consume is queued; the client receives
			// {"result":2} instead.
			if (isWaitingFinish == false && queueConsume.size() <= 0) {
				ZingPlayActivity.instance.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						try {
							mHelper.launchPurchaseFlow(ZingPlayActivity.instance,
									id, IAP_REQUEST_CODE, instance(), "");
						} catch (Exception e) {
							// Releases the helper's in-progress marker so that later async calls
							// are not blocked by the failed launch.
							mHelper.flagEndAsync();
							Log.i(TAG, "onPurchaseItem " + id + " error "
									+ e.getMessage());
						}
					}
				});
			} else {
				JSONObject obj = new JSONObject();
				try {
					obj.put("result", RESULT_PURCHASE_WAITING);
				} catch (Exception e) {
				}
				HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
			}

		} else {
			// try to re initialize billing service
			initBilling("");
		}
	}

	public void onOpenBilling() {
		ZingPlayActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (hasInit == false) {
					// init billing service
					initBilling("");
				} else {
					try {
						mHelper.queryInventoryAsync(instance());
					} catch (Exception e) {
						Log.i(TAG, "Query Inventory error " + e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * When another consume is already queued, the purchase is only appended; onConsumeFinished
	 * starts it once those ahead of it finish.
	 */
	public void onConsumeItem(final Purchase p) {
		queueConsume.add(p);
		if (queueConsume.size() > 1) {
			Log.i(TAG, "Queue consume " + p.getSku());
		} else {
			ZingPlayActivity.instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Log.i(TAG, "Consume item " + p.getSku());
						mHelper.consumeAsync(p, instance());
					} catch (Exception e) {
						Log.i(TAG, "Consume Item " + p.getSku() + " error "
								+ e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Produces {"result":1,"num":1,"data0":json,"signature0":sig}, the same shape
	 * callbackPurchaseWaitSuccess uses for a list.
	 */
	public void callbackPurchaseSuccess(Purchase p) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", RESULT_PURCHASE_SUCCESS);
			obj.put("num", 1);
			obj.put("data" + 0, p.getOriginalJson());
			obj.put("signature" + 0, p.getSignature());
		} catch (Exception e) {
			Log.e(TAG, "generate purchase response error " + e.toString());
		}
		HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
	}

	/**
	 * The keys are indexed from 0, so three purchases give data0..data2 and
	 * signature0..signature2, with "num" set to 3.
	 */
	public void callbackPurchaseWaitSuccess(List<Purchase> list) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("result", RESULT_PURCHASE_SUCCESS);
			obj.put("num", list.size());
			for (int i = 0; i < list.size(); i++) {
				obj.put("data" + i, list.get(i).getOriginalJson());
				obj.put("signature" + i, list.get(i).getSignature());
			}
		} catch (Exception e) {
			Log.e(TAG, "generate list purchase response error " + e.toString());
		}
		HandleHelper.stopHandler(CLIENT_REQUEST_PURCHASE, obj.toString());
	}

	/**
	 * Maps each product id to its raw details JSON; if any id has no details, the exception is
	 * swallowed and nothing is sent.
	 */
	public void callbackProductsDetail(Inventory inv) {
		try {
			JSONObject obj = new JSONObject();
			for (int i=0; i<productIds.size();i++) {
				SkuDetails sku = inv.getSkuDetails(productIds.get(i));
				obj.put(productIds.get(i),sku.mJson);
			}

			System.out.println("PRODUCT DETAIL " + obj.toString());
			HandleHelper.stopHandler(IAP_PRODUCT_DETAILS, obj.toString());
		} catch (Exception e) {
		}
	}

	public static void openIAP(String pIds) {
		Log.i(TAG, "Open Google Billing");
		instance().initBilling(pIds);
	}

	public static void purchase(String id) {
		Log.i(TAG, "Purchase " + id);
		instance().onPurchaseItem(id);
	}

	/**
	 * Rebuilds the purchase from the client's raw JSON and signature; a parse failure is silently
	 * dropped and nothing is consumed.
	 */
	public static void purchaseSuccess(String data, String signature) {
		try {
			Purchase p = new Purchase("inapp", data, signature);
			instance().onConsumeItem(p);
		} catch (Exception e) {
		}

	}
}
