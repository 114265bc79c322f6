/*
 * Sorts the device's launcher activities into categories and keeps the result in memory for the
 * UI. startAppInfoLoading queries the package manager, builds one AppCategory per resource key,
 * and a worker thread hands each activity to loadAppInfo. loadAppInfo reuses a category stored by
 * PrefProvider, files system packages under SYSTEM, or asks MarketHttpClient and parses the
 * category out of the response. Each new result is added to its category, saved, and reported to
 * listeners on the main thread.
 */
package com.calretia.smartfolder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.zalnonex.smartfoler.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class AppsModel {
	private static final String TAG = "AppsModel";

	private static final boolean DEBUG_LOADER = false;

	public static String ACTION_APP_CATEGORIZED = "ACTION_APP_CATEGORIZED";

	private static final String KEY_UNCLASSIFIED = "UNCLASSIFIED";
	private static final String KEY_SYSTEM = "SYSTEM";
	private static final String KEY_ALL = "ALL";

	/**
	 * States passed to OnAppModelStateChangeListener: STATE_APP_CATEGORIZED comes with the AppInfo
	 * just filed, STATE_MODEL_RELOAD_COMPLETE with null after the loader loop ends.
	 */
	public static final int STATE_APP_CATEGORIZED = 0;
	public static final int STATE_MODEL_RELOAD_COMPLETE = 1;

	public interface OnAppModelStateChangeListener {
		public void onAppModelStateChange(int state, AppInfo ai);
	}

	public interface OnAppModelReloadListener {
		public void onAppModelReload(int number);
	}

	/**
	 * Launcher activities from the last startAppInfoLoading query; null until that first runs, so
	 * getTotalAppsNumber and startUnclassifyAppInfoLoading need a load to have started.
	 */
	private List<ResolveInfo> mAllApps;
	/**
	 * One AppCategory per key, in resource order; worker threads add AppInfo entries to these
	 * categories while main-thread readers iterate them.
	 */
	private volatile List<AppCategory> mCatList;

	private Context mContext;
	private Handler mMainHandler;

	/**
	 * Parallel arrays from resources: the key at index i belongs to the title at index i, which is
	 * why the constructor rejects arrays of different length.
	 */
	private String[] CATEGORIES_KEY;
	private String[] CATEGORIES_TITLE;
	private String[] mResultCategoryTitles;
	private String[] mResultCategoryKeys;

	/**
	 * Set when a full load starts and cleared by LoaderRunnable when it ends; startAppInfoLoading
	 * or startUnclassifyAppInfoLoading called in between does nothing.
	 */
	private boolean mIsLoading = false;
	private boolean mIsSilent;

	private List<OnAppModelStateChangeListener> mListeners;
	private List<OnAppModelReloadListener> mReloadListeners;

	public AppsModel(Context context) {
		mContext = context;
		mMainHandler = new Handler(mContext.getMainLooper());
		mListeners = new ArrayList<OnAppModelStateChangeListener>();
		mReloadListeners = new ArrayList<OnAppModelReloadListener>();
		mPackageManager = mContext.getPackageManager();

		// init key and title
		CATEGORIES_KEY = mContext.getResources().getStringArray(
				R.array.app_categories_value);
		CATEGORIES_TITLE = mContext.getResources().getStringArray(R.array.app_categories);

		mResultCategoryTitles = CATEGORIES_TITLE;
		mResultCategoryKeys = CATEGORIES_KEY;

		if (CATEGORIES_KEY.length != CATEGORIES_TITLE.length) {
			throw new RuntimeException("keys are not match with title");
		}

		mCatList = new ArrayList<AppCategory>();
		mIsSilent = false;

		mBuilder = new NotificationCompat.Builder(context);
	}

	/**
	 * Listeners are added and iterated under the list's own lock, so notifyOthers on a worker
	 * thread never walks the list while it changes.
	 */
	public void setOnAppModelStateChangeListener(OnAppModelStateChangeListener l) {
		synchronized (mListeners) {
			mListeners.add(l);
		}
	}

	public void removeOnAppModelStateChangeListener(OnAppModelStateChangeListener l) {
		synchronized (mListeners) {
			mListeners.remove(l);
		}
	}

	public void setOnAppModelReloadListener(OnAppModelReloadListener l) {
		synchronized (mReloadListeners) {
			mReloadListeners.add(l);
		}
	}

	public String[] getCategoryTitles() {
		return mResultCategoryTitles;
	}

	public String[] getCategoryKeys() {
		return mResultCategoryKeys;
	}

	/**
	 * Loads a single package on a new thread: it queries all launcher activities again and passes
	 * each one from packageName to loadAppInfo, so a package with two launcher activities gets two
	 * entries. It does not touch mIsLoading or mAllApps.
	 */
	public void startloadNewApp(final String packageName) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = getLauncherIntent();
				final List<ResolveInfo> list = mContext.getApplicationContext()
						.getPackageManager().queryIntentActivities(mainIntent, 0);

				for (ResolveInfo info : list) {
					if (info.activityInfo.packageName.equals(packageName)) {
						loadAppInfo(info);
					}
				}
			}
		});
		t.start();
	}

	private Intent getLauncherIntent() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return mainIntent;
	}

	public boolean isLoading() {
		return mIsLoading;
	}

	/**
	 * Queries launcher activities on the calling thread, then classifies them on a new
	 * LoaderRunnable thread. isSilent comes from MainAppState, which passes true once a previous
	 * classification has completed.
	 */
	public void startAppInfoLoading(boolean isSilent) {
		if (mIsLoading) {
			return;
		}
		mIsLoading = true;
		mIsSilent = isSilent;

		// The key array must contain UNCLASSIFIED and SYSTEM, because loadAppInfo and updateModel
		// look up categories by these keys. The new list replaces the old one whole, so readers on
		// other threads never see it half built.
		List<AppCategory> catList = new ArrayList<AppCategory>();
		for (int i = 0; i < CATEGORIES_KEY.length; i++) {
			catList.add(new AppCategory(CATEGORIES_TITLE[i], CATEGORIES_KEY[i]));
		}
		mCatList = catList;

		Intent mainIntent = getLauncherIntent();
		mAllApps = mContext.getApplicationContext()
				.getPackageManager().queryIntentActivities(mainIntent, 0);

		new Thread(new LoaderRunnable(mContext)).start();
		return;
	}

	/**
	 * Forces a new lookup for apps stored as UNCLASSIFIED: for each app from the last load it
	 * clears the stored entry, so loadAppInfo misses its fast path and asks again, then starts a
	 * full non-silent load from the worker thread.
	 */
	public void startUnclassifyAppInfoLoading() {
		if (mIsLoading) {
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				for (ResolveInfo info : mAllApps) {
					AppInfo appinfo = PrefProvider.getAppInfo(mContext,
							info.activityInfo.packageName);
					if (appinfo != null &&
							appinfo.getCategoryKey().equals(KEY_UNCLASSIFIED)) {
						PrefProvider.setAppInfo(mContext,
								info.activityInfo.packageName, null);
					}
				}
				startAppInfoLoading(false);
			}

		}).start();
	}

	public String getCategoryKey(int position) {
		String key = CATEGORIES_KEY.length <= position ?
				null : CATEGORIES_KEY[position];
		return key;
	}

	/**
	 * @return category key string found in the given text
	 */
	private String getCategoryKey(String text) {
		// Returns the first key, in array order, that occurs anywhere in text, else UNCLASSIFIED.
		// If one key is contained in another and comes earlier in the array, text holding the
		// longer key matches the shorter one.
		String key = KEY_UNCLASSIFIED;

		for (String categoryKey : CATEGORIES_KEY) {
			if (text.contains(categoryKey)) {
				key = categoryKey;
				break;
			}
		}
		return key;
	}


	/**
	 * @return category title string by category key
	 */
	public String getCategoryTitle(String categoryKey) {
		String title = "";

		for (AppCategory cat : mCatList) {
			if (cat.getKey().equals(categoryKey)) {
				title = cat.getTitle();
				break;
			}
		}
		return title;
	}


	/**
	 * @return category position by category key
	 */
	public int getCategoryPosition(String categoryKey) {
		// An unknown key yields 0, the same as a match on the first category.
		int pos = 0;

		for (int i = 0; i < mCatList.size(); i++) {
			if (mCatList.get(i).getKey().equals(categoryKey)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	public List<AppCategory> getAppCategoryList() {
		// Copies the list but not the categories, so callers see later additions to each
		// AppCategory.
		ArrayList<AppCategory> catList = new ArrayList<AppCategory>(mCatList);

		return catList;
	}

	public List<AppCategory> getAppCategoryListSkipEmpty() {
		ArrayList<AppCategory> catList = new ArrayList<AppCategory>();

		for (AppCategory cat : mCatList) {
			if (cat.getAppInfoList().size() > 0) {
				catList.add(cat);
			}
		}

		return catList;
	}

	/**
	 * Linear search by key; returns null when no category has that key. Callers such as
	 * updateModel call into the result directly, so the keys they pass must be in CATEGORIES_KEY.
	 */
	private AppCategory getAppCategory(String categoryKey) {
		AppCategory cat = null;
		for (AppCategory c : mCatList) {
			if (c.getKey().equals(categoryKey)) {
				cat = c;
				break;
			}
		}
		return cat;
	}

	/**
	 * Merges a copy of every category's list and sorts it by label, ignoring case. The comparator
	 * calls loadLabel for both sides of every comparison, so labels are read again on each
	 * compare.
	 */
	public List<AppInfo> getAllAppsInfoList() {
		List<AppInfo> allList = new ArrayList<AppInfo>();

		for (AppCategory cat : mCatList) {
			allList.addAll(new ArrayList<AppInfo>(cat.getAppInfoList()));
		}

		// sort
		Collections.sort(allList, new Comparator<AppInfo>() {
			@Override
			public int compare(AppInfo o1, AppInfo o2) {
				String p1 = o1.getResolveInfo().loadLabel(mPackageManager)
						.toString();
				String p2 = o2.getResolveInfo().loadLabel(mPackageManager)
						.toString();
				return p1.compareToIgnoreCase(p2);
			}
		});

		return allList;
	}

	/**
	 * A null, empty or ALL key returns every app; an unknown key returns null; otherwise a sorted
	 * copy of that category's apps.
	 */
	public List<AppInfo> getAppsInfoList(String categoryKey) {
		List<AppInfo> appInfoList = null;

		if (TextUtils.isEmpty(categoryKey) || KEY_ALL.equals(categoryKey)) {
			appInfoList = getAllAppsInfoList();
			return appInfoList;
		}

		AppCategory cat = getAppCategory(categoryKey);
		if (cat != null) {
			appInfoList = new ArrayList<AppInfo>(cat.getAppInfoList());

			// sort
			Collections.sort(appInfoList, new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo o1, AppInfo o2) {
					String p1 = o1.getResolveInfo().loadLabel(mPackageManager)
							.toString();
					String p2 = o2.getResolveInfo().loadLabel(mPackageManager)
							.toString();
					return p1.compareToIgnoreCase(p2);
				}
			});
		}
		return appInfoList;
	}

	public int getTotalAppsNumber() {
		return mAllApps.size();
	}

	public int getCategoriedAppsNumber() {
		int num = 0;

		for (AppCategory cat : mCatList) {
			num += cat.getAppInfoList().size();
		}
		return num;
	}

	public boolean isSystemApp(String packageName) {
		boolean isSystemApp = false;
		ApplicationInfo ai;
		try {
			ai = mPackageManager.getApplicationInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return isSystemApp;
		}

		// System apps have this flag set:
		if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			isSystemApp = true;
		}

		return isSystemApp;
	}

	private void loadAppInfo(final ResolveInfo info) {

		/**
		 * Search for the cache key in the persistent DB. If the package
		 * is not found update it.
		 */
		long currTime = 0;
		if (DEBUG_LOADER) currTime = System.currentTimeMillis();
		AppInfo appinfo = PrefProvider.getAppInfo(mContext,
				info.activityInfo.packageName);
		if (DEBUG_LOADER) {
			currTime = System.currentTimeMillis();
			Log.i(TAG, "loadAppInfo read db "
					+ currTime + ", packageName = " + info.activityInfo.packageName);
		}
		// Fast path: the stored AppInfo is reused with the current ResolveInfo attached for its
		// label, and nothing is saved again.
		if (appinfo != null) {
			appinfo.setResolveInfo(info);
			AppCategory cat = getAppCategory(appinfo.getCategoryKey());
			cat.addAppInfo(appinfo);
			// notify
			notifyOthers(STATE_APP_CATEGORIZED, appinfo);
			if (DEBUG_LOADER) {
				currTime = System.currentTimeMillis();
				Log.i(TAG, "loadAppInfo notify "
						+ currTime + ", packageName = " + info.activityInfo.packageName);
			}
			return;
		}

		/**
		 * This is slow path, update our DB.
		 */
		if (isSystemApp(info.activityInfo.packageName)) {
			// do system category
			updateAndSaveModel(info, KEY_SYSTEM);

			return;
		} else {
			// ask Google Play for the app's category
			final long start = System.currentTimeMillis();
			// Slow path for non-system apps: the category comes back in this handler, which may
			// run after this method and the loader loop have returned.
			MarketHttpClient.get(info.activityInfo.packageName, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String response) {
					if (DEBUG_LOADER) {
						long end = System.currentTimeMillis();

						Log.i(TAG, "loadAppInfo parse "
								+ end + ", packageName = " + info.activityInfo.packageName
								+ " spent time " + (end - start));
					}
					// parse the store page for the category link
					String marker = "document-subtitle category\" href=\"/store/apps/category/";
					// The key is searched in the 100 characters that start at the marker. For a
					// marker at index 5000 in a 20000-character response the window is 5000 to
					// 5099; if the marker is absent or 100 or fewer characters remain from it, the
					// app stays UNCLASSIFIED.
					int index = response.indexOf(marker);
					String catKey = KEY_UNCLASSIFIED;
					if (index >= 0 && response.length() > (index + 100)) {
						String subStr = response.substring(index, index + 100);
						catKey = getCategoryKey(subStr);
					}
					// update model
					AppInfo appinfo = updateAndSaveModel(info, catKey);

					// Only apps classified through this branch can raise a notification, and only
					// when the user preference allows it.
					if (PrefProvider.getEnableNotification(mContext)) {
						sendNewClassifyNotification(appinfo);
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers, byte[] responseBody, Throwable error) {
					// A failed request is saved as UNCLASSIFIED, so later loads take the fast path
					// until startUnclassifyAppInfoLoading clears it.
					Log.e(TAG, "onFailure info=" + info.activityInfo.packageName);
					// update model
					updateAndSaveModel(info, KEY_UNCLASSIFIED);
				}
			});
		}

	}

	public int getUnClassifyNumber() {
		AppCategory cat = getAppCategory(KEY_UNCLASSIFIED);

		return cat.getAppInfoList().size();
	}

	/**
	 * Adds to the model and notifies first, then persists the entry under its package name, which
	 * is what the fast path in loadAppInfo reads back.
	 */
	private AppInfo updateAndSaveModel(ResolveInfo info, String categoryKey) {
		AppInfo appinfo = updateModel(info, categoryKey);

		// save
		PrefProvider.setAppInfo(mContext, info.activityInfo.packageName, appinfo);

		return appinfo;
	}

	private AppInfo updateModel(ResolveInfo info, String catKey) {
		AppInfo appinfo = new AppInfo(info.activityInfo.packageName, catKey);
		appinfo.setResolveInfo(info);

		AppCategory cat = getAppCategory(catKey);
		cat.addAppInfo(appinfo);

		// notify
		notifyOthers(STATE_APP_CATEGORIZED, appinfo);

		return appinfo;
	}

	private void notifyOthers(final int state, final AppInfo appInfo) {

		// skip per-app notifications during a silent load
		if (mIsSilent && state == STATE_APP_CATEGORIZED) {
			return;
		}

		if (mListeners == null) {
			return;
		}

		synchronized (mListeners) {
			for (OnAppModelStateChangeListener listener : mListeners) {
				if (listener == null) {
					continue;
				}
				// notify on main thread for UI
				final OnAppModelStateChangeListener l = listener;
				// Each listener gets its own posted Runnable, so callbacks run later on the main
				// thread, in listener order, after this lock is released.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						l.onAppModelStateChange(state, appInfo);
					}
				});
			}
		}
	}

	NotificationCompat.Builder mBuilder;
	private PackageManager mPackageManager;

	// Store answers arrive on several worker threads; the builder and the PendingIntent are shared.
	private synchronized void sendNewClassifyNotification(AppInfo appInfo) {
		String category = appInfo.getCategoryKey();
		Intent intent = ShortcutUtils.getMyLaunchIntent(mContext, category);

		// title & content
		String app = appInfo.getResolveInfo().loadLabel(mPackageManager).toString();
		String title = mContext.getString(R.string.noti_title);
		String msg = mContext.getString(R.string.noti_msg_classify);
		// noti_msg_classify is a format string taking the app label first and the category title
		// second.
		String newcat = String.format(msg, app, getCategoryTitle(appInfo.getCategoryKey()));

		Bitmap icon = getCategoryBitmap(category);
		sendNotification(mContext, R.drawable.ic_stat_ic_launcher,
				icon, newcat, title, newcat, intent);
	}

	private Bitmap getCategoryBitmap(String category) {
		// Drawable name from the key: key SYSTEM gives ic_system.
		String resname = "ic_" + category.toLowerCase();

		int id = Utils.Resource.getResources(mContext, "drawable", resname);
		Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), id);

		return bm;
	}

	private void sendNotification(Context context, int resSmallIcon, String tickerText,
			String contentTitle, String contentText, Intent intent) {
		NotificationManager mNotificationManager = (NotificationManager)
				mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long when = System.currentTimeMillis();
		Notification notification = new Notification(resSmallIcon, "", when);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Send the notification.
		mNotificationManager.notify(0, notification);
	}

	private void sendNotification(Context context, int resSmallIcon, Bitmap resBigIcon,
			String tickerText, String contentTitle, String contentText, Intent intent) {
		mBuilder.setSmallIcon(R.drawable.ic_stat_ic_launcher)
				.setLargeIcon(resBigIcon)
				.setContentTitle(contentTitle)
				.setContentText(contentText);

		// Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are
		// replaced by each newer intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);

		NotificationManager mNotificationManager =
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notification ID 0 makes each new notification replace the previous one instead of
		// stacking.
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * After every activity has been processed, it clears both flags and marks classification
	 * complete. The complete notification is sent even when the list is empty, and the reload
	 * listeners get the number of launcher activities loaded.
	 */
	public class LoaderRunnable implements Runnable {
		private Context mContext;

		public LoaderRunnable(Context c) {
			mContext = c;
		}

		@Override
		public void run() {
			// Fast-path and SYSTEM apps are filed on this thread in list order; apps that need a
			// network request are filed whenever their handler runs.
			for (int i = 0; i < mAllApps.size(); i++) {
				ResolveInfo info = mAllApps.get(i);
				loadAppInfo(info);

			}
			mIsSilent = false;
			mIsLoading = false;
			PrefProvider.setIsClassifyComplete(mContext, true);
			notifyOthers(STATE_MODEL_RELOAD_COMPLETE, null);
			final int number = mAllApps.size();
			synchronized (mReloadListeners) {
				for (final OnAppModelReloadListener l : mReloadListeners) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							l.onAppModelReload(number);
						}
					});
				}
			}
		}
	}

}
