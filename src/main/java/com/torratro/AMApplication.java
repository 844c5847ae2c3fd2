/*
 * Process-wide setup: onCreate starts ActiveAndroid so the cache tables can be queried, and
 * getTracker hands out analytics trackers from a map keyed by TrackerName.
 */
package com.torratro;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AMApplication extends Application {

    public enum TrackerName {
        GLOBAL_TRACKER
    }

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }

    /**
     * One tracker per name, made on first use.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {
            // The enum constant's name is the tracker id, and the map makes later calls reuse this
            // tracker.
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker(trackerName.name()));
        }
        return trackers.get(trackerName);
    }
}
