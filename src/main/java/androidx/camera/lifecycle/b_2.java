/*
 * One class serves as many unrelated callback types at once, and the kind value fixed at
 * construction decides which branch each interface method runs. Parsing, feature-completion
 * callbacks, object transforms and WebView replies each switch on kind. Any kind a method does not
 * list falls into that method's default branch. Instances keep no state beyond kind, but some
 * branches write shared static fields or a shared c_2 object.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.Log;

import events.core.Encoding;
import events.core.EventResponse;
import events.core.Transformer;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.firebase.FirebaseCommonRegistrar;

import io.flutter.plugins.webviewflutter.GeneratedAndroidWebView;
import io.flutter.plugins.webviewflutter.WebChromeClientFlutterApiImpl;
import io.flutter.plugins.webviewflutter.WebViewClientFlutterApiImpl;
import io.flutter.plugins.webviewflutter.WebViewClientHostApiImpl;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import persistence.SqliteEventStore;

import encoders.JsonEncoder;

import internal.FeatureManager;
import internal.Utility;
import internal.Validate;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AnalyticsTracker;

import model.LinkcListener;

import versions.LibraryVersion;

import camera.CameraInstance;

import crash.CrashHandler;

import function.Function;

import providers.ContextProvider;
import providers.Provider;
import providers.ProviderFactory;

import reports.Report;
import reports.ReportFileFilter;

import sdk.ReportCallback;
import sdk.Request;
import sdk.RequestBatch;
import sdk.RequestTask;
import sdk.SdkSettings;
import sdk.UserSettings;

import shield.CrashShieldHandler;

import threadcheck.ThreadCheckHandler;

import tracking.Tracker;

import transform.JsonTransform;

import util.DateFormatter;

public final class b_2 implements Function, FeatureManager.Callback, EventResponse, SqliteEventStore.Function, LibraryVersion.LoadingHolder, JsonTransform.Parser, Transformer, ProviderFactory, GeneratedAndroidWebView.FileChooserParamsFlutterApi.Reply, GeneratedAndroidWebView.WebViewFlutterApi.Reply, GeneratedAndroidWebView.WebViewClientFlutterApi.Reply {

    /**
     * Selector for every switch below; a value not listed in a method runs that method's default
     * case.
     */
    public final int kind;

    public b_2(int kind){
        this.kind = kind;
    }

    @Override
    public final Object parse(JsonReader jsonReader){
        switch (this.kind){
            case 9:
                // Kind 9 reads an entry; every other kind reads an element from the same reader.
                return JsonTransform.parseEntry(jsonReader);
            default:
                return JsonTransform.parseElement(jsonReader);
        }
    }

    @Override
    public final void onResponse(Exception exception){
    }

    @Override
    public final void onCompleted(boolean enabled) {
        switch (this.kind){
            // Kind 1 only sets the global flag when enabled; a disabled result leaves
            // SdkSettings.featureEnabled as it was.
            case 1:
                if (enabled){
                    SdkSettings.featureEnabled = true;
                } else {
                    SdkSettings settings = SdkSettings.INSTANCE;
                }
                return;
            case 2:
                if (enabled) {
                    // The flag is set before start() runs, so the tracker already reads as enabled
                    // while it starts.
                    Tracker.enabled.set(true);
                    Tracker.start();
                }
                return;
            default:
                if (enabled){
                    // Holding CrashHandler.LOCK makes the null check and the install of a new
                    // handler one step for all code synchronized on the same lock, so two enables
                    // cannot both install a handler.
                    synchronized (CrashHandler.LOCK) {
                        SdkSettings settings = SdkSettings.INSTANCE;
                        if (UserSettings.isAutoLogEnabled()) {
                            // Stored reports are sent before the handler is installed, and only
                            // when auto-logging is on.
                            CrashHandler.Reporter.sendReports();
                        }
                        if (CrashHandler.instance != null) {
                            Log.w(CrashHandler.TAG, "Already enabled!");
                        } else {
                            // The current default handler is passed to the new CrashHandler, and
                            // the new one is then installed as the process-wide default.
                            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
                            CrashHandler.instance = new CrashHandler(previousHandler);
                            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
                        }
                    }
                    FeatureManager featureManager = FeatureManager.INSTANCE;
                    if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                        AnalyticsTracker.enabled = true;
                        if (UserSettings.isAutoLogEnabled() && !Utility.isRestricted()) {
                            File[] reportFiles;
                            // A missing reports directory and a failed listing (null from
                            // listFiles) both become an empty array, so the loop below simply runs
                            // zero times.
                            File reportsDirectory = DateFormatter.getReportsDirectory();
                            if (reportsDirectory == null) {
                                reportFiles = new File[0];
                            } else {
                                reportFiles = reportsDirectory.listFiles(new ReportFileFilter());
                                if (reportFiles == null) {
                                    reportFiles = new File[0];
                                }
                            }
                            ArrayList requests = new ArrayList();
                            for (File file : reportFiles) {
                                Report report = new Report(file);
                                // Invalid report files are skipped; a JSONException drops only
                                // that one report and leaves the others in the batch.
                                if (report.isValid()) {
                                    JSONObject payload = new JSONObject();
                                    try {
                                        payload.put("crash_shield", report.toString());
                                        String tag = Request.TAG;
                                        // Each valid report becomes a POST to "<application
                                        // id>/instruments" with a ReportCallback bound to that
                                        // report.
                                        requests.add(Request.Factory.newPostRequest(null, String.format("%s/instruments", Arrays.copyOf(new Object[]{SdkSettings.getApplicationId()}, 1)), payload, new ReportCallback(report)));
                                    } catch (JSONException ignored) {
                                    }
                                }
                            }
                            // A batch is built and run on the SDK executor only when at least one
                            // request was created.
                            if (!requests.isEmpty()){
                                RequestBatch batch = new RequestBatch(requests);
                                String batchTag = Request.TAG;
                                Validate.notEmpty(batch);
                                new RequestTask(batch).executeOnExecutor(SdkSettings.getExecutor(), new Void[0]);
                            }
                        }
                        int shieldStatus = CrashShieldHandler.status;
                    }
                    FeatureManager threadCheckManager = FeatureManager.INSTANCE;
                    if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                        int threadCheckStatus = ThreadCheckHandler.status;
                    }
                }
                return;
        }
    }

    @Override
    public final Provider create(Context context){
        return new ContextProvider(context);
    }

    @Override
    public final String extract(Context context) {
        // getInstallerPackageName gives null when no installer is recorded; this method then
        // returns an empty string instead of passing null on.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                // Kind 0 writes the camera instance into the shared object c_2.c and returns that
                // same object, so every call of this kind returns the same instance, and the last
                // write replaces earlier ones.
                CameraInstance cameraInstance = (CameraInstance) obj;
                c_2 provider = c_2.c;
                provider.b = cameraInstance;
                return provider;
            case 6:
                // Kind 6 never returns; it always throws, with the incoming throwable attached as
                // the cause.
                Throwable error = (Throwable) obj;
                Encoding encoding = SqliteEventStore.DEFAULT_ENCODING;
                throw new SynchronizationException("Timed out while trying to open db.", error);
            default:
                LinkcListener listener;
                switch (this.kind) {
                    case 7:
                        Cursor cursor = (Cursor) obj;
                        Encoding cursorEncoding = SqliteEventStore.DEFAULT_ENCODING;
                        // Works in two passes. First it collects each row's blob from column 0 and
                        // sums their lengths, then it copies them in order into one array. For
                        // example, rows of 3 and 2 bytes give a 5-byte result, with the second
                        // chunk written at offset 3.
                        ArrayList chunks = new ArrayList();
                        int totalLength = 0;
                        while (cursor.moveToNext()) {
                            byte[] blob = cursor.getBlob(0);
                            chunks.add(blob);
                            totalLength += blob.length;
                        }
                        // A cursor with no rows gives a zero-length array, not null.
                        byte[] result = new byte[totalLength];
                        int offset = 0;
                        for (int index = 0; index < chunks.size(); index++) {
                            byte[] chunk = (byte[]) chunks.get(index);
                            System.arraycopy(chunk, 0, result, offset, chunk.length);
                            offset += chunk.length;
                        }
                        return result;
                    default:
                        // Every kind other than 0, 6 and 7 reaches here and must pass a
                        // LinkcListener, or the cast throws ClassCastException.
                        listener = (LinkcListener) obj;
                        JsonEncoder encoder = JsonTransform.ENCODER;
                        StringWriter stringWriter = new StringWriter();
                        try {
                            // If encoding throws IOException, the error is dropped and whatever
                            // had been written so far is returned.
                            encoder.encode(listener, stringWriter);
                        } catch (IOException ignored) {
                        }
                        // The UTF-8 charset is named explicitly, so the bytes do not depend on the
                        // platform default charset.
                        return stringWriter.toString().getBytes(Charset.forName("UTF-8"));
                }
        }
    }

    @Override
    public final void reply(Object obj) {
        // Kinds 13 through 17 each forward the Void reply to one specific WebView callback; any
        // other kind forwards it to WebViewClientImpl.c.
        switch (this.kind) {
            case 13:
                WebChromeClientFlutterApiImpl.g((Void) obj);
                return;
            case 14:
                WebViewClientFlutterApiImpl.j((Void) obj);
                return;
            case 15:
                WebViewClientFlutterApiImpl.o((Void) obj);
                return;
            case 16:
                WebViewClientHostApiImpl.WebViewClientCompatImpl.e((Void) obj);
                return;
            case 17:
                WebViewClientHostApiImpl.WebViewClientImpl.a((Void) obj);
                return;
            default:
                WebViewClientHostApiImpl.WebViewClientImpl.c((Void) obj);
                return;
        }
    }
}
