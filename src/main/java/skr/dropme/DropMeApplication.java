package skr.dropme;

import android.app.Application;

import com.parse.Parse;

/**
 * Turns on the Parse local datastore and points Parse at the server named in the string
 * resources.
 */
public class DropMeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
