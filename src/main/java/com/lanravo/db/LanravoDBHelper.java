/*
 * Gives one shared helper for the lanravo.db SQLite database, built on the Soong base class at
 * version DB_VERSION. getInstance creates it lazily from the application context. checkDBExist and
 * clearDBOnExists test for the database file and clear it through clearDB. deleteMatch and
 * deletePlayer each remove rows by id inside a transaction, from whichever table TABLE_MAP maps
 * the model class to.
 */
package com.lanravo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.util.ContraUtils;

import java.io.File;

import io.vokal.soong.Soong;

/**
 *
 * Cached information database for Lanravo
 */
public class LanravoDBHelper extends Soong {
    /**
     * Database version for Lanravo.
     */
    public static final int DB_VERSION = 6;
    /**
     * Set by the first getInstance call and returned by every later call.
     */
    private static LanravoDBHelper sInstance;
    private Context mContext;

    private LanravoDBHelper(Context context) {
        // The file name must stay the same as the one checkDBExist looks up.
        super(context, "lanravo.db", DB_VERSION);
        mContext = context;
    }

    /**
     * Get singleton instance of LanravoDBHelper
     *
     * @param context application context
     * @return instance of LanravoDBHelper
     */
    public static LanravoDBHelper getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is stored, so the static instance never holds a
            // shorter-lived context such as an activity.
            sInstance = new LanravoDBHelper(context.getApplicationContext());
        }
        return sInstance;

    }

    /**
     * Check if LanravoDBHelper data base already exists
     */
    public boolean checkDBExist() {
        File file = mContext.getApplicationContext().getDatabasePath("lanravo.db");
        return file.exists();
    }

    /**
     * Clear all the data in LanravoDBHelper if database exists
     */
    public void clearDBOnExists() {
        if (checkDBExist()) {
            clearDB();
        }
    }

    public void deleteMatch(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // With no TABLE_MAP entry for Match, nothing is deleted but the empty transaction
            // still commits.
            if (TABLE_MAP.containsKey(Match.class)) {
                String tbl = TABLE_MAP.get(Match.class);
                db.delete(tbl, "id=?", new String[]{id});
                ContraUtils.log(this.getClass().getSimpleName(),"d", String.format("delete from %s where id=%s;", tbl, id));
            }
            // The commit happens only when this line is reached; an exception skips it, is printed
            // and swallowed, and endTransaction in finally then rolls the delete back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void deletePlayer(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // Same transaction pattern as deleteMatch, keyed on the Player table.
            if (TABLE_MAP.containsKey(Player.class)) {
                String tbl = TABLE_MAP.get(Player.class);
                db.delete(tbl, "id=?", new String[]{id});
                ContraUtils.log(this.getClass().getSimpleName(),"d", String.format("delete from %s where id=%s", tbl, id));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
