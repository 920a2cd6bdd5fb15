/*
 * Lists courses exactly as CourseIndexAdapter does, passing the caller's list straight through
 * with no added behaviour.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;

import java.util.List;

import lu.jalvinor.lib.bean.CourseBean;

/**
 * 全部课程和搜索结果的课程列表，行与课程首页的一样（CourseIndexAdapter）。
 */
public class AllClassAdapter extends CourseIndexAdapter {

    public AllClassAdapter(Context context, List<CourseBean> list) {
        super(context, list);
    }
}
