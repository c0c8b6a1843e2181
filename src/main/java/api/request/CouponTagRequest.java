/*
 * Builds a query string that carries the given tag, URL-encoded as UTF-8; the other request
 * settings come from BaseApiRequest.
 */
package api.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CouponTagRequest extends BaseApiRequest {
    public String tag;

    public CouponTagRequest(ConnectionListener listener, String response, String context) {
        super(listener, false, "",context);
        this.tag = response;
    }

    @Override
    public final String getQuery() {
        try {
            // String.valueOf turns a null tag into the text "null" instead of failing.
            return "?tag="  + URLEncoder.encode(String.valueOf(this.tag), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
