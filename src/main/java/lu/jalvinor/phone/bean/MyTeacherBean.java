package lu.jalvinor.phone.bean;

/**
 * A tutor the student applied to (/tutor/list and the sent applications): id is the tutor's,
 * applyId the application's. status: 1 待处理, 3 辅导中, 4 辅导完成, 5 已拒绝.
 */
public class MyTeacherBean {

    int id;
    int applyId;
    String name;
    String avatar_url;
    String title;
    String company;
    int status;
    String applyTime;
    String startTime;
    String endTime;

    public int getId() {
        return id;
    }

    public int getApplyId() {
        return applyId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public int getStatus() {
        return status;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
