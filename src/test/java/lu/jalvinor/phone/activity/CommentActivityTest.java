package lu.jalvinor.phone.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Courses.start();
        Courses.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CommentActivity open(int isCom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
        intent.putExtra("crsId", 102);
        intent.putExtra("isCom", isCom);
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** J34: stars and a comment are stored; the comment shows in the course's list. */
    @Test
    public void ratingAndCommentAreStored() throws Exception {
        CommentActivity comment = open(0);
        ((RatingBar) comment.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) comment.findViewById(R.id.content_et)).setText("例子讲得很实用");
        comment.findViewById(R.id.right_button).performClick();
        Courses.settle(1500);
        assertEquals("评论成功", Courses.lastToast());
        assertTrue(comment.isFinishing());
        assertEquals(8, Courses.post("/course/getCrsScore", "crsId", "102").getInt("result"));
        JSONObject first = Courses.post("/course/appCrsCommentList", "crsId", "102", "start", "1", "size", "10")
                .getJSONObject("result").getJSONArray("resultList").getJSONObject(0);
        assertEquals("例子讲得很实用", first.getString("comment_content"));
    }

    /** The comment must not be empty and is cut at 140 characters; stars are needed unless already rated. */
    @Test
    public void commentLengthAndStarRules() throws Exception {
        CommentActivity comment = open(0);
        EditText content = (EditText) comment.findViewById(R.id.content_et);
        comment.findViewById(R.id.right_button).performClick();
        assertEquals("评论内容不能为空", Courses.lastToast());
        content.setText(new String(new char[150]).replace('\0', '好'));
        assertEquals(140, content.getText().length());
        assertEquals("0", ((TextView) comment.findViewById(R.id.content_num)).getText().toString());
        comment.findViewById(R.id.right_button).performClick();
        assertEquals("评星不能为空", Courses.lastToast());
        assertFalse(comment.isFinishing());

        // Rated before (7 of 10): the score shows as 3.5 read-only stars and is not sent again.
        CommentActivity rated = open(7);
        assertEquals("已评分", ((TextView) rated.findViewById(R.id.comment_tag)).getText().toString());
        assertEquals(View.VISIBLE, rated.findViewById(R.id.ratingbar_b).getVisibility());
        assertEquals(3.5f, ((RatingBar) rated.findViewById(R.id.ratingbar_b)).getRating(), 0.01);
        ((EditText) rated.findViewById(R.id.content_et)).setText("再看一遍");
        rated.findViewById(R.id.right_button).performClick();
        Courses.settle(1500);
        assertTrue(rated.isFinishing());
        assertEquals(0, Courses.post("/course/getCrsScore", "crsId", "102").getInt("result"));
    }
}
