package com.quanotra.settings;

/**
 * One row of the themes list.
 */
public class ThemeModel {
    public String name;
    public String title;
    public int previewImageId;
    public ThemeStatus status;
}
