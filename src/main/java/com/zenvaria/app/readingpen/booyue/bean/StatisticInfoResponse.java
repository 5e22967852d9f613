/*
 * Nested holders with public fields: content holds info, which holds a count of books read along
 * with numeric companion and reading times.
 */
package com.zenvaria.app.readingpen.booyue.bean;

public class StatisticInfoResponse {

	public StatisticInfoContent content;
	
	public static class StatisticInfoContent{
		public StatisticInfo info;
		public static class StatisticInfo{
			/**
			 * 陪伴时间
			 */
			public long countPaternitytime;
			/**
			 * 阅读书本
			 */
			public int countreadbooks;
			/**
			 * 陪伴时长
			 */
			public long paternitytime;
			/**
			 * 阅读时长
			 */
			public long readtime;
		}
	}
	
}
