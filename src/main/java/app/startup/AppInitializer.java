/*
 * Runs the Initializer classes named in a metadata bundle, creating each one once, after its
 * dependencies, and caching what create returns. discoverAndInitialize picks class names out of
 * the bundle and passes each class to doInitialize, which recurses depth first through
 * dependencies(). One process-wide instance from getInstance holds the discovered set and the
 * result map that every call shares.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// Initializes the `Initializer`s listed in a metadata bundle.
public final class AppInitializer {

    public static final Object lock = new Object();
    public static volatile AppInitializer instance;

    /**
     * Only the application context is kept, so the singleton does not hold on to whatever context
     * the first caller passed.
     */
    public final Context context;
    /**
     * Accumulates classes across calls. A later call walks every class found earlier again, but
     * classes already created are answered from initialized.
     */
    public final HashSet discovered;
    /**
     * Maps each created Initializer class to the object its create returned. This cache is what
     * makes each initializer run only once.
     */
    public final HashMap initialized;

    public AppInitializer(Context context) {
        this.context = context.getApplicationContext();
        this.discovered = new HashSet<>();
        this.initialized = new HashMap<>();
    }

    /**
     * Returns a global singleton instance of {@link AppInitializer}.
     *
     * @param context The context.
     * @return A singleton instance of {@link AppInitializer}.
     */
    public static AppInitializer getInstance(Context context) {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the second check inside the lock stops two threads from both creating one.
        // Later calls ignore their context argument.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Discovers all the {@link Initializer} listed in the given metadata bundle
     * and initializes them.
     */
    public final void discoverAndInitialize(Bundle metadata) {
        String startupProviderName = this.context.getString(R.string.androidx_startup);
        if (metadata != null) {
            try {
                HashSet initializing = new HashSet<>();

                for (String key : metadata.keySet()) {
                    String value = metadata.getString(key, null);
                    // Only keys whose value equals the androidx_startup string resource are
                    // treated as class names. Classes that don't implement Initializer are skipped
                    // without error.
                    if (startupProviderName.equals(value)) {
                        Class clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            discovered.add(clazz);
                        }
                    }
                }

                Iterator clazzIterator = discovered.iterator();
                while (clazzIterator.hasNext()) {
                    doInitialize((Class) clazzIterator.next(), initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }

    /**
     * Initializes the provider.
     *
     * @param component  {@link Initializer} to initialize.
     * @param initializing    Set of {@link Initializer}(s) that are being initialized.
     * @return The result created by the {@link Initializer} component.
     */
    public final Object doInitialize(
            Class component,
            HashSet initializing) {
        Object result;
        boolean isTracingEnabled = Trace.isEnabled();
        try {
            if (isTracingEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // initializing holds the chain of classes being created on the current path, so
            // meeting one again means a dependency loop. For example, if A depends on B and B
            // depends on A, the inner call for A throws here, and the catch in B's frame wraps the
            // error in StartupException.
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName()
                );
                throw new IllegalStateException(message);
            }
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer initializer = (Initializer) instance;

                    List dependencies =
                            initializer.dependencies();

                    if (!dependencies.isEmpty()) {
                        for (Class clazz : (List<Class>) dependencies) {
                            if (!initialized.containsKey(clazz)) {
                                doInitialize(clazz, initializing);
                            }
                        }
                    }

                    // create runs only after every dependency is in initialized, and its result is
                    // cached only after create returns.
                    result = initializer.create(context);
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                result = initialized.get(component);
            }
        } finally {
            Trace.endSection();
        }
        return result;
    }
}
