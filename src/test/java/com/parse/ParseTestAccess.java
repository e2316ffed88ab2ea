package com.parse;

import java.net.URL;

/**
 * Lets the tests reach what Parse keeps for its one process: Robolectric starts the Application,
 * and so Parse.initialize, once a test, in one process.
 */
public class ParseTestAccess {
    public static void destroy() {
        Parse.destroy();
    }

    /** Sends the next requests to that server, with short pauses between a failed one's tries. */
    public static void pointAt(String server) throws Exception {
        ParseRESTCommand.server = new URL(server);
        ParseRequest.setDefaultInitialRetryDelay(10);
    }
}
