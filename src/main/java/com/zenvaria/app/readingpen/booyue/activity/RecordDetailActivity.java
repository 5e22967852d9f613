/*
 * Shows the logged-in user's reading records for one book and opens a page view for a tapped
 * record. initUI reads the RecordBook extra and wires a RecordDetailAdapter into the list, with an
 * empty view. initData requests the detail for that book's id and stores the request in the
 * inherited requests list. onFinish fills the adapter, or shows a toast when the records are
 * missing. onItemClick starts PageInfoActivity with the tapped record.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.RecordDetailAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookRecordDetailContent;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookRecordDetailResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecordBook;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

import java.util.List;

/**
 * 阅读详情页
 *
 */
public class RecordDetailActivity extends BaseActivity implements View.OnClickListener, HttpCallback,
        RecordDetailAdapter.OnItemClickListener {

    /**
     * Intent extra key that must hold a RecordBook; initData calls getBookid on it with no null
     * check.
     */
    public static final String EXTRA_READING_BOOK = "reading_book";

    private TitleView mTitleView;
    private RecordBook readingBook;
    private RecordDetailAdapter adapter;
    private ProgressTextEmptyView emptyView;

    @Override
    public void onClick(View v) {
        // Only a click whose view id is left_btn closes the screen; every other id is ignored.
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
        return R.layout.activity_record_detail;
    }

    @Override
    public void initBase() {

    }

    @Override
    public void initUI() {
        emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnClickListener(this);
        mTitleView.setRightBtnVisibility(false);

        adapter = new RecordDetailAdapter(this);
        adapter.setOnItemClickListener(this);

        // The book is read here rather than in initBase, so initData must run after initUI to see
        // it.
        readingBook = (RecordBook) getIntent().getSerializableExtra(EXTRA_READING_BOOK);
        ListView recordDetailLv = (ListView) findViewById(R.id.lv_record_detail);
        recordDetailLv.setAdapter(adapter);
        // The list shows this empty view whenever the adapter reports no rows, including before
        // the response arrives.
        recordDetailLv.setEmptyView(emptyView);
    }

    @Override
    public void initData() {
        if (checkNetwork(true)) {
            MyApplication app = (MyApplication) getApplication();
            // Assumes a user is logged in, since getLoginUser is dereferenced directly.
            String userid = app.getLoginUser().getUid();
            HttpRequest request = HttpFactory.getBookReadingRecordDetail(this, this, userid, readingBook.getBookid());
            requests.add(request);
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onStart(String threadName) {

    }

    @Override
    public void onFinish(boolean success, String respond, HttpType type, String threadName) {
        BookRecordDetailResponse response = parse(respond, BookRecordDetailResponse.class);
        // Starts true and is cleared only when response, content and fmdetail are all present. A
        // parsed response whose content lacks fmdetail still shows the toast, while an empty list
        // shows no toast and leaves the list empty.
        boolean showErrorToast = true;
        if (response != null) {
            BookRecordDetailContent content = response.getContent();
            if (content != null) {
                List<ReadingRecord> records = content.getFmdetail();
                if (records != null) {
                    showErrorToast = false;
                    adapter.setRecords(records);
                }
            }
        }

        if (showErrorToast) {
            showToast(R.string.failed_to_get_reading_record);
        }
    }

    @Override
    public void onCancel(String threadName) {

    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        Intent intent = new Intent(this, PageInfoActivity.class);
        // The row view must carry its ReadingRecord under the attach_data tag key; without that
        // tag the "entity" extra is null.
        ReadingRecord entity = (ReadingRecord) view.getTag(R.id.attach_data);
        intent.putExtra("entity", entity);
        startActivity(intent);
    }

}
