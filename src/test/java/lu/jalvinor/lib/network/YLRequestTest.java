/*
 * Robolectric tests for YLRequest against a local server built on the JDK HttpServer, bound to a
 * free port. The server echoes each form body, records the Cookie header of every request, sets a
 * session cookie on /login and answers /broken with 500. setUp points the YLRequest.SERVER system
 * property at the server and tearDown clears it. post runs a request and pumps the main looper
 * until onFinish delivers a result. One test swaps in the separate Server fixture to check course
 * paging and filtering.
 */
package lu.jalvinor.lib.network;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import server.Server;

import lu.jalvinor.lib.db.LoginKeeper;

import static lu.jalvinor.lib.network.YLRequest.SERVER;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class YLRequestTest {

    private HttpServer http;
    private final List<String> cookies = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // property is set.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Records null when no Cookie header was sent, so the list index matches the order
                // of the requests.
                cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
                // The body is echoed back below, so a test can check exactly how YLRequest encoded
                // its parameters.
                String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                if (ex.getRequestURI().getPath().equals("/login")) {
                    ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/");
                }
                int status = ex.getRequestURI().getPath().equals("/broken") ? 500 : 200;
                byte[] out = body.getBytes("UTF-8");
                // The length is the byte count, not the character count, which matters for the
                // multi-byte Chinese text.
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        http.start();
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + http.getAddress().getPort());
    }

    @After
    public void tearDown() {
        http.stop(0);
        System.clearProperty(YLRequest.SERVER);
    }

    private String post(String path, Map<String, String> params) throws InterruptedException {
        // A one-element array lets the anonymous callback store a result that this method can
        // read.
        final String[] result = new String[1];
        new YLRequest(RuntimeEnvironment.getApplication()) {
            @Override
            public void onFinish(String r) {
                result[0] = r;
            }
        }.postNoDialog(path, params);
        // Up to 100 rounds of 50 ms, about 5 s; each round idles the main looper so the posted
        // callback can run. If no reply arrives, null is returned.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void postsFormAndKeepsTheSessionCookie() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", "张三 a&b");
        // The form is encoded as UTF-8 with percent escapes for 张三, + for the space and %26 for
        // the ampersand.
        assertEquals("username=%E5%BC%A0%E4%B8%89+a%26b", post("/login", params));
        // The session cookie from Set-Cookie is kept without its Path attribute.
        assertEquals("JSESSIONID=abc", LoginKeeper.getInstance().getCookie());
        post("/userApp/accountManage", null);
        // Index 1 is the second request, which must carry the cookie set by the first.
        assertEquals("JSESSIONID=abc", cookies.get(1));
    }

    @Test
    public void pagesAndFiltersTheServersCourseList() throws Exception {
        // The Server fixture with its seeded data replaces the echo server for this test only; the
        // property is overwritten here and cleared in tearDown.
        Server server = Server.start(0);
        System.setProperty(SERVER, "http://127.0.0.1:" + server.port());
        try {
            Set<Integer> free = new TreeSet<Integer>();
            for (int page = 1; page <= 3; page++) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("start", page + "");
                params.put("size", "2");
                params.put("diff", "0");
                params.put("price", "1");
                JSONArray rows = new JSONObject(post("/course/course_list", params))
                        .getJSONObject("result").getJSONArray("resultList");
                // With size 2 and the five free courses the test expects, pages 1 and 2 each hold
                // two rows and page 3 holds the last one.
                assertEquals(page < 3 ? 2 : 1, rows.length());
                for (int i = 0; i < rows.length(); i++) {
                    free.add(rows.getJSONObject(i).getInt("crs_code"));
                }
            }
            // The TreeSet sorts the codes, so row order does not matter; a course repeated across
            // pages would shrink the set and fail the check.
            assertEquals("[101, 103, 105, 108, 111]", free.toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failureGivesEmptyResult() throws Exception {
        // An HTTP 500 reply reaches onFinish as an empty string.
        assertEquals("", post("/broken", null));
        // Loopback port 1 is expected to refuse the connection, so this checks that a connection
        // failure also gives an empty string.
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:1");
        assertEquals("", post("/userApp/user_login", null));
    }
}
