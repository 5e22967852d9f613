/*
 * Outer wrapper of the banner answer; getContent().getBannerList() reaches the banners.
 */
package com.zenvaria.app.readingpen.booyue.bean.baike;

/**
 * The banner answer.
 */
public class BannerEntity {
	private BannerContent content;

	public BannerContent getContent() {
		return content;
	}
}
