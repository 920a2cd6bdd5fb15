/*
 * Shows the courses that have cached videos, read from the local database, or a prompt leading to
 * the download page when there are none. initView binds the adapter to mBeans and picks what the
 * left button does: it opens the side menu normally, or it closes the activity when the
 * "cachevideo" fragment's arguments set isCacheVideo. getList reads the courses on a worker thread
 * and posts them to handler. The handler then refills mBeans and switches between the list and the
 * empty layout on the main thread. Tapping a course opens DownLoadVideoActivity for a result, and
 * an OK result reloads the list.
 */
package lu.jalvinor.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.DownLoadVideoActivity;
import lu.jalvinor.phone.activity.IndexActivity;
import lu.jalvinor.phone.adapter.CacheCourseAdapter;
import lu.jalvinor.phone.base.BaseMenuFragment;
import lu.jalvinor.phone.bean.CacheCourseBean;
import lu.jalvinor.phone.db.CourseDao;

public class CacheVideoFragment extends BaseMenuFragment {


    private ListView listView;
    private ImageView goto_download;
    private LinearLayout linearLayout;
    private CacheCourseAdapter mAdapter;
    private List<CacheCourseBean> mBeans;
    /**
     * Written by the worker thread in getList and read later in the handler; true only when the
     * last load found at least one course.
     */
    private boolean isShowList =false;
    /**
     * True when the fragment tagged "cachevideo" carries isCacheVideo=true; then the left button
     * finishes the activity instead of opening the side menu.
     */
    private boolean isCacheVideoFrom=false;
    private ResideMenu resideMenu;


    @Override
    protected String setTitle() {
        return "离线缓存";
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_cache_video;
    }

    @Override
    protected void findView() {
        goto_download = (ImageView) rootView.findViewById(R.id.goto_download);
        linearLayout = (LinearLayout) rootView.findViewById(R.id.cache_video_download);
        listView = (ListView) rootView.findViewById(R.id.cache_video_listview);
    }

    @Override
    protected void initView() {
        try {
            // Any failure here, such as no fragment with that tag or no arguments, is swallowed,
            // leaving isCacheVideoFrom false and the menu mode in effect.
            isCacheVideoFrom=getFragmentManager().findFragmentByTag("cachevideo").getArguments().getBoolean("isCacheVideo");
        }catch (Exception e){}
        mBeans = new ArrayList<>();
        // The adapter is given mBeans itself, so the handler updates the rows by clearing and
        // refilling this same list rather than replacing it.
        mAdapter = new CacheCourseAdapter(context,mBeans);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemslistener);
        if(!isCacheVideoFrom) {
            setLeftButtonResource(R.drawable.icon_menu);
            // resideMenu is set only in this branch, and the click handler reads it only under the
            // same condition, when isCacheVideoFrom is false.
            resideMenu = getViewController().getResideMenu();
        }else{
            setLeftButtonResource(R.drawable.icon_close_x_n);
        }
        rootView.findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isCacheVideoFrom){
                    resideMenu.openMenu(0);
                }else{
                    getActivity().finish();
                    // No enter animation for the screen below, and a slide out to the bottom for
                    // this one.
                    context.overridePendingTransition(0,R.anim.out_from_bottom);
                }
            }
        });
    }

    @Override
    protected void initData() {
        getList();
    }

    @Override
    protected void setListener() {
        goto_download.setOnClickListener(listener);
    }

    private void getList(){
        // The database reads run off the main thread. The list and the views are touched only from
        // the handler message sent at the end.
        new Thread(){
            @Override
            public void run() {
                CourseDao dao = CourseDao.getInstance(context);
                List<CacheCourseBean> beans = dao.getCacheCourses();
                // Each course costs two more DAO queries by its id, one for the video count and
                // one for the total size; for example, 3 courses mean 1 + 6 queries.
                for (int i = 0; i < beans.size(); i++) {
                    beans.get(i).setNum(dao.getVideoNumber(beans.get(i).getId()));
                    beans.get(i).setSize(dao.getVideoSize(beans.get(i).getId()));
                }
                if(beans.size()==0){
                    isShowList=false;
                }else{
                    isShowList=true;
                }
                // The list travels in obj; the handler does not look at the what value 0.
                handler.obtainMessage(0, beans).sendToTarget();
            }
        }.start();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            // Any child result of RESULT_OK reloads the whole list, because requestCode is not
            // checked.
            getList();
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.goto_download:{
                    Intent intent = new Intent();
                    intent.setClass(context, IndexActivity.class);
                    startActivity(intent);
                    // Starting IndexActivity and finishing the current activity means Back does
                    // not return here.
                    getActivity().finish();
                    break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemslistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(context, DownLoadVideoActivity.class);
            // position is used as an index into mBeans, the list the adapter shows; the cast fails
            // at run time unless CacheCourseBean is Serializable.
            intent.putExtra("bean",(Serializable)mBeans.get(position));
            startActivityForResult(intent, 0);
            context.overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    };


    /**
     * Created during field initialisation, so messages are handled on the looper of the thread
     * that constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mBeans.clear();
            mBeans.addAll((List<CacheCourseBean>) msg.obj);
            mAdapter.notifyDataSetChanged();

            if(isShowList){
                linearLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

            // Returning false lets Handler also run its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and is closed under the same name in onPause.
        MobclickAgent.onPageStart("MainScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }
}
