/*
 * Robolectric tests of the app lists: FolderActivity opened on one category, and SearchActivity
 * over all apps. Each test waits for Phone to finish classifying the installed apps, builds the
 * activity through its full lifecycle, and idles the main looper so posted list updates land
 * before the asserts. They cover launching, the long-press menu actions, moving an app between
 * categories, the quick-action popup, the folder's buttons, adaptive-icon rendering and search
 * filtering.
 */
package com.calretia.smartfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.calretia.phone.Phone;
import com.zalnonex.smartfoler.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AppListTest extends AppTestCase {

	private FolderActivity openFolder(String key) throws Exception {
		Phone.awaitClassified();
		// The literal matches ShortcutUtils.EXTRA_CATEGORY, the extra FolderActivity reads.
		Intent intent = new Intent(app, FolderActivity.class).putExtra("EXTRA_CATEGORY", key);
		// setup() drives create, start, post-create, resume and visible in order.
		FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, intent).setup().get();
		// Runs tasks posted during setup, such as list refreshes, before the caller looks at the
		// views.
		ShadowLooper.idleMainLooper();
		return folder;
	}

	private static AppsFragment appsFragment(FolderActivity folder) {
		// The folder hosts its AppsFragment in content_frame.
		return (AppsFragment) folder.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static AbsListView list(android.app.Activity activity) {
		// Both the grid and the list layouts give the app list this id, so the helper finds
		// whichever one is currently shown.
		return (AbsListView) activity.findViewById(android.R.id.list);
	}

	/** Long-presses the first app and picks the menu item, as the context menu does. */
	private static void contextMenu(FolderActivity folder, int itemId) {
		AbsListView list = list(folder);
		// Builds the menu directly instead of simulating a long press; the menu info names child 0
		// at position 0 with id 0, so every action targets the first app.
		ContextMenuBuilder menu = new ContextMenuBuilder(folder);
		appsFragment(folder).onCreateContextMenu(menu, list,
				new android.widget.AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0));
		appsFragment(folder).onContextItemSelected(menu.findItem(itemId));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappingAnAppLaunchesItAndAGoneAppGetsAToast() throws Exception {
		FolderActivity folder = openFolder("GAME");
		AbsListView list = list(folder);
		// The first row in GAME is com.example.chess, and tapping it starts that package.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("com.example.chess",
				shadowOf(folder).getNextStartedActivity().getComponent().getPackageName());

		// Once the package is deleted, the same tap starts nothing and shows the not-available
		// toast.
		shadowOf(app.getPackageManager()).deletePackage("com.example.chess");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(folder).getNextStartedActivity());
		assertEquals(app.getString(R.string.app_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuOpensAppInfoAndUninstallButRefusesASystemApp() throws Exception {
		FolderActivity folder = openFolder("GAME");
		contextMenu(folder, R.id.action_open);
		assertEquals("com.example.chess",
				shadowOf(folder).getNextStartedActivity().getComponent().getPackageName());
		contextMenu(folder, R.id.action_app_info);
		Intent info = shadowOf(folder).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		assertEquals("package:com.example.chess", info.getDataString());
		contextMenu(folder, R.id.action_uninstall);
		Intent uninstall = shadowOf(folder).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.chess", uninstall.getDataString());

		// Uninstalling an app in the SYSTEM category is refused with a toast, and no activity is
		// started.
		folder = openFolder("SYSTEM");
		contextMenu(folder, R.id.action_uninstall);
		assertNull(shadowOf(folder).getNextStartedActivity());
		assertEquals(app.getString(R.string.uninstall_system_app_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveToPutsTheAppInTheChosenCategory() throws Exception {
		FolderActivity folder = openFolder("GAME");
		contextMenu(folder, R.id.action_move_to);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The picker lists 29 choices; choosing index 23 moves chess to TOOLS, checked both in the
		// in-memory model and in the saved AppInfo.
		assertEquals(29, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(23);
		// Waits the same way openFolder does before reading the new category.
		Phone.awaitClassified();
		assertEquals("TOOLS", keyOf(model(), "com.example.chess"));
		assertEquals("TOOLS", PrefProvider.getAppInfo(app, "com.example.chess").getCategoryKey());
	}

	@Test
	public void quickActionPopupKeepsOnlyTheNewestOpen() throws Exception {
		FolderActivity folder = openFolder("SYSTEM");
		AppsFragment fragment = appsFragment(folder);
		View cell = list(folder).getChildAt(0);
		// Showing the popup again must close the first window and open a new one, so only the
		// newest stays visible.
		fragment.showPopupMenu(cell);
		PopupWindow first = popupOf(fragment);
		fragment.showPopupMenu(cell);
		PopupWindow second = popupOf(fragment);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		fragment.dismissPopupMenu();
		assertFalse(second.isShowing());
	}

	private static PopupWindow popupOf(AppsFragment fragment) throws Exception {
		// Reaches AppsFragment.mQuickAction and then its mWindow by reflection; renaming either
		// field breaks this helper.
		java.lang.reflect.Field quickAction = AppsFragment.class.getDeclaredField("mQuickAction");
		quickAction.setAccessible(true);
		java.lang.reflect.Field window = QuickAction.class.getDeclaredField("mWindow");
		window.setAccessible(true);
		return (PopupWindow) window.get(quickAction.get(fragment));
	}

	@Test
	public void folderShowsItsCategoryAndItsButtonsWork() throws Exception {
		FolderActivity folder = openFolder("GAME");
		assertEquals("Games", ((TextView) folder.findViewById(R.id.title)).getText());
		assertTrue(list(folder) instanceof GridView);
		// GAME holds one app and opens as a grid.
		assertEquals(1, list(folder).getAdapter().getCount());

		// The list button switches to the list layout, saves folder layout mode 0 and flips the
		// switcher to show the grid button.
		folder.findViewById(R.id.imageButton_list).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(list(folder) instanceof GridView);
		assertEquals(0, PrefProvider.getFolerLayoutMode(app));
		assertEquals(R.id.imageButton_grid,
				((ViewSwitcher) folder.findViewById(R.id.switcher)).getCurrentView().getId());

		// The launch button opens MainActivity on this folder's category key.
		folder.findViewById(R.id.imageView_launch).performClick();
		Intent launch = shadowOf(folder).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("GAME", launch.getStringExtra("EXTRA_CATEGORY"));
		folder.findViewById(R.id.imageView_search).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(folder).getNextStartedActivity().getComponent().getClassName());

		long now = SystemClock.uptimeMillis();
		// An ACTION_OUTSIDE touch finishes the folder.
		folder.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(folder.isFinishing());
	}

	@Test
	public void anAppWithAnAdaptiveIconShowsItsIcon() throws Exception {
		Phone.install(app, "com.example.paint", "Paint", false);
		// The package manager now returns an AdaptiveIconDrawable for Paint's icon, and the row
		// must show it as a BitmapDrawable.
		shadowOf(app.getPackageManager()).addDrawableResolution("com.example.paint", Phone.ICON,
				new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		FolderActivity folder = openFolder("UNCLASSIFIED");
		// Paint is the second row in UNCLASSIFIED.
		View row = list(folder).getChildAt(1);
		assertEquals("Paint", ((TextView) row.findViewById(R.id.textView_name)).getText());
		ImageView logo = (ImageView) row.findViewById(R.id.imageView_logo);
		// The icon loads asynchronously; this polls up to 50 rounds of awaitFilter, about 25 s at
		// most (50 × 5 × 100 ms).
		for (int i = 0; i < 50 && logo.getDrawable() == null; i++) {
			awaitFilter();
		}
		assertTrue(logo.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void searchNarrowsTheListAsLettersAreTyped() throws Exception {
		Phone.awaitClassified();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(search);
		search.onCreateOptionsMenu(menu);
		SearchView field = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// All five apps show before any filtering; "r" keeps four of them and "ra" keeps one.
		assertEquals(5, list(search).getAdapter().getCount());

		field.setQuery("r", false);
		awaitFilter();
		assertEquals(4, list(search).getAdapter().getCount());
		field.setQuery("ra", false);
		awaitFilter();
		assertEquals(1, list(search).getAdapter().getCount());
	}

	private static void awaitFilter() throws InterruptedException {
		// Sleeps 100 ms five times and idles the main looper after each sleep, so results posted
		// from other threads within about half a second are applied.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}
}
