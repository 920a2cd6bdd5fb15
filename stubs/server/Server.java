// Stand-in for the app's server: the HTTP side (form and multipart parameters, session cookie,
// JSON replies, static images and videos). The paths themselves live in AccountApi, CourseApi,
// PlanApi, TutorApi and PayApi; the state they work on lives in Store, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Server {

    /** One API path: reads the request, works on the store, returns the reply object (a Map). */
    interface Route {
        Object handle(Req req);
    }

    /** A session, known by its JSESSIONID cookie. */
    static class Session {
        final String id;
        Store.User user;

        Session(String id) {
            this.id = id;
        }
    }

    /** One request as the paths see it. */
    static class Req {
        String path;
        Map<String, String> params = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        Session session;

        /** The parameter trimmed, or "" when absent (a null the client sent counts as absent). */
        String str(String name) {
            String v = params.get(name);
            if (v == null || v.equals("null")) {
                return "";
            }
            return v.trim();
        }

        /** The parameter as an int, or def when absent or not a number. */
        int num(String name, int def) {
            try {
                return Integer.parseInt(str(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Store.User user() {
            return session.user;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Store store;
    private final File filesDir;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();

    private Server(HttpServer http, Store store, File dir) {
        this.http = http;
        this.store = store;
        this.filesDir = new File(dir, "files");
        new AccountApi(store).register(routes);
        new CourseApi(store).register(routes);
        new PlanApi(store).register(routes);
        new TutorApi(store).register(routes);
        new PayApi(store).register(routes);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=UTF-8", "server error".getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 = any free port). Its directory (seed.json, files/)
     * is the system property "server.dir", by default stubs/server under the working directory.
     */
    public static Server start(int port) {
        File dir = new File(System.getProperty("server.dir", "stubs/server"));
        try {
            Store store = Store.load(new File(dir, "seed.json"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            Server server = new Server(http, store, dir);
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("server replacement could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code "sent" to this phone, as the phone would show it; null if none. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsInbox.get(phone);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Server server = start(port);
        System.out.println("server replacement at http://127.0.0.1:" + server.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Route route = routes.get(path);
        if (route == null) {
            serveFile(ex, path);
            return;
        }
        Req req = new Req();
        req.path = path;
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, req);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
        }
        Object reply;
        synchronized (store) {
            req.session = session(ex);
            reply = route.handle(req);
        }
        send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The session named by the request's cookie; a new one (and its Set-Cookie) if none. */
    private Session session(HttpExchange ex) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(s.id, s);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
        return s;
    }

    /** Files under files/, uploads, the videos the courses name, and HLS playlists by vid. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data = null;
        String name = path;
        synchronized (store) {
            if (path.equals("/video/api/video_m3u8")) {
                Map<String, String> q = new HashMap<String, String>();
                parseQuery(ex.getRequestURI().getRawQuery(), q);
                Store.Video v = store.videoByUrl(q.get("vid"));
                name = v == null || Store.isMp4(v.url) ? null : store.media.get("hls");
            } else if (store.uploads.containsKey(path)) {
                data = store.uploads.get(path);
            } else if (!new File(filesDir, path).isFile()) {
                // An mp4 a course names is served from the placeholder video.
                Store.Video v = store.videoByUrl(path);
                name = v != null && Store.isMp4(v.url) ? store.media.get("mp4") : name;
            }
        }
        if (data == null && name != null && !name.contains("..")) {
            File f = new File(filesDir, name);
            if (f.isFile()) {
                data = Files.readAllBytes(f.toPath());
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // "Range: bytes=<from>-[<to>]" gets that part (206), as a download resumes.
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only a single "bytes=<from>-[<to>]" range is honoured. HTTP also defines suffix ranges
        // such as "bytes=-500" and lists of ranges; those fail this pattern and get the whole body
        // with 200, which HTTP lets a server do when it ignores Range.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] fromTo = range.substring(6).split("-", -1);
            int from = (int) Math.min(Long.parseLong(fromTo[0]), data.length);
            int to = fromTo[1].isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(fromTo[1]), data.length - 1);
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, "text/plain; charset=UTF-8", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, contentType(name == null ? path : name), java.util.Arrays.copyOfRange(data, from, to + 1));
            return;
        }
        send(ex, 200, contentType(name == null ? path : name), data);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            // A HEAD reply tells the length without the body (the sizes of videos to cache).
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** multipart/form-data: text parts become parameters, file parts go to req.files. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // The two bytes after each boundary are taken to be its CRLF. The whitespace that
            // multipart/form-data allows between a boundary and that CRLF is not skipped here.
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerAttr(head, "name");
            String fileName = headerAttr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, data);
                    req.fileNames.put(name, fileName);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String attr) {
        String key = " " + attr + "=\"";
        int i = head.indexOf(key);
        if (i < 0) {
            key = ";" + attr + "=\"";
            i = head.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length();
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // Reply helpers shared by the path classes.

    /** A JSON object from key, value pairs (values null are left out by Gson). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> reply(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    static Map<String, Object> result(Object result) {
        return obj("code", 1, "msg", "success", "result", result);
    }
}
