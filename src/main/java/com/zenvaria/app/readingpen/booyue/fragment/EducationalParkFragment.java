package com.zenvaria.app.readingpen.booyue.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zenvaria.app.readingpen.booyue.R;

/**
 * The educational park: MainActivity's first page, an inner pager over the shelf, the book mall,
 * the radio and the help page, kept in step with MainActivity's top tabs. MainActivity may set the
 * listener and the page before the view exists; both are applied once the pager is built.
 */
public class EducationalParkFragment extends BaseFragment {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentItem;

	@Override
	protected void initBase() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	protected void initView() {
		final Fragment[] pages = { new BabyStackFragment(), new BookMallFragment(), new BabyRadioFragment(), new HelpFragment() };
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(pages.length - 1);
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		viewPager.setOnPageChangeListener(listener);
		viewPager.setCurrentItem(currentItem, false);
	}

	@Override
	protected void initData() {
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(listener);
		}
	}

	public void setCurrentPage(int position) {
		currentItem = position;
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
	}

	public void setCurrentItem(int position) {
		setCurrentPage(position);
	}
}
