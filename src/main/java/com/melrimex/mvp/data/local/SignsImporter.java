/*
 * Streams a JSON resource of nested arrays into the signs table, one row per sign, without loading
 * the whole file into memory. Each square holds an id followed by blockface arrays, each blockface
 * holds an id followed by sign arrays, and each sign array is positional. The importer rebuilds
 * every sign as a compact JSON object with short keys and stores it as text with its square id. It
 * writes through the database it is given and opens no transaction of its own.
 */
package com.melrimex.mvp.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class SignsImporter {
    /**
     * Package-private, so only code in this package, such as DatabaseHelper's onCreate, can run
     * it.
     */
    static void importSigns(SQLiteDatabase db, Context context) throws IOException {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the package has no raw resource named db; the method then
        // returns without inserting anything and without error.
        int id = resources.getIdentifier("db", "raw", context.getPackageName());
        if (id == 0) {
            return;
        }
        InputStream stream = resources.openRawResource(id);
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        // Expected shape: [[squareId, [[blockfaceId, sign, sign, ...], ...], ...], ...], where
        // each sign is itself an array. Any other nesting makes the reader throw, which ends the
        // import.
        reader.beginArray(); // data
        while (reader.hasNext()) {
            reader.beginArray(); // square
            int currentParam = 0;
            int squareId = 0;
            while (reader.hasNext()) {
                // The first element of a square is its id; every later element is read as a
                // blockfaces array, so one square may hold several of them.
                if (currentParam == 0) {
                    squareId = reader.nextInt();
                    currentParam++;
                } else {
                    reader.beginArray(); // blockfaces
                    while (reader.hasNext()) {
                        reader.beginArray(); // blockface
                        int blockfaceParam = 0;
                        int blockfaceId = 0;
                        while (reader.hasNext()) {
                            // In the same way, the first element of a blockface is its id and each
                            // later element is one sign array.
                            if (blockfaceParam == 0) {
                                blockfaceId = reader.nextInt();
                                blockfaceParam++;
                            } else {
                                // Sign values are mapped by position to fixed keys; for example,
                                // the sign ["A","B",2] becomes {"d":"A","t":"B","a":2}. A shorter
                                // array yields fewer keys. Positions 2, 5 and 9 must be whole
                                // numbers because nextInt rejects other values.
                                StringBuilder builder = new StringBuilder();
                                builder.append('{');
                                reader.beginArray(); // sign
                                int paramsCount = 0;
                                while (reader.hasNext()) {
                                    // A comma goes before every value except the first, which
                                    // keeps the object text well-formed for the positions handled
                                    // below.
                                    if (paramsCount != 0) {
                                        builder.append(',');
                                    }
                                    switch (paramsCount) {
                                        case 0:
                                            builder.append("\"d\":\"");
                                            builder.append(reader.nextString());
                                            builder.append("\"");
                                            break;
                                        case 1:
                                            builder.append("\"t\":\"");
                                            builder.append(reader.nextString());
                                            builder.append("\"");
                                            break;
                                        case 2:
                                            builder.append("\"a\":");
                                            builder.append(reader.nextInt());
                                            break;
                                        case 3:
                                            builder.append("\"lt\":");
                                            // nextDouble also accepts an integer or a numeric
                                            // string here and appends it in double form, for
                                            // example 40 becomes 40.0.
                                            builder.append(reader.nextDouble());
                                            break;
                                        case 4:
                                            builder.append("\"lg\":");
                                            builder.append(reader.nextDouble());
                                            break;
                                        case 5:
                                            builder.append("\"ds\":");
                                            builder.append(reader.nextInt());
                                            break;
                                        case 6:
                                            builder.append("\"dn\":\"");
                                            builder.append(reader.nextString());
                                            builder.append("\"");
                                            break;
                                        case 7:
                                            builder.append("\"ts\":\"");
                                            builder.append(reader.nextString());
                                            builder.append("\"");
                                            break;
                                        case 8:
                                            builder.append("\"te\":\"");
                                            builder.append(reader.nextString());
                                            builder.append("\"");
                                            break;
                                        case 9:
                                            builder.append("\"w\":");
                                            builder.append(reader.nextInt());
                                            break;
                                    }
                                    paramsCount++;
                                }
                                reader.endArray(); // sign
                                builder.append('}');
                                ContentValues values = new ContentValues();
                                // id is the table's primary key and the signs of one blockface
                                // share its blockface id, so each sign row gets an id of its own.
                                values.put("square_id", squareId);
                                values.put("data", builder.toString());
                                // insert reports a failed row by returning -1 instead of throwing,
                                // so one bad row does not stop the import.
                                db.insert("signs", null, values);
                            }
                        }
                        reader.endArray(); // blockface
                    }
                    reader.endArray(); // blockfaces
                }
            }
            reader.endArray(); // square
        }
        reader.endArray(); // data
        // Closing the reader also closes the resource stream beneath it.
        reader.close();
    }
}
