/*
 * Shows products as ProductRowView rows in which checking one row unchecks every other row the
 * adapter has created. getSelectedProduct scans those same rows and reports the first one that is
 * checked.
 */
package com.lanromex.petition.views.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanromex.petition.R;
import com.lanromex.petition.models.Product;
import com.lanromex.petition.views.ProductRowView;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	private final List<Product> products;
	private final Context context;
	/**
	 * Holds every row view this adapter has inflated. A recycled view is already in the list and
	 * is not added again, and positions never bound have no entry.
	 */
	private List<ProductRowView> rows;

	public ProductListAdapter(List<Product> products,Context context) {
		this.products=products;
		this.context=context;
		this.rows = new ArrayList<ProductRowView>(products.size());
	}
	
	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Scans rows in inflation order and returns the first checked row's product, or null when none
	 * is checked.
	 */
	public  Product getSelectedProduct(){
		for (ProductRowView view : rows){
			if (view.isProductSelected()){
				return view.getProduct();
			}
		}
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductRowView view;
		if (convertView instanceof ProductRowView) {
			view = (ProductRowView) convertView;
		} else {
			view = (ProductRowView) View.inflate(context, R.layout.product_row, null);
			rows.add(view);
		}
		Product product = products.get(position);
		view.setProduct(product);
	    // A final copy is needed for the anonymous listener, which skips its own row by equals and
	    // unchecks the rest.
	    final ProductRowView pr = view;
		// The listener is replaced on each bind, so a recycled row always refers to itself as pr.
		view.setViewListener(new ProductRowView.ViewListener() {
			@Override
			public void onChecked() {
				for (ProductRowView row : rows){
					if ( pr.equals(row) ){continue;}
					row.uncheck();
				}
			}
		});
			    
		
		return view;
	}
}
