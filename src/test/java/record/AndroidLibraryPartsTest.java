/*
 * Exercises small app-level pieces under Robolectric. It checks the records database round-trip
 * and schema version, the thread naming of NamedThreadFactory, and how AsyncListDiffer applies a
 * diff to an adapter with header rows. The diff test runs the background work inline, then idles
 * the main looper to deliver the results. Its test Adapter records every range notification it
 * receives as text, so the exact insert, change and remove calls can be compared.
 */
package record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import adapters.BaseAdapter;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import app.thread.NamedThreadFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import recycler.diff.AsyncDifferConfig;
import recycler.diff.AsyncListDiffer;

@RunWith(RobolectricTestRunner.class)
public class AndroidLibraryPartsTest {

    @Test
    public void recordDatabaseStoresNames() {
        SQLiteDatabase db = new RecordDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("name", "The Night Library");
        // The query matches the returned row id against the id column, so the test expects the
        // table's id to hold the insert's row id.
        long id = db.insert("records", null, row);
        try (Cursor c = db.rawQuery("select name from records where id = ?", new String[] {String.valueOf(id)})) {
            c.moveToFirst();
            assertEquals("The Night Library", c.getString(0));
        }
        assertEquals(1, db.getVersion());
    }

    @Test
    public void namedThreadFactoryNamesEveryThreadAndRunsTheTask() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        Thread t = new NamedThreadFactory("shelf-sync").newThread(ran::countDown);
        assertEquals("shelf-sync", t.getName());
        t.start();
        assertEquals(true, ran.await(5, TimeUnit.SECONDS));
        // The name is checked when the factory is built, not when a thread is created.
        assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null));
    }

    /**
     * Reports a chosen header count, so the differ's positions must be shifted by that many rows.
     */
    static class Adapter extends BaseAdapter<Object, RecyclerView.ViewHolder> {
        final List<String> events = new ArrayList<>();
        final int headers;

        Adapter(int headers) {
            this.headers = headers;
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override public void onItemRangeInserted(int start, int count) { events.add("insert " + start + "+" + count); }
                @Override public void onItemRangeRemoved(int start, int count) { events.add("remove " + start + "+" + count); }
                @Override public void onItemRangeChanged(int start, int count, Object payload) { events.add("change " + start + "+" + count); }
            });
        }

        @Override public int getHeaderLayoutCount() { return headers; }
        @Override public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p, int t) { return new RecyclerView.ViewHolder(new View(p.getContext())) {}; }
        @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {}
    }

    @Test
    public void asyncListDifferDispatchesTheDiffPastTheHeaders() {
        Adapter adapter = new Adapter(1);
        // Seeds the adapter directly, so the differ's diff starts from this list.
        adapter.setData(new ArrayList<>(Arrays.asList("a:1", "b:1", "c:1")));
        DiffUtil.ItemCallback<Object> byKey = new DiffUtil.ItemCallback<Object>() {
            // Items count as the same when their first characters match, and contents match only
            // when the whole strings are equal. So "c:1" to "c:2" is a change, not a remove plus
            // an insert.
            @Override public boolean areItemsTheSame(Object o, Object n) { return o.toString().charAt(0) == n.toString().charAt(0); }
            @Override public boolean areContentsTheSame(Object o, Object n) { return o.equals(n); }
        };
        // The first argument is null and the background executor runs work inline, so the diff is
        // computed synchronously inside submitList. Only the result is posted to the main looper.
        AsyncDifferConfig config = new AsyncDifferConfig(null, Runnable::run, byKey);
        AsyncListDiffer differ = new AsyncListDiffer(adapter, config);

        List<Object> next = new ArrayList<>(Arrays.asList("a:1", "c:2", "d:1"));
        differ.submitList(next);
        assertEquals(List.of(), adapter.events);   // results arrive through the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, adapter.getData());
        // Old [a,b,c] becomes new [a,c,d] and the updates come last-first. d is inserted after old
        // index 2, which is position 3 plus 1 header, giving 4. c at index 2 changes, giving 3. b
        // at index 1 is removed, giving 2.
        assertEquals(List.of("insert 4+1", "change 3+1", "remove 2+1"), adapter.events);
    }
}
