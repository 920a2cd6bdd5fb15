/*
 * Carries one course video through the directory, cache selection, download and playback. It holds
 * the video's place in the course, its source address and format, its length, size and download
 * progress, its download state, and two selection marks. It is Parcelable, with writeToParcel and
 * the Parcel constructor keeping the same field order. copy uses that same pair to make a separate
 * VideoBean with equal field values.
 */
package lu.jalvinor.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程的一个视频（课时组件）。目录、缓存选择、下载和播放都用它；随 Intent 以 Parcelable 传递。
 */
public class VideoBean implements Parcelable {

    /** 下载状态：未加入缓存、等待、下载中、暂停、完成、出错 */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_FINISH = 4;
    public static final int STATUS_ERROR = 5;

    private long id;//缓存记录id，大于0为已缓存
    private long crsCode;//所属课程
    private int sectionID;//章id
    private int secId;//节id
    private int secOrder;//在节内的序号
    private int comID;//组件id
    private String name;
    private String url;
    private int type;//0 mp4，1 m3u8
    private int duration;//秒
    private long size;//字节，-1 未知
    /**
     * Counted in bytes like size, so finish divided by size is the downloaded share. For example,
     * 5 242 880 of 10 485 760 is one half. No share can be derived when size is -1.
     */
    private long finish;//已下载字节
    /**
     * Holds one of the STATUS_ constants and starts at STATUS_NONE, since an int field defaults to
     * 0.
     */
    private int status;
    /**
     * Two independent selection marks, both false by default and both parceled as ints.
     */
    private boolean isCheck;
    private boolean chpIsCheck;

    public VideoBean() {
    }

    /**
     * Must mirror writeToParcel field for field, in the same order. Changing one order without the
     * other shifts every later field.
     */
    protected VideoBean(Parcel in) {
        id = in.readLong();
        crsCode = in.readLong();
        sectionID = in.readInt();
        secId = in.readInt();
        secOrder = in.readInt();
        comID = in.readInt();
        name = in.readString();
        url = in.readString();
        type = in.readInt();
        duration = in.readInt();
        size = in.readLong();
        finish = in.readLong();
        status = in.readInt();
        // Booleans are read back from the ints written as 1 or 0. Any value other than 1 gives
        // false.
        isCheck = in.readInt() == 1;
        chpIsCheck = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(crsCode);
        dest.writeInt(sectionID);
        dest.writeInt(secId);
        dest.writeInt(secOrder);
        dest.writeInt(comID);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(type);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeLong(finish);
        dest.writeInt(status);
        // Booleans are stored as the ints 1 or 0, which the constructor reads back.
        dest.writeInt(isCheck ? 1 : 0);
        dest.writeInt(chpIsCheck ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    /**
     * 复制成一个普通的 VideoBean（子类的字段不带过去）
     */
    public VideoBean copy() {
        // Takes a Parcel from the shared pool. It must be recycled after use, as is done below.
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        // Rewinds to the start, because writing leaves the position at the end and reading from
        // there would run past the data.
        p.setDataPosition(0);
        // The constructor is called directly rather than through CREATOR, so the result is always
        // a plain VideoBean, even when copy is called on a subclass.
        VideoBean bean = new VideoBean(p);
        // Recycled only after the new bean is built, because the constructor reads from this
        // Parcel.
        p.recycle();
        return bean;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCrsCode() {
        return crsCode;
    }

    public void setCrsCode(long crsCode) {
        this.crsCode = crsCode;
    }

    public int getSectionID() {
        return sectionID;
    }

    public void setSectionID(int sectionID) {
        this.sectionID = sectionID;
    }

    public int getSecId() {
        return secId;
    }

    public void setSecId(int secId) {
        this.secId = secId;
    }

    public int getSecOrder() {
        return secOrder;
    }

    public void setSecOrder(int secOrder) {
        this.secOrder = secOrder;
    }

    public int getComID() {
        return comID;
    }

    public void setComID(int comID) {
        this.comID = comID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isChpIsCheck() {
        return chpIsCheck;
    }

    public void setChpIsCheck(boolean chpIsCheck) {
        this.chpIsCheck = chpIsCheck;
    }
}
