/*
 * Shows one banner page: its Banner comes from the "banner" argument and its image is loaded into
 * the image view. A play overlay is shown for link type "5". A click, when network is available,
 * opens a video screen, an entry detail screen or a VIEW intent for the link, depending on the
 * banner's kind.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.EntryDetailActivity;
import com.zenvaria.app.readingpen.booyue.activity.VideoActivity;
import com.zenvaria.app.readingpen.booyue.bean.baike.Banner;
import com.zenvaria.app.readingpen.booyue.net.NetworkState;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageFragment extends Fragment implements View.OnClickListener {
	private View mImageFragmentView;
	private Banner banner;
	private WrapImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public void onClick(View v) {
		// With no banner or no network the click does nothing; the network check shows a toast
		// when it fails.
		if (banner != null && checkNetwork(true)) {

			// The kinds are checked in order video, entry, url; a banner matching none of them
			// does nothing.
			if (banner.isVideo()) {
				Intent intent = new Intent(getActivity(), VideoActivity.class);
				intent.putExtra("extra_video_id", banner.getLink());
				startActivity(intent);
			} else if (banner.isEntry()) {
				Intent intent = new Intent(getActivity(), EntryDetailActivity.class);
				intent.putExtra("entry_id", banner.getLink());
				startActivity(intent);
			} else if (banner.isUrl()) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(banner.getLink());
				intent.setData(content_url);
				startActivity(intent);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mImageFragmentView = inflater.inflate(R.layout.fragment_image_layout, container, false);
		imageLoader = WrapImageLoader.getInstance(getActivity());

		options = WrapImageLoader.buildDisplayImageOptions(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		ImageView iv = (ImageView) mImageFragmentView.findViewById(R.id.image);
		iv.setOnClickListener(this);
		Bundle bundle = getArguments();

		if (bundle != null) {
			banner = (Banner) bundle.getSerializable("banner");

			if (banner != null && "5".equals(banner.getLinktype())) {
				mImageFragmentView.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
			}

			if (banner != null) {
				imageLoader.displayImage(options, banner.getPath(), iv, 2, null);
			}

		}

		return mImageFragmentView;
	}

	/**
	 * Returns true only when NetworkState reports a connection; otherwise it returns false and, if
	 * showWarning is set, shows a short toast.
	 */
	public boolean checkNetwork(boolean showWarning) {
		boolean ok = false;
		if (NetworkState.isAvailable(getActivity())) {
			ok = true;
		} else {
			if (showWarning) {
				Toast.makeText(getActivity(), "没有网络", Toast.LENGTH_SHORT).show();
			}
		}
		return ok;
	}
}
