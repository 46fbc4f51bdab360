/*
 * Converts between ribot_profile rows and Profile objects: LocalStore writes profiles through
 * profileToValues in replaceProfiles and reads them through profileFromCursor in observeProfiles.
 * Date of birth travels as epoch milliseconds in both directions.
 */
package com.melrimex.mvp.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.melrimex.mvp.data.model.PersonName;
import com.melrimex.mvp.data.model.Profile;

import java.util.Date;

abstract class ProfileMapper {

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
     * cursor, instead of giving -1.
     */
    static Profile profileFromCursor(Cursor cursor) {
        PersonName name = PersonName.create(
                cursor.getString(cursor.getColumnIndexOrThrow("first_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("last_name")));
        long dob = cursor.getLong(cursor.getColumnIndexOrThrow("date_of_birth"));
        Profile.ProfileBuilder builder = Profile.builder();
        builder.setName(name);
        builder.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
        builder.setHexColor(cursor.getString(cursor.getColumnIndexOrThrow("hex_color")));
        builder.setDateOfBirth(new Date(dob));
        builder.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar")));
        builder.setBio(cursor.getString(cursor.getColumnIndexOrThrow("bio")));
        return builder.build();
    }

    static ContentValues profileToValues(Profile profile) {
        ContentValues values = new ContentValues();
        values.put("email", profile.getEmail());
        values.put("first_name", profile.getName().getFirst());
        values.put("last_name", profile.getName().getLast());
        values.put("hex_color", profile.getHexColor());
        // Stored as milliseconds since the epoch, which profileFromCursor turns back into a Date;
        // the profile must carry a name and a date of birth.
        values.put("date_of_birth", profile.getDateOfBirth().getTime());
        values.put("avatar", profile.getAvatar());
        // A null bio is left out, so the inserted row gets no bio value from here.
        if (profile.getBio() != null) {
            values.put("bio", profile.getBio());
        }

        return values;
    }
}
