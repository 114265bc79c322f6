/*
 * Stand-in for a phone, run by the README's start command: the host is Robolectric. It installs
 * the launcher apps of apps.txt, starts the store stand-in with catalog.txt and points the app at
 * it, launches the app's launcher activity, waits until every app is classified, then prints what
 * the main screen shows and saves a screenshot to target/main-screen.png.
 */
package com.calretia.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calretia.smartfolder.AppInfo;
import com.calretia.smartfolder.AppsModel;
import com.calretia.smartfolder.MainActivity;
import com.calretia.smartfolder.MainAppState;
import com.calretia.smartfolder.MarketHttpClient;
import com.calretia.smartfolder.PrefProvider;
import com.calretia.store.StoreServer;
import com.loopj.android.http.AsyncHttpClient;
import com.zalnonex.smartfoler.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	public static final int ICON = 0x7f7f0001;

	/** Installs a launcher app with a one-colour bitmap icon. */
	public static void install(Context context, String packageName, String label, boolean system) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.nonLocalizedLabel = label;
		app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = packageName;
		activity.name = packageName + ".Main";
		activity.applicationInfo = app;
		activity.nonLocalizedLabel = label;
		activity.icon = ICON;
		activity.exported = true;
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		shadowOf(context.getPackageManager()).installPackage(info);
		shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);

		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(context.getPackageManager()).addIntentFilterForActivity(
					new ComponentName(packageName, activity.name), launcher);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// Unlike a real phone's app icons, each icon here is one solid 48×48 colour taken from the
		// low 24 bits of the package name's hash, made fully opaque by the 0xFF000000 mask.
		icon.eraseColor(0xFF000000 | (packageName.hashCode() & 0xFFFFFF));
		shadowOf(context.getPackageManager()).addDrawableResolution(packageName, ICON,
				new BitmapDrawable(context.getResources(), icon));
	}

	/**
	 * Runs the main looper until every launcher app is in a category and saved, and every store
	 * answer is handled (its notification sent), at most 30 s.
	 */
	public static void awaitClassified() throws Exception {
		AppsModel model = MainAppState.getInstance().getAppsModel();
		// A real phone would not be polled like this: 600 rounds with a 50 ms sleep each give the
		// 30 s cap, plus the time spent idling the looper.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper();
			if (!model.isLoading()
					&& model.getCategoriedAppsNumber() >= model.getTotalAppsNumber()
					&& saved(model) && storeRequestsRunning() == 0) {
				break;
			}
			Thread.sleep(50);
		}
		// The last callbacks are posted just after the counts are reached.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	/** The store requests that MarketHttpClient has started and not yet handled to the end. */
	private static long storeRequestsRunning() throws Exception {
		Field client = MarketHttpClient.class.getDeclaredField("client");
		client.setAccessible(true);
		Field pool = AsyncHttpClient.class.getDeclaredField("threadPool");
		pool.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(client.get(null));
		// The tasks submitted minus the tasks finished; ThreadPoolExecutor gives both counts only
		// as approximations.
		return requests.getTaskCount() - requests.getCompletedTaskCount();
	}

	private static boolean saved(AppsModel model) {
		for (AppInfo info : model.getAllAppsInfoList()) {
			if (PrefProvider.getAppInfo(MainAppState.getInstance().getContext(),
					info.getPackageName()) == null) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (String line : Files.readAllLines(new File("stubs/phone/apps.txt").toPath(),
				StandardCharsets.UTF_8)) {
			String[] app = line.split(",");
			// A line counts only when it splits into exactly three fields and does not start with
			// #, and the third field must be exactly "system" to mark a system app.
			if (app.length == 3 && !line.startsWith("#")) {
				install(context, app[0], app[1], "system".equals(app[2]));
			}
		}
		StoreServer store = new StoreServer(StoreServer.readCatalog(new File("stubs/store/catalog.txt")));
		System.setProperty(MarketHttpClient.STORE_URL_PROPERTY, store.detailsUrl());
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			awaitClassified();

			System.out.println("== Smart Folder on the stand-in phone ==");
			StringBuilder tabs = new StringBuilder();
			ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
			for (int i = 0; i < strip.getChildCount(); i++) {
				tabs.append(i == 0 ? "" : " | ").append(((TextView) strip.getChildAt(i)).getText());
			}
			System.out.println("Tabs: " + tabs);
			System.out.println("Drawer:");
			ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
			for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
				View row = drawer.getAdapter().getView(i, null, drawer);
				System.out.println(String.format("  %-22s %s",
						((TextView) row.findViewById(R.id.textView_category)).getText(),
						((TextView) row.findViewById(R.id.textView_counter)).getText()));
			}
			System.out.println("Progress: "
					+ ((TextView) main.findViewById(R.id.textView_progress)).getText());

			View screen = main.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File file = new File("target/main-screen.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getPath());
		} finally {
			store.stop();
		}
	}
}
