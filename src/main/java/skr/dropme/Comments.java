/*
 * Shows the comments stored on the Parse server for one post and sends new ones. onResume reads
 * postId, postTitle and senderId from the "bundle" extra, sets the title and calls loadComments.
 * loadComments queries the Comments class for that postId, oldest first, and fills the list with
 * each comment's text. The send button saves a new Comments object with the same postId and
 * senderId in the background. Once the save succeeds, it clears the box and calls loadComments
 * again, so the new comment appears as the last row. The click handler reads the fields that
 * onResume fills, and a click can only arrive after onResume has run.
 */
package skr.dropme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments on one post, oldest first, and a box to add one. The post comes in the "bundle"
 * extra that ViewPostActivity's comment button puts there (postId, postTitle, senderId).
 */
public class Comments extends Activity {
    TextView title;
    ListView commentList;
    EditText commentText;
    Button send;

    /**
     * Filled again on each resume; postId decides both where a new comment is saved and which
     * comments are listed.
     */
    String postId, postTitle, senderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        title = findViewById(R.id.comment_title);
        commentList = findViewById(R.id.comment_list);
        commentText = findViewById(R.id.comment_text);
        send = findViewById(R.id.comment_send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a box holding only spaces, such as "  ", has length 0 and
                // is dropped here without any request to the server.
                String text = commentText.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                ParseObject comment = new ParseObject("Comments");
                comment.put("postId", postId);
                comment.put("comment", text);
                comment.put("senderId", senderId);
                // The save runs off the main thread; e is null on success, and only then is the
                // box cleared and the list reloaded.
                comment.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            commentText.setText("");
                            Toast.makeText(getApplicationContext(), "Comment added", Toast.LENGTH_SHORT).show();
                            // Reloading the whole list rather than adding one row keeps the rows
                            // in the server's createdAt order.
                            loadComments();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than in onCreate, so every resume takes the values again and reloads
        // the list.
        Bundle bundle = getIntent().getParcelableExtra("bundle");
        postId = bundle.getString("postId");
        postTitle = bundle.getString("postTitle");
        senderId = bundle.getString("senderId");

        title.setText(postTitle);
        loadComments();
    }

    void loadComments() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Comments");
        query.whereEqualTo("postId", postId);
        // Oldest first, so the newest comment is the last row.
        query.addAscendingOrder("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> comments, ParseException e) {
                if (e == null) {
                    List<String> texts = new ArrayList<String>();
                    // Only each comment's text is shown; the stored senderId is not.
                    for (ParseObject comment : comments) {
                        texts.add(comment.getString("comment"));
                    }
                    // A new adapter replaces the old one on each load, so the list shows exactly
                    // the last query result.
                    commentList.setAdapter(new ArrayAdapter<String>(Comments.this,
                            android.R.layout.simple_list_item_1, texts));
                } else {
                    // Any query failure is reported with this message and leaves the rows from the
                    // last successful load in place.
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
