package lu.jalvinor.phone.bean;

/**
 * A student's application as its tutor sees it (/tutorTeacher/myStudents and the received
 * applications). status: 1 待处理, 3 辅导中, 4 辅导完成, 5 已拒绝.
 */
public class MyStudentsBean {

    int apply_id;
    String nick_name;
    String avatar_url;
    int status;
    String content;// 申请内容
    String apply_time;
    String start_time;
    String end_time;

    public int getApply_id() {
        return apply_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getApply_time() {
        return apply_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }
}
