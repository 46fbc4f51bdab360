package com.melrimex.mvp.data.model;

import android.database.Cursor;

/**
 * A person a car is shared with, as the local followers table keeps it. followerId is the
 * server's id of this follower entry.
 */
public class CarFollower {
    public int followerId;
    public String name;

    public CarFollower(int followerId, String name) {
        this.followerId = followerId;
        this.name = name;
    }

    public static CarFollower fromCursor(Cursor cursor) {
        return new CarFollower(
                cursor.getInt(cursor.getColumnIndex("server_id")),
                cursor.getString(cursor.getColumnIndex("name")));
    }
}
