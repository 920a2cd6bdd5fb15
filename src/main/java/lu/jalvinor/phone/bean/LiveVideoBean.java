/*
 * Read-only holder for one live or replay session. It has the vu value, start time, counts of
 * viewers, likes and comments, the teacher and course names, the avatar path and the cover image.
 */
package lu.jalvinor.phone.bean;

/**
 * 直播或回放的一场：vu 为空表示直播中，否则是回放。
 */
public class LiveVideoBean {

    private String vu;
    private String start_time;
    /**
     * The three counts are ints that stay at 0 when no value was set.
     */
    private int num;//观看人数
    private int praise;//点赞数
    private int chat;//评论数
    private String name;//教师名字
    private String activity_name;//课程名称
    private String avatar_url;
    private String cover_img;

    public String getVu() {
        return vu;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getNum() {
        return num;
    }

    public int getPraise() {
        return praise;
    }

    public int getChat() {
        return chat;
    }

    public String getName() {
        return name;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getCover_img() {
        return cover_img;
    }
}
