/*
 * Holds one cached course for the offline list: its id, name, number of videos and total size in
 * bytes. It is Serializable, so it can be put into a Bundle or an Intent extra.
 */
package lu.jalvinor.phone.bean;

import java.io.Serializable;

/**
 * 离线缓存里的一门课程：视频个数和总大小由 CourseDao 算出。
 */
public class CacheCourseBean implements Serializable {

    private long id;//课程id
    private String name;
    private int num;//视频个数
    private long size;//字节

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
