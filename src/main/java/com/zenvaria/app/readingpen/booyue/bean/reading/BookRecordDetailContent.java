package com.zenvaria.app.readingpen.booyue.bean.reading;

import java.util.List;

/**
 * Body of the record detail answer.
 */
public class BookRecordDetailContent {
	private List<ReadingRecord> fmdetail;

	public List<ReadingRecord> getFmdetail() {
		return fmdetail;
	}
}
