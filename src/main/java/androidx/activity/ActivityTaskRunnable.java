/*
 * Defers one of several unrelated UI or housekeeping actions until it is run, usually from a
 * handler or executor. The constructor fixes a numeric type and a target object, and run() casts
 * the target to the class that type expects before acting on it. Each case reads and writes only
 * its own target's state, so a mismatched pair fails with a ClassCastException when run, not when
 * constructed. Type 1 and any unlisted number fall through to the InstanceManager case.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.frameworkestacionamento.componente.ControleValorAPagarView;
import br.com.ralratro.mobitsplaza.BarcodeActivity;

import io.flutter.plugins.webviewflutter.InstanceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import k6.d_2;

import app.bridge.n0_2;
import app.bridge.r_2;

import y.e_2;
import y.o_2;

public final class ActivityTaskRunnable implements Runnable {

    /**
     * Selects the branch in run(); it must agree with the runtime class of target.
     */
    public final int type;

    /**
     * Receiver of the deferred action, cast inside run() according to type.
     */
    public final Object target;

    public ActivityTaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                ((ComponentActivity) this.target).invalidateMenu();
                return;
            case 2: {
                r.k_2 owner = (r.k_2) this.target;
                w.b_2 item = owner.k.h;
                owner.a.a.add(item);
                return;
            }
            case 3:
                ((e_2) this.target).a();
                return;
            case 4: {
                r_2.b_2 callback = (r_2.b_2) (o_2.b_2) this.target;
                if (callback.this$0.n == 2) {
                    callback.this$0.r(false);
                }
                return;
            }
            case 5: {
                androidx.camera.view.n_2 owner = (androidx.camera.view.n_2) this.target;
                // Reading and then clearing f makes the pending callback fire at most once, even
                // if this task runs again.
                androidx.camera.view.j_2.a_2 pending = owner.f;
                if (pending != null) {
                    ((androidx.camera.view.c_2) pending).a();
                    owner.f = null;
                }
                return;
            }
            case 6:
                androidx.profileinstaller.c_2.b((Context) this.target, new x1.e_2(0), androidx.profileinstaller.c_2.a, false);
                return;
            case 7: {
                ControleValorAPagarView view = (ControleValorAPagarView) this.target;
                int lineCount = view.descriptionText.getLineCount();
                // A description longer than two lines is collapsed to two, and the full line count
                // is kept in the button's tag. For example, five lines give maxLines 2, tag 5 and
                // a visible button (0); two lines or fewer hide the button (8).
                if (lineCount > 2) {
                    view.descriptionText.setMaxLines(2);
                    view.expandButton.setTag(Integer.valueOf(lineCount));
                    view.expandButton.setVisibility(View.VISIBLE);
                } else {
                    view.expandButton.setVisibility(View.GONE);
                }
                return;
            }
            case 8: {
                // Each corner may be null, so each one is hidden only when present.
                BarcodeActivity activity = (BarcodeActivity) this.target;
                ImageView topLeft = activity.topLeftCorner;
                if (topLeft != null) {
                    topLeft.setVisibility(View.GONE);
                }
                ImageView topRight = activity.topRightCorner;
                if (topRight != null) {
                    topRight.setVisibility(View.GONE);
                }
                ImageView bottomLeft = activity.bottomLeftCorner;
                if (bottomLeft != null) {
                    bottomLeft.setVisibility(View.GONE);
                }
                ImageView bottomRight = activity.bottomRightCorner;
                if (bottomRight != null) {
                    bottomRight.setVisibility(View.GONE);
                }
                return;
            }
            case 9: {
                d_2 indexer = (d_2) this.target;
                HashMap instances = d_2.n;
                try {
                    View rootView = kb.a_2.q(indexer.k.get());
                    Activity activity = indexer.k.get();
                    // The activity is re-read from the reference after the root view lookup; both
                    // must be present for the scan to start.
                    if (rootView != null && activity != null) {
                        for (View child : (ArrayList<View>) k6.b_2.a(rootView)) {
                            if (ye.i_2.d(child)) {
                                continue;
                            }
                            String text = k6.b_2.d(child);
                            // Only non-empty texts of at most 300 characters are passed on; a
                            // 301-character label is skipped.
                            if (text.length() > 0 && text.length() <= 300) {
                                HashSet tracked = k6.e_2.o;
                                String localClassName = activity.getLocalClassName();
                                k6.e_2.a_2.a(child, rootView, localClassName);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors while scanning the views are ignored.
                }
                return;
            }
            case 10: {
                j7.j_2 owner = (j7.j_2) this.target;
                owner.d.a(new n0_2(3, owner));
                return;
            }
            case 11: {
                de.d_2 queue = (de.d_2) this.target;
                // Runs the head task before removing it, and stops as soon as l is set, so tasks
                // left in f stay queued for a later drain.
                while (!queue.f.isEmpty() && queue.l == null) {
                    ((ee.e_2) queue.f.get(0)).a.run();
                    queue.f.remove(0);
                }
                return;
            }
            default:
                InstanceManager.a((InstanceManager) this.target);
                return;
        }
    }
}
