/*
 * Exposes one RecentReadContent as its content through a getter, with no setter.
 */
package com.zenvaria.app.readingpen.booyue.bean.babygrow;

/**
 * 最近阅读书籍的响应包
 *
 */
public class RecentReadResponse {
    private RecentReadContent content;
    public RecentReadContent getContent() {
        return content;
    }
}
