// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player): the player the app's VideoView drives.
// Times are in milliseconds. IjkMediaPlayer is the one implementation.
package tv.danmaku.ijk.media.player;

import java.io.IOException;

public interface IMediaPlayer {
    int MEDIA_ERROR_UNKNOWN = 1;
    /** extra of an error: the source could not be read. */
    int MEDIA_ERROR_IO = -1004;
    /** extra of an error: the source is neither an MP4 file nor an HLS playlist. */
    int MEDIA_ERROR_UNSUPPORTED = -1010;

    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long msec);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
