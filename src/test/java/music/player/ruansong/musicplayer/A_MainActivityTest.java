/*
 * Runs A_MainActivity under Robolectric against MusicServiceStub, a local HTTP server whose port
 * goes into the music.api.base property, so the shared OkHttpClient's interceptor sends every list
 * request there. Each test types a keyword and clicks Search, or posts a sticky event, then polls
 * with waitFor until the adapters fill or the empty views show, reading rows as "title / artist".
 * start must set the property before the activity is built, and close waits for running calls
 * before tearing down the activity, server, property and sticky events.
 */
package music.player.ruansong.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.freeDownloader.rrplu.R;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import music.player.ruansong.musicplayer.a_model.A_KeywordsEvent;
import music.player.ruansong.musicplayer.a_utils.A_HttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen as a user runs it, against the stand-in for the three services.
 */
@RunWith(RobolectricTestRunner.class)
public class A_MainActivityTest {

    /**
     * The three list containers; each holds its own recyclerView, empty, loading and please_search
     * views under the same ids, so view() searches inside one container.
     */
    private static final int[] LISTS = {R.id.jmd, R.id.kg, R.id.kw};

    private MusicServiceStub services;
    private ActivityController<A_MainActivity> controller;

    @Before
    public void start() throws IOException {
        services = new MusicServiceStub();
        // The interceptor reads this property on each request, so the static client, reused across
        // tests, reaches this test's freshly chosen port.
        System.setProperty("music.api.base", "http://127.0.0.1:" + services.port());
        controller = Robolectric.buildActivity(A_MainActivity.class).setup().visible();
    }

    @After
    public void close() {
        // Waiting for in-flight calls first means no reply arrives after the activity and server
        // are gone or lands in the next test.
        waitFor(() -> A_HttpUtil.getOkhttpClient().dispatcher().runningCallsCount() == 0);
        controller.pause().stop().destroy();
        services.stop();
        System.clearProperty("music.api.base");
        // Sticky events stay in the default EventBus until removed, so the keyword posted by the
        // sticky test would otherwise reach lists in later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void emptyKeywordShowsEachEmptyViewAndSendsNoRequest() {
        for (int list : LISTS) {
            assertEquals(View.VISIBLE, view(list, R.id.please_search).getVisibility());
        }
        search("");
        for (int list : LISTS) {
            assertEquals(View.VISIBLE, view(list, R.id.empty).getVisibility());
            assertEquals(View.GONE, view(list, R.id.loading).getVisibility());
        }
        assertEquals(0, A_HttpUtil.getOkhttpClient().dispatcher().runningCallsCount());
    }

    @Test
    public void jamendoShowsTitlesAndFollowsTheNextLink() {
        searchAndLoadMore(R.id.jmd, "Love Letter / ", "Only Love / ");
    }

    @Test
    public void kugouShowsRowsWithoutHighlightTagsAndLoadsPageTwo() {
        searchAndLoadMore(R.id.kg, "Love Letter / Mia Stone", "Only Love / Sara Wells");
    }

    @Test
    public void kuwoShowsRowsAndLoadsPageOne() {
        searchAndLoadMore(R.id.kw, "Love Letter / Mia Stone", "Only Love / Sara Wells");
    }

    @Test
    public void kugouAndKuwoLeaveOutRowsWhoseSingerFailsAndKugouOnesWithoutDuration() {
        search("rain");
        // Rain Check is in the Kuwo list but not the Kugou one, in line with the Kugou rule on a
        // missing duration; the kuwo reply has no duration field at all.
        assertEquals(Arrays.asList("Love in the Rain / Ivy Hall", "Rain Dance / Ann Lee"), waitForRows(R.id.kg, 1));
        assertEquals(Arrays.asList("Love in the Rain / Ivy Hall", "Rain Dance / Ann Lee", "Rain Check / Dan Wolfe"),
                waitForRows(R.id.kw, 1));
    }

    @Test
    public void listsMadeAfterAKeywordWasSentSearchForIt() {
        // Unlike the click's plain post, a sticky event is kept, so lists created by recreate()
        // can still receive it when they register.
        EventBus.getDefault().postSticky(new A_KeywordsEvent("love"));
        controller.recreate();
        for (int list : LISTS) {
            assertEquals(20, waitForRows(list, 1).size());
        }
    }

    @Test
    public void unreachableServicesShowEachEmptyView() {
        // With the server stopped every request fails to connect, and each list must still end on
        // its empty view.
        services.stop();
        search("love");
        for (int list : LISTS) {
            waitFor(() -> view(list, R.id.empty).getVisibility() == View.VISIBLE);
        }
    }

    private void searchAndLoadMore(int list, String firstRow, String lastRow) {
        search("love");
        List<String> rows = waitForRows(list, 1);
        assertEquals(20, rows.size());
        assertEquals(firstRow, rows.get(0));
        // The kugou reply wraps the keyword in em tags; a "<" in any row would mean the tags
        // reached the screen.
        assertFalse(rows.toString(), rows.toString().contains("<"));

        ((RecyclerView) view(list, R.id.recyclerView)).scrollToPosition(19);
        // Scrolling to row 19, the last of the first 20, makes the list ask for more; the next
        // page brings the total to 23, whose last row is lastRow.
        rows = waitForRows(list, 21);
        assertEquals(23, rows.size());
        assertEquals(lastRow, rows.get(22));
    }

    private void search(String keyword) {
        ((EditText) controller.get().findViewById(R.id.keyword)).setText(keyword);
        controller.get().findViewById(R.id.search).performClick();
    }

    private View view(int list, int id) {
        return controller.get().findViewById(list).findViewById(id);
    }

    /** Waits until the list has at least that many rows, then reads each row as "title / artist". */
    private List<String> waitForRows(int list, int count) {
        RecyclerView recyclerView = (RecyclerView) view(list, R.id.recyclerView);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        waitFor(() -> adapter.getItemCount() >= count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound to a fresh holder through the adapter rather than read from
            // on-screen children, so rows the RecyclerView has not laid out are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.title)).getText() + " / "
                    + ((TextView) holder.itemView.findViewById(R.id.artist)).getText());
        }
        System.out.println(rows);
        return rows;
    }

    private static void waitFor(BooleanSupplier done) {
        // Each round runs main-looper tasks due within 10 ms of Robolectric's clock, then sleeps
        // 10 ms of real time for OkHttp's threads; 500 rounds give about 5 seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
        // Checking once more turns a timeout into a failed test instead of a silent return.
        assertTrue(done.getAsBoolean());
    }
}
