/*
 * Shows a list driven by a list of Integer, starting with one entry; each tap on the add button
 * appends another entry and redraws the list. The title's right button opens a popup built from
 * popwindow_list as a toggle, and the commit button opens TeacherMessageActivity with no extras.
 */
package lu.jalvinor.phone.fragment;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.activity.TeacherMessageActivity;
import lu.jalvinor.phone.adapter.AddLayoutAdapter;
import lu.jalvinor.phone.base.BaseFragment;

public class Index1Fragment extends BaseFragment {
    private Button tittle_Rbtn, add_layout, commit_btn;
    private ListView listView;
    private AddLayoutAdapter addLayoutAdapter;
    private List<Integer> list;
    private PopupWindow popupWindow;
    private RelativeLayout relativeLayout;

    public static Index1Fragment newInstance() {
        Index1Fragment fragment = new Index1Fragment();
        return fragment;
    }

    @Override
    protected String setTitle() {
        return null;
    }

    @Override
    protected int onCreateView() {
        return R.layout.fragment_index1;
    }

    @Override
    protected void findView() {
        tittle_Rbtn = (Button) rootView.findViewById(R.id.tittle_right_button);
        add_layout = (Button) rootView.findViewById(R.id.add_layout_btn);
        listView = (ListView) rootView.findViewById(R.id.list_layout);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.main_layout);
        commit_btn = (Button) rootView.findViewById(R.id.commit_btn);
    }

    @Override
    protected void initView() {
        list = new ArrayList<>();
        list.add(1);
        addLayoutAdapter = new AddLayoutAdapter(context, list);
        listView.setAdapter(addLayoutAdapter);
        setHideTitle(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        tittle_Rbtn.setOnClickListener(listener);
        add_layout.setOnClickListener(listener);
        commit_btn.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tittle_right_button:
                    // A popup that is showing is dismissed; otherwise a new one is built each time
                    // and shown 30 px to the right of the button's bottom-left corner.
                    if (popupWindow != null) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            creatPop();
                            popupWindow.showAsDropDown(v, 30, 0);
                        }
                    } else {
                        creatPop();
                        popupWindow.showAsDropDown(v, 30, 0);
                    }
                    break;
                case R.id.add_layout_btn:
                    // Every element is 1; each tap adds one element, and the adapter is refreshed
                    // to show it.
                    list.add(1);
                    addLayoutAdapter.notifyDataSetChanged();
                    break;
                case R.id.commit_btn:
                    Intent intent = new Intent(context, TeacherMessageActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private void creatPop() {
        View popupWindow_view = context.getLayoutInflater().inflate(R.layout.popwindow_list, null, false);
        // Wraps its content and is focusable; no background or outside-touch setting is applied
        // here.
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the popup's content dismisses it and clears the field, so the next
                // tap on the title button builds a new popup through the null branch. Returning
                // false leaves the touch unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }
}
