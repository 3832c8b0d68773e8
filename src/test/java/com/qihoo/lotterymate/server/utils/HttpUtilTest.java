/*
 * Checks HttpUtil's header and cookie handling. readHeaders splits Set-Cookie values into
 * name/value pairs. getRequestForString fills the caller's cookie map from a routed server
 * response without overwriting entries the caller already put there.
 */
package com.qihoo.lotterymate.server.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.server.Response;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void readHeadersKeepsEveryPairAndLaterOnesWin() {
        // Both headers set T, and the later value, new, wins. Parts are split on semicolons with
        // or without a following space, as path=/ and Q= show.
        HashMap<String, String> map = HttpUtil.readHeaders(new Header[] {
                new BasicHeader("Set-Cookie", "T=old; path=/"),
                new BasicHeader("Set-Cookie", "T=new;Q=; flag")});
        assertEquals("new", map.get("T"));
        assertEquals("/", map.get("path"));
        assertEquals("", map.get("Q"));
        // A part with no equals sign, such as flag, is not kept.
        assertFalse(map.containsKey("flag"));
    }

    @Test
    public void getCollectsCookiesFromTheServerAndKeepsTheCallersOwn() throws Exception {
        StubServer.start();
        // The route answers with two Set-Cookie headers. T is new to the caller, while Q clashes
        // with the caller's own value.
        StubServer.route("www.appserver.example", "/test/cookies", req -> Response.text("body")
                .header("Set-Cookie", "T=session; path=/").header("Set-Cookie", "Q=given"));
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("Q", "mine");
        String body = HttpUtil.getRequestForString("http://www.appserver.example/test/cookies", null, cookies);
        assertEquals("body", body);
        assertEquals("session", cookies.get("T"));
        // The caller's Q=mine survives even though the server sent Q=given.
        assertEquals("mine", cookies.get("Q"));
    }
}
