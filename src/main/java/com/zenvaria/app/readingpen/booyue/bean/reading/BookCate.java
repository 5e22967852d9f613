/*
 * Groups ReadingBook items under one category id, with a title and image paths that expand to full
 * server addresses. A book joins only if its category id matches this id and it is not already
 * present. Joining marks the book itself as added, and contains checks that flag before checking
 * list membership. Sorting happens in place and follows ReadingBook's download-based ordering.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**读书足迹--成长台中的分类书目列表
 *
 * 
 */
public class BookCate implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<ReadingBook> books;
	/**分类所属书城分类*/
	private boolean bookmallCate;
	
	private String id;
	private String imgurl;
	private String title;
	private String newpath;

    public void setId(String id) {
        this.id = id;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBooks(List<ReadingBook> books) {
        this.books = books;
    }

    public String getId() {
		return id;
	}
	public String getImgurl() {
		// Relative values get the server base address prepended and stored back; values starting
		// with http, and null or empty values, pass through unchanged.
		if (!TextUtils.isEmpty(imgurl) && !imgurl.startsWith("http")) {
			imgurl = "http://api.bookserver.example/baby/" + imgurl;
		}
		return imgurl;
	}
	public String getNewpath() {
		// Expands the path in the same way as getImgurl and writes the full address back to the
		// field.
		if (!TextUtils.isEmpty(newpath) && !newpath.startsWith("http")) {
			newpath = "http://api.bookserver.example/baby/" + newpath;
		}
		return newpath;
	}
	
	public String getTitle() {
		return title;
	}
	public List<ReadingBook> getBooks() {
		return books;
	}
	public List<ReadingBook> getSortBooks() {
		if (books != null) {
			// Sorts the stored list in place and returns it, so getBooks afterwards sees the same
			// order.
			Collections.sort(books);
		}
		return books;
	}
	/**
	 * 是否属于书城分类
	 */
	public boolean isBookmallCate() {
		return bookmallCate;
	}
	/**
	 * 设置是否属于书城分类
	 */
	public void setBookmallCate(boolean bookmallCate) {
		this.bookmallCate = bookmallCate;
	}
	/**列表中是否已经包含这本书籍*/
	public boolean contains(ReadingBook book) {
		boolean contains = false;
		if (book != null) {
			// The added flag wins over list membership, so a book object already placed in any
			// category reports as contained here too; otherwise the list is checked, and list
			// equality compares bookcode only.
			if (book.isHasBeenAddedToBookStack()) {
				contains = true;
			} else {
				if (books != null) {
					contains = books.contains(book);
				}
			}
		}
		return contains;
	}
	/**书架添加一本书籍，如果列表中没有这本书则添加*/
	public void addBook(ReadingBook book) {
		if (book != null && book.isBelongToCategory(id)
				&& !contains(book)) {
			if (books == null) {
				books = new ArrayList<ReadingBook>();
			}
            // The flag is set before the add, so later addBook calls on any category refuse this
            // same object; removeBook does not clear the flag.
            book.setHasBeenAddedToBookStack(true);
			books.add(book);
		}
	}
	
	public void sortBookList() {
		if (books != null) {
			Collections.sort(books);
		}
	}

	public void removeBook(ReadingBook book) {
		if (books != null) {
			books.remove(book);
		}
	}
	

}
