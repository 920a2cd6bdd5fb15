/*
 * Checks how VideoRecordAdapter binds replay rows, using beans built with Gson and a Courses
 * server created with each test instance and stopped after each test. The first row has an empty
 * vu and the other two have one. The test binds the first replay twice and the second once, then
 * checks the tag, the divider and the time text.
 */
package lu.jalvinor.phone.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import lu.jalvinor.phone.Courses;
import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.LiveVideoBean;
import server.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordAdapterTest {

    private final Server server = Courses.start();

    @After
    public void tearDown() {
        server.stop();
    }

    private static LiveVideoBean row(String vu, String start) {
        // Gson's fromJson on a String parses leniently, which allows the unquoted keys and single
        // quotes here.
        return new Gson().fromJson("{vu:'" + vu + "',start_time:'" + start + "'}", LiveVideoBean.class);
    }

    /** The first replay after a live row keeps its tag and divider when bound again; each replay shows its start time. */
    @Test
    public void replayRowsKeepTheirMarkupWhenBoundAgainAndShowTheirTime() {
        VideoRecordAdapter adapter = new VideoRecordAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(row("", "2016-05-03 20:00"), row("v1", "2016-05-01 20:00"), row("v2", "2016-05-02 20:00")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Position 1 is bound twice with no view to reuse. The second result must still show the
        // tag and divider, so a flag changed by the first binding cannot hide them.
        adapter.getView(1, null, parent);
        View first = adapter.getView(1, null, parent);
        assertEquals(View.VISIBLE, first.findViewById(R.id.record_tag).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_line).getVisibility());
        View second = adapter.getView(2, null, parent);
        // Position 2 is not the first replay after the live row, so its tag is hidden while its
        // own start time is still shown.
        assertEquals(View.GONE, second.findViewById(R.id.record_tag).getVisibility());
        assertEquals("2016-05-02 20:00", ((TextView) second.findViewById(R.id.record_time_text)).getText().toString());
    }
}
