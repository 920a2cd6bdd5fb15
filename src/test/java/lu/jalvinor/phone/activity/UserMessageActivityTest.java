/*
 * Edits a logged-in student's profile in UserMessageActivity and reopens it to check that the
 * edits persist. open waits until the nickname field is filled, which marks the profile as loaded.
 * The save also updates the cached member in LoginKeeper.
 */
package lu.jalvinor.phone.activity;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.lib.db.LoginKeeper;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest extends ServedTest {

    private UserMessageActivity open() throws Exception {
        final UserMessageActivity profile = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        // The nickname field is empty until the profile arrives, so a non-empty value marks the
        // load as done.
        waitUntil(() -> text(profile, R.id.user_nick_edit).length() > 0);
        return profile;
    }

    @Test
    public void editsAndSavesTheBasicProfile() throws Exception {
        logIn("15000150002", "student123");
        UserMessageActivity profile = open();
        assertEquals("个人资料", text(profile, android.R.id.title));
        assertEquals("小明", text(profile, R.id.user_nick_edit));
        assertEquals("华东理工大学", text(profile, R.id.user_school_edit));
        type(profile, R.id.user_nick_edit, "明明");
        profile.findViewById(R.id.user_sex_female).performClick();
        type(profile, R.id.user_age_edit, "22");
        profile.findViewById(R.id.user_save_btn).performClick();
        assertEquals("保存成功", nextToast());
        // Saving updates the cached member too, not only the server.
        assertEquals("明明", LoginKeeper.getMember().getNick_name());

        // A second activity reads the profile again, so nickname, age and sex must survive beyond
        // the first screen.
        UserMessageActivity again = open();
        assertEquals("明明", text(again, R.id.user_nick_edit));
        assertEquals("22", text(again, R.id.user_age_edit));
        assertTrue(((RadioButton) again.findViewById(R.id.user_sex_female)).isChecked());
    }
}
