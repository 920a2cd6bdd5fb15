/*
 * The playback calls a controller can make on a player, with positions in milliseconds; VideoView
 * implements them.
 */
package lu.jalvinor.phone.view.media;

/**
 * 播放控制条（PlayController）操作播放器的接口，由 VideoView 实现。时间单位为毫秒。
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    void seekTo(long pos);

    int getCurrentPosition();

    /**
     * 0..100
     */
    int getBufferPercentage();
}
