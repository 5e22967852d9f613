/*
 * Top-level server reply whose single content field holds the status and the reading-record list.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

/**
 * 流水服务器返回的实体类
 */
public class ReadingRecordResponse {

	/**
	 * 结果状态信息及查询结果(json字符串)
	 */
	private ReadingRecordContent content;

	public ReadingRecordContent getContent() {
		return content;
	}

	public void setContent(ReadingRecordContent content) {
		this.content = content;
	}
	


}
