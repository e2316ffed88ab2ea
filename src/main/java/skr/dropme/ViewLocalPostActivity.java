/*
 * Shows one post passed in by intent and lets the user send it onward as plain text. onCreate
 * binds the text box and the two share buttons. onResume fills post, postId, author, postTitle and
 * senderId from the Bundle extra "bundle" and shows them. The click handlers build their message
 * from those fields, which onResume sets before any tap can arrive.
 */
package skr.dropme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ViewLocalPostActivity extends Activity {
    TextView postBox;
    String post,postId,author,postTitle,senderId;
    ImageButton wtsp,fb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_local_post);
        postBox = findViewById(R.id.post_box);
        wtsp = findViewById(R.id.wtsp);
        fb = findViewById(R.id.fb);

        wtsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text is the title, a blank line and the post, followed by a fixed footer
                // that names the author twice.
                sendIntent.putExtra(Intent.EXTRA_TEXT,postTitle +"\n\n"+post+"\n"+"\n=============\n"+"मराठमोळी सूचना:\n"+"वरील post "+author+" यांनी लिहलेली आहे. Forward करताना "+author+" यांचे नाव वगळू नये हि विनंती ."+
                        "\n\n=============\nShared via मराठमोळी"+" App\n"+ "https://play.google.com/store/apps/details?id=skr.dropme");
                sendIntent.setType("text/plain");
                // setPackage limits the send to that one package. If it is not installed, no
                // activity matches and startActivity throws ActivityNotFoundException.
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);
            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setType("plain/text");
                // Targets one mail compose activity by explicit component. It sends the same text
                // as the other button, and the subject is put again below.
                sendIntent.setClassName("com.google.android.gm","com.google.android.gm.ComposeActivityGmail");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sent from मराठमोळी ");
                sendIntent.putExtra(Intent.EXTRA_TEXT,postTitle +"\n\n"+post+"\n"+"\n=============\n"+"मराठमोळी सूचना:\n"+"वरील post "+author+" यांनी लिहलेली आहे. Forward करताना "+author+" यांचे नाव वगळू नये हि विनंती ."+
                        "\n\n=============\nShared via मराठमोळी"+" App\n"+ "https://play.google.com/store/apps/details?id=skr.dropme");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Sent from मराठमोळी ");

                startActivity(sendIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();


        // The launching intent must carry a Bundle under "bundle"; the fields are read again on
        // every resume.
        Bundle bundle = getIntent().getParcelableExtra("bundle");
        post = bundle.getString("post");
        postId = bundle.getString("postId");
        author = bundle.getString("author");
        postTitle = bundle.getString("postTitle");
        senderId = bundle.getString("senderId");
        // Lets long post text scroll inside the TextView itself.
        postBox.setMovementMethod(new ScrollingMovementMethod());

        postBox.setText(postTitle+"\n"+"author : "+author+"\n"+"\n"+post);


    }

}
