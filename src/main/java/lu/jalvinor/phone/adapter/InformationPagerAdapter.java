/*
 * Supplies the pages of a tabbed ViewPager, with the page count and fragments chosen by the type
 * passed in. The constructor builds each type's first page up front. getItem returns that stored
 * instance for position 0 and creates new fragments for later positions. For type 1 the pages
 * depend on the logged-in member's role: role "2" gets a RecruitFragment followed by two
 * EditTeacherMsgFragment pages, and any other or empty role gets a single EditTeacherMsgFragment
 * page. Types 2 to 5 have two pages and type 6 has three.
 */
package lu.jalvinor.phone.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import lu.jalvinor.lib.base.BaseFragment;
import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.fragment.CourseCollectFragment;
import lu.jalvinor.phone.fragment.CourseStudyFragment;
import lu.jalvinor.phone.fragment.EditTeacherMsgFragment;
import lu.jalvinor.phone.fragment.MyApplyAllFragment;
import lu.jalvinor.phone.fragment.MyApplyIngFragment;
import lu.jalvinor.phone.fragment.MyPlanFragment;
import lu.jalvinor.phone.fragment.MyStudentedFragment;
import lu.jalvinor.phone.fragment.MyStudentingFragment;
import lu.jalvinor.phone.fragment.MyTeacherIngFragment;
import lu.jalvinor.phone.fragment.MyTeacheredFragment;
import lu.jalvinor.phone.fragment.RecruitFragment;
import lu.jalvinor.phone.fragment.StudentApplyAllFragment;
import lu.jalvinor.phone.fragment.StudentApplyIngFragment;

public class InformationPagerAdapter extends FragmentPagerAdapter {
    private int type;// 上方tablayout 下方viewpage
    /**
     * Page count. The default of 3 is kept for type 1 with role "2", for type 6, and for any type
     * outside 1 to 6.
     */
    private int count = 3;
    /**
     * Handed to RecruitFragment.newInstance when the member's role is "2".
     */
    private int tutor_status = 1;// 老师的资料审批状态

    private MyApplyIngFragment myApplyIngFragment;// 我的申请表，，进行中，

    private MyTeacherIngFragment myTeacherIngFragment;// 我的老师表，，进行中
    // 审批资料 ，上课老师表
    private EditTeacherMsgFragment editTeacherMsgFragment;

    // 我学生的辅导表
    private MyStudentingFragment myStudentingFragment;
    // 招生的老师表
    private RecruitFragment recruitFragment;

    // 我是学生应该是查看老师的上课状体
    private StudentApplyIngFragment studentApplyIngFragment;

    // 我的课程--学习中
    private CourseStudyFragment courseStudyFragment;

    public InformationPagerAdapter(FragmentManager fm, int type, int tutor_status) {
        super(fm);
        this.type = type;
        this.tutor_status = tutor_status;
        // Only the fragment for position 0 is built here. Which field gets set depends on type,
        // and the other fragment fields stay null.
        switch (type) {
            case 1:
                // A null or empty role, or any role other than "2", leads to the single editor
                // page. equals is only reached once the role is known to be non-empty.
                if (TextUtils.isEmpty(LoginKeeper.getMember().getRole())) {
                    editTeacherMsgFragment = EditTeacherMsgFragment.newInstance();
                    count = 1;
                } else if (LoginKeeper.getMember().getRole().equals("2")) {
                    recruitFragment = RecruitFragment.newInstance(tutor_status);
                } else {
                    editTeacherMsgFragment = EditTeacherMsgFragment.newInstance();
                    count = 1;
                }
                break;
            case 2:
                myStudentingFragment = MyStudentingFragment.newInstance();
                count = 2;
                break;
            case 3:
                studentApplyIngFragment = StudentApplyIngFragment.newInstance();
                count = 2;
                break;
            case 4:
                myApplyIngFragment = MyApplyIngFragment.newInstance();
                count = 2;
                break;
            case 5:
                myTeacherIngFragment = MyTeacherIngFragment.newInstance();
                count = 2;
                break;
            case 6:
                courseStudyFragment = CourseStudyFragment.newInstance();
                count = 3;
                break;
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        BaseFragment fragment = null;

        switch (type) {
            case 1:
                if (position == 0) {
                    if (TextUtils.isEmpty(LoginKeeper.getMember().getRole())) {
                        fragment = editTeacherMsgFragment;
                    } else if (LoginKeeper.getMember().getRole().equals("2")) {
                        fragment = recruitFragment;
                    } else {
                        fragment = editTeacherMsgFragment;
                    }
                } else {
                    // Positions 1 and 2 of type 1 are reached only with role "2", because every
                    // other role sets count to 1.
                    fragment = new EditTeacherMsgFragment();
                    fragment = EditTeacherMsgFragment.newInstance();
                }
                break;
            case 2:
                if (position == 0) {
                    fragment = myStudentingFragment;
                } else {
                    fragment = new MyStudentedFragment();
                    fragment = MyStudentedFragment.newInstance();
                }
                break;
            case 3:
                if (position == 0) {
                    fragment = studentApplyIngFragment;
                } else {
                    fragment = new StudentApplyAllFragment();
                    fragment = StudentApplyAllFragment.newInstance();
                }
                break;
            case 4:
                if (position == 0) {
                    fragment = myApplyIngFragment;
                } else {
                    fragment = new MyApplyAllFragment();
                    fragment = MyApplyAllFragment.newInstance();
                }
                break;
            case 5:
                if (position == 0) {
                    fragment = myTeacherIngFragment;
                } else {
                    fragment = new MyTeacheredFragment();
                    fragment = MyTeacheredFragment.newInstance();
                }
                break;
            case 6:
                if (position == 0) {
                    fragment = courseStudyFragment;
                } else if (position == 1) {
                    fragment = new CourseCollectFragment();
                    fragment = CourseCollectFragment.newInstance();
                } else {
                    fragment = new MyPlanFragment();
                    fragment = MyPlanFragment.newInstance();
                }
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }
}
