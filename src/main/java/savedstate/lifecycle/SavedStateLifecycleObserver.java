/*
 * Once registered as an observer, keeps a saved-state registry's permission to save in step with
 * its owner's lifecycle. Starting the owner allows saving, and stopping it forbids saving again.
 */
package savedstate.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateLifecycleObserver
implements LifecycleEventObserver {
    public final SavedStateRegistry registry;

    public SavedStateLifecycleObserver(SavedStateRegistry registry) {
        this.registry = registry;
    }

    // Sets the registry flag between ON_START and ON_STOP.
    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        SavedStateRegistry registry = this.registry;
        if (event == Lifecycle.Event.ON_START) {
            registry.setAllowingSavingState$savedstate_release(true);
            return;
        }
        // Every other event, such as ON_RESUME or ON_DESTROY, leaves the flag as it was.
        if (event == Lifecycle.Event.ON_STOP) {
            registry.setAllowingSavingState$savedstate_release(false);
            return;
        }
    }
}
