/*
 * Lets a Function0 act as a platform back-invoked callback: each back event invokes it once
 * and discards the result.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {

    public final Function0 callback;

    public BackInvokedCallbackAdapter(final Function0 callback) {
        this.callback = callback;
    }

    @Override
    public final void onBackInvoked() {
        Function0 callback = this.callback;
        callback.invoke();
    }
}
