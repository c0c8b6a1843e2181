/*
 * Groups carry a status title resource and a coupon list between screens through a Parcel.
 * writeToParcel writes the int and then the typed list, and the Parcel constructor reads them back
 * in that same order, so the two must stay matched.
 */
package section;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import br.com.ralratro.mobitsplaza.app.saoluisshopping.R;

import model.IssuedCoupon;

/**
 * The customer's issued coupons that share one status. statusKey is the string resource that
 * titles the section; statusKeys maps each status of /api/v1/cupons_emitidos.json to it.
 */
public class VoucherStatusGroup implements Parcelable {
    /**
     * Filled once by the static block; a status missing from it makes get return null rather than
     * a resource id.
     */
    public static final Map<String, Integer> statusKeys = new HashMap<>();

    static {
        statusKeys.put("a_expirar", R.string.secao_cupons_a_expirar);
        statusKeys.put("emitido", R.string.secao_cupons_emitidos);
        statusKeys.put("expirado", R.string.secao_cupons_expirados);
        statusKeys.put("consumido", R.string.secao_cupons_consumidos);
        statusKeys.put("cancelado", R.string.secao_cupons_cancelados);
    }

    public int statusKey;
    public ArrayList<IssuedCoupon> vouchers;

    /**
     * Leaves statusKey at 0 and vouchers null until the caller fills them.
     */
    public VoucherStatusGroup() {
    }

    public VoucherStatusGroup(Parcel in) {
        statusKey = in.readInt();
        // Relies on IssuedCoupon.CREATOR; a list written as null is read back as null.
        vouchers = in.createTypedArrayList(IssuedCoupon.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusKey);
        dest.writeTypedList(vouchers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VoucherStatusGroup> CREATOR = new Creator<VoucherStatusGroup>() {
        @Override
        public VoucherStatusGroup createFromParcel(Parcel in) {
            return new VoucherStatusGroup(in);
        }

        @Override
        public VoucherStatusGroup[] newArray(int size) {
            return new VoucherStatusGroup[size];
        }
    };
}
