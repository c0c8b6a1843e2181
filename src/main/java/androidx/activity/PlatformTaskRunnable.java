/*
 * Defers one of several platform, camera-overlay or channel actions until it is run. The
 * constructor fixes a numeric type and a target object, and run() casts the target to the class
 * that type expects. Type 7 forwards to PlatformViewsController, and any unlisted number goes to
 * InstanceManager. Type 3 starts an ActivityTaskRunnable of type 6 on a fresh background thread,
 * chaining the two dispatchers.
 */
package androidx.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.frameworkestacionamento.BarcodeActivity;
import br.com.ralratro.mbleitornf.MBLBarcodeActivity;

import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugins.webviewflutter.InstanceManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import x.d0_2;
import x.g0;

public final class PlatformTaskRunnable implements Runnable {

    public final int type;

    public final Object target;

    public PlatformTaskRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: {
                ComponentActivity.f owner = (ComponentActivity.f) this.target;
                // Running and then clearing l makes the stored runnable execute at most once.
                Runnable pending = owner.l;
                if (pending != null) {
                    pending.run();
                    owner.l = null;
                }
                return;
            }
            case 1: {
                d0_2 owner = (d0_2) this.target;
                // Clearing s and taking the queued request r both happen under owner.q, so no
                // other holder of that lock can see s cleared while r is still pending. The queued
                // value is detached before e() is called with it.
                synchronized (owner.q) {
                    owner.s = null;
                    g0 queued = owner.r;
                    if (queued != null) {
                        owner.r = null;
                        owner.e(queued);
                    }
                }
                return;
            }
            case 2:
                ((ya.c_2) this.target).cancel(true);
                return;
            case 3:
                // With zero core threads, one maximum thread and a zero keep-alive, the executor's
                // single worker exits after the task, and the executor is never referenced again.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())
                        .execute(new ActivityTaskRunnable(6, (Context) this.target));
                return;
            case 4: {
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
            case 5: {
                MBLBarcodeActivity activity = (MBLBarcodeActivity) this.target;
                // Each corner view is placed by its own X and Y fields, made visible (0) and
                // raised above its siblings; a null corner is skipped.
                View topLeft = activity.topLeftCorner;
                if (topLeft != null) {
                    topLeft.setX(activity.cornerLeft);
                    activity.topLeftCorner.setY(activity.cornerTop);
                    activity.topLeftCorner.setVisibility(View.VISIBLE);
                    activity.topLeftCorner.bringToFront();
                }
                View topRight = activity.topRightCorner;
                if (topRight != null) {
                    topRight.setX(activity.cornerRight);
                    activity.topRightCorner.setY(activity.cornerTop);
                    activity.topRightCorner.setVisibility(View.VISIBLE);
                    activity.topRightCorner.bringToFront();
                }
                View bottomLeft = activity.bottomLeftCorner;
                if (bottomLeft != null) {
                    bottomLeft.setX(activity.cornerLeft);
                    activity.bottomLeftCorner.setY(activity.cornerBottom);
                    activity.bottomLeftCorner.setVisibility(View.VISIBLE);
                    activity.bottomLeftCorner.bringToFront();
                }
                View bottomRight = activity.bottomRightCorner;
                if (bottomRight != null) {
                    bottomRight.setX(activity.cornerRight);
                    activity.bottomRightCorner.setY(activity.cornerBottom);
                    activity.bottomRightCorner.setVisibility(View.VISIBLE);
                    activity.bottomRightCorner.bringToFront();
                }
                return;
            }
            case 6: {
                fe.b_2 call = (fe.b_2) this.target;
                // Completes the call by passing the value computed by k.a() to l's success method
                // on the thread running this task.
                call.l.success(call.k.a());
                return;
            }
            case 7:
                PlatformViewsController.a((PlatformViewsController) this.target);
                return;
            default:
                InstanceManager.a((InstanceManager) this.target);
                return;
        }
    }
}
