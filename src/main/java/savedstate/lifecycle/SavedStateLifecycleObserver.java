package savedstate.lifecycle;

import androidx.lifecycle.g_2;
import androidx.lifecycle.j_2;
import androidx.lifecycle.l_2;

public final class SavedStateLifecycleObserver
implements j_2 {
    public final androidx.savedstate.a_2 registry;

    public SavedStateLifecycleObserver(androidx.savedstate.a_2 registry) {
        this.registry = registry;
    }

    // Sets the registry flag between ON_START and ON_STOP.
    @Override
    public final void a(l_2 owner, g_2.a_2 event) {
        androidx.savedstate.a_2 registry = this.registry;
        if (event == g_2.a_2.ON_START) {
            registry.f = true;
            return;
        }
        // Any event other than ON_START or ON_STOP leaves the flag unchanged.
        if (event == g_2.a_2.ON_STOP) {
            registry.f = false;
            return;
        }
    }
}
