/*
 * Shows a recommended book list that arrives whole in the intent. initBase reads the
 * RecommendBooks extra. initUI titles the screen with its name and installs a fresh
 * BookListFragment into content_layout. initData then hands the list's books to that fragment.
 * onFinish can replace the shown list with the books from a parsed BookRecommendDetailResponse.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.os.Bundle;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookMallResponse;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookRecommendDetailResponse;
import com.zenvaria.app.readingpen.booyue.fragment.BookListFragment;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

public class RecommendBookListActivity extends BaseActivity implements HttpCallback {

    /**
     * Intent extra key under which callers must put a BookMallResponse.RecommendBooks; initUI and
     * initData dereference it without a null check.
     */
    public static final String EXTRA_RECOMMEND = "recommend";

    private BookMallResponse.RecommendBooks recommendBooks;
    private BookListFragment bookListFragment;


    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_booklist;
    }

    @Override
    public void initBase() {
        recommendBooks = (BookMallResponse.RecommendBooks) getIntent().getSerializableExtra(EXTRA_RECOMMEND);
    }

    @Override
    public void initUI() {
        TitleView titleView = (TitleView) findViewById(R.id.title_activity_recommend_booklist);
        // Depends on initBase having run first, since recommendBooks is only set there.
        titleView.setTitleText(recommendBooks.name);

        bookListFragment = new BookListFragment();
        // replace rather than add leaves this fragment as the only one in content_layout; the
        // transaction is committed asynchronously, not applied on this line.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, bookListFragment).commit();
    }

    @Override
    public void initData() {
        bookListFragment.setBookList(recommendBooks.books);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The intent holds the whole list, so nothing more loads; the fragment's view exists once
        // the activity has started.
        bookListFragment.removeFooterView();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onStart(String threadName) {

    }

    @Override
    public void onFinish(boolean success, String respond, HttpType type, String threadName) {
        BookRecommendDetailResponse detailResponse = parse(respond, BookRecommendDetailResponse.class);
        // A response that does not parse leaves the list taken from the intent on screen.
        if (detailResponse != null) {
            bookListFragment.setBookList(detailResponse.books);
        }
    }

    @Override
    public void onCancel(String threadName) {

    }

}
