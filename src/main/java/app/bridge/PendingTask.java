/*
 * Runs one deferred step chosen by kind, using three untyped slots that each branch casts to its
 * own types. Kind 0 drops a session token from a camera host, releases it and attaches a follow-up
 * runnable. Kind 1 records the app version, logs an analytics event and shows a dialog, unless the
 * activity is going away. Any other kind fetches gatekeeper JSON, then parses it, caches it in
 * shared preferences and stamps the fetch time. It then notifies callbacks and clears the loading
 * flag.
 */
package app.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import org.json.JSONObject;

import util.ConexaoManager;
import events.DialogFactory;
import app.internal.GateKeepersManager;
import app.login.BaseActivity;

public final class PendingTask implements Runnable {

    /**
     * 0 and 1 have their own branches; every other value runs the gatekeeper fetch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public PendingTask(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                CameraSessionHost host = (CameraSessionHost) this.first;
                SessionToken token = (SessionToken) this.second;
                Runnable runnable = (Runnable) this.third;
                // The token leaves pendingSessions before release. The third slot's runnable is
                // added as a listener on what release returns, run through
                // DialogFactory.executor().
                host.pendingSessions.remove(token);
                host.release(token).addListener(runnable, DialogFactory.executor());
                return;
            case 1:
                Activity activity = (Activity) this.first;
                SharedPreferences sharedPreferences = (SharedPreferences) this.second;
                Dialog dialog = (androidx.appcompat.app.AlertDialog) this.third;
                int status = ConexaoManager.status;
                // Showing a dialog on a finishing or destroyed activity can fail, so the branch
                // stops before writing preferences.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                String version = ConexaoManager.versionName(activity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply() writes asynchronously, so the stored version may not be on disk yet when
                // the dialog appears.
                editor.putString("ultimaVersaoRequisitada", version).apply();
                // Only a BaseActivity logs the event; its category text is passed through
                // truncateText first.
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", baseActivity.truncateText(baseActivity.getString(R.string.ga_estacionamento)));
                    baseActivity.analytics.logEvent("exibir_pedido_avaliacao", bundle);
                }
                dialog.show();
                return;
            default:
                String applicationId = (String) this.first;
                Context context = (Context) this.second;
                String cacheKey = (String) this.third;
                GateKeepersManager manager = GateKeepersManager.INSTANCE;
                manager.getClass();
                JSONObject gateKeepers = GateKeepersManager.fetchGateKeepers();
                // An empty response skips the parse, the cache write and the timestamp. The
                // previous cache and lastFetchTime stay, but callbacks are still notified below.
                if (gateKeepers.length() != 0) {
                    GateKeepersManager.parseGateKeepers(applicationId, gateKeepers);
                    SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", Context.MODE_PRIVATE).edit();
                    preferencesEditor.putString(cacheKey, gateKeepers.toString()).apply();
                    GateKeepersManager.lastFetchTime = System.currentTimeMillis();
                }
                GateKeepersManager.notifyCallbacks();
                // The flag is cleared last, after callbacks have run, on both the empty and
                // non-empty paths.
                GateKeepersManager.loading.set(false);
                return;
        }
    }
}
