/*
 * Holds one course within a stage: id, name, intro, cover path, learner count, current and
 * original price, the current chapter and section, total study time and a bought flag. Each field
 * has a getter and setter, and no values are checked or derived.
 */
package lu.jalvinor.phone.bean;

public class StageCourseBean {

    int learnNum;//人数
    int id;//课程id
    String cover_img_url;//图片
    /**
     * The current price is an int, while the original price in cost is a string, so comparing them
     * needs a conversion first.
     */
    int present;//现价
    /**
     * The current section and chapter ids are strings here, whereas CourseStudyBean keeps its
     * chapter and section ids as ints.
     */
    String currSecId;//当前小节
    String name;//课程名
    String crs_introduction;//详情简介
    String cost;//原价
    String currChapId;//当前章节
    String totalTime;//累计学习时间
    /**
     * A string flag, like the one in LearnPlanBean and unlike the int in PlanListBean.
     */
    String isJoin;//是否购买

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public int getLearnNum() {
        return learnNum;
    }

    public void setLearnNum(int learnNum) {
        this.learnNum = learnNum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public String getCurrSecId() {
        return currSecId;
    }

    public void setCurrSecId(String currSecId) {
        this.currSecId = currSecId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCrs_introduction() {
        return crs_introduction;
    }

    public void setCrs_introduction(String crs_introduction) {
        this.crs_introduction = crs_introduction;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCurrChapId() {
        return currChapId;
    }

    public void setCurrChapId(String currChapId) {
        this.currChapId = currChapId;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public String toString() {
        // Lists all eleven fields in declaration order with strings quoted.
        return "StageCourseBean{" +
                "learnNum=" + learnNum +
                ", id=" + id +
                ", cover_img_url='" + cover_img_url + '\'' +
                ", present=" + present +
                ", currSecId='" + currSecId + '\'' +
                ", name='" + name + '\'' +
                ", crs_introduction='" + crs_introduction + '\'' +
                ", cost='" + cost + '\'' +
                ", currChapId='" + currChapId + '\'' +
                ", totalTime='" + totalTime + '\'' +
                ", isJoin='" + isJoin + '\'' +
                '}';
    }
}
