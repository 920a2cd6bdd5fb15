/*
 * Read-only holder for one live chat entry: the sender's avatar path and nickname, the entry type,
 * and the message text.
 */
package lu.jalvinor.phone.bean;

/**
 * 直播聊天的一条：type 为 join、prise 或 chat（见 chat.Chat 的事件）。
 */
public class LiveChatBean {

    private String avatar;//头像路径
    private String nick;
    private String type;
    private String msg;

    public String getAvatar() {
        return avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
