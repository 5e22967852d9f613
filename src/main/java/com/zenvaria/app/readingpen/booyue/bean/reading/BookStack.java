package com.zenvaria.app.readingpen.booyue.bean.reading;

/**
 * 读书笔书架列表
 * 
 */
public class BookStack {

}
