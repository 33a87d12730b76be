/*
 * Shows the cart's products in a vertical RecyclerView before the survey continues. Next opens the
 * following screen of the flow, and the other button ends the interview. The item list is copied
 * once from the cart in onCreate and shared by the inner adapter and every view holder it creates.
 */
package com.lanromex.petition.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.viewholders.CheckoutItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkout screen of the screen order (script property EnableCheckoutScreen): lists what is in
 * the cart before the survey goes on.
 */
public class CheckoutActivity extends BasePetitionActivityWithMenu {

    private List<Product> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout);
        ((TextView) findViewById(R.id.question_page_header_title)).setText(R.string.checkout_header_title);

        // Copied into a new list so the adapter works on a snapshot taken when the screen is
        // created; later additions to or removals from the cart do not change this list.
        items = new ArrayList<Product>(getCart().getItems());
        RecyclerView list = findViewById(R.id.checkout_items);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new ItemAdapter());

        findViewById(R.id.next_button).setOnClickListener(v -> startActivity(getNextActivity()));
        findViewById(R.id.end_interview_button).setOnClickListener(v -> onEndInterview());
    }

    private class ItemAdapter extends RecyclerView.Adapter<CheckoutItemViewHolder> {
        @Override
        public CheckoutItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets this activity and the same items list that getItemCount and
            // onBindViewHolder read, so holders and adapter work on one list.
            return new CheckoutItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_item, parent, false),
                    CheckoutActivity.this, items);
        }

        @Override
        public void onBindViewHolder(CheckoutItemViewHolder holder, int position) {
            holder.bindProduct(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
