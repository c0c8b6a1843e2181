/*
 * Runs one deferred step chosen by an integer kind on an untyped target object. run() switches on
 * kind, casts the target to the type that branch expects, and then acts on it. The branches reopen
 * a camera session host, process a ScheduledTask, cancel a PendingCapture's future, dispatch pause
 * and stop lifecycle events, place four corner views on a BarcodeActivity, or execute an
 * InternalTask. Any other kind hands the target to InstanceManager. Kind and target must agree, or
 * the cast throws ClassCastException.
 */
package app.bridge;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import br.com.ralratro.mobitsplaza.BarcodeActivity;

import app.capture.PendingCapture;
import app.checks.StateChecks;
import app.internal.InternalTask;
import io.flutter.plugins.webviewflutter.InstanceManager;

public final class DeferredAction implements Runnable {
    /**
     * Values 0 to 5 have their own branch in run(); every other value, negative ones included,
     * falls to the default branch.
     */
    public final int kind;
    public final Object target;

    public DeferredAction(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Starts true and is only cleared in case 0, when the host is not in state 6; the result
        // is passed to StateChecks.check.
        boolean z = true;
        switch (this.kind) {
            case 0:
                CameraSessionHost.StateCallback.ScheduledReopen reopen = (CameraSessionHost.StateCallback.ScheduledReopen) this.target;
                // A reopen cancelled after it was scheduled, but before it runs, does nothing
                // here.
                if (!reopen.cancelled) {
                    // The host is expected to be in state 6 when a scheduled reopen fires
                    if (reopen.outerItem.outerHost.state != 6) {
                        z = false;
                    }
                    StateChecks.check(null, z);
                    reopen.outerItem.outerHost.reopen(true);
                }
                break;
            case 1:
                ScheduledTask.process((ScheduledTask) this.target);
                break;
            case 2:
                ((PendingCapture) this.target).future.cancel(true);
                break;
            case 3:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
                ProcessLifecycleOwner sharedOwner = ProcessLifecycleOwner.s;
                // Dispatch the pending pause, then the stop once it is due
                if (owner.l == 0) {
                    owner.m = true;
                    owner.p.f(Lifecycle.Event.ON_PAUSE);
                }
                // The stop needs k at zero and m set; m can be set just above or before this run.
                // Example: l = 0 and k = 0 fire pause and stop in one run; l = 0 and k = 1 fire
                // only pause.
                if (owner.k == 0 && owner.m) {
                    owner.p.f(Lifecycle.Event.ON_STOP);
                    owner.n = true;
                }
                break;
            case 4:
                // Each corner view is handled on its own, and a null one is skipped. Left views
                // share leftX, right views share rightX, top views share topY and bottom views
                // share bottomY. bringToFront draws each view above its siblings.
                BarcodeActivity barcodeActivity = (BarcodeActivity) this.target;
                View view = barcodeActivity.topLeftView;
                if (view != null) {
                    view.setX(barcodeActivity.leftX);
                    barcodeActivity.topLeftView.setY(barcodeActivity.topY);
                    barcodeActivity.topLeftView.setVisibility(View.VISIBLE);
                    barcodeActivity.topLeftView.bringToFront();
                }
                View view2 = barcodeActivity.topRightView;
                if (view2 != null) {
                    view2.setX(barcodeActivity.rightX);
                    barcodeActivity.topRightView.setY(barcodeActivity.topY);
                    barcodeActivity.topRightView.setVisibility(View.VISIBLE);
                    barcodeActivity.topRightView.bringToFront();
                }
                View view3 = barcodeActivity.bottomLeftView;
                if (view3 != null) {
                    view3.setX(barcodeActivity.leftX);
                    barcodeActivity.bottomLeftView.setY(barcodeActivity.bottomY);
                    barcodeActivity.bottomLeftView.setVisibility(View.VISIBLE);
                    barcodeActivity.bottomLeftView.bringToFront();
                }
                View view4 = barcodeActivity.bottomRightView;
                if (view4 != null) {
                    view4.setX(barcodeActivity.rightX);
                    barcodeActivity.bottomRightView.setY(barcodeActivity.bottomY);
                    barcodeActivity.bottomRightView.setVisibility(View.VISIBLE);
                    barcodeActivity.bottomRightView.bringToFront();
                }
                break;
            case 5:
                InternalTask.execute((InternalTask) this.target);
                break;
            default:
                InstanceManager.a((InstanceManager) this.target);
                break;
        }
    }
}
