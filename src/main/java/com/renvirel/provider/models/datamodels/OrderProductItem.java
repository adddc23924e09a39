/*
 * Gson model of one ordered item: its name, quantity, prices, image URLs and chosen
 * specifications. All values are read-only after parsing.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderProductItem {
    @SerializedName("item_name")
    private String itemName;
    /**
     * The quantity and the three prices come straight from the server; nothing here multiplies the
     * quantity by a price or adds the specification price to the item price.
     */
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("item_price")
    private double itemPrice;
    @SerializedName("total_specification_price")
    private double totalSpecificationPrice;
    @SerializedName("total_item_and_specification_price")
    private double totalItemAndSpecificationPrice;
    /**
     * The item may carry several image URLs; the list is null, not empty, when the key is missing.
     */
    @SerializedName("image_url")
    private List<String> imageUrl;
    /**
     * Each Specifications entry may hold its own list of SpecificationSubItem choices, which makes
     * a two-level tree under the item.
     */
    @SerializedName("specifications")
    private List<Specifications> specifications;

    public String getItemName() {
        return itemName;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getItemPrice() {
        return itemPrice;
    }

    public double getTotalSpecificationPrice() {
        return totalSpecificationPrice;
    }

    public double getTotalItemAndSpecificationPrice() {
        return totalItemAndSpecificationPrice;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public List<Specifications> getSpecifications() {
        return specifications;
    }
}
