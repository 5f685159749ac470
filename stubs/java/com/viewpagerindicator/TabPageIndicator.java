// Stand-in for the ViewPagerIndicator library's com.viewpagerindicator.TabPageIndicator (in the
// modified form the app uses, with scroll-position and touch-state listeners): a scrolling strip
// of tabs bound to a ViewPager, one tab per page title.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/** Told when the strip comes to its start, its middle or its end while scrolling. */
	public interface OnScrollPositionListener {
		void onFrist();

		void onMiddle();

		void onLast();
	}

	/** Told when a touch on the strip begins and ends. */
	public interface OnTouchStateListener {
		void onDown();

		void onUp();
	}

	private static final int FIRST = 0;
	private static final int MIDDLE = 1;
	private static final int LAST = 2;

	/** Selected tab in red, the others in grey; readable on a light and a dark strip. */
	private static final ColorStateList TAB_COLORS = new ColorStateList(
			new int[][] { { android.R.attr.state_selected }, {} },
			new int[] { 0xFFD8274D, 0xFF999999 });

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnScrollPositionListener scrollPositionListener;
	private OnTouchStateListener touchStateListener;
	private int scrollPosition = FIRST;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds a tab for each page of the pager's adapter; tapping a tab shows its page. */
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// The strip is added as one more listener on every call; the library's setViewPager
		// returns at once for the pager already bound and replaces the pager's listener instead.
		viewPager.addOnPageChangeListener(this);
		tabLayout.removeAllViews();
		// With no adapter, getCount() below throws NullPointerException; the library checks first
		// and throws IllegalStateException.
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			// Tab colours are fixed here; the library styles its tabs through the
			// vpiTabPageIndicatorStyle theme attribute.
			tab.setTextColor(TAB_COLORS);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		selectTab(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		// With no pager bound, this throws NullPointerException; the library throws
		// IllegalStateException.
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	/** Gets the pager's page changes after the strip has followed them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnScrollPositionListener(OnScrollPositionListener listener) {
		scrollPositionListener = listener;
	}

	public void setOnTouchStateListener(OnTouchStateListener listener) {
		touchStateListener = listener;
	}

	/** Marks the tab as selected and scrolls it to the middle of the strip. */
	private void selectTab(int item) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == item);
		}
		final View tab = tabLayout.getChildAt(item);
		if (tab != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int position = l <= 0 ? FIRST : l + getWidth() >= tabLayout.getWidth() ? LAST : MIDDLE;
		if (position != scrollPosition && scrollPositionListener != null) {
			if (position == FIRST) {
				scrollPositionListener.onFrist();
			} else if (position == LAST) {
				scrollPositionListener.onLast();
			} else {
				scrollPositionListener.onMiddle();
			}
		}
		scrollPosition = position;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchStateListener != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				touchStateListener.onDown();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				touchStateListener.onUp();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
