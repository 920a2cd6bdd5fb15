/*
 * Supplies a fixed three-page pager for one course. The menu, message and inform fragments are
 * each built once in the constructor from the same course, and getItem hands them back on every
 * call.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lu.jalvinor.lib.bean.CourseBean;
import lu.jalvinor.phone.fragment.ClassInformFragment;
import lu.jalvinor.phone.fragment.ClassMenuFragment;
import lu.jalvinor.phone.fragment.ClassMessageFragment;

/**
 * 课程详情的三页：目录、详情、评论（与 first_tv、second_tv、third_tv 对应）。
 */
public class ClassDetailPagerAdapter extends FragmentPagerAdapter {

    private ClassMenuFragment menuFragment;
    private ClassMessageFragment messageFragment;
    private ClassInformFragment informFragment;

    public ClassDetailPagerAdapter(FragmentManager fm, CourseBean course,
            ClassMenuFragment.PlayVideoListener playListener, Context context) {
        super(fm);
        // Only the menu page receives the play listener.
        menuFragment = ClassMenuFragment.newInstance(course, playListener);
        messageFragment = ClassMessageFragment.newInstance(course);
        informFragment = ClassInformFragment.newInstance(course);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return menuFragment;
            case 1:
                return messageFragment;
            default:
                // Any position other than 0 or 1 maps to the inform page; getCount keeps positions
                // within 0 to 2.
                return informFragment;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * 从目录页选择要缓存的视频
     */
    public void toDownload() {
        // Acts on the fragment instance built in the constructor, the same one getItem returns for
        // position 0.
        menuFragment.toDownLoad();
    }
}
