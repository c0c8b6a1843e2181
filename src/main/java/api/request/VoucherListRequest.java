/*
 * Describes a GET request for the user's issued coupons and parses the reply, an object keyed by
 * status, into a list of VoucherStatusGroup entries, one for each status present. parseVouchers
 * builds each group's IssuedCoupon list, attaches the coupon and store where given, and composes a
 * QR-code redeem URL from the app's base_url resource, which is why an Android Context is held.
 * checkHttpError turns a 400 reply into an ErroConexaoException carrying the server's error
 * messages and hands every other code to the parent.
 */
package api.request;

import android.content.Context;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Coupon;
import model.IssuedCoupon;
import model.Store;
import section.VoucherStatusGroup;

public final class VoucherListRequest extends ApiRequest {
    /**
     * Used only to read the base_url string resource when building redeem URLs, so it must be set
     * before parsing.
     */
    public Context context;

    public VoucherListRequest(Context context, ConnectionListener listener, String message) {
        // The message argument is passed on as the parent's context string.
        super(listener, message);
        this.context = context;
    }

    @Override
    public final String getPath() {
        return "/api/v1/cupons_emitidos.json";
    }

    @Override
    public final String getMethod() {
        return "GET";
    }

    @Override
    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final Object parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);

            ArrayList<VoucherStatusGroup> statusGroups = new ArrayList<>();

            // Groups are appended in a fixed order: a_expirar, emitido, expirado, consumido,
            // cancelado. A key that is absent or JSON null adds no group, so a reply with none of
            // these keys yields an empty list.
            if (!json.isNull("a_expirar")) {
                JSONArray expiringVouchersJSON = json.getJSONArray("a_expirar");

                VoucherStatusGroup group = new VoucherStatusGroup();
                // The group's status is the integer that the static statusKeys map gives for the
                // same key string.
                group.statusKey = VoucherStatusGroup.statusKeys.get("a_expirar").intValue();
                group.vouchers = parseVouchers(expiringVouchersJSON);

                statusGroups.add(group);
            }

            if (!json.isNull("emitido")) {
                JSONArray issuedVouchersJSON = json.getJSONArray("emitido");

                VoucherStatusGroup group = new VoucherStatusGroup();
                group.statusKey = VoucherStatusGroup.statusKeys.get("emitido").intValue();
                group.vouchers = parseVouchers(issuedVouchersJSON);

                statusGroups.add(group);
            }

            if (!json.isNull("expirado")) {
                JSONArray expiredVouchersJSON = json.getJSONArray("expirado");

                VoucherStatusGroup group = new VoucherStatusGroup();
                group.statusKey = VoucherStatusGroup.statusKeys.get("expirado").intValue();
                group.vouchers = parseVouchers(expiredVouchersJSON);

                statusGroups.add(group);
            }

            if (!json.isNull("consumido")) {
                JSONArray consumedVouchersJSON = json.getJSONArray("consumido");

                VoucherStatusGroup group = new VoucherStatusGroup();
                group.statusKey = VoucherStatusGroup.statusKeys.get("consumido").intValue();
                group.vouchers = parseVouchers(consumedVouchersJSON);

                statusGroups.add(group);
            }

            if (!json.isNull("cancelado")) {
                JSONArray canceledVouchersJSON = json.getJSONArray("cancelado");

                VoucherStatusGroup group = new VoucherStatusGroup();
                group.statusKey = VoucherStatusGroup.statusKeys.get("cancelado").intValue();
                group.vouchers = parseVouchers(canceledVouchersJSON);

                statusGroups.add(group);
            }

            return statusGroups;
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    @Override
    public final void checkHttpError(int statusCode, String response) {
        try {
            // Example: a 400 body {"errors":["a","b"]} gives the message "a\nb", and with no
            // errors entry the message stays empty. The code -400 is passed along with the
            // message.
            if (statusCode == 400) {
                String message = "";

                JSONObject json = new JSONObject(response);

                if (!json.isNull("errors")) {
                    JSONArray errorsJSON = json.getJSONArray("errors");

                    for (int j = 0; j < errorsJSON.length(); j++) {
                        if (!message.isEmpty()) {
                            message += "\n";
                        }

                        message += errorsJSON.getString(j);
                    }
                }

                // This exception is caught by the catch below and rethrown unchanged through
                // sneakyThrow.
                throw new ErroConexaoException(-400, message);
            } else {
                // Every other status code is left to the parent's check.
                super.checkHttpError(statusCode, response);
            }
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    public final ArrayList<IssuedCoupon> parseVouchers(JSONArray vouchersJSON) {
        try {
            ArrayList<IssuedCoupon> vouchers = new ArrayList<>();

            for (int i = 0; i < vouchersJSON.length(); i++) {
                JSONObject voucherJSON = vouchersJSON.getJSONObject(i);
                IssuedCoupon voucher = new IssuedCoupon(voucherJSON);

                // A voucher may lack its coupon. In that case voucher.coupon keeps whatever the
                // IssuedCoupon constructor set.
                if (!voucherJSON.isNull("cupom")) {
                    JSONObject couponJSON = voucherJSON.getJSONObject("cupom");
                    Coupon coupon = new Coupon(couponJSON);

                    if (!couponJSON.isNull("loja")) {
                        JSONObject storeJSON = couponJSON.getJSONObject("loja");
                        coupon.store = new Store(storeJSON);
                    }

                    voucher.coupon = coupon;
                }

                // The redeem URL is base_url followed by /qrcode?dados= and the URL-encoded value,
                // so "a b&c" becomes "a+b%26c". If encoding fails, the stack trace is printed and
                // redeemUrl keeps whatever the constructor set.
                if (!voucherJSON.isNull("url_resgate")) {

                    try {
                        voucher.redeemUrl = context.getString(R.string.base_url) + "/qrcode?dados=" + URLEncoder.encode(voucherJSON.getString("url_resgate"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Vouchers keep the order of the JSON array, and an empty array gives an empty
                // list.
                vouchers.add(voucher);
            }

            return vouchers;
        } catch (Throwable cause) {
            throw sneakyThrow(cause);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
