/*
 * Static helpers grouped by concern: resource lookup by name, typed reads and writes of the
 * default shared preferences, and a Wi-Fi connectivity check.
 */
package com.calretia.smartfolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class Utils {

	public static class Resource {
		/**
		 * @return the id of the named resource of this app, or 0 when there is none
		 */
		public static int getResources(Context context, String type, String name) {
			// getIdentifier searches only this app's package. For example, type "drawable" and
			// name "ic_drawer" give the same id as R.drawable.ic_drawer.
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}
	}

	/**
	 * Values in the default shared preferences, the file the settings screen writes.
	 */
	public static class Pref {
		private static SharedPreferences get(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}

		public static String getSharedPreferences(Context context, String key, String defValue) {
			return get(context).getString(key, defValue);
		}

		public static int getSharedPreferences(Context context, String key, int defValue) {
			// getInt throws ClassCastException when the key holds a value of another type; the
			// String and boolean reads behave the same way.
			return get(context).getInt(key, defValue);
		}

		public static boolean getSharedPreferences(Context context, String key, boolean defValue) {
			return get(context).getBoolean(key, defValue);
		}

		/**
		 * commit() writes synchronously and blocks the calling thread until the file is saved.
		 */
		public static void setSharedPreferences(Context context, String key, String value) {
			get(context).edit().putString(key, value).commit();
		}

		public static void setSharedPreferences(Context context, String key, int value) {
			get(context).edit().putInt(key, value).commit();
		}

		public static void setSharedPreferences(Context context, String key, boolean value) {
			get(context).edit().putBoolean(key, value).commit();
		}
	}

	/**
	 * This nested name shadows java.lang.System inside Utils, so code in this file must write
	 * java.lang.System to reach the JDK class.
	 */
	public static class System {
		public static boolean isWifiConnected(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null on a device without Wi-Fi, which counts as not
			// connected.
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifi != null && wifi.isConnected();
		}
	}
}
