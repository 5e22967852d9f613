/*
 * Bundles the book mall page data as three public lists. Banners each hold an id, an image and a
 * type. Categories each hold an icon, an id and a name. Recommendation groups each hold an id, a
 * name and a ReadingBook list. Fields are public with no accessors, and every nested class
 * implements Serializable.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

import java.io.Serializable;
import java.util.List;

public class BookMallResponse {

    public List<BookMallBanner> banners;
    public List<BookCategory> categories;
    public List<RecommendBooks> recommends;

    public static class BookMallBanner implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String img;
        public String type;
    }

    public static class BookCategory implements Serializable {
        private static final long serialVersionUID = 1L;
        public String icon;
        public String id;
        public String name;
    }

    public static class RecommendBooks implements Serializable {
        public String id;
        public String name;
        public List<ReadingBook> books;
    }
}
