/*
 * Stand-in for the billing helper's inventory. No store can be reached here, so the user owns
 * nothing.
 */
package com.quanotra.billing;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
