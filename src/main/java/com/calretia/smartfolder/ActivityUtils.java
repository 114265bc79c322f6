/*
 * Launches an intent from an activity as a new task, optionally animating it out of a tapped view.
 * A launch that fails with a not-found or permission error becomes a toast, a log entry and a
 * false result instead of an exception.
 */
package com.calretia.smartfolder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalnonex.smartfoler.R;

public class ActivityUtils {
	private static final String TAG = "ActivityUtils";

	public static boolean startActivity(Activity activity, View v, Intent intent, Object tag,
			boolean scaleUp) {
		// Same behaviour as startActivitySafely: true only when the start call returned without
		// one of the caught exceptions.
		return startActivitySafely(activity, v, intent, tag, scaleUp);
	}

	/**
	 * Starts the intent, with a scale-up from the view when asked and possible. An app that cannot
	 * be started gets a toast instead.
	 */
	@SuppressLint("NewApi")
	public static boolean startActivitySafely(Activity activity, View v, Intent intent,
			Object tag, boolean scaleUp) {
		try {
			if (intent == null) {
				// A null intent takes the same toast-and-false path as an intent that no activity
				// resolves.
				throw new ActivityNotFoundException("no launch intent");
			}
			// The flag is added to the caller's own intent object, so it is still set after this
			// call returns.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// ActivityOptions needs API 16. The scale-up grows from the view's full measured
			// bounds, so a view that was never measured (0 by 0) makes the animation start from a
			// single point.
			if (scaleUp && v != null && Build.VERSION.SDK_INT >= 16) {
				ActivityOptions opts = ActivityOptions.makeScaleUpAnimation(v, 0, 0,
						v.getMeasuredWidth(), v.getMeasuredHeight());
				activity.startActivity(intent, opts.toBundle());
			} else {
				activity.startActivity(intent);
			}
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.app_not_available, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Unable to launch. tag=" + tag + " intent=" + intent, e);
		} catch (SecurityException e) {
			Toast.makeText(activity, R.string.app_not_available, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "No permission to launch. tag=" + tag + " intent=" + intent, e);
		}
		return false;
	}
}
