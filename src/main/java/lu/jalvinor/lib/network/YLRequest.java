/*
 * Posts a form on a new thread and hands the response body to the subclass's onFinish on the main
 * thread. post() takes the cookie before starting, sends a URL-encoded body or, when files are
 * given, a multipart body, and captures the first Set-Cookie value. deliver() then saves that
 * cookie and calls onFinish; callers that parse the result as JSON reach their JSONException
 * branch on any failure.
 */
package lu.jalvinor.lib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;

/**
 * 向服务器 POST 表单，在子线程里请求，回到主线程把返回的内容交给 onFinish，失败时交 ""。
 * 会话 Cookie 保存在 LoginKeeper 里，每次请求都带上。
 */
public abstract class YLRequest {

    /**
     * 服务器地址的设置项（系统属性），默认是正式服务器
     */
    public static final String SERVER = "lu.jalvinor.server";
    /**
     * Separates the multipart parts and closes the body with a trailing "--"; part contents must
     * not contain this string.
     */
    private static final String BOUNDARY = "----YLRequestBoundary";
    /**
     * Bound to the main looper, so onFinish and the cookie saving run on the UI thread whatever
     * thread created the request.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YLRequest(Context context) {
    }

    /**
     * Read on every request, so a change to the system property affects later calls.
     */
    public static String getHost() {
        return System.getProperty(SERVER, "http://203.0.113.8");
    }

    public abstract void onFinish(String result);

    public void postNoDialog(String path, Map<String, String> params) {
        post(path, params, null);
    }

    /**
     * @param files 表单字段名 → 本地文件路径
     */
    public void postFile(String path, Map<String, String> params, Map<String, String> files) {
        post(path, params, files);
    }

    private void post(final String path, final Map<String, String> params, final Map<String, String> files) {
        // Read on the calling thread before the worker starts, so a request sends the cookie
        // current at call time.
        final String cookie = LoginKeeper.getInstance().getCookie();
        new Thread() {
            @Override
            public void run() {
                String result = "";
                String newCookie = null;
                try {
                    // path is appended straight to the host, so it must begin with "/", as in
                    // "/userApp/bindEmail".
                    HttpURLConnection conn = (HttpURLConnection) new URL(getHost() + path).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    if (cookie != null) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    OutputStream out;
                    // A null files map selects the URL-encoded body; any non-null map, even an
                    // empty one, switches to multipart.
                    if (files == null) {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        out = conn.getOutputStream();
                        out.write(form(params).getBytes("UTF-8"));
                    } else {
                        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                        out = conn.getOutputStream();
                        multipart(out, params, files);
                    }
                    out.close();
                    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                        if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                            // Only the first value of the header is used, cut at the first ';' so
                            // attributes are dropped: "sid=abc; Path=/" becomes "sid=abc". The
                            // status line's null key never matches.
                            newCookie = header.getValue().get(0).split(";")[0];
                        }
                    }
                    // A non-200 response leaves result empty, but a cookie it set is still
                    // delivered.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        result = new String(read(conn.getInputStream()), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(result, newCookie);
            }
        }.start();
    }

    private void deliver(final String result, final String newCookie) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cookie is stored on the main thread before onFinish runs, so a request
                // started from onFinish already sends it.
                if (newCookie != null) {
                    LoginKeeper.getInstance().setCookie(newCookie);
                    LoginKeeper.getInstance().write();
                }
                onFinish(result);
            }
        });
    }

    private static String form(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Writes each param as a text part, then each file as an octet-stream part named after the
     * file, then the closing boundary; post calls it only when files is non-null.
     */
    private static void multipart(OutputStream out, Map<String, String> params, Map<String, String> files) throws Exception {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            File file = new File(e.getValue());
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(read(new FileInputStream(file)));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
    }

    /**
     * Copies the whole stream into a byte array in 8 KB chunks, then closes the input; each
     * uploaded file is held fully in memory this way.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
