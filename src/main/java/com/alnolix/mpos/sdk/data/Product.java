/*
 * Describes one product line with name, price, note, image text and quantity, set once through the
 * constructor or restored from an Android Parcel. The Parcel constructor and writeToParcel must
 * handle the five fields in the same order.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {
    public final String name;
    public final Integer price;
    public final String note;
    public final String image;
    public final Integer quantity;

    public Product(String name, Integer price, String note, String image, Integer quantity) {
        this.name = name;
        this.price = price;
        this.note = note;
        this.image = image;
        this.quantity = quantity;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public Integer getPrice() {
        return price;
    }

    public Integer getQuantity() {
        return quantity;
    }

    @Override
    public String toString() {
        String truncatedImage;
        if (image != null) {
            truncatedImage = image.length() >= 10 ? image.substring(0, 10) : image + "...";
        } else {
            truncatedImage = image;
        }
        return "Product{" +
                "\n name='" + name + '\'' +
                "\n price=" + price +
                "\n note='" + note + '\'' +
                "\n image='" + truncatedImage + '\'' +
                "\n quantity=" + quantity +
                '}';
    }


    //PARCELABLE
    public Product(Parcel in) {
        // Order mirrors writeToParcel: name, price, note, image, quantity. Swapping two string
        // reads would not fail; it would silently exchange their values.
        name = in.readString();
        price = (Integer) in.readValue(Integer.class.getClassLoader());
        note = in.readString();
        image = in.readString();
        quantity = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // price and quantity go through writeValue so null Integers round-trip, and the matching
        // readValue calls cast them back to Integer.
        dest.writeValue(price);
        dest.writeString(note);
        dest.writeString(image);
        dest.writeValue(quantity);
    }

    /**
     * Lets the platform create Product instances and arrays from a Parcel. Parcelable requires
     * this public static field to be named CREATOR.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

}
