/*
 * Maps a recently viewed book onto the ReadingBook getters: id returns book_id, title returns the
 * inherited getName(), and category and book code come from this class's own fields.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

/**
 * 点读笔最近查看的书籍
 */
public class RecentViewBook extends ReadingBook {

	private static final long serialVersionUID = 1L;

	public String book_id;
	
    public String pagenuber;
    public String simpleduce;
    public String page_id;
    public String categoryId;
    
    private String bookCode;
    
	@Override
	public String getId() {
		return book_id;
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	public String getCategory_id() {
		return categoryId ;
	}
	
	@Override
	public String getBookcode() {
		return bookCode;
	}
	

}
