/*
 * Plays one video path with an IjkMediaPlayer and exposes it to a PlayController through
 * MediaPlayerControl. setVideoPath releases any old player, builds a new one and prepares it in
 * the background. Until onPrepared sets mPrepared, most control calls do nothing or report 0 or
 * false; start is the exception and is deferred through mStartWhenPrepared. release drops the
 * player when the view is detached, and resume rebuilds it from the stored mPath. onMeasure fits
 * the view to the video's aspect ratio in scale mode, and a tap shows or hides the controller.
 */
package lu.jalvinor.phone.view.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 播放视频的 View：用 IjkMediaPlayer 播放一个地址或本地文件，把自己交给 PlayController 控制。
 * 点一下显示或隐藏控制条。
 */
public class VideoView extends View implements MediaPlayerControl {

    /** setVideoLayout：按视频比例放进 View 里 */
    public static final int VIDEO_LAYOUT_SCALE = 1;
    /** setVideoLayout：铺满 View */
    public static final int VIDEO_LAYOUT_STRETCH = 2;

    private IMediaPlayer mPlayer;
    private String mPath;
    /**
     * True only between the player's onPrepared callback and the next release; the playback calls
     * check it before touching the player.
     */
    private boolean mPrepared;
    /**
     * Set when start is called before preparation finishes; onPrepared consumes it, and pause and
     * setVideoPath clear it.
     */
    private boolean mStartWhenPrepared;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;
    private PlayController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(PlayController controller) {
        mMediaController = controller;
        // The link goes both ways, so the controller holds this view as its player and calls
        // start, pause and seekTo on it.
        controller.setMediaPlayer(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /**
     * 换一个视频：放掉原来的播放器，准备新的；准备好之前调用的 start 在准备好时执行
     */
    public void setVideoPath(String path) {
        // Releasing first means the view never holds two players, and it resets mPrepared so the
        // old video's state does not reach the new one.
        release();
        mPath = path;
        // A start requested for the previous video must not carry over to this one.
        mStartWhenPrepared = false;
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                // The video size is known only now, so the view measures again to apply the
                // aspect-ratio fit.
                requestLayout();
                invalidate();
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                // Order in this callback: the outside listener runs first, then any deferred
                // start, then the controller is shown.
                if (mStartWhenPrepared) {
                    mStartWhenPrepared = false;
                    mp.start();
                }
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        });
        try {
            mPlayer.setDataSource(path);
            // Preparation runs asynchronously, and onPrepared above fires later on success.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            // On a bad source the player is dropped and mPlayer stays null, but mPath is kept, so
            // resume tries the same path again.
            release();
        }
    }

    /**
     * 播放器被放掉后（离开界面时）重新打开原来的视频
     */
    public void resume() {
        // Acts only after the player was released, for example by onDetachedFromWindow; a live
        // player is left alone, so repeated calls do not restart the video.
        if (mPlayer == null && mPath != null) {
            setVideoPath(mPath);
        }
    }

    /**
     * 1 按比例（竖屏），2 铺满（横屏、全屏）
     */
    public void setVideoLayout(int layout) {
        mVideoLayout = layout;
        requestLayout();
    }

    public int getVideoWidth() {
        return mPlayer == null ? 0 : mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer == null ? 0 : mPlayer.getVideoHeight();
    }

    @Override
    public void start() {
        if (mPlayer == null) {
            return;
        }
        if (mPrepared) {
            mPlayer.start();
        } else {
            // Not ready yet, so the request is stored and carried out in onPrepared.
            mStartWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Cancels a deferred start even when the player is not prepared, so a pause during
        // preparation keeps the video from starting.
        mStartWhenPrepared = false;
        if (mPlayer != null && mPrepared) {
            mPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public void seekTo(long pos) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public int getCurrentPosition() {
        // The player's long position is narrowed to int, as the interface requires.
        return mPlayer != null && mPrepared ? (int) mPlayer.getCurrentPosition() : 0;
    }

    /**
     * 替身播放器准备时已读完视频头，不再缓冲：准备好即 100
     */
    @Override
    public int getBufferPercentage() {
        // Reports 100 once prepared and 0 otherwise, because this view tracks no buffering
        // progress.
        return mPlayer != null && mPrepared ? 100 : 0;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player; resume can open the same path again later.
        release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the controller, and returning true claims the whole gesture so
        // its later events also come here and do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before a video is loaded the size hint is 0: an UNSPECIFIED spec then gives 0, while
        // AT_MOST and EXACTLY give the spec's size.
        int width = getDefaultSize(getVideoWidth(), widthMeasureSpec);
        int height = getDefaultSize(getVideoHeight(), heightMeasureSpec);
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        if (mVideoLayout == VIDEO_LAYOUT_SCALE && videoWidth > 0 && videoHeight > 0
                && width > 0 && height > 0) {
            // 按视频的宽高比缩进可用的区域
            if (videoWidth * height > width * videoHeight) {
                // The video is relatively wider than the space, so the width is kept and the
                // height is reduced. Example: a 1920x1080 video in 1080x1920 gives 1920*1920 >
                // 1080*1080, so the height is 1080*1080/1920 = 607 after integer division.
                height = width * videoHeight / videoWidth;
            } else {
                // The video is relatively taller than the space, so the height is kept and the
                // width is reduced by the same ratio.
                width = height * videoWidth / videoHeight;
            }
        }
        // Stretch mode, or a size of zero on either side, skips the fit and keeps the default
        // size.
        setMeasuredDimension(width, height);
    }
}
