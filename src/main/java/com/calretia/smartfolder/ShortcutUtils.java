/*
 * Builds the two ways of reaching one category: an in-app launch of MainActivity, and a
 * home-screen shortcut to FolderActivity requested by broadcast. Both carry the category key under
 * EXTRA_CATEGORY.
 */
package com.calretia.smartfolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ShortcutUtils {
	/** The category to show, read by MainActivity and FolderActivity. */
	public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * @return the intent that opens the main screen at the given category
	 */
	public static Intent getMyLaunchIntent(Context context, String categoryKey) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(EXTRA_CATEGORY, categoryKey);
		// setFlags replaces any existing flags. CLEAR_TOP finishes the activities above an
		// existing MainActivity; without SINGLE_TOP that instance is recreated too, so
		// onPostCreate reads the new extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Asks the home screen for a shortcut that opens the category's folder.
	 */
	public static void addCategoryShortcut(Activity activity, String title, int iconResId,
			String categoryKey) {
		Intent folderIntent = new Intent(activity, FolderActivity.class);
		folderIntent.setAction(Intent.ACTION_MAIN);
		folderIntent.putExtra(EXTRA_CATEGORY, categoryKey);

		// sendBroadcast returns nothing, so the caller cannot tell whether the home screen
		// actually created the shortcut.
		Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, folderIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconResId));
		activity.sendBroadcast(intent);
	}
}
