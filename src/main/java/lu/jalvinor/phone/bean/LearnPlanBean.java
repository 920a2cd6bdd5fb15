/*
 * Holds one learning plan: display text and an image path, counts of lessons and joiners, two sort
 * indexes, a price, and progress as sections learned and study time. The class only stores values.
 * Every field has a getter and setter, and none is checked or derived, so a field never set reads
 * 0 or null.
 */
package lu.jalvinor.phone.bean;

public class LearnPlanBean {

    String img_url;//缩略图
    int countNum;//总课数
    int joinNum;//参与人数
    /**
     * The total time is text, while alrStudyTime below is an int, so the two cannot be compared
     * directly.
     */
    String totalTime;//累计时长
    /**
     * visable_sort_index, sort_index and is_visable_index are plain ints; no ordering or
     * visibility rule is applied in this class.
     */
    int visable_sort_index;//可见排序
    String recommendation;//推荐人
    String label;//标签
    int sort_index;//排序
    String prospect;//前景简介
    /**
     * A string here, unlike the int isJoin in PlanListBean and CourseStudyBean, so it must be
     * compared as text, not as a number.
     */
    String isJoin;//是否参与课程
    String name;//课程名称
    String en_name;//英文名称
    int is_visable_index;
    int id;//课程id
    int statgeNum;//学级总数
    /**
     * Stored as any int; its values are not checked here.
     */
    int status;
    /**
     * An int price, with no unit conversion in this class.
     */
    int present;//现价
    int totalSection;//总节数
    /**
     * Progress is kept as two ints: 3 sections learned out of 12 is stored as 3 and 12, and no
     * percentage is kept.
     */
    int alrTotalSection;//已学节数
    int alrStudyTime;//已学时间

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    public int getTotalSection() {
        return totalSection;
    }

    public void setTotalSection(int totalSection) {
        this.totalSection = totalSection;
    }

    public int getAlrTotalSection() {
        return alrTotalSection;
    }

    public void setAlrTotalSection(int alrTotalSection) {
        this.alrTotalSection = alrTotalSection;
    }

    public int getAlrStudyTime() {
        return alrStudyTime;
    }

    public void setAlrStudyTime(int alrStudyTime) {
        this.alrStudyTime = alrStudyTime;
    }


    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public int getVisable_sort_index() {
        return visable_sort_index;
    }

    public void setVisable_sort_index(int visable_sort_index) {
        this.visable_sort_index = visable_sort_index;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(String recommendation) {
        this.recommendation = recommendation;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSort_index() {
        return sort_index;
    }

    public void setSort_index(int sort_index) {
        this.sort_index = sort_index;
    }

    public String getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(String isJoin) {
        this.isJoin = isJoin;
    }

    public String getProspect() {
        return prospect;
    }

    public void setProspect(String prospect) {
        this.prospect = prospect;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public int getIs_visable_index() {
        return is_visable_index;
    }

    public void setIs_visable_index(int is_visable_index) {
        this.is_visable_index = is_visable_index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatgeNum() {
        return statgeNum;
    }

    public void setStatgeNum(int statgeNum) {
        this.statgeNum = statgeNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Lists all twenty fields in declaration order with strings quoted, so a null img_url prints
     * as img_url='null'.
     */
    @Override
    public String toString() {
        return "LearnPlanBean{" +
                "img_url='" + img_url + '\'' +
                ", countNum=" + countNum +
                ", joinNum=" + joinNum +
                ", totalTime='" + totalTime + '\'' +
                ", visable_sort_index=" + visable_sort_index +
                ", recommendation='" + recommendation + '\'' +
                ", label='" + label + '\'' +
                ", sort_index=" + sort_index +
                ", prospect='" + prospect + '\'' +
                ", isJoin='" + isJoin + '\'' +
                ", name='" + name + '\'' +
                ", en_name='" + en_name + '\'' +
                ", is_visable_index=" + is_visable_index +
                ", id=" + id +
                ", statgeNum=" + statgeNum +
                ", status=" + status +
                ", present=" + present +
                ", totalSection=" + totalSection +
                ", alrTotalSection=" + alrTotalSection +
                ", alrStudyTime=" + alrStudyTime +
                '}';
    }
}
