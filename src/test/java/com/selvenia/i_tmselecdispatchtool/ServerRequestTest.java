/*
 * Sends the app's requests to a local HttpServer. The server records each request's method, URI,
 * TOKEN, USER_ID and APPVERSION headers and body, and answers with JSON naming the path, using the
 * status held in status. Because VERSIONURL points at the server, opening the main screen sends
 * its version check first, tagged UPDATE_HEAD. Later GET, form POST and JSON POST requests go
 * through ZKITmsManager. RecordingMainActivity keeps the tag and event or status of each outcome,
 * so the tests can wait on them.
 */
package com.selvenia.i_tmselecdispatchtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.selvenia.i_tmselecdispatchtool.activity.MainActivity;
import com.selvenia.i_tmselecdispatchtool.customview.ZKProgressDialog;
import com.selvenia.i_tmselecdispatchtool.http.ZKResponseEvent;
import com.selvenia.i_tmselecdispatchtool.http.ZKResponseHandler;
import com.selvenia.i_tmselecdispatchtool.manager.ZKITmsManager;
import com.selvenia.i_tmselecdispatchtool.stubs.PhoneHost;
import com.selvenia.i_tmselecdispatchtool.utils.ZKShareFileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerRequestTest extends AppTest {

    /** The main screen, with what reaches its onResponseSuccess and onResponseFailed kept. */
    public static class RecordingMainActivity extends MainActivity {
        final List<String> successes = new CopyOnWriteArrayList<>();
        final List<String> failures = new CopyOnWriteArrayList<>();

        @Override
        public void onResponseSuccess(String requestTag, Object evt) {
            successes.add(requestTag + " " + evt);
            super.onResponseSuccess(requestTag, evt);
        }

        @Override
        public void onResponseFailed(ZKResponseEvent evt) {
            failures.add(evt.requestTag + " " + evt.statusCode);
            super.onResponseFailed(evt);
        }
    }

    /**
     * Added to on the server's handler thread and read by the test thread, hence a thread-safe
     * list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server's thread reads what the test sets.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " token=" + exchange.getRequestHeaders().getFirst("TOKEN")
                    + " uid=" + exchange.getRequestHeaders().getFirst("USER_ID")
                    + " version=" + exchange.getRequestHeaders().getFirst("APPVERSION") + " body=" + body);
            // The reply body names the request path; the expected success strings show its slash
            // escaped as \/ in the event's text.
            byte[] reply = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The body goes out whatever the status is, so a 500 still carries JSON.
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before any screen opens, so the main screen's version check reaches this server as
        // request 0.
        Constants.VERSIONURL = base + "/version";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsCarryTheStoredHeadersAndRepliesReachTheScreen() throws Exception {
        ZKShareFileUtil.getInstance().putString(Constants.TOKEN, "tk-9");
        ZKShareFileUtil.getInstance().putInt(Constants.USER_ID, 7);
        ZKShareFileUtil.getInstance().putString(Constants.APPVERSION, "1.0.3");
        RecordingMainActivity screen = open(RecordingMainActivity.class, null);
        // Waiting for the version check keeps it at index 0 of requests, so the waybill GET lands
        // at index 1.
        PhoneHost.idleUntil(() -> screen.successes.contains("UPDATE_HEAD {\"path\":\"\\/version\"}"));

        ZKITmsManager.getInstance().makeGetRequest(base + "/waybill", new RequestParams("no", "PD01"), "GET_WAYBILL");
        PhoneHost.idleUntil(() -> screen.successes.contains("GET_WAYBILL {\"path\":\"\\/waybill\"}"));
        ZKITmsManager.getInstance().makePostRequest(base + "/box", new RequestParams("name", "TB0001"), "POST_BOX");
        PhoneHost.idleUntil(() -> screen.successes.contains("POST_BOX {\"path\":\"\\/box\"}"));
        ZKResponseHandler handler = new ZKResponseHandler();
        handler.setRequestTag("POST_JSON");
        ZKITmsManager.getInstance().requestRemoteData(screen, base + "/json", "{\"lock\":\"open\"}", handler);
        PhoneHost.idleUntil(() -> screen.successes.contains("POST_JSON {\"path\":\"\\/json\"}"));

        // The GET carries its params in the query and has an empty body; the three headers come
        // from the values stored above, with the user id as the text 7.
        assertEquals("GET /waybill?no=PD01 token=tk-9 uid=7 version=1.0.3 body=", requests.get(1));
        // The form POST encodes its params in the body; .* skips the uid and version headers.
        assertTrue(requests.get(2), requests.get(2).matches("POST /box token=tk-9 .* body=name=TB0001"));
        assertTrue(requests.get(3), requests.get(3).matches("POST /json token=tk-9 .* body=\\{\"lock\":\"open\"\\}"));
        assertTrue(screen.failures.isEmpty());
    }

    @Test
    public void aServerErrorReachesOnResponseFailedAndHidesTheLoadingDialog() throws Exception {
        // Every reply is now 500, including the version check sent when the screen opens.
        status = 500;
        RecordingMainActivity screen = open(RecordingMainActivity.class, null);
        PhoneHost.idleUntil(() -> screen.failures.contains("UPDATE_HEAD 500"));
        screen.showLoading();
        ZKProgressDialog loading = (ZKProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        ZKITmsManager.getInstance().makeGetRequest(base + "/waybill", new RequestParams(), "GET_WAYBILL");
        PhoneHost.idleUntil(() -> screen.failures.contains("GET_WAYBILL 500"));
        // The failed reply hides the loading dialog shown just before.
        assertFalse(loading.isShowing());
        assertTrue(screen.successes.isEmpty());
    }
}
