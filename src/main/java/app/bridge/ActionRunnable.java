/*
 * Runs one deferred action chosen by the integer kind fixed at construction, with subject and
 * argument as that action's inputs, so a single Runnable type can be posted to executors, handlers
 * and future listeners for many unrelated jobs. Kinds 0 to 15 each have their own body, and any
 * other value reaches the default branch. Other classes build instances with a fixed kind:
 * CallbackRouter queues kind 3, EventCallbackRouter chains kind 4 onto the shared shutdown future,
 * and TaskRunner submits kind 14. Each branch casts its inputs to the types it expects, so a
 * mismatched pair fails with ClassCastException only when run() executes.
 */
package app.bridge;

import android.graphics.Typeface;
import android.hardware.camera2.TotalCaptureResult;

import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.view.PreviewView;
import androidx.window.embedding.ExtensionEmbeddingBackend;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugins.camera.media.ImageStreamReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appevents.EventLogger;
import appevents.EventNames;
import async.ListenableFuture;
import codeless.Store;
import concurrent.CompleterFactory;
import core.CameraShutdown;
import core.Controller;
import core.Logger;
import core.StreamRequest;
import events.EventListener;
import events.Notification;
import fonts.FontLoader;
import futures.Futures;
import handlers.Host$a;
import handlers.Manager;
import handlers.Request;
import handlers.ResultHost;
import handlers.StateProvider;
import handlers.Target;
import impl.CameraListener;
import impl.Source;
import impl.StateObservable;
import interop.CaptureOptions;
import lang.Checks;
import payloads.Payload;
import support.DialogFactory;
import tracking.Event;

/** Runnable whose body is selected by {@link #kind}; subject and argument are its inputs. */
public final class ActionRunnable implements Runnable {

    /**
     * Branch selector read on every run(); it is final, so an instance repeats the same action if
     * it is run again.
     */
    public final int kind;
    /**
     * Runtime types depend on kind and are checked only by the casts in run().
     */
    public final Object subject;
    public final Object argument;

    /**
     * Parameter order is subject, kind, argument, unlike TaskRunner and the routers, which take
     * kind first.
     */
    public ActionRunnable(Object subject, int kind, Object argument) {
        this.kind = kind;
        this.subject = subject;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            // Unregisters a camera listener from both the callback collection and the executor
            // map; it undoes TaskRunner kind 0, which adds the listener and records its executor.
            case 0: {
                ListenerRegistry registry = (ListenerRegistry) subject;
                CameraListener listener = (CameraListener) argument;
                ListenerRegistry.Listeners listeners = registry.listeners;
                listeners.callbacks.remove(listener);
                listeners.executors.remove(listener);
                return;
            }
            case 1: {
                ListenerRegistry.ResultSubscriptions resultSubscriptions =
                        (ListenerRegistry.ResultSubscriptions) subject;
                TotalCaptureResult captureResult = (TotalCaptureResult) argument;
                final int splitAttributesCalculator =
                        ListenerRegistry.ResultSubscriptions.counter;
                resultSubscriptions.getClass();
                // Matches are gathered into a separate set and removed afterwards, because
                // removing from the listeners set while iterating it with for-each would throw
                // ConcurrentModificationException.
                HashSet<ListenerRegistry.ListenerEntry> hashSet = new HashSet<ListenerRegistry.ListenerEntry>();
                for (ListenerRegistry.ListenerEntry listenerEntry
                        : (HashSet<ListenerRegistry.ListenerEntry>) resultSubscriptions.listeners) {
                    // An entry is dropped only when matches() accepts this capture result; entries
                    // that do not match stay subscribed for later results.
                    if (listenerEntry.matches(captureResult)) {
                        hashSet.add(listenerEntry);
                    }
                }
                if (!hashSet.isEmpty()) resultSubscriptions.listeners.removeAll(hashSet);
                return;
            }
            case 2:
                ((StateObservable.Callback) subject).run();
                return;
            // Queued on the capture options' executor by CallbackRouter kind 1, so configure
            // receives the completer on that executor's thread.
            case 3:
                ((CaptureOptions) subject).configure((CompleterFactory.Completer) argument);
                return;
            case 4: {
                // Queued by EventCallbackRouter's default resolver branch to run once the shared
                // static shutdown future completes.
                CameraShutdown cameraShutdown = (CameraShutdown) subject;
                CompleterFactory.Completer completer = (CompleterFactory.Completer) argument;
                ListenableFuture futureToCompleter;
                synchronized (cameraShutdown.lock) {
                    // Messages posted to the handler with this token are removed under the lock
                    // before the state is inspected.
                    cameraShutdown.handler.removeCallbacksAndMessages("retry_token");
                    // Ordinal 0 moves to state 4 and completes at once; ordinal 1 throws because
                    // initialization is still running; ordinal 2 moves to state 4 and starts a
                    // release future through CallbackRouter kind 2; any other ordinal reuses the
                    // existing shutdownFuture.
                    int state = States.ordinal(cameraShutdown.state);
                    if (state != 0) {
                        if (state == 1) {
                            throw new IllegalStateException("CameraX could not be shutdown when it is initializing.");
                        }
                        if (state == 2) {
                            cameraShutdown.state = 4;
                            // Storing the new future lets later calls that take the reuse path
                            // return the same release instead of starting a second one.
                            cameraShutdown.shutdownFuture = CompleterFactory.create(new CallbackRouter(2, cameraShutdown));
                        }
                        futureToCompleter = cameraShutdown.shutdownFuture;
                    } else {
                        cameraShutdown.state = 4;
                        futureToCompleter = Futures.immediate(null);
                    }
                }
                // Runs after the lock is released and ties the chosen future to the caller's
                // completer, so the completer finishes when shutdown does, with the callback on
                // the background executor.
                Futures.addCallback(true, futureToCompleter, completer, DialogFactory.backgroundExecutor());
                return;
            }
            case 5: {
                Controller controller = (Controller) subject;
                Source.Listener listener = (Source.Listener) argument;
                // getClass() only forces a NullPointerException for a null controller before the
                // listener is notified.
                controller.getClass();
                listener.onOpened(controller);
                return;
            }
            case 6: {
                StreamRequest.InfoListener infoListener = (StreamRequest.InfoListener) subject;
                StreamRequest.Info info = (StreamRequest.Info) argument;
                ((androidx.camera.view.i_2) infoListener).a(info);
                return;
            }
            case 7: {
                DeferrableSurface deferrableSurface = (DeferrableSurface) subject;
                // argument is a stack-trace string that is used only in the warning message below.
                String fastString2 = (String) argument;
                final boolean DEBUG = DeferrableSurface.f;
                deferrableSurface.getClass();
                try {
                    // If get() returns normally, the static atomic count in h is decremented and
                    // passed, together with DeferrableSurface.g.get(), to the "Surface terminated"
                    // report.
                    deferrableSurface.e.get();
                    int terminationCount = DeferrableSurface.h.decrementAndGet();
                    deferrableSurface.e("Surface terminated", terminationCount, DeferrableSurface.g.get());
                    return;
                }
                catch(Exception e2) {
                    // Any exception from get() is logged with the stack-trace string, then
                    // rethrown as IllegalArgumentException carrying the closed flag and use count,
                    // which are read under the surface's lock so they form one consistent
                    // snapshot.
                    Logger.warn("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + fastString2, null);
                    synchronized (deferrableSurface.a) {
                        Boolean closed = deferrableSurface.c;
                        Integer usageCount = deferrableSurface.b;
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", deferrableSurface, closed, usageCount), e2);
                    }
                }
            }
            case 8: {
                PreviewView.a previewType = (PreviewView.a) subject;
                StreamRequest streamRequest = (StreamRequest) argument;
                // this$0 is the enclosing PreviewView instance; the stream request is passed on
                // through its r field.
                previewType.this$0.r.a(streamRequest);
                return;
            }
            case 9:
                ((FontLoader.Callback) subject).onFontLoaded((Typeface) argument);
                return;
            case 10:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a((ExtensionEmbeddingBackend.SplitListenerWrapper) subject, (List) argument);
                return;
            case 11: {
                final String applicationId = (String) subject;
                final Event event = (Event) argument;
                Set<String> set = EventNames.names;
                Checks.requireNotNull("$applicationId", applicationId);
                Checks.requireNotNull("$event", event);
                EventLogger logger = EventLogger.functionLoggerSingleton;
                // The event is converted with DialogFactory.toList and logged under the
                // CUSTOM_APP_EVENTS type for the given application id; both inputs must be
                // non-null or requireNotNull fails first.
                List list = DialogFactory.toList(event);
                logger.getClass();
                EventLogger.log(
                        EventLogger.Type.CUSTOM_APP_EVENTS,
                        applicationId,
                        list);
                return;
            }
            case 12: {
                String string = (String) subject;
                String bonusText = (String) argument;
                Checks.requireNotNull("$queriedEvent", string);
                Checks.requireNotNull("$buttonText", bonusText);
                HashSet pending = Store.pending;
                // Logs the queried event with its button text and an empty float array, after both
                // strings pass the null checks.
                Store.Events.log(string, bonusText, new float[0]);
                return;
            }
            case 13: {
                // subject is a map entry whose key is the listener; only the key is used, and the
                // entry's value is ignored.
                Map.Entry entry = (Map.Entry) subject;
                Notification notification = (Notification) argument;
                ((EventListener) entry.getKey()).handle(notification);
                return;
            }
            case 14: {
                ResultHost resultHost = (ResultHost) subject;
                Payload payload2 = (Payload) argument;
                // Posted by TaskRunner's default branch as the follow-up given to
                // ResultHost.submit, so handle receives the same payload that was submitted.
                resultHost.handle(payload2);
                return;
            }
            case 15: {
                Manager manager = (Manager) subject;
                Request request = (Request) argument;
                // Everything below holds the manager's monitor, so other code synchronized on the
                // manager cannot change pending, active or byKey between the move and the
                // dispatches.
                synchronized (manager) {
                    // The snapshot is taken before the add, so the loop at the end walks a copy of
                    // the earlier active requests and is not disturbed by changes to active during
                    // dispatch.
                    HashSet previous = new HashSet<>(manager.active);
                    manager.pending.remove(request);
                    manager.active.add(request);
                    boolean stillActive;
                    Target target = request.target;
                    if (target != null) {
                        StateProvider provider = target.provider;
                        // Active only when the request has a target, the target has a provider,
                        // and isActive() returns true on the provider's captured value; a missing
                        // target or provider counts as inactive.
                        stillActive = provider != null && ((Host$a) provider).val$a.isActive();
                    } else {
                        stillActive = false;
                    }
                    // Requests that are no longer active drop their keyed entry.
                    if (!stillActive) {
                        Target target2 = request.target;
                        // A null target or a null key leaves byKey untouched.
                        if ((target2 != null ? target2.key() : null) != null) {
                            HashMap byKey = manager.byKey;
                            Target target3 = request.target;
                            byKey.remove(target3 != null ? target3.key() : null);
                        }
                    }
                    // The new request is dispatched first, then each request that was active
                    // before it.
                    manager.dispatch(request);
                    for (Request other : (HashSet<Request>) previous) {
                        manager.dispatch(other);
                    }
                }
                return;
            }
            default:
                // Any kind outside 0 to 15 lands here, so subject must be an event sink and
                // argument an IllegalStateException.
                ImageStreamReader.c((EventChannel.EventSink) subject, (IllegalStateException) argument);
        }
    }
}
