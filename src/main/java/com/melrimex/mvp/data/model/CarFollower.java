package com.melrimex.mvp.data.model;

import android.database.Cursor;

/**
 * A person a car is shared with, as the local followers table keeps it. carId is the local car
 * id; followerId is the server's id of this follower entry.
 */
public class CarFollower {
    public int id;
    public int carId;
    public int followerId;
    public int userId;
    public String name;

    public CarFollower(int id, int carId, int followerId, int userId, String name) {
        this.id = id;
        this.carId = carId;
        this.followerId = followerId;
        this.userId = userId;
        this.name = name;
    }

    public static CarFollower fromCursor(Cursor cursor) {
        return new CarFollower(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("car_id")),
                cursor.getInt(cursor.getColumnIndex("server_id")),
                cursor.getInt(cursor.getColumnIndex("user_id")),
                cursor.getString(cursor.getColumnIndex("name")));
    }
}
