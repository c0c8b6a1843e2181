/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: starts tracking when built and is told each
 * change of the current access token until stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    private boolean tracking;

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!tracking) {
            TRACKERS.add(this);
            tracking = true;
        }
    }

    public void stopTracking() {
        if (tracking) {
            TRACKERS.remove(this);
            tracking = false;
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    static void notifyAll(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKERS)) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
