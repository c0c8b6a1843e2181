/*
 * Lets an xe.a_2 function act as a platform back-invoked callback: each back event invokes it once
 * and discards the result.
 */
package androidx.activity;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {

    public final xe.a_2 callback;

    public BackInvokedCallbackAdapter(final xe.a_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onBackInvoked() {
        xe.a_2 callback = this.callback;
        callback.invoke();
    }
}
