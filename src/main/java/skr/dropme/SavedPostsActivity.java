/*
 * Lists the posts pinned on the device under LocalData and opens one when it is tapped. Each
 * resume queries the local datastore in the background, keeps the result in mPosts and shows one
 * row per post: the title and the author on two lines. A tap takes the post at the same position
 * in mPosts, copies its fields into a Bundle and passes it as the "bundle" extra to
 * ViewLocalPostActivity. The rows and mPosts come from the same result, so a row's position is its
 * index in mPosts.
 */
package skr.dropme;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * Lists the posts that ViewPostActivity saved on the device (LocalData in the local datastore).
 * Tapping a row opens ViewLocalPostActivity.
 */
public class SavedPostsActivity extends ListActivity {
    /**
     * Last query result in row order; null until the first query answers successfully.
     */
    protected List<ParseObject> mPosts;

    @Override
    protected void onResume() {
        super.onResume();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("LocalData");
        // Reads only what is pinned on this device, not the server.
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> saved, ParseException e) {
                if (e == null) {
                    mPosts = saved;
                    String[] postName = new String[saved.size()];
                    int i = 0;
                    for (ParseObject post : saved) {
                        // Two lines per row, e.g. "poem 1\nauthor of poem 1" for a seeded post
                        // titled "poem 1".
                        postName[i] = post.getString("postTitle") + "\n" + post.getString("author");
                        i++;
                    }
                    setListAdapter(new ArrayAdapter<String>(SavedPostsActivity.this,
                            android.R.layout.simple_list_item_1, postName));
                }
            }
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes mPosts directly because the row array was built from the same list, in
        // the same order.
        ParseObject post = mPosts.get(position);

        // These keys are the ones ViewLocalPostActivity receives through the "bundle" extra.
        Bundle args = new Bundle();
        args.putString("post", post.getString("post"));
        args.putString("postId", post.getString("postId"));
        args.putString("author", post.getString("author"));
        args.putString("postTitle", post.getString("postTitle"));
        args.putString("senderId", post.getString("senderId"));
        Intent intent = new Intent(this, ViewLocalPostActivity.class);
        intent.putExtra("bundle", args);
        startActivity(intent);
    }
}
