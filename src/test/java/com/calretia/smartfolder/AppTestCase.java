/*
 * Base class for the Robolectric tests. Before each test it clears, by reflection, the statics
 * that would outlive a test in the same JVM: the MainAppState and PlayStoreHelper singletons, the
 * premium flag, and AppStatusTracker's start count and listeners. It then installs four launcher
 * apps, one of them a system app, starts a StoreServer on the catalog map and points
 * MarketHttpClient at it through a system property; after each test the server is stopped. The
 * helpers read the live apps model, start the main activity and wait for classification, and find
 * the category that holds a package.
 */
package com.calretia.smartfolder;

import android.app.Application;

import com.calretia.billing.PlayStoreHelper;
import com.calretia.phone.Phone;
import com.calretia.store.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A phone with four launcher apps and the store stand-in; statics reset for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected Application app;
	/**
	 * Settings and homebrew get no entry here, so only chess and radar have a store category.
	 */
	protected Map<String, String> catalog = new ConcurrentHashMap<String, String>();
	protected StoreServer store;

	@Before
	public void setUpPhone() throws Exception {
		set(MainAppState.class, null, "INSTANCE", null);
		set(PlayStoreHelper.class, null, "INSTANCE", null);
		set(PlayStoreHelper.class, null, "mIsPremium", false);
		set(AppStatusTracker.class, AppStatusTracker.get(), "mStarted", 0);
		Field listeners = AppStatusTracker.class.getDeclaredField("mListeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(AppStatusTracker.get())).clear();

		app = RuntimeEnvironment.getApplication();
		Phone.install(app, "com.android.settings", "Settings", true);
		Phone.install(app, "com.example.chess", "Chess Board", false);
		Phone.install(app, "com.example.radar", "Rain Radar", false);
		Phone.install(app, "com.example.homebrew", "Homebrew Tool", false);
		catalog.put("com.example.chess", "GAME_BOARD");
		catalog.put("com.example.radar", "WEATHER");
		store = new StoreServer(catalog);
		// Set after the server has started, so detailsUrl can include its port.
		System.setProperty(MarketHttpClient.STORE_URL_PROPERTY, store.detailsUrl());
	}

	@After
	public void stopStore() {
		store.stop();
	}

	/**
	 * target is null for a static field and the owning object for an instance field; private
	 * fields work because of setAccessible.
	 */
	protected static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** A new process: the app state is made again on the next use. */
	protected static void restartProcess() throws Exception {
		set(MainAppState.class, null, "INSTANCE", null);
	}

	protected AppsModel model() {
		return MainAppState.getInstance().getAppsModel();
	}

	protected ActivityController<MainActivity> startMain() throws Exception {
		// setup() drives the activity through create, start and resume; awaitClassified then lets
		// the load that the start began finish before the test reads any view.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.awaitClassified();
		return main;
	}

	protected static String keyOf(AppsModel model, String packageName) {
		for (AppCategory cat : model.getAppCategoryList()) {
			// The loop walks a copy, not the live list, because the loading may still change that
			// list.
			for (AppInfo info : new ArrayList<AppInfo>(cat.getAppInfoList())) {
				if (info.getPackageName().equals(packageName)) {
					return cat.getKey();
				}
			}
		}
		// null when no category holds the package, as for an app not yet loaded.
		return null;
	}
}
