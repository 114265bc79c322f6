/*
 * Tests the settings screen and the package-added receiver. One click on each of four preferences
 * flips its stored value, and the skip-empty change restarts MainActivity in a cleared task that
 * then shows only categories with apps. Added packages reload the model only when auto-classify is
 * on and, if Wi-Fi only is set, Wi-Fi is connected.
 */
package com.calretia.smartfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.calretia.phone.Phone;
import com.zalnonex.smartfoler.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

public class SettingsTest extends AppTestCase {

	@SuppressWarnings("deprecation")
	@Test
	public void settingsReachPrefProviderAndSkipEmptyRestartsTheMainScreen() throws Exception {
		Phone.awaitClassified();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (String key : new String[] { "notification", "auto_classify", "classify_only_wifi", "skip_empty" }) {
			Preference pref = settings.findPreference(key);
			// Each of the four starts at its default, so one click turns it to the opposite value,
			// as the asserts below check.
			pref.performClick(settings.getPreferenceScreen());
		}
		assertFalse(PrefProvider.getEnableNotification(app));
		assertFalse(PrefProvider.getAutoClassification(app));
		assertFalse(PrefProvider.getClassifyUnderWifi(app));
		assertTrue(PrefProvider.getSkipEmpty(app));

		// The next started activity is the restart; FLAG_ACTIVITY_CLEAR_TASK makes it replace the
		// old main screen instead of stacking a second one.
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Opened at System, as a notification or a folder's Open button asks.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				restart.putExtra(ShortcutUtils.EXTRA_CATEGORY, "SYSTEM")).setup().get();
		// Only Games, System, Unclassified and Weather have apps.
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// With skip-empty on, only 4 of the 29 categories remain; System is index 1 of them, after
		// Games, and both the pager and the drawer open there.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, drawer.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, drawer.getCheckedItemPosition());
	}

	@Test
	public void packageChangeReloadsOnlyWhenAutoClassifyAndTheWifiRuleAllow() throws Exception {
		Phone.awaitClassified();
		// Wi-Fi only (the default) without Wi-Fi: nothing.
		assertNull(addPackage("com.android.clock"));
		// Auto-classify off: nothing.
		PrefProvider.setAutoClassification(app, false);
		// Wi-Fi only is turned off as well, so auto-classify being off is the only thing that can
		// block this attempt.
		PrefProvider.setClassifyUnderWifi(app, false);
		assertNull(addPackage("com.android.clock"));
		// Auto-classify on, Wi-Fi only off: reload.
		PrefProvider.setAutoClassification(app, true);
		// The same package on its third attempt is now loaded; it was installed as a system app,
		// so it lands in SYSTEM.
		assertEquals("SYSTEM", addPackage("com.android.clock"));
		// Wi-Fi only with Wi-Fi connected: reload.
		PrefProvider.setClassifyUnderWifi(app, true);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is registered with the shadow, so the Wi-Fi rule is met.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		// A different package, because clock is already in the model.
		assertEquals("SYSTEM", addPackage("com.android.phone"));
	}

	private String addPackage(String packageName) throws Exception {
		Phone.install(app, packageName, packageName, true);
		// Delivered as the system does: to the receiver that the manifest declares for it.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
		// The receiver is found through the manifest rather than named, and exactly one must
		// match.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
				.onReceive(app, added);
		// Waits for any load the receiver started; if none started, the package is in no category
		// and keyOf gives null.
		Phone.awaitClassified();
		return keyOf(model(), packageName);
	}
}
