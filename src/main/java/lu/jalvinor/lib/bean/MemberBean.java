/*
 * Logged-in user as cached and stored as JSON by LoginKeeper; unlike CourseBean it is not
 * Serializable, and tutor_id can be set but has no getter in this class.
 */
package lu.jalvinor.lib.bean;

/**
 * 登录用户，字段名与 /userApp/user_login 返回的 result 一致。
 */
public class MemberBean {

    /**
     * Every field, ids and role included, is a String, so comparisons use string values such as
     * "2".
     */
    String usr_id;//用户id
    String nick_name;//昵称
    String avatar_url;//头像
    String email;//邮箱
    /**
     * "2" 为导师
     */
    String role;//角色
    String tutor_id;//导师id

    public String getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(String usr_id) {
        this.usr_id = usr_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTutor_id(String tutor_id) {
        this.tutor_id = tutor_id;
    }
}
