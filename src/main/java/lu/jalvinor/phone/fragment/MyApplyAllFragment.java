/*
 * Lists all sent applications: the constructor sets type "1", which the inherited request sends.
 */
package lu.jalvinor.phone.fragment;

/**
 * 发出的申请：全部申请。
 */
public class MyApplyAllFragment extends MyApplyIngFragment {

    public MyApplyAllFragment() {
        type = "1";
    }

    public static MyApplyAllFragment newInstance() {
        return new MyApplyAllFragment();
    }
}
