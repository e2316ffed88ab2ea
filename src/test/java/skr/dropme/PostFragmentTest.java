/*
 * Tests PostFragment's sync and its list against the running server, through MainActivity. The
 * cases cover the first run pinning the ten newest verified posts and a TimeData marker, and a
 * later start pinning only posts newer than the marker. They also cover an empty server, stored
 * posts with no marker, leaving before the sync answers, an unreachable server, the type filter
 * buttons and a row tap. Setting ParseConstants.refres to 0 before building another MainActivity
 * makes that start sync again, as a new process would.
 */
package skr.dropme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostFragmentTest extends ServerTest {

    @Test
    public void firstRunListsTheTenNewestVerifiedPosts() throws Exception {
        List<ParseObject> verified = new ArrayList<ParseObject>();
        for (int i = 1; i <= 12; i++) {
            verified.add(post("post " + i, "poem", "1"));
        }
        // postVerified "0" keeps this post out of the list even though it is the newest on the
        // server.
        post("unverified", "poem", "0");

        MainActivity activity = startApp(10);
        waitUntil(() -> stored("Messages") == 10);

        ListAdapter adapter = postList(activity).getListAdapter();
        // Newest first: row 0 is post 12 and row 9 is post 3, so posts 1 and 2 fall outside the
        // ten.
        for (int row = 0; row < 10; row++) {
            assertEquals("post " + (12 - row), ((ParseObject) adapter.getItem(row)).getString("postTitle"));
        }
        View row = adapter.getView(0, null, null);
        assertEquals("post 12", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        assertEquals("author of post 12", ((TextView) row.findViewById(R.id.addressText)).getText().toString());
        // The marker holds the createdAt of the newest pinned post, here verified.get(11), which
        // is post 12.
        ParseObject marker = ParseQuery.getQuery("TimeData").fromLocalDatastore().getFirst();
        assertEquals(verified.get(11).getCreatedAt(), marker.getDate("date"));
    }

    @Test
    public void laterStartPinsTheNewPostsAndMovesTheMarker() throws Exception {
        for (int i = 1; i <= 10; i++) {
            post("post " + i, "poem", "1");
        }
        startApp(10);
        waitUntil(() -> stored("Messages") == 10);
        post("post 11", "poem", "1");
        // The marker is expected to reach this post's createdAt even though its type differs from
        // the others.
        ParseObject newest = post("post 12", "article", "1");

        ParseConstants.refres = 0;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Posts 11 and 12 came after the marker, so the toast counts 2.
        waitUntil(() -> ShadowToast.showedToast("2 new post added"));
        Object shown = postList(app.get()).getListAdapter().getItem(0);
        // The bundle that a tap sends carries the title of the row shown at that position.
        assertEquals(((ParseObject) shown).getString("postTitle"),
                tapRow(app.get(), 0).getBundleExtra("bundle").getString("postTitle"));
        waitUntil(() -> stored("Messages") == 12);
        ParseObject marker = ParseQuery.getQuery("TimeData").fromLocalDatastore().getFirst();
        // The marker read from the local store may not carry an objectId yet, so its date is
        // compared only once it does.
        waitUntil(() -> marker.getObjectId() != null);
        assertEquals(newest.getCreatedAt(), marker.getDate("date"));

        returnFrom(app);
        // After the TransperentActivity round trip, the list shows all twelve stored posts.
        waitUntil(() -> postList(app.get()).getListAdapter().getCount() == 12);

        ParseConstants.refres = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        // A third start with nothing new on the server ends with the up-to-date toast.
        waitUntil(() -> ShadowToast.showedToast("No new post\nyou are updated"));
    }

    @Test
    public void firstRunOnAnEmptyServerLoadsOnTheNextStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for refres to reach 2 lets the empty first sync end before any post exists; the
        // next start must then list the post.
        waitUntil(() -> ParseConstants.refres == 2);
        post("post 1", "poem", "1");
        startApp(1);
    }

    @Test
    public void storedPostsWithoutAMarkerStillShow() throws Exception {
        // pin() stores the post on the device without any TimeData marker, and startApp must still
        // reach one row.
        post("post 1", "poem", "1").pin();
        startApp(1);
        // The pause and the idle give late callbacks time to run, so a failure in them shows up
        // inside this test.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingBeforeTheSyncAnswersSyncsOnTheNextStart() throws Exception {
        post("post 1", "poem", "1");
        startApp(1);
        waitUntil(() -> stored("Messages") == 1);

        ParseConstants.refres = 0;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        PostFragment list = postList(app.get());
        // Once the fragment has read the stored marker, the activity is destroyed before the
        // sync's answer is handled.
        waitUntil(() -> list.markerDate != null);
        app.pause().stop().destroy();
        // The next start must still sync and, with nothing new, show the up-to-date toast.
        startApp(1);
        waitUntil(() -> ShadowToast.showedToast("No new post\nyou are updated"));
    }

    @Test
    public void syncWithoutTheServerSaysSo() throws Exception {
        post("post 1", "poem", "1");
        startApp(1);
        waitUntil(() -> stored("Messages") == 1);

        // Points Parse at a local address where the request fails, so the sync takes its error
        // branch; removeServerData points it back afterwards.
        ParseTestAccess.pointAt("http://localhost:9/parse/");
        ParseConstants.refres = 0;
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast().trim()));
    }

    @Test
    public void filtersListTheMatchingStoredPosts() throws Exception {
        post("poem 1", "poem", "1");
        post("article 1", "article", "1");
        post("poem 2", "poem", "1");
        MainActivity activity = startApp(3);
        waitUntil(() -> stored("Messages") == 3);

        // Each filter lists the matching stored posts, newest first: poem gives poem 2 then poem
        // 1, article gives article 1, and all gives all three.
        activity.findViewById(R.id.button_poem).performClick();
        waitUntil(() -> titles(activity).equals(Arrays.asList("poem 2", "poem 1")));
        activity.findViewById(R.id.button_article).performClick();
        waitUntil(() -> titles(activity).equals(Arrays.asList("article 1")));
        activity.findViewById(R.id.button_all).performClick();
        waitUntil(() -> titles(activity).equals(Arrays.asList("poem 2", "article 1", "poem 1")));
    }

    @Test
    public void tapOnARowShowsThatPost() throws Exception {
        post("poem 1", "poem", "1");
        post("poem 2", "poem", "1");
        MainActivity activity = startApp(2);

        // Row 1 is the older post, poem 1, because the list is newest first.
        ViewPostActivity view = open(ViewPostActivity.class, tapRow(activity, 1)).get();
        assertEquals("poem 1\nauthor : author of poem 1\n\ntext of poem 1",
                ((TextView) view.findViewById(R.id.post_box)).getText().toString());
    }

    /**
     * Collects the postTitle of each row in row order, for comparison with the expected lists.
     */
    private static List<String> titles(MainActivity activity) {
        ListAdapter adapter = postList(activity).getListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int row = 0; row < adapter.getCount(); row++) {
            titles.add(((ParseObject) adapter.getItem(row)).getString("postTitle"));
        }
        return titles;
    }
}
