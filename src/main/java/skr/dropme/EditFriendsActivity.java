package skr.dropme;

import android.app.Activity;

/**
 * PostFragment names its log TAG after this activity.
 */
public class EditFriendsActivity extends Activity {
}
