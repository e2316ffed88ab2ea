/*
 * Base class for the tests that run the app under Robolectric against a live Parse server. Before
 * each test, refres goes back to 0. After each test, Parse is pointed at the configured server
 * again and every Messages, Comments and TimeData object there is deleted. Parse is then
 * destroyed, so the next test's Application initializes it afresh. The helpers seed posts, poll a
 * condition while running the main looper, count locally stored objects, start the app, tap rows,
 * follow the TransperentActivity round trip and check the share intents. Tests call them from the
 * test thread, and waitUntil is what lets Parse callbacks reach the UI.
 */
package skr.dropme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Runs the app against the parse-server that server/start.sh starts. Each test seeds the posts it
 * needs and leaves none behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void newProcess() {
        // A new process starts with the sync still to do.
        ParseConstants.refres = 0;
    }

    @After
    public void removeServerData() throws Exception {
        // Pointing back first undoes any pointAt call, such as the unreachable address in one
        // test, so the deletes reach the real server.
        ParseTestAccess.pointAt(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url));
        for (String className : new String[] {"Messages", "Comments", "TimeData"}) {
            // One query per class fetches up to 1000 objects, far more than any test seeds.
            for (ParseObject object : ParseQuery.getQuery(className).setLimit(1000).find()) {
                object.delete();
            }
        }
        // Destroyed last, because the deletes above still need Parse initialized.
        ParseTestAccess.destroy();
    }

    /**
     * Saves a Messages post synchronously, with fields derived from the title: "poem 1" gives post
     * "text of poem 1" and senderName "author of poem 1".
     */
    static ParseObject post(String title, String type, String verified) throws ParseException {
        ParseObject post = new ParseObject("Messages");
        post.put("postTitle", title);
        post.put("post", "text of " + title);
        post.put("senderName", "author of " + title);
        post.put("senderId", "id of " + title);
        post.put("postType", type);
        post.put("postVerified", verified);
        post.save();
        return post;
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up with an AssertionError after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling the main looper runs the callbacks posted to the main thread; without it,
            // conditions that wait on UI updates would not change while the test thread loops.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static int stored(String className) throws ParseException {
        // Counts only what is pinned on the device, not what is on the server.
        return ParseQuery.getQuery(className).fromLocalDatastore().count();
    }

    /** Starts the app as its launcher does and waits until the post list shows `rows` rows. */
    static MainActivity startApp(final int rows) throws Exception {
        // setup() runs create, start and resume, which starts the fragment's load.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> {
            ListAdapter adapter = postList(activity).getListAdapter();
            // The adapter stays null until the first load sets it.
            return adapter != null && adapter.getCount() == rows;
        });
        return activity;
    }

    /** Taps a row of the post list and hands back the intent that it starts. */
    static Intent tapRow(MainActivity activity, int row) {
        // The click starts an activity, which the shadow records instead of launching.
        postList(activity).getListView().performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the list to start TransperentActivity, which closes at once, and resumes the list. */
    static void returnFrom(ActivityController<MainActivity> app) throws Exception {
        // The start comes from a callback, so the test waits for it rather than reading it at
        // once.
        waitUntil(() -> shadowOf(app.get()).peekNextStartedActivity() != null);
        Intent transparent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(TransperentActivity.class.getName(), transparent.getComponent().getClassName());
        // Building TransperentActivity runs its onCreate, which calls finish, so isFinishing must
        // be true.
        assertTrue(open(TransperentActivity.class, transparent).get().isFinishing());
        // Pausing and resuming the list plays the return to it once the see-through activity has
        // closed.
        app.pause().resume();
    }

    /** Taps the two share buttons of a post's screen and checks what they hand on. */
    static void assertSharesPost(Activity view, String title) {
        view.findViewById(R.id.wtsp).performClick();
        Intent whatsapp = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        String text = whatsapp.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the title, a blank line and the post text, e.g. "a
        // poem\n\ntext of a poem\n", and contains the author.
        assertTrue(text.startsWith(title + "\n\ntext of " + title + "\n"));
        assertTrue(text.contains("author of " + title));

        view.findViewById(R.id.fb).performClick();
        Intent gmail = shadowOf(view).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
        // The second share intent must carry exactly the same text as the first.
        assertEquals(text, gmail.getStringExtra(Intent.EXTRA_TEXT));
    }

    static PostFragment postList(MainActivity activity) {
        // MainActivity adds PostFragment into android.R.id.content, so the fragment is found by
        // that id.
        return (PostFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // Runs the activity through setup with the given intent, the way the recorded start would
        // have opened it.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
