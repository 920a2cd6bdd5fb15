/*
 * Plays one video full screen from the VideoBean passed in the "bean" intent extra, and closes
 * immediately if there is none. It hides the title bar and the controller's share and menu
 * buttons, shows battery and time, and uses a SystemUiHider to hide the system bars. When the
 * system UI becomes visible, the play controller is shown and a hide is scheduled 3 seconds later.
 * Going hidden hides the controller. The controller's full-screen button is reused to leave by
 * finishing the activity.
 */
package lu.jalvinor.phone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.umeng.analytics.MobclickAgent;

import lu.jalvinor.lib.base.BaseActivity;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.util.SystemUiHider;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.phone.view.media.VideoView;

/**
 * @ClassName: FullScreenVideoActivity
 * @Description: 全屏播放视频
 */
public class FullScreenVideoActivity extends BaseActivity {

    private VideoBean mBean;
    private VideoView mVideoView;
    private PlayController mMediaController;
    private ImageButton fullScreenIB;

    private SystemUiHider mSystemUiHider;
    /**
     * The handler and runnable pair implements the auto-hide. delayedHide removes any pending run
     * before posting, so at most one hide is queued at a time.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable=new Runnable(){
        @Override
        public void run() {
            mSystemUiHider.hide();
        }
    };

    private final static int AUTO_HIDE_DELAY_MILLIS=3000;

    /**
     * Passed unchanged to SystemUiHider.getInstance as its flags argument.
     */
    private static final int HIDER_FLAGS = 6;
    @Override
    protected void onCreate(Bundle bun) {
        super.onCreate(bun);
    }

    @Override
    protected int setContentView() {
        return R.layout.activity_full_screen_video;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected void findView() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMediaController = (PlayController) findViewById(R.id.media_controller);
        // The controller's full-screen button is fetched here so that initView can swap its icon
        // and setListener can make it close the activity.
        fullScreenIB = mMediaController.getFullScreenButton();

        mSystemUiHider = SystemUiHider.getInstance(this, mVideoView, HIDER_FLAGS);
    }

    @Override
    protected void initView() {
        findViewById(R.id.layout_head).setVisibility(View.GONE);
        mMediaController.getShareBtn().setVisibility(View.GONE);
        mMediaController.getMenuBtn().setVisibility(View.GONE);
        mMediaController.getBatteryPB().setVisibility(View.VISIBLE);
        mMediaController.getTimeTV().setVisibility(View.VISIBLE);

        mSystemUiHider.setup();
        mSystemUiHider.hide();

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreenIB.setImageResource(R.drawable.icon_video_full_screen_no);
        mBean = getIntent().getParcelableExtra("bean");
        // Without a bean there is nothing to play, so the activity finishes before touching the
        // video view.
        if (mBean == null) {
            finish();
        } else {
            // Stretch layout fills the screen regardless of the video's aspect ratio.
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH);
            mMediaController.setVideoBean(mBean, mBean.getName());
            mVideoView.setMediaController(mMediaController);
            mVideoView.setVideoPath(mBean.getUrl());
            mVideoView.requestFocus();
            mVideoView.start();
        }
    }

    @Override
    protected void setListener() {
        // 系统UI显隐变化时同步控制栏，并延时自动隐藏
        mSystemUiHider.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChange(boolean visible) {
                // Every visibility change restarts the 3000 ms countdown. The extra call in the
                // visible branch cancels and reposts again, so only one hide stays pending.
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
                if (visible) {
                    delayedHide(AUTO_HIDE_DELAY_MILLIS);
                    mMediaController.show();
                } else {
                    mMediaController.hide();
                }
            }
        });
        fullScreenIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: {
                // The back arrow delegates to onBackPressed, which keeps the default finishing
                // behaviour.
                onBackPressed();
                break;
            }
        }
    }

    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true consumes every touch that reaches the activity without acting on it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);

    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
}
