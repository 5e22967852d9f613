/*
 * Shows one reading record passed in the Intent under EXTRA_ENTITY: its cover image and its
 * description.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

public class PageInfoActivity extends BaseActivity {
	public static final String EXTRA_ENTITY = "entity";
	private ReadingRecord record;
	private WrapImageLoader imageloader;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_page_info;
	}

	@Override
	public void initBase() {
		imageloader = WrapImageLoader.getInstance(getApplicationContext());
		// initUI dereferences record, so callers must put a ReadingRecord under EXTRA_ENTITY. A
		// missing extra gives null here and makes initUI throw.
		record = (ReadingRecord) getIntent().getSerializableExtra(EXTRA_ENTITY);
	}

	@Override
	public void initUI() {
		final ImageView iv = (ImageView) findViewById(R.id.iv_page);
		final TextView contentTv = (TextView) findViewById(R.id.tv_content);
		imageloader.displayImage(record.getCoverpath(), iv, 1, null);
		contentTv.setText(record.getDiscreption());
	}



	@Override
	public void initData() {
	}

	@Override
	public void initListener() {
	}

}
