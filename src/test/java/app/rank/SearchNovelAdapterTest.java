/*
 * Binds two novels parsed from search API JSON into SearchNovelAdapter inside a RecyclerView,
 * checks each row's texts and visibilities, and then checks that a tap reports the row's adapter
 * position. The finished novel shows the end label and its category with a dot; the ongoing one
 * shows the serial label and no category. The list is measured and laid out by hand at 1080x1920
 * so that RecyclerView creates its rows before they are read.
 */
package app.rank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchNovelAdapterTest {

    /**
     * Reads the text of a TextView found by id in a row; throws ClassCastException if that id is
     * not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchRowsShowTheirNovelsAndReportTheTappedPosition() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // as the search API hands them over (no covers, so nothing is fetched)
        NovelInfo finished = new NovelInfo(new JSONObject("{\"novelID\":7,\"name\":\"The Silent Sea\","
                + "\"explain\":\"A lighthouse keeper hears the tide speak.\",\"type\":1,\"playCount\":999,"
                + "\"picture\":\"\",\"chapterCount\":120,\"isFinish\":1,\"classifyName\":\"Fantasy\"}"));
        // An empty explain and classifyName with isFinish 0 take the other branch of each field.
        NovelInfo ongoing = new NovelInfo(new JSONObject("{\"novelID\":8,\"name\":\"Paper Crowns\","
                + "\"explain\":\"\",\"type\":1,\"playCount\":5,\"picture\":\"\",\"chapterCount\":3,"
                + "\"isFinish\":0,\"classifyName\":\"\"}"));

        SearchNovelAdapter adapter = new SearchNovelAdapter(activity);
        List<Integer> clicks = new ArrayList<>();
        adapter.setOnItemClickListener(position -> clicks.add(position));
        adapter.setData(Arrays.asList(finished, ongoing));

        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Runs the work posted by attaching the adapter and view before the manual measure and
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Both rows fit in the 1920 pixel height, so both are created as children.
        assertEquals(2, rv.getChildCount());

        View first = rv.getChildAt(0);
        assertEquals("The Silent Sea", text(first, R.id.name_tv));
        assertEquals("A lighthouse keeper hears the tide speak.", text(first, R.id.describe_tv));
        // playCount is shown as its plain number.
        assertEquals("999", text(first, R.id.play_count_tv));
        // The chapter count is formatted into the string resource rather than shown bare.
        assertEquals(activity.getString(R.string.home_page_book_chatper, 120), text(first, R.id.chapter_count_tv));
        assertEquals(activity.getString(R.string.home_page_head_end), text(first, R.id.end_flag));
        assertEquals(View.VISIBLE, first.findViewById(R.id.category).getVisibility());
        assertEquals("Fantasy", text(first, R.id.category));
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_category_dot).getVisibility());

        View second = rv.getChildAt(1);
        assertEquals("Paper Crowns", text(second, R.id.name_tv));
        assertEquals(activity.getString(R.string.home_book_in_the_serial), text(second, R.id.end_flag));
        // no category: its place is kept, the dot goes
        assertEquals(View.INVISIBLE, second.findViewById(R.id.category).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.view_category_dot).getVisibility());

        // A tap on the row reaches the listener with its adapter position, 1 for the second row.
        second.performClick();
        assertEquals(List.of(1), clicks);
    }
}
