package skr.dropme;

import com.parse.ParseObject;

import java.util.List;

/**
 * State that PostFragment keeps across its resumes: the stored post count, whether this run has
 * already synced with the server (0 until it has), and the posts last fetched to be pinned.
 */
public class ParseConstants {
    public static int mPostSize;
    public static int refres;
    public static List<ParseObject> mLocal;
}
