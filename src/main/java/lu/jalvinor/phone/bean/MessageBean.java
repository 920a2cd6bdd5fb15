package lu.jalvinor.phone.bean;

/**
 * 一条推送消息。推送内容为 JSON 时字段名与这里一致：
 * {"type":2,"content":"...","msgTime":"2016-05-01 10:00"}。
 * type 1 为学员申请，content 为空格分隔的“姓名 性别 年龄 期望 学校 专业”；其他 type 见 MessageAdapter。
 */
public class MessageBean {

    private int type;// 类型
    private String content;// 内容
    private String msgTime;// 时间

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }
}
