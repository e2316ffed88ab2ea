package skr.dropme;

import android.app.Activity;
import android.os.Bundle;

/**
 * A see-through activity that closes at once, so that the activity below it resumes again and
 * PostFragment lists the stored posts with the newly pinned ones.
 */
public class TransperentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
