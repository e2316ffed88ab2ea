/*
 * Tests MainActivity's two menu items against the running server. The refresh test starts the app
 * with one verified post and adds a second. It then picks Refresh and follows the
 * TransperentActivity round trips until the toast, the stored count and the list all show two
 * posts. The saved-posts test saves both posts from their ViewPostActivity screens, opens the
 * saved list, taps the row for poem 1 and checks the local post screen and its share intents.
 * choose builds the real options menu, so items are found by their shown titles.
 */
package skr.dropme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityMenuTest extends ServerTest {

    @Test
    public void refreshFetchesThePostsAddedSince() throws Exception {
        post("post 1", "poem", "1");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the first sync to pin post 1 makes post 2 the only one newer than the stored
        // marker.
        waitUntil(() -> stored("Messages") == 1);
        post("post 2", "poem", "1");

        // Refresh sets refres to 0 and starts TransperentActivity; returnFrom closes it and
        // resumes the list, which starts the new sync.
        choose(app.get(), "Refresh");
        returnFrom(app);
        waitUntil(() -> ShadowToast.showedToast("1 new post added"));
        waitUntil(() -> stored("Messages") == 2);
        // A second round trip: the sync starts TransperentActivity again, and that resume is the
        // one that lists the newly pinned post.
        returnFrom(app);
        waitUntil(() -> postList(app.get()).getListAdapter().getCount() == 2);
    }

    @Test
    public void savedPostsOpenAndShareASavedPost() throws Exception {
        post("poem 1", "poem", "1");
        post("poem 2", "poem", "1");
        MainActivity activity = startApp(2);
        // Each pass opens a post, taps its save button and waits until LocalData holds row + 1
        // posts, so both saves are done before the saved list is read.
        for (int row = 0; row < 2; row++) {
            open(ViewPostActivity.class, tapRow(activity, row)).get().findViewById(R.id.localsave).performClick();
            // A final copy, because the lambda cannot capture the changing loop variable.
            final int saved = row + 1;
            waitUntil(() -> stored("LocalData") == saved);
        }

        choose(activity, "Saved posts");
        SavedPostsActivity savedPosts = open(SavedPostsActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        waitUntil(() -> savedPosts.getListAdapter() != null && savedPosts.getListAdapter().getCount() == 2);
        ListAdapter rows = savedPosts.getListAdapter();
        // The local query sets no order, so the row holding poem 1 is found first and that row is
        // tapped.
        int row = "poem 1\nauthor of poem 1".equals(rows.getItem(0)) ? 0 : 1;
        assertEquals("poem 1\nauthor of poem 1", rows.getItem(row));
        savedPosts.getListView().performItemClick(null, row, row);

        ViewLocalPostActivity view = open(ViewLocalPostActivity.class, shadowOf(savedPosts).getNextStartedActivity()).get();
        assertEquals("poem 1\nauthor : author of poem 1\n\ntext of poem 1",
                ((TextView) view.findViewById(R.id.post_box)).getText().toString());
        assertSharesPost(view, "poem 1");
    }

    /** Picks the menu item with that title from the menu that the activity makes. */
    private static void choose(MainActivity activity, String title) {
        // A PopupMenu supplies a Menu that onCreateOptionsMenu can inflate into without a real
        // action bar.
        Menu menu = new PopupMenu(activity, null).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
