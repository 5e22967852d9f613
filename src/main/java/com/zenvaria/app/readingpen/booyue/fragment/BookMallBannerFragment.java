/*
 * Shows one book-mall banner image and opens its target when tapped. The banner comes in through
 * the fragment's arguments and is read in initBase. It then drives initView: its link type picks
 * the tap action and shows a play icon for videos.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.BookInfoActivity;
import com.zenvaria.app.readingpen.booyue.activity.VideoActivity;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BannerResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class BookMallBannerFragment extends BaseFragment {

	private WrapImageLoader imageLoader;
	private BannerResponse.BookMallBanner banner;
	
	/**
	 * Serializes the banner into the arguments under "banner", which initBase reads back.
	 */
	public static BookMallBannerFragment getInstance(BannerResponse.BookMallBanner banner){
		BookMallBannerFragment fragment = new BookMallBannerFragment();
		Bundle bundle = new Bundle(1);
		bundle.putSerializable("banner", banner);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void initBase() {
		// Read in initBase so the banner is there before initView builds the views.
		banner = (BannerResponse.BookMallBanner) getArguments().getSerializable("banner");
		imageLoader = WrapImageLoader.getInstance(getActivity());
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.item_book_mall_banner;
	}

	@Override
	protected void initView() {
		ImageView iv = (ImageView) findViewById(R.id.iv_bookmall_banner);
		ImageView playIconIv = (ImageView) findViewById(R.id.iv_bookmall_playIcon);
		// Only link type "3" shows the play icon over the image.
		if (banner.getLinktype().equals("3")) {
			playIconIv.setVisibility(View.VISIBLE);
		}
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// link type: 1 web page, 2 book, 3 video
				switch (Integer.parseInt(banner.getLinktype())) {
				case 1:
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri data = Uri.parse(banner.getLink());
					intent.setData(data);
					startActivity(intent);
					break;
				case 2:
					// Book banners carry only the book id in link, so the ReadingBook passed on
					// has just its id set.
					ReadingBook readingBook = new ReadingBook();
					readingBook.setId(banner.getLink());
					Intent bookIntent = new Intent(getActivity(), BookInfoActivity.class);
					bookIntent.putExtra("book", readingBook);
					startActivity(bookIntent);
					break;
				case 3:
					// Videos need a network; without one, a toast is shown and nothing opens.
					if (checkNetwork(true)) {
						Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
						videoIntent.putExtra("extra_video_type", 2);
						videoIntent.putExtra("extra_video_id", banner.getLink());
						startActivity(videoIntent);
					}
					break;

				// Other link types do nothing on a tap.
				default:
					break;
				}

			}
		});
		imageLoader.displayImage(banner.getPath(), iv, 1, null);
	}

	@Override
	protected void initData() {

	}

}
