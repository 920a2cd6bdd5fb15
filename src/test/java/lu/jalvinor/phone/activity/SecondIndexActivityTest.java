/*
 * Drives the home activity against a local server restarted from an edited seed. It checks tab
 * switching, the update call the activity makes, exit through the back key, and where a logged-in
 * tutor is sent at start. serveChangedSeed must run before the activity is built, because it
 * replaces the inherited server and points YLRequest at the new port. Results are read through the
 * ServedTest helpers waitUntil, nextToast and logIn. assertTab idles the main looper before it
 * reads the fragment, so a fragment change posted by a click has been applied.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;
import lu.jalvinor.phone.download.DownLoadServer;
import lu.jalvinor.phone.fragment.CourseIndexFragment;
import lu.jalvinor.phone.fragment.FindTeacherFragment;
import lu.jalvinor.phone.fragment.MyInfoFragment;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondIndexActivityTest extends ServedTest {

    /** J1: the home screen's tabs, the forced update it is told of, and exit through the back key. */
    @Test
    public void tabsSwapTheirScreensAForcedUpdateReachesUmengAndExitStopsDownloads() throws Exception {
        serveChangedSeed();
        UmengUpdateAgent.update(RuntimeEnvironment.getApplication()); // the stand-in keeps the last call
        SecondIndexActivity home = Robolectric.buildActivity(SecondIndexActivity.class).setup().get();
        // The update flag comes from the edited seed and reaches the activity only after a network
        // reply, so the test polls here instead of asserting right after setup.
        waitUntil(() -> "forceUpdate".equals(UmengUpdateAgent.getLastCall()));
        assertEquals("forceUpdate", UmengUpdateAgent.getLastCall());
        // No tab has been clicked yet, so the first tab's fragment must already be in index_layout
        // and that tab must already be highlighted.
        assertTab(home, FindTeacherFragment.class, R.id.find_teacher_text);
        home.findViewById(R.id.all_course_text).performClick();
        assertTab(home, CourseIndexFragment.class, R.id.all_course_text);
        home.findViewById(R.id.myinfo_text).performClick();
        assertTab(home, MyInfoFragment.class, R.id.myinfo_text);
        home.findViewById(R.id.find_teacher_text).performClick();
        assertTab(home, FindTeacherFragment.class, R.id.find_teacher_text);

        // Back does not finish at once; it opens a confirmation dialog, and only its positive
        // button stops DownLoadServer and finishes the activity.
        home.onBackPressed();
        assertEquals("确定要退出云路？", text(ShadowDialog.getLatestDialog(), R.id.dialog_ui_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_positive).performClick();
        // getNextStoppedService returns the stop intent the activity issued, so this fails if exit
        // finishes without stopping the download service.
        assertEquals(DownLoadServer.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /** Tutor status 0: a tutor (role 2) completes the recruitment settings, any other role logs in again. */
    @Test
    public void tutorWithoutRecruitSettingsCompletesThemAnyOtherRoleLogsInAgain() throws Exception {
        serveChangedSeed();
        // The login happens before the activity is built, so the activity reads this member when
        // it is created. Against the edited seed, where the first tutor has no settings entry, it
        // must toast and open InformationActivity.
        logIn("13800138001", "tutor123");
        SecondIndexActivity home = Robolectric.buildActivity(SecondIndexActivity.class).setup().get();
        assertEquals("请补全招徒信息", nextToast());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing view_type extra fail rather than pass by accident.
        assertEquals(1, next.getIntExtra("view_type", 0));

        // Only the cached role changes while the server data stays the same, so the second
        // activity must take the branch that asks for a new login.
        LoginKeeper.getMember().setRole("1"); // kept from before the server made this account a tutor
        home = Robolectric.buildActivity(SecondIndexActivity.class).setup().get();
        assertEquals("请重新登录", nextToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The server again, from a seed that forces an update and lacks 王老师's recruitment settings. */
    private void serveChangedSeed() throws Exception {
        // Starts from the checked-in seed and changes only two things: the update block's
        // is_update becomes 1, and the first tutor's settings object is removed.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("update").addProperty("is_update", 1);
        seed.getAsJsonArray("tutors").get(0).getAsJsonObject().remove("settings");
        // The edited copy goes into a new temporary directory, so the shared seed file stays as it
        // is for other tests.
        File dir = Files.createTempDirectory("seed").toFile();
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // The inherited server is stopped before the new one starts; port 0 lets Server pick a
        // free port, which is read back through port() below.
        server.stop();
        // server.dir is set only around Server.start and cleared right after, so later servers in
        // the run do not pick up this directory.
        System.setProperty("server.dir", dir.getPath());
        server = Server.start(0);
        System.clearProperty("server.dir");
        // Requests made after this line go to the new server; an activity built earlier would
        // still hold the old address.
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Passes only when index_layout holds the given fragment class and, of the three tab labels,
     * just the given one carries the selected colour.
     */
    private static void assertTab(SecondIndexActivity home, Class<? extends Fragment> page, int tab) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page, home.getSupportFragmentManager().findFragmentById(R.id.index_layout).getClass());
        for (int id : new int[]{R.id.find_teacher_text, R.id.all_course_text, R.id.myinfo_text}) {
            // All three labels are checked on each call, so a tab left highlighted by an earlier
            // click also fails.
            assertEquals(id == tab ? 0xffce3a46 : 0xff999999, ((TextView) home.findViewById(id)).getCurrentTextColor());
        }
    }
}
