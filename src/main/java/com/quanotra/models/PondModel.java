/*
 * Keeps one pond's koi in a list that mirrors their rows in the koi table. The constructor, called
 * only from this package, loads the rows, and each change writes the database first and then
 * updates the KoiModel and the list. reset uses PondsManager's default koi and then reloads, so
 * the list follows the table again.
 */
package com.quanotra.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A pond's koi, kept in step with their rows in the database.
 */
public class PondModel {

    private final SQLiteDatabase db;
    private final int pondId;
    /**
     * Returned as is by getKoiModels, so callers see the same list that adds, removes and reloads
     * change.
     */
    private final List<KoiModel> koiModels = new ArrayList<KoiModel>();

    PondModel(SQLiteDatabase db, int pondId) {
        this.db = db;
        this.pondId = pondId;
        load();
    }

    private void load() {
        koiModels.clear();
        // The column order fixes the indices read below; ordering by _id keeps the list in
        // insertion order.
        Cursor cursor = db.query(PondsManager.TABLE_KOI, new String[] {"_id", "species", "size"}, "pond_id = ?",
                new String[] {String.valueOf(pondId)}, null, null, "_id");
        while (cursor.moveToNext()) {
            KoiModel koi = new KoiModel();
            koi.id = cursor.getLong(0);
            koi.species = cursor.getString(1);
            // Sizes are written with name(), so valueOf reads them back; a stored text that is not
            // SMALL, MEDIUM or BIG throws.
            koi.size = KoiModel.KoiSize.valueOf(cursor.getString(2));
            koi.fromDB = true;
            koi.pondId = pondId;
            koiModels.add(koi);
        }
        cursor.close();
    }

    public List<KoiModel> getKoiModels() {
        return koiModels;
    }

    public void addKoiModel(KoiModel koi) {
        ContentValues values = new ContentValues();
        values.put("pond_id", pondId);
        values.put("species", koi.species);
        values.put("size", koi.size.name());
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // koi's id.
        koi.id = db.insert(PondsManager.TABLE_KOI, null, values);
        koi.pondId = pondId;
        koi.fromDB = true;
        koiModels.add(koi);
    }

    public void removeKoiModel(KoiModel koi) {
        db.delete(PondsManager.TABLE_KOI, "_id = ?", new String[] {String.valueOf(koi.id)});
        // KoiModel does not override equals, so only the same instance held in the list is removed
        // from it.
        koiModels.remove(koi);
    }

    public void updateKoiSpecies(KoiModel koi, String species) {
        koi.species = species;
        // The object changes first, then only the species column of the row with this koi's id.
        update(koi, "species", species);
    }

    public void updateKoiSize(KoiModel koi, KoiModel.KoiSize size) {
        koi.size = size;
        update(koi, "size", size.name());
    }

    /**
     * Shared by both updates; it writes one column and matches the row by _id.
     */
    private void update(KoiModel koi, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(PondsManager.TABLE_KOI, values, "_id = ?", new String[] {String.valueOf(koi.id)});
    }

    /** Brings the pond back to the koi that a new install starts with. */
    public void reset() {
        db.delete(PondsManager.TABLE_KOI, "pond_id = ?", new String[] {String.valueOf(pondId)});
        // Refills the pond with the same three koi that table creation inserts.
        PondsManager.insertDefaultKois(db, pondId);
        // Reloading replaces the list's contents, so KoiModel objects that callers held before the
        // reset no longer belong to it.
        load();
    }
}
