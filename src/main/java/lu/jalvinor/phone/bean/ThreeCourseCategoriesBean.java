/*
 * One node of a course category tree, where each node lists its next level in threeList. A top
 * category holds second-level categories, and those hold third-level ones. Which id applies
 * depends on the node's level: p_id for the first level and c_id below it.
 */
package lu.jalvinor.phone.bean;

import java.util.List;

/**
 * 三级课程分类中的一项。一级分类用 p_id，二、三级分类用 c_id；threeList 是它的下一级。
 */
public class ThreeCourseCategoriesBean {

    int p_id;//一级分类id
    int c_id;//二、三级分类id
    String name;//分类名
    String color;//一级分类的文字颜色，如 "#3a7bd5"
    String icon;//一级分类的图标路径
    /**
     * Stays null until set, so callers must check for null before iterating it.
     */
    List<ThreeCourseCategoriesBean> threeList;//下一级分类

    public int getP_id() {
        return p_id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ThreeCourseCategoriesBean> getThreeList() {
        return threeList;
    }

    public void setThreeList(List<ThreeCourseCategoriesBean> threeList) {
        this.threeList = threeList;
    }
}
