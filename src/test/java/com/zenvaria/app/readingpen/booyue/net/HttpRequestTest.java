/*
 * Starts a JDK HttpServer on loopback for each test and points booyue.server at it, so HttpFactory
 * calls reach it. The server echoes each request, and the callback logs start, cancel and finish
 * as strings. Tests split the finish string on spaces to read the echoed method, path, query,
 * content type and body. Two latches let the cancel test hold a request inside the server.
 */
package com.zenvaria.app.readingpen.booyue.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** HttpRequest's rules, through HttpFactory, against a small echo server on a free port. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private final List<String> events = new ArrayList<String>();
    /**
     * arrived opens when a getBookInfo request reaches the handler; release lets that handler
     * answer, waiting 5 s at most.
     */
    private final CountDownLatch arrived = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpCallback callback = new HttpCallback() {
        public void onStart(String id) { events.add("start " + id); }
        public void onCancel(String id) { events.add("cancel " + id); }
        public void onFinish(boolean success, String respond, HttpType type, String id) {
            events.add("finish " + success + " " + respond + " " + type + " " + id);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a held getBookInfo handler from blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        // echoes method, query, content type and body; "getBookInfo" waits for the test; the
        // time base fails with 500
        server.createContext("/", (HttpExchange ex) -> {
            String query = ex.getRequestURI().getRawQuery();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;) body.write(b);
            // The fields are joined by single spaces. For the POST test the finish string splits
            // as finish, true, POST, path, an empty query, the two content type halves, then the
            // body at index 7.
            String echo = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + query + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
            if (query != null && query.contains("getBookInfo")) {
                arrived.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupted handler returns without sending a response.
                    return;
                }
            }
            byte[] out = echo.getBytes("UTF-8");
            // Paths ending in time.action answer 500, giving aFailedRequestFinishesWithAnEmptyBody
            // its failure.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("time.action") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        System.setProperty("booyue.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Released first so a handler still held can finish before stop(0) shuts the server down.
        release.countDown();
        System.clearProperty("booyue.server");
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 10 ms, idling the main looper so callbacks queued there can run. It
     * asserts the exact count, so an extra event also fails.
     */
    private void awaitEvents(int n) throws Exception {
        for (int i = 0; i < 500 && events.size() < n; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, events.size());
    }

    @Test
    public void getAppendsParamsToABaseEndingInQuestionMarkAndLeavesNullsOut() throws Exception {
        HttpFactory.getRanklist(context, callback, null);
        awaitEvents(2);
        String finish = events.get(1);
        assertTrue(finish, finish.startsWith("finish true GET /baby/interface.action "));
        // Index 4 of the split is the query; exactly two pairs are expected, so the null argument
        // adds none.
        List<String> query = Arrays.asList(finish.split(" ")[4].split("&"));
        assertEquals(2, query.size());
        assertTrue(query.containsAll(Arrays.asList("client_sign=android", "method=getTopReadlist")));
        // substring(6) drops "start " and leaves the request id, which the finish event must end
        // with.
        assertTrue(finish, finish.endsWith(" GET_RANKLIST " + events.get(0).substring(6)));
    }

    @Test
    public void postSendsAFormBodyAndANamedRequestHandsBackItsName() throws Exception {
        // The last argument is the name; onStart and onFinish are expected to hand back "1700" as
        // the id.
        HttpFactory.uploadRecords(context, callback, null, "{\"a\":\"é &=\"}", "1700");
        awaitEvents(2);
        assertEquals("start 1700", events.get(0));
        String finish = events.get(1);
        assertTrue(finish, finish.startsWith("finish true POST /baby/interface.action  "
                + "application/x-www-form-urlencoded; charset=UTF-8 "));
        List<String> body = Arrays.asList(finish.split(" ")[7].split("&"));
        // Standard UTF-8 form encoding of the JSON: é becomes %C3%A9, a space becomes +, and & and
        // = become %26 and %3D.
        assertTrue(body.toString(), body.containsAll(Arrays.asList("client_sign=android", "method=uploadlog",
                "s=%7B%22a%22%3A%22%C3%A9+%26%3D%22%7D")));
        assertTrue(finish, finish.endsWith(" UPLOAD_ALL_RECORDS 1700"));
    }

    @Test
    public void cancelDeliversOnCancelAndNoFinish() throws Exception {
        HttpRequest request = HttpFactory.getBookInfo(context, callback, "1", "0");
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        // Cancelled while the server holds the request, then released, so the response arrives
        // after the cancel.
        request.cancel();
        release.countDown();
        awaitEvents(2);
        // The extra wait and idle give a late onFinish time to show up and fail the exact list
        // check.
        Thread.sleep(200);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("start " + request.getName(), "cancel " + request.getName()), events);
    }

    @Test
    public void aFailedRequestFinishesWithAnEmptyBody() throws Exception {
        HttpFactory.getStatisticInfo(context, callback, "1");
        awaitEvents(2);
        // The double space is the empty respond a failed request finishes with.
        assertTrue(events.get(1), events.get(1).startsWith("finish false  GET_STATISTIC_INFO "));
    }
}
