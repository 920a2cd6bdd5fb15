/*
 * Lists all received applications: the constructor sets type "1", which the inherited request
 * sends.
 */
package lu.jalvinor.phone.fragment;

/**
 * 收到的申请：全部申请。
 */
public class StudentApplyAllFragment extends StudentApplyIngFragment {

    public StudentApplyAllFragment() {
        type = "1";
    }

    public static StudentApplyAllFragment newInstance() {
        return new StudentApplyAllFragment();
    }
}
