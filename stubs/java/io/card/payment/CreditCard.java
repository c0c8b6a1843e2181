/*
 * Stand-in for card.io's scan result (io.card:android-sdk, see CardIOActivity): the card data the
 * scanner hands back in its result intent.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * card.io's own CreditCard also has helpers such as getRedactedCardNumber and getCardType, which
 * this stub lacks; it keeps only the six card fields.
 */
public class CreditCard implements Parcelable {

    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;
    public String cvv;
    public String postalCode;
    public String cardholderName;

    public CreditCard(String number, int month, int year, String code, String postalCode, String cardholderName) {
        this.cardNumber = number;
        this.expiryMonth = month;
        this.expiryYear = year;
        this.cvv = code;
        this.postalCode = postalCode;
        this.cardholderName = cardholderName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(cardNumber);
        out.writeInt(expiryMonth);
        out.writeInt(expiryYear);
        out.writeString(cvv);
        out.writeString(postalCode);
        out.writeString(cardholderName);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
