/*
 * Fetches permanence data for a parking ticket with an authenticated GET and turns the whole JSON
 * reply into PermanenceInfo.
 */
package api.request;

import android.app.Application;

import model.PermanenceInfo;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class ParkingSessionRequest extends AuthenticatedRequest {
    public String ticket;

    public ParkingSessionRequest(final ConnectionListener listener, final Application application, final String ticket) {
        super(listener, application);
        this.ticket = ticket;
    }

    /**
     * Returns exactly getPath(), so both give the same ticket query.
     */
    public final String getAltPath() {
        return getPath();
    }

    @Override
    public final HttpEntity getBody() {
        return null;
    }

    @Override
    public final String getPath() {
        // The ticket is appended as given, so ticket 123 yields /permanencias?ticket=123.
        return "/permanencias?ticket=" + ticket;
    }

    @Override
    public final Object parseResponse(final String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The reply is read at its top level, and a body that is not a JSON object raises
            // JSONException through rethrow.
            return new PermanenceInfo(json);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
