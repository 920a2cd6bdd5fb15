// Stand-in for the app's server: accounts, SMS codes, sessions, QQ/WeChat identities, devices,
// update info and feedback (/userApp, /thirdController, /feedback).
package server;

import java.util.Map;
import java.util.Random;

import static server.Server.obj;
import static server.Server.reply;
import static server.Server.result;

class AccountApi {

    private static final String PHONE = "[1][3578]\\d{9}";

    private final Store store;
    private final Random random = new Random();

    AccountApi(Store store) {
        this.store = store;
    }

    void register(Map<String, Server.Route> r) {
        r.put("/userApp/sendCode", this::sendCode);
        r.put("/userApp/user_register", this::userRegister);
        r.put("/userApp/user_login", this::userLogin);
        r.put("/userApp/reset_password", this::resetPassword);
        r.put("/userApp/user_logout", this::userLogout);
        r.put("/userApp/change_user_password", this::changePassword);
        r.put("/userApp/hasPwd", this::hasPwd);
        r.put("/userApp/accountManage", this::accountManage);
        r.put("/userApp/setDeviceInfo", this::setDeviceInfo);
        r.put("/userApp/disableUsrDevice", this::disableDevice);
        r.put("/userApp/checkUpdate", this::checkUpdate);
        r.put("/userApp/check_version", this::checkVersion);
        r.put("/thirdController/getQQorWXUserInfo", this::thirdUserInfo);
        r.put("/thirdController/getCodeForQQorWX", this::thirdCode);
        r.put("/thirdController/bindPhoneForQQorWX", this::thirdBindPhone);
        r.put("/thirdController/releaseThird", this::releaseThird);
        r.put("/feedback/add_feedback", this::addFeedback);
        r.put("/userApp/bindPhone", this::bindPhone);
        r.put("/userApp/bindEmail", this::bindEmail);
        r.put("/personal/getUserInfo", this::getUserInfo);
        r.put("/personal/updateUserInfo", this::updateUserInfo);
    }

    /** "Sends" a six-digit code to the phone: it is kept as the last code that phone received. */
    private String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.smsCodes.put(phone, code);
        store.smsInbox.put(phone, code);
        return code;
    }

    /** True, and the code used up, when it is the last code sent to the phone. */
    private boolean useCode(String phone, String code) {
        if (!code.isEmpty() && code.equals(store.smsCodes.get(phone))) {
            store.smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    /**
     * pagecode 1 = register, 3 = bind a phone to the account (phone must be new for both),
     * 2 = forgotten password (phone must exist).
     */
    private Object sendCode(Server.Req q) {
        String phone = q.str("username");
        if (!phone.matches(PHONE)) {
            return reply(0, "send fail");
        }
        boolean exists = store.userByName(phone) != null;
        if (q.str("pagecode").equals("2")) {
            if (!exists) return reply(0, "phone not registered");
        } else if (exists) {
            return reply(0, "phone already exits");
        }
        issueCode(phone);
        return reply(1, "send success");
    }

    private Object userRegister(Server.Req q) {
        String phone = q.str("username");
        String password = q.params.containsKey("password") ? q.params.get("password") : "";
        if (store.userByName(phone) != null) {
            return reply(0, "用户已存在");
        }
        if (!password.matches("^\\S{6,16}$")) {
            return reply(0, "密码必须为6-16位且不含空格");
        }
        if (!useCode(phone, q.str("code"))) {
            // A code that was sent, but to another phone, gets its own message.
            return reply(0, store.smsCodes.containsValue(q.str("code")) ? "wrong phone number" : "code fail");
        }
        Store.User u = newUser(phone);
        u.password = password;
        return reply(1, "注册成功");
    }

    private Store.User newUser(String phone) {
        Store.User u = new Store.User();
        int max = 0;
        for (Store.User x : store.users) max = Math.max(max, x.id);
        u.id = max + 1;
        u.phone = phone;
        u.nick_name = "用户" + phone.substring(phone.length() - 4);
        u.avatar_url = "/picture/avatar/default.png";
        store.users.add(u);
        return u;
    }

    /** The user as /userApp/user_login's result (MemberBean keys). */
    static Map<String, Object> member(Store.User u) {
        return obj("usr_id", u.id + "", "nick_name", u.nick_name, "avatar_url", u.avatar_url,
                "email", u.email, "phone", u.phone, "role", u.role, "tutor_id", u.tutor_id + "");
    }

    /** The user as the QQ/WeChat paths' result. */
    private static Map<String, Object> thirdMember(Store.User u) {
        return obj("nickName", u.nick_name, "avatar", u.avatar_url, "id", u.id + "",
                "email", u.email, "isTutor", u.role);
    }

    private Object userLogin(Server.Req q) {
        Store.User u = store.userByName(q.str("username"));
        String password = q.str("password");
        if (u == null || u.password.isEmpty() || !u.password.equals(password)) {
            return reply(0, "账号或密码错误");
        }
        q.session.user = u;
        return result(member(u));
    }

    /** Forgotten password: phone, code (from sendCode pagecode 2), password. 0 = success. */
    private Object resetPassword(Server.Req q) {
        String phone = q.str("phone");
        String password = q.params.containsKey("password") ? q.params.get("password") : "";
        Store.User u = store.userByName(phone);
        if (u == null || !phone.equals(u.phone)) {
            return reply(1, "该手机号未注册");
        }
        if (!password.matches("^\\S{6,16}$")) {
            return reply(1, "密码必须为6-16位且不含空格");
        }
        if (!useCode(phone, q.str("code"))) {
            return reply(1, "验证码错误");
        }
        u.password = password;
        return reply(0, "密码已重置");
    }

    private Object userLogout(Server.Req q) {
        q.session.user = null;
        return reply(1, "已退出");
    }

    private Object changePassword(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        String newPwd = q.params.containsKey("newPwd") ? q.params.get("newPwd") : "";
        if (!u.password.isEmpty() && !u.password.equals(q.params.get("oldPwd"))) {
            return reply(0, "原始密码错误");
        }
        if (!newPwd.equals(q.params.get("rePwd"))) {
            return reply(0, "两次输入的新密码不一致");
        }
        if (!newPwd.matches("^\\S{6,16}$")) {
            return reply(0, "密码必须为6-16位且不含空格");
        }
        u.password = newPwd;
        return reply(1, "修改成功");
    }

    private Object hasPwd(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        return reply(1, u.password.isEmpty() ? "nopwd" : "haspwd");
    }

    private Object accountManage(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        return result(obj("phone", u.phone, "email", u.email,
                "hasBindQQ", u.third.containsKey("qq"), "hasBindWX", u.third.containsKey("wx")));
    }

    private Object setDeviceInfo(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        u.channelId = q.str("channelId");
        u.deviceType = q.str("deviceType");
        u.pushOn = !u.channelId.isEmpty();
        return reply(1, "success");
    }

    private Object disableDevice(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        u.pushOn = false;
        return reply(1, "success");
    }

    private Object checkUpdate(Server.Req q) {
        if (!q.str("app_type").equals("1")) {
            return reply(0, "unknown app_type");
        }
        return result(obj("version", store.update.get("version"),
                "is_update", ((Number) store.update.get("is_update")).intValue()));
    }

    /** code 2 with the notes when the sent version differs from the current one, else 1. */
    private Object checkVersion(Server.Req q) {
        String current = (String) store.update.get("version");
        if (q.str("version").equals(current)) {
            return reply(1, "已是最新版本");
        }
        return reply(2, "新版本 " + current + "：" + store.update.get("notes"));
    }

    /**
     * The stand-in sign-ins' identity: openid when sent (QQ); else the openid a WeChat code stands
     * for (a real server exchanges the code with WeChat; the WeChat stand-in's code is
     * "<openid>.<n>", a new n each sign-in); else the token.
     */
    private static String identity(Server.Req q) {
        if (!q.str("openid").isEmpty()) return q.str("openid");
        String code = q.str("code");
        if (!code.isEmpty()) return code.contains(".") ? code.substring(0, code.lastIndexOf('.')) : code;
        return q.str("token");
    }

    private static String typeName(String type) {
        return type.equals("wx") ? "微信" : "QQ";
    }

    /**
     * Logged in: binds the identity to the user (1), or 0 if another account has it. Logged
     * out: logs in the account bound to it (1), or 3 with a profile for UnionLoginActivity.
     */
    private Object thirdUserInfo(Server.Req q) {
        String type = q.str("type");
        String id = identity(q);
        if (!(type.equals("qq") || type.equals("wx")) || id.isEmpty()) {
            return reply(4, "参数错误");
        }
        Store.User owner = store.userByThird(type, id);
        Store.User me = q.user();
        if (me != null) {
            if (owner != null && owner != me) {
                return reply(0, "已被其他账号绑定");
            }
            me.third.put(type, id);
            return reply(1, "绑定成功");
        }
        if (owner != null) {
            q.session.user = owner;
            return result(thirdMember(owner));
        }
        String tail = id.length() > 4 ? id.substring(id.length() - 4) : id;
        return obj("code", 3, "msg", "请绑定手机号", "result", obj("nickName", typeName(type) + "用户" + tail,
                "sex", "0", "img", "/picture/avatar/default.png", "openid", id));
    }

    private Object thirdCode(Server.Req q) {
        String phone = q.str("phone");
        String type = q.str("type");
        if (!phone.matches(PHONE)) {
            return reply(0, "手机号格式不正确");
        }
        Store.User u = store.userByName(phone);
        if (u != null && u.third.containsKey(type)) {
            return reply(0, "该手机号已绑定其他" + typeName(type) + "账号");
        }
        issueCode(phone);
        return reply(1, "发送成功");
    }

    /** Binds the QQ/WeChat identity to the phone's account (made if new) and logs it in. */
    private Object thirdBindPhone(Server.Req q) {
        String phone = q.str("phone");
        String type = q.str("type");
        String id = q.str("openid");
        if (!(type.equals("qq") || type.equals("wx")) || id.isEmpty()) {
            return reply(0, "绑定失败");
        }
        if (!phone.matches(PHONE)) {
            return reply(0, "手机号格式不正确");
        }
        if (store.userByThird(type, id) != null) {
            return reply(0, "此" + typeName(type) + "号已绑定其他账号");
        }
        Store.User u = store.userByName(phone);
        if (u != null && u.third.containsKey(type)) {
            return reply(0, "该手机号已绑定其他" + typeName(type) + "账号");
        }
        if (!useCode(phone, q.str("code"))) {
            return reply(0, "验证码错误");
        }
        if (u == null) {
            u = newUser(phone);
            if (!q.str("nickName").isEmpty()) u.nick_name = q.str("nickName");
            if (q.str("img").startsWith("/")) u.avatar_url = q.str("img");
        }
        u.third.put(type, id);
        q.session.user = u;
        return result(thirdMember(u));
    }

    /** 0 = unbound; 1 with a msg otherwise (the last way to log in stays bound). */
    private Object releaseThird(Server.Req q) {
        Store.User u = q.user();
        String type = q.str("type");
        if (u == null) return reply(2, "请先登录");
        if (!u.third.containsKey(type)) return reply(1, "未绑定" + typeName(type));
        if (u.password.isEmpty() && u.third.size() < 2) return reply(1, "请先设置密码");
        u.third.remove(type);
        return reply(0, "解绑成功");
    }

    private Object addFeedback(Server.Req q) {
        String content = q.str("content");
        if (content.isEmpty() || content.length() > 300) {
            return reply(0, "反馈内容应为1-300字");
        }
        Store.Feedback f = new Store.Feedback();
        f.usr_id = q.user() == null ? 0 : q.user().id;
        f.content = content;
        f.contact = q.str("contact");
        f.time = Store.now();
        store.feedback.add(f);
        return reply(1, "提交成功");
    }

    /** Binds or changes the account's phone: phone, code (from sendCode pagecode 3). */
    private Object bindPhone(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        String phone = q.str("phone");
        if (!phone.matches(PHONE)) {
            return reply(0, "手机号格式不正确");
        }
        Store.User owner = store.userByName(phone);
        if (owner != null) {
            return reply(0, owner == u ? "已绑定该手机号" : "该手机号已被其他账号绑定");
        }
        if (!useCode(phone, q.str("code"))) {
            return reply(0, "验证码错误");
        }
        u.phone = phone;
        return reply(1, "绑定成功");
    }

    /** Binds or changes the account's email, which then also serves as a login name. */
    private Object bindEmail(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        String email = q.str("email");
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return reply(0, "邮箱格式不正确");
        }
        Store.User owner = store.userByName(email);
        if (owner != null) {
            return reply(0, owner == u ? "已绑定该邮箱" : "该邮箱已被其他账号绑定");
        }
        u.email = email;
        return reply(1, "绑定成功");
    }

    /** The basic profile (EditTeacherMsgFragment). */
    private Object getUserInfo(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        return result(obj("nick_name", u.nick_name, "avatar_url", u.avatar_url, "sex", u.sex,
                "age", u.age, "school", u.school, "major", u.major));
    }

    /** Saves the basic profile: nick_name (1-16 characters), sex 男/女, age (empty or 1-120), school, major. */
    private Object updateUserInfo(Server.Req q) {
        Store.User u = q.user();
        if (u == null) return reply(0, "请先登录");
        String nick = q.str("nick_name");
        String sex = q.str("sex");
        String age = q.str("age");
        if (nick.isEmpty() || nick.length() > 16) {
            return reply(0, "昵称应为1-16个字");
        }
        if (!(sex.equals("男") || sex.equals("女") || sex.isEmpty())) {
            return reply(0, "性别不正确");
        }
        if (!age.isEmpty() && (!age.matches("\\d{1,3}") || Integer.parseInt(age) < 1 || Integer.parseInt(age) > 120)) {
            return reply(0, "年龄不正确");
        }
        u.nick_name = nick;
        u.sex = sex;
        u.age = age;
        u.school = q.str("school");
        u.major = q.str("major");
        return result(member(u));
    }
}
