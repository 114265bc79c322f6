/*
 * Stand-in for the in-app billing helper: the billing service is not rebuilt here. It answers
 * unpaid: setup succeeds, the inventory holds no purchase and every purchase flow fails. Only a
 * test's own call to addOwnedPurchase makes the inventory hold a purchase.
 */
package com.calretia.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	/** For tests only: the inventory will hold a purchase of this sku. */
	static void addOwnedPurchase(String sku) {
		sOwned.put(sku, new Purchase(sku, ""));
	}

	/** For tests only: the inventory holds nothing again. */
	static void clearOwnedPurchases() {
		sOwned.clear();
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// Calls back at once with success; the real helper first binds to the billing service and
		// calls back later.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Answers at once on the calling thread, unlike the real helper, which queries on a
		// background thread.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."),
				new Inventory(new HashMap<String, Purchase>(sOwned)));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing is not available."), null);
	}

	/** No purchase flow ever waits for an activity result here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
