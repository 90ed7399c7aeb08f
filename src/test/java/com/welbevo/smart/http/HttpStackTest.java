/*
 * Drives the app's HTTP models against a JDK HttpServer on a free loopback port, whose address is
 * published as the api.host system property before any test runs. The server handler writes one
 * summary line per request into seen. It replies with SUCCESS JSON that echoes the path, a FAIL
 * envelope for /fail, and plain text for /text and /boom, with status 500 for /boom. Recorder
 * receives replies through BaseHttpRequester's three callbacks. send clears seen, fires one call,
 * waits for one new reply, and compares both the request line and that reply. MapRecorder covers
 * the models' map listener.
 */
package com.welbevo.smart.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.welbevo.smart.App;
import com.welbevo.smart.AppTestCase;
import com.welbevo.smart.base.BaseHttpRequester;
import com.welbevo.smart.bean.common.BaseResponseBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each HttpClient method code through BaseNetModel, as the requesters get it, to a local server that records what arrives. */
public class HttpStackTest extends AppTestCase {
    /**
     * Shared by every test in the class; it is started once before the first test and stopped
     * after the last.
     */
    private static HttpServer local;
    /**
     * Synchronized because the server's handler thread appends to it while the test thread reads
     * and clears it.
     */
    private static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The expected bodies {"a":"1","n":2} and a=1&n=2 show that a and n are sent while the null
     * field none is left out.
     */
    public static class Bean {
        public String a = "1";
        public int n = 2;
        public String none;
    }

    /** A requester as the app's are: replies reach it through BaseHttpRequester. */
    static class Recorder extends BaseHttpRequester {
        /**
         * Each reply is held as {kind, result or resultCode, reqId, reason}, and send compares the
         * entries by index.
         */
        final List<String[]> replies = new ArrayList<>();

        Recorder() {
        }

        Recorder(int key) {
            super(key);
        }

        /**
         * Wires a given model instead: it becomes httpClient and this recorder becomes its
         * callback, so the Volley and executor models can be driven through send like the default
         * one.
         */
        Recorder(HttpApi model) {
            httpClient = model;
            model.setCallback(this);
        }

        @Override
        public void onJsonSuccess(String result, String reqId, String reason) {
            replies.add(new String[]{"success", result, reqId, reason});
        }

        @Override
        public void onJsonError(String result, String reqId, String reason) {
            replies.add(new String[]{"error", result, reqId, reason});
        }

        @Override
        public void onBeanSuccess(BaseResponseBean object, String reqId, String reason) {
            // Only the parsed bean's resultCode is kept, which is enough to tell the kind of
            // reply.
            replies.add(new String[]{"bean", object.resultCode, reqId, reason});
        }
    }

    /** Records "METHOD path?query [content type] body auth=..." (multipart bodies as name(file)=content&...) and answers. */
    @BeforeClass
    public static void startLocalServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        local = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        local.createContext("/", ex -> {
            // The raw query keeps its percent and plus encoding, so the tests can tell x+y from
            // x%20y.
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            String type = ex.getRequestHeaders().getFirst("Content-Type"), body = read(ex.getRequestBody());
            // String.valueOf turns a missing Content-Type into "null", which the recorded line
            // then shows as [null].
            Matcher b = Pattern.compile("^multipart/form-data; boundary=(.+)$").matcher(String.valueOf(type));
            if (b.find()) {
                type = "multipart/form-data";
                // Multipart bodies carry a generated boundary, so they are reduced to name=value
                // pairs and the type loses its boundary parameter; this makes the line comparable
                // across runs.
                body = parts(body, b.group(1));
            }
            // For example, a GET with a=1, no body and token tok is recorded as "GET /c0?a=1
            // [null]  auth=tok", with two spaces because the body is empty; " header a" marks a
            // request that sent a header named a.
            seen.add(ex.getRequestMethod() + " " + path + (query != null ? "?" + query : "") + " [" + type + "] " + body
                    + " auth=" + ex.getRequestHeaders().getFirst("authorization") + (ex.getRequestHeaders().containsKey("a") ? " header a" : ""));
            // /fail is well-formed JSON whose returnCode is SUCCESS but whose resultCode is FAIL,
            // with an error description; /text and /boom send text that is not JSON.
            String reply = path.equals("/fail") ? "{\"returnCode\":\"SUCCESS\",\"resultCode\":\"FAIL\",\"errCode\":\"E1\",\"errCodeDes\":\"不行\"}"
                    : path.equals("/boom") || path.equals("/text") ? "oops" : "{\"resultCode\":\"SUCCESS\",\"path\":\"" + path + "\"}";
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            // The declared length is the byte count, not the character count, because the reply
            // may hold multi-byte UTF-8 text.
            ex.sendResponseHeaders(path.equals("/boom") ? 500 : 200, out.length);
            OutputStream o = ex.getResponseBody();
            o.write(out);
            o.close();
        });
        local.start();
        // Set only after start, when the bound port is known; the models built in the tests then
        // send their relative paths to this server.
        System.setProperty("api.host", "http://127.0.0.1:" + local.getAddress().getPort());
    }

    @AfterClass
    public static void stopLocalServer() {
        local.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1, or 0, and collects the whole body before decoding it as
        // UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String parts(String body, String boundary) {
        StringBuilder sb = new StringBuilder();
        // Splitting on -- plus the quoted boundary leaves the preamble at index 0 and a closing
        // piece that starts with --, so only the pieces between these are parsed.
        String[] parts = body.split("--" + Pattern.quote(boundary));
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            // Group 1 is the field name, group 2 the optional filename, and group 3 the content
            // after the blank line that ends the part headers, minus its trailing CRLF; DOTALL
            // lets the content span lines.
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*)\\r\\n$", Pattern.DOTALL).matcher(parts[i]);
            if (!m.find()) throw new AssertionError("bad part: " + parts[i]);
            // For example, a file part headFile from head.png holding PNGDATA followed by a field
            // a=1 becomes headFile(head.png)=PNGDATA&a=1, kept in the order sent.
            sb.append(sb.length() > 0 ? "&" : "").append(m.group(1)).append(m.group(2) != null ? "(" + m.group(2) + ")" : "").append('=').append(m.group(3));
        }
        return sb.toString();
    }

    private static void send(Recorder requester, Consumer<HttpApi> call, String arrived, String[] reply) {
        // Clearing seen and noting the reply count first means that exactly one request line, and
        // the reply at index before, are checked; a second request fails the equality.
        seen.clear();
        int before = requester.replies.size();
        call.accept(requester.httpClient);
        waitFor(() -> requester.replies.size() > before);
        assertEquals(Collections.singletonList(arrived), seen);
        assertArrayEquals(reply, requester.replies.get(before));
    }

    private static String[] ok(String path, String label) {
        // The reply that a successful path gets: the echoed JSON, a reqId equal to the path, and
        // the reason label that the model passes.
        return new String[]{"success", "{\"resultCode\":\"SUCCESS\",\"path\":\"" + path + "\"}", path, label};
    }

    @Test
    public void eachMethodCodeArrivesAsSentAndItsReplyReachesTheRequester() throws Exception {
        // The token set here must appear as the authorization header on every request in this
        // test.
        App.authToken = "bearertok1";
        File dir = Files.createTempDirectory("upload").toFile(), head = new File(dir, "head.png");
        Files.write(head.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        Map<String, File> files = Collections.singletonMap("headFile", head);
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
        Bean bean = new Bean();
        // two key-0 requesters alive at once (as on a screen that another one returned to), one key-1
        Recorder first = new Recorder(), own = new Recorder(1), later = new Recorder();
        String json = "application/json; charset=UTF-8", auth = " auth=bearertok1";

        // putForm goes out as a GET with the parameters in the query, with the space encoded as +,
        // and the reply's reason label is the method that was sent.
        send(first, api -> api.putForm("/c0", params, null, false), "GET /c0?a=1&b=x+y [null] " + auth, ok("/c0", "GET"));
        // postBean on this model sends the bean's non-null fields as a GET query, not as a body.
        send(own, api -> api.postBean("/c0b", bean, null, false), "GET /c0b?a=1&n=2 [null] " + auth, ok("/c0b", "GET"));
        send(later, api -> api.postBeanWithType("/c1", bean, null, false, 0), "POST /c1 [" + json + "] {\"a\":\"1\",\"n\":2}" + auth, ok("/c1", "POST"));
        send(own, api -> api.postForm("/c2", params, null, false),
                "POST /c2 [application/x-www-form-urlencoded; charset=UTF-8] a=1&b=x+y" + auth, ok("/c2", "POST"));
        // The multipart body puts the file part first and the parameters after it, and the space
        // in x y stays raw.
        send(first, api -> api.postMultipartWithFiles("/c3", params, null, files, false),
                "POST /c3 [multipart/form-data] headFile(head.png)=PNGDATA&a=1&b=x y" + auth, ok("/c3", "POST"));
        // getList goes out as DELETE, and its reason label is the lowercase delete.
        send(own, api -> api.getList("/c4", params, null, false), "DELETE /c4?a=1&b=x+y [null] " + auth, ok("/c4", "delete"));
        send(later, api -> api.putBeanType("/c5", bean, null, false, 0), "PUT /c5 [" + json + "] {\"a\":\"1\",\"n\":2}" + auth, ok("/c5", "PUT"));
        send(own, api -> api.putMultipart("/c6", params, null, files, false),
                "PUT /c6 [multipart/form-data] headFile(head.png)=PNGDATA&a=1&b=x y" + auth, ok("/c6", "PUT"));
    }

    @Test
    public void failedRepliesReachOnJsonErrorWithTheServersMessage() {
        Recorder requester = new Recorder();
        List<NameValuePair> params = Collections.<NameValuePair>singletonList(new BasicNameValuePair("a", "1"));
        // The expected auth=null means that no token is in place when this test runs.
        send(requester, api -> api.postForm("/fail", params, null, false),
                "POST /fail [application/x-www-form-urlencoded; charset=UTF-8] a=1 auth=null", new String[]{"error", "不行", "/fail", "POST"});
        // The FAIL reply's errCodeDes reaches onJsonError as the result and is also shown as a
        // toast.
        assertEquals("不行", ShadowToast.getTextOfLatestToast());
        // A 500 status with a body that is not JSON also reaches onJsonError, with the raw body as
        // the result.
        send(requester, api -> api.putForm("/boom", params, null, false), "GET /boom?a=1 [null]  auth=null", new String[]{"error", "oops", "/boom", "GET"});
    }

    /** Each call of the other models, and HttpRequestManager's explicit method type, goes out as named, with its parts where they belong. */
    @Test
    public void otherModelsSendTheMethodAndPartsTheCallNames() throws Exception {
        android.content.Context app = App.getAppContext();
        File head = Files.createTempFile("head", ".png").toFile();
        Files.write(head.toPath(), "PNGDATA".getBytes(StandardCharsets.UTF_8));
        List<NameValuePair> params = Arrays.<NameValuePair>asList(new BasicNameValuePair("a", "1"), new BasicNameValuePair("b", "x y"));
        Recorder volley = new Recorder(new VolleyNetModel(app)), executor = new Recorder(new ExecutorNetModel(app));
        String json = "application/json; charset=utf-8", none = " auth=null";

        seen.clear();
        // sendRequest2 takes a full URL, so api.host is prefixed by hand; with type 3 the map goes
        // out in the query of a DELETE, and the empty listener means that only seen can be
        // checked.
        HttpRequestManager.getInstance(app).sendRequest2(System.getProperty("api.host") + "/t3", new HttpClient.ResponseListener() {
            public void onSuccess(Object result) {
            }

            public void onError(String errorMsg) {
            }
        }, Collections.singletonMap("a", "1"), null, 3);
        waitFor(() -> !seen.isEmpty());
        assertEquals("DELETE /t3?a=1 [null] " + none, seen.get(0));

        // The Volley model's postBean posts JSON, and its reply reaches onBeanSuccess with reason
        // GET, unlike the other lines that expect ok.
        send(volley, api -> api.postBean("/v1", new Bean(), null, false), "POST /v1 [" + json + "] {\"a\":\"1\",\"n\":2}" + none, new String[]{"bean", "SUCCESS", "/v1", "GET"});
        send(volley, api -> api.putBeanType("/v2", new Bean(), null, false, 0), "PUT /v2 [" + json + "] {\"a\":\"1\",\"n\":2}" + none, ok("/v2", "POST"));
        send(volley, api -> api.postBeanWithType("/v3", new Bean(), null, false, 0), "POST /v3 [" + json + "] {\"a\":\"1\",\"n\":2}" + none, ok("/v3", "POST"));
        // Volley's form body ends with a trailing &, which the expected line keeps.
        send(volley, api -> api.postForm("/v4", params, null, false), "POST /v4 [application/x-www-form-urlencoded; charset=UTF-8] a=1&b=x+y&" + none, ok("/v4", "POST"));
        send(volley, api -> api.postMultipartWithFiles("/v5", params, null, Collections.singletonMap("headFile", head), false),
                "POST /v5 [multipart/form-data] headFile(" + head.getName() + ")=PNGDATA&a=1&b=x y" + none, ok("/v5", "POST"));
        // Volley's getForm encodes the space as %20 and still sends a JSON content type with no
        // body.
        send(volley, api -> api.getForm("/v6", params, null, false), "GET /v6?a=1&b=x%20y [application/json;charset=UTF-8] " + none, ok("/v6", "GET"));
        // The executor model's deleteForm carries neither query nor body, and it reports the
        // reason POST.
        send(executor, api -> api.deleteForm("/e1", params, null, false), "DELETE /e1 [null] " + none, ok("/e1", "POST"));
        // Passing authorization in the header list puts tok2 into the request's authorization
        // header.
        send(executor, api -> api.getFormType("/e2", params, Collections.<NameValuePair>singletonList(new BasicNameValuePair("authorization", "tok2")), false, 0),
                "GET /e2?a=1&b=x%20y [null]  auth=tok2", ok("/e2", "GET"));
    }

    /** Records what the models' map listener gets. */
    static class MapRecorder implements MapResponseCallback {
        /**
         * Synchronized so that appends from whatever thread the model reports on are seen by the
         * test's waitFor.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());

        public void onResult(boolean success, String data, String path, int code, Map<String, String> params) {
            // A TreeMap sorts the params, so the line is stable, for example {a=1, n=2}.
            got.add(success + " " + data + " " + path + " " + new java.util.TreeMap<>(params));
        }

        public void onResult(boolean success, Object data, String path, int code, Map<String, String> params) {
            // Typed results collapse to their resultCode, and any other data is printed as is,
            // null included.
            got.add(success + " " + (data instanceof BaseResponseBean ? ((BaseResponseBean) data).resultCode : data) + " " + path + " " + new java.util.TreeMap<>(params));
        }
    }

    /** Successes and failures, typed replies and replies that are no JSON for the type, all reach the listeners. */
    @Test
    public void everyOutcomeReachesTheListeners() {
        android.content.Context app = App.getAppContext();
        List<NameValuePair> params = Collections.<NameValuePair>singletonList(new BasicNameValuePair("a", "1"));
        Recorder requester = new Recorder();
        // postBeanAs with a typed result still sends the raw non-JSON /text body to onJsonError.
        send(requester, api -> api.postBeanAs("/text", new Bean(), null, false, BaseResponseBean.class),
                "POST /text [application/json; charset=UTF-8] {\"a\":\"1\",\"n\":2} auth=null", new String[]{"error", "oops", "/text", "POST"});
        // Each expected[i] pairs with models[i]: even indexes post a bean and expect success with
        // the bean's fields as params, and odd indexes post to /boom and expect failure with empty
        // params; the Volley failure carries null where BaseNetModel carries the body.
        String[] expected = {"true SUCCESS /m1 {a=1, n=2}", "false oops /boom {}", "true SUCCESS /m2 {a=1, n=2}", "false null /boom {}"};
        HttpApi[] models = {new BaseNetModel(app), new BaseNetModel(app), new VolleyNetModel(app), new VolleyNetModel(app)};
        for (int i = 0; i < models.length; i++) {
            MapRecorder map = new MapRecorder();
            models[i].setListener(map);
            // i / 2 + 1 gives /m1 for i=0 and /m2 for i=2.
            if (i % 2 == 0) models[i].postBeanAs("/m" + (i / 2 + 1), new Bean(), null, false, BaseResponseBean.class);
            else models[i].postForm("/boom", params, null, false);
            waitFor(() -> !map.got.isEmpty());
            // Only the first outcome reported by each model is compared.
            assertEquals(expected[i], map.got.get(0));
        }
    }

    @Test
    public void networkMonitorPollsAgainWhenStartedAfterStop() {
        NetworkMonitor monitor = new NetworkMonitor(App.getAppContext());
        List<Boolean> polls = Collections.synchronizedList(new ArrayList<Boolean>());
        monitor.setListener(connected -> polls.add(connected));
        int interval = NetworkMonitor.pollIntervalMs;
        // The static interval is cut to 10 ms so that polls come quickly, and it is restored in
        // finally so that later tests keep the old value even when an assertion fails.
        NetworkMonitor.pollIntervalMs = 10;
        try {
            monitor.start();
            waitFor(() -> !polls.isEmpty());
            monitor.stop();
            // The private field thread is read reflectively and must be null, meaning the poll
            // thread has ended, before start is called again, so the second start is a real
            // restart.
            waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(monitor, "thread") == null);
            int before = polls.size();
            monitor.start();
            // New polls after the restart show that start works again after stop.
            waitFor(() -> polls.size() > before);
            monitor.stop();
        } finally {
            NetworkMonitor.pollIntervalMs = interval;
        }
    }
}
