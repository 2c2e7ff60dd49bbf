/*
 * States of a theme row: purchased, unpurchased or selected.
 */
package com.quanotra.settings;

public enum ThemeStatus {
    PURCHASED, UNPURCHASED, SELECTED
}
