/*
 * Keeps the Wi-Fi choice as one Integer in the "wifi" file; a missing value becomes 0, so
 * getMember() can unbox without a null check. setMember changes only the cached value until
 * write() is called.
 */
package lu.jalvinor.lib.db;

/**
 * 是否只在 Wi-Fi 下播放和下载：0 未设置，1 是，-1 否。
 */
public class WifiKeeper extends Keeper<Integer> {

    private static WifiKeeper instance;

    private WifiKeeper() {
        super("wifi", Integer.class);
        if (member == null) {
            member = 0;
        }
    }

    public static WifiKeeper getInstance() {
        if (stale(instance)) {
            instance = new WifiKeeper();
        }
        return instance;
    }

    public static int getMember() {
        return getInstance().member;
    }

    public static void setMember(int member) {
        getInstance().member = member;
    }
}
