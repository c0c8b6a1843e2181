/*
 * Loads either the event list or the movie list with a GET, the choice fixed by kind. With 0 it
 * reads /eventos.json and wraps each element's "evento" object in an Event. Any other value reads
 * /filmes.json and wraps each element's "filme" object in a Movie. The same kind also decides
 * caching.
 */
package api.request;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import model.Event;
import model.Movie;
import session.AnonymousRequest;

public final class EventOrMovieListRequest extends ApiRequest {
    /**
     * 0 selects events; every other value selects movies.
     */
    public final int kind;

    public EventOrMovieListRequest(ConnectionListener listener, String url, int i) {
        super(listener, url);
        kind = i;
    }

    @Override
    public final boolean isCacheable() {
        // Kind 1 is never cached. Any other kind is cached unless this instance is an
        // AnonymousRequest, so kind 2 would read /filmes.json with caching allowed.
        switch (kind) {
            case 1:
                return false;
            default:
                return !((Object) this instanceof AnonymousRequest);
        }
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            int i;
            JSONArray array = new JSONArray(response);
            // The raw list holds Event or Movie objects depending on kind. An element missing the
            // expected wrapper key throws and discards the whole list.
            ArrayList list = new ArrayList();
            switch (kind) {
                case 0:
                    for (i = 0; i < array.length(); i++) {
                        JSONObject eventObject = array.getJSONObject(i).getJSONObject("evento");
                        list.add(new Event(eventObject));
                    }
                    return list;
                default:
                    for (i = 0; i < array.length(); i++) {
                        JSONObject movieObject = array.getJSONObject(i).getJSONObject("filme");
                        list.add(new Movie(movieObject));
                    }
                    return list;
            }
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final String getPath() {
        switch (kind) {
            case 0:
                return "/eventos.json";
            default:
                return "/filmes.json";
        }
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Propagates the original throwable unchanged; the return type only lets callers write
        // throw.
        throw (T) thrown;
    }
}
