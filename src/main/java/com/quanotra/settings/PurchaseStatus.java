/*
 * Whether a store item is bought, as the store grid shows it.
 */
package com.quanotra.settings;

public enum PurchaseStatus {
    PURCHASED, UNPURCHASED
}
