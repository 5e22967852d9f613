/*
 * Fakes server replies for the book mall, category and recommend lists and one book detail. Each
 * public method builds JSON on a new thread and posts its string to HttpCallback.onFinish through
 * a Handler on the main looper, always reporting success. bookMallData and bookinfo wait one and
 * two seconds before posting; the list methods post at once with 5 to 9 random books. When
 * building throws, the exception is printed and the callback is never called.
 */
package com.zenvaria.app.readingpen.booyue.util;

import android.os.Handler;
import android.os.Looper;

import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpType;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Simulator {

    /**
     * Indexed 0 to 2 by the category loop in bookMallData, so it needs at least three entries.
     */
    private static String[] catenames = {"艺术", "文化", "认知"};
    /**
     * Indexed by the two-pass recommend loop, which needs both entries.
     */
    private static String[] recommendBooks = {"重磅推荐", "新书推荐"};

    /**
     * Multi-line description placed in the bookInfo record.
     */
    private static String des = "12只性格迥异的小恐龙王国闹翻了天，\n它们可爱、善良、聪明、勇敢，同时又任性，邋遢，爱嫉妒……\n这可怎么办呢？\n想要孩子分健健康康成长，情商比智商的培养更重要。\n小恐龙完美成长系列情绪管理\n通过这些恐龙的变化，\n让孩子身临其境地感悟不良情绪带来的后果，\n学会管理情绪，变成人见人爱的好孩子。\n小恐龙完美成长系列，画风充满童趣，故事幽默温馨，\n一经翻阅便会使孩子爱不释手\n是作为亲子阅读的最佳选择";

    public static void bookMallData(final HttpCallback callback) {
        // Bound to the main looper, so onFinish runs on the main thread whichever thread calls
        // this method.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = bookMallData();
                    final String resultString = jsonObject.toString();
                    // The JSON is already built, so the sleep only delays delivery.
                    Thread.sleep(1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The trailing null is the argument every Simulator reply leaves
                            // empty.
                            callback.onFinish(true, resultString, HttpType.GET_BOOK_MALL, null);
                        }
                    });
                } catch (JSONException e) {
                    // On either exception no post happens, so the caller's callback never fires.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The result has three banners and three categories with string ids "0" to "2", plus two
     * recommend groups each holding its own three-book array.
     */
    static JSONObject bookMallData() throws JSONException {

        JSONArray banners = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("img", "drawable://2130837569");
            jsonObject.put("type", i + "");
            jsonObject.put("id", i + "");
            banners.put(jsonObject);
        }
        JSONArray categories = new JSONArray();
        for (int i = 0; i < 3; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("icon", "drawable://2130837578");
            jsonObject.put("name", catenames[i]);
            jsonObject.put("id", i + "");
            categories.put(jsonObject);
        }
        JSONArray recommends = new JSONArray();
        for (int i = 0; i < 2; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", "" + i);
            jsonObject.put("name", recommendBooks[i]);
            JSONArray readingBooks = booksArray(3);
            jsonObject.put("books", readingBooks);
            recommends.put(jsonObject);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("banners", banners);
        jsonObject.put("categories", categories);
        jsonObject.put("recommends", recommends);
        return jsonObject;
    }

    public static void categoryDetail(final HttpCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = new JSONObject();
                    // nextInt(5) yields 0 to 4, so 5 to 9 books, e.g. a draw of 3 gives 8.
                    int count = new Random().nextInt(5) + 5;
                    JSONArray jsonArray = booksArray(count);
                    jsonObject.put("books", jsonArray);
                    // No delay here, unlike bookMallData, so the reply arrives as soon as it is
                    // built.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(true, jsonObject.toString(), HttpType.GET_BOOKCATEGORY_DETAIL, null);
                        }
                    });
                } catch (JSONException e) {
                    // A JSON failure skips the post, leaving the callback uncalled.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void recommendDetail(final HttpCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = new JSONObject();
                    // Same 5 to 9 range as categoryDetail; only the HttpType passed to onFinish
                    // differs.
                    int count = new Random().nextInt(5) + 5;
                    JSONArray jsonArray = booksArray(count);
                    jsonObject.put("books", jsonArray);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish(true, jsonObject.toString(), HttpType.GET_RECOMMEND_BOOKLIST, null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every book shares the same cover and bookcode "12345"; title and id follow the index, so i =
     * 2 gives "书籍2" and "2", and averageScore is a random 0 to 4.
     */
    static JSONArray booksArray(int count) throws JSONException {
        JSONArray readingBooks = new JSONArray();
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("coverpath", "drawable://2130837570");
            jsonObject.put("title", "书籍" + i);
            jsonObject.put("id", i + "");
            jsonObject.put("bookcode", "12345");
            jsonObject.put("averageScore", random.nextInt(5));
            readingBooks.put(jsonObject);
        }
        return readingBooks;
    }

    public static void bookinfo(final HttpCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = bookInfo();
                    // Two-second delay, twice that of bookMallData.
                    Thread.sleep(2000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // HttpType is null here, so a handler keyed on the type cannot tell
                            // this reply apart.
                            callback.onFinish(true, jsonObject.toString(), null, null);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * A fixed record apart from love, a random boolean, and lovecount, a random 0 to 99.
     */
    static JSONObject bookInfo() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bookcode", "12345");
        jsonObject.put("category_id", "1");
        jsonObject.put("coverpath", "drawable://2130837570");
        jsonObject.put("description", des);
        jsonObject.put("id", "222");
        jsonObject.put("path", "http://203.0.113.10/baby/book/52645.zip");
        jsonObject.put("title", "胆小鬼尼克");
        jsonObject.put("score", 3);
        jsonObject.put("averageScore", 4);
        jsonObject.put("fileSize", 5557452);
        jsonObject.put("purchaseLink", "http://product.dangdang.com/23368472.html");
        jsonObject.put("press", "西安出版社");
        jsonObject.put("author", "【泰】玛妮莎");
        Random random = new Random();
        jsonObject.put("love", random.nextBoolean());
        jsonObject.put("lovecount", random.nextInt(100));
        return jsonObject;
    }

}
