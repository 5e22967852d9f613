/*
 * Shows a three-column grid of books with a footer view and opens book details on a tap. Books can
 * arrive through setBookList before or after the views exist; initData covers the first case.
 * Scroll events are forwarded to a listener set by the owner, which can use isLastFooterItem and
 * removeFooterView to manage the footer.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.BookInfoActivity;
import com.zenvaria.app.readingpen.booyue.adapter.bookmall.BookListAdapter;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.view.Footer4List;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.widget.HeaderGridView;

import java.util.List;

public class BookListFragment extends BaseFragment {
	private List<ReadingBook> books;
	private HeaderGridView gridView;
	private BookListAdapter adapter;
	/**
	 * Position just past the last visible item, updated on every scroll.
	 */
	private int lastItem;
	private Footer4List footer4List;
	private ProgressTextEmptyView emptyView;

	private AbsListView.OnScrollListener listener;

	@Override
	protected void initBase() {
		adapter = new BookListAdapter(getActivity());
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Each item is 30% of the screen width, e.g. 324 px on a 1080 px screen, leaving room for
		// three columns.
		adapter.setItemWidth((int) (screenWidth * .3f));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_booklist;
	}

	@Override
	protected void initView() {
		footer4List = new Footer4List(getActivity());
		gridView = (HeaderGridView) findViewById(R.id.gv_book_category_detail);
		gridView.setNumColumns(3);
		gridView.addFooterView(footer4List);
		gridView.setAdapter(adapter);
		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);
		gridView.setEmptyView(emptyView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				// The tapped cell's ReadingBook comes from its view tag and goes to
				// BookInfoActivity as the "book" extra.
				ReadingBook book = (ReadingBook) v.getTag(R.id.attach_data);
				Intent intent = new Intent(getActivity(), BookInfoActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);

			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (listener != null) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// For example, first visible 6 with 6 visible cells gives 12.
				lastItem = firstVisibleItem + visibleItemCount;
				if (listener != null) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
				}
			}
		});
	}

	/**
	 * True when item equals the data count plus the footer count; with 9 books and one footer that
	 * is 10.
	 */
	public boolean isLastFooterItem(int item) {
		return item == (adapter.getCount() + gridView.getFooterViewsCount());
	}

	public void removeFooterView() {
		gridView.removeFooterView(footer4List);
	}

	/**
	 * Receives every scroll callback after this fragment has recorded lastItem.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Applies books handed over by setBookList before the view existed.
	 */
	@Override
	protected void initData() {
		if (books != null) {
			adapter.setData(books);
		}
	}

	/**
	 * Before the view is built the list is only stored. After that the adapter updates right away,
	 * and the empty view switches to the no-content text so an empty list shows a message.
	 */
	public void setBookList(List<ReadingBook> books) {
		this.books = books;
		if (emptyView != null) {
			adapter.setData(books);
			emptyView.setError(R.string.no_content);
		}
	}
}
