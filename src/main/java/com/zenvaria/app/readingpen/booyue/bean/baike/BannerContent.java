package com.zenvaria.app.readingpen.booyue.bean.baike;

import java.util.List;

/**
 * Body of the banner answer.
 */
public class BannerContent {
	private List<Banner> bannerList;

	public List<Banner> getBannerList() {
		return bannerList;
	}
}
