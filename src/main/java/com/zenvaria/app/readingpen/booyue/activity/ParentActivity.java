/*
 * Shows a two-column grid of resource-library categories under three header rows: a search box, an
 * auto-scrolling banner pager with a page indicator, and a text header. initUI builds the adapters
 * and headers, then initData calls query. When the network is up, query sends the banner and
 * category requests; when it is down, it attaches the empty view instead. Both replies come back
 * through onFinish, which routes by HttpType to a parser that fills the matching adapter. Tapping
 * a category opens EntryListActivity with that category, and the search button opens
 * SearchResultActivity with the trimmed keyword.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.BannerListAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.EntryClassifyListAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.baike.BannerContent;
import com.zenvaria.app.readingpen.booyue.bean.baike.BannerEntity;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassify;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassifyContent;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassifyResponse;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.net.NetworkState;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.view.TitleView;
import com.zenvaria.app.readingpen.booyue.widget.AutoScrollViewPager;
import com.zenvaria.app.readingpen.booyue.widget.CirclePageIndicator;
import com.zenvaria.app.readingpen.booyue.widget.HeaderGridView;

import java.util.List;

public class ParentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback {

	private HeaderGridView headerGv;
	private TitleView titleView;
	private EntryClassifyListAdapter entryClassifyAdapter;
	private AutoScrollViewPager viewPager;
	private CirclePageIndicator indicator;
	private BannerListAdapter bannerAdapter;
	private EditText searchEt;

	@Override
	public void onClick(View v) {

		// The back button closes the screen, refresh repeats both queries, and search passes the
		// trimmed text to search(), which ignores it if empty.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_refresh:
			checkNetwork(true);
			query();
			break;
		case R.id.btn_search:
			search(searchEt.getText().toString().trim());
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped position is used directly as the index into the adapter's category list, and
		// the category goes to EntryListActivity under the key "entryclassify".
		List<EntryClassify> list = entryClassifyAdapter.getData();
		Intent intent = new Intent(this, EntryListActivity.class);
		intent.putExtra("entryclassify", list.get(position));
		startActivity(intent);
	}

	/**
	 * 查询横幅和资源库的分类
	 */
	private void query() {

		// Both requests use this activity as callback, so their replies meet in onFinish, which
		// tells them apart by HttpType.
		if (checkNetwork(false)) {
			HttpFactory.getBaikeBannerList(this, this);
			HttpFactory.getBaikeClassify(this, this, 1);
		} else {
			// Offline, nothing is requested and the grid shows the layout's empty_view.
			headerGv.setEmptyView(findViewById(R.id.empty_view));
		}
	}

	/**
	 * 搜索资源库
	 */
	private void search(String keyWord) {

		// Nothing happens for an empty keyword, including text that was only spaces before
		// trimming.
		if (!TextUtils.isEmpty(keyWord)) {
			Intent intent = new Intent(this, SearchResultActivity.class);
			intent.putExtra("keywords", keyWord);
			startActivity(intent);
		}
	}

	@Override
	public boolean checkNetwork(boolean toast) {

		// Answers from NetworkState alone; the toast flag is not read in this override.
		return NetworkState.isAvailable(this);
	}

	@Override
	public void onStart(String requestId) {

	}

	@Override
	public void onFinish(boolean succeed, String json, HttpType httpType, String requestId) {

		// Failed replies and replies of other types are dropped without any message.
		if (succeed) {
			if (httpType == HttpType.GET_BANNER) {
				onQueryBannerSuccess(json);
			} else if (httpType == HttpType.GET_ENTRY_CLASSIFY) {
				onQueryEntryClassifySuccess(json);
			}
		}
	}

	private void onQueryEntryClassifySuccess(String json) {

		// The grid gets its adapter only here, after category data has arrived, so until a reply
		// succeeds it has no adapter at all.
		EntryClassifyResponse response = parse(json, EntryClassifyResponse.class);
		if (response != null) {
			EntryClassifyContent ent = response.getContent();
			if (ent != null && ent.getList() != null) {
				List<EntryClassify> classifyList = ent.getList();
				entryClassifyAdapter.setData(classifyList);
				headerGv.setAdapter(entryClassifyAdapter);
			}
		}
	}

	private void onQueryBannerSuccess(String json) {

		BannerEntity entity = parse(json, BannerEntity.class);
		if (entity != null) {
			BannerContent content = entity.getContent();
			if (content != null && content.getBannerList() != null) {
				// Auto-scrolling starts only once a non-null banner list has been handed to the
				// pager's adapter.
				bannerAdapter.setBannerList(content.getBannerList());
				viewPager.startScroll();
			}
		}
	}

	@Override
	public void onCancel(String requestId) {

	}

	@Override
	public int getLayoutId() {

		return R.layout.activity_parent;
	}

	@Override
	public void initBase() {

	}

	@Override
	public void initUI() {

		bannerAdapter = new BannerListAdapter(getSupportFragmentManager());
		entryClassifyAdapter = new EntryClassifyListAdapter(this);
		int winWith = getResources().getDisplayMetrics().widthPixels;
		// Item width is the screen width minus four 5dp gaps, split over two columns. For example,
		// on a 1080px screen where dp2px(5) gives 15, the width is (1080 - 60) / 2 = 510px.
		int w = (winWith - PixelUtil.dp2px(5, this) * 4) / 2;
		entryClassifyAdapter.setItemWidth(w);
		titleView = (TitleView) findViewById(R.id.parentactivity_titleview);
		titleView.setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);

		headerGv = (HeaderGridView) findViewById(R.id.gridView);
		// Inflating against the grid with attachToRoot false resolves layout params without adding
		// the view; it is added later as a header.
		View gvHeaderSearch = LayoutInflater.from(this).inflate(R.layout.layout_header_search, headerGv, false);
		searchEt = (EditText) gvHeaderSearch.findViewById(R.id.et_search);
		searchEt.setTypeface(MyApplication.mTypeface);
		gvHeaderSearch.findViewById(R.id.btn_search).setOnClickListener(this);
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_banner_layout, headerGv, false);
		int mWidth = getResources().getDisplayMetrics().widthPixels;
		// The banner header is 40% of the screen width tall, for example 432px on a 1080px screen.
		int mHeight = (int) (mWidth * 0.4f);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHeight);
		headerView.setLayoutParams(params);
		viewPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewPager);
		viewPager.setAutoScroll(true, 4000);
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);

		View textView = LayoutInflater.from(this).inflate(R.layout.layout_hearder_text, headerGv, false);
		headerGv.setNumColumns(2);
		// All headers are added before the grid has an adapter, which is set only when categories
		// arrive.
		headerGv.addHeaderView(gvHeaderSearch);
		headerGv.addHeaderView(headerView);
		headerGv.addHeaderView(textView);
		viewPager.setAdapter(bannerAdapter);
		headerGv.setOnItemClickListener(this);
		// The indicator is bound after the pager has its adapter.
		indicator.setViewPager(viewPager);
	}

	@Override
	public void initData() {

		query();
	}

	@Override
	public void initListener() {

	}
}
