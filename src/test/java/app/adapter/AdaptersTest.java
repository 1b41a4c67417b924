/*
 * Robolectric tests that drive the app's list adapters, pager adapters, a grid item decoration and
 * the reward panel through real views in one AppCompatActivity. Most tests pass an adapter to
 * list(), which puts it in a vertical RecyclerView, makes that the activity's content and forces a
 * 1080x1920 layout so that rows exist to inspect and click. After changing data, a test calls
 * layout again, because rows are only rebound on the next pass. Each test installs listeners that
 * record clicks into plain lists. Main-looper time is advanced by hand wherever a delay or
 * animation must finish first.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mayday.readit.R;
import com.pelnoren.audiobook.widget.reward.RewardTimeView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.callback.EpisodePageAdapter;
import app.filecache2.RewardPanel;
import app.home.HomePagerAdapter;
import app.home.decoration.GridEdgeDecoration;
import app.home.discover.DiscoverPagerAdapter;
import app.user.ClassifyItem;
import app.user.EpisodePageData;
import app.user.IntHolder;
import app.user.ReadTimeTask;
import app.util.DensityUtils;
import base.BaseFragment;
import catalog.ui.CatalogSelectAdapter;
import filter.FilterItem;
import filter.RadioFilterAdapter;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Created anew before each test by setUp, so views set as content in one test never reach
     * another.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity has a window whose content view
        // the tests can replace.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Returns the RecyclerView only after a full layout pass; without it getChildCount would be
     * zero and getChildAt would return null.
     */
    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        layout(rv);
        return rv;
    }

    /**
     * Pending main-looper work runs first so posted adapter updates land; the fixed 1080x1920
     * measure then makes the number of rows created independent of the display size.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The id must exist in the row and name a TextView, otherwise the cast or the getText call
     * throws and the test fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteCodeRowsBindTheirCodesAndReportClicks() {
        // Arrays.asList alone is fixed-size; the ArrayList copy can grow and shrink.
        InviteCodeAdapter adapter = new InviteCodeAdapter(new ArrayList<>(Arrays.asList("AB12", "CD34")));
        List<String> clicks = new ArrayList<>();
        // The listener receives the adapter, the clicked view and the position, so a click on the
        // second row yields CD34@1.
        adapter.setOnItemClickListener((a, view, position) -> clicks.add(a.getItem(position) + "@" + position));
        RecyclerView rv = list(adapter);
        assertEquals(2, rv.getChildCount());
        assertEquals("CD34", text(rv.getChildAt(1), R.id.item_addInviteCode_tv));
        rv.getChildAt(1).performClick();
        assertEquals(List.of("CD34@1"), clicks);

        // setData replaces the list with one code, addData appends two and remove drops GH78 by
        // value, leaving EF56 and IJ90.
        adapter.setData(Arrays.asList("EF56"));
        adapter.addData(Arrays.asList("GH78", "IJ90"));
        adapter.remove("GH78");
        TextView footer = new TextView(activity);
        adapter.addFooterView(footer);
        layout(rv);
        assertEquals(Arrays.asList("EF56", "IJ90"), adapter.getData());
        // Two data items plus the footer: 2 + 1 = 3.
        assertEquals(3, adapter.getItemCount());
        // The row at position 2 is a container, and the footer view is its first child.
        assertSame(footer, ((ViewGroup) rv.getChildAt(2)).getChildAt(0));
        // Position 5 is past the end, so getItemOrNull gives null instead of throwing.
        assertNull(adapter.getItemOrNull(5));
    }

    @Test
    public void inviteTaskRowsFollowTheirTypeAndTheInviteStatus() {
        // The first row built from these holders is expected to carry the invite-code views and
        // the second a title_name view.
        InviteTaskAdapter adapter = new InviteTaskAdapter(new ArrayList<>(Arrays.asList(new IntHolder(1), new IntHolder(2))));
        List<String> childClicks = new ArrayList<>();
        adapter.setOnItemChildClickListener((a, view, position) ->
                childClicks.add(activity.getResources().getResourceEntryName(view.getId()) + "@" + position));
        // Set before list() so the first bind already sees code XY99 with status 0, which shows
        // the copy button and hides the not-started text.
        adapter.setInviteInfo("XY99", 0, "");
        RecyclerView rv = list(adapter);
        View code = rv.getChildAt(0);
        assertEquals("XY99", text(code, R.id.me_invite_code));
        assertEquals(View.VISIBLE, code.findViewById(R.id.me_invite_copy).getVisibility());
        assertEquals(View.GONE, code.findViewById(R.id.activity_not_started_tv).getVisibility());
        assertTrue(rv.getChildAt(1).findViewById(R.id.title_name) != null);

        // Child clicks are logged with the view's resource entry name, so copying from row 0 logs
        // me_invite_copy@0.
        code.findViewById(R.id.me_invite_copy).performClick();
        assertEquals(List.of("me_invite_copy@0"), childClicks);

        // Status 1 switches row 0 to the not-started state, and the layout pass after it makes the
        // row rebind.
        adapter.setInviteInfo("ZZ00", 1, "Starts tomorrow");
        layout(rv);
        code = rv.getChildAt(0);
        assertEquals(View.GONE, code.findViewById(R.id.me_invite_code).getVisibility());
        assertEquals("XY99", text(code, R.id.me_invite_code)); // hidden, so the old code stays
        assertEquals("Starts tomorrow", text(code, R.id.activity_not_started_tv));
        assertEquals(View.VISIBLE, code.findViewById(R.id.activity_not_started_img).getVisibility());
    }

    @Test
    public void catalogRangesBindSelectAndFollowThePage() {
        CatalogSelectAdapter adapter = new CatalogSelectAdapter(activity);
        List<String> picked = new ArrayList<>();
        adapter.setListener((item, position) -> picked.add(((ClassifyItem) item).getStart() + "@" + position));
        // Two ranges, each shown in its row as start-end, such as 1-20.
        adapter.setItems(new ArrayList<>(Arrays.asList(new ClassifyItem(1, 20), new ClassifyItem(21, 40))));
        RecyclerView rv = list(adapter);
        TextView first = rv.getChildAt(0).findViewById(R.id.name);
        assertEquals("1-20", first.getText().toString());
        // Before any click, the first row's text is expected in the white colour.
        assertEquals(activity.getColor(R.color.white), first.getCurrentTextColor());

        // Clicking row 1 reports its start with its position, 21@1, and moves selectedPosition to
        // 1.
        rv.getChildAt(1).performClick();
        assertEquals(List.of("21@1"), picked);
        assertEquals(1, adapter.selectedPosition);

        adapter.selectByPage(5); // page 1: the first range
        assertEquals(0, adapter.selectedPosition);
        adapter.selectByPage(300); // page 30: the second range
        assertEquals(1, adapter.selectedPosition);
        // A null list is accepted and leaves the adapter empty instead of throwing.
        adapter.setItems(null);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void radioFilterKeepsOneChoiceAndReportsANewOne() {
        List<Object> chosen = new ArrayList<>();
        // chosen::add receives each newly chosen FilterItem.
        RadioFilterAdapter adapter = new RadioFilterAdapter(activity, chosen::add);
        // FilterItem takes an id, a string resource and an initial selected flag, so all starts as
        // the chosen one.
        FilterItem all = new FilterItem(0, R.string.classify_filter_all, true);
        FilterItem done = new FilterItem(2, R.string.classify_filter_finish_end, false);
        adapter.setItems(new ArrayList<>(Arrays.asList(all, done)));
        RecyclerView rv = list(adapter);
        // Each row is itself a CheckBox, so the row view is cast directly.
        CheckBox second = (CheckBox) rv.getChildAt(1);
        assertEquals(activity.getString(R.string.classify_filter_finish_end), second.getText().toString());
        // Choosing done reports it once, makes 2 the selected id and clears the flag on all, so
        // only one choice stays selected.
        second.performClick();
        assertEquals(List.of(done), chosen);
        assertEquals(2, adapter.getSelectedId());
        assertFalse(all.isSelected());
        second.performClick(); // already chosen: stays checked, nothing reported
        assertTrue(second.isChecked());
        assertEquals(1, chosen.size());
    }

    @Test
    public void episodePagesMoveTheSelectionAndReportIt() {
        EpisodePageAdapter adapter = new EpisodePageAdapter();
        List<Integer> selected = new ArrayList<>();
        // The listener passed to setAdapter receives the index of the page that gets selected.
        adapter.setAdapter(selected::add);
        adapter.setItems(Arrays.asList(new EpisodePageData("1-30", true), new EpisodePageData("31-60", false)));
        RecyclerView rv = list(adapter);
        TextView second = rv.getChildAt(1).findViewById(R.id.tv_page);
        assertEquals("31-60", second.getText().toString());
        // A page that is not selected is drawn in the yc_white_50 colour.
        assertEquals(activity.getColor(R.color.yc_white_50), second.getCurrentTextColor());

        // The click is followed by a layout pass so the rebound row shows the color_ff3bfe colour
        // checked below.
        rv.getChildAt(1).performClick();
        layout(rv);
        assertEquals(List.of(1), selected);
        assertEquals(activity.getColor(R.color.color_ff3bfe),
                ((TextView) rv.getChildAt(1).findViewById(R.id.tv_page)).getCurrentTextColor());
        // 600 ms of main-looper time pass before the repeat click, so a missing second report
        // comes from the page already being selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        rv.getChildAt(1).performClick(); // the selected page again: nothing
        assertEquals(1, selected.size());
    }

    /** A page with its own id. */
    public static class Page extends BaseFragment {
        /**
         * Returned by getPageId; the pager test expects it back as the item id, 22 for the page at
         * index 1.
         */
        final int id;

        /**
         * The public no-argument constructor lets the fragment framework recreate the page; such a
         * page has id 0.
         */
        public Page() {
            this(0);
        }

        Page(int id) {
            this.id = id;
        }

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, android.os.Bundle state) {
            // An empty FrameLayout is enough, because the test only checks that the page gets
            // added.
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public int getPageId() {
            return id;
        }
    }

    @Test
    public void pagerAdaptersCreateTheirPages() {
        Page a = new Page(11);
        Page b = new Page(22);
        ViewPager2 pager = new ViewPager2(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        DiscoverPagerAdapter discover = new DiscoverPagerAdapter(activity, Arrays.<Fragment>asList(a, b));
        // The item id is expected to be the page's own id, not its index: 22 for index 1.
        assertEquals(22L, discover.getItemId(1));
        assertTrue(discover.containsItem(11L)); // before it is handed out
        pager.setAdapter(discover);
        // The pager adds its first page only after a layout pass.
        layout(pager);
        assertTrue(a.isAdded());
        assertTrue(discover.containsItem(11L));

        Page c = new Page();
        HomePagerAdapter home = new HomePagerAdapter(activity, Arrays.asList(c));
        assertEquals(1, home.getItemCount());
        // createFragment hands back the instance given to the adapter, not a new page.
        assertSame(c, home.createFragment(0));
    }

    @Test
    public void gridDecorationSpacesColumnsAndPadsTheLastRow() {
        RecyclerView rv = new RecyclerView(activity);
        // Three columns and four items: items 1 to 3 fill the first row and item 4 sits alone in
        // the last row.
        rv.setLayoutManager(new GridLayoutManager(activity, 3));
        // With the flag true, the last row's bottom inset is expected to include the home tab
        // height.
        rv.addItemDecoration(new GridEdgeDecoration(true));
        rv.setAdapter(new InviteCodeAdapter(new ArrayList<>(Arrays.asList("1", "2", "3", "4"))));
        activity.setContentView(rv);
        layout(rv);
        Rect first = new Rect();
        rv.getDecoratedBoundsWithMargins(rv.getChildAt(0), first);
        Rect middle = new Rect();
        // The item in the middle column gets 4 dp on its left and 20 dp below.
        rv.getLayoutManager().calculateItemDecorationsForChild(rv.getChildAt(1), middle);
        assertEquals(DensityUtils.dpToPx(4f), middle.left);
        assertEquals(DensityUtils.dpToPx(20f), middle.bottom);
        Rect last = new Rect();
        // Item 4 starts a new row in column 0, so it has no left inset, and its bottom is
        // home_tab_height plus the usual 20 dp.
        rv.getLayoutManager().calculateItemDecorationsForChild(rv.getChildAt(3), last);
        assertEquals(0, last.left);
        assertEquals((int) activity.getResources().getDimension(R.dimen.home_tab_height) + DensityUtils.dpToPx(20f), last.bottom);
    }

    @Test
    public void rewardPanelCountsTheReadingTimeAndShowsTheReward() throws Exception {
        Group group = new Group(activity);
        RewardTimeView ring = new RewardTimeView(activity);
        TextView top = new TextView(activity);
        TextView bottom = new TextView(activity);
        // The panel gets the group it shows and hides, a plain view, the progress ring and two
        // text views; top receives the reward text.
        RewardPanel panel = new RewardPanel(activity, group, new View(activity), ring, top, bottom);

        // 50 of 200 gives a ring fraction of 50 / 200 = 0.25, and the current reward of 10 is
        // shown as +10 coins.
        panel.bind(new ReadTimeTask(new JSONObject("{progress:200,currentProgress:50,currentReward:10}")));
        assertEquals(View.VISIBLE, group.getVisibility());
        assertEquals("+10 coins", top.getText().toString());
        assertEquals(0.25f, ring.getSelectPercent(), 0.001f);
        assertTrue(panel.canShowReward());

        panel.updateProgress(40); // time does not run back
        assertEquals(0.25f, ring.getSelectPercent(), 0.001f);
        // 100 of 200 fills half the ring, 0.5.
        panel.updateProgress(100);
        assertEquals(0.5f, ring.getSelectPercent(), 0.001f);
        assertFalse(panel.addProgress(100)); // lands exactly on the goal
        // addProgress adds to the stored progress: 100 + 100 = 200 returns false, and 10 more,
        // 210, passes the goal of 200 and returns true.
        assertTrue(panel.addProgress(10));

        // a reward earned, claimed automatically, and the last task done: the ring fills, the
        // bonus floats up and the panel fades out
        panel.bind(new ReadTimeTask(new JSONObject(
                "{reward:5,progress:200,currentProgress:200,currentReward:20,isDone:1,rewardClaimType:'auto'}")));
        assertFalse(panel.addProgress(10)); // ignored while the reward plays
        assertFalse(panel.canShowReward());
        // Three seconds of main-looper time let the reward and fade-out animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, group.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        // After fading out, both alphas are back at 1 and the ring is at 0, ready for the next
        // bind.
        assertEquals(1f, bottom.getAlpha(), 0.001f);
        assertEquals(0f, ring.getSelectPercent(), 0.001f);
        assertEquals(1f, ring.getAlpha(), 0.001f);
    }
}
