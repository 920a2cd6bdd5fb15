package lu.jalvinor.phone.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import lu.jalvinor.start.Screen;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The received and sent applications (waiting ones apart, all of them ten a page), the students and the tutors. */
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

    /**
     * Student 15000150003 applies to tutor 1 eleven times, and the tutor answers each application at
     * once with the given fields through the given paths. Gives the student's cookie; the tutor's is
     * left set.
     */
    private static String elevenApplies(Map<String, String> answer, String... paths) throws Exception {
        TutorSupport.login("15000150003");
        String student = LoginKeeper.getInstance().getCookie();
        TutorSupport.login(TutorSupport.TUTOR);
        String tutor = LoginKeeper.getInstance().getCookie();
        for (int i = 0; i < 11; i++) {
            Map<String, String> apply = new HashMap<String, String>();
            apply.put("tutorId", "1");
            apply.put("content", "第" + i + "次申请");
            LoginKeeper.getInstance().setCookie(student);
            answer.put("applyId", new JSONObject(TutorSupport.post("/tutor/applyTutor", apply)).getJSONObject("result").getInt("applyId") + "");
            LoginKeeper.getInstance().setCookie(tutor);
            for (String path : paths) TutorSupport.post(path, answer);
        }
        return student;
    }

    /** The page in a screen of its own, to leave and come back to. */
    private static ActivityController<FragmentActivity> show(Fragment list) {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        TutorSupport.settle();
        Screen.layOut(screen.get().getWindow().getDecorView());
        return screen;
    }

    /** A pull up for more, the screen left (a row opened) and come back to: the first page again. */
    private static void firstPageOnReturn(Fragment list, int all) {
        ActivityController<FragmentActivity> screen = show(list);
        TutorSupport.pull(screen.get(), R.id.pull_refresh_list, true);
        assertEquals(all, count(screen.get()));
        screen.pause().resume();
        TutorSupport.settle();
        assertEquals(Math.min(all, 10), count(screen.get()));
    }

    @Test
    public void aReturnShowsTheFirstPageOfStudentsAndTutorsAgain() throws Exception {
        Map<String, String> done = new HashMap<String, String>();
        done.put("level", "5");
        done.put("content", "进步很快");
        String student = elevenApplies(done, "/tutorTeacher/acceptApply", "/tutorTeacher/finishApply");
        firstPageOnReturn(MyStudentingFragment.newInstance(), 1);
        firstPageOnReturn(MyStudentedFragment.newInstance(), 11);
        LoginKeeper.getInstance().setCookie(student);
        firstPageOnReturn(MyTeacheredFragment.newInstance(), 11);
    }

    /** The students emptied on a return: laid out before the reload's answer, the list shows no old row. */
    @Test
    public void aReturnShowsNoOldStudentBeforeTheAnswer() {
        TutorSupport.login(TutorSupport.TUTOR);
        ActivityController<FragmentActivity> screen = show(MyStudentingFragment.newInstance());
        screen.pause().resume();
        Screen.layOut(screen.get().getWindow().getDecorView());
        ListView rows = ((PullToRefreshListView) screen.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(2, rows.getChildCount()); // the pull header and footer alone
    }

    /** No answer (the server is down): the first load's spinner stops, so the list can be pulled again. */
    @Test
    public void aLoadWithoutAnAnswerStopsItsSpinner() {
        server.stop();
        FragmentActivity page = TutorSupport.host(MyStudentedFragment.newInstance());
        assertFalse(((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).isRefreshing());
    }

    @Test
    public void waitingOnesApartAndAllOfThemTenAPage() throws Exception {
        Map<String, String> refuse = new HashMap<String, String>();
        refuse.put("reason", "名额已满");
        String student = elevenApplies(refuse, "/tutorTeacher/refuseApply");
        assertEquals(1, count(TutorSupport.host(StudentApplyIngFragment.newInstance())));
        pages(TutorSupport.host(StudentApplyAllFragment.newInstance()), 13);

        LoginKeeper.getInstance().setCookie(student);
        assertEquals(0, count(TutorSupport.host(MyApplyIngFragment.newInstance())));
        pages(TutorSupport.host(MyApplyAllFragment.newInstance()), 11);
    }
}
