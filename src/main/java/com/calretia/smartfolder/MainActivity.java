/*
 * Hosts MainFragment's tabs and a navigation drawer built from the same category list, and keeps
 * the two in step. A drawer tap selects a tab, a tab change checks the drawer row through
 * onFragmentInteraction, and every AppsModel change rebuilds the drawer rows. Both sides read the
 * list through getCategories, so they agree on whether empty categories are skipped. onCreate
 * wires the views, registers with the model and may show a billing dialog. onPostCreate then picks
 * the starting category once the fragment transaction has run.
 */
package com.calretia.smartfolder;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calretia.billing.PlayStoreHelper;
import com.zalnonex.smartfoler.R;

import java.util.List;

/**
 * The main screen: the category tabs of MainFragment and a drawer that lists the same categories
 * with their app counts.
 */
public class MainActivity extends FragmentActivity implements
		MainFragment.OnFragmentInteractionListener, AppsModel.OnAppModelStateChangeListener {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private DrawerAdapter mDrawerAdapter;
	private ActionBarDrawerToggle mDrawerToggle;
	private MainFragment mMainFragment;
	private AppsModel mAppsModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mAppsModel = MainAppState.getInstance().getAppsModel();
		// Paired with the removal in onDestroy, so the model stops calling back into a destroyed
		// activity.
		mAppsModel.setOnAppModelStateChangeListener(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, getCategories());
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A drawer position equals a tab position because both lists come from
				// getCategories.
				mMainFragment.setCurrentTab(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});

		// Set as the drawer listener, the toggle animates the home icon; syncState and the
		// configuration and menu forwards below keep it consistent with the drawer.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		mMainFragment = new MainFragment();
		// The commit is carried out asynchronously; pending transactions have run by the time
		// onPostCreate calls into the fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mMainFragment)
				.commit();

		PlayStoreHelper.getInstance().startSetup(this);
		// A premium user is thanked, anyone else is offered the purchase; PremiumTest expects this
		// dialog on the third start.
		if (MainAppState.getInstance().shouldShowAttentionDialog()) {
			PlayStoreHelper helper = PlayStoreHelper.getInstance();
			if (helper.isPremium())
				helper.createThankyouDialog(this).show();
			else
				helper.createBuyDialog(this).show();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the drawer state restored in onCreate, so the icon matches an open or closed
		// drawer.
		mDrawerToggle.syncState();

		// The category of a shortcut or notification, else the one shown last time.
		String key = getIntent().getStringExtra(ShortcutUtils.EXTRA_CATEGORY);
		if (key == null) {
			key = MainAppState.getInstance().getLastCategory();
		}
		// The position among the tabs and drawer rows, which may skip empty categories.
		int position = 0;
		List<AppCategory> categories = getCategories();
		// The last index whose key matches wins. When nothing matches, for example a saved
		// category that is empty and skipped, position stays 0 and the first tab is shown.
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getKey().equals(key)) {
				position = i;
			}
		}
		mMainFragment.setCurrentTab(position);
		// The drawer row is checked here directly, because setCurrentTab does not go through the
		// drawer's click listener.
		mDrawerList.setItemChecked(position, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAppsModel.removeOnAppModelStateChangeListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon and opens or closes the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private List<AppCategory> getCategories() {
		// The setting is read on every call, so a change made in SettingsActivity applies at the
		// next rebuild.
		if (MainAppState.getInstance().skipEmpty())
			return mAppsModel.getAppCategoryListSkipEmpty();
		return mAppsModel.getAppCategoryList();
	}

	@Override
	public void onFragmentInteraction(int tabIndex) {
		mDrawerList.setItemChecked(tabIndex, true);
	}

	@Override
	public void onAppModelStateChange(int state, AppInfo ai) {
		// updateData clears the adapter's list, so it gets a fresh one.
		mDrawerAdapter.updateData(getCategories());
	}
}
