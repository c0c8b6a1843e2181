/*
 * Adapts the activity to a Function0 whose invoke() returns the stored activity's
 * OnBackPressedDispatcher.
 */
package androidx.activity;

import kotlin.jvm.functions.Function0;

public final class ComponentStateFunction implements Function0 {

    public final ComponentActivity activity;

    public ComponentStateFunction(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override // Function0
    public final Object invoke() {
        return this.activity.getOnBackPressedDispatcher();
    }
}
