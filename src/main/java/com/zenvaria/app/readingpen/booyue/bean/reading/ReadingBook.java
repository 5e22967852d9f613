/*
 * Describes one book in two roles, as received from the server and as tracked locally: its
 * identity, metadata, cover and file paths, download state and decompression state. As a
 * Downloadable it gives the downloader its expanded path and keeps the DownloadInfo it is handed
 * back. As a ZipDecompressable it supplies the local zip path and receives the unpacked folder
 * through setExtra. Equality and hashing use only bookcode, while natural ordering follows
 * download state, so sorting and equality answer different questions. Card books store a numeric
 * range in bookcode as two parts joined by an underscore.
 */
package com.zenvaria.app.readingpen.booyue.bean.reading;

import android.text.TextUtils;

import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressable;
import com.sysazo.lib.downloader.DownloadInfo;
import com.sysazo.lib.downloader.Downloadable;

import java.io.Serializable;

/**
 * 一本书的基本信息
 * 
 */
public class ReadingBook implements Serializable, Downloadable,
        ZipDecompressable, Comparable<ReadingBook> {

    private static final long serialVersionUID = 1L;
    /**
     * This is the only key for equals and hashCode; for card books it also holds the low_high code
     * range.
     */
    private String bookcode;
    private String category_id;
    private String coverpath;
    /**
     * 接口中服务器返回的时间可能是NULL，所以不能用Date直接接收
     */
    private String createdate;
    private String description;
    private String id;
    private String path;
    private String title;
    /**
     * 书籍被阅读的次数
     */
    private int readcount;
    /**
     * Local zip file location, written by setZipPath and returned by getZipPath for decompression.
     */
    private String localZipPath;
    /**
     * Folder the zip was unpacked into; getExtra returns this value and setExtra writes it.
     */
    private String decompressFilePath;
    private String appendHost = "";
    /**
     * Kept in step by setDownloadInfo and printed by toString; isDownloaded() recomputes the state
     * from downloadInfo instead of reading this field.
     */
    private boolean isDownloaded;

    private String name;

    private float score;
    private float avgScore;
    private String author;

    public boolean isDownloaded() {
        // The state is worked out on each call: it is true only when downloadInfo exists and its
        // status is 4, so a book with no download info reports false.
        return downloadInfo != null
                && 4 == downloadInfo.getStatu();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    public int getReadcount() {
        return this.readcount;
    }

    public void setCoverpath(String coverpath) {
        this.coverpath = coverpath;
    }

    public String getCoverpath() {
        // A relative cover path gets the server base address prepended and written back, so
        // toString afterwards also shows the full address; null, empty and http values pass
        // through.
        if (!TextUtils.isEmpty(coverpath) && !coverpath.startsWith("http")) {
            coverpath = "http://api.bookserver.example/baby/" + coverpath;
        }

        return coverpath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        // Expands the path in the same way as getCoverpath; getDownloadUrl relies on this
        // expansion.
        if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
            path = "http://api.bookserver.example/baby/" + path;
        }
        return path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getBookcode() {
        return bookcode;
    }

    public void setBookcode(String bookcode) {
        this.bookcode = bookcode;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    private int checkbt;

    public void setCheckbt(int checkbt) {
        this.checkbt = checkbt;
    }

    private int version;

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCheckbt() {
        return checkbt;
    }

    public int getVersion() {
        return version;
    }

    // 图书格式类型
    private int surport;

    public int getType() {
        // The format type lives in the surport field, which setType also writes.
        return surport;
    }

    public void setType(int type) {
        this.surport = type;
    }

    public void setZipPath(String localZipPath) {
        this.localZipPath = localZipPath;
    }

    public void setDecompressFilePath(String decompressFilePath) {
        this.decompressFilePath = decompressFilePath;
    }

    public String getDecompressFilePath() {
        return decompressFilePath;
    }

    public ReadingBook() {
    }

    @Override
    public int hashCode() {
        // Hashes bookcode alone, to match equals; a null bookcode hashes to 31, because 31 * 1 + 0
        // = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bookcode == null) ? 0 : bookcode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The classes must match exactly, so an instance of a subclass is never equal to a
        // ReadingBook.
        if (getClass() != obj.getClass())
            return false;
        ReadingBook other = (ReadingBook) obj;
        // Two books with null bookcode are equal, and id, title and paths are ignored; list
        // contains and remove in BookCate therefore match books by bookcode.
        if (bookcode == null) {
            if (other.bookcode != null)
                return false;
        } else if (!bookcode.equals(other.bookcode))
            return false;
        return true;
    }

    @Override
    public int compareTo(ReadingBook another) {
        // Orders books by download state only. If this book has info, the comparison is delegated
        // to DownloadInfo. If not, the result is 1 when the other book's status is 4 and 0
        // otherwise. Example: this book has no info and the other has status 4, so the result is 1
        // and this book sorts after it.
        int result = 0;
        if (downloadInfo != null) {
            result = downloadInfo.compareTo(another.downloadInfo);
        } else if (another.downloadInfo != null) {
            result = 4 == another.downloadInfo
                    .getStatu() ? 1 : 0;
        }
        return result;
    }

    private DownloadInfo downloadInfo;

    @Override
    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public String getDownloadUrl() {
        // Goes through getPath, so the downloader gets the expanded server address, and the path
        // field is rewritten as a side effect.
        return getPath();
    }

    @Override
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Keeps the cached flag in step with the new info; passing null clears it.
        isDownloaded = downloadInfo != null
                && downloadInfo.getStatu() == 4;
    }

    @Override
    public String getZipPath() {
        return localZipPath;
    }

    /**
     * Stays Unknown until setDecompressStatu is called.
     */
    private DecompressStatu statu = DecompressStatu.Unknown;

    @Override
    public void setDecompressStatu(DecompressStatu statu) {
        this.statu = statu;
    }

    public DecompressStatu getDecompressStatu() {
        return statu;
    }

    @Override
    public void setExtra(Object extra) {
        // A null extra is ignored and the previous path is kept; any other object is stored
        // through its toString.
        if (extra != null) {
            setDecompressFilePath(extra.toString());
        }
    }

    @Override
    public Object getExtra() {
        return decompressFilePath;
    }

    /**
     * 是否有新版本
     */
    private boolean hasNewVersion;

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public boolean isCardbook() {
        boolean isCardbook = false;
        // True only when bookcode splits on the underscore into exactly two parts: "100_200" is a
        // card book, while "100" and "1_2_3" are not. String.split drops trailing empty parts, so
        // "100_" yields one part and is not a card book, while "_100" yields two parts and is.
        if (!TextUtils.isEmpty(bookcode)) {
            String[] rangString = bookcode.split("_");
            if (rangString.length == 2) {
                isCardbook = true;
            }
        }
        return isCardbook;
    }

    public boolean isContainCode(int cardcode) {
        boolean isContain = false;
        if (isCardbook()) {
            String[] bookCodeRange = bookcode.split("_");
            // Both bounds are inclusive: for "100_200", codes 100 through 200 match and 201 does
            // not. A part that is not an integer, such as the empty first part of "_100", makes
            // Integer.parseInt throw NumberFormatException.
            if (cardcode >= Integer.parseInt(bookCodeRange[0])
                    && cardcode <= Integer.parseInt(bookCodeRange[1])) {
                isContain = true;
            }
        }
        return isContain;
    }

    /**
     * size, press and buyaddress have getters only, named getFileSize, getPress and
     * getPurchaseLink.
     */
    private long size;
    private String press;
    private String buyaddress;
    /**
     * 是否来自书城界面
     */
    private boolean fromBookMall;

    public String getAuthor() {
        return author;
    }

    public String getPress() {
        return press;
    }

    public float getScore() {
        return score;
    }

    public float getAverage_score() {
        return avgScore;
    }

    public long getFileSize() {
        return size;
    }

    public String getPurchaseLink() {
        return buyaddress;
    }

    public boolean isFromBookMall() {
        return fromBookMall;
    }

    public void setFromBookMall(boolean fromBookMall) {
        this.fromBookMall = fromBookMall;
    }

    /**
     * like and likepeople are read only through isLove and getLovecount.
     */
    private int like;
    private int likepeople;

    public boolean isLove() {
        // Only the value 1 counts as loved; any other value, including the default 0, gives false.
        return like == 1;
    }

    public int getLovecount() {
        return likepeople;
    }

    /**
     * Set by BookCate.addBook and read by BookCate.contains, so one book object is refused by
     * every category once it has been added to any of them.
     */
    private boolean hasBeenAddedToBookStack;

    /**
     * @return the hasBeenAddedToBookStack
     */
    public boolean isHasBeenAddedToBookStack() {
        return hasBeenAddedToBookStack;
    }

    /**
     * @param hasBeenAddedToBookStack the hasBeenAddedToBookStack to set
     */
    public void setHasBeenAddedToBookStack(boolean hasBeenAddedToBookStack) {
        this.hasBeenAddedToBookStack = hasBeenAddedToBookStack;
    }

    /**
     * 该书籍是否属于该分类
     */
    public boolean isBelongToCategory(String catId) {
        // TextUtils.equals treats two nulls as equal, so a book with no category matches a
        // category with no id.
        return TextUtils.equals(catId, category_id);
    }

    @Override
    public String toString() {
        // Prints the raw field values, so paths appear relative until their getters have been
        // called.
        return "ReadingBook [bookcode=" + bookcode + ", category_id="
                + category_id + ", coverpath=" + coverpath + ", createdate="
                + createdate + ", description=" + description + ", id=" + id
                + ", path=" + path + ", title=" + title + ", readcount="
                + readcount + ", localZipPath=" + localZipPath
                + ", decompressFilePath=" + decompressFilePath
                + ", appendHost=" + appendHost + ", isDownloaded="
                + isDownloaded + ", name=" + name + ", score=" + score
                + ", avgScore=" + avgScore + ", size=" + size + ", author="
                + author + ", press=" + press + ", buyaddress=" + buyaddress
                + ", fromBookMall=" + fromBookMall + ", like=" + like
                + ", likepeople=" + likepeople + ", checkbt=" + checkbt
                + ", version=" + version + ", surport=" + surport
                + ", downloadInfo=" + downloadInfo + ", statu=" + statu
                + ", hasNewVersion=" + hasNewVersion
                + ", hasBeenAddedToBookStack=" + hasBeenAddedToBookStack + "]";
    }


}
