package session;

/** Marks a request that needs no signed-in customer; its responses are not cached. */
public interface AnonymousRequest {
}
