/*
 * Holds one chapter of a course directory, with its id, name and sort index, and can be written to
 * and rebuilt from a Parcel. writeToParcel and the Parcel constructor must use the same order of
 * int, String and long, because a Parcel is read back in the order it was written. CREATOR is the
 * hook Android uses to rebuild the object.
 */
package lu.jalvinor.phone.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程目录的一章；随 Intent 以 Parcelable 传递。
 */
public class SectionBean implements Parcelable {

    private int chpId;
    private String chpName;
    private long chpSortIndex;

    /**
     * Empty constructor for building a chapter field by field through the setters.
     */
    public SectionBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    protected SectionBean(Parcel in) {
        chpId = in.readInt();
        chpName = in.readString();
        chpSortIndex = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chpId);
        dest.writeString(chpName);
        dest.writeLong(chpSortIndex);
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    public static final Creator<SectionBean> CREATOR = new Creator<SectionBean>() {
        @Override
        public SectionBean createFromParcel(Parcel in) {
            return new SectionBean(in);
        }

        @Override
        public SectionBean[] newArray(int size) {
            return new SectionBean[size];
        }
    };

    public int getChpId() {
        return chpId;
    }

    public void setChpId(int chpId) {
        this.chpId = chpId;
    }

    public String getChpName() {
        return chpName;
    }

    public void setChpName(String chpName) {
        this.chpName = chpName;
    }

    public void setChpSortIndex(long chpSortIndex) {
        this.chpSortIndex = chpSortIndex;
    }
}
