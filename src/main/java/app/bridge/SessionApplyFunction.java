/*
 * Starts a capture session with the stored item list when applied as a step in a future chain; the
 * incoming value is ignored and the timeout is always 5000 milliseconds.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.List;

import async.ListenableFuture;
import futures.FutureFunction;

public final class SessionApplyFunction implements FutureFunction {

    public final CaptureSession session;
    public final List items;
    public final long timeoutMillis;

    public SessionApplyFunction(CaptureSession session, ArrayList items) {
        this.session = session;
        this.items = items;
        this.timeoutMillis = 5000L;
    }

    @Override
    public ListenableFuture apply(Object o) {
        return CaptureSession.startSession(session, items, timeoutMillis);
    }
}
