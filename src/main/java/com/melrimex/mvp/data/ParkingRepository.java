/*
 * Connects the app's screens to remote services reached through FreeParkApi and RibotApi, a local
 * database in LocalStore, and signed-in state kept in AppPreferences. Account and sharing actions
 * read the stored login and put user_id and user_token into a form map. Most of them turn a reply
 * whose isOk() is false into an error, and many then chain refreshCurrentUser so local cars and
 * offers follow the server. The rule-timing methods walk forward day by day in New York time,
 * checking day bitmasks, holiday records, optional seasonal windows and a second period to find
 * when parking starts or ends. The context and eventBus fields are assigned outside the
 * constructor and must be set before any method that uses them runs.
 */
package com.melrimex.mvp.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.core.util.Pair;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.data.local.AppPreferences;
import com.melrimex.mvp.data.local.LocalStore;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.CarFollower;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingPeriod;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.data.api.model.AddPlaceResponse;
import com.melrimex.mvp.data.api.model.CarsResponse;
import com.melrimex.mvp.data.api.model.LoginResponse;
import com.melrimex.mvp.data.api.model.OffersResponse;
import com.melrimex.mvp.data.api.model.PlacesResponse;
import com.melrimex.mvp.data.api.model.ShareResponse;
import com.melrimex.mvp.data.remote.FreeParkApi;
import com.melrimex.mvp.data.remote.RibotApi;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.RxBus;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ParkingRepository {
    /**
     * Used only by syncRibots, as the remote source whose profiles replace the local copy.
     */
    private final RibotApi placeCache;
    /**
     * Holds the stored login, the saved FCM token, the email kept for a password reset, the
     * notification preference and the stored holiday and sign versions; a null login means signed
     * out.
     */
    private final AppPreferences session;
    private final LocalStore database;
    private final FreeParkApi parkingApi;

    /**
     * Not set by the constructor. The refresh, sync and update methods post their events through
     * it, so it must be assigned before they run.
     */
    RxBus eventBus;

    /**
     * Not set by the constructor. scheduleParkingAlarm uses it to reach the alarm service, and
     * updateFcmStatus and sendFcmToken use it to read the locale language.
     */
    Context context;

    public ParkingRepository(RibotApi placeCache,
                             AppPreferences session,
                             LocalStore database,
                             FreeParkApi parkingApi) {
        this.placeCache = placeCache;
        this.session = session;
        this.database = database;
        this.parkingApi = parkingApi;
    }

    public AppPreferences getSession() {
        return session;
    }

    /**
     * Leaves at most one notify_ topic subscribed: the one whose language equals topic, with every
     * other supported language unsubscribed. A value that matches none of the supported languages
     * leaves every topic unsubscribed.
     */
    private void updateNotificationTopics(String topic) {
        for (String language : LocaleManager.getSupportedLanguages()) {
            if (topic.equals(language)) {
                FirebaseMessaging.getInstance().subscribeToTopic("notify_" + language);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("notify_" + language);
            }
        }
    }

    /**
     * True only strictly between the two bounds, which are both built in New York time. Each bound
     * keeps the current time of day, because set(year, month, day) does not touch the hour, minute
     * and second fields filled in at construction. Inside the window, getNextAvailableDateFrom
     * matches a single weekday instead of the full day mask.
     */
    private boolean isInPromoPeriod(Calendar calendar) {
        Calendar promoStart = new GregorianCalendar(TimeZones.NEW_YORK);
        promoStart.set(2020, Calendar.JUNE, 29);

        Calendar promoEnd = new GregorianCalendar(TimeZones.NEW_YORK);
        promoEnd.set(2020, Calendar.SEPTEMBER, 7);
        return
                calendar.after(promoStart) && calendar.before(promoEnd);
    }

    /**
     * Returns the holiday record stored for that date, or null. Callers treat any non-null record
     * as a holiday day, and they also check isMajor before using the holiday bit.
     */
    private ParkingPeriod getDayRule(Calendar calendar) {
        return database.getHolidayForDate(calendar);
    }

    /**
     * Starts the search from the current moment.
     */
    public Date getNextAvailableDate(ParkingRule rule) {
        return getNextAvailableDateFrom(rule, new Date());
    }

    /**
     * Returns the exponent of the highest power of two that is not above input, testing 1, 2, 4
     * and so on in turn. Example: 20 passes 1, 2, 4, 8 and 16, then stops at 32 and gives 4. An
     * input of 16 returns 4 directly. 0 or any negative input returns -1 at once, and -1 matches
     * no weekday index.
     */
    private int log2Floor(int input) {
        int dayCounter = 0;
        while (true) {
            int computed = (int) Math.pow(2, dayCounter);
            if (computed > input) {
                return dayCounter - 1;
            } else if (computed == input) {
                return dayCounter;
            }
            dayCounter++;
        }
    }

    /**
     * Finds the first start time strictly after time, scanning that day and the next 20 days in
     * New York time. For each day it tries the rule's second period first, then the main rule's
     * timeStart, and keeps the earlier of the two. The scan stops on the first day that gives any
     * candidate, so later days are never compared with it. Returns null when rule is null or no
     * day qualifies.
     */
    public Date getNextAvailableDateFrom(ParkingRule rule, Date time) {
        Calendar nextTimeSlot = null;
        Calendar from = new GregorianCalendar(TimeZones.NEW_YORK);
        from.setTime(time);
        if (rule != null) {
            // Day bitmasks: bit 0 is Monday through bit 6 Sunday, bit 7 marks holidays.
            int currentDay = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Twenty-one days cover three full weeks, so each weekday bit is tried three times.
            for (int i = 0; i < 21; i++) {
                // The bit index wraps from Sunday (6) back to Monday (0).
                int computedDay = (currentDay + i) % 7;

                // A new calendar for each day leaves time itself unchanged, and adding i days to
                // the day of the month still rolls over months and years correctly.
                Calendar sliderTime = new GregorianCalendar(TimeZones.NEW_YORK);
                sliderTime.setTime(time);
                sliderTime.add(Calendar.DAY_OF_MONTH, i);

                // Looked up for the day as a whole, before the hour fields are changed below.
                ParkingPeriod majorHoliday = getDayRule(sliderTime);

                if (rule.nextPeriod != null) {
                    String[] timeStart = rule.nextPeriod.startTime.split(":");
                    sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                    sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                    sliderTime.set(Calendar.SECOND, 0);

                    // Season bounds take the year from from, not from the scanned day, so a scan
                    // that crosses the new year still compares against the window of the starting
                    // year.
                    Pair<Date, Date> seasonRange = parseDateRange(rule.nextPeriod.start, from.getTime());

                    // A day qualifies when its weekday bit is set, or when it holds a major
                    // holiday and bit 7 (value 128) is set. Example: a day mask of 5 on Wednesday
                    // (computedDay 2) tests 5 & 4, which is nonzero, so the day qualifies.
                    if ((rule.nextPeriod.day & (int) Math.pow(2.0D, (double) computedDay)) > 0
                            || (majorHoliday != null && majorHoliday.isMajor && (rule.nextPeriod.day & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                        if (from.before(sliderTime)) {
                            // Includes the start of the season and excludes its end. A null range
                            // means there is no seasonal limit.
                            if (seasonRange == null || !sliderTime.getTime().before(seasonRange.first) && sliderTime.getTime().before(seasonRange.second)) {
                                // Cloned because sliderTime is moved to the main rule's start time
                                // just below, and without a copy this candidate would move with
                                // it.
                                nextTimeSlot = (GregorianCalendar) sliderTime.clone();
                            }
                        }
                    }
                }

                // The main rule's start on the same day. It replaces the second-period candidate
                // only when it is strictly earlier.
                String[] timeStart = rule.timeStart.split(":");
                sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                sliderTime.set(Calendar.SECOND, 0);

                if (from.before(sliderTime)) {
                    if (nextTimeSlot == null || sliderTime.before(nextTimeSlot)) {
                        Pair<Date, Date> seasonRange = parseDateRange(rule.signCode, from.getTime());
                        // During the promo window only the highest weekday bit counts: a dayStart
                        // of 20 (Wednesday and Friday) matches Friday alone, because log2Floor
                        // returns 4. Outside the window any set bit matches. Type 1 rules also
                        // match a major holiday when bit 7 is set.
                        if ((isInPromoPeriod(sliderTime) && computedDay == log2Floor(rule.dayStart) || (!isInPromoPeriod(sliderTime) && (rule.dayStart & (int) Math.pow(2.0D, (double) computedDay)) > 0)) ||
                                (rule.type == 1 && majorHoliday != null && majorHoliday.isMajor && (rule.dayStart & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                            if (seasonRange == null || (!sliderTime.getTime().before(seasonRange.first) && sliderTime.getTime().before(seasonRange.second))) {
                                // A type 0 rule is skipped on any day that has a holiday record,
                                // whether or not it is major.
                                if (rule.type != 0 || majorHoliday == null) {
                                    // No clone is needed here: the loop breaks right after, so
                                    // sliderTime is not changed again.
                                    nextTimeSlot = sliderTime;
                                }
                            }
                        }
                    }
                }

                // The first day that has any candidate ends the scan.
                if (nextTimeSlot != null)
                    break;
            }
        }

        return nextTimeSlot == null ? null : nextTimeSlot.getTime();
    }

    /**
     * Turns a spec of two month-day parts separated by a comma into a start-of-day first date and
     * a second date passed through AppUtils.endOfDay, both in the New York year of input. An empty
     * spec returns null, which callers read as no seasonal limit. A parse failure is printed and
     * also returns null.
     */
    public Pair<Date, Date> parseDateRange(String dateRange, Date input) {
        if (dateRange.isEmpty())
            return null;

        String[] seasonRange = dateRange.split(",");

        // SimpleDateFormat instances hold mutable parse state, so each call builds its own in New
        // York time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZones.NEW_YORK);

        Calendar calendar = new GregorianCalendar(TimeZones.NEW_YORK);
        calendar.setTime(input);

        try {
            // Each part is prefixed with the year and a dash, so a part "04-01" becomes
            // "<year>-04-01" and is parsed at midnight New York time.
            Date startDay = format.parse(calendar.get(Calendar.YEAR) + "-" + seasonRange[0]);
            Date endDay = format.parse(calendar.get(Calendar.YEAR) + "-" + seasonRange[1]);
            return new Pair<>(startDay, AppUtils.endOfDay(endDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * When signed out, emits true without contacting the server. When signed in, posts the offer
     * and fails with the server's message if the reply is not ok.
     */
    public Observable<Boolean> saveOffer(int carId, int minutes) {
        // The login is read when this method is called, not when the result is subscribed.
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("car_id", String.valueOf(carId));
            params.put("minutes", String.valueOf(minutes));
            return parkingApi.saveOffer(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Returns the active offer stored locally; no network call is made.
     */
    public ConciergeVisit getCarsSummary() {
        return database.getActiveOffer();
    }

    /**
     * Fails with "You need to sign in." when no login is stored. On success the emitted value
     * comes from refreshCurrentUser, so subscribers see completion only after cars and offers have
     * been synced too.
     */
    public Observable<Boolean> saveSharedCar(int serverId, String docId) {
        return getSignedInUser().flatMap(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("car_id", String.valueOf(serverId));
            params.put("user_car_token", docId);
            return parkingApi.saveSharedCar(params).map(response -> {
                if (!response.isOk()) {
                    throw Exceptions.propagate(new Exception(response.message));
                }
                return true;
            }).flatMap(before -> refreshCurrentUser());
        });
    }

    /**
     * Sets one wake-up alarm for the earliest parking end that is still in the future. Only the
     * first database emission is used, so later changes need another call. Rules missing locally
     * are fetched over the network on the io scheduler. Events whose rule stays missing get no
     * expiry and are dropped by the filter.
     */
    public void scheduleParkingAlarm() {
        // Captured once, so every event is compared with the same moment.
        final Date notificationThreshold = new Date();
        getParkingSessionsAsync()
                .first().flatMap(Observable::from)
                .observeOn(Schedulers.io())
                .flatMap(event -> loadParkingRule(event.signId)
                        .map(rule -> {
                            event.rule = rule;
                            event.date = computeExpiryDate(event);
                            return event;
                        }))
                .filter(p -> p.date != null && p.date.after(notificationThreshold))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // When no expiry lies in the future, nothing is scheduled and any alarm set
                    // earlier is left as it was.
                    if (!list.isEmpty()) {
                        // Sorts by expiry, earliest first. Every date is non-null here because the
                        // filter above removed the nulls.
                        Collections.sort(list, (first, second) -> AppUtils.compareNullable(first.date, second.date));
                        final Intent sessionEnding = new Intent(context, ParkedCarsService.class);
                        // The same request code and FLAG_UPDATE_CURRENT on every call give an
                        // equal PendingIntent, so AlarmManager.set replaces the alarm from an
                        // earlier call instead of adding a second one.
                        final PendingIntent pendingIntent = PendingIntent.getService(context, 201,
                                sessionEnding, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // Example: an expiry at 18:00:00 sets the alarm for 18:00:02.
                        final long offset = 2000;
                        final long time = list.get(0).date.getTime() + offset;
                        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (am != null) {
                            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        }
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Signed in means the session holds a login response.
     */
    public boolean isSignedIn() {
        return session.getIdData() != null;
    }

    public ParkingEvent getParkingSession(int parkId) {
        return database.getParkById(parkId);
    }

    /**
     * The password is sent as AppUtils.md5 of the value, not as given.
     */
    public Observable<Boolean> signUpWithEmail(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", username);
        params.put("password", AppUtils.md5(password));

        return parkingApi.signUpWithEmail(params).map(user -> {
            if (user.isOk()) {
                session.setIdData(user);
                // Clearing the saved FCM token makes the next sendFcmToken send the token again
                // for the new account, because it only sends when the saved token differs.
                session.setFcmToken(null);
                return true;
            } else {
                throw Exceptions.propagate(new Exception(user.message));
            }
        });
    }

    /**
     * concatMap keeps the replacement results in the order the profiles arrive from the remote
     * source.
     */
    public Observable<Ribot> syncRibots() {
        return placeCache.getRibots().concatMap(database::replaceProfiles);
    }

    /**
     * Looks up by local car id and attaches the rule. Returns null when that car has no park.
     */
    public ParkingEvent getDetailedParkingSession(int carId) {
        ParkingEvent event = database.getParkByCarId(carId);
        if (event != null) {
            event.rule = database.getSignById(event.signId);
        }
        return event;
    }

    /**
     * Emits the user id paired with the share token. Any reply that is not ok becomes the error
     * "Token is null".
     */
    public Observable<com.melrimex.mvp.data.model.Pair> shareAccount() {
        return getSignedInUser().flatMap(loginResponse -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);

            // Runs the request on the io scheduler and delivers the reply on the main thread.
            return parkingApi.shareAccount(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(response -> {
                        if (response.isOk()) {
                            return new com.melrimex.mvp.data.model.Pair(loginResponse.userId, response.token);
                        } else {
                            throw Exceptions.propagate(new Exception("Token is null"));
                        }
                    });
        });
    }

    /**
     * Emits the value that database.insertCar returns for the server's reply. That insert runs on
     * the main thread because the map follows observeOn.
     */
    public Observable<Long> addCar(String carName) {
        return getSignedInUser().flatMap(id -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(id.userId));
            params.put("user_token", id.userToken);
            params.put("car_name", carName);
            return parkingApi.addCar(params);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(data -> {
            return database.insertCar(data);
        });
    }

    public List<Car> getCars() {
        return database.getCarsWithParks();
    }

    /**
     * Emits the share token from the reply. The doOnNext step runs for every reply, ok or not,
     * before map checks it: it starts a refresh of cars and offers and stores a non-empty userName
     * in the session.
     */
    public Observable<String> shareCar(Car car, String newName, String ownerName, String userName) {
        return getSignedInUser().flatMap(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("car_id", String.valueOf(car.serverId));
            params.put("subscriber_name", ownerName);
            params.put("owner_name", userName);
            params.put("car_name", newName);

            return parkingApi.shareCar(params).doOnNext(response -> {
                // The refresh is subscribed on its own, so its errors are only printed and never
                // reach this stream.
                refreshCurrentUser().subscribe(t -> {
                }, Throwable::printStackTrace);
                if (!userName.isEmpty()) {
                    session.setUserName(userName);
                }
            }).map(response -> {
                if (response.isOk()) {
                    return response.token;
                } else {
                    throw Exceptions.propagate(new Exception("Token is null"));
                }
            });
        });
    }

    /**
     * Each event gets its car (in zone) and its rule through two more database reads, so the cost
     * grows with the number of parks.
     */
    public List<ParkingEvent> getParkingSessions() {
        List<ParkingEvent> parkingEvents = database.getAllParks();
        for (ParkingEvent event : parkingEvents) {
            event.zone = database.getCarById(event.carId);
            event.rule = database.getSignById(event.signId);
        }

        return parkingEvents;
    }

    /**
     * The follower is read from the database at call time, using the first argument as the lookup
     * key. The second argument is sent as car_id. An ok reply is passed through unchanged.
     */
    public Observable<ShareResponse> repeatCarShare(int carId, int itemId) {
        final CarFollower follower = database.getFollowerById(carId);
        return getSignedInUser().flatMap(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("follower_id", String.valueOf(follower.followerId));
            params.put("car_id", String.valueOf(itemId));
            return parkingApi.shareCarRepeat(params).map(response -> {
                if (response.isOk()) {
                    return response;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        });
    }

    /**
     * Unlike getParkingSessions, the events come back without a car or rule attached.
     */
    public List<ParkingEvent> getParkingSessionList() {
        return database.getAllParks();
    }

    /**
     * A database-backed stream of all parks; scheduleParkingAlarm uses only its first emission.
     */
    public Observable<List<ParkingEvent>> getParkingSessionsAsync() {
        return database.observeAllParks();
    }

    /**
     * Reads the session at subscription time, so a chain built before sign-in still sees the login
     * once it is subscribed. Emits the login once and completes, or fails with "You need to sign
     * in.", so the flatMap steps that depend on it never run while signed out.
     */
    private Observable<LoginResponse> getSignedInUser() {
        return Observable.unsafeCreate(e -> {
            LoginResponse idData = session.getIdData();

            if (idData != null) {
                e.onNext(idData);
                e.onCompleted();
            } else {
                e.onError(new Exception("You need to sign in."));
            }
        });
    }

    /**
     * When signed out, emits true and leaves topics unchanged. When signed in and the reply is ok,
     * enabling subscribes only the current locale's topic, and disabling unsubscribes every
     * language topic.
     */
    public Observable<Boolean> updateFcmStatus(String fcmToken, boolean isEnabled) {
        // Notification status sent to the server: "0" enabled, "5" disabled.
        String flag = isEnabled ? "0" : "5";
        final LoginResponse loginResponse = getCurrentUser();
        // The language is taken at call time, so a locale change before subscription is not seen.
        final String language = AppUtils.getLocale(context).getLanguage();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("fcm_token", fcmToken);
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("status", flag);
            return parkingApi.setNotificationsEnabled(params).map(response -> {
                if (response.isOk()) {
                    if (isEnabled) {
                        updateNotificationTopics(language);
                    } else {
                        updateNotificationTopics("unsubscribe");
                    }
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        } else {
            return Observable.just(true);
        }
    }

    public ParkingPlace getParkingPlace(int longId) {
        return database.getPlaceByLongId(longId);
    }

    public LoginResponse getCurrentUser() {
        return session.getIdData();
    }

    public void refreshParkingSession(ParkingEvent event) {
        event.rule = database.getSignById(event.signId);
        event.zone = database.getCarById(event.carId);
    }

    /**
     * When signed in, fetches cars, syncs them on the main thread, posts CarsUpdatedEvent and then
     * chains refreshOffers, whose value is the one emitted. When signed out, the empty sync and
     * the event happen at once during this call, even if the returned stream is never subscribed.
     */
    public Observable<Boolean> refreshCurrentUser() {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            return parkingApi.getCars(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(database::syncCars)
                    .doOnNext(carsResult -> {
                        eventBus.post(new BoilerplateApplication.CarsUpdatedEvent());
                    }).map(response -> true)
                    .flatMap(status -> refreshOffers());
        } else {
            database.syncCars(new CarsResponse());
            eventBus.post(new BoilerplateApplication.CarsUpdatedEvent());
            return refreshOffers();
        }
    }

    /**
     * Pairs the token with the email saved by requestPasswordReset, so that call must have
     * succeeded first. changePassword later sends the same email.
     */
    public Observable<Boolean> confirmEmailToken(String token) {
        Map<String, String> map = new HashMap<>();
        map.put("email", session.getEmailForReset());
        map.put("token", token);

        return parkingApi.checkEmailResetToken(map).map(status -> {
            if (status.isOk()) {
                return true;
            } else {
                throw Exceptions.propagate(new Exception(status.message));
            }
        });
    }

    /**
     * Finds when the coverage that already holds at time ends, searching up to 21 days in New York
     * time; null means no end was found. A timed main rule ends at its timeEnd on the covering
     * day, or at the second period's end when that is later. Single-time rules, and second periods
     * flagged isSameTime, cover whole days, so each covered day moves the answer to the next
     * midnight. Unlike getNextAvailableDateFrom, season bounds here include both ends.
     */
    public Date getNextAvailableDateInclusive(ParkingRule rule, Date time) {
        Calendar nextTimeSlot = null;

        Calendar from = new GregorianCalendar(TimeZones.NEW_YORK);
        from.setTime(time);

        if (rule != null) {
            // Uses the same Monday=0 to Sunday=6 index as getNextAvailableDateFrom.
            int currentDay = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            boolean addedDay = false;
            // Example: a single-time rule covering Monday and Tuesday, with time on Monday at
            // 10:00. Pass 0 resets from to Monday 00:00. Pass 1 records Tuesday 00:00, and Tuesday
            // matches. Pass 2 records Wednesday 00:00, fails the Wednesday bit and stops, so the
            // result is Wednesday 00:00.
            for (int i = 0; i < 21; i++) {
                int computedDay = (currentDay + i) % 7;
                // From the second pass on, from moves ahead one day. After a whole covered day it
                // sits at that day's midnight, so here it becomes the next midnight.
                if (i > 0)
                    from.add(Calendar.DAY_OF_MONTH, 1);
                // A whole covered day before this one makes this midnight the provisional answer;
                // a later covered day moves it further on.
                if (addedDay) {
                    nextTimeSlot = (Calendar) from.clone();
                }

                Calendar sliderTime = new GregorianCalendar(TimeZones.NEW_YORK);
                sliderTime.setTime(time);
                sliderTime.add(Calendar.DAY_OF_MONTH, i);

                // endTime starts on the same day as sliderTime, so only its hour fields differ.
                Calendar endTime = new GregorianCalendar(TimeZones.NEW_YORK);
                endTime.setTime(time);
                endTime.add(Calendar.DAY_OF_MONTH, i);

                ParkingPeriod majorHoliday = getDayRule(sliderTime);

                if (rule.nextPeriod != null) {
                    String[] timeStart = rule.nextPeriod.startTime.split(":");
                    sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                    sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                    sliderTime.set(Calendar.SECOND, 0);

                    String[] timeEnd = rule.nextPeriod.endTime.split(":");
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeEnd[0]));
                    endTime.set(Calendar.MINUTE, Integer.valueOf(timeEnd[1]));
                    endTime.set(Calendar.SECOND, 0);

                    Pair<Date, Date> seasonRange = parseDateRange(rule.nextPeriod.start, from.getTime());

                    if ((rule.nextPeriod.day & (int) Math.pow(2.0D, (double) computedDay)) > 0
                            || (majorHoliday != null && majorHoliday.isMajor && (rule.nextPeriod.day & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                        // isSameTime skips the hour window. Otherwise from must lie between the
                        // period's start and end, both included.
                        if (rule.nextPeriod.isSameTime || !from.before(sliderTime) && !from.after(endTime)) {
                            if (seasonRange == null ||
                                    (!sliderTime.getTime().before(seasonRange.first) && !sliderTime.getTime().after(seasonRange.second))) {
                                if (rule.nextPeriod.isSameTime) {
                                    // The whole day is covered: continue from the start of the next day.
                                    from.set(Calendar.HOUR_OF_DAY, 0);
                                    from.set(Calendar.MINUTE, 0);
                                    from.set(Calendar.SECOND, 0);
                                    addedDay = true;
                                    // Skips the main rule for this day, so the main rule cannot
                                    // end the scan on a day covered whole by the second period.
                                    continue;
                                } else {
                                    // A timed second period that covers from supplies its own end;
                                    // the main rule below can only move it later.
                                    nextTimeSlot = (GregorianCalendar) endTime.clone();
                                }
                            }
                        }
                    }
                }

                String[] timeStart = rule.timeStart.split(":");
                sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                sliderTime.set(Calendar.SECOND, 0);

                String[] timeEnd = rule.timeEnd.split(":");
                endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeEnd[0]));
                endTime.set(Calendar.MINUTE, Integer.valueOf(timeEnd[1]));
                endTime.set(Calendar.SECOND, 0);

                // Stop as soon as the main rule does not cover the current moment.
                if (!rule.isSingleTime && (from.before(sliderTime) || from.after(endTime) || (nextTimeSlot != null && !endTime.after(nextTimeSlot)))) {
                    // Example: with a rule of 08:00-18:00 and time at 19:00 on a matching day,
                    // pass 0 breaks here and the result is null, unless the second period already
                    // supplied an end.
                    break;
                }
                // The season and day checks below end the scan, but they keep any end already
                // found.
                Pair<Date, Date> seasonRange = parseDateRange(rule.signCode, from.getTime());
                // The day must carry its weekday bit. For type 1 it may instead be a major holiday
                // with bit 7 set.
                if ((rule.dayStart & (int) Math.pow(2.0D, (double) computedDay)) <= 0
                        && !(rule.type == 1 && majorHoliday != null && majorHoliday.isMajor && (rule.dayStart & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                    break;
                }
                // Both season bounds are included here. A type 0 rule stops on any day that has a
                // holiday record.
                if (seasonRange != null && (sliderTime.getTime().before(seasonRange.first) || sliderTime.getTime().after(seasonRange.second))
                        || rule.type == 0 && majorHoliday != null) {
                    break;
                }
                // Example: a rule of 08:00-18:00 on Monday, time Monday 10:00, with no second
                // period and no season. All checks pass, and the result is Monday 18:00.
                if (!rule.isSingleTime) {
                    nextTimeSlot = (GregorianCalendar) endTime.clone();
                    break;
                }
                // A single-time rule covers the whole day, so from moves to midnight and the next
                // pass lands on the following midnight.
                from.set(Calendar.HOUR_OF_DAY, 0);
                from.set(Calendar.MINUTE, 0);
                from.set(Calendar.SECOND, 0);

                addedDay = true;
            }
        }

        return nextTimeSlot == null ? null : nextTimeSlot.getTime();
    }

    /**
     * Looks up by the local row id; getCarByKey looks up by the server id instead.
     */
    public Car getCarById(long id) {
        return database.getCarById(id);
    }

    public Car getCarByKey(long carId) {
        return database.getCarByServerId(carId);
    }

    /**
     * Looks up by server id; getParkingPlace uses the separate long id instead.
     */
    public ParkingPlace getSavedPlace(int serverId) {
        return database.getPlaceByServerId(serverId);
    }

    /**
     * Fetches the current token, then sends it on the io scheduler. Emits true without a request
     * when the token matches the saved one.
     */
    public Observable<Boolean> registerFcmToken() {
        return fetchFcmToken().observeOn(Schedulers.io()).flatMap(this::sendFcmToken);
    }

    public List<ParkingPlace> getPlaces() {
        return database.getAllPlaces();
    }

    /**
     * Sends only when fcmToken is non-null and differs from the saved token. The saved token
     * changes only after an ok reply, so a failed send is tried again on the next call. When
     * signed out, the token is registered with user_id -1 and an empty user_token.
     */
    public Observable<Boolean> sendFcmToken(String fcmToken) {
        String savedToken = session.getFcmToken();
        // The status uses the same "0" and "5" codes as updateFcmStatus, taken from the stored
        // notification preference.
        String flag = session.isNotificationsEnabled() ? "0" : "5";
        if (fcmToken != null && (savedToken == null || !savedToken.equals(fcmToken))) {
            final LoginResponse loginResponse = getCurrentUser();
            final String language = AppUtils.getLocale(context).getLanguage();
            Map<String, String> params = new HashMap<>();
            params.put("fcm_token", fcmToken);
            // version and device are sent as fixed values.
            params.put("version", "1");
            params.put("device", "0");
            params.put("language", language);
            params.put("status", flag);
            if (loginResponse != null) {
                params.put("user_id",
                        String.valueOf(loginResponse.userId));
                params.put("user_token", loginResponse.userToken);
            } else {
                params.put("user_id",
                        String.valueOf(-1));
                params.put("user_token", "");
            }

            return parkingApi.saveFcmToken(params).map(response -> {
                if (response.isOk()) {
                    session.setFcmToken(fcmToken);
                    // Subscribes only the topic of the current language and unsubscribes the
                    // others.
                    updateNotificationTopics(language);
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Wraps the asynchronous Firebase instance-id task. Emits the token once and completes, or
     * fails with "Token was not received." when the task fails. Callers switch to the io scheduler
     * with observeOn before any network work.
     */
    private Observable<String> fetchFcmToken() {
        return Observable.unsafeCreate(status -> {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    status.onError(new Throwable("Token was not received."));
                } else {
                    status.onNext(Objects.requireNonNull(task.getResult()).getToken());
                    status.onCompleted();
                }
            });
        });
    }

    public Observable<List<ParkingPlace>> getPlacesAsync() {
        return database.observeAllPlaces();
    }

    /**
     * Blocks the subscribing thread on the holiday download, so it has to be subscribed off the
     * main thread. Any failure is printed and swallowed, and the stream still emits true. The
     * stored version and sync time change only when every step succeeds. Example: a server version
     * of 3 against a stored 2 clears the holidays before syncing.
     */
    public Observable<Boolean> checkForUpdates() {
        return Observable.unsafeCreate(input -> {
            try {
                ResponseBody response = parkingApi.getHolidays().execute().body();
                String holidays = response.string();
                JSONObject jsonObj = new JSONObject(holidays);
                final int availableVersion = jsonObj.getInt("version");
                if (availableVersion > session.getHolidaysVersion()) {
                    database.clearHolidays();
                }
                // Syncs on every run; only a newer version clears the old holidays first.
                database.syncHolidays(holidays);
                session.setHolidaysVersion(availableVersion);
                session.recordHolidaysSyncTime();
                eventBus.post(new BoilerplateApplication.ParkingUpdatedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.onNext(true);
            input.onCompleted();
        });
    }

    /**
     * When signed in, fetches and syncs the offers, then posts OffersUpdatedEvent. When signed
     * out, syncs an empty OffersResponse and posts the event at once during this call.
     */
    public Observable<Boolean> refreshOffers() {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            return parkingApi.getMyOffers(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(database::syncOffers)
                    .doOnNext(offersResponse -> {
                        eventBus.post(new BoilerplateApplication.OffersUpdatedEvent());
                    })
                    .map(response -> true);
        } else {
            database.syncOffers(new OffersResponse());
            eventBus.post(new BoilerplateApplication.OffersUpdatedEvent());
            return Observable.just(true);
        }
    }

    /**
     * distinctUntilChanged drops any list equal to the previous one, so a reload with no changes
     * does not reach observers.
     */
    public Observable<List<Ribot>> getRibots() {
        return database.observeProfiles().distinctUntilChanged();
    }

    public Observable<Boolean> refreshPlaces() {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            return parkingApi.getPlaces(params).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(database::syncPlaces)
                    .doOnNext(placesResponse -> {
                        eventBus.post(new BoilerplateApplication.PlacesUpdatedEvent());
                    })
                    .map(response -> true);
        } else {
            database.syncPlaces(new PlacesResponse());
            eventBus.post(new BoilerplateApplication.PlacesUpdatedEvent());
            return Observable.just(true);
        }
    }

    public ParkingRule getParkingRule(int signId) {
        return database.getSignById(signId);
    }

    /**
     * Serves the rule from the database when it is there. Otherwise it downloads the signs for
     * signId, saves them with saveSquareSigns and reads again. Emits null, never an error, when
     * the rule is still missing or the download fails. The download blocks the subscribing thread.
     */
    public Observable<ParkingRule> loadParkingRule(int signId) {
        return Observable.unsafeCreate(parkingRuleAsyncEmitter -> {
            ParkingRule signById = database.getSignById(signId);
            if (signById == null) {
                try {
                    ResponseBody response = parkingApi.getSignsBySignId(signId).execute().body();
                    String signs = response.string();
                    database.saveSquareSigns(signs);

                    signById = database.getSignById(signId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            parkingRuleAsyncEmitter.onNext(signById);
            parkingRuleAsyncEmitter.onCompleted();
        });
    }

    /**
     * Reads the server's signs version as plain integer text, and a non-numeric body fails the
     * stream. When the version is not above the stored one, the stream completes without emitting.
     * Otherwise it stores the new squares and clears the cached content, and only then saves the
     * version and posts ContentUpdatedEvent. So a failure earlier in the chain leaves the old
     * version for the next check.
     */
    public Observable<Boolean> checkForForcedUpdate() {
        return parkingApi.getSignsVersion().map(body -> {
            try {
                return Integer.valueOf(body.string());
            } catch (IOException e) {
                throw Exceptions.propagate(e);
            }
        }).filter(version -> version > session.getSignsVersion())
                .flatMap(version -> parkingApi.getSquares().map(body -> {
                    try {
                        session.setSquares(body.string());
                        database.clearContent();
                        session.setSignsVersion(version);
                        eventBus.post(new BoilerplateApplication.ContentUpdatedEvent());
                        return true;
                    } catch (IOException e) {
                        throw Exceptions.propagate(e);
                    }
                }));
    }

    /**
     * Always downloads, unlike loadParkingRule, which tries the database first. Blocks the calling
     * thread and returns null when the download or lookup fails.
     */
    public ParkingRule findRule(int signId) {
        ParkingRule signById = null;
        try {
            ResponseBody response = parkingApi.getSignsBySignId(signId).execute().body();
            String signs = response.string();
            database.saveSquareSigns(signs);

            signById = database.getSignById(signId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signById;
    }

    /**
     * Ends parking for the car by its server id, then emits the result of refreshCurrentUser.
     */
    public Observable<Boolean> unpark(Car car) {
        return getSignedInUser().flatMap(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("car_id", String.valueOf(car.serverId));
            return parkingApi.unpark(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            }).flatMap(before -> refreshCurrentUser());
        });
    }

    /**
     * Maps each block id to its rules. It uses the database first, then one network request for
     * all blocks that have nothing cached. The request blocks the calling thread. If it fails, the
     * error is printed and those blocks are left out of the result, as are blocks still empty
     * after saving.
     */
    public SparseArray<List<ParkingRule>> loadParkingRulesFor(List<Integer> blocks) {
        SparseArray<List<ParkingRule>> result = new SparseArray<>();

        List<Integer> validatedBlocks = new ArrayList<>();

        for (int block : blocks) {
            List<ParkingRule> signsBySquare = database.getSignsBySquare(block);
            if (signsBySquare.isEmpty()) {
                validatedBlocks.add(block);
            } else {
                result.append(block, signsBySquare);
            }
        }

        if (!validatedBlocks.isEmpty()) {
            StringBuilder idList = new StringBuilder();
            for (int id : validatedBlocks) {
                // Ids are joined with a trailing underscore: blocks 12 and 40 give "12_40_".
                idList.append(id).append("_");
            }
            try {
                ResponseBody response = parkingApi.getAllSigns(idList.toString()).execute().body();
                String signs = response.string();
                database.saveSigns(signs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Read again after saving, so these blocks' rules come from the database in the same form
        // as the cached ones.
        for (int block : validatedBlocks) {
            List<ParkingRule> signsBySquare = database.getSignsBySquare(block);
            if (!signsBySquare.isEmpty()) {
                result.append(block, signsBySquare);
            }
        }

        return result;
    }

    public List<ParkingRule> getCachedRules(int blockId) {
        return database.getSignsBySquare(blockId);
    }

    /**
     * Works signed in or out, and sends the current login when there is one. On an ok reply the
     * returned login replaces the stored one and the saved FCM token is cleared. registerFcmToken
     * in the chain therefore sends the token for the new account. Cars, offers and places are then
     * refreshed in order, and the last value is emitted.
     */
    public Observable<Boolean> acceptCarShare(int sharedUserId, String sharedToken) {
        Map<String, String> params = new HashMap<>();
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
        }
        params.put("shared_user_id", String.valueOf(sharedUserId));
        params.put("shared_token", sharedToken);

        return parkingApi.saveSharedAccount(params).map(user -> {
            if (user.isOk()) {
                session.setIdData(user);
                session.setFcmToken(null);
                return true;
            } else {
                throw Exceptions.propagate(new Exception(user.message));
            }
        }).flatMap(status -> registerFcmToken())
                .flatMap(status -> refreshCurrentUser())
                .flatMap(status -> refreshPlaces());
    }

    /**
     * Returns the raw reply without checking isOk, so callers must inspect it; createPlace,
     * renameCar and removePlace behave the same way.
     */
    public Observable<com.melrimex.mvp.data.api.model.BaseResponse> removeCar(final int carId) {
        return getSignedInUser().flatMap(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            params.put("car_id", String.valueOf(carId));
            return parkingApi.removeCar(params);
        });
    }

    public Observable<AddPlaceResponse> createPlace(String name, double lat, double lng) {
        return getSignedInUser().flatMap(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            params.put("name", name);
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
            return parkingApi.addPlace(params);
        });
    }

    public Observable<com.melrimex.mvp.data.api.model.BaseResponse> renameCar(Car car, String carName, String sharingName) {
        return getSignedInUser().flatMap(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            params.put("car_id", String.valueOf(car.serverId));
            params.put("car_name", carName);
            params.put("owner_name", sharingName);
            return parkingApi.renameCar(params);
        });
    }

    /**
     * Like repeatCarShare, but after an ok removal it emits the result of the refresh.
     */
    public Observable<Boolean> removeFollower(int carId, int itemId) {
        final CarFollower follower = database.getFollowerById(carId);
        return getSignedInUser().flatMap(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("follower_id", String.valueOf(follower.followerId));
            params.put("car_id", String.valueOf(itemId));
            return parkingApi.removeFollower(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            }).flatMap(follow -> refreshCurrentUser());
        });
    }

    /**
     * When signed out, emits true without making a request.
     */
    public Observable<Boolean> cancelOffer(final int id) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("offer_id", String.valueOf(id));
            return parkingApi.cancelOffer(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Sends the email saved by requestPasswordReset, together with AppUtils.md5 of the new
     * password.
     */
    public Observable<Boolean> changePassword(String password, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("email", session.getEmailForReset());
        params.put("token", token);
        params.put("password", AppUtils.md5(password));

        return parkingApi.resetPassword(params).map(response -> {
            if (response.isOk()) {
                return true;
            } else {
                throw Exceptions.propagate(new Exception(response.message));
            }
        });
    }

    /**
     * The email is saved only on an ok reply; confirmEmailToken and changePassword then read it.
     */
    public Observable<Boolean> requestPasswordReset(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return parkingApi.resetEmail(params).map(response -> {
            if (response.isOk()) {
                session.setEmailForReset(email);
                return true;
            } else {
                throw Exceptions.propagate(new Exception(response.message));
            }
        });
    }

    /**
     * Emits true on success, although the type is Object. Like the other sign-in methods, it
     * stores the login and clears the saved FCM token.
     */
    public Observable<Object> signInWithEmail(String email2, String password2) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email2);
        params.put("password", AppUtils.md5(password2));

        return parkingApi.signInWithEmail(params).map(loginResponse -> {
            if (loginResponse.isOk()) {
                session.setIdData(loginResponse);
                session.setFcmToken(null);
                return true;
            } else {
                throw Exceptions.propagate(new Exception(loginResponse.message));
            }
        });
    }

    /**
     * On each emission of the car list, attaches each car's park with one database read per car,
     * on whatever thread emits.
     */
    public Observable<List<Car>> loadCarsWithNames() {
        return database.observeAllCars().map(cars -> {
            for (Car car : cars) {
                car.parking = database.getParkByCarId(car.id);
            }
            return cars;
        });
    }

    /**
     * When already signed in, the current id and token are sent along with the Facebook
     * credentials. A reply that is not ok fails with "Status is false" rather than the server's
     * message.
     */
    public Observable<Boolean> signInWithFacebook(String fbId, String fbToken) {
        Map<String, String> params = new HashMap<>();
        params.put("fb_id", fbId);
        params.put("fb_token", fbToken);
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
        }
        return parkingApi.loginWithFacebook(params).map(loginResponse1 -> {
            if (loginResponse1.isOk()) {
                session.setIdData(loginResponse1);
                session.setFcmToken(null);
                return true;
            } else {
                throw Exceptions.propagate(new Exception("Status is false"));
            }
        });
    }

    /**
     * Follows the same flow as signInWithFacebook, using a Google token.
     */
    public Observable<Boolean> signInWithGoogle(String acc) {
        Map<String, String> params = new HashMap<>();
        params.put("g_token", acc);
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
        }
        return parkingApi.loginWithGoogle(params).map(loginResponse1 -> {
            if (loginResponse1.isOk()) {
                session.setIdData(loginResponse1);
                session.setFcmToken(null);
                return true;
            } else {
                throw Exceptions.propagate(new Exception("Status is false"));
            }
        });
    }

    /**
     * Reads the followers at once; loadCarFollowers gives the same data as a stream keyed by the
     * car's server id.
     */
    public List<CarFollower> getCarFollowers(int id) {
        return database.getFollowersByCar(id);
    }

    /**
     * Both refresh calls are made at once, so their signed-out side effects happen during this
     * call. zip pairs their first values, then posts LogoutCompleteEvent and emits true. If either
     * one fails, the event is not posted.
     */
    public Observable<Boolean> syncAccountData() {
        return Observable.zip(
                refreshCurrentUser(),
                refreshPlaces(),
                (a, b) -> {
                    eventBus.post(new BoilerplateApplication.LogoutCompleteEvent());
                    return true;
                }
        );
    }

    public Observable<List<CarFollower>> loadCarFollowers(int carServerId) {
        return database.observeFollowersByCar(carServerId);
    }

    /**
     * Gets the FCM token and, when signed in, removes it from the server. It then clears the saved
     * token and the login and runs syncAccountData, which now syncs empty cars, offers and places.
     * A failure fetching or deleting the token ends the stream before the session is cleared.
     */
    public Observable<Boolean> logout() {
        return this.fetchFcmToken().observeOn(Schedulers.io()).flatMap(token -> {
            final LoginResponse loginResponse = getCurrentUser();
            if (loginResponse != null && token != null) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(loginResponse.userId));
                params.put("user_token", loginResponse.userToken);
                params.put("fcm_token", token);

                return parkingApi.deleteFcmToken(params).map(response -> {
                    if (response.isOk()) {
                        return true;
                    } else {
                        throw Exceptions.propagate(new Exception(response.message));
                    }
                });
            } else {
                return Observable.just(true);
            }
        }).flatMap(s -> {
            session.setFcmToken(null);
            // Cleared before syncAccountData runs, so its refresh calls take the signed-out
            // branch.
            session.clearIdData();
            return this.syncAccountData();
        });
    }

    /**
     * The location is optional: lat and lng are sent only when position is non-null. After an ok
     * reply, emits the result of refreshCurrentUser.
     */
    public Observable<Boolean> checkIn(Car car, int signId, LatLng position) {
        return getSignedInUser().flatMap(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("sign_id", String.valueOf(signId));
            params.put("car_id", String.valueOf(car.serverId));

            if (position != null) {
                params.put("lat", String.valueOf(position.latitude));
                params.put("lng", String.valueOf(position.longitude));
            }

            return parkingApi.startParking(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            }).flatMap(before -> refreshCurrentUser());
        });
    }

    /**
     * Read from the local database only.
     */
    public ArrayList<ParkingPeriod> getNearbyHolidays() {
        return database.getNearbyHolidays();
    }

    /**
     * The place is read by local id at call time. When it is missing, place_id is left out of the
     * request.
     */
    public Observable<com.melrimex.mvp.data.api.model.BaseResponse> removePlace(int placeId) {
        ParkingPlace savedPlace = database.getPlaceById(placeId);
        return getSignedInUser().flatMap(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            if (savedPlace != null) {
                params.put("place_id", String.valueOf(savedPlace.serverId));
            }
            return parkingApi.removePlace(params);
        });
    }

    /**
     * Emits true without a request unless the user is signed in and both parkingEvent and position
     * are given. Otherwise it sends the event's server id with the position, then refreshes.
     */
    public Observable<Boolean> saveClarify(ParkingEvent parkingEvent, LatLng position) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null && parkingEvent != null && position != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("park_id", String.valueOf(parkingEvent.serverId));
            params.put("lat", String.valueOf(position.latitude));
            params.put("lng", String.valueOf(position.longitude));

            return parkingApi.saveClarify(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            }).flatMap(s -> refreshCurrentUser());
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Returns null when the event has no rule. Otherwise returns the next start after the event's
     * time, as found by getNextAvailableDateFrom.
     */
    public Date computeExpiryDate(ParkingEvent event) {
        if (event.rule != null) {
            return getNextAvailableDateFrom(event.rule, event.time.getTime());
        }

        return null;
    }

    public List<Car> getUserCars() {
        return database.getMyCars();
    }

    /**
     * accepted is sent as type "1" and false as "0". When signed out, emits true without making a
     * request.
     */
    public Observable<Boolean> changeOfferTime(int offerId, boolean accepted) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("offer_id", String.valueOf(offerId));
            params.put("type", accepted ? "1" : "0");
            return parkingApi.changeOfferTime(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Also skips the request and emits true when userEmail is null.
     */
    public Observable<Boolean> saveEmail(String userEmail) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null && userEmail != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("email", userEmail);
            return parkingApi.saveEmail(params).map(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw Exceptions.propagate(new Exception(response.message));
                }
            });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Passes a share reply on when the server answered "ok"; any other answer becomes an error
     * carrying the server's message.
     */
    static void checkResponse(ShareResponse response) {
        if (!response.isOk()) {
            throw Exceptions.propagate(new Exception(response.message));
        }
    }

    /**
     * A stream of the car with that local id, read from the database.
     */
    public Observable<Car> getCarAsync(long key) {
        return database.observeCarById(key);
    }

    public List<Car> getCarsSnapshot() {
        return database.getAllCars();
    }
}
