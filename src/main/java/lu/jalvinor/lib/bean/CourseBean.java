/*
 * Course record that is Serializable so it can be carried whole in an Intent extra; time and
 * seenums have getters only, with no setters in this class.
 */
package lu.jalvinor.lib.bean;

import java.io.Serializable;

/**
 * 课程，字段名与 /course/course_list 返回的列表一致；随 Intent 的 "course" 传递。
 */
public class CourseBean implements Serializable {

    /**
     * Fields are package-private, so classes in this package can read them without the accessors;
     * crs_code is the only numeric one.
     */
    int crs_code;//课程id
    String crs_name;//课程名
    String cover_img_url;//封面
    /**
     * "1" 为已收藏
     */
    String isJoin;//是否收藏
    String time;//时长
    String seenums;//观看人数

    public int getCrs_code() {
        return crs_code;
    }

    public void setCrs_code(int crs_code) {
        this.crs_code = crs_code;
    }

    public String getCrs_name() {
        return crs_name;
    }

    public void setCrs_name(String crs_name) {
        this.crs_name = crs_name;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public String getTime() {
        return time;
    }

    public String getSeenums() {
        return seenums;
    }
}
