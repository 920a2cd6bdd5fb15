package lu.jalvinor.lib.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Size of an HLS video: reads the playlist and adds up the sizes of its segments. A master
 * playlist is followed to its first variant. Network work; call it off the main thread.
 */
public class GetM3u8Info {

	private static final int TIMEOUT = 10000;
	/** Master playlists nested deeper than this are given up on. */
	private static final int MAX_DEPTH = 3;

	public GetM3u8Info() {
	}

	/**
	 * Returns the total size in bytes, or -1 when the playlist or any segment size can't be had.
	 */
	public long getSize(String url) {
		if (url == null || url.length() == 0) {
			return -1;
		}
		try {
			return getSize(new URL(url), 0);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private long getSize(URL playlist, int depth) throws IOException {
		if (depth > MAX_DEPTH) {
			return -1;
		}
		HttpURLConnection conn = open(playlist, "GET");
		BufferedReader reader = null;
		long total = 0;
		int segments = 0;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			if (line == null || !line.trim().startsWith("#EXTM3U")) {
				return -1;
			}
			boolean variant = false;
			long byteRange = -1;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (line.startsWith("#")) {
					if (line.startsWith("#EXT-X-STREAM-INF")) {
						variant = true;
					} else if (line.startsWith("#EXT-X-BYTERANGE:")) {
						// #EXT-X-BYTERANGE:<length>[@<offset>]
						String value = line.substring("#EXT-X-BYTERANGE:".length());
						int at = value.indexOf('@');
						byteRange = Long.parseLong(at < 0 ? value : value.substring(0, at));
					}
					continue;
				}
				URL uri = new URL(playlist, line);
				if (variant) {
					return getSize(uri, depth + 1);
				}
				long size = byteRange >= 0 ? byteRange : getContentLength(uri);
				if (size < 0) {
					return -1;
				}
				total += size;
				segments++;
				byteRange = -1;
			}
		} catch (NumberFormatException e) {
			return -1;
		} finally {
			if (reader != null) {
				reader.close();
			}
			conn.disconnect();
		}
		return segments > 0 ? total : -1;
	}

	private long getContentLength(URL url) throws IOException {
		HttpURLConnection conn = open(url, "HEAD");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			String length = conn.getHeaderField("Content-Length");
			return length == null ? -1 : Long.parseLong(length.trim());
		} catch (NumberFormatException e) {
			return -1;
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(URL url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}
}
