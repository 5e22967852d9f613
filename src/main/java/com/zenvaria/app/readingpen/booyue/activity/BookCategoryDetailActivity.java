/*
 * Shows the books of one category passed in the intent. For book-mall categories it hosts a list
 * fragment and pages through server results: initData requests the first page, and each response
 * appends books to the shared booklist and advances page. Scrolling the list to its footer and
 * letting it come to rest requests the next page. Other categories hand the category to a separate
 * fragment and make no requests here. The loading flag keeps at most one page request pending, and
 * onDestroy detaches and cancels the last one.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookCategoryDetailResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.fragment.BookCategoryFragment;
import com.zenvaria.app.readingpen.booyue.fragment.BookListFragment;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryDetailActivity extends BaseActivity implements
		HttpCallback {

	/**
	 * Intent extra key; its value must be a serializable BookCate, read in initBase before initUI
	 * uses it.
	 */
	public static final String EXTRA_BOOK_CATE_ENTITY = "book_cate";
	private BookCate bookCategory;
	private BookListFragment bookListFragment;

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_category_detail;
	}

	@Override
	public void initBase() {
		// Accumulates books across all pages; the fragment is given this same list after every
		// response.
		booklist = new ArrayList<ReadingBook>(12);
		bookCategory = (BookCate) getIntent().getSerializableExtra(EXTRA_BOOK_CATE_ENTITY);
	}
	
	/**
	 * One past the index of the last visible row, updated by onScroll and checked when scrolling
	 * stops.
	 */
	private int lastItem;
	@Override
	public void initUI() {
		TitleView titleView = (TitleView) findViewById(R.id.title_activity_book_category_detail);
		titleView.setTitleText(bookCategory.getTitle());
		
		Fragment fragment = null;
		if (bookCategory.isBookmallCate()) {
			bookListFragment = new BookListFragment();
			fragment = bookListFragment;
			bookListFragment.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Example: with rows 10 to 19 visible, lastItem is 10 + 10 = 20, and if the
					// list is idle and the fragment reports 20 as its footer, the next page is
					// requested.
					if (isScrollEndAtLastItem(scrollState, lastItem)) {
						getBookCategoryDetail(page);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount;
				}
			});
		} else {
			fragment = BookCategoryFragment.getInstance(bookCategory);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
		
	}
	
	private boolean isScrollEndAtLastItem(int scrollState, int lastItem) {
		// Reached only in the book-mall branch, where bookListFragment has been created.
		return scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && bookListFragment.isLastFooterItem(lastItem);
	}

	@Override
	public void initData() {
		if (bookCategory.isBookmallCate()) {
			getBookCategoryDetail(page);
		}
	}
	
	private HttpRequest request;
	private boolean loading;
	/**
	 * Next page to request; starts at 0 and becomes the server's page plus one after each
	 * response.
	 */
	private int page = 0;
	private int totalPage;
	private List<ReadingBook> booklist;
	private void getBookCategoryDetail(int page) {
		// Calls made while a request is pending are dropped, so repeated idle events at the footer
		// send only one request.
		if (!loading) {
			loading = true;
			request = HttpFactory.getBookCategoryDetail(this, this, bookCategory.getId(), page, 1000);
		}
	}

	@Override
	public void initListener() {
	}

	@Override
	public void onStart(String thread) {
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type,
			String thread) {
		// Cleared before parsing, so an unparsable reply still lets the next scroll retry.
		loading = false;
		BookCategoryDetailResponse detailResponse = parse(respond, BookCategoryDetailResponse.class);
		if (detailResponse == null || detailResponse.getContent() == null) {
			return;
		}

		BookCategoryDetailResponse.BookCategoryDetailContent content = detailResponse.getContent();

		totalPage = content.getCountPage();
		// Example: the server reports page 2 with countPage 3, so page becomes 3, and because 3 >=
		// 3 the footer is removed below.
		page = content.getPage() + 1;
		
		List<ReadingBook> readingBooks = content.getBooks();
		for (ReadingBook readingBook : readingBooks) {
			// only plain books (type 0) are listed
			if (readingBook.getType() == 0) {
				booklist.add(readingBook);
			}
		}
		bookListFragment.setBookList(booklist);
		if (page >= totalPage) {
			bookListFragment.removeFooterView();
		}
		
	}

	@Override
	public void onCancel(String thread) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recent page request is held; its callback is removed before cancelling so
		// this activity is detached first.
		if (request != null) {
			request.removeHttpCallback();
			request.cancel();
		}
	}
}
