/*
 * Stand-in for the camera implementation's capture-session bookkeeping (CameraX camera2's camera
 * object, which needs a camera device): sessions waiting to be released, and a release that
 * completes at once.
 */
package app.bridge;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.LinkedHashSet;
import java.util.Set;

public class CameraSessionHost {

    public final Set<SessionToken> pendingSessions = new LinkedHashSet<>();

    public ListenableFuture<Void> release(SessionToken token) {
        return Futures.immediateFuture(null);
    }
}
