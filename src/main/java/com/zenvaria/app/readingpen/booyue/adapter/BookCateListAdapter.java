/*
 * Lists book categories. Each row holds a title, an image, a "more" control and an inner GridView
 * driven by its own BabyBookstackAdapter capped at three books. Holders and categories are both
 * mapped by category id. A download event for a book can then be routed to its category's grid
 * when that row is on screen, or to the category object when it is not. After routing, a mall book
 * without a download record is removed from its category, and one with a record that the category
 * does not contain causes a re-sort. The notify methods forward to the inner grids.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BookCateListAdapter extends BooklistAdapter<BookCate> implements View.OnClickListener {
    /**
     * Maps category id to the holder last bound for it. Recycled holders can stay under old ids,
     * so lookups compare the holder's tag before use.
     */
    private HashMap<String, ViewHolder> viewMap = new HashMap<>();
    /**
     * Rebuilt on every setData; if an id repeats, the later category wins.
     */
    private HashMap<String, BookCate> categoryMap = new HashMap<>();
    private WrapImageLoader imageLoader;

    private int itemWidth, itemHeight;
    private View.OnClickListener moreViewClickListener;
    private AdapterView.OnItemClickListener innerGridItemClickListener;
    private GridView.OnItemLongClickListener innerGridItemLongClickListener;
    private View.OnClickListener updateClickListener;
    /**
     * Cap on the books shown per category grid; a category with more books also shows the "more"
     * control.
     */
    public static final int MAX_CATE_SHOW_COUNT = 3;

    public BookCateListAdapter(Context context) {
        super(context);
        imageLoader = WrapImageLoader.getInstance(context);
    }

    @Override
    public void setData(List<BookCate> data) {
        categoryMap.clear();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            BookCate bookCate = data.get(i);
            categoryMap.put(bookCate.getId(), bookCate);
        }

        super.setData(data);
    }

    @Override
    public void setItemWidthAndHeight(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemResource() {
        return R.layout.layout_book_cate_list;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        BookCate bookCate = getItem(position);
        holder.setTag(bookCate.getId());
        holder.setPosition(position);
        viewMap.put(bookCate.getId(), holder);

        TextView cateNameTv = (TextView) holder.getView(R.id.tv_cate_name);
        ImageView cateImgIv = (ImageView) holder.getView(R.id.iv_cate_img);
        imageLoader.displayImage(bookCate.getImgurl(), cateImgIv, 1, null);
        cateNameTv.setText(bookCate.getTitle());

        View moreView = holder.getView(R.id.tv_more);
        moreView.setTag(R.id.attach_data,bookCate);
        moreView.setOnClickListener(this);

        GridView gv = (GridView) holder.getView(R.id.gv_book_list);
        gv.setTag(R.id.attach_data, bookCate);
        gv.setOnItemClickListener(innerGridItemClickListener);
        gv.setOnItemLongClickListener(innerGridItemLongClickListener);

        // A new inner adapter is built on every bind, so nothing from an earlier bind of this row
        // carries over. It gets its category, cap, size and update listener before the books are
        // set.
        BabyBookstackAdapter adapter = new BabyBookstackAdapter(context);
        adapter.setCategory(bookCate);
        adapter.setMaxCount(MAX_CATE_SHOW_COUNT);
        adapter.setItemWidthAndHeight(itemWidth, itemHeight);
        adapter.setOnUpdateVersionClickListener(updateClickListener);
        gv.setAdapter(adapter);

        // Example: a category with 4 books shows the "more" control and 3 books in the grid. With
        // 3 or fewer, or a null list, the control is hidden.
        if (bookCate.getBooks()!=null && bookCate.getBooks().size()>MAX_CATE_SHOW_COUNT){
            moreView.setVisibility(View.VISIBLE);
        }else {
            moreView.setVisibility(View.GONE);
        }

        adapter.setData(bookCate.getSortBooks());

        return convertView;
    }

    @Override
    public void render(ReadingBook readingBook) {
        String cateIdString = readingBook.getCategory_id();
        ViewHolder holder = viewMap.get(cateIdString);
        BookCate bookCate = null;
        BabyBookstackAdapter adapter = null;
        // Unlike the inner adapter's lookup, only the tag is compared here, so the category is
        // read at whatever position the holder was last bound to.
        if (holder != null && TextUtils.equals((String) holder.getTag(), cateIdString)) {
            GridView gv = (GridView) holder.getView(R.id.gv_book_list);
            if (gv.getAdapter() != null) {
                int position = holder.getPosition();
                bookCate = getItem(position);
                adapter = (BabyBookstackAdapter) gv.getAdapter();
                // The inner adapter is also asked to update its list entry when the book has no
                // visible cell there.
                adapter.render(readingBook, true);
            }
        } else {
            // Off-screen rows fall back to the id map, so the category object can still be changed
            // below.
            bookCate = getCategory(readingBook);
        }

        // After either change the visible grid is refreshed when there is one; for an off-screen
        // category only its book list changes.
        if (bookCate != null && readingBook.isFromBookMall()) {
            if (readingBook.getDownloadInfo() == null) {
                bookCate.removeBook(readingBook);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (!bookCate.contains(readingBook)) {
                bookCate.sortBookList();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private BookCate getCategory(ReadingBook readingBook) {
        return categoryMap.get(readingBook.getCategory_id());
    }

    @Override
    public void renderDecompress(ReadingBook readingBook) {
        String cateIdString = readingBook.getCategory_id();
        ViewHolder holder = viewMap.get(cateIdString);
        if (holder != null && TextUtils.equals((String) holder.getTag(), cateIdString)) {
            GridView gv = (GridView) holder.getView(R.id.gv_book_list);
            if (gv.getAdapter() != null) {
                ((BabyBookstackAdapter) gv.getAdapter()).renderDecompress(readingBook);
            }
        }
    }

    @Override
    public void notifyDataSetChanged(ReadingBook readingBook) {
        // The book only selects the category row; that row's whole grid is refreshed.
        String cateIdString = readingBook.getCategory_id();
        ViewHolder holder = viewMap.get(cateIdString);
        if (holder != null && TextUtils.equals((String) holder.getTag(), cateIdString)) {
            GridView gv = (GridView) holder.getView(R.id.gv_book_list);
            if (gv.getAdapter() != null) {
                ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (viewMap != null) {
            Set<String> set = viewMap.keySet();
            for (String id : set) {
                GridView gv = (GridView) viewMap.get(id).getView(R.id.gv_book_list);
                if (gv.getAdapter() != null) {
                    ((BaseAdapter) gv.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stored for the inner adapters built in later binds; grids already bound keep the listener
     * they were given.
     */
    @Override
    public void setOnUpdateVersionClickListener(View.OnClickListener listener) {
        updateClickListener = listener;
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Applied to each inner grid on its next bind, not to grids already on screen.
        innerGridItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(GridView.OnItemLongClickListener listener) {
        innerGridItemLongClickListener = listener;
    }

    public void setMoreViewClickListener(View.OnClickListener moreViewClickListener) {
        this.moreViewClickListener = moreViewClickListener;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is the "more" control, which carries its BookCate under attach_data for
        // the listener to read.
        if (moreViewClickListener!=null){
            moreViewClickListener.onClick(v);
        }
    }
}
