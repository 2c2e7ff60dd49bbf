/*
 * Opens the ponds' database and builds the single PondModel for pond 0 from it. The helper creates
 * the koi table the first time the database file is made and fills pond 0 with three default koi.
 * The same default insert serves PondModel's reset. The instance is rebuilt whenever the
 * application context differs from the one it was made with, which opens the database again and
 * reloads the pond.
 */
package com.quanotra.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quanotra.ladybug.KoiPondApplication;

/**
 * Opens the ponds' database and hands out the current pond, id 0.
 */
public class PondsManager {

    /**
     * Package-visible so that PondModel queries and writes the same table.
     */
    static final String TABLE_KOI = "koi";

    private static final int CURRENT_POND_ID = 0;

    private static PondsManager instance;

    private final Context context = KoiPondApplication.getContext();

    private final PondModel currentPond;

    static class PondsDatabaseHelper extends SQLiteOpenHelper {

        PondsDatabaseHelper(Context context) {
            // Database version 1; the version decides whether onUpgrade is called.
            super(context, "ponds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_KOI + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "pond_id INTEGER NOT NULL, species TEXT NOT NULL, size TEXT NOT NULL)");
            // Seeds the new pond in the same pass that creates the table, so a new install opens
            // with koi.
            insertDefaultKois(db, CURRENT_POND_ID);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The koi that a new pond starts with, and that a reset brings back. */
    static void insertDefaultKois(SQLiteDatabase db, int pondId) {
        String[] species = {"KOIA1", "KOIA2", "KOIA3"};
        KoiModel.KoiSize[] sizes = {KoiModel.KoiSize.BIG, KoiModel.KoiSize.MEDIUM, KoiModel.KoiSize.SMALL};
        // The two arrays are read in parallel: index 0 pairs the first species with BIG, index 1
        // with MEDIUM, index 2 with SMALL.
        for (int i = 0; i < species.length; i++) {
            ContentValues values = new ContentValues();
            values.put("pond_id", pondId);
            values.put("species", species[i]);
            values.put("size", sizes[i].name());
            db.insert(TABLE_KOI, null, values);
        }
    }

    public static PondsManager getInstance() {
        if (instance == null || instance.context != KoiPondApplication.getContext()) {
            instance = new PondsManager();
        }
        return instance;
    }

    private PondsManager() {
        // getWritableDatabase runs the helper's onCreate when the file does not yet exist, so the
        // table is there before PondModel loads.
        currentPond = new PondModel(new PondsDatabaseHelper(context).getWritableDatabase(), CURRENT_POND_ID);
    }

    public PondModel getCurrentPond() {
        return currentPond;
    }
}
