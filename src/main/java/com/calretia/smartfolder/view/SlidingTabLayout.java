/*
 * setViewPager builds one bold TextView per adapter page inside the inner TabStrip and installs
 * its own page listener on the pager. That listener redraws the strip, scrolls the selected tab
 * into view and relays every event to the listener set with setOnPageChangeListener. TabStrip
 * draws nothing until both a colorizer and a pager are set; it then paints a thin divider at each
 * tab's right edge and an underline beneath the pager's current item. The tab views carry no
 * selected state of their own: selection exists only in the drawing.
 */
package com.calretia.smartfolder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip with one tab per page title of a ViewPager. Tapping a tab selects its page;
 * the selected tab is underlined with the indicator colour, and tabs are separated by dividers.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Gives the indicator and divider colours of the tab at a position.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private TabColorizer mTabColorizer;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport stretches the strip to the scroll view's width when the tabs together are
		// narrower.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabColorizer = tabColorizer;
		// Colours are read only in onDraw, so a redraw is enough to apply the new colorizer.
		mTabStrip.invalidate();
	}

	/**
	 * Page events of the ViewPager are handed on to this listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		// Removes the tabs of any earlier pager, so a repeated call rebuilds the tabs from the new
		// adapter.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		// Replaces any page listener already on the pager; code that wants page events must
		// register through setOnPageChangeListener instead.
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());

		PagerAdapter adapter = viewPager.getAdapter();
		float density = getResources().getDisplayMetrics().density;
		// The tabs reflect the adapter as it is at this call; a later change in page count needs
		// another setViewPager.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			// Padding is in dp: at density 2.0, the 16 dp sides become 32 px and the 14 dp top and
			// bottom become 28 px.
			tab.setPadding((int) (16 * density), (int) (14 * density), (int) (16 * density),
					(int) (14 * density));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Redraws so the underline moves to the newly selected page.
			mTabStrip.invalidate();
			View tab = mTabStrip.getChildAt(position);
			if (tab != null) {
				// Scrolls so the selected tab's left edge lines up with the view's left edge, as
				// far as the scroll range allows.
				smoothScrollTo(tab.getLeft(), 0);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private class TabStrip extends LinearLayout {
		private final Paint mPaint = new Paint();
		private final float mDensity;

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this turns it back on.
			setWillNotDraw(false);
			mDensity = getResources().getDisplayMetrics().density;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mTabColorizer == null || mViewPager == null) {
				return;
			}
			int height = getHeight();
			for (int i = 0; i < getChildCount(); i++) {
				View tab = getChildAt(i);
				mPaint.setColor(mTabColorizer.getDividerColor(i));
				// Each divider is 1 dp wide at its tab's right edge and spans the middle half of
				// the height: a height of 100 px gives y 25 to 75.
				canvas.drawRect(tab.getRight() - mDensity, height / 4, tab.getRight(),
						height * 3 / 4, mPaint);
			}
			// getChildAt returns null for a page without a tab, for example after the adapter
			// grows, and then the underline is skipped.
			View selected = getChildAt(mViewPager.getCurrentItem());
			if (selected != null) {
				mPaint.setColor(mTabColorizer.getIndicatorColor(mViewPager.getCurrentItem()));
				// The underline is 3 dp tall along the bottom edge: at density 2.0 it covers the
				// last 6 px.
				canvas.drawRect(selected.getLeft(), height - 3 * mDensity, selected.getRight(),
						height, mPaint);
			}
		}
	}
}
