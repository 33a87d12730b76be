/*
 * Writes a three-line summary of one ordered item into this text view. The first line is a product
 * or donation label with the item's name, or its SKU when the name is empty. The second holds the
 * currency sign, the cost and any frequency, and the third a payment label that paymentMethod
 * picks from the cart.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.Petition;
import com.lanromex.petition.models.ProductOrder;
import com.lanromex.petition.utils.Strings;

/**
 * The submit screen's summary of what is bought or donated: item, amount charged, frequency and
 * payment method.
 */
public class ProductDisplayView extends TextView {

    public ProductDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProduct(ProductOrder item, Petition petition, Cart cart) {
        Context context = getContext();
        StringBuilder text = new StringBuilder();
        text.append(context.getString(petition.hasDonation() ? R.string.product_display_donation : R.string.product_display_product))
                .append(": ").append(Strings.isNotEmpty(item.getName()) ? item.getName() : item.getSKU());
        text.append('\n').append(context.getString(R.string.DONATION_DEFAULT_CURRENCY_SIGN)).append(item.getCost());
        // The cart's frequency wins over the item's; when both are empty, nothing is appended to
        // the cost line.
        String recurring = Strings.isNotEmpty(cart.getRecurring()) ? cart.getRecurring() : item.getRecurring();
        if (Strings.isNotEmpty(recurring)) {
            text.append("  ").append(recurring);
        }
        text.append('\n').append(context.getString(R.string.product_display_payment)).append(": ").append(context.getString(paymentMethod(cart)));
        setText(text);
    }

    /**
     * Checks run in order and the first match wins, so a cart flagged as cash reports cash
     * whatever its payment data type. A data type containing "ACHData" counts as a checking
     * account, any other non-null type as a card, and no type at all as not paid.
     */
    private int paymentMethod(Cart cart) {
        if (cart.isCashPayment()) {
            return R.string.payment_method_cash;
        } else if (cart.isPaperCheckPayment()) {
            return R.string.payment_method_paper_check;
        } else if (cart.isPaypal()) {
            return R.string.payment_method_paypal;
        } else if (cart.getPaymentDataType() != null && cart.getPaymentDataType().contains("ACHData")) {
            return R.string.payment_method_checking;
        } else if (cart.getPaymentDataType() != null) {
            return R.string.payment_method_card;
        }
        return R.string.product_display_not_paid;
    }
}
