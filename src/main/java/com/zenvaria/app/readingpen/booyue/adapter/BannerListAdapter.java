/*
 * Pages through banners, giving each page a new ImageFragment whose arguments carry the Banner as
 * a serializable value under "banner".
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zenvaria.app.readingpen.booyue.bean.baike.Banner;
import com.zenvaria.app.readingpen.booyue.fragment.ImageFragment;

import java.util.ArrayList;
import java.util.List;

public class BannerListAdapter extends FragmentPagerAdapter {

    /**
     * Starts empty, so getCount returns 0 until setBannerList is called.
     */
    private List<Banner> bannerList = new ArrayList<>();

    public BannerListAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is kept by reference, not copied, and the pager is told its contents may have
     * changed.
     */
    public void setBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        Banner bannder = bannerList.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner",bannder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }
}
