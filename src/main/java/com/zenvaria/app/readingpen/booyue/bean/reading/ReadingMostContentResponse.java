/*
 * Holds a parsed reply whose content wraps a list of ReadingContent entries, each naming a library
 * book, content code, page code, review level and category.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import java.util.List;

public class ReadingMostContentResponse {

	public ReadingMostContent content;

	public static class ReadingContent{

		public String booklibrary_id;
        public String contentcode;
        public String pagecode;
        public String growthreview;// 点读哪个级别的
        public String category_id;

	}

	public static class ReadingMostContent{
		private List<ReadingContent> list;

		public List<ReadingContent> getList() {
			return list;
		}
	}
}
