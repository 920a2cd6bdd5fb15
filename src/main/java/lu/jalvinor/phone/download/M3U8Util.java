/*
 * Turns an HLS playlist into download parts and back again. getParts fetches the playlist, follows
 * master playlists to their first variant, and parses the media playlist into parts with absolute
 * URLs and local file paths. getVideoURI later writes those local paths into a playlist file the
 * player can open.
 */
package lu.jalvinor.phone.download;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoPartDao;

/**
 * m3u8（HLS）视频：读播放列表得到各个 ts 分片，下载完后写一个指向本机分片的播放列表来播放。
 */
public class M3U8Util {

    private static final int TIMEOUT = 10000;
    /** 主播放列表最多跟几层 */
    private static final int MAX_DEPTH = 3;
    static final String LOCAL_PLAYLIST = "index.m3u8";

    private final Context context;

    public M3U8Util(Context context) {
        this.context = context;
    }

    /**
     * 读取播放列表，返回各分片（url 为绝对地址，path 为本机文件 dir/segN.ts）
     */
    public List<VideoPartDao.Part> getParts(String url, File dir) throws IOException {
        URL playlist = new URL(url);
        // depth runs from 0 to 3, so up to four playlists are read. If the fourth is still a
        // master list, an IOException is thrown.
        for (int depth = 0; depth <= MAX_DEPTH; depth++) {
            String text = read(playlist);
            URL variant = getVariant(text, playlist);
            if (variant == null) {
                List<VideoPartDao.Part> parts = parse(text, playlist);
                for (VideoPartDao.Part p : parts) {
                    // Local names follow the part index, so the third segment, index 2, is saved
                    // as seg2.ts.
                    p.path = new File(dir, "seg" + p.index + ".ts").getPath();
                }
                return parts;
            }
            playlist = variant;
        }
        throw new IOException("too many nested playlists: " + url);
    }

    /**
     * 解析一个媒体播放列表：每个 #EXTINF 之后的地址是一个分片，相对地址按列表的地址补全。
     * 不是播放列表（首行不是 #EXTM3U）或一个分片也没有时抛出 IOException。
     */
    public static List<VideoPartDao.Part> parse(String text, URL base) throws IOException {
        List<VideoPartDao.Part> parts = new ArrayList<VideoPartDao.Part>();
        // Splits on both LF and CRLF line ends.
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || !lines[0].trim().startsWith("#EXTM3U")) {
            throw new IOException("not an m3u8 playlist");
        }
        // -1 means no #EXTINF has been seen since the last segment.
        double duration = -1;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    // The duration is the text before the first comma, so "#EXTINF:9.97,intro"
                    // gives 9.97. Without a comma, the whole value is used.
                    duration = Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("bad #EXTINF: " + line);
                }
            } else if (!line.startsWith("#")) {
                VideoPartDao.Part p = new VideoPartDao.Part();
                p.index = parts.size();
                // Relative lines resolve against the playlist's URL, so a name like s0.ts lands
                // beside the playlist. Absolute URLs stay as they are.
                p.url = new URL(base, line).toString();
                // A segment without a preceding #EXTINF gets duration 0.
                p.duration = duration < 0 ? 0 : duration;
                p.size = -1;
                parts.add(p);
                // Reset so that a duration applies only to the next segment line.
                duration = -1;
            }
        }
        if (parts.isEmpty()) {
            throw new IOException("no segments in playlist");
        }
        return parts;
    }

    /**
     * 主播放列表（#EXT-X-STREAM-INF）的第一个子列表，媒体播放列表返回 null
     */
    private static URL getVariant(String text, URL base) throws IOException {
        boolean variant = false;
        // The first non-comment line after a #EXT-X-STREAM-INF tag is the variant; comment lines
        // between them are skipped.
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (variant && line.length() > 0 && !line.startsWith("#")) {
                return new URL(base, line);
            }
        }
        return null;
    }

    /**
     * 已下载的 m3u8 视频在本机的播放地址：按分片写一个本机播放列表，返回它的路径
     */
    public String getVideoURI(VideoBean bean) {
        List<VideoPartDao.Part> parts = VideoPartDao.getInstance(context).getParts(bean.getSecId(), bean.getSecOrder());
        if (parts.isEmpty()) {
            // A video with no stored parts falls back to its remote URL.
            return bean.getUrl();
        }
        // The playlist is written in the directory of the first part, next to the segment files.
        File file = new File(new File(parts.get(0).path).getParentFile(), LOCAL_PLAYLIST);
        double max = 0;
        for (VideoPartDao.Part p : parts) {
            max = Math.max(max, p.duration);
        }
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            try {
                // The target duration is the longest part rounded up, so 9.97 gives 10.
                out.write("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(max) + "\n");
                for (VideoPartDao.Part p : parts) {
                    // Locale.US keeps the decimal point a dot on any device locale, so 9.97 is
                    // written as 9.970.
                    out.write(String.format(Locale.US, "#EXTINF:%.3f,\n", p.duration));
                    out.write(p.path + "\n");
                }
                out.write("#EXT-X-ENDLIST\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // If the file cannot be written, the remote URL is played instead.
            return bean.getUrl();
        }
        return file.getPath();
    }

    private static String read(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 throws.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with LF, so parse and getVariant see uniform line ends.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } finally {
            conn.disconnect();
        }
    }
}
