/*
 * Describes a body-less GET for one coupon by id, and parseResponse returns null whatever the
 * reply contains.
 */
package api.request;

import org.apache.http.HttpEntity;

public final class PixCouponRequest extends ApiRequest {
    public int couponId;

    public PixCouponRequest(ConnectionListener connectionListener, String authToken, int couponId) {
        super(connectionListener, authToken);
        this.couponId = couponId;
    }

    @Override
    public final String getPath() {
        // For example, coupon id 42 gives "/api/v1/pixel/cupons/42.json".
        return "/api/v1/pixel/cupons/" + couponId + ".json";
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
    public final Object parseResponse(String res) {
        return null;
    }
}
