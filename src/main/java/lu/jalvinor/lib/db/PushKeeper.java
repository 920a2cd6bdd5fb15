/*
 * Keeps the push choice as one Integer in the "push" file; a missing value becomes 0, so
 * getMember() can unbox without a null check. setMember changes only the cached value until
 * write() is called.
 */
package lu.jalvinor.lib.db;

/**
 * 是否接收推送：0 未设置，1 接收，-1 不接收。
 */
public class PushKeeper extends Keeper<Integer> {

    private static PushKeeper instance;

    private PushKeeper() {
        super("push", Integer.class);
        if (member == null) {
            member = 0;
        }
    }

    public static PushKeeper getInstance() {
        if (stale(instance)) {
            instance = new PushKeeper();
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
