/*
 * One saved search term; SearchHistory keeps a list of these as JSON.
 */
package lu.jalvinor.lib.bean;

/**
 * 一条搜索历史。
 */
public class SearchHistoryBean {

    String course_name;//搜索词

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }
}
