/*
 * Carries a result status together with the list of RecordBook reading entries from a server
 * reply. Both are plain fields with a getter and setter, and the list stays null until it is set.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import com.zenvaria.app.readingpen.booyue.bean.Status;

import java.util.List;

public class ReadingRecordContent {
	
	/**
	 * 结果状态信息
	 */
	private Status status;
	
	/**
	 *书籍点读记录集合
	 */
	private List<RecordBook> tbBooklibraryFT;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public List<RecordBook> getTbBooklibraryFT() {
		return tbBooklibraryFT;
	}

	public void setTbBooklibraryFT(List<RecordBook> tbBooklibraryFT) {
		this.tbBooklibraryFT = tbBooklibraryFT;
	}
	
}
