/*
 * Holds a payment amount as a currency code plus integer parts (total, subtotal, tax, discount,
 * tip, surcharge) and a discount text, all in public mutable fields. Instances come from one of
 * three constructors and can then be adjusted through chainable setters. They leave either as a
 * JSONObject or through an Android Parcel, whose read and write methods must keep the same field
 * order. No field is checked or derived from another, and the total is stored as given rather than
 * summed from its parts.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Amount implements Serializable, Parcelable {
    public String currency;
    public Integer total;
    public Integer subtotal;
    public Integer tax;
    public Integer discount;
    public Integer tip;
    /**
     * Starts at 0 so the seven-argument constructor, which never assigns it, still leaves a
     * non-null surcharge. The eight-argument constructor overwrites it, and may set it to null.
     */
    public Integer surcharge = 0;
    public String discountDescription;

    public Amount(String currency, Integer total, Integer subtotal, Integer tax, Integer discount, String discountDescription, Integer tip) {
        this.currency = currency;
        this.total = total;
        this.subtotal = subtotal;
        this.tax = tax;
        this.discount = discount;
        this.tip = tip;
        this.discountDescription = discountDescription;
    }

    public Amount(String currency, Integer total, Integer subtotal, Integer tax, Integer discount, String discountDescription, Integer tip, Integer surcharge) {
        this.currency = currency;
        this.total = total;
        this.subtotal = subtotal;
        this.tax = tax;
        this.discount = discount;
        this.tip = tip;
        this.discountDescription = discountDescription;
        this.surcharge = surcharge;
    }

    /**
     * Shortcut for a bare total that sets subtotal, tax, discount, tip and surcharge to 0 and the
     * description to null. For example, new Amount(code, 500) serializes with total 500 and every
     * other number 0.
     */
    public Amount(String currency, Integer total) {
        this(currency, total, 0, 0, 0, null, 0, 0);
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new Amount(code,
     * 500).setTip(50).setTotal(550). Nothing recomputes total when a part changes.
     */
    public Amount setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public Amount setTotal(Integer total) {
        this.total = total;
        return this;
    }

    public Amount setSubtotal(Integer subtotal) {
        this.subtotal = subtotal;
        return this;
    }

    public Amount setTax(Integer tax) {
        this.tax = tax;
        return this;
    }

    public Amount setDiscount(Integer discount) {
        this.discount = discount;
        return this;
    }

    public Amount setDiscountDescription(String discountDescription) {
        this.discountDescription = discountDescription;
        return this;
    }

    public Amount setTip(Integer tip) {
        this.tip = tip;
        return this;
    }

    public Amount setSurcharge(Integer surcharge) {
        this.surcharge = surcharge;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getSubtotal() {
        return subtotal;
    }

    public Integer getTax() {
        return tax;
    }

    public Integer getTip() {
        return tip;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getDiscount() {
        return discount;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }

    public Integer getSurcharge() {
        return surcharge;
    }

    /**
     * With Android's org.json, put with a null value removes the key. A null field such as
     * discountDescription is therefore absent from the object rather than stored as null.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("currency", currency);
        jsonObject.put("total", total);
        jsonObject.put("subtotal", subtotal);
        jsonObject.put("tax", tax);
        jsonObject.put("discount", discount);
        jsonObject.put("discountDescription", discountDescription);
        jsonObject.put("tip", tip);
        jsonObject.put("surcharge", surcharge);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "Amount{" +
                "\n currency='" + currency + '\'' +
                "\n total=" + total +
                "\n subtotal=" + subtotal +
                "\n tax=" + tax +
                "\n discount=" + discount +
                "\n discountDescription='" + discountDescription + '\'' +
                "\n tip=" + tip +
                "\n surcharge=" + surcharge +
                '}';
    }


    //PARCELABLE
    public Amount(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them, so moving or adding a field
        // on one side only shifts every later read. readValue with the Integer class loader gives
        // back null for a null that was written.
        currency = in.readString();
        total = (Integer) in.readValue(Integer.class.getClassLoader());
        subtotal = (Integer) in.readValue(Integer.class.getClassLoader());
        tax = (Integer) in.readValue(Integer.class.getClassLoader());
        discount = (Integer) in.readValue(Integer.class.getClassLoader());
        discountDescription = in.readString();
        tip = (Integer) in.readValue(Integer.class.getClassLoader());
        surcharge = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Integers go through writeValue rather than writeInt so a null survives the round trip.
        // Strings use writeString, which also accepts null.
        dest.writeString(currency);
        dest.writeValue(total);
        dest.writeValue(subtotal);
        dest.writeValue(tax);
        dest.writeValue(discount);
        dest.writeString(discountDescription);
        dest.writeValue(tip);
        dest.writeValue(surcharge);
    }

    /**
     * Parcelable requires this static field so the platform can rebuild Amount objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Amount> CREATOR = new Parcelable.Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount(in);
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };
}
