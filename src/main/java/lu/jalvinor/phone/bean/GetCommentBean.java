/*
 * Holds one course comment: the author's nickname and avatar path, the comment text, and the time,
 * all stored as strings and accessed through plain getters and setters.
 */
package lu.jalvinor.phone.bean;

/**
 * 课程的一条评论（/course/appCrsCommentList）。
 */
public class GetCommentBean {

    String name;//评论人昵称
    String avatar;//评论人头像路径
    String content;//评论内容
    /**
     * Kept as the string received and never parsed into a date type.
     */
    String commentTime;//评论时间

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }
}
