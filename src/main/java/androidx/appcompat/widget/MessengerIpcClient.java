/*
 * Shares two untyped fields among several unrelated uses, each chosen by a constructor and assumed
 * by particular methods. The marker-file methods expect a file name and a v.b_2 directory source;
 * getStringByName expects Resources and a package name; applyHandlers expects two TreeMaps of
 * handlers; b expects a j7.k_2 and a key; f expects a uc.e_2 and an Intent. Calling a method on an
 * instance built for another use fails with a ClassCastException.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import t8.v6_2;

import x8.s7_2;

public final class MessengerIpcClient implements t8.z_2, n9.c_2 {
    public Object primary;
    public Object secondary;

    public MessengerIpcClient(final Object first, final Object second) {
        this.primary = first;
        this.secondary = second;
    }

    public final void createMarkerFile() {
        try {
            getMarkerFile().createNewFile();
        } catch (IOException e) {
            // Failure to create the marker is logged rather than thrown, so callers cannot tell
            // that it failed.
            Log.e("FirebaseCrashlytics", android.support.v4.media.b_2.q("Error creating marker: ").append((String) this.primary).toString(), e);
        }
    }

    @Override
    public final j7.k_2 b(final t8.n_2 value) {
        // The stored object is copied, not changed in place; the key is set on the copy and also
        // recorded as TRUE in the copy's o map.
        j7.k_2 copy = ((j7.k_2) this.primary).a();
        String key = (String) this.secondary;
        copy.e(key, value);
        ((Map) copy.o).put(key, Boolean.TRUE);
        return copy;
    }

    public final File getMarkerFile() {
        return new File(((v.b_2) this.secondary).i(), (String) this.primary);
    }

    public final String getStringByName(String str) {
        int identifier = ((Resources) this.primary).getIdentifier(str, "string", (String) this.secondary);
        // getIdentifier returns 0 when no string of that name exists in the package, so absence
        // yields null rather than an exception.
        if (identifier == 0) {
            return null;
        }
        return ((Resources) this.primary).getString(identifier);
    }

    public final void applyHandlers(j7.k_2 scope, h3.a_2 event) {
        v6_2 wrapped = new v6_2(event);
        // TreeMap keys iterate in ascending order, so handlers run from lowest to highest priority
        // key.
        for (Integer num : (Set<Integer>) ((TreeMap) this.primary).keySet()) {
            t8.a_2 savedState = ((t8.a_2) event.c).clone();
            t8.n_2 result = ((t8.m_2) ((TreeMap) this.primary).get(num)).a(scope, Collections.singletonList(wrapped));
            // A result that is not t8.g_2 counts as -1; with status 2 it rolls event.c back to its
            // copy from before this handler ran.
            int status = result instanceof t8.g_2 ? s7_2.W(result.g()) : -1;
            if (status == 2 || status == -1) {
                event.c = savedState;
            }
        }
        // Second-map handlers run against the same wrapped event, but their results never restore
        // event.c.
        for (Integer num2 : (Set<Integer>) ((TreeMap) this.secondary).keySet()) {
            t8.n_2 result = ((t8.m_2) ((TreeMap) this.secondary).get(num2)).a(scope, Collections.singletonList(wrapped));
            if (result instanceof t8.g_2) {
                s7_2.W(result.g());
            }
        }
    }

    @Override
    public final void f(final n9.g_2 task) {
        ((uc.e_2) this.primary).a((Intent) this.secondary);
    }

    public MessengerIpcClient() {
        this.primary = new TreeMap<>();
        this.secondary = new TreeMap<>();
    }

    public MessengerIpcClient(final Context context) {
        y7.n_2.j(context);
        Resources resources = context.getResources();
        this.primary = resources;
        // The package name comes from a resource id bundled with the app, so later lookups by name
        // search that package.
        this.secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    public MessengerIpcClient(final IBinder iBinder) {
        try {
            String interfaceDescriptor = iBinder.getInterfaceDescriptor();
            // Exactly one of the two fields is set, by the binder's interface descriptor; any
            // other descriptor is logged and ends in a RemoteException.
            if ("android.os.IMessenger".equals(interfaceDescriptor)) {
                this.primary = new Messenger(iBinder);
                this.secondary = null;
                return;
            }
            if ("com.google.android.gms.iid.IMessengerCompat".equals(interfaceDescriptor)) {
                this.secondary = new t7.d_2(iBinder);
                this.primary = null;
            } else {
                String descriptor = String.valueOf(interfaceDescriptor);
                Log.w("MessengerIpcClient", descriptor.length() != 0 ? "Invalid interface descriptor: ".concat(descriptor) : new String("Invalid interface descriptor: "));
                throw new RemoteException();
            }
        } catch (Throwable thrown) {
            // Any failure, including the RemoteException above, propagates unchanged without being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception such as RemoteException without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
