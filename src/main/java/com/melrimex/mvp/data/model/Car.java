package com.melrimex.mvp.data.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A car as the local cars table keeps it: the user's own cars (isOwner) and the cars shared with
 * him (owner names who shares it). saved is true once a server sync has confirmed the row.
 * parking and followers are not stored with the car; callers fill them from their tables.
 */
public class Car {
    public int id;
    public int serverId;
    public String name;
    public String owner;
    public boolean isOwner;
    public boolean saved;
    public ParkingEvent parking;
    public List<CarFollower> followers = new ArrayList<>();

    public Car(int id, int serverId, String name, String owner, boolean isOwner, boolean saved) {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.owner = owner;
        this.isOwner = isOwner;
        this.saved = saved;
    }

    public static Car fromCursor(Cursor cursor) {
        return new Car(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("server_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("owner_name")),
                cursor.getInt(cursor.getColumnIndex("is_mine")) == 1,
                cursor.getInt(cursor.getColumnIndex("is_updated")) == 1);
    }
}
