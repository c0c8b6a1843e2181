package common;

/**
 * Marks a ServiceConnection that net.melroro.ConnectionTracker binds and unbinds without
 * tracking it.
 */
public interface ServiceConnectionMarker {
}
