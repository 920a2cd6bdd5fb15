/*
 * Follows a teacher application from start to finish against the TutorSupport backend. A picture
 * is registered with the content resolver and picked through PhotoSelectActivity's album button;
 * that screen's result is relayed back to the apply screen, which uploads the picture. The test
 * then fills in and submits the form, and checks the confirmation dialog, the saved preference,
 * the server's answer for the phone number, the uploaded file's bytes and the share link.
 */
package lu.jalvinor.phone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cn.sharesdk.onekeyshare.OnekeyShare;
import lu.jalvinor.lib.network.YLRequest;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.TutorSupport;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyToTeacherActivityTest {

    private Server server;

    @Before
    public void setUp() {
        server = TutorSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anApplicationWithACardPhotoReachesTheServer() throws Exception {
        // Real PNG bytes, so the file the server stores can be compared with them byte for byte at
        // the end.
        byte[] photo = Files.readAllBytes(Paths.get("stubs/server/files/picture/avatar/default.png"));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Once the stream is registered, opening the content URI through the resolver yields these
        // bytes, just as a gallery entry would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(photo));

        ApplyToTeacherActivity apply = Robolectric.buildActivity(ApplyToTeacherActivity.class).setup().get();
        apply.findViewById(R.id.photograph_btn).performClick();
        Intent toPhoto = shadowOf(apply).getNextStartedActivity();
        PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, toPhoto).setup().get();
        select.findViewById(R.id.photo_album_btn).performClick();
        Intent album = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // Plays the role of the gallery answering ACTION_GET_CONTENT with the picked URI;
        // PhotoSelectActivity reacts by setting its own OK result, which the next line checks.
        shadowOf(select).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // toPhoto is the request intent that the apply screen used, so the result reaches its
        // handler; this is what starts the upload that settle() then waits for.
        shadowOf(apply).receiveResult(toPhoto, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        TutorSupport.settle();
        assertEquals("上传成功", TutorSupport.toast());

        ((EditText) apply.findViewById(R.id.realname_edit)).setText("周老师");
        ((EditText) apply.findViewById(R.id.phone_edit)).setText("13900139009");
        ((EditText) apply.findViewById(R.id.user_info_edit)).setText("十年培训经验");
        // After six characters are typed into user_info_edit, the counter shows 194.
        assertEquals("194", ((TextView) apply.findViewById(R.id.message_count_remain)).getText().toString());
        apply.findViewById(R.id.submit_btn).performClick();
        TutorSupport.settle();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("提交成功，请等待审核", ((TextView) done.findViewById(R.id.dialog_ui_message)).getText().toString());
        done.findViewById(R.id.dialog_ui_positive).performClick();
        // Only clicking the dialog's positive button records the application locally, as "isApply"
        // = "1" in the "applyTeacher" preferences.
        assertEquals("1", apply.getSharedPreferences("applyTeacher", 0).getString("isApply", ""));

        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("param", "13900139009");
        // Asks the server directly about the submitted phone; the status "n" in its reply shows
        // that the server stored the application for that number.
        assertTrue(TutorSupport.post("/tutor/isPhoneApplyfor", params).contains("\"status\":\"n\""));
        // Fetches the card picture back from the host under /picture/card/1.jpg to prove the
        // uploaded bytes arrived unchanged.
        InputStream served = new URL(YLRequest.getHost() + "/picture/card/1.jpg").openStream();
        assertTrue(Arrays.equals(photo, served.readAllBytes()));

        apply.findViewById(R.id.right_button).performClick();
        assertEquals("http://m.academy.example/promote/applyfor.html", OnekeyShare.getLastShared().get("url"));
    }
}
