// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): nothing to set up, so initSDK is a no-op.
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
