/*
 * Adapts the activity to an xe.a_2 function whose invoke() returns ComponentActivity.o0 for the
 * stored activity.
 */
package androidx.activity;

public final class ComponentStateFunction implements xe.a_2 {

    public final ComponentActivity activity;

    public ComponentStateFunction(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override // xe.a_2
    public final Object invoke() {
        return ComponentActivity.o0(this.activity);
    }
}
