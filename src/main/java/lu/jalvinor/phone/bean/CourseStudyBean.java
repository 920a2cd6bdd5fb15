/*
 * Holds one course study record: course, chapter and section ids and names, the last operation
 * time, progress text, teacher name, a join flag, a bought flag and a cover image path. Each field
 * has a getter and setter, and nothing is checked or derived, so a field never set reads 0, false
 * or null.
 */
package lu.jalvinor.phone.bean;

public class CourseStudyBean {

    String crs_name;// 课程名
    /**
     * An int flag, kept apart from the boolean hasBought below.
     */
    int isJoin;
    int chp_id;
    int sec_id;//章节id
    String sec_name;//章节名
    /**
     * Kept as the string received; no date parsing happens in this class.
     */
    String operation_time;
    /**
     * Kept as text, so no numeric range is enforced here.
     */
    String progress;//进度
    String name;//老师名
    boolean hasBought;
    /**
     * The course id is an int, like the chapter and section ids above.
     */
    int crs_id;
    String cover_img_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCrs_name() {
        return crs_name;
    }

    public void setCrs_name(String crs_name) {
        this.crs_name = crs_name;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getChp_id() {
        return chp_id;
    }

    public void setChp_id(int chp_id) {
        this.chp_id = chp_id;
    }

    public int getSec_id() {
        return sec_id;
    }

    public void setSec_id(int sec_id) {
        this.sec_id = sec_id;
    }

    public String getSec_name() {
        return sec_name;
    }

    public void setSec_name(String sec_name) {
        this.sec_name = sec_name;
    }

    public String getOperation_time() {
        return operation_time;
    }

    public void setOperation_time(String operation_time) {
        this.operation_time = operation_time;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public boolean isHasBought() {
        return hasBought;
    }

    public void setHasBought(boolean hasBought) {
        this.hasBought = hasBought;
    }

    public int getCrs_id() {
        return crs_id;
    }

    public void setCrs_id(int crs_id) {
        this.crs_id = crs_id;
    }

    public String getCover_img_url() {
        return cover_img_url;
    }

    public void setCover_img_url(String cover_img_url) {
        this.cover_img_url = cover_img_url;
    }

    /**
     * Prints every field except the teacher name; an unset string appears as 'null' inside its
     * quotes.
     */
    @Override
    public String toString() {
        return "CourseStudyBean{" +
                "crs_name='" + crs_name + '\'' +
                ", isJoin=" + isJoin +
                ", chp_id=" + chp_id +
                ", sec_id=" + sec_id +
                ", sec_name='" + sec_name + '\'' +
                ", operation_time='" + operation_time + '\'' +
                ", progress='" + progress + '\'' +
                ", hasBought=" + hasBought +
                ", crs_id=" + crs_id +
                ", cover_img_url='" + cover_img_url + '\'' +
                '}';
    }
}
