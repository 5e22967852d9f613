/*
 * Models the book mall's banner reply as two levels: the response holds a BannerContent, which
 * holds a list of BookMallBanner items and a Status. Each banner carries an id, a link, a link
 * type and an image path. The path getter expands a relative path into a full picture address on
 * the book server. Callers walk getContent, then getList, and either may be null.
 */
package com.zenvaria.app.readingpen.booyue.bean.bookmall;

import android.text.TextUtils;

import com.zenvaria.app.readingpen.booyue.bean.Status;

import java.io.Serializable;
import java.util.List;

/**
 * 书城界面中，获取服务器的轮播banner的响应包
 * 
 */
public class BannerResponse {
    private BannerContent content;

    public BannerContent getContent() {
        return content;
    }

    public static class BookMallBanner implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String link;
        private String linktype;
        private String path;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLinktype() {
            return linktype;
        }

        public void setLinktype(String linktype) {
            this.linktype = linktype;
        }

        public String getPath() {
        	// Expands a relative path once: for "a.png" the picture base address is prepended and
        	// stored back, so later calls and toString see the full address. Values that already
        	// start with http, and null or empty values, pass through unchanged.
        	if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
        		path = "http://api.bookserver.example/baby/pictures/" + path;
			}
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            // Prints the stored path, which stays relative until getPath has been called once.
            return "BookMallBanner [id=" + id + ", link=" + link
                    + ", linktype=" + linktype + ", path=" + path + "]";
        }
    }

    public static class BannerContent {
        private List<BookMallBanner> list;
        private Status status;

        public List<BookMallBanner> getList() {
            return list;
        }

        public Status getStatus() {
            return status;
        }
    }

}
