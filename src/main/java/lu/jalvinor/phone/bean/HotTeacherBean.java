/*
 * Holds one recommended tutor for the find-tutor page: id, name, label, title, company,
 * recommendation picture and text, a list of careers, and the teaching way as a single string.
 * career_list is the only field with a starting value, an empty list, so it reads as empty rather
 * than null until it is set. setCareer_list replaces the reference and can put null back.
 */
package lu.jalvinor.phone.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐导师（找导师页）
 */
public class HotTeacherBean {

    private int tutor_id;
    private String name;
    private String label;// 标签
    private String title;// 职位
    private String company;
    private String recommend_pic;// 推荐背景图
    private String recommend_words;// 推荐语
    /**
     * Starts as an empty list, so callers can iterate it even when no careers were set.
     */
    private List<String> career_list = new ArrayList<String>();
    /**
     * A single string, whereas the careers are held as a list.
     */
    private String tch_way;

    public int getTutor_id() {
        return tutor_id;
    }

    public void setTutor_id(int tutor_id) {
        this.tutor_id = tutor_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getRecommend_words() {
        return recommend_words;
    }

    public void setRecommend_words(String recommend_words) {
        this.recommend_words = recommend_words;
    }

    public List<String> getCareer_list() {
        return career_list;
    }

    public void setCareer_list(List<String> career_list) {
        // Stores the given list itself, not a copy.
        this.career_list = career_list;
    }

    public String getTch_way() {
        return tch_way;
    }

    public void setTch_way(String tch_way) {
        this.tch_way = tch_way;
    }
}
