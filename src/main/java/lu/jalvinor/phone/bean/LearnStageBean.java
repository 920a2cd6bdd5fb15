/*
 * Holds one stage of a learning plan, with getters only. Its id, name and introduction stay at
 * their defaults unless they are filled in from outside the class.
 */
package lu.jalvinor.phone.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习方案的一个阶段（/appScheme/getSchemeStageList）。list 是该阶段的课程，展开阶段时才取，
 * 所以初始为空列表而不是 null。
 */
public class LearnStageBean {

    int id;//阶段id
    String name;//阶段名
    String introduction;//阶段简介，可含 HTML
    List<StageCourseBean> list = new ArrayList<StageCourseBean>();//阶段下的课程

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<StageCourseBean> getList() {
        return list;
    }
}
