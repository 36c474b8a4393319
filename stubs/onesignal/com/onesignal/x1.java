package com.onesignal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the OneSignal push service, which no registry here serves: it keeps what the app
 * tells it (notifications on or off, the tags sent) so that it can be seen, and sends nothing.
 */
public class x1 {

    public static boolean subscribed = true;
    public static final Map<String, String> tags = new HashMap<>();

    // Turns push notifications on or off.
    public static void g(boolean subscribe) {
        subscribed = subscribe;
    }

    // Sends a tag to the push service.
    public static void a(String key, String value) {
        tags.put(key, value);
    }
}
