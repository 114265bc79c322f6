/*
 * Tests the main screen after the first classification: tab and drawer contents, the progress
 * text, the tabs and drawer rows staying in step, the list/grid choice kept across a restart, and
 * the category shown at the background step restored at the next start. startMain waits for the
 * load, so every view is read after classification.
 */
package com.calretia.smartfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonex.smartfoler.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

public class MainScreenTest extends AppTestCase {

	@Test
	public void startShowsOneTabPerCategoryCountsAndProgress() throws Exception {
		MainActivity main = startMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// There are 29 tabs although only four categories hold apps: with skip-empty off, its
		// default, every category gets a tab.
		assertEquals(29, strip.getChildCount());
		// Index 7 is Games in the fixed category order; index 27 is Weather, as the next test
		// shows.
		assertEquals("Games", ((TextView) strip.getChildAt(7)).getText());
		assertEquals("5/5 ( 2 Unclassified )",
				((TextView) main.findViewById(R.id.textView_progress)).getText().toString());

		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// A null convertView makes the adapter build a fresh row; drawer row 7 matches tab 7, and
		// its counter is 1 because chess is the only game.
		View gameRow = drawer.getAdapter().getView(7, null, drawer);
		assertEquals("Games", ((TextView) gameRow.findViewById(R.id.textView_category)).getText());
		assertEquals("1", ((TextView) gameRow.findViewById(R.id.textView_counter)).getText());

		// Rebuilding the tabs keeps one tab per category.
		mainFragment(main).refreshPages();
		// refreshPages rebuilds the pages; any count other than 29 would mean tabs were doubled or
		// lost.
		assertEquals(29, pager.getAdapter().getCount());
	}

	@Test
	public void drawerRowSelectsTheTabAndTabChangeChecksTheRow() throws Exception {
		MainActivity main = startMain().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);

		// The click's effect goes through the main looper, so the looper is idled before the pager
		// is read.
		drawer.performItemClick(null, 7, 7);
		ShadowLooper.idleMainLooper();
		assertEquals(7, pager.getCurrentItem());

		ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// Clicking tab 27 (Weather) moves the pager, the drawer check and the app state's last
		// category together.
		strip.getChildAt(27).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(27, pager.getCurrentItem());
		assertEquals(27, drawer.getCheckedItemPosition());
		assertEquals("WEATHER", MainAppState.getInstance().getLastCategory());
	}

	@Test
	public void menuOffersTheOtherLayoutAndTheChoiceIsKept() throws Exception {
		MainActivity main = startMain().get();
		// optionsMenu runs the activity's menu code outside the action bar; the default layout is
		// the list, so only the grid choice shows.
		Menu menu = optionsMenu(main);
		assertFalse(menu.findItem(R.id.action_view_as_list).isVisible());
		assertTrue(menu.findItem(R.id.action_view_as_grid).isVisible());

		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		pager.setCurrentItem(7);
		shadowOf(main).clickMenuItem(R.id.action_view_as_grid);
		ShadowLooper.idleMainLooper();
		// Switching the layout keeps the current tab, and the stored mode 1 stands for grid.
		assertEquals(7, pager.getCurrentItem());
		assertTrue(pager.findViewById(android.R.id.list) instanceof GridView);
		assertEquals(1, PrefProvider.getMainLayoutMode(app));
		// The action bar's own menu now offers the list.
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_view_as_list).isVisible());
		assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_view_as_grid).isVisible());

		// After the restart the stored mode 1 brings back the grid, and the menu offers the list
		// again.
		restartProcess();
		main = startMain().get();
		menu = optionsMenu(main);
		assertTrue(menu.findItem(R.id.action_view_as_list).isVisible());
		assertFalse(menu.findItem(R.id.action_view_as_grid).isVisible());
		assertTrue(main.findViewById(android.R.id.list) instanceof GridView);
	}

	@Test
	public void categoryShownWhenGoingToTheBackgroundIsShownAtNextStart() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		((ViewPager) controller.get().findViewById(R.id.viewpager)).setCurrentItem(27);
		// pause then stop sends the activity to the background; the category in view is saved by
		// then.
		controller.pause().stop();
		assertEquals("WEATHER", PrefProvider.getLastCategory(app));

		restartProcess();
		MainActivity main = startMain().get();
		assertEquals(27, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(27, ((ListView) main.findViewById(R.id.left_drawer)).getCheckedItemPosition());
		// The silent reload of this start still enables the Classify button once it is done.
		assertTrue(main.findViewById(R.id.button_classify).isEnabled());
	}

	static MainFragment mainFragment(MainActivity main) {
		return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static Menu optionsMenu(MainActivity main) {
		// onCreatePanelMenu and onPreparePanel for the options panel call onCreateOptionsMenu and
		// onPrepareOptionsMenu, so the menu is built as the activity would build it without a
		// shown action bar.
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}
}
