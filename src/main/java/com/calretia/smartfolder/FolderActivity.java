/*
 * Shows the apps of one category, named by the intent's category extra, inside an AppsFragment
 * that launches apps on tap. The grid or list layout comes from PrefProvider at start; the two
 * layout buttons swap in a new fragment with the other layout and save the choice, while the title
 * comes from the shared AppsModel. Two more buttons open the launch screen for this category and
 * the search screen, and a touch reported as outside the window closes the activity.
 */
package com.calretia.smartfolder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalnonex.smartfoler.R;

public class FolderActivity extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "FolderActivity";

	String mCategoryKey;
	private String mAction;
	private AppsFragment mMainFragment;

	ImageView mImageButtonGrid;
	ImageView mImageButtonList;
	private ViewSwitcher mLayoutSwitcher;
	private ViewSwitcher mSearchSwitcher;
	ImageView mImageViewSearch;
	ImageView mImageViewLaunch;

	private TextView mTextViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);

		// Check we have an action
		Intent i = getIntent();
		// If there is no intent or no extra, the key is null and the title shown is empty.
		if (i != null) {
			mAction = i.getAction();
			mCategoryKey = i.getStringExtra(ShortcutUtils.EXTRA_CATEGORY);
			Log.d(TAG, "key = " + mCategoryKey);
		}

		int layoutmode = PrefProvider.getFolerLayoutMode(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mMainFragment = AppsFragment.newInstance(mCategoryKey, layoutmode,
				PrefProvider.ACTION_MODE_LAUNCH_APP);

		transaction.replace(R.id.content_frame, mMainFragment);
		transaction.commit();

		mTextViewTitle = (TextView) findViewById(R.id.title);
		mTextViewTitle.setText(MainAppState.getInstance().getAppsModel()
				.getCategoryTitle(mCategoryKey));

		mImageButtonGrid = (ImageView) findViewById(R.id.imageButton_grid);
		mImageButtonGrid.setOnClickListener(this);
		mImageButtonList = (ImageView) findViewById(R.id.imageButton_list);
		mImageButtonList.setOnClickListener(this);
		mLayoutSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
		if (layoutmode == PrefProvider.LAYOUT_MODE_LIST) {
			mLayoutSwitcher.setDisplayedChild(1);
		} else {
			mLayoutSwitcher.setDisplayedChild(0);
		}

		mImageViewSearch = (ImageView) findViewById(R.id.imageView_search);
		mImageViewSearch.setOnClickListener(this);
		mSearchSwitcher = (ViewSwitcher) findViewById(R.id.switcher_text);

		mImageViewLaunch = (ImageView) findViewById(R.id.imageView_launch);
		mImageViewLaunch.setOnClickListener(this);
	}

	/**
	 * Empty override: a new intent neither replaces getIntent nor changes the category shown,
	 * which stays the one read in onCreate.
	 */
	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean success;

		// ACTION_OUTSIDE counts as handled after finishing; every other event gets the default
		// handling.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
			success = true;
		} else {
			success = super.onTouchEvent(event);
		}
		return success;
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "OnClick");
		if (view.equals(mImageButtonGrid)) {
			Log.d(TAG, "Click mImageButtonGrid");
			// A ViewSwitcher has two children, so showNext toggles to the other one; the fragment
			// is rebuilt because the layout mode is passed only through newInstance.
			mLayoutSwitcher.showNext();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mMainFragment = AppsFragment.newInstance(mCategoryKey, PrefProvider.LAYOUT_MODE_GRID,
					PrefProvider.ACTION_MODE_LAUNCH_APP);

			transaction.replace(R.id.content_frame, mMainFragment);
			transaction.commit();
			// Saved after the commit so the next onCreate starts in this mode.
			PrefProvider.setFolerLayoutMode(this, PrefProvider.LAYOUT_MODE_GRID);
		} else if (view.equals(mImageButtonList)) {
			Log.d(TAG, "Click mImageButtonList");
			mLayoutSwitcher.showNext();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			mMainFragment = AppsFragment.newInstance(mCategoryKey, PrefProvider.LAYOUT_MODE_LIST,
					PrefProvider.ACTION_MODE_LAUNCH_APP);

			transaction.replace(R.id.content_frame, mMainFragment);
			transaction.commit();
			PrefProvider.setFolerLayoutMode(this, PrefProvider.LAYOUT_MODE_LIST);
		} else if (view.equals(mImageViewLaunch)) {
			Intent intent = ShortcutUtils.getMyLaunchIntent(this, mCategoryKey);
			startActivity(intent);
		} else if (view.equals(mImageViewSearch)) {
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		}
	}
}
