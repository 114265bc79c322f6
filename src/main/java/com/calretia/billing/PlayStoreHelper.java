/*
 * Tracks whether the premium upgrade has been bought, and builds dialogs that either open the
 * store listing or start the in-app purchase. The shared instance loads the premium flag from
 * PrefProvider when it is built. startSetup creates the static IabHelper and, once setup succeeds,
 * queries the items the user owns; the inventory listener then rewrites the flag and saves it
 * back. A purchase started from the buy dialog reports to the purchase listener, and its activity
 * result must be passed to handleActivityResult so the flow can finish. mHelper and mIsPremium are
 * static, so every instance shares them.
 */
package com.calretia.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.calretia.smartfolder.MainApp;
import com.calretia.smartfolder.PrefProvider;
import com.zalnonex.smartfoler.R;

public class PlayStoreHelper {
	/**
	 * Passed to enableDebugLogging in startSetup.
	 */
	public static final boolean DEBUG = false;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static PlayStoreHelper INSTANCE;
	// Debug tag, for logging
	protected static final String TAG = "MarketUtils";

	// The helper object
	static IabHelper mHelper;

	// Base app url
	private static final String MARKET_LINK_PAY = "market://details?id=com.zalnonex.smartfoler";
	private static final String MARKET_LINK_FREE = "market://details?id=com.zalnonex.smartfoler";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// SKUs for our products: the premium upgrade (non-consumable)
	static final String SKU_PREMIUM = "premium";

	// premium version is purchase
	static boolean mIsPremium = false;

	// Base64-encoded licensing public key of the app
	static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/**
	 * A failed query leaves both the flag and the stored preference as they were.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null)
				return;
			if (!result.isFailure()) {
				Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				// Premium needs both a purchase for the premium SKU and a passing
				// verifyDeveloperPayload.
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				// Saved so the next construction starts from this result.
				PrefProvider.setPremium(MainApp.getInstance(), mIsPremium);
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Unlike the inventory listener, this sets only the in-memory flag; the stored preference
		// catches up on the next successful inventory query.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// A purchase of any other SKU is logged as successful but changes nothing.
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				mIsPremium = true;
			}
		}
	};

	public static PlayStoreHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PlayStoreHelper();
		}
		return INSTANCE;
	}

	/**
	 * Each construction reloads the shared static flag from preferences, replacing whatever value
	 * it held in memory.
	 */
	public PlayStoreHelper() {
		mIsPremium = PrefProvider.getPremium(MainApp.getInstance());
	}

	/**
	 * mHelper is assigned only in startSetup, so that must have run first; the host activity's
	 * onActivityResult has to forward its results here.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The intent carries only a market: URI, so the system picks whichever app handles it; if none
	 * does, a short toast is shown instead of letting the exception escape.
	 */
	public final void gotToMarketPay(Context context) {

		Intent intent = new Intent();
		intent.setData(Uri.parse(MARKET_LINK_PAY));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	public final void gotToMarketFree(Context context) {

		Intent intent = new Intent();
		intent.setData(Uri.parse(MARKET_LINK_FREE));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.app_not_available, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the stored value until a listener overwrites it.
	 */
	public boolean isPremium() {
		return mIsPremium;
	}

	/**
	 * Builds a dialog that offers to rate the app on the market.
	 */
	public AlertDialog.Builder createThankyouDialog(final Activity act) {
		// The dialog from create() is discarded, so the caller gets the builder and must call
		// create() or show() itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.pref_buy_prime_version).setMessage(R.string.pref_but_prime_unlock_msg)
				.setPositiveButton(R.string.btn_rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						gotToMarketFree(act);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		return builder;
	}

	/**
	 * Builds a dialog that offers to rate the app or to buy the premium upgrade.
	 */
	public AlertDialog.Builder createBuyDialog(final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(R.string.pref_buy_prime_version).setMessage(R.string.pref_buy_prime_version_summary)
				.setNeutralButton(R.string.btn_rate, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						gotToMarketFree(act);
					}
				}).setPositiveButton(R.string.btn_pay_store, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String payload = "";
						// Passes 10001, the same value as RC_REQUEST; the outcome reaches
						// mPurchaseFinishedListener.
						mHelper.launchPurchaseFlow(act, SKU_PREMIUM, 10001, mPurchaseFinishedListener, payload);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
		return builder;
	}

	public void startSetup(Context act) {

		// Every call replaces the static helper, so listeners still pending from an earlier setup
		// see the new one.
		mHelper = new IabHelper(act, base64EncodedPublicKey);
		mHelper.enableDebugLogging(DEBUG);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// If setup fails, no inventory query runs and mIsPremium keeps the stored value.
				if (!result.isSuccess()) {
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	static void setWaitScreen(Activity act, boolean set) {
	}

	/** Logs the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		Log.d(TAG, "payload=" + payload);
		return true;
	}

	/**
	 * Only logs the message; the user sees nothing.
	 */
	static void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}
}
