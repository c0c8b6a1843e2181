package model;

import android.os.Parcel;

import java.util.Date;

import org.json.JSONObject;

/**
 * A coupon issued to the signed-in customer (an element of /api/v1/cupons_emitidos.json). It is
 * also a Coupon: the coupon fields come from its "cupom" object, while id, code and the dates are
 * the issued coupon's own, so the parking framework can reserve and redeem it by id.
 */
public class IssuedCoupon extends Coupon {
    public Coupon coupon;
    public String status;
    public String codeType;
    public String customerInfo;
    public String redeemUrl;
    public Date expirationDate, acquiredDate, usedDate;
    /** The issued-coupon object itself (the superclass keeps its "cupom" part). */
    public JSONObject source;

    public IssuedCoupon(JSONObject json) {
        super(json.optJSONObject("cupom") != null ? json.optJSONObject("cupom") : new JSONObject());
        source = json;
        if (json.optJSONObject("cupom") != null) {
            coupon = new Coupon(json.optJSONObject("cupom"));
        }
        id = json.optInt("id");
        code = str(json, "codigo");
        status = str(json, "status");
        codeType = json.optString("tipo_codigo", "qrcode");
        customerInfo = str(json, "info_cliente");
        expirationDate = endDate = date(str(json, "data_validade"));
        acquiredDate = date(str(json, "data_emissao"));
        usedDate = date(str(json, "data_uso"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IssuedCoupon && ((IssuedCoupon) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source.toString());
        dest.writeString(redeemUrl);
    }

    public static final Creator<IssuedCoupon> CREATOR = new Creator<IssuedCoupon>() {
        @Override
        public IssuedCoupon createFromParcel(Parcel in) {
            IssuedCoupon issued = new IssuedCoupon(parse(in.readString()));
            issued.redeemUrl = in.readString();
            return issued;
        }

        @Override
        public IssuedCoupon[] newArray(int size) {
            return new IssuedCoupon[size];
        }
    };
}
