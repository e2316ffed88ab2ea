/*
 * Turns each Messages ParseObject into a list row showing its postTitle and senderName. Row views
 * are reused through a ViewHolder stored in each view's tag, so lookups run once per inflated row.
 */
package skr.dropme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.parse.ParseObject;

import java.util.List;

public class UserAdapter extends ArrayAdapter<ParseObject>{

    protected Context mContext;
    protected List<ParseObject> mPosts;

    public UserAdapter(Context context, List<ParseObject> posts){
        // super receives the same list, so ArrayAdapter's count and the mPosts.get calls in
        // getView index one list.
        super(context, R.layout.custom_row_user_adapter,posts);

        mContext = context;
        mPosts =posts;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its holder in the tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            // With a null parent, the row root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_row_user_adapter, null);
            holder = new ViewHolder();
            holder.postTitle= convertView.findViewById(R.id.nameText);
            holder.author = convertView.findViewById(R.id.addressText);

            convertView.setTag(holder);

        }

        else {
            holder= (ViewHolder)convertView.getTag();

        }

        ParseObject post = mPosts.get(position);

        holder.postTitle.setText(post.getString("postTitle"));
        holder.author.setText(post.getString("senderName"));

        return convertView;
    }

    private static class ViewHolder{
        TextView postTitle;
        TextView author;
    }



}
