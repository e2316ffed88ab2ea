package skr.dropme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher activity: it shows the post list, with a menu to sync it again with the server and
 * to open the posts saved on the device.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PostFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // PostFragment syncs again on its next resume, which TransperentActivity brings about.
            ParseConstants.refres = 0;
            startActivity(new Intent(this, TransperentActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_saved) {
            startActivity(new Intent(this, SavedPostsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
