/*
 * Two ways to pass on an EventValue: with a schedule callback, or without one.
 */
package events.core;

import com.google.android.datatransport.TransportScheduleCallback;

public interface EventDispatcher<T> {
    void deliver(EventValue<T> event, TransportScheduleCallback result);

    void enqueue(EventValue<T> event);
}
