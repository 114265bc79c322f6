/*
 * Robolectric tests of the premium flow as seen from MainActivity. The key menu item opens a
 * dialog whose message depends on premium state, and the dialog's buttons start a purchase, open a
 * store link, or show a toast when no store activity answers. Owned purchases are set through
 * IabHelper and cleared after every test, so one test's purchase never makes the next one premium.
 * Further tests cover premium surviving a restart, the attention dialog's start count, and
 * MarketUtils' store links.
 */
package com.calretia.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import com.calretia.phone.Phone;
import com.calretia.smartfolder.AppTestCase;
import com.calretia.smartfolder.MainActivity;
import com.calretia.smartfolder.MarketUtils;
import com.calretia.smartfolder.PrefProvider;
import com.zalnonex.smartfoler.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PremiumTest extends AppTestCase {

	@After
	public void ownNothing() {
		IabHelper.clearOwnedPurchases();
	}

	private static AlertDialog clickKeyItem(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_item_key);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button handlers may post work to the main looper; idling it runs that work before the
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void unpaidGetsTheBuyDialogWhosePurchaseFailsAndRateOpensTheStore() throws Exception {
		MainActivity main = startMain().get();
		AlertDialog buy = clickKeyItem(main);
		assertEquals(main.getString(R.string.pref_buy_prime_version_summary), shadowOf(buy).getMessage().toString());
		// With nothing owned, the purchase started by the positive button ends without premium, in
		// the helper and in the saved preference alike.
		click(buy, DialogInterface.BUTTON_POSITIVE);
		assertFalse(PlayStoreHelper.getInstance().isPremium());
		assertFalse(PrefProvider.getPremium(app));

		click(clickKeyItem(main), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.zalnonex.smartfoler",
				shadowOf(main).getNextStartedActivity().getDataString());

		// A phone without a store app gets a toast.
		shadowOf(app).checkActivities(true);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
		// no activity resolves, so the tap ends in the app_not_available toast.
		click(clickKeyItem(main), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(main.getString(R.string.app_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void premiumFromTheInventoryIsKeptAndLiftsTheShortcutLimit() throws Exception {
		// Owned before the activity starts, so the billing setup run from onCreate finds premium
		// in the inventory.
		IabHelper.addOwnedPurchase("premium");
		MainActivity main = startMain().get();
		assertTrue(PrefProvider.getPremium(app));
		assertEquals(main.getString(R.string.pref_but_prime_unlock_msg),
				shadowOf(clickKeyItem(main)).getMessage().toString());

		// With eight shortcuts already counted and the eighth tab selected, the shortcut action
		// must still send an install broadcast under premium, and the stored count stays at 8.
		PrefProvider.setShortcutCount(app, 8);
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(7);
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		shadowOf(main).clickMenuItem(R.id.action_shortcut);
		assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
		assertEquals(8, PrefProvider.getShortcutCount(app));

		// A restart reads the saved state before billing answers.
		set(PlayStoreHelper.class, null, "INSTANCE", null);
		set(PlayStoreHelper.class, null, "mIsPremium", false);
		// Clearing the singleton and its cached flag by reflection forces getInstance to rebuild,
		// so this true value has to come from the saved premium state.
		assertTrue(PlayStoreHelper.getInstance().isPremium());
	}

	@Test
	public void attentionDialogShowsOnTheThirdStart() throws Exception {
		// Each startMain counts as one start, with restartProcess in between; no dialog appears
		// after the first two.
		startMain();
		restartProcess();
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		restartProcess();
		MainActivity main = startMain().get();
		// On the third start the dialog is already showing and, with nothing owned, carries the
		// buy message.
		AlertDialog attention = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(attention.isShowing());
		assertEquals(main.getString(R.string.pref_buy_prime_version_summary),
				shadowOf(attention).getMessage().toString());
	}

	@Test
	public void marketUtilsFindsTheKeyAppAndOpensItsStoreLinks() throws Exception {
		MainActivity main = startMain().get();
		// The key package is absent until Phone installs it.
		assertFalse(MarketUtils.isPackageExisted(app));
		Phone.install(app, "com.calretia.smartdrawerkey", "Key", false);
		assertTrue(MarketUtils.isPackageExisted(app));

		// In the buy dialog, positive opens com.calretia.smartdrawerkey's store page and neutral
		// opens com.calretia.smartdrawer's; the thank-you dialog's positive also opens the key
		// package.
		click(MarketUtils.createBuyDialog(main).show(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.calretia.smartdrawerkey",
				shadowOf(main).getNextStartedActivity().getDataString());
		click(MarketUtils.createBuyDialog(main).show(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.calretia.smartdrawer",
				shadowOf(main).getNextStartedActivity().getDataString());
		click(MarketUtils.createThankyouDialog(main).show(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.calretia.smartdrawerkey",
				shadowOf(main).getNextStartedActivity().getDataString());

		// Once unresolved intents throw, the buy dialog's neutral button ends in the
		// app_not_available toast.
		shadowOf(app).checkActivities(true);
		click(MarketUtils.createBuyDialog(main).show(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(main.getString(R.string.app_not_available), ShadowToast.getTextOfLatestToast());
	}
}
