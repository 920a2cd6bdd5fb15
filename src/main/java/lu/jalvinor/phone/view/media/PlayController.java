/*
 * Renders the video player's overlay: title bar, play/pause button, seek bar, time labels, a clock
 * and a battery level. It also drives a player that is stored statically and shared by all
 * instances. A handler on the UI thread serves four kinds of message: a progress refresh that
 * repeats about once a second while the overlay is visible, a delayed fade-out armed by show, a
 * clock tick posted every second by a background thread, and a progress report posted every ten
 * seconds by a Timer and sent to the server. Seeking works two ways: by dragging the seek bar, or
 * by a horizontal swipe that previews a target time and seeks when the finger lifts. Progress,
 * swipe and report code read the bean from setVideoBean and the player from setMediaPlayer, so
 * both are needed before the overlay is shown or touched.
 */
package lu.jalvinor.phone.view.media;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.db.VideoHistoryDao;
import lu.jalvinor.phone.view.BatteryView;

public class PlayController extends RelativeLayout {

    /**
     * Message codes handled by mHandler: FADE_OUT hides the overlay, SHOW_PROGRESS refreshes the
     * seek bar, TIME_LOOP updates the clock, and UPDATE_PROGRESS sends a progress report.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int TIME_LOOP = 3;
    private static final int UPDATE_PROGRESS = 4;
    private static final int FADE_OUT = 1;

    /**
     * When true, show and hide also animate and toggle the title bar, not only the controller bar.
     */
    private boolean canShowTitle = true;
    /**
     * Set by onScroll once a swipe passes the 50 px threshold and cleared by onDown; ACTION_UP
     * seeks only while it is set.
     */
    private boolean isMoved = false;
    private boolean isFullScreen = false;

    /**
     * Target position in whole seconds from the latest swipe, read on ACTION_UP to perform the
     * seek.
     */
    private int nowTime = 0;

    private int com_id;
    /**
     * The com_id of the previous report; when com_id changes, a fresh uuid is drawn.
     */
    private int last_cmptId = 0;
    private long sec_id;
    private long crs_code;

    private MyTimerTask task;
    private Timer timer;
    private UUID uuid;
    /**
     * Static, so every PlayController instance and the static getTime share one player; calling
     * setMediaPlayer on any instance replaces it for all of them.
     */
    private static MediaPlayerControl mPlayer;
    /**
     * Duration in milliseconds, written by setProgress from the bean's duration. It stays zero
     * until the first progress refresh, and reports are skipped while it is zero.
     */
    private static long mDuration;
    private View controllerRL;
    private View titleRL;
    private ImageButton playOrPauseIB;
    private ImageButton fullScreenIB;
    private TextView mEndTime;
    private TextView mCurrentTime;
    /**
     * True while the user holds the seek-bar thumb; setProgress then returns early so it does not
     * move the bar under the finger.
     */
    private boolean mDragging;
    private SeekBar mProgress;
    private ImageView player_float_image;
    private LinearLayout player_float_layout;
    private BatteryView batteryPB;
    private TextView textview_message;
    private ImageButton shareBtn;
    private ImageButton menuBtn;
    private RelativeLayout menuView;
    private TextView timeTV;
    private GestureDetector gestureDetector;
    private TimeThread timeThread;

    private VideoHistoryDao historyDao;
    private VideoBean videoBean;

    public BatteryReceiver batteryReceiver;

    public PlayController(Context context) {
        super(context);
        initView(context);
    }

    public PlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        historyDao = VideoHistoryDao.getInstance(context);
        LayoutInflater.from(context).inflate(R.layout.view_video_media, this);
        playOrPauseIB = (ImageButton) findViewById(R.id.play_pause_btn);
        fullScreenIB = (ImageButton) findViewById(R.id.full_screen_btn);
        shareBtn = (ImageButton) findViewById(R.id.title_share_btn);
        menuBtn = (ImageButton) findViewById(R.id.title_menu_btn);
        menuView = (RelativeLayout)findViewById(R.id.video_menu_view);
        timeTV = (TextView) findViewById(R.id.title_time_tv);
        batteryPB = (BatteryView) findViewById(R.id.battery_progressbar);
        mProgress = (SeekBar) findViewById(R.id.progress_bar);
        // Stays disabled until setMediaPlayer supplies a player to seek.
        mProgress.setEnabled(false);
        mCurrentTime = (TextView) findViewById(R.id.time_current_tv);
        mEndTime = (TextView) findViewById(R.id.time_total_tv);
        titleRL = findViewById(R.id.video_title_rl);
        controllerRL = findViewById(R.id.video_controller_rl);
        setListener();

        player_float_layout = (LinearLayout)findViewById(R.id.player_float_layout);
        player_float_image = (ImageView)findViewById(R.id.player_float_image);
        textview_message = (TextView)findViewById(R.id.textview_message);
        gestureDetector = new GestureDetector(context, onGestureListener);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        batteryReceiver=new BatteryReceiver();
        // BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // straight away rather than waiting for the next change.
        context.registerReceiver(batteryReceiver, intentFilter);
        // Posts TIME_LOOP about once a second for the title clock, until the view leaves its
        // window.
        timeThread = new TimeThread();
        timeThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupting wakes the thread from its sleep; TimeThread.run catches the
        // InterruptedException and returns, ending the clock ticks.
        timeThread.interrupt();
    }

    /**
     * Cancels any earlier task and timer first so that only one reporter runs. The new daemon
     * Timer fires at once and then every 10 s, and each run posts UPDATE_PROGRESS to the handler.
     */
    public void startTimer() {
        if(task != null) {
            task.cancel();
            timer.cancel();
        }
        task = new MyTimerTask();
        timer = new Timer(true);
        timer.schedule(task, 0, 10*1000);
    }
    /**
     * Needs a prior startTimer call, because task and timer are null until then.
     */
    public void stopTimer() {
        task.cancel();
        timer.cancel();
    }
    public Timer getTimer() {
        return timer;
    }

    /**
     * These ids go into every progress report; a change of com_id also starts a new report uuid.
     */
    public void setProgressIds(long crs_code,
                               long sec_id,
                               int com_id){
        this.crs_code = crs_code;
        this.sec_id = sec_id;
        this.com_id = com_id;
    }

    private void setListener() {

        playOrPauseIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a player has been set.
                if (PlayController.mPlayer != null) {
                    if (PlayController.mPlayer.isPlaying()) {
                        PlayController.mPlayer.pause();
                    } else {
                        PlayController.mPlayer.start();
                    }
                    // Refreshes the icon to match the state just toggled.
                    updatePausePlay();
                }
            }
        });

        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seek-bar progress is on a 0–1000 scale; for example, with mDuration 60000 ms
                    // and progress 250 the label shows 15000 ms, i.e. "00:15". Programmatic
                    // changes are ignored here.
                    long newPosition = (PlayController.mDuration * progress) / 1000L;
                    String time = PlayController.generateTime(newPosition);
                    if (mCurrentTime != null) {
                        mCurrentTime.setText(time);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                // Stopping the refresh loop keeps it from moving the thumb during a drag, and
                // removing FADE_OUT keeps the overlay from hiding mid-drag.
                mHandler.removeMessages(SHOW_PROGRESS);
                mHandler.removeMessages(FADE_OUT);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (PlayController.mPlayer != null) {
                    // Converts per-mille progress to milliseconds in the same way as
                    // onProgressChanged.
                    PlayController.mPlayer.seekTo((PlayController.mDuration * seekBar.getProgress()) / 1000L);
                }
                mDragging = false;
                mHandler.removeMessages(SHOW_PROGRESS);
                // Removing the message before sending it restarts the refresh loop immediately
                // without leaving a second loop running.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        PlayController.mPlayer = player;
        // Seeking is enabled only once there is a player to seek.
        mProgress.setEnabled(true);
        updatePausePlay();
    }

    public void setAnchorView(View view) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        playOrPauseIB.setEnabled(enabled);
        fullScreenIB.setEnabled(enabled);
        mProgress.setEnabled(enabled);
    }

    public void setVideoBean(VideoBean videoBean, String title) {
        this.videoBean = videoBean;

        TextView tv = (TextView) findViewById(R.id.video_title_tv);
        tv.setText(title);
        // A history row is inserted only when getHistory returns a negative value for this section
        // id and order, so calling this again does not add a duplicate row.
        if (historyDao.getHistory(videoBean.getSecId(), videoBean.getSecOrder()) < 0) {
            historyDao.insert(videoBean);
        }
    }

    /**
     * Only stores the flag; the button icon follows at the next updatePausePlay.
     */
    public void isFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public ImageButton getFullScreenButton() {
        return fullScreenIB;
    }

    public ImageButton getShareBtn(){
        return shareBtn;
    }

    public ImageButton getMenuBtn(){
        return menuBtn;
    }

    public RelativeLayout getMenuView(){
        return  menuView;
    }

    public TextView getTimeTV(){
        return timeTV;
    }

    public View getTitleRL(){
        return  titleRL;
    }

    public View getControllerRL(){
        return controllerRL;
    }

    public ImageButton getPlayOrPauseIB(){
        return playOrPauseIB;
    }

    public PlayController.BatteryReceiver getBatteryReceiver(){
        return batteryReceiver;
    }

    public BatteryView getBatteryPB(){
        return  batteryPB;
    }


    public void hide() {
        // Does nothing when the overlay is already hidden.
        if (getVisibility() == VISIBLE) {
            if (canShowTitle) {
                Animation animationT = AnimationUtils.loadAnimation(getContext(), R.anim.video_out_f_t);
                titleRL.startAnimation(animationT);
            }
            Animation animationB = AnimationUtils.loadAnimation(getContext(), R.anim.video_out_f_b);
            controllerRL.startAnimation(animationB);
            // GONE is applied only when the bottom animation ends, so the slide-out stays visible
            // while it plays.
            animationB.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    titleRL.setVisibility(GONE);
                    controllerRL.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Cancels pending refreshes and fade-outs so that neither runs after the overlay
            // starts hiding.
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.removeMessages(FADE_OUT);
        }
    }

    public void show() {
        show(0);
    }

    public void show(int timeout) {

        // Clearing pending messages first leaves exactly one refresh loop and one fade timer after
        // each call.
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);

        // The slide-in plays only when coming from hidden; calling show again while visible just
        // restarts the fade timeout.
        if (getVisibility() != VISIBLE) {
            if (canShowTitle) {
                Animation animationT =
                        AnimationUtils.loadAnimation(getContext(), R.anim.video_in_f_t);
                titleRL.startAnimation(animationT);
            }
            Animation animationB = AnimationUtils.loadAnimation(getContext(), R.anim.video_in_f_b);
            controllerRL.startAnimation(animationB);
        }

        setVisibility(View.VISIBLE);

        if (canShowTitle) {
            titleRL.setVisibility(VISIBLE);
        }
        controllerRL.setVisibility(VISIBLE);

        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        // A timeout below 1 falls back to 5000 ms, so show() hides the overlay after 5 s.
        mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout < 1 ? 5000 : timeout);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void updatePausePlay() {
        if (PlayController.mPlayer == null) {
            // With no player set, a toast appears instead of an icon change.
            UIToast.show(getContext(), "视频不存在");
        } else {
            if (PlayController.mPlayer.isPlaying()) {
                // Each state has one icon for full screen and another for normal mode.
                if (isFullScreen) {
                    playOrPauseIB.setImageResource(R.drawable.icon_video_btn_pause);
                } else {
                    playOrPauseIB.setImageResource(R.drawable.icon_video_btn_pause_white);
                }
            } else {
                if (isFullScreen) {
                    playOrPauseIB.setImageResource(R.drawable.icon_video_btn_play);
                } else {
                    playOrPauseIB.setImageResource(R.drawable.icon_video_btn_play_white);
                }
            }
        }
    }

    /**
     * Returns the current position in ms, or 0 when there is no player or the user is dragging.
     * Each call also publishes mDuration.
     */
    private long setProgress() {
        if (PlayController.mPlayer == null || mDragging) {
            return 0;
        }
        int position = PlayController.mPlayer.getCurrentPosition();
        // Takes the bean's duration as whole seconds, adds one and converts to ms; for example, 59
        // becomes 60000. A position of 15000 ms then gives a progress of 250.
        int duration = ((int) videoBean.getDuration() + 1) * 1000;
        if (mProgress != null) {
            if (duration > 0) {
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
            }
            int percent = PlayController.mPlayer.getBufferPercentage();
            // Buffer percentage 0–100 is scaled by 10 onto the same 0–1000 scale as the main
            // progress.
            mProgress.setSecondaryProgress(percent * 10);
        }
        // The end label uses the same seconds-plus-one value; for example, 3661 s shows
        // "01:01:02".
        int totalSeconds = (int) videoBean.getDuration() + 1;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        PlayController.mDuration = duration;
        if (mEndTime != null) {
            if (hours > 0) {
                mEndTime.setText(String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds));
            } else {
                mEndTime.setText(String.format(Locale.CHINA, "%02d:%02d", minutes, seconds));
            }
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(generateTime(position));
        }
        return position;
    }

    /**
     * Rounds to the nearest second and drops hours when they are zero; for example, 59600 ms gives
     * "01:00" and 3661000 ms gives "01:01:01".
     */
    private static String generateTime(long position) {
        int totalSeconds = (int) ((position / 1000.0) + 0.5);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds) :
                           String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * @return 总时长和当前播放位置
     */
    public static Map<String, Integer> getTime() {
        // Both values are rounded to the nearest second. This needs a player set through
        // setMediaPlayer and reads mDuration as last published by setProgress.
        int totalSeconds = (int) ((PlayController.mDuration / 1000.0) + 0.5);
        int nowSeconds = (int) ((PlayController.mPlayer.getCurrentPosition() / 1000.0) + 0.5);
        Map<String, Integer> map = new HashMap<>();
        map.put("totalSeconds", totalSeconds);
        map.put("nowSeconds", nowSeconds);
        return map;
    }

    /** GestureDetector */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch starts unmoved, so a tap without a swipe never seeks.
            isMoved = false;
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are consumed without any action.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // x is measured from the gesture's first down event, not from the previous scroll
            // event, so the preview follows the total drag distance.
            float x = e2.getX() - e1.getX();
            String time, times;
            String sec, secs, min, mins;
            int totalTime = (int) videoBean.getDuration() + 1;
            // Movements within 50 px either way leave the preview hidden and isMoved unchanged.
            if(x > 50){
                player_float_layout.setVisibility(VISIBLE);
                isMoved = true;
                // Every 10 px is one second; for example, x = 120 gives 12, and at position 30000
                // ms nowTime becomes 30 + 1 + 12 = 43.
                int moveTime = (int)(x / 10.0F);
                nowTime = (PlayController.mPlayer.getCurrentPosition() / 1000) + 1 + moveTime;
                player_float_image.setImageResource(R.drawable.icon_player_speed);

                min = (nowTime / 60) + "";
                sec = nowTime % 60 + "";

                time = min + ":" + sec;

                mins = totalTime / 60 + "";
                secs = totalTime % 60 + "";

                times = mins + ":" + secs;
                textview_message.setText(
                        Html.fromHtml("<font color=white>" + time + "</font>/" +
                        "<font color='#666666'>" + times + "</font>"));
            }else if(x < -50){
                player_float_layout.setVisibility(VISIBLE);
                isMoved = true;
                // moveTime is negative here, so adding it moves back
                int moveTime = (int)(x / 10.0F);
                nowTime = (PlayController.mPlayer.getCurrentPosition() / 1000) + 1 + moveTime;
                player_float_image.setImageResource(R.drawable.icon_player_rew);

                min = (nowTime / 60) + "";
                sec = nowTime % 60 + "";

                // Seconds below 10 get a leading zero, so 65 s shows as "1:05".
                if(nowTime % 60 <= 9){
                    time = min + ":0"+ sec;
                }else{
                    time = min + ":"+ sec;
                }

                mins = totalTime / 60 + "";
                secs = totalTime % 60 + "";

                if(totalTime % 60 <= 9){
                    times = mins + ":0"+ secs;
                }else{
                    times = mins + ":"+ secs;
                }

                textview_message.setText(
                        Html.fromHtml("<font color=white>" + time + "</font>/" +
                        "<font color='#666666'>" + times + "</font>"));
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that onDown and onScroll update isMoved and nowTime before
        // ACTION_UP reads them.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(player_float_layout.getVisibility() == VISIBLE){
                    player_float_layout.setVisibility(GONE);
                }
                if(isMoved){
                    int totalTime = (int) videoBean.getDuration() + 1;
                    // Converts the target second to per-mille and back to ms; for example, nowTime
                    // 30 with totalTime 120 gives 250, and the seek goes to 250 × 120 = 30000 ms.
                    long pos = 1000L * nowTime / totalTime;
                    mProgress.setProgress((int) pos);
                    PlayController.mPlayer.seekTo(mProgress.getProgress() * totalTime);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the gesture's move and up events.
        return true;
    }

    /**
     * Runs on the Timer thread and only posts a message, so the report is built on the handler's
     * thread.
     */
    private class MyTimerTask extends TimerTask{
        public void run() {
            Message msg = new Message();
            msg.what = UPDATE_PROGRESS;
            mHandler.sendMessage(msg);
        }
    }

    public class BatteryReceiver extends BroadcastReceiver
    {
        BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Level is scaled to a percentage; for example, level 45 of scale 50 gives 90.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int count = level * 100 / scale;
                batteryPB.setPower(count);
            }
        }
    }

    /**
     * 后台实时更新时间的线程
     */
    public class TimeThread extends Thread {
        /**
         * Ticks the clock about once a second for as long as the thread is not interrupted.
         */
        public void run() {
            do {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = TIME_LOOP;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    return;
                }
            } while (true);
        }
    }

    /**
     * 更新时间到界面
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // mHandler is set by a field initializer, which runs before the constructor calls
            // initView, so it exists before TimeThread starts posting; it is bound to the thread
            // that creates the view.
            switch (msg.what) {
                case FADE_OUT:
                    // 这个消息用来触发隐藏
                    menuView.setVisibility(GONE);
                    hide();
                    break;
                case SHOW_PROGRESS:
                    // 这个消息用来更新播放进度
                    long pos = setProgress();
                    // The loop continues only while not dragging and while visible. Its delay
                    // lands on the next whole second of playback; for example, pos 12300 waits 700
                    // ms.
                    if (!mDragging && isShowing()) {
                        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
                case TIME_LOOP:
                    long sysTime = System.currentTimeMillis();// 获取系统时间
                    // "hh" gives a 12-hour clock, for example "03:07".
                    CharSequence sysTimeStr = DateFormat.format("hh:mm", sysTime);// 时间显示格式
                    timeTV.setText(sysTimeStr);
                    break;
                case UPDATE_PROGRESS:
                    // Both values get 0.5 added; for example, mDuration 60000 with position 30000
                    // gives 30.5 / 60.5 ≈ 50 %.
                    double totalSeconds = PlayController.mDuration / 1000.0 + 0.5;
                    double nowSeconds = PlayController.mPlayer.getCurrentPosition() / 1000.0 + 0.5;
                    // No report is sent until setProgress has published a duration.
                    if(PlayController.mDuration > 0) {
                        int percent = (int) Math.round(nowSeconds / totalSeconds * 100);

                        // Reports for one component share a single uuid; switching com_id starts a
                        // new one.
                        if (last_cmptId != com_id) {
                            uuid = UUID.randomUUID();
                        }

                        last_cmptId = com_id;
                        Map<String, String> map = new HashMap<>();
                        map.put("crs_id", crs_code + "");
                        map.put("sec_id", sec_id + "");
                        map.put("cmpt_id", com_id + "");
                        map.put("percent", percent + "");
                        map.put("uuid", uuid.toString());
                        // The view's context must be an Activity for this cast; the server's reply
                        // is ignored.
                        new YLRequest((Activity) getContext()) {
                            @Override
                            public void onFinish(String result) {

                            }
                        }.postNoDialog("/course/updateProgressTimely", map);

                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
