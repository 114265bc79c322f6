/*
 * Decides whether any activity of the process is started by counting start and stop callbacks, and
 * tells the listeners on the 0→1 and 1→0 transitions. MainApp registers the single shared instance
 * with the Application, so counting begins when the app is created.
 */
package com.calretia.smartfolder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the started activities of the app: the app comes to the foreground when the first one
 * starts and goes to the background when the last one stops.
 */
public class AppStatusTracker implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		public void onBecameForeground();

		public void onBecameBackground();
	}

	/**
	 * Created lazily by get() without locking; the lifecycle callbacks that use it arrive on the
	 * main thread.
	 */
	private static AppStatusTracker INSTANCE;

	/**
	 * Listeners are called in the order they were added.
	 */
	private final List<Listener> mListeners = new ArrayList<Listener>();
	private int mStarted;

	public static AppStatusTracker get() {
		if (INSTANCE == null) {
			INSTANCE = new AppStatusTracker();
		}
		return INSTANCE;
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// Post-increment: listeners fire only when the count was 0 before this start. For example,
		// 0→1 fires, while 1→2 stays silent.
		if (mStarted++ == 0) {
			for (Listener l : mListeners) {
				l.onBecameForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Pre-decrement: listeners fire only when this stop brings the count down to 0, for
		// example 1→0, while 2→1 stays silent.
		if (--mStarted == 0) {
			for (Listener l : mListeners) {
				l.onBecameBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
