// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player): plays nothing on screen, keeps time.
// prepareAsync reads the source (a local path, file:// or http(s):// URL) on a worker thread: an HLS
// playlist gives the sum of its #EXTINF durations; an MP4 file gives the duration of its mvhd box and the
// size of its video track's tkhd box. Anything else, or a source that can't be read, is an error.
// Once prepared, the position advances with SystemClock.uptimeMillis() while playing, and completion
// comes when it reaches the duration. All callbacks run on the main Looper.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Plays nothing: unlike ijkplayer's real IjkMediaPlayer, which decodes audio and video through
 * FFmpeg and renders frames, this stub only reads the source's headers on a worker thread and then
 * runs a clock. It takes the duration and the video size from those headers, then advances the
 * position with SystemClock.uptimeMillis() while started. A Runnable posted for the remaining time
 * marks completion. Results and callbacks reach the main Looper through one Handler. A release
 * bumps a generation counter, so a prepare result that arrives afterwards is dropped.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4,
            PAUSED = 5, COMPLETED = 6, STOPPED = 7, ERROR = 8, RELEASED = 9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            state = COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private String path;
    private int state = IDLE;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    /** Position when playing last started (or the position, when not playing). */
    private long position;
    private long startedAt;
    /** Bumped by release, so that a prepare still running on the worker is dropped. */
    private int generation;

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        this.path = path;
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = PREPARING;
        final int gen = generation;
        final String source = path;
        new Thread("IjkMediaPlayer-prepare") {
            @Override
            public void run() {
                final Source read = new Source();
                int extra;
                try {
                    extra = read.load(source) ? 0 : MEDIA_ERROR_UNSUPPORTED;
                } catch (IOException e) {
                    extra = MEDIA_ERROR_IO;
                }
                final int error = extra;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation || state != PREPARING) {
                            return;
                        }
                        if (error != 0) {
                            fail(error);
                            return;
                        }
                        duration = read.duration;
                        videoWidth = read.width;
                        videoHeight = read.height;
                        position = 0;
                        state = PREPARED;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void start() {
        if (state == COMPLETED) {
            position = 0;
        } else if (state != PREPARED && state != PAUSED && state != STARTED) {
            return;
        }
        if (state != STARTED) {
            startedAt = SystemClock.uptimeMillis();
            state = STARTED;
            handler.postDelayed(completion, duration - position);
        }
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            position = getCurrentPosition();
            handler.removeCallbacks(completion);
            state = PAUSED;
        }
    }

    @Override
    public void stop() {
        if (state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED) {
            handler.removeCallbacks(completion);
            position = 0;
            state = STOPPED;
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(completion);
        generation++;
        state = RELEASED;
    }

    @Override
    public void seekTo(long msec) {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) {
            return;
        }
        position = Math.max(0, Math.min(msec, duration));
        if (state == COMPLETED) {
            state = PAUSED;
        } else if (state == STARTED) {
            startedAt = SystemClock.uptimeMillis();
            handler.removeCallbacks(completion);
            handler.postDelayed(completion, duration - position);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (state == STARTED) {
            return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    @Override
    public long getDuration() {
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED ? duration : 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void fail(int extra) {
        state = ERROR;
        boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    /** What prepare learns from the source's headers. */
    private static class Source {
        long duration;
        int width;
        int height;

        /** False when the source is neither an HLS playlist nor an MP4 file with a duration. */
        boolean load(String path) throws IOException {
            if (path == null) {
                throw new IOException("no data source");
            }
            InputStream in;
            HttpURLConnection connection = null;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(new File(path.startsWith("file://") ? path.substring(7) : path));
            }
            try {
                BufferedInputStream buffered = new BufferedInputStream(in);
                buffered.mark(8);
                byte[] head = new byte[7];
                int n = buffered.read(head);
                buffered.reset();
                // Only two kinds of source are recognised here: a stream whose first seven bytes
                // spell the HLS playlist tag, and anything else read as MP4 boxes. The real player
                // accepts the many other containers that FFmpeg can open, which this stub reports
                // as MEDIA_ERROR_UNSUPPORTED.
                if (n == 7 && "#EXTM3U".equals(new String(head, Charset.forName("US-ASCII")))) {
                    return readPlaylist(buffered);
                }
                return readMp4(new DataInputStream(buffered));
            } finally {
                in.close();
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private boolean readPlaylist(InputStream in) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            double seconds = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#EXTINF:")) {
                    String value = line.substring(8);
                    int comma = value.indexOf(',');
                    try {
                        seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }
            duration = Math.round(seconds * 1000);
            return duration > 0;
        }

        /** Reads the top-level boxes up to moov and reads moov's mvhd and its tracks' tkhd. */
        private boolean readMp4(DataInputStream in) throws IOException {
            byte[] type = new byte[4];
            while (true) {
                long size;
                try {
                    size = in.readInt() & 0xffffffffL;
                } catch (EOFException e) {
                    return false;
                }
                in.readFully(type);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (size != 0 && size < header) {
                    return false;
                }
                if ("moov".equals(new String(type, Charset.forName("US-ASCII")))) {
                    if (size == 0 || size - header > 64 * 1024 * 1024) {
                        return false;
                    }
                    byte[] body = new byte[(int) (size - header)];
                    in.readFully(body);
                    readBoxes(ByteBuffer.wrap(body), body.length);
                    return duration > 0;
                }
                if (size == 0) {
                    return false;
                }
                long skip = size - header;
                while (skip > 0) {
                    long skipped = in.skip(skip);
                    if (skipped <= 0) {
                        if (in.read() < 0) {
                            return false;
                        }
                        skipped = 1;
                    }
                    skip -= skipped;
                }
            }
        }

        private void readBoxes(ByteBuffer b, int end) {
            while (b.position() + 8 <= end) {
                int start = b.position();
                long size = b.getInt() & 0xffffffffL;
                byte[] fourcc = new byte[4];
                b.get(fourcc);
                String type = new String(fourcc, Charset.forName("US-ASCII"));
                if (size == 1) {
                    size = b.getLong();
                } else if (size == 0) {
                    size = end - start;
                }
                if (size < 8 || start + size > end) {
                    return;
                }
                int boxEnd = (int) (start + size);
                if ("trak".equals(type)) {
                    readBoxes(b, boxEnd);
                } else if ("mvhd".equals(type) && boxEnd - b.position() >= 32) {
                    int version = b.get();
                    b.position(b.position() + 3 + (version == 1 ? 16 : 8));
                    long timescale = b.getInt() & 0xffffffffL;
                    long units = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                    if (timescale > 0) {
                        duration = units * 1000 / timescale;
                    }
                } else if ("tkhd".equals(type) && boxEnd - start >= 16 && width == 0) {
                    // width and height end the box, as 16.16 fixed-point numbers; audio tracks have 0.
                    width = b.getInt(boxEnd - 8) >>> 16;
                    height = b.getInt(boxEnd - 4) >>> 16;
                }
                b.position(boxEnd);
            }
        }
    }
}
