/*
 * Book summary whose read count is stored as a string. compareTo parses both counts, so sorting a
 * list puts the most read book first.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import java.io.Serializable;

/**
 * A book with read records; the most read comes first.
 */
public class RecordBook implements Serializable, Comparable<RecordBook> {
	private static final long serialVersionUID = 1L;
	private String bookid;
	private String bookname;
	private String coverpath;
	private String readcount;

	public String getBookid() {
		return bookid;
	}

	public String getBookname() {
		return bookname;
	}

	public String getCoverpath() {
		return coverpath;
	}

	public String getReadcount() {
		return readcount;
	}

	@Override
	public int compareTo(RecordBook another) {
		// The arguments are swapped to get descending order. With counts 5 and 12, compare(12, 5)
		// returns 1 for the 5 book, so 12 sorts first. A null or non-numeric count throws
		// NumberFormatException.
		return Integer.compare(Integer.parseInt(another.readcount), Integer.parseInt(readcount));
	}
}
