/*
 * Renders one product as a radio button. Its label puts the name, the cost with currency sign and
 * the frequency on one line, with the description below. Checking the row notifies its
 * ViewListener; unchecking it, by uncheck() or otherwise, does not.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.utils.Strings;

/**
 * One product in the product list: a choice showing name, price, frequency and description.
 * The list's adapter unchecks the other rows when one is checked.
 */
public class ProductRowView extends RadioButton {

    public interface ViewListener {
        void onChecked();
    }

    private Product product;
    private ViewListener listener;

    public ProductRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only changes to checked are reported, so when the listener unchecks other rows, no
        // further callbacks follow.
        setOnCheckedChangeListener((button, checked) -> {
            if (checked && listener != null) {
                listener.onChecked();
            }
        });
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    public void setProduct(Product product) {
        this.product = product;
        // String.valueOf turns a null name into the text "null" rather than failing.
        StringBuilder text = new StringBuilder(String.valueOf(product.getName()));
        if (Strings.isNotEmpty(product.getCost())) {
            text.append("  ").append(getContext().getString(R.string.DONATION_DEFAULT_CURRENCY_SIGN)).append(product.getCost());
        }
        if (Strings.isNotEmpty(product.getRecurring())) {
            text.append("  ").append(product.getRecurring());
        }
        if (Strings.isNotEmpty(product.getDescription())) {
            text.append('\n').append(product.getDescription());
        }
        setText(text);
    }

    public Product getProduct() {
        return product;
    }

    public boolean isProductSelected() {
        return isChecked();
    }

    public void uncheck() {
        setChecked(false);
    }
}
