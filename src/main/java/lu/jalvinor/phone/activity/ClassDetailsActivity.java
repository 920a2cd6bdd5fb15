/*
 * Runs the detail screen for one course: a video player on top, three swipeable tabs below, and
 * buttons to comment on, download and collect the course. onCreate sets the layout and reads the
 * course from the intent before the base class runs. Playback starts when a tab fragment calls
 * back through PlayVideo, which checks the network settings, loads the video URL and restarts the
 * progress timer. Orientation is driven both by the sensor listener and by the full-screen button,
 * which share the isClick and targetDirection flags; onConfigurationChanged then restyles the
 * player for portrait or full-screen landscape. The collected state lives in isJoin, which the
 * star button and addToCollection read and the request callbacks write.
 */
package lu.jalvinor.phone.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.jalvinor.lib.base.BaseFragmentActivity;
import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.lib.view.UIToast;
import lu.jalvinor.lib.view.ZProgressHUD;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.adapter.ClassDetailPagerAdapter;
import lu.jalvinor.phone.adapter.FullScreenAdapter;
import lu.jalvinor.phone.bean.VideoBean;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.fragment.ClassMenuFragment.HVideoBean;
import lu.jalvinor.phone.util.NetworkAvailable;
import lu.jalvinor.phone.util.statusbar.SystemUiHider;
import lu.jalvinor.phone.view.UIDialog;
import lu.jalvinor.phone.view.media.PlayController;
import lu.jalvinor.phone.view.media.VideoView;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 课程详情
 */
public class ClassDetailsActivity extends BaseFragmentActivity implements OnClickListener {
    private ViewPager viewPager;
    private View line;
    /**
     * Tab labels, indexed the same as the pager pages 0 to 2; onPageSelected colors the one at
     * currIndex red and the others gray.
     */
    private TextView[] textViews = new TextView[3];
    /**
     * Starts at 1 in initViewPager and is updated by onPageSelected; onPageScrolled uses it to
     * place the underline.
     */
    private int currIndex; //当前页
    private CourseBean courseBean;
    private ImageView courseStar, courseDownload, courseCom, videoViewCover;
    /**
     * Holds the marker "已收藏" while the course is collected and "" otherwise; the star click and
     * addToCollection compare against that exact string.
     */
    private String isJoin = "";
    /**
     * Guards the download button: set true when a download starts, set back to false on a login
     * redirect or when a request_code result arrives, so taps in between do nothing.
     */
    private boolean isShow = false;
    /**
     * Results that come back with this code clear isShow in onActivityResult.
     */
    public static final int request_code = 17;
    private ClassDetailPagerAdapter viewPagerAdapter;
    private View classBottom;
    private int screenWidth; //屏幕宽度
    private ListView fsList;
    private RelativeLayout fsRelativeLayout;
    private FullScreenAdapter fsAdapter;
    /**
     * Backing list of fsAdapter; it is refilled from ClassMenuFragment.getVideoList each time the
     * full-screen menu opens.
     */
    private List<HVideoBean> fsBeans;
    private OrientationEventListener orientationListener;
    /**
     * True while an orientation change requested by the full-screen button is pending; while it is
     * set, the sensor listener stops forcing orientation.
     */
    private boolean isClick;
    /**
     * Goal of the pending button switch: 1 for portrait, -1 for landscape, 0 for none.
     */
    private int targetDirection;
    private PlayController mMediaController;
    private int nowtime;
    private VideoView mVideoView;
    /**
     * Last video passed to playView; updateProgress does nothing while it is null.
     */
    private VideoBean videoBean;
    private ImageButton fullScreenButton;
    private SystemUiHider mSystemUiHider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and course are set before the base onCreate, so both exist for any work it
        // does. courseBean is null if the intent has no "course" extra, and the first call on it
        // then throws NullPointerException.
        setContentView(R.layout.activity_class_details);
        courseBean = (CourseBean) getIntent().getSerializableExtra("course");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String setTitle() {
        // Returning null supplies no title string to the base class.
        return null;
    }

    @Override
    protected void findView() {
        classBottom = findViewById(R.id.class_bottom);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        // The hider is set up in initView; changeToPortrait shows the system UI and the landscape
        // branch of onConfigurationChanged hides it.
        mSystemUiHider = SystemUiHider.getInstance(this, mVideoView, 6);
        mMediaController = (PlayController) findViewById(R.id.media_controller);
        // The full-screen button belongs to the controller, so it can be fetched only after the
        // controller is found.
        fullScreenButton = mMediaController.getFullScreenButton();
        videoViewCover = (ImageView) findViewById(R.id.video_view_cover);
        textViews[0] = (TextView) findViewById(R.id.first_tv);
        textViews[1] = (TextView) findViewById(R.id.second_tv);
        textViews[2] = (TextView) findViewById(R.id.third_tv);
        courseCom = (ImageView) findViewById(R.id.class_comment);
        courseDownload = (ImageView) findViewById(R.id.class_download);
        courseStar = (ImageView) findViewById(R.id.class_star);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initView() {
        mSystemUiHider.setup();
        // The cover path is appended to the server address; a null path would appear as the text "null"
        // in the URL.
        ImageLoader.getInstance().displayImage(YLRequest.getHost() + courseBean.getCover_img_url(), videoViewCover);
        // TextUtils.isEmpty also covers null, so a course without this field keeps the layout's
        // star icon and an empty isJoin, which reads as not collected.
        if (!TextUtils.isEmpty(courseBean.getIsJoin())) {
            if (courseBean.getIsJoin().equals("1")) {
                isJoin = "已收藏";
                courseStar.setImageResource(R.drawable.icon_class_star);
            } else {
                isJoin = "";
                courseStar.setImageResource(R.drawable.icon_class_star_empty);
            }
        }
        mVideoView.setMediaController(mMediaController);
        // The episode menu button is hidden in portrait; only the landscape branch of
        // onConfigurationChanged shows it.
        mMediaController.getMenuBtn().setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.bg_play_video);
        // View.setBackground needs API 16, which is why the method is annotated for Jelly Bean.
        mMediaController.getTitleRL().setBackground(drawable);
        fsRelativeLayout = mMediaController.getMenuView();
        fsList = (ListView) fsRelativeLayout.findViewById(R.id.video_menu_list);
        fsBeans = new ArrayList<HVideoBean>();
        fsAdapter = new FullScreenAdapter(context, fsBeans);
        // The adapter wraps fsBeans itself, so refilling that list and calling
        // notifyDataSetChanged is enough to refresh the menu.
        fsList.setAdapter(fsAdapter);
        // Order matters: initTextBar sets screenWidth, which changeToPortrait uses for the video
        // height. With screenWidth still 0, the fallback gives 0 * 9 / 16 = 0 and the player
        // collapses. initViewPager creates viewPagerAdapter, which the download button needs.
        initTextBar();
        initViewPager();
        changeToPortrait();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void setListener() {
        textViews[0].setOnClickListener(this);
        textViews[1].setOnClickListener(this);
        textViews[2].setOnClickListener(this);
        courseCom.setOnClickListener(this);
        courseDownload.setOnClickListener(this);
        courseStar.setOnClickListener(this);
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The cover image stays over the video until the player reports that it is
                // prepared.
                videoViewCover.setVisibility(View.GONE);
            }
        });
        mMediaController.getShareBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        mMediaController.getMenuBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On opening, the list is reloaded and the row whose name equals the controller's
                // title text is marked as playing. If several rows match, the last one wins; if
                // none matches, setPlaying is not called.
                if (fsRelativeLayout.getVisibility() == View.GONE) {
                    fsBeans.clear();
                    fsBeans.addAll(ClassMenuFragment.getVideoList());
                    fsAdapter.notifyDataSetChanged();
                    TextView titleTV = (TextView) mMediaController.findViewById(R.id.video_title_tv);
                    String title = titleTV.getText().toString();
                    for (int i = 0; i < fsBeans.size(); i++) {
                        if (title.equals(fsBeans.get(i).getName())) {
                            fsAdapter.setPlaying(i);
                        }
                    }
                    fsRelativeLayout.setVisibility(View.VISIBLE);
                    mMediaController.getMenuBtn().setImageResource(R.drawable.icon_menu_red);
                } else {
                    fsRelativeLayout.setVisibility(View.GONE);
                    mMediaController.getMenuBtn().setImageResource(R.drawable.icon_menu_gray);
                }
                // A new item listener is installed on every menu tap, whether the menu opens or
                // closes; each one replaces the last. Tapping a row plays it through
                // ClassMenuFragment and highlights that row.
                fsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VideoBean bean = fsBeans.get(position);
                        ClassMenuFragment.playVideo(bean, position);
                        fsAdapter.setPlaying(position);
                    }
                });
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenSwitch();
            }
        });
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // Rotation is in degrees. Readings from 0 to 40 or from 330 up count as upright,
                // and 230 to 310 counts as landscape. Other angles, and -1 (unknown, for example
                // when the phone lies flat), change nothing.
                if (rotation >= 0 && rotation <= 40 || rotation >= 330) {
                    // 设置竖屏
                    if (!isClick) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        if (targetDirection == 1) {
                            isClick = false;
                            targetDirection = 0;
                        }
                    }
                } else if (rotation >= 230 && rotation <= 310) {
                    if (!isClick) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        // Same hand-off for a button switch to landscape: readings between 230 and
                        // 310 clear the flags. An upright reading meanwhile does not force
                        // portrait.
                        if (targetDirection == -1) {
                            isClick = false;
                            targetDirection = 0;
                        }
                    }
                }
            }

        };
        // Enabled here and again in onResume, and disabled in onPause.
        orientationListener.enable();
    }

    /**
     * 课程详情点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button: //返回按钮
                onBackPressed();
                break;
            case R.id.first_tv: //第一个选项
                viewPager.setCurrentItem(0);
                break;
            case R.id.second_tv: //第二个选项
                viewPager.setCurrentItem(1);
                break;
            case R.id.third_tv:  //第三个选项
                viewPager.setCurrentItem(2);
                break;
            case R.id.class_comment: //评论
                checkIsCom();
                break;
            case R.id.class_download: //下载
                // The analytics event is logged before the network check, so every tap counts,
                // including taps made offline.
                Map<String, String> map = new HashMap<String, String>();
                map.put("download", "DOWNLOAD");
                MobclickAgent.onEvent(context, "download_event", map);
                // A result of 0 from isNetworkAvailable is treated as no connection.
                if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                    if (!isShow) {
                        isShow = true;
                        if (LoginKeeper.getInstance().isLogin()) {
                            viewPagerAdapter.toDownload();
                        } else {
                            // isShow is reset here because no download started, so the button
                            // works again after the user logs in.
                            isShow = false;
                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                        }
                    }
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
                break;
            case R.id.class_star: //收藏
                if (NetworkAvailable.isNetworkAvailable(context) != 0) {
                    if (LoginKeeper.getInstance().isLogin()) {
                        // The icon flips at once, but isJoin changes only when the request's
                        // onFinish runs; until then the next tap still sees the old state.
                        if (isJoin.equals("已收藏")) {
                            courseStar.setImageResource(R.drawable.icon_class_star_empty);
                            cancelCourseCollect();
                        } else {
                            courseStar.setImageResource(R.drawable.icon_class_star);
                            courseCollect();
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                } else {
                    UIToast.showCentral(context, "请检查网络连接");
                }
                break;
        }
    }

    /**
     * 接收缓存那边返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with this code re-enables the download button. Only RESULT_OK also shows the
        // confirmation toast.
        if (request_code == requestCode) {
            isShow = false;
            if (resultCode == RESULT_OK) {
                UIToast.show(context, "已加入缓存列表，请到“离线缓存”查看");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // The update check runs on every resume, not just once per launch.
        checkUpdate();
        orientationListener.enable();
        mVideoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An argument of 1 makes updateProgress stop the progress timer, provided a video has been
        // played.
        updateProgress(1);
        MobclickAgent.onPause(context);
        orientationListener.disable();
        mVideoView.pause();
        // Exceptions here are swallowed, including the IllegalArgumentException Android throws
        // when the receiver is not registered.
        try {
            context.unregisterReceiver(mMediaController.getBatteryReceiver());
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_type", "1");
        new YLRequest(this) {

            @Override
            public void onFinish(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    PackageManager manager = getPackageManager();
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    String version = info.versionName;
                    // Only a code of 1 is handled. A missing "result" object makes optJSONObject
                    // return null, and the exception that follows is caught below along with JSON
                    // and package lookup errors.
                    if (jsonObject.getInt("code") == 1) {
                        JSONObject resultObject = jsonObject.optJSONObject("result");
                        String get_version = resultObject.getString("version");
                        int get_isUpdate = resultObject.getInt("is_update");
                        // If is_update is 1, the left part is already true, so the whole test
                        // comes down to is_update == 1. For example, the same version with
                        // is_update 1 still forces the update, while a different version with
                        // is_update 0 does not.
                        if ((!get_version.equals(version) || get_isUpdate != 0) && get_isUpdate == 1) {
                            UmengUpdateAgent.forceUpdate(context);
                            UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

                                @Override
                                public void onClick(int status) {
                                    switch (status) {
                                        // A dialog status of 6 ends the process with System.exit;
                                        // every other status is ignored.
                                        case 6:
                                            System.exit(0);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/userApp/checkUpdate", map);
    }

    private void initTextBar() {
        line = findViewById(R.id.line);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels; //屏幕宽度
        // The underline spans one third of the screen, matching three tabs; on a 1080-pixel-wide
        // screen it is 360 pixels.
        int tabLineLength = metrics.widthPixels / 3;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) line.getLayoutParams();
        lp.width = tabLineLength;
        line.setLayoutParams(lp);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The PlayVideo listener is handed to the adapter so the tab fragments can start playback
        // in this activity.
        viewPagerAdapter = new ClassDetailPagerAdapter(getSupportFragmentManager(), courseBean, new PlayVideo(), context);
        viewPager.setAdapter(viewPagerAdapter);
        // The page-change listener is attached only after the first page is set, so the initial
        // selection never reaches onPageSelected. That is why currIndex and the red color are set
        // by hand here.
        currIndex = 1;
        viewPager.setCurrentItem(1);
        textViews[1].setTextColor(Color.parseColor("#ce3a46"));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void setScreenSwitch() {
        // isClick is set even if the configuration reports neither orientation; in that case no
        // orientation is requested and targetDirection keeps its old value.
        isClick = true;
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            targetDirection = 1;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            targetDirection = -1;
        }

    }

    /**
     * 加入收藏
     */
    public void courseCollect() {
        Map<String, String> map = new HashMap<String, String>();
        // The numeric course code is sent as its decimal string.
        map.put("crs_id", courseBean.getCrs_code() + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                // onFinish does not inspect the response, so any finished request marks the course
                // collected and shows the toast.
                isJoin = "已收藏";
                showToastbgblack(context, "已收藏");
            }
        }.postNoDialog("/course/collection", map);
    }

    /**
     * 取消收藏
     */
    public void cancelCourseCollect() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("crs_id", courseBean.getCrs_code() + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                // As with collecting, any finished reply clears the marker without reading the
                // body.
                isJoin = "";
                showToastbgblack(context, "取消成功");
            }
        }.postNoDialog("/course/cancel_collection", map);
    }

    private class PlayVideo implements ClassMenuFragment.PlayVideoListener {

        @Override
        public void playView(VideoBean bean, int second) {
            // playVideo may stop at a network dialog, but the lines below run either way, so the
            // bean and progress timer are updated even if nothing plays yet.
            playVideo(false, bean);
            nowtime = second;
            if (videoBean == null) {
                videoBean = bean;
            } else {
                // For a new URL, updateProgress(0) runs here and again below, so the timer is
                // restarted twice. For the same URL it runs only once, below.
                if (!videoBean.getUrl().equals(bean.getUrl())) {
                    videoBean = bean;
                    updateProgress(0);
                }
            }
            updateProgress(0);
        }
    }

    public interface FullScreenMenu {
        void fsPlayVideo(VideoBean bean, int position);
    }

    @Override
    public void onBackPressed() {
        Configuration newConfig = getResources().getConfiguration();
        // In landscape, Back first leaves full screen through the same path as the button; only in
        // portrait does it finish with RESULT_OK.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setScreenSwitch();
        } else {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    private void playVideo(boolean isForcibly, final VideoBean bean) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        UIDialog.Builder builder = new UIDialog.Builder(context);
        // The stored value 1 allows video over WiFi only, 0 or -1 asks before using mobile data,
        // and any other value plays without a prompt.
        int isWifi = WifiKeeper.getMember();
        // With no network at all, the WiFi checks are skipped and playback is still attempted.
        if (NetworkAvailable.isNetworkAvailable(context) != 0) {
            // isForcibly skips both prompts; it is true only on the retry from the "继续" button
            // below.
            if (!wifi.isConnected() && !isForcibly && isWifi == 1) { //只允许wifi播放
                builder.setTitle(getSpan("您已禁止非WIFI网络播放/下载视频。\n如要播放/下载，请先更改系统设置"));
                builder.setNegativeButton("确定", null);
                builder.create().show();
                return;
            } else if (!wifi.isConnected() && !isForcibly && (isWifi == 0 || isWifi == -1)) {
                builder.setTitle(getSpan("您正在使用非WiFi网络播放/下载，\n会产生手机流量，是否继续?"));
                // The positive button is the cancel choice and the negative button continues;
                // continuing calls this method again with isForcibly set, so the dialog is not
                // shown a second time.
                builder.setPositiveButton("取消", null);
                builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        playVideo(true, bean);
                    }
                });
                builder.create().show();
                return;
            }
        }
        // The controller receives the bean and the course name before the path is set and playback
        // starts.
        mMediaController.setVideoBean(bean, courseBean.getCrs_name());
        mVideoView.setVideoPath(bean.getUrl());
        mVideoView.requestFocus();
        mVideoView.start();
    }

    private SpannableString getSpan(String msg) {
        SpannableString msp = new SpannableString(msg);
        // Scales the whole message, from index 0 to its length, to 0.8 of the normal text size.
        msp.setSpan(new RelativeSizeSpan(0.8f), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Passing 0 as the value with FLAG_FULLSCREEN as the mask clears only the full-screen
            // flag.
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            changeToPortrait();
            fullScreenButton.setImageResource(R.drawable.icon_video_full_screen);
            mMediaController.getShareBtn().setVisibility(View.VISIBLE);
            mMediaController.getMenuBtn().setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.bg_play_video);
            mMediaController.getTitleRL().setBackground(drawable);
            Drawable drawables = getResources().getDrawable(R.drawable.bg_play_video_b);
            mMediaController.getControllerRL().setBackground(drawables);
            fsRelativeLayout.setVisibility(View.GONE);
            mMediaController.getTimeTV().setVisibility(View.GONE);
            mMediaController.getBatteryPB().setVisibility(View.GONE);
            mMediaController.getPlayOrPauseIB().setImageResource(R.drawable.icon_video_btn_pause_white);
            // Both calls set the same button, so only the second image stays.
            mMediaController.getPlayOrPauseIB().setImageResource(R.drawable.icon_video_btn_play_white);
            mMediaController.isFullScreen(false);
        } else {
            mMediaController.getBatteryPB().setVisibility(View.VISIBLE);
            mMediaController.getTimeTV().setVisibility(View.VISIBLE);
            fsRelativeLayout.setVisibility(View.GONE);
            mSystemUiHider.hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreenButton.setImageResource(R.drawable.icon_video_full_screen_no);
            mMediaController.getShareBtn().setVisibility(View.GONE);
            mMediaController.getMenuBtn().setVisibility(View.VISIBLE);
            mMediaController.getTitleRL().setBackgroundColor(Color.parseColor("#e5191C21"));
            mMediaController.getControllerRL().setBackgroundColor(Color.parseColor("#e5191C21"));
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The video takes the full display height and the content below it is hidden; STRETCH
            // then fills that area without keeping the aspect ratio.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, metrics.heightPixels);
            classBottom.setVisibility(View.GONE);
            mVideoView.setLayoutParams(params);
            mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_STRETCH);
            mMediaController.getPlayOrPauseIB().setImageResource(R.drawable.icon_video_btn_pause);
            // As in portrait, only the second image stays on the button.
            mMediaController.getPlayOrPauseIB().setImageResource(R.drawable.icon_video_btn_play);
            mMediaController.isFullScreen(true);
        }
        // The base class is called after all view changes for the new orientation are done.
        super.onConfigurationChanged(newConfig);
    }

    public void changeToPortrait() {
        int videoHeight = 0;
        // The height is scaled to the screen width. For example, a 1280x720 video on a
        // 1080-pixel-wide screen gives 720 * 1080 / 1280 = 607. If no video height is known yet,
        // or the result is under 10, it falls back to 16:9: 1080 * 9 / 16 = 607.
        if (mVideoView.getVideoHeight() == 0) {
            videoHeight = 0;
        } else {
            videoHeight = mVideoView.getVideoHeight() * screenWidth / mVideoView.getVideoWidth();
        }
        if (videoHeight < 10) {
            videoHeight = screenWidth * 9 / 16;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        classBottom.setVisibility(View.VISIBLE);
        mSystemUiHider.show();
        mVideoView.setLayoutParams(params);
        mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE);
    }

    public void addToCollection(){
        // Only adds the course, never removes it, and only for a logged-in user when the course is
        // not already collected.
        if (LoginKeeper.getInstance().isLogin() && !isJoin.equals("已收藏")) {
            courseCollect();
            courseStar.setImageResource(R.drawable.icon_class_star);
        }
    }

    /**
     * An argument of 0 restarts the controller's timer, stopping any existing timer first; any
     * other value only stops it. The course, section and component ids are set on the controller
     * before the timer is touched.
     */
    private void updateProgress(int isback) {
        if (videoBean != null) {
            long crs_code = courseBean.getCrs_code();
            long sec_id = videoBean.getSecId();
            int com_id = videoBean.getComID();
            mMediaController.setProgressIds(crs_code, sec_id, com_id);
            if (isback == 0) {
                if (mMediaController.getTimer() != null) {
                    mMediaController.stopTimer();
                }
                mMediaController.startTimer();
            } else {
                mMediaController.stopTimer();
            }
        }
    }

    private void checkIsCom() {
        // A new HUD is created on each call, so the isShowing check always passes here; the HUD is
        // dismissed when the request finishes.
        final ZProgressHUD progressHUD = new ZProgressHUD(context);
        if (!progressHUD.isShowing()) {
            progressHUD.show();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("crsId", courseBean.getCrs_code() + "");
        new YLRequest(context) {
            @Override
            public void onFinish(String result) {
                if (progressHUD.isShowing()) {
                    progressHUD.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 1 opens the comment screen with the integer result as "isCom"; any
                    // other code sends the user to the login screen.
                    if (jsonObject.getInt("code") == 1) {
                        int star = jsonObject.getInt("result");
                        Intent intent = new Intent(context, CommentActivity.class);
                        // Converts the long course code to int through its decimal string; a code
                        // beyond int range throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        intent.putExtra("crsId", Integer.parseInt(courseBean.getCrs_code() + ""));
                        intent.putExtra("isCom", star);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_bottom, R.anim.not_move);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.postNoDialog("/course/getCrsScore", map);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the underline with the swipe, using the width set in initTextBar. Swiping
            // forward (position equals currIndex), width 360, currIndex 1 and offset 0.5 give 360
            // + 180 = 540. Swiping back (position is currIndex - 1) with offset 0.25 gives 360 -
            // 270 = 90. Other cases keep the current margin.
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) line.getLayoutParams();
            if (currIndex == position) {
                ll.leftMargin = (int) (currIndex * line.getWidth() + line.getWidth() * positionOffset);
            } else if (currIndex > position) {
                ll.leftMargin = (int) (currIndex * line.getWidth() - (1 - positionOffset) * line.getWidth());
            }
            line.setLayoutParams(ll);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            currIndex = position;
            // All three labels are reset to gray before the selected one is colored, so exactly
            // one tab is red.
            for (int k = 0; k < 3; k++) {
                textViews[k].setTextColor(Color.parseColor("#333333"));
            }
            textViews[currIndex].setTextColor(Color.parseColor("#ce3a46"));
        }
    }

    private void showShare() {
        // The share SDK is initialised on every share. Title, link and image are built from the
        // course name, course code and cover path.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        String titles = "星光学堂—《";
        oks.setTitle(titles + courseBean.getCrs_name() + "》");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://m.courses.example/html/courseDetail.html?crsId=" + courseBean.getCrs_code());
        // text是分享文本
        String texts = "我在星光学堂发现一门好课，快来一起学习吧！星光学堂-专业的职业技能在线学习平台";
        oks.setText(texts);
        //分享网络图片
        oks.setImageUrl(YLRequest.getHost() + courseBean.getCover_img_url());
        oks.setUrl("http://m.courses.example/html/courseDetail.html?crsId=" + courseBean.getCrs_code());
        // comment是我对这条分享的评论
        oks.setComment("评论");
        // site是分享此内容的网站名称
        oks.setSite("星光学堂");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://m.site.example");
        // The share panel opens over this activity, using the fields set above.
        oks.show(this);
    }

}
