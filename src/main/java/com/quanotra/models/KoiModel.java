package com.quanotra.models;

/**
 * One koi of a pond, as stored in the pond's table.
 */
public class KoiModel {

    public enum KoiSize {
        SMALL, MEDIUM, BIG
    }

    public long id;
    public String species;
    public KoiSize size;
    /** True once the koi has a row in the database. */
    public boolean fromDB;
    public int pondId;
}
