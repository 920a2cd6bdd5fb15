// Stand-in for Umeng update's UmengDownloadListener (com.umeng.update): progress of an update download.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int resultCode, String path);
}
