/*
 * Checks that HttpConfig.url maps each HttpType onto its base URL plus a path or action query
 * start. It also checks that a booyue.server value replaces scheme, host and port while the path
 * stays; the https login base and the action bases both follow it.
 */
package com.zenvaria.app.readingpen.booyue.net;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class HttpConfigTest {

    @After
    public void clear() {
        // Cleared after each test so the override cannot reach other tests run in the same JVM.
        System.clearProperty("booyue.server");
    }

    @Test
    public void urlPicksTheBaseOfEachTypeAndTheServerSettingReplacesItsHost() {
        assertEquals("https://api.service.example:443/Api/Phone/login", HttpConfig.url(HttpType.LOGIN));
        assertEquals("http://content.service.example/baby/interface.action?",
                HttpConfig.url(HttpType.GET_BOOKLIST));
        assertEquals("http://content.service.example/baby/time.action?",
                HttpConfig.url(HttpType.GET_STATISTIC_INFO));
        assertEquals("http://content.service.example/mother/interface.action?",
                HttpConfig.url(HttpType.GET_BANNER));
        System.setProperty("booyue.server", "http://127.0.0.1:1234");
        assertEquals("http://127.0.0.1:1234/Api/Phone/getMusicOne", HttpConfig.url(HttpType.GET_MUSICONE));
        assertEquals("http://127.0.0.1:1234/baby/interface.action?",
                HttpConfig.url(HttpType.GET_BOOK_DETAIL));
    }
}
