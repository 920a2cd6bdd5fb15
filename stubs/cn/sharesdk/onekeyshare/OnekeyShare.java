// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): keeps what is to be shared; show() shows
// nothing and records it.
// Test hook: getLastShared() gives the content of the last show(), keys title, titleUrl, text, imageUrl,
// url, comment, site, siteUrl (those set), or null before any.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {
    private static volatile Map<String, String> lastShared;

    private final Map<String, String> content = new LinkedHashMap<String, String>();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        lastShared = Collections.unmodifiableMap(new LinkedHashMap<String, String>(content));
    }

    public static Map<String, String> getLastShared() {
        return lastShared;
    }
}
