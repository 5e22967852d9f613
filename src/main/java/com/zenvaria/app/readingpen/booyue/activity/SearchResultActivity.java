/*
 * Shows the list of entries that match the keywords passed in the intent, with the keywords as the
 * screen's title.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.fragment.EntryListFragment;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

/**
 * The encyclopedia entries that contain the keywords ParentActivity passes in the extra "keywords".
 */
public class SearchResultActivity extends BaseActivity {

	public static final String EXTRA_KEYWORDS = "keywords";

	@Override
	public int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	public void initBase() {
	}

	@Override
	public void initUI() {
		// Null when the extra is absent; the same value goes to the title and to the query.
		String keywords = getIntent().getStringExtra(EXTRA_KEYWORDS);
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleText(keywords);
		EntryListFragment fragment = EntryListFragment.newInstance(EntryListFragment.QueryType.QueryByKeywords, keywords);
		// replace puts the list into content_layout in place of any fragment already there.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
	}
}
