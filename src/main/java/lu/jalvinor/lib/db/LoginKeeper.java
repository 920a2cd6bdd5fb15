/*
 * Keeps the logged-in MemberBean and the session cookie in the "login" file; YLRequest reads the
 * cookie before each request and stores any new one here. The cookie lives under its own key
 * beside the JSON member, and write() saves both together, so setMember and setCookie change
 * nothing on disk until then.
 */
package lu.jalvinor.lib.db;

import lu.jalvinor.lib.bean.MemberBean;

/**
 * 登录状态：当前用户和服务器的会话 Cookie。
 */
public class LoginKeeper extends Keeper<MemberBean> {

    private static LoginKeeper instance;
    private String cookie;

    private LoginKeeper() {
        super("login", MemberBean.class);
        cookie = get("cookie");
    }

    public static LoginKeeper getInstance() {
        if (stale(instance)) {
            instance = new LoginKeeper();
        }
        return instance;
    }

    /**
     * 未登录时给一个空的用户（角色、昵称为空），调用方不必判空；是否登录看 isLogin()
     */
    public static MemberBean getMember() {
        MemberBean member = getInstance().member;
        return member != null ? member : new MemberBean();
    }

    public static void setMember(MemberBean member) {
        getInstance().member = member;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public boolean isLogin() {
        return member != null;
    }

    @Override
    public void write() {
        edit().putString("cookie", cookie).commit();
    }

    @Override
    public void remove() {
        super.remove();
        // The base remove() clears only the file, so the cached fields are reset here too;
        // afterwards isLogin() returns false.
        member = null;
        cookie = null;
    }
}
