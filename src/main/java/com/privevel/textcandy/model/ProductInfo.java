/*
 * Holds one product's display data, set in the constructor and read through getters. The
 * priceAmount argument is not stored, so only the price string is available.
 */
package com.privevel.textcandy.model;

public class ProductInfo {
    private String productId;
    /**
     * Package-visible, so classes in this package can change it directly, although no setter
     * exists.
     */
    int quantity;
    private String title;
    private String description;
    private String price;
    private String iconUrl;

    public ProductInfo(String productId, int quantity, String title, String description, String price, String priceAmount, String iconUrl) {
        this.productId = productId;
        this.quantity = quantity;
        this.title = title;
        this.description = description;
        this.price = price;
        this.iconUrl = iconUrl;
    }
    public String getTitle() {
        return title;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }

    public String getProductId() {
        return productId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPrice() {
        return price;
    }
}
