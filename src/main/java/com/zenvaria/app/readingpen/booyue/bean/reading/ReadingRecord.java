/*
 * Models one reading record of a book page. The id and book id give it its identity, while the
 * read count and page number give its sort order. equals and hashCode use only bookid and id, so
 * two records with the same ids match whatever their counts are. compareTo orders by read count
 * and then page number, so two records can compare as 0 without being equal. The class is
 * Serializable with a fixed serialVersionUID.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import java.io.Serializable;

public class ReadingRecord implements  Comparable<ReadingRecord> ,Serializable{

	private static final long serialVersionUID = 1L;

	private String id ;

	/**
	 * Read count, exposed only through getReadTimes and setReadTimes; it is the first sort key in
	 * compareTo.
	 */
	private int readcountPage;

	private String pagecode;

	private boolean first;

	private String discreption;

	private String pagenumber;

	private String bookid;
	//当前点读区域内容的所在的book编号
	private String contentCode;

	//暂时用作缓存path
	private String coverpath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCoverpath(String coverpath) {
		this.coverpath = coverpath;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public int getReadTimes() {
		return readcountPage;
	}

	public void setReadTimes(int times) {
		this.readcountPage = times;
	}

	public void setBook_id(String book_id) {
		this.bookid = book_id;
	}

	public String getBook_id() {
		return bookid;
	}

	public String getPagecode() {
		return pagecode;
	}

	public void setPagecode(String pagecode) {
		this.pagecode = pagecode;
	}

	public String getDiscreption() {
		return discreption;
	}

	public void setDiscreption(String discreption) {
		this.discreption = discreption;
	}

	public String getPagenumber() {
		return pagenumber;
	}

	public void setPagenumber(String pagenumber) {
		this.pagenumber = pagenumber;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public boolean isFirst() {
		return first ;
	}

	/**
	 * Sorts most-read first: counts 5 and 3 give -1, so the record read 5 times comes first. Equal
	 * counts fall through to the page number, which must be non-null on both records, or length()
	 * throws.
	 */
	@Override
	public int compareTo(ReadingRecord another) {
		if(this == another) return 0;
		if(readcountPage > another.readcountPage) {
			return -1;
		}else if(readcountPage < another.readcountPage) {
			return 1;
		}
		// Page numbers are digits, so a shorter one is the smaller page: "9" before "10".
		if(pagenumber.length() != another.pagenumber.length()) {
			return pagenumber.length() - another.pagenumber.length();
		}
		return pagenumber.compareTo(another.pagenumber);
	}

	public void setContentCode(String contentCode) {
		this.contentCode = contentCode;
	}

	public String getContentCode() {
		return contentCode;
	}

	/**
	 * Combines bookid and id with the usual 31 multiplier and counts null as 0, so it agrees with
	 * equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.bookid == null) ? 0 : this.bookid.hashCode());
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	/**
	 * Two records are equal when both bookid and id match, with null matching only null; the page,
	 * count and flags are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReadingRecord other = (ReadingRecord) obj;
		if (this.bookid == null) {
			if (other.bookid != null)
				return false;
		} else if (!this.bookid.equals(other.bookid))
			return false;
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Prints only the fields used for sorting, not id or book id.
	 */
	@Override
	public String toString() {
		return "ReadingRecord [isFirst=" + first + ", pagenumber=" + pagenumber + ", readcountPage=" + readcountPage + "]";
	}
}
