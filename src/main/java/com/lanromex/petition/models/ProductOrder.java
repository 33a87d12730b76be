package com.lanromex.petition.models;

/**
 * One line of the cart: the chosen product with the amount actually charged, which for an open
 * donation is the amount entered rather than the product's listed cost.
 */
public class ProductOrder extends Product {

    public ProductOrder(Product product, String cost) {
        // A null product gives an order with only the cost set.
        if (product != null) {
            setSKU(product.getSKU());
            setName(product.getName());
            setDescription(product.getDescription());
            setRecurring(product.getRecurring());
        }
        setCost(cost);
    }
}
