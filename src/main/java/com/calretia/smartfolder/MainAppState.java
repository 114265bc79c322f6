/*
 * Process-wide singleton that owns the AppsModel and a few preference-backed values.
 * setApplicationContext must run before the first getInstance, because the constructor throws
 * without a context. Construction starts classification, counts one more use and registers a
 * background listener that saves the last viewed category.
 */
package com.calretia.smartfolder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MainAppState {
	private static final String TAG = "MainAppState";

	private static Context sContext;
	private static MainAppState INSTANCE;

	private boolean mIsShown;
	private int mUsageCounter;

	private AppsModel mModel;
	private String mLastCategory = "";
	private boolean mSkipEmpty;

	public MainAppState() {
		if (sContext == null) {
			throw new IllegalStateException("LauncherAppState inited before app context set");
		}
		// create AppsModel object
		mModel = new AppsModel(sContext);
		// start getting all installed apps

		boolean isLoaded = PrefProvider.getIsClassifyComplete(sContext);

		// Loading is silent once an earlier load has finished, so per-app events are only sent
		// until one full classification completes.
		mModel.startAppInfoLoading(isLoaded);

		// Update usage counter
		mUsageCounter = PrefProvider.getUsageCount(sContext);
		// The counter grows once per MainAppState created, which is once per process since
		// getInstance reuses the instance.
		mUsageCounter++;
		PrefProvider.setUsageCount(sContext, mUsageCounter);
		mIsShown = false;

		mLastCategory = PrefProvider.getLastCategory(sContext);

		mSkipEmpty = PrefProvider.getSkipEmpty(sContext);

		AppStatusTracker.get().addListener(new AppStatusTracker.Listener() {
			@Override
			public void onBecameForeground() {
				Log.d(TAG, "onBecameForeground");
			}

			@Override
			public void onBecameBackground() {
				Log.d(TAG, "onBecameBackground");
				Log.d(TAG, "mLastCategory=" + mLastCategory);
				// store last category
				PrefProvider.setLastCategory(sContext, mLastCategory);
			}
		});
	}

	public static MainAppState getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MainAppState();
		}
		return INSTANCE;
	}

	public Context getContext() {
		return sContext;
	}

	public static void setApplicationContext(Context context) {
		if (sContext != null) {
			Log.w("MainApp", "setApplicationContext called twice! old=" + sContext + " new="
					+ context);
		}
		sContext = context.getApplicationContext();
	}

	public void onTerminate() {
	}

	public String getLastCategory() {
		return mLastCategory;
	}

	public void setLastCategory(String cat) {
		mLastCategory = cat;
	}

	public boolean skipEmpty() {
		return mSkipEmpty;
	}

	public void reloadCategoryies() {

		mSkipEmpty = PrefProvider.getSkipEmpty(sContext);

		// restart
		Intent intent = new Intent(sContext, MainActivity.class);
		// CLEAR_TASK with NEW_TASK ends the current task's activities and starts MainActivity
		// fresh; NEW_TASK is also needed to start an activity from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}

	public AppsModel getAppsModel() {
		return mModel;
	}

	public boolean shouldShowAttentionDialog() {
		// True at most once per process, and only when the count is a multiple of 3, such as uses
		// 3, 6 and 9.
		if (mUsageCounter % 3 == 0 && !mIsShown) {
			mIsShown = true;
			return true;
		}
		return false;
	}
}
