/*
 * Shows one post passed in through the launching intent and offers four actions on it: pin a copy
 * to the Parse local datastore, open its comments, or share its text through two send intents.
 * onResume copies the post's strings from the intent's "bundle" extra into the fields, and every
 * click handler registered in onCreate reads those fields. Because onResume always runs before the
 * screen takes input, the handlers see filled values.
 */
package skr.dropme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class ViewPostActivity extends Activity {
    TextView postBox;
    Button cmnt;
    ImageButton wtsp,fb;

    /**
     * Filled in onResume from the intent bundle, then read by the save, comment and share
     * handlers. A key missing from the bundle leaves its field null.
     */
    String postTitle, post, postId, author, senderId;

    Button localSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_post);


        postBox = findViewById(R.id.post_box);
        cmnt = findViewById(R.id.cmntbtn);
        wtsp = findViewById(R.id.wtsp);
        fb = findViewById(R.id.fb);


        localSave = findViewById(R.id.localsave);
        localSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ParseQuery<ParseObject> query = ParseQuery.getQuery("LocalData");
                // Only the on-device datastore is searched, so the duplicate check below sees
                // posts pinned on this device and nothing on the server.
                query.fromLocalDatastore();
                query.whereEqualTo("postId", postId);

                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> savedPosts, ParseException e) {

                        // A new LocalData object is pinned only when none with this postId exists
                        // in the local datastore. Tapping save on an already saved post shows
                        // "Already saved" instead of storing a second copy. A failed lookup shows
                        // "Error!!".
                        if (e != null) {
                            Toast.makeText(getApplicationContext(), "Error!!", Toast.LENGTH_SHORT).show();
                        } else if(savedPosts.size() == 0) {
                            // The new object carries exactly the five strings the activity holds,
                            // with postId as the key the lookup above matches on.
                            ParseObject localdata = new ParseObject("LocalData");

                            localdata.put("postTitle", postTitle);
                            localdata.put("post", post);
                            localdata.put("postId", postId);
                            localdata.put("author", author);
                            localdata.put("senderId", senderId);

                            // Pinning writes to the local datastore only. The toast reports the
                            // outcome after the background write ends.
                            localdata.pinInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {

                                        Toast.makeText(getApplicationContext(), "Post Saved!!", Toast.LENGTH_SHORT).show();

                                    } else {

                                        Toast.makeText(getApplicationContext(), "Error!!", Toast.LENGTH_SHORT).show();

                                    }


                                }
                            });
                        }else{

                            Toast.makeText(getApplicationContext(), "Already saved", Toast.LENGTH_LONG).show();

                        }

                    }
                });




            }
        });

        cmnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent postint = new Intent(ViewPostActivity.this, Comments.class);
                // Comments receives only the id, title and sender, wrapped in a nested Bundle
                // under the "bundle" key. This is the same shape onResume reads here, so the
                // receiver must unwrap it the same way.
                Bundle bundle = new Bundle();

                bundle.putString("postId", postId);
                bundle.putString("postTitle", postTitle);
                bundle.putString("senderId", senderId);


                postint.putExtra("bundle", bundle);
                startActivity(postint);
            }
        });

        wtsp.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text is the title, a blank line and the body, then a fixed footer that names
                // the author twice and ends with the app's store listing. The author is
                // concatenated as is, so a null author appears as "null".
                sendIntent.putExtra(Intent.EXTRA_TEXT, postTitle + "\n\n" + post + "\n"+"\n=============\n"+"मराठमोळी सूचना:\n"+"वरील post "+author+" यांनी लिहलेली आहे. Forward करताना "+author+" यांचे नाव वगळू नये हि विनंती ."+ "\n\n"+ "=============\n"+"Shared via मराठमोळी App"+"\n"+"https://play.google.com/store/apps/details?id=skr.dropme");
                sendIntent.setType("text/plain");
                // Setting the package sends the intent to that single app only. If it is not
                // installed, startActivity throws ActivityNotFoundException.
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);

            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("plain/text");
                // An explicit component targets one mail app's compose screen, and it carries the
                // same body text as the other share button.
                sendIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sent from मराठमोळी ");
                sendIntent.putExtra(Intent.EXTRA_TEXT, postTitle + "\n\n" + post + "\n"+"\n=============\n"+"मराठमोळी सूचना:\n"+"वरील post "+author+" यांनी लिहलेली आहे. Forward करताना "+author+" यांचे नाव वगळू नये हि विनंती ."+ "\n\n"+ "=============\n"+"Shared via मराठमोळी App"+"\n"+"https://play.google.com/store/apps/details?id=skr.dropme");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sent from मराठमोळी ");
                startActivity(sendIntent);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        Intent postint = getIntent();
        // The extra is read as a Parcelable because it was stored as a nested Bundle. A caller
        // that omits it leaves this null, and the next line then fails.
        Bundle bundle = postint.getParcelableExtra("bundle");


        // Reading happens on every resume, so the fields are reloaded whenever the activity
        // returns to the foreground. The values come from the same launching intent each time.
        post = bundle.getString("post");
        postId = bundle.getString("postId");
        author = bundle.getString("author");
        postTitle = bundle.getString("postTitle");
        senderId = bundle.getString("senderId");


        // The movement method makes the TextView scroll its own content, so long posts can be
        // read.
        postBox.setMovementMethod(new ScrollingMovementMethod());
        postBox.setText(postTitle+"\n"+
                "author : "+author+"\n\n"+post);
    }
}
