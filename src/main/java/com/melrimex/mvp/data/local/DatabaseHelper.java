/*
 * Builds the local SQLite schema and keeps it in step with the schema version passed to the base
 * helper. A fresh install creates every table in one transaction and loads the sign rows through
 * SignsImporter before indexing them. An older file is brought forward by onUpgrade, whose steps
 * can also reset values held in AppPreferences, which is why the preferences object is passed in.
 */
package com.melrimex.mvp.data.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens and migrates melrimex.db, and fills the signs table from the bundled resource when the
 * database is first created.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final AppPreferences prefs;
    private Context context;

    public DatabaseHelper(Context context, AppPreferences mPrefs) {
        // Raising this version number, 9, is what makes the base class call onUpgrade on devices
        // that hold an older file.
        super(context, "melrimex.db", null, 9);
        this.context = context;
        this.prefs = mPrefs;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If anything throws, including a malformed resource, the error fails the open. The
        // transaction ends without being marked successful, so none of these tables are kept.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE ribot_profile " +
                    "(email TEXT PRIMARY KEY, " +
                    "first_name TEXT NOT NULL, " +
                    "last_name TEXT NOT NULL, " +
                    "hex_color TEXT NOT NULL, " +
                    "date_of_birth INTEGER NOT NULL, " +
                    "avatar TEXT, " +
                    "bio TEXT ); ");
            db.execSQL("CREATE TABLE signs " +
                    "(id INTEGER PRIMARY KEY, " +
                    "square_id INTEGER NOT NULL, " +
                    "data TEXT NOT NULL); ");
            // Runs inside the open transaction after the signs table exists; if the raw resource
            // is absent, the table stays empty and creation goes on.
            SignsImporter.importSigns(db, context);
            // Built after the bulk insert, so the index is filled once rather than updated on
            // every inserted row.
            db.execSQL("CREATE INDEX by_square ON signs (square_id)");

            // holidays
            db.execSQL("CREATE TABLE holidays " +
                    "(id INTEGER PRIMARY KEY, " +
                    "datefrom TEXT, " +
                    "dateto TEXT, " +
                    "date_notify TEXT, " +
                    "description TEXT," +
                    "short_name TEXT," +
                    "is_api INTEGER," +
                    "is_major INTEGER); ");

            db.execSQL("CREATE TABLE places " +
                    "(id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "lat REAL, " +
                    "lng REAL, " +
                    "server_id INTEGER NOT NULL, " +
                    "is_updated INTEGER); ");

            db.execSQL("CREATE TABLE cars " +
                    "(id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "owner_name TEXT, " +
                    "server_id INTEGER unique, " +
                    "server_token TEXT," +
                    "is_mine INTEGER," +
                    "is_updated INTEGER); ");

            db.execSQL("CREATE TABLE followers " +
                    "(id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL, " +
                    "car_id INTEGER NOT NULL, " +
                    "server_id INTEGER NOT NULL, " +
                    "user_id INTEGER NOT NULL, " +
                    "is_updated INTEGER); ");

            db.execSQL("CREATE TABLE parks " +
                    "(id INTEGER PRIMARY KEY, " +
                    "server_id INTEGER NOT NULL, " +
                    "car_id INTEGER NOT NULL, " +
                    "sign_id TEXT NOT NULL, " +
                    "lat REAL, " +
                    "lng REAL, " +
                    "time INTEGER, " +
                    "time_notification INTEGER, " +
                    "is_updated INTEGER); ");

            db.execSQL("CREATE TABLE my_offers " +
                    "(id INTEGER PRIMARY KEY, " +
                    "server_id INTEGER NOT NULL, " +
                    "park_id INTEGER NOT NULL, " +
                    "concierge_lat REAL, " +
                    "concierge_lng REAL, " +
                    "time_create INTEGER, " +
                    "time_leaving INTEGER, " +
                    "is_updated INTEGER); ");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping is needed because onCreate cannot declare the importer's checked
            // IOException.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are cumulative and checked in order. From version 3 the blocks at <=4, <7, <8
        // and <9 all run, while from version 8 only the last one does.
        if (oldVersion <= 2) {
            db.execSQL("CREATE TABLE my_offers (id INTEGER PRIMARY KEY, " +
                    "server_id INTEGER NOT NULL, " +
                    "park_id INTEGER NOT NULL, " +
                    "concierge_lat REAL, " +
                    "concierge_lng REAL, " +
                    "time_create INTEGER, " +
                    "time_leaving INTEGER, " +
                    "is_updated INTEGER); ");
        }
        if (oldVersion <= 4) {
            // Clears the sign rows without reimporting them; the importer is only called from
            // onCreate.
            db.delete("signs", null, null);
            // SQLite will not add a NOT NULL column without a non-null default, so the column is
            // added as nullable and the next statement fills existing rows with 0.
            db.execSQL("ALTER TABLE followers ADD COLUMN user_id INTEGER");
            db.execSQL("UPDATE followers SET user_id=0 WHERE user_id IS NULL");
        }
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE holidays ADD COLUMN is_api INTEGER");
        }
        if (oldVersion < 8) {
            // Writes 0 to the value that getSignsVersion reads, the same value a fresh install
            // reports.
            prefs.setSignsVersion(0);
            db.execSQL("ALTER TABLE holidays ADD COLUMN is_major INTEGER");
        }
        if (oldVersion < 9) {
            // SharedPreferences treats a null string as removal, so after this getFcmToken returns
            // null.
            prefs.setFcmToken(null);
        }
    }
}
