package com.calretia.smartfolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calretia.billing.PlayStoreHelper;
import com.calretia.smartfolder.view.SlidingTabLayout;
import com.zalnonex.smartfoler.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen is implemented by this class
 */
public class MainFragment extends Fragment
		implements AppsModel.OnAppModelStateChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener{
    static final String LOG_TAG = "SlidingTabsColorsFragment";
    private static final String TAG = "MainFragment";
	private OnFragmentInteractionListener mListener;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private SampleFragmentPagerAdapter mSampleFragmentPagerAdapter;
    AppsModel mAppModel;
    private TextView mTextViewProgress; 
    private TextView mTextViewCounter; 
    private ProgressBar mProgressBar;
    private Button mButtonClasssify;
    
    private View mBottomBar;
    private Animation mAniSlideUp;
    private Animation mAniSlideDown;
    private boolean mShown;
    
    /**
     * This class represents a tab to be displayed by {@link SlidingTabLayout}. It
     * provides
     * information about the tab's title and its color scheme.
     */
    static class SamplePagerItem {
        private final CharSequence mTitle;
        private final CharSequence mCategoryKey;
        private final int mIndicatorColor;
        private final int mDividerColor;

        SamplePagerItem(CharSequence title, CharSequence key,int indicatorColor, int dividerColor) {
            mTitle = title;
            mCategoryKey = key;
            mIndicatorColor = indicatorColor;
            mDividerColor = dividerColor;
        }

        /**
         * @return A new {@link Fragment} to be displayed by a
         *         {@link ViewPager}
         */
        Fragment createFragment(int layoutMode) {
            return AppsFragment.newInstance(mCategoryKey.toString(),layoutMode,
                    PrefProvider.ACTION_MODE_LAUNCH_APP);
        }

        /**
         * @return the title which represents this tab. It is
         *         used directly by {@link SampleFragmentPagerAdapter#getPageTitle(int)}
         */
        CharSequence getTitle() {
            return mTitle;
        }
        
        CharSequence getCategoryKey() {
            return mCategoryKey;
        }

        /**
         * @return the color to be used for indicator on the {@link SlidingTabLayout}
         */
        int getIndicatorColor() {
            return mIndicatorColor;
        }

        /**
         * @return the color to be used for right divider on the {@link SlidingTabLayout}
         */
        int getDividerColor() {
            return mDividerColor;
        }
    }

    
    private List<SamplePagerItem> mTabs;

    public MainFragment() {
    	

    	mTabs = new ArrayList<SamplePagerItem>();
    	
    }
    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppModel = MainAppState.getInstance().getAppsModel();
        mAppModel.setOnAppModelStateChangeListener(this);
        mAniSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        mAniSlideDown = AnimationUtils.loadAnimation(getActivity(),  R.anim.slide_down);
        setHasOptionsMenu(true);
        
        // Populate our tab list with tabs. Each item contains a title, category key, indicator color
        // and divider color
        refreshPages();


       
    }
    /**
     * Rebuilds the tab list from the model's categories, in the model's order. When skipEmpty() is
     * set, categories with no apps get no tab.
     */
    public void refreshPages(){
        // Each tab uses this one color for both its indicator and its divider.
        final int indicatorColor = getResources().getColor(R.color.action_bar_color);
        List<AppCategory> catList;
        if(MainAppState.getInstance().skipEmpty())
        	catList = mAppModel.getAppCategoryListSkipEmpty();
        else
        	catList = mAppModel.getAppCategoryList();
    	mTabs.clear();
    	for(AppCategory cat:catList)
        {
        	mTabs.add( new SamplePagerItem(
                    cat.getTitle(),
                    cat.getKey(),indicatorColor, indicatorColor));
        }
    }
    @Override
	public void onAppModelStateChange(int state, AppInfo appInfo){
    	// 0: an app was categorized, 1: model reload complete
    	if(state == AppsModel.STATE_APP_CATEGORIZED){
    		Log.d(TAG, "onAppModelStateChange ->STATE_APP_CATEGORIZED");
    		updateProgress();
    	}else if(state == AppsModel.STATE_MODEL_RELOAD_COMPLETE){
    		Log.d(TAG, "onAppModelStateChange ->STATE_MODEL_RELOAD_COMPLETE");
    		updateProgress();
    	}
	}
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Get ViewPager from the Layout
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // The saved layout mode is fixed into the adapter. Every page fragment it creates is built
        // with this mode.
        int layoutMode = PrefProvider.getMainLayoutMode(getActivity());

        // Provide custom SlidingTabLayout which is designed specifically for our use
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

     
        // Create an adapter that knows which table/fragments to show for each category
        mSampleFragmentPagerAdapter = new SampleFragmentPagerAdapter(getChildFragmentManager(),layoutMode);
        // Set the View Pager's adapter
        mViewPager.setAdapter(mSampleFragmentPagerAdapter);


        // Set the SlidingTabLayout's ViewPager, which in turn sets the ViewPager's
        // OnPageChangeListener
        mSlidingTabLayout.setViewPager(mViewPager);
        // This is set after setViewPager(). The tab layout owns the ViewPager's page listener and
        // forwards page events to this fragment.
        mSlidingTabLayout.setOnPageChangeListener(this);

        
        // Set a TabColorizer to customize the indicator and divider colors. Here we just retrieve
        // the tab at the position, and return it's set color
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // The colorizer indexes mTabs by tab position. The adapter's getCount() also
                // returns mTabs.size(), so every tab position has a matching entry.
                return mTabs.get(position).getIndicatorColor();
            }

            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }

        });
        mBottomBar   = view.findViewById(R.id.bottom_bar);
        mTextViewProgress = (TextView) view.findViewById(R.id.textView_progress);
        mTextViewCounter = (TextView) view.findViewById(R.id.textView_counter);
        mTextViewCounter.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // The bar runs from 0 to the total app count. updateProgress() sets it to the categorized
        // count.
        mProgressBar.setMax(mAppModel.getTotalAppsNumber());
        mButtonClasssify = (Button) view.findViewById(R.id.button_classify);
        int color = getResources().getColor(R.color.action_bar_color);
        // MULTIPLY tints the button's existing background with the action bar color rather than
        // replacing it.
        mButtonClasssify.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        mButtonClasssify.setVisibility(View.VISIBLE);
        mButtonClasssify.setOnClickListener(this);
        updateProgress();

        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAppModel.removeOnAppModelStateChangeListener(this);
    }

    @Override
    public void onResume() {
      super.onResume();
      // Replays the bottom bar animation for the page shown on return. On the first page the bar
      // slides up again.
      animateBottomBar(mViewPager.getCurrentItem());
    }

    /**
     * The Classify button is enabled only once the categorized count reaches the total. For
     * example, with 12 categorized, 40 in total and 3 unclassified, the text reads "12/40 ( 3
     * Unclassified )".
     */
    private void updateProgress(){
    	int number = mAppModel.getUnClassifyNumber();
    	int categoried = mAppModel.getCategoriedAppsNumber();
    	int total = mAppModel.getTotalAppsNumber();
    	if(categoried>= total){
    		mButtonClasssify.setEnabled(true);
    	}else{
    		if(mButtonClasssify.isEnabled())
    		mButtonClasssify.setEnabled(false);
    	}
    	
        mTextViewProgress.setText(categoried + "/" + total + " ( " + number + " Unclassified )");
        mProgressBar.setProgress(mAppModel.getCategoriedAppsNumber());
    }
    public void setCurrentTab(int position){
    	mViewPager.setCurrentItem(position, true);
    }
    
    /**
     * Builds each page's fragment from mTabs. The layout mode is fixed when the adapter is
     * constructed, so changing the mode means setting a new adapter.
     */
    class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    	int layoutMode = 0;
            SampleFragmentPagerAdapter(FragmentManager fm, int mode) {
                super(fm);
                layoutMode = mode;
            }

            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int i) {
            	Log.d(TAG,"getItem layoutmode ="+layoutMode + " i "+i);
                return mTabs.get(i).createFragment(layoutMode);
            }

            @Override
            public int getItemPosition(Object object) 
            {
               // POSITION_NONE makes the pager treat every page as changed when the data set
               // changes. Page fragments are then recreated instead of reused.
               return POSITION_NONE;
            }
            

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabs.get(position).getTitle();
            }

        
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
    	
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	// Mode 0 offers only "grid", mode 1 offers only "list", and any other value hides both
    	// actions.
    	int layoutMode = PrefProvider.getMainLayoutMode(getActivity());
    	Log.d(TAG, "layoutMode="+layoutMode);
    	// layout mode 0: list, 1: grid
    	if(layoutMode == PrefProvider.LAYOUT_MODE_LIST){
    		MenuItem item1 = menu.findItem(R.id.action_view_as_list);
    		item1.setVisible(false);
    		MenuItem item2 = menu.findItem(R.id.action_view_as_grid);
    		item2.setVisible(true);
        	
        }else if(layoutMode == PrefProvider.LAYOUT_MODE_GRID){
    		MenuItem item1 = menu.findItem(R.id.action_view_as_grid);
    		item1.setVisible(false);
    		MenuItem item2 = menu.findItem(R.id.action_view_as_list);
    		item2.setVisible(true);
        }else{
        	MenuItem item1 = menu.findItem(R.id.action_view_as_grid);
    		item1.setVisible(false);
    		MenuItem item2 = menu.findItem(R.id.action_view_as_list);
    		item2.setVisible(false);
        }
     }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean showToast = false;
        switch (item.getItemId()) {
        case R.id.action_search:{
		    Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			return true;	
        }
        case R.id.action_shortcut:{
	        // cnt counts shortcuts made without premium. Creation is allowed while cnt is 0 to 7,
	        // which gives 8 shortcuts, and at 8 the buy dialog opens instead. For example, with
	        // cnt = 5 the toast shows 2 remaining and 6 is stored. Premium users never change the
	        // count.
	        int cnt = PrefProvider.getShortcutCount(getActivity());
        	if(PlayStoreHelper.getInstance().isPremium()){
        		showToast = false;
        	
        	}else{
	        	if(cnt > 7 ){
	        	    PlayStoreHelper.getInstance().createBuyDialog(getActivity()).show();
	        		return true;
	        	}
        	    showToast = true;
        	}
        	SamplePagerItem pageritem = mTabs.get(mViewPager.getCurrentItem());
        	
    		String template = getString(R.string.msg_create_shortcut);
    		String msg = String.format(template, pageritem.getTitle());
    		// The icon is looked up by name: "ic_" plus the lower-cased category key, for example
    		// "ic_games" for the key "Games".
    		String key = "ic_"+pageritem.getCategoryKey().toString().toLowerCase();
    		int id = Utils.Resource.getResources(getActivity(),"drawable",key);
    		Log.d(TAG,"name="+key);
    		Log.d(TAG,"resId="+id);

        	ShortcutUtils.addCategoryShortcut(getActivity(), pageritem.getTitle().toString(),
        			id,pageritem.getCategoryKey().toString());
    		
    		Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
    		
    		if(showToast){
    	   		int remain = 7 - cnt;
    			String tpl = getString(R.string.msg_try_shortcut);
        	   	msg = String.format(tpl, remain);
    	   		Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
    			cnt ++;
    			Log.d(TAG,"Count ="+cnt);
    			PrefProvider.setShortcutCount(getActivity(), cnt);

    		}
    		return true;
        }
        case R.id.action_view_as_list:{

			// Setting a new adapter returns the pager to its first page. The current position is
			// saved first and restored afterwards.
			int current = mViewPager.getCurrentItem();

			// A new adapter is needed because the layout mode cannot change on an existing one.
			mSampleFragmentPagerAdapter = new SampleFragmentPagerAdapter(getChildFragmentManager(),
					PrefProvider.LAYOUT_MODE_LIST);
			mViewPager.setAdapter(mSampleFragmentPagerAdapter);
			PrefProvider.setMainLayoutMode(getActivity(), PrefProvider.LAYOUT_MODE_LIST);
			mViewPager.setCurrentItem(current);
			getActivity().supportInvalidateOptionsMenu();
			return true;	
        }
        case R.id.action_view_as_grid:{
			int current = mViewPager.getCurrentItem();
			
			
			mSampleFragmentPagerAdapter = new SampleFragmentPagerAdapter(getChildFragmentManager(),
					PrefProvider.LAYOUT_MODE_GRID);
			mViewPager.setAdapter(mSampleFragmentPagerAdapter);
			mViewPager.setCurrentItem(current);
			PrefProvider.setMainLayoutMode(getActivity(), PrefProvider.LAYOUT_MODE_GRID);
			getActivity().supportInvalidateOptionsMenu();
			return true;	
        }

        case R.id.action_settings:
        	
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
			return true;		

        case R.id.menu_item_key:     
        {
        	// Premium users get a thank-you dialog. Everyone else gets the buy dialog.
        	if(PlayStoreHelper.getInstance().isPremium())
        		PlayStoreHelper.getInstance().createThankyouDialog(getActivity()).show();
        	else{
            	PlayStoreHelper.getInstance().createBuyDialog(getActivity()).show();	
        	}
        	return true;
        }
        }
        return super.onOptionsItemSelected(item);
    }
    
   
    
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener. If it does not,
        // attaching fails with a ClassCastException naming that activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onPageSelected() calls mListener without a null check, so page events must stop before
        // the fragment detaches.
        mListener = null;
    }
    
    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(int tabIndex);
    }
    
	/**
	 * This method will be called when the current page is scrolled, either
	 * as part of a programmatically initiated smooth scroll or a user
	 * initiated touch scroll.
	 * 
	 * @param position
	 *            Position index of the first page currently being displayed.
	 *            Page position+1 will be visible if positionOffset is nonzero.
	 * @param positionOffset
	 *            Value from [0, 1) indicating the offset from the page at
	 *            position.
	 * @param positionOffsetPixels
	 *            Value in pixels indicating the offset from position.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	/**
	 * On the first page the bar slides up every time. On any other page it slides down only if it
	 * is currently shown, so leaving page 0 animates it once.
	 */
	private void animateBottomBar(int position){
		if(position == 0){
	           mBottomBar.startAnimation(mAniSlideUp);
	           mShown = true;
		}else{
			if(mShown){
	        	mBottomBar.startAnimation(mAniSlideDown);
	        	mShown = false;
			}
		}	
	}

	
	/**
	 * This method will be invoked when a new page becomes selected.
	 * Animation is not necessarily complete.
	 * 
	 * @param position
	 *            Position index of the new selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		mListener.onFragmentInteraction(position);
		animateBottomBar(position);
		SamplePagerItem pageritem = mTabs.get(mViewPager.getCurrentItem());
		// This cast requires the category key to be a String instance.
		String lastCate = (String) pageritem.getCategoryKey();
    	MainAppState.getInstance().setLastCategory(lastCate);

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		// Pass on the activity result to the helper for handling
		if (!PlayStoreHelper.getInstance().handleActivityResult(requestCode, resultCode,  data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	@Override
	public void onClick(View v) {
		// The button disables itself and reloads unclassified apps from zero progress.
		// updateProgress() enables it again once every app is categorized.
		if(v.equals(mButtonClasssify)){
			mButtonClasssify.setEnabled(false);
			mAppModel.startUnclassifyAppInfoLoading();
			mProgressBar.setProgress(0);
		}
	
	}
}
