/*
 * Shows the books of one category, passed in as a serialized BookCate argument, in a grid.
 * getAdapter creates the adapter and stores it; initView and initData both use that field, so
 * getAdapter has to run before them. A tap on a book hands it to downloadOrOpen, and a long press
 * goes to this fragment's long-click listener.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.BabyBookstackAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.BooklistAdapter;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecentViewBook;

public class BookCategoryFragment extends BabyStackFragment {
    private static final String EXTRA_BOOK_CATE = "book_cate";

    private BabyBookstackAdapter adapter;

    /**
     * Packs the category into the fragment's arguments, where initData reads it back under the
     * same key.
     */
    public static BookCategoryFragment getInstance(BookCate bookCate) {
        BookCategoryFragment fragment = new BookCategoryFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(EXTRA_BOOK_CATE, bookCate);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public BooklistAdapter getAdapter() {
        adapter = new BabyBookstackAdapter(getActivity());
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_book_category;
    }

    /**
     * This layout has no header, so both header hooks do nothing.
     */
    @Override
    protected void updateHeader(RecentViewBook recentBook) {

    }

    @Override
    protected void updateHeaderImageLayout(ReadingBook book) {

    }

    @Override
    protected void initView() {
        GridView gridView = (GridView) findViewById(R.id.gv_booklist);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Each grid cell carries its ReadingBook as a view tag under R.id.attach_data.
                final ReadingBook readingbook = (ReadingBook) view.getTag(R.id.attach_data);
                downloadOrOpen(readingbook);
            }
        });
    }

    @Override
    protected void initData() {
        BookCate bookCate = (BookCate) getArguments().get(EXTRA_BOOK_CATE);
        adapter.setCategory(bookCate);
        adapter.setData(bookCate.getBooks());
    }
}
