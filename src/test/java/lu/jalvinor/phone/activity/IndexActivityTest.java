/*
 * Checks `IndexActivity`'s side menu and the screens it shows, against a `Server` on a free port
 * whose address is set as the `YLRequest.SERVER` system property before the activity is built.
 * `select` taps a view and runs pending fragment transactions, so `MenuScreens.shown` sees the new
 * fragment at once. `until` waits for changes that arrive later. The tests cover the menu items,
 * login's back button, the cache list, the settings rows and switches, and the tutor form.
 */
package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lu.jalvinor.Shown;
import lu.jalvinor.lib.db.PushKeeper;
import lu.jalvinor.lib.db.WifiKeeper;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.db.CourseDao;
import lu.jalvinor.phone.fragment.AllClassFragment;
import lu.jalvinor.phone.fragment.AllCourseFragment;
import lu.jalvinor.phone.fragment.CacheVideoFragment;
import lu.jalvinor.phone.fragment.Index1Fragment;
import lu.jalvinor.phone.fragment.SettingFragment;
import server.Server;

import static lu.jalvinor.phone.MenuScreens.shown;
import static lu.jalvinor.phone.MenuScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    private Server server;
    private IndexActivity index;

    @Before
    public void start() {
        // Port 0 lets the server pick a free port, which is read back through `port()`.
        server = Server.start(0);
        // Must be set before the activity is built so its first requests reach this server. `stop`
        // clears the property again.
        System.setProperty(YLRequest.SERVER, "http://127.0.0.1:" + server.port());
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(YLRequest.SERVER);
    }

    private void select(int item) throws Exception {
        index.findViewById(item).performClick();
        // Without running the pending transactions, the fragment swap would still be queued when
        // the test checks which screen is shown.
        index.getSupportFragmentManager().executePendingTransactions();
    }

    /** J2: each menu item shows its screen and closes the menu, a screen's menu button opens it,
     *  and login's back button with extra "fragment" selects the item it names. */
    @Test
    public void menuItemsShowTheirScreensAndLoginBackSelectsOne() throws Exception {
        Intent launchers = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(index.getPackageName());
        String entries = "";
        // Collects the class names of every launcher entry in the package, so IndexActivity must
        // be declared as a launcher activity.
        for (ResolveInfo entry : index.getPackageManager().queryIntentActivities(launchers, 0)) entries += entry.activityInfo.name + " ";
        assertTrue(entries.contains(IndexActivity.class.getName()));
        assertEquals(AllClassFragment.class, shown(index).getClass());
        ResideMenu menu = index.getResideMenu();
        // `items` and `screens` are parallel arrays: tapping `items[i]` must show `screens[i]`.
        int[] items = {R.id.menu_all_class, R.id.menu_all_course, R.id.menu_cache_video, R.id.menu_setting, R.id.menu_tutor};
        Class<?>[] screens = {AllClassFragment.class, AllCourseFragment.class, CacheVideoFragment.class,
                SettingFragment.class, Index1Fragment.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened before each pick so that the closed-menu check afterwards shows
            // that the pick closed it.
            menu.openMenu(ResideMenu.DIRECTION_LEFT);
            select(items[i]);
            assertEquals(screens[i], shown(index).getClass());
            assertFalse(menu.isOpened());
        }
        select(R.id.menu_setting);
        index.findViewById(R.id.left_button).performClick();
        assertTrue(menu.isOpened());

        Intent intent = new Intent(index, LoginActivity.class).putExtra("fragment", "cachevideofragment");
        Robolectric.buildActivity(LoginActivity.class, intent).setup().get().findViewById(R.id.left_button).performClick();
        // Login's back button updates the index screen after the tap, so the test waits for the
        // cache screen before asserting.
        until(() -> shown(index) instanceof CacheVideoFragment);
        assertEquals(CacheVideoFragment.class, shown(index).getClass());
        assertEquals("离线缓存", ((TextView) index.findViewById(android.R.id.title)).getText().toString());
    }

    /** The cache item offers the courses when nothing is cached, and lists what CourseDao holds; a row tapped during a reload finds the list as the adapter last said. */
    @Test
    public void cacheItemListsTheCachedCourses() throws Exception {
        select(R.id.menu_cache_video);
        // With nothing in `CourseDao`, the cache screen offers the download button instead of a
        // list.
        until(() -> index.findViewById(R.id.cache_video_download).isShown());
        assertTrue(index.findViewById(R.id.cache_video_download).isShown());

        CourseDao.getInstance(index).insert(101, "Android 入门");
        select(R.id.menu_cache_video);
        ListView list = (ListView) index.findViewById(R.id.cache_video_listview);
        until(() -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        assertTrue(list.isShown());
        CourseDao.getInstance(index).insert(102, "iOS 开发基础");
        shadowMainLooper().idle();
        // Reporting `RESULT_OK` makes the cache screen reload after a second course was inserted.
        // The loop then waits up to 50 × 20 ms = 1 s of real time for the adapter count to move
        // from 1, and the row is tapped during that reload.
        shown(index).onActivityResult(0, android.app.Activity.RESULT_OK, null);
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 1; i++) Thread.sleep(20);
        CacheVideoChooseActivityTest.tap(list, 10, list.getChildAt(0).getBottom() / 2f);
        shadowMainLooper().idle();
        // Once the main looper has run the reload, the list holds both courses.
        assertEquals(2, list.getCount());
        index.findViewById(R.id.goto_download).performClick();
        assertEquals(IndexActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings: a row tap keeps what its switch shows, clearing the cache asks first, and the
     *  rows open their screens (logged out, the account row opens login). */
    @Test
    public void settingsKeepWhatTheSwitchesShowAndOpenTheirScreens() throws Exception {
        select(R.id.menu_setting);
        CompoundButton wifi = (CompoundButton) index.findViewById(R.id.switch_wifi);
        assertTrue(wifi.isChecked());
        // Tapping the row flips the switch from checked to unchecked and stores -1; a second tap
        // stores 1 again.
        index.findViewById(R.id.text_setting_wifi).performClick();
        assertFalse(wifi.isChecked());
        assertEquals(-1, WifiKeeper.getMember());
        index.findViewById(R.id.text_setting_wifi).performClick();
        assertEquals(1, WifiKeeper.getMember());
        index.findViewById(R.id.switch_accept).performClick();
        // Tapping the push switch stores -1.
        assertEquals(-1, PushKeeper.getMember());

        index.findViewById(R.id.setting_clear_cache).performClick();
        // Clearing the cache only happens after the dialog's confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ui_positive).performClick();
        assertEquals("清除成功", Shown.toast());
        assertEquals("0B", ((TextView) index.findViewById(R.id.setting_clear_cache_size)).getText().toString());

        // `rows` and `opened` are parallel arrays. No one is logged in during this test, so the
        // account row must open `LoginActivity`.
        int[] rows = {R.id.setting_face_back, R.id.about_yunlu, R.id.setting_user_name};
        Class<?>[] opened = {FaceBackActivity.class, AboutMeActivity.class, LoginActivity.class};
        for (int i = 0; i < rows.length; i++) {
            index.findViewById(rows[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The tutor item adds a row per "添加" and "提交" opens the tutor page. */
    @Test
    public void tutorItemAddsRowsAndOpensTheTutorPage() throws Exception {
        select(R.id.menu_tutor);
        ListView list = (ListView) index.findViewById(R.id.list_layout);
        index.findViewById(R.id.add_layout_btn).performClick();
        index.findViewById(R.id.add_layout_btn).performClick();
        // Two taps of the add button give 3 rows, so the form starts with one row.
        assertEquals(3, list.getCount());
        index.findViewById(R.id.commit_btn).performClick();
        assertEquals(TeacherMessageActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }
}
