/*
 * Holds one readingTime row; id -1 marks an object not read from the table.
 */
package com.zenvaria.app.readingpen.booyue.db;

public class ReadingTimeData {
	public int id = -1;
	public long time;
}
