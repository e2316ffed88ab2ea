/*
 * Shows the Messages posts held in the Parse local datastore and keeps that store in step with the
 * server. Each onResume reads the local Messages first. With none stored, it fetches the ten
 * newest verified posts, pins them and records the newest createdAt in a TimeData object. With
 * posts stored and ParseConstants.refres still 0, it shows them, asks the server only for verified
 * posts newer than that TimeData date, pins those, moves the date forward and reloads the list.
 * The poem, article and all buttons re-filter the local store, and onListItemClick opens the
 * tapped entry of mPosts in ViewPostActivity.
 */
package skr.dropme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

public class PostFragment extends ListFragment{
    public static final String TAG = EditFriendsActivity.class.getSimpleName();
    String verify;
    protected ParseUser mCurrentUser;
    protected List<ParseUser> mUsers;
    /**
     * The list last handed to the adapter. onListItemClick indexes into it by position, so each
     * path that sets an adapter first sets mPosts to that same list.
     */
    protected List<ParseObject> mPosts;
    protected ParseRelation<ParseUser> mFriendsRelation;
    protected List<ParseUser> mFriends;
    protected String[] usernames;
    /**
     * Non-cancelable dialog shown only on the first-run path, while the server query runs.
     */
    private ProgressDialog pDialog;
    Button poem,article,all;
    /**
     * markerDate is the TimeData date read before a sync; newMarkerDate and date are the newest
     * fetched createdAt values that become the next marker.
     */
    Date date,markerDate,newMarkerDate;
    /**
     * Object id of the local TimeData entry, kept so the entry can be fetched again by id and its
     * date moved forward.
     */
    String dateobjid;

    @Override
public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

    // ListFragment needs this layout to hold a ListView with the id android.R.id.list for
    // getListView and setListAdapter to work.
    View rootView = inflater.inflate(R.layout.fragment_post, container, false);
    // Kept as fields because onResume attaches their click listeners.
    poem = rootView.findViewById(R.id.button_poem);
    article = rootView.findViewById(R.id.button_article);
    all = rootView.findViewById(R.id.button_all);



return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();

        // Reads every pinned Messages object, newest first. The result picks one of three paths:
        // an empty store, the first sync of the process, or a local-only display.
        final ParseQuery<ParseObject> queryMain = ParseQuery.getQuery("Messages");
        queryMain.fromLocalDatastore();
        queryMain.addDescendingOrder("createdAt");

        queryMain.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> postslocal, ParseException e) {
                // A fragment that has left its activity shows nothing; the next resume reads again.
                if (e == null && getActivity() != null) {
                    mPosts = postslocal;
                    // Zero here sends the code to the first-run server fetch in the outer else
                    // branch.
                    ParseConstants.mPostSize = mPosts.size();
                    if (ParseConstants.mPostSize != 0) {


                        // refres starts at 0, and this class only ever sets it to 2. Once any
                        // server reply reaches an attached fragment, later resumes take the
                        // local-only branch. If the TimeData read fails, refres stays 0 and the
                        // next resume tries again.
                        if(ParseConstants.refres == 0 && ParseConstants.mPostSize!=0)
                        {
                            String[] postName = new String[postslocal.size()];

                            int i = 0;
                            for (ParseObject message : postslocal) {
                                postName[i] = message.getString("postTitle")+"\n"+":"
                                        + message.getString("senderName");
                                i++;
                            }

                            // The local list is shown right away, before the server check below
                            // returns.
                            // create the array adapter for list view
                            setListAdapter(new UserAdapter(getListView().getContext(), mPosts));


                            Toast.makeText(getActivity(),
                                    "Retriving Posts...", Toast.LENGTH_SHORT).show();
                            // TimeData holds the createdAt of the newest synced post under "date",
                            // and the first entry is used. In this class, Messages are pinned only
                            // after a TimeData pin succeeds, so a non-empty local store comes with
                            // a TimeData entry. Without one, or if the read fails, there is no sync.
                            ParseQuery<ParseObject> markerQuery = ParseQuery.getQuery("TimeData");
                            markerQuery.fromLocalDatastore();
                            markerQuery.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> datelist, ParseException e) {
                                    if (e != null || datelist.isEmpty()) return;
                                    ParseObject dateobj = datelist.get(0);
                                    // The marker is the createdAt of the newest post already
                                    // pinned.
                                    markerDate= dateobj.getDate("date");
                                    dateobjid = dateobj.getObjectId();

                                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Messages");
                                    // Strict greater-than keeps the post whose createdAt equals
                                    // the marker from being fetched and pinned twice. postVerified
                                    // is compared as the string "1", not as a number.
                                    query.whereGreaterThan("createdAt", markerDate);
                                    query.whereEqualTo("postVerified","1");
                                    query.addDescendingOrder("createdAt");

                                    query.findInBackground(new FindCallback<ParseObject>() {

                                        @Override
                                        public void done(List<ParseObject> posts, ParseException e) {
                                            // A fragment that has left syncs again on its next resume.
                                            if (getActivity() == null) return;
                                            // Set before the error check, so a failed request also
                                            // stops later resumes from syncing.
                                            ParseConstants.refres = 2;
                                            if (e == null)

                                            {

                                                if (posts.size() == 0) {
                                                    Toast.makeText(getActivity(),
                                                            "No new post\nyou are updated", Toast.LENGTH_LONG)
                                                            .show();

                                                } else {
                                                    // Example: with a marker of 10:00 and verified
                                                    // server posts at 10:05 and 10:20, posts is [10:20,
                                                    // 10:05], the toast reads "2 new post added" and
                                                    // newMarkerDate becomes 10:20.
                                                    Toast.makeText(
                                                            getActivity(),
                                                            posts.size()
                                                                    + " new post added",
                                                            Toast.LENGTH_LONG)
                                                            .show();


                                                    // mPosts stays the list being shown until the
                                                    // local re-query below replaces both.
                                                    ParseConstants.mLocal = posts;
                                                    // Pins the new posts so later local queries,
                                                    // including the re-query below, can return them.
                                                    ParseObject.pinAllInBackground(ParseConstants.mLocal);
                                                    // The newest post's createdAt (index 0 in descending
                                                    // order) becomes the new marker that the next sync
                                                    // compares against.
                                                    newMarkerDate = posts.get(0).getCreatedAt();
                                                    ParseQuery<ParseObject> markerQuery = ParseQuery.getQuery("TimeData").fromLocalDatastore();
                                                    // Fetches the same TimeData entry from the local
                                                    // store by its id and puts the new marker on it.
                                                    // TransperentActivity is started after this callback
                                                    // whether or not the fetch succeeded.
                                                    markerQuery.getInBackground(dateobjid, new GetCallback<ParseObject>() {
                                                        public void done(ParseObject dateobj, ParseException e) {
                                                            if (e == null) {
                                                                dateobj.put("date", newMarkerDate);
                                                                dateobj.saveInBackground();
                                                            }
                                                            if (getActivity() == null) return;
                                                            Intent intent = new Intent(getActivity(), TransperentActivity.class);
                                                            startActivity(intent);

                                                        }
                                                    });
                                                    // The local store is read again so that the list,
                                                    // mPosts and mPostSize cover both old and new posts.
                                                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Messages");
                                                    query.fromLocalDatastore();
                                                    query.addDescendingOrder("createdAt");
                                                    query.findInBackground(new FindCallback<ParseObject>() {
                                                        @Override
                                                        public void done(List<ParseObject> postlocal, ParseException e) {
                                                            if (e == null && getActivity() != null) {
                                                                mPosts = postlocal;
                                                                ParseConstants.mPostSize = mPosts.size();
                                                                setListAdapter(new UserAdapter(getListView().getContext(), mPosts));
                                                            }
                                                        }
                                                    });
                                                }

                                            } else {

                                                // Any server error on this path is reported with the
                                                // same connection message.
                                                Toast.makeText(getActivity(),
                                                        "No internet connection ",
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                }
                            });


                        }
                        else

                        {

                            // Taken once refres is no longer 0: the local posts are shown without
                            // contacting the server.
                            String[] postName = new String[postslocal.size()];
                            int i = 0;
                            for (ParseObject message : postslocal) {
                                postName[i] = message.getString("postTitle") + "\n" + ":"
                                        + message.getString("senderName");
                                i++;
                            }
                            // create the array adapter for list view
                            setListAdapter(new UserAdapter(getListView().getContext(), mPosts));
                        }

                    } else {
                        // getActivity() was checked non-null in the enclosing callback, so
                        // building the dialog from it is sound here.
                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage(getActivity().getString(R.string.please_wait_marathi));
                        pDialog.setCancelable(false);
                        pDialog.show();
                        ParseQuery<ParseObject> firstRunQuery = new ParseQuery<ParseObject>("Messages");
                        firstRunQuery.whereEqualTo("postVerified", "1");
                        // Example: with 25 verified posts on the server, the 10 newest are fetched
                        // and the newest createdAt becomes the marker. The other 15 are older than
                        // that marker, so the later greater-than sync in this class does not fetch
                        // them.
                        firstRunQuery.setLimit(10);
                        firstRunQuery.addDescendingOrder("createdAt");
                        firstRunQuery.findInBackground(new FindCallback<ParseObject>() {

                            @Override
                            public void done(List<ParseObject> posts, ParseException e) {
                                if (getActivity() == null) return;
                                ParseConstants.refres = 2;

                                pDialog.dismiss();
                                // With no verified post on the server there is no marker yet, so the
                                // next resume runs this first-run path again.
                                if (e == null && !posts.isEmpty()) {
                                    mPosts = posts;
                                    ParseConstants.mLocal = posts;

                                    // Index 0 is the newest post because of the descending order,
                                    // so its createdAt is the starting marker.
                                    date = mPosts.get(0).getCreatedAt();
                                    ParseObject timedata = new ParseObject("TimeData");
                                    timedata.put("date",date);
                                    // The posts are pinned only after the TimeData pin succeeds,
                                    // which keeps the rule noted at the TimeData read above.
                                    timedata.pinInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // The list is still shown below even if the TimeData
                                            // pin failed; only the pinning of posts depends on it.
                                            if (e == null) ParseObject.pinAllInBackground(ParseConstants.mLocal);
                                            if (getActivity() == null) return;
                                            Toast.makeText(
                                                    getActivity(),
                                                    "Press Refresh to get all posts",
                                                    Toast.LENGTH_LONG).show();

                                            String[] postName = new String[mPosts.size()];
                                            int i = 0;
                                            for (ParseObject message : mPosts) {
                                                postName[i] = message.getString("postTitle") + "\n" + ":"
                                                        + message.getString("senderName");
                                                i++;
                                            }
                                            // create the array adapter for list view
                                            setListAdapter(new UserAdapter(getListView().getContext(), mPosts));
                                        }
                                    });

                                } else if (e != null) {
                                    Toast.makeText(getActivity(),
                                            "No internet connection ", Toast.LENGTH_LONG).show();
                                }
                            }


                        });
                    }
                }
            }

        });


// setOnClickListener replaces any listener from an earlier resume, so each button keeps a single
// listener.
poem.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        final ParseQuery<ParseObject> queryMain = ParseQuery.getQuery("Messages");
        queryMain.fromLocalDatastore();
        // Only locally pinned posts whose postType is "poem" are shown. mPostSize is not updated
        // here, so it keeps the count from the last unfiltered read.
        queryMain.whereEqualTo("postType","poem");
        queryMain.addDescendingOrder("createdAt");
        queryMain.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> postslocalAll, ParseException e) {
                if (e == null && getActivity() != null) {
                   mPosts = postslocalAll;
                    String[] postName = new String[postslocalAll.size()];
                    int i = 0;
                    for (ParseObject message : postslocalAll) {
                        postName[i] = message.getString("postTitle") + "\n" + ":"
                                + message.getString("senderName");
                        i++;
                    }
                    // create the array adapter for list view
                    setListAdapter(new UserAdapter(getListView().getContext(), mPosts));
                }
            }
        });

    }
});

article.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        final ParseQuery<ParseObject> queryMain = ParseQuery.getQuery("Messages");
        queryMain.fromLocalDatastore();
        // Same as the poem filter, with postType "article".
        queryMain.whereEqualTo("postType","article");
        queryMain.addDescendingOrder("createdAt");
        queryMain.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> postslocalAll, ParseException e) {
                if (e == null && getActivity() != null) {
                    mPosts = postslocalAll;
                    String[] postName = new String[postslocalAll.size()];
                    int i = 0;
                    for (ParseObject message : postslocalAll) {
                        postName[i] = message.getString("postTitle") + "\n" + ":"
                                + message.getString("senderName");
                        i++;
                    }
                    // create the array adapter for list view
                    setListAdapter(new UserAdapter(getListView().getContext(), mPosts));
                }
            }
        });

    }
});

all.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        // Reloads every pinned post with no filter and no server contact, restoring the full list
        // after a poem or article filter.
        final ParseQuery<ParseObject> queryMain = ParseQuery.getQuery("Messages");
        queryMain.fromLocalDatastore();
        queryMain.addDescendingOrder("createdAt");
        queryMain.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> postslocalAll, ParseException e) {
                if (e == null && getActivity() != null) {
                    mPosts = postslocalAll;
                    String[] postName = new String[postslocalAll.size()];
                    int i = 0;
                    for (ParseObject message : postslocalAll) {
                        postName[i] = message.getString("postTitle") + "\n" + ":"
                                + message.getString("senderName");
                        i++;
                    }
                    // create the array adapter for list view
                    setListAdapter(new UserAdapter(getListView().getContext(), mPosts));
                }
            }
        });

    }
});



    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position matches mPosts because the adapter was built on that same list.
        ParseObject message = mPosts.get(position);
        String postTitle = message.getString("postTitle");

        String post = message.getString("post");

        String postSender = message.getString("senderName");
        String postId = message.getObjectId();
        String postSenderId = message.getString("senderId");

        Intent intent = new Intent(getActivity(),ViewPostActivity.class);

        // The five strings travel in one Bundle under the extra key "bundle", the same layout
        // ViewLocalPostActivity reads back in its onResume.
        Bundle args = new Bundle();
        args.putString("post",post);
        args.putString("postId",postId);
        args.putString("author",postSender);
        args.putString("postTitle",postTitle);
        args.putString("senderId",postSenderId);
        intent.putExtra("bundle",args);
        startActivity(intent);
    }





}
