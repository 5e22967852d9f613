/*
 * Shows a single entry: its title (in both the title bar and the body), publish time, content and
 * image. initData uses a serialized Entry from the intent when there is one; otherwise it requests
 * the entry by id, and onFinish sends a successful GET_ENTRY_DETAIL response to be parsed and
 * shown through updateUI.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.baike.Entry;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryDetailResponse;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

public class EntryDetailActivity extends BaseActivity implements HttpCallback, View.OnClickListener{

	public static final String EXTRA_ENTRY_ID = "entry_id";
	public static final String EXTRA_ENTRY = "entry";
	
	private ImageView imageIv;
	private TextView titleTv;
	private TextView timeTv;
	private TextView contentTv;
	private TitleView titleView;
	
	private WrapImageLoader imageLoader;
	
	private void updateUI(Entry entry){
		titleView.setTitleText(entry.getTitle());
		titleTv.setText(entry.getTitle());
		timeTv.setText(StringUtil.formatTime(entry.getPubTime()));
		contentTv.setText(entry.getContent());
		imageLoader.displayImage(entry.getPicpath(), imageIv,1,null);
		
	}
	
	public void onQueryEntryDetailSuccess(String json){
		EntryDetailResponse response = parse(json, EntryDetailResponse.class);
		// The whole chain down to the news object is null-checked, so an unparsable or partial
		// response leaves the screen unchanged.
		if(null!=response&&null!=response.getContent()&&null!=response.getContent().getNews()){
			Entry entry = response.getContent().getNews();
			updateUI(entry);
		}
	}

	@Override
	public void onStart(String tag) {
		
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type,String tag) {
		// Failed requests and responses of any other type are ignored.
		if(success){
			if(type == HttpType.GET_ENTRY_DETAIL){
				onQueryEntryDetailSuccess(respond);
			}
		}
	}

	@Override
	public void onCancel(String tag) {
		
	}


	@Override
	public int getLayoutId() {
		return R.layout.activity_entry_detail;
	}

	@Override
	public void initBase() {
		imageLoader = WrapImageLoader.getInstance(this);
	}

	@Override
	public void initUI() {
		titleView = (TitleView) findViewById(R.id.titleView);
		
		titleTv = (TextView) findViewById(R.id.tv_entry_title);
		timeTv = (TextView) findViewById(R.id.tv_entry_time);
		contentTv = (TextView) findViewById(R.id.tv_entry_content);
		imageIv = (ImageView) findViewById(R.id.iv_image);
		
		ViewGroup.LayoutParams params = imageIv.getLayoutParams();
		// The image spans the screen width minus 20dp on each side, and the height keeps a 300:418
		// ratio. For example, a 1080px screen where 20dp is 40px gives 1000 by 717, because the
		// cast truncates 717.7.
		params.width = getResources().getDisplayMetrics().widthPixels - PixelUtil.dp2px(20, this)*2;
		params.height = (int) (params.width * 300f/ 418);
		imageIv.setLayoutParams(params);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// A serialized entry takes priority; with neither an entry nor a non-empty id, nothing is
		// shown.
		if(null!=intent.getSerializableExtra(EXTRA_ENTRY)){
			Entry entry = (Entry) getIntent().getSerializableExtra(EXTRA_ENTRY);
			updateUI(entry);
		}else{
			String id = intent.getStringExtra(EXTRA_ENTRY_ID);
			if(!TextUtils.isEmpty(id)){
				HttpFactory.getEntryDetail(this, this, id);
			}
		}
	}

	@Override
	public void initListener() {
		
	}
}
