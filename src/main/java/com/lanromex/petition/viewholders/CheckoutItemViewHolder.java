/*
 * Binds one product into a checkout row, showing its name, its cost after a dollar sign and its
 * recurrence text; the holder keeps the activity and product list it was built with but reads only
 * the product passed to bindProduct.
 */
package com.lanromex.petition.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.R;
import com.lanromex.petition.activities.CheckoutActivity;
import com.lanromex.petition.models.Product;

import java.util.List;

public class CheckoutItemViewHolder extends RecyclerView.ViewHolder {

    CheckoutActivity context;
    TextView itemName;
    TextView itemCost;
    TextView itemFrequency;
    List<Product> products;

    public CheckoutItemViewHolder(View itemView,
                                  CheckoutActivity context,
                                  List<Product> products) {
        super(itemView);
        this.context = context;
        this.products = products;
        this.itemName = (TextView) itemView.findViewById(R.id.item_name);
        this.itemCost = (TextView) itemView.findViewById(R.id.item_price);
        this.itemFrequency = (TextView) itemView.findViewById(R.id.item_frequency);
    }

    public void bindProduct(Product product) {
        itemName.setText(product.getName());
        // %s uses the cost's own string form, so a cost printed as 9.5 shows as "$ 9.5" with no
        // fixed decimals.
        itemCost.setText(String.format("$ %s", product.getCost()));
        itemFrequency.setText(product.getRecurring());
    }
}
