/*
 * Shows a list of products and reports the user's choice through the ViewListener callbacks. After
 * inflation, onFinishInflate wires the next, marketing and end-interview buttons and finds the
 * list view. setProducts then gives that list a new adapter built from the products. Pressing next
 * reads the highlighted product back from that adapter. So setViewListener and setProducts must
 * both run before any button is pressed.
 */
package com.lanromex.petition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.utils.TypeFaceSetter;
import com.lanromex.petition.views.lists.ProductListAdapter;

import java.util.List;

import org.apache.log4j.Logger;

public class ProductsView extends RelativeLayout {

    public interface ViewListener {
        void onNext(Product selectedProduct);

        void onEndInterview();

        void onMarketing();
    }

    /**
     * Stays null until onFinishInflate looks it up, so setProducts must not run before inflation
     * finishes.
     */
    private ListView productList;

    private ViewListener listener;

    private static final String TAG = "com.lanromex.petition.views.ProductsView";
    private static final Logger LOGGER = Logger.getLogger(ProductsView.class.getName());

    /**
     * Replaced on each setProducts call and read by getSelectedProduct, which means a product list
     * must be supplied before a selection can be read.
     */
    private ProductListAdapter productListAdapter;

    public ProductsView(Context context) {
        super(context);
    }

    public ProductsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductsView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setViewListener(ViewListener listener) {
        this.listener = listener;
    }

    public void setProducts(List<Product> products) {
        // On a null list the call only logs and returns, so any adapter already set stays in place
        // and keeps showing the earlier products.
        if (products == null) {
            LOGGER.error("Got a null product list");
            return;
        }

        // A fresh adapter per call drops any selection that was made in the old one.
        productListAdapter = new ProductListAdapter(products, this.getContext());

        productList.setAdapter(productListAdapter);
    }

    /**
     * Delegates to the current adapter, which is only assigned in setProducts, so this needs
     * setProducts to have run at least once.
     */
    public Product getSelectedProduct() {
        return productListAdapter.getSelectedProduct();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        TypeFaceSetter.setRobotoFont(this.getContext(), this);

        findViewById(R.id.next_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's current selection, whatever it is at the moment of the tap,
                // so the listener must handle whatever the adapter returns when nothing is chosen.
                listener.onNext(getSelectedProduct());
            }
        });

        View marketingButton = findViewById(R.id.marketing_button);
        marketingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMarketing();
            }
        });

        View endInterviewButton = findViewById(R.id.end_interview_button);
        endInterviewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEndInterview();
            }
        });

        productList = (ListView)findViewById(R.id.plan_options);
    }

}
