/*
 * Stand-in for the Flurry analytics SDK, which this build can't have (the served package lacks
 * onEvent). It sends nothing anywhere: it keeps the sessions and events it is given, in this process
 * only, so that the app's calls run.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** The events logged so far, each as its name followed by its parameters. */
    static final List<String> events = new ArrayList<String>();
    static int openSessions = 0;

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0)
            openSessions--;
    }

    public static synchronized void onEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId + " " + new HashMap<String, String>(parameters));
    }
}
