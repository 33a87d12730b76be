package com.lanromex.petition.activities;

import android.os.Bundle;
import android.view.View;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Cart;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.utils.ClassRetriever;
import com.lanromex.petition.views.ProductsView;

/**
 * Product (plan) screen of the screen order: one product of the petition is chosen and put in the
 * cart. A product with a price goes on to the card payment screen, which continues after the
 * donation screen's slot; a free one, or a petition without payment processing, goes to the next
 * screen.
 */
public class BaseProductActivity extends BasePetitionActivityWithMenu {

    /**
     * Processors 0 and 3 take no payment.
     */
    private static final int NO_PROCESSOR_ID = 0;
    private static final int NO_PROCESSING_PROCESSOR_ID = 3;

    protected ProductsView productsView;

    private final ProductsView.ViewListener viewListener = new ProductsView.ViewListener() {
        @Override
        public void onNext(Product selectedProduct) {
            // With no selection the cart is left untouched.
            if (selectedProduct == null) {
                notifyUser(getString(R.string.NO_PRODUCT_WAS_SELECTED_MESSAGE));
                return;
            }
            onProductSelected(selectedProduct);
        }

        @Override
        public void onEndInterview() {
            BaseProductActivity.this.onEndInterview();
        }

        @Override
        public void onMarketing() {
            BaseProductActivity.this.onMarketing();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productsView = (ProductsView) View.inflate(this, R.layout.products, null);
        setContentView(productsView);
        productsView.setViewListener(viewListener);
        productsView.setProducts(petition.getProducts());
        hideMarketingIfHasNoMaterials();
    }

    protected void onProductSelected(Product product) {
        Cart cart = getCart();
        // Emptied first, so the cart holds exactly the one chosen product.
        cart.removeAllProducts();
        cart.AddProduct(product, product.getCost());
        // Payment data from an earlier attempt must not carry over to this product.
        cart.clearPaymentData();
        cart.setPaymentProcessorId(petition.getPaymentProcessorId());
        // A product without a recurring value leaves the cart's earlier recurring value in place.
        if (product.getRecurring() != null) {
            cart.setRecurring(product.getRecurring());
        }
        setGruDonationAmount();
        setGruDonationRecurring(product.getRecurring());

        double cost;
        try {
            // A null or unparseable cost counts as 0, so the product is treated as free. For
            // example "19.99" goes to card payment, but "abc" goes to the next screen.
            cost = Double.parseDouble(product.getCost());
        } catch (Exception e) {
            cost = 0;
        }
        int processorId = petition.getPaymentProcessorId();
        if (cost > 0 && processorId != NO_PROCESSOR_ID && processorId != NO_PROCESSING_PROCESSOR_ID) {
            startActivity(ClassRetriever.getCardSwipeActivity(this));
        } else {
            startActivity(getNextActivity());
        }
    }
}
