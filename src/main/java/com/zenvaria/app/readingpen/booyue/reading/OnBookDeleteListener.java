package com.zenvaria.app.readingpen.booyue.reading;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

/**
 *  当绘本删除的时候的回调
 */
public interface OnBookDeleteListener {
    /**
     * 当绘本删除的时候的回调
     * @param book 被删除的书籍实体
     */
    void onBookDelete(ReadingBook book);
}
