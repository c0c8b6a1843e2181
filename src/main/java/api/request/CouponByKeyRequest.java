/*
 * Inherits everything from CouponRequest except the path, which embeds couponKey unencoded, so the
 * key "abc" gives "/api/v1/cupons/chave/abc.json".
 */
package api.request;

public final class CouponByKeyRequest extends CouponRequest
{
    public String couponKey;

    public CouponByKeyRequest( ConnectionListener listener, String region, String couponKey )
    {
        super(listener, region, 0);
        this.couponKey = couponKey;
    }
    
    @Override
    public final String getPath()
    {
        return "/api/v1/cupons/chave/" + this.couponKey + ".json";
    }

}
