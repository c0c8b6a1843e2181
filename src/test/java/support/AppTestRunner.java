package support;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stub server's classes left to the parent class loader so that one
 * server on the configured port serves every test class. Each test is a new process for the app:
 * the singletons that keep the previous test's context, preferences, database or snackbar queue
 * are forgotten after it, so a test does not depend on which test ran before it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    /** Loaded in the test's sandbox, so the fields it clears are the app's own. */
    public static class Lifecycle extends DefaultTestLifecycle {

        private static final String[][] SINGLETONS = {
                {"model.ConfigStore", "instance"},
                {"database.DatabaseHelper", "instance"},
                {"concurrent.ThreadPoolHolder", "context"},
                {"helpers.ExtratoNeposRepository", "preferences"},
                {"app.startup.AppInitializer", "instance"},
                {"app.coupon.PaymentStrategy", "instance"},
                {"br.com.ralratro.frameworkestacionamento.MBFrameworkEstacionamento", "instance"},
                {"antecipado.AntecipadoLauncher", "instance"},
                {"com.google.android.material.snackbar.SnackbarManager", "snackbarManager"},
        };

        @Override
        public void afterTest(Method method) {
            super.afterTest(method);
            try {
                for (String[] singleton : SINGLETONS) {
                    Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof android.database.sqlite.SQLiteOpenHelper) {
                        ((android.database.sqlite.SQLiteOpenHelper) value).close();
                    }
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }
}
