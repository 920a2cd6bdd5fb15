package lu.jalvinor.phone.fragment;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import server.Server;

import static org.junit.Assert.assertEquals;

/** The received and sent applications: waiting ones apart, all of them ten a page. */
@RunWith(RobolectricTestRunner.class)
public class ApplyListsTest {

    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int count(FragmentActivity page) {
        return TutorSupport.rows(page, R.id.pull_refresh_list).getCount();
    }

    private static void pages(FragmentActivity page, int all) {
        assertEquals(10, count(page));
        TutorSupport.pull(page, R.id.pull_refresh_list, true);
        assertEquals(all, count(page));
        TutorSupport.pull(page, R.id.pull_refresh_list, false);
        assertEquals(10, count(page));
    }

    @Test
    public void waitingOnesApartAndAllOfThemTenAPage() throws Exception {
        TutorSupport.login("15000150003");
        String student = LoginKeeper.getInstance().getCookie();
        TutorSupport.login(TutorSupport.TUTOR);
        String tutor = LoginKeeper.getInstance().getCookie();
        for (int i = 0; i < 11; i++) {
            Map<String, String> apply = new HashMap<String, String>();
            apply.put("tutorId", "1");
            apply.put("content", "第" + i + "次申请");
            LoginKeeper.getInstance().setCookie(student);
            int id = new JSONObject(TutorSupport.post("/tutor/applyTutor", apply)).getJSONObject("result").getInt("applyId");
            Map<String, String> refuse = new HashMap<String, String>();
            refuse.put("applyId", id + "");
            refuse.put("reason", "名额已满");
            LoginKeeper.getInstance().setCookie(tutor);
            TutorSupport.post("/tutorTeacher/refuseApply", refuse);
        }
        assertEquals(1, count(TutorSupport.host(StudentApplyIngFragment.newInstance())));
        pages(TutorSupport.host(StudentApplyAllFragment.newInstance()), 13);

        LoginKeeper.getInstance().setCookie(student);
        assertEquals(0, count(TutorSupport.host(MyApplyIngFragment.newInstance())));
        pages(TutorSupport.host(MyApplyAllFragment.newInstance()), 11);
    }
}
