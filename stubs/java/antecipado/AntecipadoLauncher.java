/*
 * Stand-in for the partner's early-registration module ("antecipado", Prizor/Iris), which is a
 * separate program the app starts with the customer's data. It only records each start: the
 * context, the parameter map and whether the Iris flavour was asked for.
 */
package antecipado;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AntecipadoLauncher {
    public static AntecipadoLauncher instance;

    /** One entry per start, in order. */
    public static final List<Start> starts = new ArrayList<>();

    public static final class Start {
        public final Context context;
        public final Map<String, Object> params;
        public final boolean iris;

        Start(Context context, Map<String, Object> params, boolean iris) {
            this.context = context;
            this.params = params;
            this.iris = iris;
        }
    }

    public void start(Context context, Map<String, Object> params, Boolean iris) {
        starts.add(new Start(context, params, iris));
    }
}
