/*
 * Tests classification through the store: categories and saved entries of the first load, the
 * notification, reuse of saved entries with the store down, a page whose category marker is too
 * near its end, the Classify button's second request, and a new package with notifications off and
 * then on. Each test starts from AppTestCase's four apps and catalog.
 */
package com.calretia.smartfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calretia.phone.Phone;
import com.sun.net.httpserver.HttpServer;
import com.zalnonex.smartfoler.R;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassifyTest extends AppTestCase {

	@Test
	public void firstLoadClassifiesAndSavesSecondLoadIsFastAndSilent() throws Exception {
		AppsModel model = model();
		Phone.awaitClassified();
		// Settings was installed as a system app and has no catalog entry, yet it lands in SYSTEM.
		assertEquals("SYSTEM", keyOf(model, "com.android.settings"));
		// The catalog lists chess as GAME_BOARD, yet the key is GAME: a store category is mapped
		// to a broader key.
		assertEquals("GAME", keyOf(model, "com.example.chess"));
		assertEquals("WEATHER", keyOf(model, "com.example.radar"));
		// Homebrew has no catalog entry, so it stays UNCLASSIFIED.
		assertEquals("UNCLASSIFIED", keyOf(model, "com.example.homebrew"));
		assertEquals("GAME", PrefProvider.getAppInfo(app, "com.example.chess").getCategoryKey());
		assertTrue(PrefProvider.getIsClassifyComplete(app));
		// The notification left names the app and the category that its tap opens.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Two apps were classified and the order of their notifications can vary, so the expected
		// text is picked by the category that the tap intent carries.
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		String tapped = shadowOf(shown.contentIntent).getSavedIntent()
				.getStringExtra(ShortcutUtils.EXTRA_CATEGORY);
		assertEquals("GAME".equals(tapped)
				? app.getString(R.string.noti_msg_classify, "Chess Board", "Games")
				: app.getString(R.string.noti_msg_classify, "Rain Radar", "Weather"),
				shadowOf(shown).getContentText());

		// Next start: the store is gone, so every category comes from the saved entries, and
		// the load is silent: no per-app events, only the reload-complete one.
		store.stop();
		// Only MainAppState is dropped; preferences remain, and that is what lets the saved
		// categories come back with no store.
		restartProcess();
		model = model();
		Phone.awaitClassified();
		assertEquals("GAME", keyOf(model, "com.example.chess"));
		assertEquals("WEATHER", keyOf(model, "com.example.radar"));
		final List<Integer> states = new ArrayList<Integer>();
		// The listener is set after the restart load has finished, so it records only the reload
		// started below.
		model.setOnAppModelStateChangeListener(new AppsModel.OnAppModelStateChangeListener() {
			@Override
			public void onAppModelStateChange(int state, AppInfo ai) {
				states.add(state);
			}
		});
		// The flag passed here is the saved classify-complete value, which was asserted true
		// above.
		model.startAppInfoLoading(PrefProvider.getIsClassifyComplete(app));
		Phone.awaitClassified();
		// Any per-app event would add an entry; the list holds only state 1.
		assertEquals("[1]", states.toString());
	}

	@Test
	public void savedAppListComesBackWithItsPackagesAndCategories() {
		// Nothing has been saved yet in a fresh test, so the answer is null, not an empty list.
		assertNull(PrefProvider.getAppsInfoList(app));
		PrefProvider.setAppsInfoList(app, Arrays.asList(new AppInfo("a.b", "GAME"), new AppInfo("c.d", "TOOLS")));
		List<AppInfo> saved = PrefProvider.getAppsInfoList(app);
		assertEquals(2, saved.size());
		// Both package and category come back, in the order they were saved.
		assertEquals("a.b GAME", saved.get(0).getPackageName() + " " + saved.get(0).getCategoryKey());
		assertEquals("c.d TOOLS", saved.get(1).getPackageName() + " " + saved.get(1).getCategoryKey());
	}

	@Test
	public void markerTooNearThePageEndLeavesTheAppUnclassified() throws Exception {
		// Port 0 lets the system choose a free loopback port; the chosen port is read back for the
		// URL.
		HttpServer shortPages = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		shortPages.createContext("/", exchange -> {
			// The whole page is the category link, so nothing follows the marker except the rest
			// of that one tag.
			byte[] page = "<a class=\"document-subtitle category\" href=\"/store/apps/category/WEATHER\">w</a>"
					.getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		shortPages.start();
		// Set before the model is first used, so the first load asks this server rather than the
		// StoreServer from setup.
		System.setProperty(MarketHttpClient.STORE_URL_PROPERTY,
				"http://127.0.0.1:" + shortPages.getAddress().getPort() + "/details");
		try {
			Phone.awaitClassified();
			assertEquals("UNCLASSIFIED", keyOf(model(), "com.example.radar"));
		} finally {
			// stop(0) closes at once; in finally it also runs when an assertion fails.
			shortPages.stop(0);
		}
	}

	@Test
	public void classifyButtonAsksTheStoreAgainAboutUnclassifiedApps() throws Exception {
		MainActivity main = startMain().get();
		assertEquals("UNCLASSIFIED", keyOf(model(), "com.example.homebrew"));

		// The entry is added only after the first load has left homebrew unclassified, so only a
		// second store request can give TOOLS.
		catalog.put("com.example.homebrew", "TOOLS");
		assertTrue(main.findViewById(R.id.button_classify).isEnabled());
		main.findViewById(R.id.button_classify).performClick();
		// Polls for up to 200 × 50 ms = 10 s and stops early once TOOLS appears.
		for (int i = 0; i < 200 && !"TOOLS".equals(keyOf(model(), "com.example.homebrew")); i++) {
			Thread.sleep(50);
		}
		assertEquals("TOOLS", keyOf(model(), "com.example.homebrew"));
	}

	@Test
	public void newPackageIsClassifiedAndNotifiedOnlyWhenNotificationsAreOn() throws Exception {
		// Turned off before the first load, so that load posts nothing and the count below is 0.
		PrefProvider.setEnableNotification(app, false);
		AppsModel model = model();
		Phone.awaitClassified();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		PrefProvider.setEnableNotification(app, true);

		Phone.install(app, "com.example.mail", "Quick Mail", false);
		catalog.put("com.example.mail", "COMMUNICATION");
		// Asks for this one package directly; no package broadcast is sent.
		model.startloadNewApp("com.example.mail");
		// The notification follows the category.
		for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals("COMMUNICATION", keyOf(model, "com.example.mail"));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.noti_msg_classify, "Quick Mail", "Communication"),
				shadowOf(notification).getContentText());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// Tapping opens MainActivity at the new app's category.
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("COMMUNICATION", tap.getStringExtra("EXTRA_CATEGORY"));
	}
}
