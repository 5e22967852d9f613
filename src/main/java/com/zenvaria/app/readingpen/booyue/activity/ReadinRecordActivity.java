/*
 * Shows the logged-in user's read books in a three-column grid and opens RecordDetailActivity for
 * the tapped book. query first checks the local ReadingRecordDAO. If records are waiting, it asks
 * ReadingManager to upload them all and reports through listener; otherwise it requests the
 * reading record from the server directly. Both paths end in onFinish, which parses the book list
 * and then either sets the books or puts an error on the empty view. Without a network, only the
 * no-network error is shown.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.ReadingRecordGridAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecordContent;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecordResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecordBook;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

import java.util.List;

public class ReadinRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, HttpCallback {

	private TitleView mTitleView;
	private User user;
	private ReadingRecordGridAdapter adapter;
	private ProgressTextEmptyView emptyView;
	private ReadingManager readingMan;
	private ReadingRecordDAO recordDao;

	/**
	 * 查询已读书籍
	 */
	private void query() {
		MyApplication app = (MyApplication)getApplication();		
		if (checkNetwork(false)) {
			int recordCount = recordDao.getRecordCount();
			user = app.getLoginUser(); 
			if (recordCount > 0) {
				// 如果数据库有记录的话，先执行上传
				readingMan.addRecordsUploadResultListener(listener);
				// A successful upload reply is passed to onFinish as if it were the record fetch,
				// so it must parse as a ReadingRecordResponse; no separate fetch follows on this
				// path.
				readingMan.uploadAllRecords(user, false);
			} else {
				String uid = user.getUid();
				HttpRequest request = HttpFactory.getBookReadingRecord(this, this, uid);
				requests.add(request);
			}
		} else {
			emptyView.setError(R.string.no_network);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<RecordBook> books = adapter.getBooks();
		// The position is used directly as the index into the adapter's books, and the book goes
		// to RecordDetailActivity under the key "reading_book".
		RecordBook readingBook = books.get(position);
		Intent intent = new Intent(this, RecordDetailActivity.class);
		intent.putExtra("reading_book", readingBook);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public int getLayoutId() {

		return R.layout.activity_reading_record;
	}

	@Override
	public void initBase() {
		recordDao = ReadingRecordDAO.getInstance(getApplicationContext());
		readingMan = ReadingManager.getInstance(getApplicationContext());
		adapter = new ReadingRecordGridAdapter(this);
		int winWith = getResources().getDisplayMetrics().widthPixels;
		// Three columns share the screen width minus five 10dp gaps. For example, on a 1080px
		// screen where dp2px(10) gives 30, each item is (1080 - 150) / 3 = 310px wide.
		int w = (winWith - PixelUtil.dp2px(10, this) * 5) / 3;
		adapter.setItemWidth(w);
	}

	@Override
	public void initUI() {

		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);
		mTitleView = (TitleView) findViewById(R.id.reading_record_activity_titleview);
		mTitleView.setOnClickListener(this);
		mTitleView.setTitleText("已读书籍");
		mTitleView.setRightBtnVisibility(false);

		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter);
		gv.setEmptyView(emptyView);
		gv.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		query();
	}

	@Override
	public void initListener() {

	}

	@Override
	public void onStart(String requestId) {

	}

	@Override
	public void onFinish(boolean succeed, String json, HttpType httpType, String requestId) {
		// The succeed flag is not checked; parsing decides the outcome. With a non-null status and
		// a ret other than 0, the books are set, and a null or empty list shows no_reading_record.
		// Any other outcome, including ret 0 or a missing response, content or status, shows
		// failed_to_get_reading_record.
		boolean hasData = false;
		ReadingRecordResponse response = parse(json, ReadingRecordResponse.class);
		if (response != null) {
			ReadingRecordContent content = response.getContent();
			if (content != null) {
				List<RecordBook> books = content.getTbBooklibraryFT();
				Status status = content.getStatus();
				if (status != null) {
					int code = status.getRet();
					if (code == 0) {
						hasData = false;
					} else {
						hasData = true;
						adapter.setBooks(books);
						if (books == null || books.isEmpty()) {
							emptyView.setError(R.string.no_reading_record);
						}
					}
				}
			}
		}
		if (!hasData) {
			emptyView.setError(R.string.failed_to_get_reading_record);
		}
	}

	/**
	 * A failed upload whose json is "uploading" leaves the empty view as it is; any other failure
	 * shows the fetch error.
	 */
	private ReadingManager.RecordsUploadListener listener = new ReadingManager.RecordsUploadListener() {

		@Override
		public void onFinish(boolean succeed, String json,
				HttpType httpType, String requestId) {
			if (succeed) {
				ReadinRecordActivity.this.onFinish(succeed, json, httpType, requestId);
			} else {
				if (!TextUtils.equals(json, "uploading")) {
					emptyView.setError(R.string.failed_to_get_reading_record);
				}
			}
		}

		@Override
		public void onFinish(boolean succeed, int size) {
		}
	};

	@Override
	public void onCancel(String requestId) {

	}
}
