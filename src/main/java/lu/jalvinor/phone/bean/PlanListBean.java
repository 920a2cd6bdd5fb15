/*
 * Holds one plan entry: id, image path, price, join count, lesson total, name, bought flag and
 * course count. Each field has a getter and setter, with no checks.
 */
package lu.jalvinor.phone.bean;

public class PlanListBean {

    int id;//id
    String img_url;//缩略图
    int present;//现价
    int joinNum;//参与人数
    /**
     * The lesson total is text while course_count is an int, so the two counts differ in type.
     */
    String total_lesson;
    String name;//课程名称
    /**
     * An int here, while LearnPlanBean keeps isJoin as a string.
     */
    int isJoin;// 是否购买
    int course_count;//课程总数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public String getTotal_lesson() {
        return total_lesson;
    }

    public void setTotal_lesson(String total_lesson) {
        this.total_lesson = total_lesson;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getCourse_count() {
        return course_count;
    }

    public void setCourse_count(int course_count) {
        this.course_count = course_count;
    }

    @Override
    public String toString() {
        // Lists all eight fields with strings quoted, so a null name prints as name='null'.
        return "PlanListBean{" +
                "id=" + id +
                ", img_url='" + img_url + '\'' +
                ", present=" + present +
                ", joinNum=" + joinNum +
                ", total_lesson='" + total_lesson + '\'' +
                ", name='" + name + '\'' +
                ", isJoin=" + isJoin +
                ", course_count=" + course_count +
                '}';
    }
}
