// Stand-in for Umeng update's UmengDialogButtonListener (com.umeng.update): the update dialog's button callback.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
