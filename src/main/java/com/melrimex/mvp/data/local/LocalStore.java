/*
 * Keeps the app's SQLite tables of cars, followers, parks, offers, places, holidays, parking signs
 * and profiles in step with server data, and reads them back as model objects. syncCars,
 * syncOffers and syncPlaces each run one transaction in a mark-and-sweep pattern: every row's
 * is_updated flag is cleared, each server item is matched by server_id and updated or inserted
 * with the flag set, and rows still unflagged are deleted. Holidays and signs are only added when
 * absent, never refreshed. Offers link to parks by local id, so syncOffers can attach a new offer
 * only after syncCars has stored its park. Plain getters open a cursor, map rows through each
 * model's fromCursor and close it, while the observe methods return SqlBrite queries that emit
 * again whenever their table is written through the same wrapped database.
 */
package com.melrimex.mvp.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.CarFollower;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingPeriod;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.data.api.model.AddCarResponse;
import com.melrimex.mvp.data.api.model.CarsResponse;
import com.melrimex.mvp.data.api.model.Follower;
import com.melrimex.mvp.data.api.model.Offer;
import com.melrimex.mvp.data.api.model.OffersResponse;
import com.melrimex.mvp.data.api.model.Place2;
import com.melrimex.mvp.data.api.model.PlacesResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStore {
    /**
     * Every read and write goes through this wrapper, which is what lets writes here trigger the
     * observe queries built on the same tables.
     */
    private final BriteDatabase database;

    public LocalStore(DatabaseHelper databaseHelper) {
        // Schedulers.immediate() makes the query observables emit on the thread that subscribes or
        // writes, instead of moving work to a background scheduler.
        this.database = new SqlBrite.Builder().build().wrapDatabaseHelper(databaseHelper, rx.schedulers.Schedulers.immediate());
    }

    /**
     * Stores each element of a JSON array of sign objects under one square. Each element gets its
     * own transaction, so a bad element is printed and rolled back while the rest are still
     * stored. The text is parsed before the loop, so malformed input throws JSONException to the
     * caller.
     */
    private void insertSigns(int squareId, String signsJson) throws JSONException {
        JSONArray signs = new JSONArray(signsJson);

        for (int i = 0; i < signs.length(); i++) {
            BriteDatabase.Transaction transaction = database.newTransaction();
            try {

                JSONObject signObj = signs.getJSONObject(i);
                // getString on an object element returns that object's JSON text, which is kept
                // whole in the data column for ParkingRule.fromCursor to parse later.
                String dataSource = signs.getString(i);

                ContentValues sv = new ContentValues();
                sv.put("id", signObj.getInt("id"));
                sv.put("square_id", squareId);
                sv.put("data", dataSource);


                // A sign whose id is already stored is left as it is, so sending a square again
                // never updates its stored signs.
                ParkingRule sign = getSignById(signObj.getInt("id"));
                if(sign == null) {
                    database.insert("signs", sv);
                }


                transaction.markSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                transaction.end();
            }
        }
    }

    /**
     * Returns null both when no row has this id and when the stored data fails to parse as a
     * ParkingRule.
     */
    public ParkingRule getSignById(int signId) {
        ParkingRule sign = null;
        Cursor cursor = database.query("SELECT * FROM signs WHERE id=" + signId);
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                try {
                    sign = ParkingRule.fromCursor(cursor);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        cursor.close();

        return sign;
    }

    /**
     * Rows whose data fails to parse are printed and left out, so the list can be shorter than the
     * row count; an unknown square gives an empty list.
     */
    public List<ParkingRule> getSignsBySquare(int squareId) {
        List<ParkingRule> signs = new ArrayList<>();
        Cursor cursor = database.query("SELECT * FROM signs WHERE square_id=" + squareId);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                try {
                    signs.add(ParkingRule.fromCursor(cursor));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        cursor.close();

        return signs;
    }

    /**
     * Applies the server's full car list, with the followers and park of each car. There is no
     * catch, so any exception ends the transaction unmarked and rolls back every change made by
     * this call.
     */
    public void syncCars(CarsResponse response) {
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            //1. mark as not updated
            ContentValues cv = new ContentValues();
            // Clearing every flag first is what lets step 7 find cars missing from the response;
            // e.g. local cars with server ids 3 and 5 and a response holding only 5 leave car 3 at
            // 0, so it is deleted with its followers and parks.
            cv.put("is_updated", 0);
            database.update("cars", cv, null);
            if (response.cars != null) {
                //2. Sync cars
                for (com.melrimex.mvp.data.api.model.Car car : response.cars) {
                    Cursor cursor = database.query("SELECT id FROM cars WHERE server_id=" + car.id);
                    long carId;
                    if (cursor.moveToFirst()) {
                        carId = cursor.getInt(cursor.getColumnIndex("id"));

                        ContentValues carValues = new ContentValues();

                        // A car already stored gets only its name, owner and flag refreshed;
                        // server_token and is_mine keep the values written when it was first
                        // inserted.
                        carValues.put("name", car.name);
                        carValues.put("owner_name", car.ownerName);
                        carValues.put("is_updated", 1);

                        database.update("cars", carValues, "server_id=" + car.id);
                    } else {
                        ContentValues carValues = new ContentValues();
                        carValues.put("server_id", car.id);
                        carValues.put("server_token", car.token);
                        carValues.put("name", car.name);
                        carValues.put("owner_name", car.ownerName);
                        // Server status 0 stores the car as the user's own; any other status
                        // stores it as a followed car.
                        carValues.put("is_mine", car.status == 0 ? 1 : 0);
                        carValues.put("is_updated", 1);

                        // insert returns the new local row id, or -1 when the insert fails.
                        carId = database.insert("cars", carValues);
                    }

                    cursor.close();

                    // A car whose insert failed has no local id to link followers and parks to, so
                    // steps 3 to 6 are skipped for it.
                    if (carId <= 0) continue;

                    //3. Update local followers for car
                    cv = new ContentValues();
                    // Only this car's followers are unflagged, so the delete in step 4 reaches no
                    // other car's rows.
                    cv.put("is_updated", 0);
                    database.update("followers", cv, "car_id=" + carId);

                    if (car.followers != null) {
                        for (Follower follower : car.followers) {
                            Cursor fCursor = database.query("SELECT id FROM followers WHERE server_id=" + follower.id);
                            if (fCursor.moveToFirst()) {
                                ContentValues followerValues = new ContentValues();
                                followerValues.put("name", follower.name);
                                followerValues.put("user_id", follower.userId);
                                followerValues.put("is_updated", 1);
                                // An existing follower is matched by server_id alone and keeps the
                                // car_id it was first stored with.
                                database.update("followers", followerValues, "server_id=" + follower.id);
                            } else {
                                ContentValues followerValues = new ContentValues();
                                followerValues.put("car_id", carId);
                                followerValues.put("server_id", follower.id);
                                followerValues.put("user_id", follower.userId);
                                followerValues.put("name", follower.name);
                                followerValues.put("is_updated", 1);

                                database.insert("followers", followerValues);
                            }

                            fCursor.close();
                        }
                    }

                    //4. Remove not updated local followers
                    database.delete("followers", "is_updated=0" + " AND car_id=" + carId);

                    //5. Update local parks for car
                    cv = new ContentValues();
                    cv.put("is_updated", 0);
                    database.update("parks", cv, "car_id=" + carId);

                    // The server sends at most one park per car; when it is null, step 6 removes
                    // every park row of this car.
                    if (car.park != null) {
                        Cursor pCursor = database.query("SELECT id FROM parks WHERE server_id=" + car.park.id);
                        if (pCursor.moveToFirst()) {
                            ContentValues parkValues = new ContentValues();
                            parkValues.put("lat", car.park.lat);
                            parkValues.put("lng", car.park.lng);
                            parkValues.put("sign_id", car.park.signId);
                            parkValues.put("time", car.park.time);
                            parkValues.put("is_updated", 1);
                            database.update("parks", parkValues, "server_id=" + car.park.id);
                        } else {
                            ContentValues parkValues = new ContentValues();
                            parkValues.put("car_id", carId);
                            parkValues.put("server_id", car.park.id);
                            parkValues.put("sign_id", car.park.signId);
                            parkValues.put("lat", car.park.lat);
                            parkValues.put("lng", car.park.lng);
                            parkValues.put("time", car.park.time);
                            parkValues.put("is_updated", 1);
                            database.insert("parks", parkValues);

                        }
                        pCursor.close();
                    }

                    //6. Remove not updated parks
                    database.delete("parks", "is_updated=0" + " AND car_id=" + carId);


                }
            }
            //7. Remove all not-updated cars together with their followers and parks
            Cursor notUpdatedCarsCursor = database.query("SELECT id FROM cars WHERE is_updated=0");
            while (notUpdatedCarsCursor.moveToNext()) {
                // Followers and parks are deleted by car id before the cars themselves, because
                // once the car rows are gone their ids can no longer be found.
                long carId = notUpdatedCarsCursor.getInt(notUpdatedCarsCursor.getColumnIndex("id"));

                database.delete("followers", "car_id=" + carId);
                database.delete("parks", "car_id=" + carId);
            }

            notUpdatedCarsCursor.close();

            database.delete("cars", "is_updated=0");

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Adds holiday ranges that are not yet stored; nothing is updated or removed here, which is
     * left to clearHolidays. A missing holidays array throws before the transaction starts, while
     * any failure inside it is printed, and since markSuccessful is then skipped every insert from
     * this call is rolled back.
     */
    public void syncHolidays(String data) throws JSONException {
        JSONObject rawHolidays = new JSONObject(data);
        /* MODEL:
            "holidays": [
                [
                      "datefrom","dateto","description","shortname","is_api","is_major"
                ]]
         */

        JSONArray holidayRanges = rawHolidays.getJSONArray("holidays");
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {

            try {
                for (int i = 0; i < holidayRanges.length(); i++) {
                    // Each entry is a positional array read by index in the order shown above; an
                    // entry with fewer than six items throws and triggers that rollback.
                    JSONArray h = holidayRanges.getJSONArray(i);
                    String datefrom = h.getString(0); //from
                    String dateto = h.getString(1); //to
                    String description = h.getString(2); //desc
                    String shortname = h.getString(3); //short name
                    String is_api = h.getString(4);
                    String is_major = h.getString(5);

                    //insert the holiday only if it is not stored yet
                    Cursor cursor = database.query("SELECT id FROM holidays WHERE datefrom=? AND dateto=? AND short_name=? AND description=?", datefrom, dateto, shortname, description);
                    if (!cursor.moveToFirst()) {
                        ContentValues cv = new ContentValues();
                        cv.put("datefrom", datefrom);
                        cv.put("dateto", dateto);
                        cv.put("description", description);
                        cv.put("short_name", shortname);
                        // The is_api and is_major values are stored as the strings received.
                        cv.put("is_api", is_api);
                        cv.put("is_major", is_major);

                        database.insert("holidays", cv);
                    }

                    cursor.close();
                }
                transaction.markSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            transaction.end();
        }
    }

    /**
     * Mirrors the server's offer list into my_offers with the same mark-and-sweep as syncCars, in
     * one transaction that rolls back if anything throws.
     */
    public void syncOffers(OffersResponse response) {
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            //1. Mark all local stuff as not updated
            ContentValues allUpdatedCv = new ContentValues();
            allUpdatedCv.put("is_updated", 0);
            database.update("my_offers", allUpdatedCv, null);

            if (response.offers != null) {
                for (Offer offer : response.offers) {
                    Cursor cursor = database.query("SELECT id FROM my_offers WHERE server_id=" + offer.id);
                    if (cursor.moveToFirst()) {

                        // A known offer has its times and concierge position refreshed but keeps
                        // the park it was first linked to.
                        ContentValues cv = new ContentValues();
                        cv.put("time_create", offer.timeCreate);
                        cv.put("time_leaving", offer.timeLeaving);
                        cv.put("concierge_lat", offer.conciergeLat);
                        cv.put("concierge_lng", offer.conciergeLng);
                        cv.put("is_updated", 1);

                        database.update("my_offers", cv, "server_id=" + offer.id);
                    } else {
                        int localPlaceId;
                        // The server names the park by its server id, which is turned into the
                        // local parks.id; if no such park is stored the offer is not inserted by
                        // this call.
                        Cursor placeCursor = database.query("SELECT id FROM parks WHERE server_id=" + offer.parkId);
                        if (placeCursor.moveToFirst()) {
                            localPlaceId = placeCursor.getInt(placeCursor.getColumnIndex("id"));

                            ContentValues cv = new ContentValues();
                            cv.put("server_id", offer.id);
                            cv.put("park_id", localPlaceId);
                            cv.put("time_create", offer.timeCreate);
                            cv.put("time_leaving", offer.timeLeaving);
                            cv.put("concierge_lat", offer.conciergeLat);
                            cv.put("concierge_lng", offer.conciergeLng);
                            cv.put("is_updated", 1);

                            database.insert("my_offers", cv);
                        }
                        placeCursor.close();
                    }

                    cursor.close();
                }
            }
            // Removes every offer the server no longer lists.
            database.delete("my_offers", "is_updated=0");

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Mirrors the server's place list into places with the same mark-and-sweep, rolling back if
     * anything throws.
     */
    public void syncPlaces(PlacesResponse response) {
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            //1. Mark all local stuff as not updated
            ContentValues allUpdatedCv = new ContentValues();
            allUpdatedCv.put("is_updated", 0);
            database.update("places", allUpdatedCv, null);

            if (response.places != null) {
                for (Place2 place : response.places) {
                    Cursor cursor = database.query("SELECT id FROM places WHERE server_id=" + place.id);
                    if (cursor.moveToFirst()) {

                        ContentValues cv = new ContentValues();
                        // A matched place is only flagged again; its name and coordinates keep the
                        // values from its first insert.
                        cv.put("is_updated", 1);

                        database.update("places", cv, "server_id=" + place.id);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("server_id", place.id);
                        cv.put("name", place.name);
                        cv.put("lat", place.lat);
                        cv.put("lng", place.lng);
                        cv.put("is_updated", 1);
                        database.insert("places", cv);
                    }

                    cursor.close();
                }
            }
            database.delete("places", "is_updated=0");

            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Expects an object with square_id and a signs array; a missing or null square_id returns
     * without storing anything. getString turns the signs array back into JSON text, which
     * insertSigns parses again.
     */
    public void saveSquareSigns(String data) throws JSONException {
        JSONObject square = new JSONObject(data);
        if (square.isNull("square_id")) return;

        int squareId = square.getInt("square_id");
        String signsJson = square.getString("signs");
        insertSigns(squareId, signsJson);
    }

    /**
     * Takes a flat array where each sign names its own square in the s field, and runs all inserts
     * in one transaction, so one bad element rolls back the whole batch; the error is printed, not
     * thrown.
     */
    public void saveSigns(String data) throws JSONException {
        JSONArray signs = new JSONArray(data);
        BriteDatabase.Transaction transaction = database.newTransaction();
        try {
            try {
                for (int i = 0; i < signs.length(); i++) {
                    JSONObject signObj = signs.getJSONObject(i);
                    // As in insertSigns, ids already stored are skipped rather than updated.
                    ParkingRule sign = getSignById(signObj.getInt("id"));
                    if(sign == null) {
                        String dataSource = signs.getString(i);

                        ContentValues sv = new ContentValues();
                        sv.put("id", signObj.getInt("id"));
                        sv.put("square_id", signObj.getInt("s"));
                        sv.put("data", dataSource);

                        database.insert("signs", sv);
                    }
                }
                transaction.markSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            transaction.end();
        }
    }

    /**
     * Nothing runs until subscription, and each subscription repeats the replacement: all profile
     * rows are deleted, each Ribot's profile is inserted with CONFLICT_REPLACE, and the Ribot is
     * emitted after its insert. An exception ends the transaction unmarked, which undoes the
     * delete as well.
     */
    public rx.Observable<Ribot> replaceProfiles(final Collection<Ribot> newRibot) {
        return rx.Observable.unsafeCreate(s -> {
            if (s.isUnsubscribed()) {
                return;
            }
            BriteDatabase.Transaction transaction = database.newTransaction();
            try {
                database.delete("ribot_profile", null);
                for (Ribot ribot : newRibot) {
                    long id = database.insert("ribot_profile",
                            ProfileMapper.profileToValues(ribot.getProfile()),
                            SQLiteDatabase.CONFLICT_REPLACE);

                    // insert returns -1 on failure, so only profiles that were stored are passed
                    // on.
                    if (id >= 0) s.onNext(ribot);
                }
                transaction.markSuccessful();

                // onCompleted is signalled while the transaction is still open; the commit happens
                // afterwards in the finally block.
                s.onCompleted();
            } finally {
                transaction.end();
            }
        });
    }

    /**
     * Deletes every holiday, the only way here to drop rows that syncHolidays added.
     */
    public void clearHolidays() {
        database.delete("holidays", null);
    }

    /**
     * Clears only the stored signs; every other table is left as it is.
     */
    public void clearContent() {
        database.delete("signs", null);
    }

    //================ Cars Manage ==================================================================

    public long insertCar(AddCarResponse response) {
        // Only a positive server id is stored, as the user's own car; otherwise -1 is returned,
        // the same value a failed insert gives.
        if (response.id > 0) {
            ContentValues cv = new ContentValues();
            cv.put("name", response.name);
            cv.put("server_id", response.id);
            cv.put("server_token", response.token);
            cv.put("is_mine", 1);

            return database.insert("cars", cv);
        }

        return -1;
    }

    /**
     * Returns null when no car has this local row id.
     */
    public Car getCarById(long id) {
        Car car = null;
        Cursor cursor = database.query("SELECT * FROM cars WHERE id=" + id);
        if (cursor.moveToFirst()) {
            car = Car.fromCursor(cursor);
        }

        cursor.close();

        return car;
    }

    /**
     * Looks up by the server's id rather than the local row id; null when that car is not stored.
     */
    public Car getCarByServerId(long serverId) {
        Car car = null;
        Cursor cursor = database.query("SELECT * FROM cars WHERE server_id=" + serverId);
        if (cursor.moveToFirst()) {
            car = Car.fromCursor(cursor);
        }

        cursor.close();

        return car;
    }

    /**
     * Emits once on subscription and again after each write to the cars table through this
     * database.
     */
    public rx.Observable<Car> observeCarById(long id) {
        return database.createQuery("cars", "SELECT * FROM cars WHERE id=" + id)
                .mapToOne(Car::fromCursor);
    }

    public List<Car> getAllCars() {
        List<Car> cars = new ArrayList<>();
        Cursor cursor = database.query("SELECT * FROM cars");
        while (cursor.moveToNext()) {
            Car car = Car.fromCursor(cursor);
            cars.add(car);
        }

        cursor.close();

        return cars;
    }

    /**
     * The whole list is queried and emitted again after any write to cars.
     */
    public rx.Observable<List<Car>> observeAllCars() {
        return database.createQuery("cars", "SELECT * FROM cars")
                .mapToList(Car::fromCursor);
    }

    //================ Followers Manage =============================================================

    public CarFollower getFollowerById(int id) {
        // Null when no follower has this local id.
        CarFollower follower = null;

        Cursor cursor = database.query("SELECT * FROM followers WHERE id=" + id);
        if (cursor.moveToFirst()) follower = CarFollower.fromCursor(cursor);

        cursor.close();

        return follower;
    }

    /**
     * carId is the local cars.id that syncCars stores in car_id, not the server id.
     */
    public List<CarFollower> getFollowersByCar(int carId) {
        List<CarFollower> followers = new ArrayList<>();
        Cursor cursor = database.query("SELECT * FROM followers WHERE car_id=?", String.valueOf(carId));
        while (cursor.moveToNext()) {
            followers.add(CarFollower.fromCursor(cursor));
        }

        cursor.close();

        return followers;
    }

    public rx.Observable<List<CarFollower>> observeFollowersByCar(int carId) {
        // Emits the car's followers again after any write to the followers table, even one for
        // another car.
        return database.createQuery("followers", "SELECT * FROM followers WHERE car_id=?", String.valueOf(carId))
                .mapToList(CarFollower::fromCursor);
    }

    //================ Holidays Manage ==============================================================

    public ParkingPeriod getHolidayForDate(Calendar date) {
        ParkingPeriod holiday = null;
        // The date is formatted as yyyy-MM-dd so that text comparison with datefrom follows
        // calendar order, given stored dates in the same form; date(?) normalises the value
        // compared with dateto.
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());

        // LIMIT 1 without ORDER BY returns whichever matching range SQLite finds first.
        Cursor cursor = database.query("SELECT * FROM holidays WHERE datefrom <= ? AND dateto >= date(?) LIMIT 1"
                                                                ,dateStr,dateStr);
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                try {
                    // A range whose stored dates fail to parse gives null, as if no holiday
                    // covered the date.
                    holiday = ParkingPeriod.fromCursor(cursor);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        cursor.close();
        return holiday;
    }

    public ArrayList<ParkingPeriod> getNearbyHolidays() {
        ArrayList<ParkingPeriod> holidays = new ArrayList<>();
        String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // Selects every range overlapping the window from seven days before today to thirty days
        // after: it must end on or after the window's start and begin on or before its end.
        Cursor cursor = database.query("SELECT * FROM holidays WHERE dateto >= date(?, '-7 days') AND datefrom <= date(?, '+30 days')", dateStr, dateStr);
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                try {
                    holidays.add(ParkingPeriod.fromCursor(cursor));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // The query has no ORDER BY, so order comes from ParkingPeriod's own comparison.
        Collections.sort(holidays);

        cursor.close();

        return holidays;
    }

    //================ My Cars, Offers and Parks Manage =============================================

    public List<Car> getMyCars() {
        List<Car> myCars = new ArrayList<>();
        // is_mine is 1 for cars added by insertCar and for synced cars whose server status was 0.
        Cursor cursor = database.query("SELECT * FROM cars WHERE is_mine=1");
        while (cursor.moveToNext()) {
            myCars.add(Car.fromCursor(cursor));
        }

        cursor.close();

        return myCars;
    }

    public ConciergeVisit getActiveOffer() {
        ConciergeVisit offer = null;
        Calendar greg = GregorianCalendar.getInstance();
        // time_leaving is compared in whole seconds since the epoch, so the current time in
        // milliseconds is divided by 1000; e.g. 90,500 ms becomes 90 and an offer leaving at 91
        // counts as active. Only the first matching row is returned, with no ordering.
        Cursor cursor = database.query("SELECT * FROM my_offers WHERE time_leaving>" + (greg.getTimeInMillis() / 1000L));
        if (cursor.moveToFirst()) {
            offer = ConciergeVisit.fromCursor(cursor);
        }

        cursor.close();

        return offer;
    }

    public ParkingEvent getParkById(int id) {
        ParkingEvent event = null;
        Cursor cursor = database.query("SELECT * FROM parks WHERE id=" + id);
        if (cursor.moveToFirst()) {
            event = ParkingEvent.fromCursor(cursor);
        }

        cursor.close();

        return event;
    }

    /**
     * Returns the car's first park row, or null if it has none; carId is the local cars.id.
     */
    public ParkingEvent getParkByCarId(int carId) {
        ParkingEvent event = null;
        Cursor cursor = database.query("SELECT * FROM parks WHERE car_id=?", String.valueOf(carId));
        if (cursor.moveToFirst()) {
            event = ParkingEvent.fromCursor(cursor);
        }

        cursor.close();

        return event;
    }

    public List<Car> getCarsWithParks() {
        List<Car> cars = new ArrayList<>();
        // The inner join leaves out cars with no park and repeats a car once for each of its park
        // rows.
        Cursor cursor = database.query("SELECT c.* FROM cars AS c INNER JOIN parks AS p ON c.id=p.car_id");
        while (cursor.moveToNext()) {
            cars.add(Car.fromCursor(cursor));
        }

        cursor.close();

        return cars;
    }

    public List<ParkingEvent> getAllParks() {
        List<ParkingEvent> parks = new ArrayList<>();
        Cursor cursor = database.query("SELECT * FROM parks");
        while (cursor.moveToNext()) {
            parks.add(ParkingEvent.fromCursor(cursor));
        }

        cursor.close();

        return parks;
    }

    public rx.Observable<List<ParkingEvent>> observeAllParks() {
        // Emits the full park list again after any write to parks, such as the park steps of
        // syncCars.
        return database.createQuery("parks", "SELECT * FROM parks")
                .mapToList(ParkingEvent::fromCursor);
    }

    //================ Places management ============================================================

    public ParkingPlace getPlaceById(int id) {
        // Null when no place has this local id.
        ParkingPlace place = null;
        Cursor cursor = database.query("SELECT * FROM places WHERE id=" + id);
        if (cursor.moveToFirst()) {
            place = ParkingPlace.fromCursor(cursor);
        }

        cursor.close();

        return place;
    }

    /**
     * Same lookup as getPlaceById for a long id, such as the row id that insert returns.
     */
    public ParkingPlace getPlaceByLongId(long id) {
        ParkingPlace place = null;
        Cursor cursor = database.query("SELECT * FROM places WHERE id=" + id);
        if (cursor.moveToFirst()) {
            place = ParkingPlace.fromCursor(cursor);
        }

        cursor.close();

        return place;
    }

    /**
     * Matches on the server's id; null when syncPlaces has not stored that place.
     */
    public ParkingPlace getPlaceByServerId(long id) {
        ParkingPlace place = null;
        Cursor cursor = database.query("SELECT * FROM places WHERE server_id=" + id);
        if (cursor.moveToFirst()) {
            place = ParkingPlace.fromCursor(cursor);
        }

        cursor.close();

        return place;
    }

    public List<ParkingPlace> getAllPlaces() {
        List<ParkingPlace> places = new ArrayList<>();
        Cursor cursor = database.query("SELECT * FROM places");
        // An empty table gives an empty list.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                places.add(ParkingPlace.fromCursor(cursor));
            }
        }

        cursor.close();

        return places;
    }

    public rx.Observable<List<ParkingPlace>> observeAllPlaces() {
        // Emits the full place list again after any write to places, including each syncPlaces
        // run.
        return database.createQuery("places", "SELECT * FROM places")
                .mapToList(ParkingPlace::fromCursor);
    }

    //================ Profiles Manage ==============================================================

    public rx.Observable<List<Ribot>> observeProfiles() {
        // Each row is rebuilt into a Profile by ProfileMapper and wrapped in a Ribot; the list is
        // emitted again after writes to ribot_profile, such as those of replaceProfiles.
        return database.createQuery("ribot_profile", "SELECT * FROM ribot_profile")
                .mapToList(cursor -> Ribot.create(ProfileMapper.profileFromCursor(cursor)));
    }
}
