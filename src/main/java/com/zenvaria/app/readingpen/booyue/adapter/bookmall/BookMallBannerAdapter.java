package com.zenvaria.app.readingpen.booyue.adapter.bookmall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenvaria.app.readingpen.booyue.bean.bookmall.BannerResponse;
import com.zenvaria.app.readingpen.booyue.fragment.BookMallBannerFragment;

import java.util.ArrayList;
import java.util.List;

public class BookMallBannerAdapter extends FragmentPagerAdapter {

	private List<BannerResponse.BookMallBanner> banners = new ArrayList<BannerResponse.BookMallBanner>();
	/**
	 * Added to each page's item id; every setData moves it past the ids already handed out.
	 */
	private long firstItemId;
	public BookMallBannerAdapter(FragmentManager fm) {
		super(fm);
	}
	public void setData(List<BannerResponse.BookMallBanner> mBanners){
		// Keeps the given list itself, not a copy; it must not be null, since getCount calls size
		// on it. The new pages get new item ids, so the pager makes new fragments for them instead
		// of reusing the ones that show the old banners.
		firstItemId += banners.size();
		this.banners=mBanners;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for positions that have no fragment in the manager
		// yet.
		return BookMallBannerFragment.getInstance(banners.get(position));
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public long getItemId(int position) {
		return firstItemId + position;
	}
	
}
