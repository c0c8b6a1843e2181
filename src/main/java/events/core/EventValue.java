/*
 * Event with final fields holding a non-null payload and a priority. The code is always null and
 * there is no product data. Equality and hashing cover code, payload and priority together.
 */
package events.core;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;

public final class EventValue<T> extends Event<T> {
    public final Integer code = null;
    public final T payload;
    public final Priority priority;

    public EventValue(Object payload, Priority priority) {
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        // Unchecked cast: a payload of the wrong type is not caught here, only where a caller
        // reads it as T.
        this.payload = (T) payload;
        this.priority = priority;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public T getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public ProductData getProductData() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Event qualifies, compared through its getters, so another Event subclass with equal
        // code, payload and priority counts as equal.
        if (o instanceof Event) {
            Event<?> other = (Event<?>) o;
            return (code == null ? other.getCode() == null : code.equals(other.getCode()))
                    && payload.equals(other.getPayload())
                    && priority.equals(other.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With code null the first term is 0 ^ 1000003 = 1000003. Each later field is XORed in
        // after the running value is multiplied by 1000003.
        return (((code == null ? 0 : code.hashCode()) ^ 1000003) * 1000003 ^ payload.hashCode()) * 1000003
                ^ priority.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("Event{code=").append(code).append(", payload=").append(payload)
                .append(", priority=").append(priority).append("}").toString();
    }
}
