/*
 * Hosts an AppsFragment created with a null first argument, the user's main layout mode and the
 * launch-app action mode. Every change in the search field is forwarded to the fragment's filter.
 * The SearchView exists only once the options menu is created, so filtering cannot start before
 * that.
 */
package com.calretia.smartfolder;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.widget.SearchView;

import com.zalnonex.smartfoler.R;

/**
 * Every app in one list, narrowed by name as the user types.
 */
public class SearchActivity extends FragmentActivity implements SearchView.OnQueryTextListener {
	private AppsFragment mAppsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppsFragment = AppsFragment.newInstance(null, PrefProvider.getMainLayoutMode(this),
				PrefProvider.ACTION_MODE_LAUNCH_APP);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, mAppsFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setQueryHint(getString(R.string.search_hint));
		// Shown expanded from the start, so the field takes text without a tap on the icon first.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning true marks the change as handled; each keystroke filters again, so typing "r"
		// and then "ra" narrows the list step by step.
		mAppsFragment.filter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		mAppsFragment.filter(query);
		return true;
	}
}
