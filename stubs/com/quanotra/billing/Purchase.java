/*
 * Stand-in for the billing helper's record of a purchase.
 */
package com.quanotra.billing;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
