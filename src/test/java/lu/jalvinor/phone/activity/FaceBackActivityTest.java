/*
 * Fills in and sends the feedback screen against the server that `ServedTest` provides, using that
 * base class's `type`, `text` and `nextToast` helpers. The test checks the submit button is not
 * clickable while empty, that a 9-character message leaves 291 characters (a 300-character limit),
 * and that sending toasts and finishes the screen.
 */
package lu.jalvinor.phone.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.ServedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceBackActivityTest extends ServedTest {

    @Test
    public void sendsFeedbackToTheServer() throws Exception {
        FaceBackActivity faceBack = Robolectric.buildActivity(FaceBackActivity.class).setup().get();
        assertFalse(faceBack.findViewById(R.id.face_back_message_up).isClickable());
        type(faceBack, R.id.face_back_message, "视频缓存速度有点慢");
        assertEquals("291", text(faceBack, R.id.message_count_remain));
        type(faceBack, R.id.face_back_contact, "15000150002");
        faceBack.findViewById(R.id.face_back_message_up).performClick();
        assertEquals("提交成功", nextToast());
        assertTrue(faceBack.isFinishing());
    }
}
