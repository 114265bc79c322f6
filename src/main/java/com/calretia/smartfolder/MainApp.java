/*
 * Application entry point: it publishes itself for static access, gives its context to
 * MainAppState, registers the foreground and background tracker, and sets up the global Universal
 * Image Loader before any activity runs.
 */
package com.calretia.smartfolder;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApp extends Application {
	private static MainApp sInstance;

	public static MainApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		MainAppState.setApplicationContext(this);
		registerActivityLifecycleCallbacks(AppStatusTracker.get());
		// AppInfoAdapter keeps app icons in the image loader's memory cache.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
