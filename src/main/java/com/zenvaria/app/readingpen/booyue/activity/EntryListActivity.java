/*
 * Lists the entries of one category. It reads the EntryClassify from the intent, shows its name as
 * the title, and places an EntryListFragment that queries by the category's id into
 * content_layout.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.view.View;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryClassify;
import com.zenvaria.app.readingpen.booyue.fragment.EntryListFragment;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

public class EntryListActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_ENTRYCLASSIFY = "entryclassify";
	
	private EntryClassify entryClassify;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_entrylist;
	}

	@Override
	public void initBase() {
	}

	@Override
	public void initUI() {
		entryClassify = (EntryClassify) getIntent().getSerializableExtra(EXTRA_ENTRYCLASSIFY);
		TitleView titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitleText(entryClassify.getName());
		// The fragment loads entries by category id and replaces whatever is already in
		// content_layout.
		EntryListFragment fragment = EntryListFragment.newInstance(EntryListFragment.QueryType.QueryById, entryClassify.getId());
		getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initListener() {
		
	}

}
