/*
 * Stand-in for the partner Flutter module's plug-in registry (the module cannot run on the JVM):
 * the method-call handlers by channel name; none is registered here.
 */
package plugin;

import java.util.HashMap;

public final class PluginRegistry {
    public static final HashMap<String, PluginHandler> handlers = new HashMap<>();

    private PluginRegistry() {
    }
}
