package com.melrimex.mvp.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import b.g.l.d_2;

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

import f.b0;

import i.c_2;
import i.l.b_2;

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
    private final RibotApi placeCache;
    private final AppPreferences session;
    private final LocalStore database;
    private final FreeParkApi parkingApi;

    RxBus eventBus;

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

    private void updateNotificationTopics(String topic) {
        for (String language : LocaleManager.getSupportedLanguages()) {
            if (topic.equals(language)) {
                FirebaseMessaging.a().g("notify_" + language);
            } else {
                FirebaseMessaging.a().h("notify_" + language);
            }
        }
    }

    private boolean isInPromoPeriod(Calendar calendar) {
        Calendar promoStart = new GregorianCalendar(TimeZones.NEW_YORK);
        promoStart.set(2020, 5, 29);

        Calendar promoEnd = new GregorianCalendar(TimeZones.NEW_YORK);
        promoEnd.set(2020, 8, 7);
        return
                calendar.after(promoStart) && calendar.before(promoEnd);
    }

    private ParkingPeriod getDayRule(Calendar calendar) {
        return database.getHolidayForDate(calendar);
    }

    public Date getNextAvailableDate(ParkingRule rule) {
        return getNextAvailableDateFrom(rule, new Date());
    }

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

    public Date getNextAvailableDateFrom(ParkingRule rule, Date time) {
        Calendar nextTimeSlot = null;
        Calendar from = new GregorianCalendar(TimeZones.NEW_YORK);
        from.setTime(time);
        if (rule != null) {
            // Day bitmasks: bit 0 is Monday through bit 6 Sunday, bit 7 marks holidays.
            int currentDay = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            for (int i = 0; i < 21; i++) {
                int computedDay = (currentDay + i) % 7;

                Calendar sliderTime = new GregorianCalendar(TimeZones.NEW_YORK);
                sliderTime.setTime(time);
                sliderTime.add(Calendar.DAY_OF_MONTH, i);

                ParkingPeriod majorHoliday = getDayRule(sliderTime);

                if (rule.nextPeriod != null) {
                    String[] timeStart = rule.nextPeriod.timeStart.split(":");
                    sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                    sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                    sliderTime.set(Calendar.SECOND, 0);

                    d_2<Date, Date> seasonRange = parseDateRange(rule.nextPeriod.seasonDates, from.getTime());

                    if ((rule.nextPeriod.day & (int) Math.pow(2.0D, (double) computedDay)) > 0
                            || (majorHoliday != null && majorHoliday.isMajor && (rule.nextPeriod.day & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                        if (from.before(sliderTime)) {
                            if (seasonRange == null || !sliderTime.getTime().before(seasonRange.a) && sliderTime.getTime().before(seasonRange.b_4)) {
                                nextTimeSlot = (GregorianCalendar) sliderTime.clone();
                            }
                        }
                    }
                }

                String[] timeStart = rule.timeStart.split(":");
                sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                sliderTime.set(Calendar.SECOND, 0);

                if (from.before(sliderTime)) {
                    if (nextTimeSlot == null || sliderTime.before(nextTimeSlot)) {
                        d_2<Date, Date> seasonRange = parseDateRange(rule.signCode, from.getTime());
                        if ((isInPromoPeriod(sliderTime) && computedDay == log2Floor(rule.dayStart) || (!isInPromoPeriod(sliderTime) && (rule.dayStart & (int) Math.pow(2.0D, (double) computedDay)) > 0)) ||
                                (rule.type == 1 && majorHoliday != null && majorHoliday.isMajor && (rule.dayStart & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                            if (seasonRange == null || (!sliderTime.getTime().before(seasonRange.a) && sliderTime.getTime().before(seasonRange.b_4))) {
                                if (rule.type != 0 || majorHoliday == null) {
                                    nextTimeSlot = sliderTime;
                                }
                            }
                        }
                    }
                }

                if (nextTimeSlot != null)
                    break;
            }
        }

        return nextTimeSlot == null ? null : nextTimeSlot.getTime();
    }

    public d_2<Date, Date> parseDateRange(String dateRange, Date input) {
        if (dateRange.isEmpty())
            return null;

        String[] seasonRange = dateRange.split(",");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZones.NEW_YORK);

        Calendar calendar = new GregorianCalendar(TimeZones.NEW_YORK);
        calendar.setTime(input);

        try {
            Date startDay = format.parse(calendar.get(Calendar.YEAR) + "-" + seasonRange[0]);
            Date endDay = format.parse(calendar.get(Calendar.YEAR) + "-" + seasonRange[1]);
            return new d_2<>(startDay, AppUtils.endOfDay(endDay));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public c_2<Boolean> extendParkingTime(int carId, int minutes) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("car_id", String.valueOf(carId));
            params.put("minutes", String.valueOf(minutes));
            return parkingApi.saveOffer(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        } else {
            return c_2.x(true);
        }
    }

    public ConciergeVisit getCarsSummary() {
        return database.getActiveOffer();
    }

    public c_2<Boolean> unlinkCar(int serverId, String docId) {
        return getSignedInUser().r(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("car_id", String.valueOf(serverId));
            params.put("user_car_token", docId);
            return parkingApi.saveSharedCar(params).A(response -> {
                if (!response.isOk()) {
                    throw b_2.c(new Exception(response.message));
                }
                return true;
            }).r(before -> refreshCurrentUser());
        });
    }

    public void scheduleParkingAlarm() {
        final Date notificationThreshold = new Date();
        getParkingSessionsAsync()
                .q().r(c_2::t)
                .C(i.q.a_2.d())
                .r(event -> loadParkingRule(event.signId)
                        .A(rule -> {
                            event.rule = rule;
                            event.date = computeExpiryDate(event);
                            return event;
                        }))
                .p(p -> p.date != null && p.date.after(notificationThreshold))
                .W()
                .C(i.k.c.a_2.b())
                .N(list -> {
                    if (!list.isEmpty()) {
                        Collections.sort(list, (first, second) -> AppUtils.compareNullable(first.date, second.date));
                        final Intent sessionEnding = new Intent(context, ParkedCarsService.class);
                        final PendingIntent pendingIntent = PendingIntent.getService(context, 201,
                                sessionEnding, PendingIntent.FLAG_UPDATE_CURRENT);
                        final long offset = 2000;
                        final long time = list.get(0).date.getTime() + offset;
                        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (am != null) {
                            am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        }
                    }
                }, Throwable::printStackTrace);
    }

    public boolean isSignedIn() {
        return session.getIdData() != null;
    }

    public ParkingEvent getParkingSession(int parkId) {
        return database.getParkById(parkId);
    }

    public c_2<Boolean> signIn(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", username);
        params.put("password", AppUtils.md5(password));

        return parkingApi.signUpWithEmail(params).A(user -> {
            if (user.isOk()) {
                session.setIdData(user);
                session.setFcmToken(null);
                return true;
            } else {
                throw b_2.c(new Exception(user.message));
            }
        });
    }

    public c_2<Ribot> loadSavedPlaces() {
        return placeCache.getRibots().h(database::replaceProfiles);
    }

    public ParkingEvent getDetailedParkingSession(int carId) {
        ParkingEvent event = database.getParkByCarId(carId);
        if (event != null) {
            event.rule = database.getSignById(event.signId);
        }
        return event;
    }

    public c_2<com.melrimex.mvp.data.model.Pair> fetchUserInfo() {
        return getSignedInUser().r(loginResponse -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);

            return parkingApi.shareAccount(params).P(i.q.a_2.d())
                    .C(i.k.c.a_2.b())
                    .A(response -> {
                        if (response.isOk()) {
                            return new com.melrimex.mvp.data.model.Pair(loginResponse.userId, response.token);
                        } else {
                            throw b_2.c(new Exception("Token is null"));
                        }
                    });
        });
    }

    public c_2<Long> registerCar(String carName) {
        return getSignedInUser().r(id -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(id.userId));
            params.put("user_token", id.userToken);
            params.put("car_name", carName);
            return parkingApi.addCar(params);
        }).P(i.q.a_2.d()).C(i.k.c.a_2.b()).A(data -> {
            return database.insertCar(data);
        });
    }

    public List<Car> getCars() {
        return database.getCarsWithParks();
    }

    public c_2<String> renameCar(Car car, String newName, String ownerName, String userName) {
        return getSignedInUser().r(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("car_id", String.valueOf(car.serverId));
            params.put("subscriber_name", ownerName);
            params.put("owner_name", userName);
            params.put("car_name", newName);

            return parkingApi.shareCar(params).m(response -> {
                refreshCurrentUser().N(t -> {
                }, Throwable::printStackTrace);
                if (!userName.isEmpty()) {
                    session.setUserName(userName);
                }
            }).A(response -> {
                if (response.isOk()) {
                    return response.token;
                } else {
                    throw b_2.c(new Exception("Token is null"));
                }
            });
        });
    }

    public List<ParkingEvent> getParkingSessions() {
        List<ParkingEvent> parkingEvents = database.getAllParks();
        for (ParkingEvent event : parkingEvents) {
            event.zone = database.getCarById(event.carId);
            event.rule = database.getSignById(event.signId);
        }

        return parkingEvents;
    }

    public c_2<ShareResponse> requestCarFollow(int carId, int itemId) {
        final CarFollower follower = database.getFollowerById(carId);
        return getSignedInUser().r(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("follower_id", String.valueOf(follower.followerId));
            params.put("car_id", String.valueOf(itemId));
            return parkingApi.shareCarRepeat(params).A(response -> {
                if (response.isOk()) {
                    return response;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        });
    }

    public List<ParkingEvent> getParkingSessionList() {
        return database.getAllParks();
    }

    public c_2<List<ParkingEvent>> getParkingSessionsAsync() {
        return database.observeAllParks();
    }

    private c_2<LoginResponse> getSignedInUser() {
        return c_2.Y(e -> {
            LoginResponse idData = session.getIdData();

            if (idData != null) {
                e.f(idData);
                e.b();
            } else {
                e.e(new Exception("You need to sign in."));
            }
        });
    }

    public c_2<Boolean> updateFcmStatus(String fcmToken, boolean isEnabled) {
        // Notification status sent to the server: "0" enabled, "5" disabled.
        String flag = isEnabled ? "0" : "5";
        final LoginResponse loginResponse = getCurrentUser();
        final String language = AppUtils.getLocale(context).getLanguage();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("fcm_token", fcmToken);
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("status", flag);
            return parkingApi.setNotificationsEnabled(params).A(response -> {
                if (response.isOk()) {
                    if (isEnabled) {
                        updateNotificationTopics(language);
                    } else {
                        updateNotificationTopics("unsubscribe");
                    }
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        } else {
            return c_2.x(true);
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

    public c_2<Boolean> refreshCurrentUser() {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            return parkingApi.getCars(params).P(i.q.a_2.d())
                    .C(i.k.c.a_2.b())
                    .m(database::syncCars)
                    .m(carsResult -> {
                        eventBus.post(new BoilerplateApplication.CarsUpdatedEvent());
                    }).A(response -> true)
                    .r(status -> refreshCarsState());
        } else {
            database.syncCars(new CarsResponse());
            eventBus.post(new BoilerplateApplication.CarsUpdatedEvent());
            return c_2.x(true);
        }
    }

    public c_2<Boolean> confirmEmailToken(String token) {
        Map<String, String> map = new HashMap<>();
        map.put("email", session.getEmailForReset());
        map.put("token", token);

        return parkingApi.checkEmailResetToken(map).A(status -> {
            if (status.isOk()) {
                return true;
            } else {
                throw b_2.c(new Exception(status.message));
            }
        });
    }

    public Date getNextAvailableDateInclusive(ParkingRule rule, Date time) {
        Calendar nextTimeSlot = null;

        Calendar from = new GregorianCalendar(TimeZones.NEW_YORK);
        from.setTime(time);

        if (rule != null) {
            int currentDay = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            boolean addedDay = false;
            for (int i = 0; i < 21; i++) {
                int computedDay = (currentDay + i) % 7;
                if (i > 0)
                    from.add(Calendar.DAY_OF_MONTH, 1);
                if (addedDay) {
                    nextTimeSlot = (Calendar) from.clone();
                }

                Calendar sliderTime = new GregorianCalendar(TimeZones.NEW_YORK);
                sliderTime.setTime(time);
                sliderTime.add(Calendar.DAY_OF_MONTH, i);

                Calendar endTime = new GregorianCalendar(TimeZones.NEW_YORK);
                endTime.setTime(time);
                endTime.add(Calendar.DAY_OF_MONTH, i);

                ParkingPeriod majorHoliday = getDayRule(sliderTime);

                if (rule.nextPeriod != null) {
                    String[] timeStart = rule.nextPeriod.timeStart.split(":");
                    sliderTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeStart[0]));
                    sliderTime.set(Calendar.MINUTE, Integer.valueOf(timeStart[1]));
                    sliderTime.set(Calendar.SECOND, 0);

                    String[] timeEnd = rule.nextPeriod.timeEnd.split(":");
                    endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeEnd[0]));
                    endTime.set(Calendar.MINUTE, Integer.valueOf(timeEnd[1]));
                    endTime.set(Calendar.SECOND, 0);

                    d_2<Date, Date> seasonRange = parseDateRange(rule.nextPeriod.seasonDates, from.getTime());

                    if ((rule.nextPeriod.day & (int) Math.pow(2.0D, (double) computedDay)) > 0
                            || (majorHoliday != null && majorHoliday.isMajor && (rule.nextPeriod.day & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                        if (rule.nextPeriod.isSameTime || !from.before(sliderTime) && !from.after(endTime)) {
                            if (seasonRange == null ||
                                    (!sliderTime.getTime().before(seasonRange.a) && !sliderTime.getTime().after(seasonRange.b_4))) {
                                if (rule.nextPeriod.isSameTime) {
                                    // The whole day is covered: continue from the start of the next day.
                                    from.set(Calendar.HOUR_OF_DAY, 0);
                                    from.set(Calendar.MINUTE, 0);
                                    from.set(Calendar.SECOND, 0);
                                    addedDay = true;
                                    continue;
                                } else {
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
                    break;
                }
                d_2<Date, Date> seasonRange = parseDateRange(rule.signCode, from.getTime());
                if ((rule.dayStart & (int) Math.pow(2.0D, (double) computedDay)) <= 0
                        && !(rule.type == 1 && majorHoliday != null && majorHoliday.isMajor && (rule.dayStart & (int) Math.pow(2.0D, (double) 7)) > 0)) {
                    break;
                }
                if (seasonRange != null && (sliderTime.getTime().before(seasonRange.a) || sliderTime.getTime().after(seasonRange.b_4))
                        || rule.type == 0 && majorHoliday != null) {
                    break;
                }
                if (!rule.isSingleTime) {
                    nextTimeSlot = (GregorianCalendar) endTime.clone();
                    break;
                }
                from.set(Calendar.HOUR_OF_DAY, 0);
                from.set(Calendar.MINUTE, 0);
                from.set(Calendar.SECOND, 0);

                addedDay = true;
            }
        }

        return nextTimeSlot == null ? null : nextTimeSlot.getTime();
    }

    public Car getCarById(long id) {
        return database.getCarById(id);
    }

    public Car getCarByKey(long carId) {
        return database.getCarByServerId(carId);
    }

    public ParkingPlace getSavedPlace(int serverId) {
        return database.getPlaceByServerId(serverId);
    }

    public c_2<Boolean> registerFcmToken() {
        return fetchFcmToken().C(i.q.a_2.d()).r(this::sendFcmToken);
    }

    public List<ParkingPlace> getPlaces() {
        return database.getAllPlaces();
    }

    public c_2<Boolean> sendFcmToken(String fcmToken) {
        String savedToken = session.getFcmToken();
        String flag = session.isNotificationsEnabled() ? "0" : "5";
        if (fcmToken != null && (savedToken == null || !savedToken.equals(fcmToken))) {
            final LoginResponse loginResponse = getCurrentUser();
            final String language = AppUtils.getLocale(context).getLanguage();
            Map<String, String> params = new HashMap<>();
            params.put("fcm_token", fcmToken);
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

            return parkingApi.saveFcmToken(params).A(response -> {
                if (response.isOk()) {
                    session.setFcmToken(fcmToken);
                    updateNotificationTopics(language);
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        } else {
            return c_2.x(true);
        }
    }

    private c_2<String> fetchFcmToken() {
        return c_2.Y(status -> {
            FirebaseInstanceId.l().m().c(task -> {
                if (!task.s()) {
                    status.e(new Throwable("Token was not received."));
                } else {
                    status.f(Objects.requireNonNull(task.o()).b());
                    status.b();
                }
            });
        });
    }

    public c_2<List<ParkingPlace>> getPlacesAsync() {
        return database.observeAllPlaces();
    }

    public c_2<Boolean> checkForUpdates() {
        return c_2.Y(input -> {
            try {
                b0 response = parkingApi.getSignsVersion().a().a();
                String holidays = response.h0();
                JSONObject jsonObj = new JSONObject(holidays);
                final int availableVersion = jsonObj.getInt("version");
                if (availableVersion > session.getHolidaysVersion()) {
                    database.clearHolidays();
                }
                database.syncHolidays(holidays);
                session.setHolidaysVersion(availableVersion);
                session.recordHolidaysSyncTime();
                eventBus.post(new BoilerplateApplication.ParkingUpdatedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            input.f(true);
            input.b();
        });
    }

    public c_2<Boolean> refreshCarsState() {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            return parkingApi.getMyOffers(params).P(i.q.a_2.d())
                    .C(i.k.c.a_2.b())
                    .m(database::syncOffers)
                    .m(offersResponse -> {
                        eventBus.post(new BoilerplateApplication.OffersUpdatedEvent());
                    })
                    .A(response -> true);
        } else {
            database.syncOffers(new OffersResponse());
            eventBus.post(new BoilerplateApplication.OffersUpdatedEvent());
            return c_2.x(true);
        }
    }

    public c_2<List<Ribot>> getOffers() {
        return database.observeProfiles().j();
    }

    public c_2<Boolean> refreshOffers() {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            return parkingApi.getPlaces(params).P(i.q.a_2.d())
                    .C(i.k.c.a_2.b())
                    .m(database::syncPlaces)
                    .m(placesResponse -> {
                        eventBus.post(new BoilerplateApplication.PlacesUpdatedEvent());
                    })
                    .A(response -> true);
        } else {
            database.syncPlaces(new PlacesResponse());
            eventBus.post(new BoilerplateApplication.PlacesUpdatedEvent());
            return c_2.x(true);
        }
    }

    public ParkingRule getParkingRule(int signId) {
        return database.getSignById(signId);
    }

    public c_2<ParkingRule> loadParkingRule(int signId) {
        return c_2.Y(parkingRuleAsyncEmitter -> {
            ParkingRule signById = database.getSignById(signId);
            if (signById == null) {
                try {
                    b0 response = parkingApi.getSignsBySignId(signId).a().a();
                    String signs = response.h0();
                    database.saveSquareSigns(signs);

                    signById = database.getSignById(signId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            parkingRuleAsyncEmitter.f(signById);
            parkingRuleAsyncEmitter.b();
        });
    }

    public c_2<Boolean> checkForForcedUpdate() {
        return parkingApi.getMinVersion().A(body -> {
            try {
                return Integer.valueOf(body.h0());
            } catch (IOException e) {
                throw b_2.c(e);
            }
        }).p(version -> version > session.getContentVersion())
                .r(version -> parkingApi.getContent().A(body -> {
                    try {
                        session.setContent(body.h0());
                        database.clearContent();
                        session.setContentVersion(version);
                        eventBus.post(new BoilerplateApplication.ContentUpdatedEvent());
                        return true;
                    } catch (IOException e) {
                        throw b_2.c(e);
                    }
                }));
    }

    public ParkingRule fetchParkingRule(int signId) {
        ParkingRule signById = null;
        try {
            b0 response = parkingApi.getSignsBySignId(signId).a().a();
            String signs = response.h0();
            database.saveSquareSigns(signs);

            signById = database.getSignById(signId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signById;
    }

    public c_2<Boolean> deleteCar(Car car) {
        return getSignedInUser().r(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("car_id", String.valueOf(car.serverId));
            return parkingApi.unpark(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            }).r(before -> refreshCurrentUser());
        });
    }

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
                idList.append(id).append("_");
            }
            try {
                b0 response = parkingApi.getAllSigns(idList.toString()).a().a();
                String signs = response.h0();
                database.saveSigns(signs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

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

    public c_2<Boolean> saveCarShare(int sharedUserId, String sharedToken) {
        Map<String, String> params = new HashMap<>();
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
        }
        params.put("shared_user_id", String.valueOf(sharedUserId));
        params.put("shared_token", sharedToken);

        return parkingApi.loginWithSharedAccount(params).A(user -> {
            if (user.isOk()) {
                session.setIdData(user);
                session.setFcmToken(null);
                return true;
            } else {
                throw b_2.c(new Exception(user.message));
            }
        }).r(status -> registerFcmToken())
                .r(status -> refreshCurrentUser())
                .r(status -> refreshOffers());
    }

    public c_2<com.melrimex.mvp.data.api.model.BaseResponse> getParkingStatus(final int carId) {
        return getSignedInUser().r(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            params.put("car_id", String.valueOf(carId));
            return parkingApi.removeCar(params);
        });
    }

    public c_2<AddPlaceResponse> createPlace(String name, double lat, double lng) {
        return getSignedInUser().r(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            params.put("name", name);
            params.put("lat", String.valueOf(lat));
            params.put("lng", String.valueOf(lng));
            return parkingApi.addPlace(params);
        });
    }

    public c_2<com.melrimex.mvp.data.api.model.BaseResponse> updateCarDetails(Car car, String carName, String sharingName) {
        return getSignedInUser().r(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            params.put("car_id", String.valueOf(car.serverId));
            params.put("car_name", carName);
            params.put("owner_name", sharingName);
            return parkingApi.renameCar(params);
        });
    }

    public c_2<Boolean> followCar(int carId, int itemId) {
        final CarFollower follower = database.getFollowerById(carId);
        return getSignedInUser().r(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("follower_id", String.valueOf(follower.followerId));
            params.put("car_id", String.valueOf(itemId));
            return parkingApi.removeFollower(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            }).r(follow -> refreshCurrentUser());
        });
    }

    public c_2<Boolean> redeemOffer(final int id) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("offer_id", String.valueOf(id));
            return parkingApi.cancelOffer(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        } else {
            return c_2.x(true);
        }
    }

    public c_2<Boolean> changePassword(String password, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("email", session.getEmailForReset());
        params.put("token", token);
        params.put("password", AppUtils.md5(password));

        return parkingApi.resetPassword(params).A(response -> {
            if (response.isOk()) {
                return true;
            } else {
                throw b_2.c(new Exception(response.message));
            }
        });
    }

    public c_2<Boolean> updateEmail(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        return parkingApi.resetEmail(params).A(response -> {
            if (response.isOk()) {
                session.setEmailForReset(email);
                return true;
            } else {
                throw b_2.c(new Exception(response.message));
            }
        });
    }

    public c_2<Object> registerWithEmail(String email2, String password2) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email2);
        params.put("password", AppUtils.md5(password2));

        return parkingApi.signInWithEmail(params).A(loginResponse -> {
            if (loginResponse.isOk()) {
                session.setIdData(loginResponse);
                session.setFcmToken(null);
                return true;
            } else {
                throw b_2.c(new Exception(loginResponse.message));
            }
        });
    }

    public c_2<List<Car>> loadCarsWithNames() {
        return database.observeAllCars().A(cars -> {
            for (Car car : cars) {
                car.parkingEvent = database.getParkByCarId(car.id);
            }
            return cars;
        });
    }

    public c_2<Boolean> signInWithFacebook(String fbId, String fbToken) {
        Map<String, String> params = new HashMap<>();
        params.put("fb_id", fbId);
        params.put("fb_token", fbToken);
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
        }
        return parkingApi.loginWithFacebook(params).A(loginResponse1 -> {
            if (loginResponse1.isOk()) {
                session.setIdData(loginResponse1);
                session.setFcmToken(null);
                return true;
            } else {
                throw b_2.c(new Exception("Status is false"));
            }
        });
    }

    public c_2<Boolean> signInWithGoogle(String acc) {
        Map<String, String> params = new HashMap<>();
        params.put("g_token", acc);
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
        }
        return parkingApi.loginWithGoogle(params).A(loginResponse1 -> {
            if (loginResponse1.isOk()) {
                session.setIdData(loginResponse1);
                session.setFcmToken(null);
                return true;
            } else {
                throw b_2.c(new Exception("Status is false"));
            }
        });
    }

    public List<CarFollower> getCarFollowers(int id) {
        return database.getFollowersByCar(id);
    }

    public c_2<Boolean> syncAccountData() {
        return c_2.a0(
                refreshCurrentUser(),
                refreshOffers(),
                (a, b) -> {
                    eventBus.post(new BoilerplateApplication.LogoutCompleteEvent());
                    return true;
                }
        );
    }

    public c_2<List<CarFollower>> loadCarFollowers(int carServerId) {
        return database.observeFollowersByCar(carServerId);
    }

    public c_2<Boolean> logout() {
        return this.fetchFcmToken().C(i.q.a_2.d()).r(token -> {
            final LoginResponse loginResponse = getCurrentUser();
            if (loginResponse != null && token != null) {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(loginResponse.userId));
                params.put("user_token", loginResponse.userToken);
                params.put("fcm_token", token);

                return parkingApi.deleteFcmToken(params).A(response -> {
                    if (response.isOk()) {
                        return true;
                    } else {
                        throw b_2.c(new Exception(response.message));
                    }
                });
            } else {
                return c_2.x(true);
            }
        }).r(s -> {
            session.setFcmToken(null);
            session.clearIdData();
            return this.syncAccountData();
        });
    }

    public c_2<Boolean> checkIn(Car car, int signId, LatLng position) {
        return getSignedInUser().r(idData -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(idData.userId));
            params.put("user_token", idData.userToken);
            params.put("sign_id", String.valueOf(signId));
            params.put("car_id", String.valueOf(car.serverId));

            if (position != null) {
                params.put("lat", String.valueOf(position.c));
                params.put("lng", String.valueOf(position.d));
            }

            return parkingApi.startParking(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            }).r(before -> refreshCurrentUser());
        });
    }

    public ArrayList<ParkingPeriod> getAvailableSigns() {
        return database.getNearbyHolidays();
    }

    public c_2<com.melrimex.mvp.data.api.model.BaseResponse> getPlaceDetails(int placeId) {
        ParkingPlace savedPlace = database.getPlaceById(placeId);
        return getSignedInUser().r(token -> {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(token.userId));
            params.put("user_token", token.userToken);
            if (savedPlace != null) {
                params.put("place_id", String.valueOf(savedPlace.id));
            }
            return parkingApi.removePlace(params);
        });
    }

    public c_2<Boolean> leaveParkingSpot(ParkingEvent parkingEvent, LatLng position) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null && parkingEvent != null && position != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("park_id", String.valueOf(parkingEvent.serverId));
            params.put("lat", String.valueOf(position.c));
            params.put("lng", String.valueOf(position.d));

            return parkingApi.saveClarify(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            }).r(s -> refreshCurrentUser());
        } else {
            return c_2.x(true);
        }
    }

    public Date computeExpiryDate(ParkingEvent event) {
        if (event.rule != null) {
            return getNextAvailableDateFrom(event.rule, event.time.getTime());
        }

        return null;
    }

    public List<Car> getUserCars() {
        return database.getMyCars();
    }

    public c_2<Boolean> updateOfferStatus(int offerId, boolean accepted) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("offer_id", String.valueOf(offerId));
            params.put("type", accepted ? "1" : "0");
            return parkingApi.updateOfferStatus(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        } else {
            return c_2.x(true);
        }
    }

    public c_2<Boolean> requestPasswordReset(String userEmail) {
        final LoginResponse loginResponse = getCurrentUser();
        if (loginResponse != null && userEmail != null) {
            Map<String, String> params = new HashMap<>();
            params.put("user_id", String.valueOf(loginResponse.userId));
            params.put("user_token", loginResponse.userToken);
            params.put("email", userEmail);
            return parkingApi.saveEmail(params).A(response -> {
                if (response.isOk()) {
                    return true;
                } else {
                    throw b_2.c(new Exception(response.message));
                }
            });
        } else {
            return c_2.x(true);
        }
    }

    public c_2<Car> getCarAsync(long key) {
        return database.observeCarById(key);
    }

    public List<Car> getCarsSnapshot() {
        return database.getAllCars();
    }
}
