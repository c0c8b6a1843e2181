package events.core;

/**
 * Sends events, either with a result callback or by queueing.
 */
public interface EventDispatcher<T> {
    void deliver(EventValue<T> event, EventResponse result);

    void enqueue(EventValue<T> event);
}
