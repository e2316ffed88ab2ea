/*
 * Tests the buttons of ViewPostActivity against the running server, each on a screen opened by
 * tapping the only row of a one-post list. Saving twice must keep one LocalData copy and answer
 * the second tap with "Already saved". The comment test opens Comments with the intent from the
 * comment button and sends one comment. It then reopens Comments with the same intent to see that
 * comment listed, and checks that a blank comment is not sent. The share test reuses
 * assertSharesPost.
 */
package skr.dropme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewPostActivityTest extends ServerTest {

    private ViewPostActivity openPost() throws Exception {
        post("a poem", "poem", "1");
        // Seeds one verified poem, starts the app, taps row 0 and opens the screen from the
        // recorded intent.
        return open(ViewPostActivity.class, tapRow(startApp(1), 0)).get();
    }

    @Test
    public void saveKeepsOneCopyOnTheDevice() throws Exception {
        ViewPostActivity view = openPost();

        view.findViewById(R.id.localsave).performClick();
        waitUntil(() -> ShadowToast.showedToast("Post Saved!!"));
        // The stored copy's post field is the text seeded for that title.
        assertEquals("text of a poem", ParseQuery.getQuery("LocalData").fromLocalDatastore().getFirst().getString("post"));
        view.findViewById(R.id.localsave).performClick();
        waitUntil(() -> ShadowToast.showedToast("Already saved"));
        // The second tap adds nothing, so exactly one copy is stored.
        assertEquals(1, stored("LocalData"));
    }

    @Test
    public void commentsAreSentAndListedForThatPost() throws Exception {
        ViewPostActivity view = openPost();
        view.findViewById(R.id.cmntbtn).performClick();
        // This intent carries the "bundle" extra that Comments reads in onResume.
        Intent intent = shadowOf(view).getNextStartedActivity();

        Comments comments = open(Comments.class, intent).get();
        assertEquals("a poem", ((TextView) comments.findViewById(R.id.comment_title)).getText().toString());
        ((EditText) comments.findViewById(R.id.comment_text)).setText("nice");
        comments.findViewById(R.id.comment_send).performClick();
        waitUntil(() -> shownComments(comments) == 1);

        // A new activity from the same intent fills its list only from its own query, so seeing
        // the comment there shows it reached the server.
        Comments reopened = open(Comments.class, intent).get();
        waitUntil(() -> shownComments(reopened) == 1);
        ListView list = reopened.findViewById(R.id.comment_list);
        assertEquals("nice", list.getAdapter().getItem(0));

        ((EditText) reopened.findViewById(R.id.comment_text)).setText("  ");
        // The box holds only spaces, which Comments trims to nothing and does not send.
        reopened.findViewById(R.id.comment_send).performClick();
        // A fixed pause rather than a condition, because nothing visible changes when the send is
        // dropped.
        Thread.sleep(500);
        // This count asks the server, so 1 means only "nice" was saved.
        assertEquals(1, ParseQuery.getQuery("Comments").count());
    }

    @Test
    public void sharesHandThePostToWhatsAppAndGmail() throws Exception {
        ViewPostActivity view = openPost();

        assertSharesPost(view, "a poem");
    }

    private static int shownComments(Comments comments) {
        ListView list = comments.findViewById(R.id.comment_list);
        // Zero until the first load has set an adapter.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
