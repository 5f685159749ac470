/*
 * Full-screen pager over a list of Page objects. onCreate sets up a FragmentStatePagerAdapter that
 * builds one ChannelDetailImageModelFragment per page from its content_url. The pager opens at the
 * requested index and keeps a caption bar in step through the page listener. finish is overridden
 * so that every way out returns the index on screen.
 */
package com.calnelor.android.portal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calnelor.android.portal.ChannelDetailsItemFragment.DetailItem;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal800.R;

import java.util.ArrayList;

/**
 * 画报全屏浏览。Pages through the pictorial's images ("list", starting at "position") full screen,
 * each with its caption, and returns result 100 with the index shown last as "pager_postion", so
 * the gallery behind selects the same picture.
 */
public class FullscreenScanPictorialActivity extends BaseActivity {

	private ArrayList<Page> imgitems;
	private ViewPager mPager;
	private TextView caption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fullscreen_pictorial);
		// The "list" extra must be present; without it getCount fails on null.
		imgitems = (ArrayList<Page>) getIntent().getSerializableExtra("list");
		caption = (TextView) findViewById(R.id.fullscreen_caption);
		mPager = (ViewPager) findViewById(R.id.fullscreen_pager);
		// The state adapter drops fragments far from the current page and keeps their saved state,
		// so a long list does not hold every image fragment at once.
		mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return imgitems.size();
			}

			@Override
			public Fragment getItem(int position) {
				// The image page takes the same address the gallery loaded (content_url).
				DetailItem item = new DetailItem();
				item.value = imgitems.get(position).content_url;
				item.position = position;
				return ChannelDetailImageModelFragment.newInstance(item);
			}
		});
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCaption(position);
			}
		});
		// The explicit showCaption covers the first page: for index 0 the pager sees no change and
		// fires no onPageSelected.
		int position = getIntent().getIntExtra("position", 0);
		mPager.setCurrentItem(position);
		showCaption(position);
	}

	/** The text of the page around its image (content_sub); a page without text shows no bar. */
	private void showCaption(int position) {
		String text = imgitems.get(position).content_sub;
		caption.setText(text);
		// Empty or null text hides the bar, so no blank strip covers the image.
		caption.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void finish() {
		// Setting the result inside finish means the back key and exitCurrentActivity both carry
		// the index.
		Intent i = new Intent();
		i.putExtra("pager_postion", mPager.getCurrentItem());
		setResult(ChannelDetailActivity.RESULTCODE_POSITION, i);
		super.finish();
	}
}
