/*
 * Fills a grid of book cells, each showing a cover, title, new-version badge, download progress
 * and a decompression hint. setData first attaches any download record the BookDownloadManager
 * holds for a book and flags newer versions, then hands the list to the base adapter. Every bind
 * stores its holder in viewMap under the bookcode. Later download events passed to
 * render(ReadingBook) use that map to repaint just that cell, after checking the holder still
 * shows that book. A mall book whose event carries no download record is dropped from the list,
 * and a book whose status reaches 4 triggers a re-sort.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.reading.BookDownloadManager;
import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressable;
import com.zenvaria.app.readingpen.booyue.util.BookDownloadViewUtil;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.widget.IMaskProgress;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sysazo.lib.downloader.DownloadInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BabyBookstackAdapter extends BooklistAdapter<ReadingBook> implements ImageLoadingListener {
    private WrapImageLoader imageloader;
    /**
     * Maps bookcode to the holder last bound for it. Holders are recycled, so one holder can sit
     * under several bookcodes, and every lookup must be checked with isRightPositionViewHolder.
     */
    private HashMap<String, ViewHolder> viewMap;
    private int itemWidth, itemHeight;
    private BookDownloadManager downloadMan;
    /**
     * Upper bound on the rows reported by getCount; zero or less means no cap.
     */
    private int maxCount;
    private View.OnClickListener updateClickListener;
    private BookCate category;

    public BabyBookstackAdapter(Context context) {
        super(context);
        imageloader = WrapImageLoader.getInstance(context);
        viewMap = new HashMap<>();
        downloadMan = BookDownloadManager.getInstance(context);
    }

    public void setCategory(BookCate category) {
        this.category = category;
    }


    public void setMaxCount(int count) {
        maxCount = count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public void setData(List<ReadingBook> data) {
        // Entries from the previous list are dropped; the map refills as the new rows are bound.
        if (viewMap != null) {
            viewMap.clear();
        }
        int len = data.size();
        for (int i = 0; i < len; i++) {
            ReadingBook book = data.get(i);
            // Only books without a record are looked up, so a record already set on the book is
            // kept. A manager lookup that returns null leaves the book without one.
            if (book.getDownloadInfo() == null) {
                DownloadInfo info = downloadMan.getDownloadInfo(book.getBookcode());
                if (info != null) {
                    book.setDownloadInfo(info);
                }
            }

            // The version check needs a download record, so a book without one keeps whatever
            // hasNewVersion flag it already carries.
            if (book.getDownloadInfo() != null) {
                boolean hasNewVersion = downloadMan.havNewVersion(book);
                book.setHasNewVersion(hasNewVersion);
            }
        }

        super.setData(data);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 7 books with maxCount 3 gives 3; with maxCount 0, all 7 are counted.
        if (maxCount > 0) {
            count = Math.min(count, maxCount);
        }
        return count;
    }

    @Override
    public void setItemWidthAndHeight(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemResource() {
        return R.layout.item_bookstack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view gets its holder stored as the plain tag, and a recycled view returns it;
        // getItemView does the binding either way.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        // Position and tag are what isRightPositionViewHolder later compares against the list, so
        // they must be set on every bind, including recycled ones.
        holder.setPosition(position);
        ReadingBook book = getItem(position);
        convertView.setTag(R.id.attach_data, book);
        String bookcode = book.getBookcode();
        holder.setTag(bookcode);
        viewMap.put(bookcode, holder);

        ImageView coverIv = (ImageView) holder.getView(R.id.iv_coverImg);
        TextView nameTv = (TextView) holder.getView(R.id.tv_book_name);
        ImageView newVersionIv = (ImageView) holder.getView(R.id.iv_new_version);
        // The badge carries its book under attach_data so the update click listener can tell which
        // book was tapped.
        newVersionIv.setTag(R.id.attach_data, book);
        newVersionIv.setOnClickListener(updateClickListener);

        if (book.isHasNewVersion()) {
            newVersionIv.setVisibility(View.VISIBLE);
        } else {
            newVersionIv.setVisibility(View.GONE);
        }

        View view = holder.getView(R.id.image_layout);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        view.setLayoutParams(params);

        String path = book.getCoverpath();
        String prePath = (String) coverIv.getTag();
        // The cover view's own tag remembers the last requested path, so rebinding a recycled cell
        // that already shows this cover skips a second request. TextUtils.equals treats two nulls
        // as equal, so a null path on a never-loaded view starts no load.
        if (!TextUtils.equals(path, prePath)) {
            coverIv.setTag(path);
            imageloader.displayImage(path, coverIv, 1, this);
        }

        nameTv.setText(book.getTitle());

        // Paints the cell's download state directly, so binding a row never removes from or
        // reorders the list it is being bound from.
        render(holder, book);
        renderDecompress(book);

        return convertView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Runs for every cover requested with this adapter as listener and clears the cover view's
        // background colour once its bitmap has loaded.
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    @Override
    public void render(ReadingBook readingBook) {
        // Repaints the visible cell and re-sorts the list when the status is 4, but leaves books
        // without a visible cell untouched.
        render(readingBook, true, false);
    }

    /**
     * Same as render(ReadingBook), except the caller chooses whether a book in this category with
     * no visible cell gets its download record copied into the list.
     */
    public void render(ReadingBook readingBook, boolean updateNotVisibleBookDownloadInfo) {
        render(readingBook, true, updateNotVisibleBookDownloadInfo);
    }

    /**
     * There are three cases. A visible cell is repainted, unless its mall book has no record and
     * is removed instead. A hidden book of this category may get its record copied. Anything else
     * only reaches the sort check. The sort check runs whenever there is no early return, so a
     * book reaching status 4 reorders the list even when its cell is off screen.
     */
    private void render(ReadingBook readingBook, boolean sortWhenFinish, boolean updateNotVisibleBookDownloadInfo) {
        String uniq = readingBook.getBookcode();
        ViewHolder targetVh = getTargetViewHolder(uniq);
        if (targetVh != null) {
            int position = targetVh.getPosition();
            if (removeBookIfFromBookmall(readingBook, position)) {
                return;
            }
            // The book is read back from the list at the checked position, and the event's
            // download record is copied onto it before painting.
            ReadingBook book = getItem(position);
            correctDownloadInfo(readingBook, book);
            render(targetVh, book);
        } else if (category != null && targetVh == null && readingBook.isBelongToCategory(category.getId())) {
            if (updateNotVisibleBookDownloadInfo) {
                updateNotVisibleBookDownloadInfo(readingBook);
            }
        }

        if (sortWhenFinish && isDownloadFinished(readingBook)) {
            resortBooks();
        }
    }

    private void updateNotVisibleBookDownloadInfo(final ReadingBook readingBook) {
        // indexOf relies on ReadingBook.equals to match the event's object to the list entry; no
        // match leaves the list untouched.
        int index = data.indexOf(readingBook);
        if (index >= 0) {
            ReadingBook book = data.get(index);
            book.setDownloadInfo(readingBook.getDownloadInfo());
        }
    }

    private ViewHolder getTargetViewHolder(final String uniq) {
        ViewHolder holder = viewMap.get(uniq);
        if (!isRightPositionViewHolder(holder, uniq)) {
            holder = null;
        }
        return holder;
    }

    private boolean isRightPositionViewHolder(ViewHolder vh, String tag) {
        // Example: a holder first bound to book A at position 2 is recycled for book B at position
        // 5. viewMap still maps A to it, but its tag is now B, so A's lookup fails and no wrong
        // cell is repainted. The size check keeps data.get in range after the list shrinks.
        return vh != null && TextUtils.equals(tag, (String) vh.getTag()) && vh.getPosition() < data.size()
                && TextUtils.equals(tag, data.get(vh.getPosition()).getBookcode());
    }

    private void correctDownloadInfo(ReadingBook renderBook, ReadingBook book) {
        // The comparison is by reference, so any record object other than the event's own is
        // replaced, even one with the same contents.
        if (book.getDownloadInfo() == null || book.getDownloadInfo() != renderBook.getDownloadInfo()) {
            book.setDownloadInfo(renderBook.getDownloadInfo());
        }
    }

    private void render(ViewHolder holder, ReadingBook book) {
        IMaskProgress maskProgressView = (IMaskProgress) holder.getView(R.id.mask_progress);
        ImageView downloadStateIv = (ImageView) holder.getView(R.id.iv_download_state);
        BookDownloadViewUtil.render(book, maskProgressView, downloadStateIv);
    }

    private boolean isDownloadFinished(ReadingBook book) {
        // Only a status of exactly 4 returns true; a book without a record returns false.
        return book.getDownloadInfo() != null && book.getDownloadInfo().getStatu() == 4;
    }

    /**
     * 来自书城且没有下载信息的书籍，从列表中删除
     *
     * @param book
     * @param position
     * @return true 删除书籍
     *
     */
    private boolean removeBookIfFromBookmall(ReadingBook book, int position) {
        boolean removed = false;
        if (book.getDownloadInfo() == null && book.isFromBookMall()) {
            // Removal is by the holder's position, which isRightPositionViewHolder has checked
            // still indexes this book. The map entry is dropped too, so later events for this
            // bookcode find no holder.
            data.remove(position);
            viewMap.remove(book.getBookcode());
            notifyDataSetChanged();
            removed = true;
        }
        return removed;
    }

    private void resortBooks() {
        // Sorting uses ReadingBook's natural order. Calling the base setData skips this class's
        // download lookup and keeps viewMap, whose entries are rechecked by position on the next
        // event.
        Collections.sort(data);
        super.setData(data);
    }

    @Override
    public void renderDecompress(ReadingBook readingBook) {
        String uniq = readingBook.getBookcode();
        // Unlike render, this compares only the holder's tag, not its position in the list.
        ViewHolder holder = viewMap.get(uniq);
        if (holder != null) {
            if (TextUtils.equals(uniq, (String) holder.getTag())) {
                TextView tv = (TextView) holder.getView(R.id.tv_decompress);
                // Any status other than Failed or Decompressing leaves the hint empty and the view
                // gone.
                int visibility = View.GONE;
                ZipDecompressable.DecompressStatu statu = readingBook.getDecompressStatu();
                String hint = "";
                switch (statu) {
                    case Failed:
                        hint = "解压失败…";
                        visibility = View.VISIBLE;
                        break;
                    case Decompressing:
                        hint = "解压中…";
                        visibility = View.VISIBLE;
                        break;
                }
                tv.setText(hint);
                tv.setVisibility(visibility);
            }
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {

    }

    @Override
    public void setOnUpdateVersionClickListener(View.OnClickListener listener) {
        updateClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {

    }

    @Override
    public void notifyDataSetChanged(ReadingBook readingBook) {
        // The book is not used; the whole grid is refreshed.
        notifyDataSetChanged();
    }
}
