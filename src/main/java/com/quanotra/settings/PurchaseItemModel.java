package com.quanotra.settings;

/**
 * One item of the store's grid.
 */
public class PurchaseItemModel {
    public String key;
    public int previewImageId;
    public String title;
    public String summary;
    public float price;
    public PurchaseStatus status;
}
