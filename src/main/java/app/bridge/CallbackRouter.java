/*
 * Implements several unrelated callback interfaces in one class whose kind and target are fixed at
 * construction; each method casts target to the type its branch expects. The CompleterFactory
 * resolver branches store or forward the completer of a new future and return a label for it. Kind
 * 2 drives camera shutdown by releasing every camera in the repository, then running
 * ShutdownAction kind 5 when the release finishes. Other methods recenter a map on the device
 * location, group database rows by event id, and forward Flutter channel messages and replies to
 * generated host APIs. forwardBundle, moveCameraToLocation, run and reply ignore kind.
 */
package app.bridge;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import androidx.camera.view.PreviewView;

import br.com.ralratro.mobitsplaza.PlantaActivity;
import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.material.snackbar.Snackbar;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.pathprovider.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.util.ViewUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import analytics.Handler;
import arch.Listener;
import async.ListenableFuture;
import checks.Preconditions;
import concurrent.CompleterFactory;
import core.CameraShutdown;
import crashlytics.Crashlytics;
import delegates.CameraUpdateFactoryDelegate;
import dynamic.CameraUpdate;
import futures.Futures;
import impl.CameraInternal;
import impl.CameraRepository;
import interop.CaptureOptions;
import maps.DocumentValidator;
import mapview.GoogleMapWrapper;
import scheduling.Database;
import support.DialogFactory;
import tasks.Callback;
import events.core.Encoding;

/**
 * Shared implementation of several callback interfaces; {@link #kind} selects which body runs.
 */
public final class CallbackRouter implements
        CompleterFactory.Resolver,
        Listener,
        Callback,
        Database.Listener,
        Handler,
        BasicMessageChannel.MessageHandler,
        BasicMessageChannel.Reply,
        ViewUtils.ViewVisitor {

    /**
     * Read by describeCompleter (0 to 3, else default), apply (4, else default) and onMessage (10
     * to 13, else default).
     */
    public final int kind;
    public final Object target;

    public CallbackRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }


    // concurrent.CompleterFactory.Resolver
    @Override
    public String describeCompleter(CompleterFactory.Completer completer) {
        // Called with the completer of a future built by CompleterFactory.create; each branch
        // keeps or hands on the completer so later code can finish that future, and returns a
        // string naming it.
        switch (kind) {
            case 0: {
                CaptureSession session = (CaptureSession) target;
                session.completer = completer;
                return "StartStreamingFuture[session=" + session + "]";
            }
            case 1: {
                CaptureOptions captureOptions = (CaptureOptions) target;
                // Completion is not done here: ActionRunnable kind 3 is queued on the options'
                // executor and passes the completer to configure there.
                captureOptions.executor.execute(
                        new ActionRunnable(captureOptions, 3, completer));
                return "clearCaptureRequestOptions";
            }
            case 2: {
                CameraShutdown cameraShutdown = (CameraShutdown) target;
                ListenableFuture future;
                CameraRepository repository = cameraShutdown.repository;
                synchronized (repository.lock) {
                    // With no cameras left, a release future already in progress is reused; if
                    // there is none, an already completed future is used so shutdown can proceed
                    // at once.
                    if (repository.cameras.isEmpty()) {
                        future = repository.releaseFuture;
                        if (future == null) {
                            future = Futures.immediate(null);
                        }
                    } else {
                        ListenableFuture releaseFuture = repository.releaseFuture;
                        // At most one release future is kept: it is created on first need through
                        // CallbackRouter kind 3, whose resolver stores its completer as
                        // deinitResult, and is cached in releaseFuture.
                        if (releaseFuture == null) {
                            releaseFuture = CompleterFactory.create(
                                    new CallbackRouter(3, repository));
                            repository.releaseFuture = releaseFuture;
                        }
                        // Every camera is marked as releasing before its release is started, and
                        // ReleaseAction kind 5 is attached to each camera's release future on the
                        // background executor.
                        repository.releasing.addAll(repository.cameras.values());
                        for (final CameraInternal cameraInternal
                                : (Collection<CameraInternal>) repository.cameras.values()) {
                            cameraInternal.release().addListener(
                                    new ReleaseAction(repository, 5, cameraInternal),
                                    DialogFactory.backgroundExecutor());
                        }
                        // Clearing the map means a repeated call finds no cameras and takes the
                        // reuse path above.
                        repository.cameras.clear();
                        future = releaseFuture;
                    }
                }
                // Attached outside the repository lock: when the release future finishes,
                // ShutdownAction kind 5 runs on the shutdown's executor with this call's
                // completer.
                future.addListener(
                        new ShutdownAction(cameraShutdown, 5, completer),
                        cameraShutdown.executor);
                return "CameraX shutdownInternal";
            }
            case 3: {
                CameraRepository repository = (CameraRepository) target;
                synchronized (repository.lock) {
                    // Written under the repository lock so code reading deinitResult under the
                    // same lock sees it.
                    repository.deinitResult = completer;
                }
                return "CameraRepository-deinit";
            }
            default: {
                androidx.camera.view.r_2 implementation = (androidx.camera.view.r_2) target;
                // Any kind other than 0 to 3 passes the completer to set() on the target's j
                // field.
                implementation.j.set(completer);
                return "textureViewImpl_waitForNextFrame";
            }
        }
    }

    // analytics.Handler
    @Override
    public void forwardBundle(Bundle bundle) {
        ((Crashlytics) target).timeoutListener.forwardBundle(bundle);
    }

    // tasks.Callback
    @Override
    public void moveCameraToLocation(Object o) {
        // Recenters the map on the reported location, or shows the R.string.buscando_posicao
        // snackbar when the location is null.
        PlantaActivity lista = (PlantaActivity) target;
        Location location = (Location) o;
        int requestCode = PlantaActivity.REQUEST_CODE;
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The bounds test runs only when mapBounds is set; a point outside its
            // southwest-to-northeast rectangle, e.g. latitude -2.6 against bounds -2.5 to -2.4,
            // shows R.string.erro_fora_da_planta and leaves the camera where it is.
            if (lista.mapBounds != null && (latitude < lista.mapBounds.southwest.latitude
                    || latitude > lista.mapBounds.northeast.latitude
                    || longitude < lista.mapBounds.southwest.longitude
                    || longitude > lista.mapBounds.northeast.longitude)) {
                Snackbar.make(lista.findViewById(R.id.planta_layout), R.string.erro_fora_da_planta, Snackbar.LENGTH_SHORT).show();
                return;
            }
            LatLng latLng = new LatLng(latitude, longitude);
            GoogleMapWrapper googleMap = lista.googleMap;
            CameraUpdate newLatLng;
            try {
                // The static factory must already be initialized; checkNotNull stops here with the
                // given message otherwise, and a null update from newLatLng is rejected the same
                // way.
                CameraUpdateFactoryDelegate cameraUpdateFactory = DocumentValidator.cameraUpdateFactory;
                Preconditions.checkNotNull(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                newLatLng = cameraUpdateFactory.newLatLng(latLng);
                Preconditions.checkNotNull(newLatLng);
            }
            catch (RemoteException e) {
                // A RemoteException from the maps service is rethrown unchecked as
                // RuntimeRemoteException, both here and around moveCamera below.
                throw new RuntimeRemoteException(e);
            }
            // getClass() only forces a NullPointerException when the map is not yet assigned.
            googleMap.getClass();
            try {
                googleMap.delegate.moveCamera(newLatLng);
            }
            catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        else {
            Snackbar.make(
                    lista.findViewById(R.id.planta_layout),
                    R.string.buscando_posicao,
                    Snackbar.LENGTH_SHORT).show();
        }
    }

    // arch.Listener, scheduling.Database.Listener
    @Override
    public Object apply(Object resultSet) {
        // Kind 4 reports PreviewView.StreamState.STREAMING to the target and ignores the argument;
        // every other kind treats target as a map to fill from a cursor.
        switch (kind) {
            case 4: {
                androidx.camera.view.f controller = (androidx.camera.view.f) target;
                controller.a(PreviewView.StreamState.STREAMING);
                return null;
            }
            default:
                Map<Long, Set<Database.Row>> dbMap = (Map<Long, Set<Database.Row>>) target;
                Cursor cursor = (Cursor) resultSet;
                Encoding encoding = Database.defaultEncoding;
                // Groups rows by the long in column 0 and builds a Database.Row from columns 1 and
                // 2; e.g. rows (7, a, b), (7, c, d), (9, e, f) yield key 7 with two rows and key 9
                // with one. A set is created the first time an id is seen. Returns null because
                // the results go into the target map.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    Set<Database.Row> rowSet = dbMap.get(eventId);
                    if (rowSet == null) {
                        rowSet = new HashSet<Database.Row>();
                        dbMap.put(eventId, rowSet);
                    }
                    rowSet.add(new Database.Row(cursor.getString(1), cursor.getString(2)));
                }
                return null;
        }
    }

    // io.flutter.util.ViewUtils.ViewVisitor
    @Override
    public boolean run(View o) {
        // Delegates the visit test to ViewUtils.b with the Class array held in target.
        return ViewUtils.b((Class[]) target, o);
    }

    // io.flutter.plugin.common.BasicMessageChannel.MessageHandler
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply callback) {
        // Passes the message and its reply callback to a generated API's static handler chosen by
        // kind; any kind other than 10 to 13 goes to the JavaScript channel API.
        switch (kind) {
            case 10:
                Messages.PathProviderApi.c((Messages.PathProviderApi) target, message, callback);
                return;
            case 11:
                io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi.g((io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi) target, message, callback);
                return;
            case 12:
                GeneratedAndroidWebView.CookieManagerHostApi.d((GeneratedAndroidWebView.CookieManagerHostApi) target, message, callback);
                return;
            case 13:
                GeneratedAndroidWebView.FlutterAssetManagerHostApi.a((GeneratedAndroidWebView.FlutterAssetManagerHostApi) target, message, callback);
                return;
            default:
                GeneratedAndroidWebView.JavaScriptChannelHostApi.a((GeneratedAndroidWebView.JavaScriptChannelHostApi) target, message, callback);
        }
    }

    // io.flutter.plugin.common.BasicMessageChannel.Reply
    @Override
    public void reply(Object reply) {
        // Ignores kind and always forwards the reply to WebChromeClientFlutterApi.b.
        GeneratedAndroidWebView.WebChromeClientFlutterApi.b((GeneratedAndroidWebView.WebChromeClientFlutterApi.Reply) target, reply);
    }
}
