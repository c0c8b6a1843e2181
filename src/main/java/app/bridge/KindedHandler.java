/*
 * Adapts several callback interfaces onto one class, using the same `kind`/`target` pairing, where
 * each method casts `target` to the type it needs. `kind` picks among image-reader handling,
 * plugin message routing and channel replies. The other methods each forward a single kind of
 * event: a finished task, a database step, a scheduling pass, a location start-up or a surface
 * completer.
 */
package app.bridge;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import androidx.camera.core.impl.DeferrableSurface;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugins.imagepicker.Messages;
import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;

import java.util.Objects;

public final class KindedHandler implements
        r.c0_2.a_2,
        j0.b_2.c_2,
        w6.n_2.c_2,
        l7.a_2.a_3,
        k7.j_2.a_2,
        oc.a_2.a_3,
        n9.a_2,
        n9.e_2,
        BasicMessageChannel.MessageHandler,
        BasicMessageChannel.Reply<Object>,
        y.c0_2.a_2 {

    // Selects which callback body runs in the methods shared by several call sites.
    public final int kind;
    public final Object target;

    public KindedHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // y.c0_2.a_2
    @Override
    public final void b(y.c0_2 imageReader) {
        // Kind 0 drains available images into the metadata reader, and any other kind hands the
        // reader to x.o0_2.g under that reader's lock.
        switch (kind) {
            case 0: {
                x.k0_2 metadataReader = (x.k0_2) target;
                synchronized (metadataReader.a) {
                    // Once flag d is set on the metadata reader, callbacks return without taking
                    // any images.
                    if (metadataReader.d) {
                        return;
                    }
                    int count = 0;
                    x.g0 image;
                    // The loop stops at the first null image or when count reaches
                    // imageReader.d(); with d() of 2, at most two images are taken per callback.
                    do {
                        image = null;
                        try {
                            image = imageReader.e();
                        } catch (IllegalStateException e) {
                            x.j0_2.b("MetadataImageReader");
                        }
                        if (image != null) {
                            count++;
                            // Images are keyed by image.Q().c(), and metadataReader.i() runs after
                            // each insert.
                            metadataReader.i.put(image.Q().c(), image);
                            metadataReader.i();
                        }
                    } while (image != null && count < imageReader.d());
                    return;
                }
            }
            default: {
                x.o0_2 reader = (x.o0_2) target;
                synchronized (reader.i) {
                    reader.g(imageReader);
                }
                break;
            }
        }
    }

    @Override
    public final void f(oc.b_2 provider) {
        qb.c_2 component = (qb.c_2) target;
        Log.isLoggable("FirebaseCrashlytics", 3);
        // Stores the provider's value into component.b.
        component.b.set((qb.a_2) provider.get());
    }

    // BasicMessageChannel.Reply
    @Override
    public final void reply(Object message) {
        // Only kind 11 goes to the FileChooserParams reply; all others reach
        // WebViewClientFlutterApi.f.
        switch (kind) {
            case 11:
                GeneratedAndroidWebView.FileChooserParamsFlutterApi.a((GeneratedAndroidWebView.FileChooserParamsFlutterApi.Reply) target, message);
                break;
            default:
                GeneratedAndroidWebView.WebViewClientFlutterApi.f((GeneratedAndroidWebView.WebViewClientFlutterApi.Reply) target, message);
                break;
        }
    }

    @Override
    public final Object apply(Object obj) {
        String str = (String) target;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        // Runs the target SQL first, then removes every event that has reached 16 or more
        // attempts.
        sQLiteDatabase.compileStatement(str).execute();
        sQLiteDatabase.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        return null;
    }

    @Override
    public final Object d() {
        j7.j_2 scheduler = (j7.j_2) target;
        for (f7.k_2 transportContext : scheduler.b.E()) {
            // Passes each context returned by scheduler.b.E() to scheduler.c.a with the value 1.
            scheduler.c.a(transportContext, 1);
        }
        return null;
    }

    @Override
    public final Object h(n9.g_2 task) {
        n9.h_2 source = (n9.h_2) target;
        // Copies the task's outcome onto the target. requireNonNull makes a failed task that
        // carries no exception throw NullPointerException here.
        if (task.n()) {
            source.d(task.j());
        } else {
            Exception exception = task.i();
            Objects.requireNonNull(exception);
            source.c(exception);
        }
        return null;
    }

    @Override
    public final void a(Object obj) {
        ae.b_2 locationHandler = (ae.b_2) target;
        // The NMEA listener is always added, but location updates start only when a client exists,
        // on the calling thread's looper.
        locationHandler.A.addNmeaListener(locationHandler.q, null);
        c9.a_2 locationClient = locationHandler.l;
        if (locationClient != null) {
            locationClient.f(locationHandler.n, locationHandler.p, Looper.myLooper());
        }
    }

    // j0.b_2.c_2
    @Override
    public final String c(j0.b_2.a_2 aVar) {
        DeferrableSurface surface = (DeferrableSurface) target;
        // The completer is stored under the surface's lock, and the tag string is built after the
        // lock is released.
        synchronized (surface.a) {
            surface.d = aVar;
        }
        return "DeferrableSurface-termination(" + surface + ")";
    }

    // BasicMessageChannel.MessageHandler
    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Kind 11 has no case of its own, so like any unlisted kind it reaches
        // WebViewClientHostApi.b.
        switch (kind) {
            case 8:
                Messages.ImagePickerApi.c((Messages.ImagePickerApi) target, message, reply);
                break;
            case 9:
                io.flutter.plugins.pathprovider.Messages.PathProviderApi.a((io.flutter.plugins.pathprovider.Messages.PathProviderApi) target, message, reply);
                break;
            case 10:
                GeneratedAndroidWebView.CookieManagerHostApi.c((GeneratedAndroidWebView.CookieManagerHostApi) target, message, reply);
                break;
            case 12:
                GeneratedAndroidWebView.JavaObjectHostApi.a((GeneratedAndroidWebView.JavaObjectHostApi) target, message, reply);
                break;
            case 13:
                GeneratedAndroidWebView.PermissionRequestHostApi.b((GeneratedAndroidWebView.PermissionRequestHostApi) target, message, reply);
                break;
            case 14:
                GeneratedAndroidWebView.WebChromeClientHostApi.a((GeneratedAndroidWebView.WebChromeClientHostApi) target, message, reply);
                break;
            case 15:
                GeneratedAndroidWebView.WebStorageHostApi.a((GeneratedAndroidWebView.WebStorageHostApi) target, message, reply);
                break;
            default:
                GeneratedAndroidWebView.WebViewClientHostApi.b((GeneratedAndroidWebView.WebViewClientHostApi) target, message, reply);
                break;
        }
    }

}
