package api.request;

public final class CouponTagRequest extends BaseApiRequest {
    public String tag;

    public CouponTagRequest(ConnectionListener listener, String response, String context) {
        super(listener, false, "",context);
        // The response argument is stored as the tag that getQuery sends.
        this.tag = response;
    }

    @Override
    public final String getQuery() {
        return "?tag="  + this.tag;
    }
}
