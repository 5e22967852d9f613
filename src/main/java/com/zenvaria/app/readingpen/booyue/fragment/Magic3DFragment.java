/*
 * Shows the 3D book library as a grid of books with a recent-book header. initData either requests
 * the category book list with the user's uid ("0" when no user is set) or, when offline, reuses
 * the JSON cached under "json-3d". onFinish passes the reply to parseJson and falls back to that
 * cache when the reply fails. parseJson flattens the categories into one list, stores it in
 * readingMan and fills the adapter. getLibary later reads the stored list back.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.BookStack3DAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.BooklistAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.CateBooklistResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecentViewBook;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;

import java.util.ArrayList;
import java.util.List;

public class Magic3DFragment extends BabyStackFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_magic3d;
	}

	@Override
	public View getHeaderView() {
		View v = findViewById(R.id.headerview);
		// Focus starts on the header, because initView makes the grid itself non-focusable.
		v.requestFocus();
		return v;
	}

	@Override
	public BooklistAdapter<ReadingBook> getAdapter() {
		return new BookStack3DAdapter(getActivity());
	}

	@Override
	protected void initView() {
		super.initView();
		bookstackGv.setOnItemLongClickListener(this);
		bookstackGv.setOnItemClickListener(this);
		bookstackGv.setFocusable(false);
		// Items are a third of the screen width less 38dp, with height 1.21 times the width. For
		// example, at 1080px and density 3, 1080 - 114 = 966, which gives a width of 322 and a
		// height of (int) 389.62 = 389.
		int deviceWidth = getResources().getDisplayMetrics().widthPixels - PixelUtil.dp2px(38, getActivity());
		itemWidth = deviceWidth / 3;
		itemHeight = (int) (itemWidth * 1.21f);
		adapter.setItemWidthAndHeight(itemWidth, itemHeight);
	}

	@Override
	protected void initData() {
		if (checkNetwork(false)) {
			String uid = "0";
			if (MyApplication.mUser != null)
				uid = MyApplication.mUser.getUid();
			HttpRequest request = HttpFactory.get3DCateBooklist(getActivity(), this, uid);
			requests.add(request);
		} else {
			String json = preferenceUtil.getString("json-" + "3d");
			if (!TextUtils.isEmpty(json)) {
				parseJson(json);
			} else {
				emptyView.setError(R.string.no_network);
			}
		}
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type, String tag) {
		// The refresh spinner stops whatever the outcome.
		swipeRefreshLayout.setRefreshing(false);
		if (success && !TextUtils.isEmpty(respond)) {
			success = parseJson(respond);
		}
		// A failed request, or a reply that parseJson rejects, falls back to the last accepted
		// reply in the cache.
		if (!success) {
			String json = preferenceUtil.getString("json-" + "3d");
			if (!TextUtils.isEmpty(json)) {
				success = parseJson(json);
			}
		}
		if (!success) {
			emptyView.setError(R.string.loading_failed);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true only when the status ret is 1 and the list is non-null. Only then is the raw
	 * string cached, so "json-3d" always holds the last accepted reply.
	 */
	private boolean parseJson(String respond) {
		boolean update = false;
		CateBooklistResponse response = parse(respond, CateBooklistResponse.class);
		if (response != null && response.getContent() != null) {

			CateBooklistResponse.ContentEntity content = response.getContent();
			if (content.getStatus().getRet() == 1 && (content.getList() != null)) {
				preferenceUtil.putString("json-" + "3d", respond);
				update = true;
				RecentViewBook recentBook = content.getRecentReadBook();
				if (recentBook != null) {
					recentBook.setType(1);
				}
				// updateHeader is also called with null when the reply has no recent book.
				updateHeader(recentBook);

				List<BookCate> bookCates = content.getList();
				if (bookCates != null) {
					// Categories are joined in order, and books missing from a category are
					// skipped. For example, categories of 3 and 2 books give a single list of 5.
					// Duplicates are kept.
					List<ReadingBook> readingBooks = new ArrayList<ReadingBook>();
					int size = bookCates.size();
					for (int i = 0; i < size; i++) {
						List<ReadingBook> cateBooks = bookCates.get(i).getBooks();
						if (cateBooks != null) {
							readingBooks.addAll(cateBooks);
						}
					}
					readingMan.set3DLibary(readingBooks);
					adapter.setData(readingBooks);

					// Runs after the adapter has the new list.
					checkLibaryDownloadState(true);
				}
			}
		}
		return update;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("", "position = " + position);
		// The book comes from the tapped view's tag, not from the position.
		ReadingBook readingbook = (ReadingBook) view.getTag(R.id.attach_data);
		downloadOrOpen(readingbook);
	}

	@Override
	protected List<ReadingBook> getLibary() {
		return readingMan.get3DLibary();
	}
}
