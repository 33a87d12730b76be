package com.lanromex.petition.models;

import java.util.Comparator;

/**
 * A product or donation level of the petition (JSON "Products", UPPER_CAMEL_CASE names). The cost
 * is text and may be empty, null or "null" for an open amount.
 */
public class Product {

    private String SKU;
    private String name;
    private String description;
    private String cost;
    private String recurring;

    /**
     * Orders products by cost, lowest first; a missing or non-numeric cost counts as 0.
     */
    public static Comparator<Product> priceComparator = new Comparator<Product>() {
        @Override
        public int compare(Product first, Product second) {
            // Example: costs "5", "" and "10" sort as "", "5", "10", because the empty cost counts
            // as 0.
            return Double.compare(first.getCostValue(), second.getCostValue());
        }
    };

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getRecurring() {
        return recurring;
    }

    public void setRecurring(String recurring) {
        this.recurring = recurring;
    }

    /**
     * Any parse failure gives 0. That includes null (NullPointerException), "" and "null", so open
     * amounts sort first.
     */
    private double getCostValue() {
        try {
            return Double.parseDouble(getCost());
        } catch (Exception e) {
            return 0;
        }
    }
}
