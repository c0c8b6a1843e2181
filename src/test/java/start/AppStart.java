/*
 * Follows the app from its launcher activity through each activity it starts, building every one
 * under Robolectric, until it reaches a screen that starts nothing further. Then it renders that
 * screen's window into a bitmap. main starts the stub server before handing the class to JUnit, so
 * the server runs outside the test sandbox.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;
import support.AppTestRunner;
import support.Screens;

/**
 * The README's start command: starts the stub server, then the launcher activity from the manifest
 * under Robolectric, lets the start finish, prints the screen it reaches and writes it as a PNG
 * (path in -Dstart.png, default target/start.png). Not a *Test: Surefire skips it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        StubServer.ensureStarted();
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Only the first matching launcher activity is used. If the query finds none, get(0)
        // throws and the run fails.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // A one-element array lets the lambda replace the current activity, because locals it
        // captures must be effectively final.
        Activity[] current = {activity};
        Screens.waitUntil(() -> {
            // getNextStartedActivity consumes the intent, so each start is followed once. An
            // implicit intent with no component is consumed and skipped.
            Intent next = shadowOf(current[0]).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    current[0] = Robolectric.buildActivity(nextCls, next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // The wait ends only after at least one hop away from the launcher, once the newest
            // activity has queued no further start. A launcher that starts nothing never meets
            // this, and waitUntil times out after a minute.
            return current[0] != activity && shadowOf(current[0]).peekNextStartedActivity() == null;
        });
        Activity screen = current[0];
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(Screens.dump(screen));
        View root = screen.getWindow().getDecorView();
        // createBitmap rejects a zero size, so a 0x0 decor view that was never laid out gives a
        // 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The same property and default are read again below, so the printed path is the file
        // written.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + System.getProperty("start.png", "target/start.png"));
    }
}
