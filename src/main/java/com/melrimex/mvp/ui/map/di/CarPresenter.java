/*
 * Drives the parked-car and parking-session parts of the map screen. It reads cars, sessions and
 * rules from ParkingRepository, runs the slow loads on RxJava io threads and hands the results to
 * MapActivity on the main thread. attach must run first, because it sets the activity, repository
 * and adapter that the other methods use. It also subscribes to bus events that re-run loadCars
 * and updateActiveParking, plus a ten-second timer for the latter. selectCar records the selected
 * car in selectedIndex and selectedCarId, and loadCars compares them with fresh sessions to decide
 * whether to post RefreshEvent or ShowDialogEvent.
 */
package com.melrimex.mvp.ui.map.di;

import android.content.Intent;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.ui.map.MapStateController;
import com.melrimex.mvp.ui.map.MapView;
import com.melrimex.mvp.ui.map.state.SelectedCarState;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.ErrorMessages;
import com.melrimex.mvp.util.NetworkUtils;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.maps.model.LatLng;

import rx.android.schedulers.AndroidSchedulers;
import androidx.core.util.Pair;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CarPresenter {
    /**
     * Set by showSession, and by loadParkingSession once a rule arrives; startParking sends its id
     * with the check-in, so one of those must have run first.
     */
    public ParkingRule currentSession;
    SuspensionPresenter selectionController;
    LocationPresenter locationTracker;
    RxBus eventBus;
    CarMapPresenter detailController;
    SquarePresenter searchController;
    MapCameraPresenter mapPresenter;
    private Subscription parkingsSubscription;
    private Subscription carsSubscription;
    private ParkingRepository repository;
    private MapStateController adapter;
    /**
     * Holds the id last passed to selectCar, which is a car id at every call site in this class;
     * it is 0 after stopParking, and loadCars treats values of 0 or below as nothing selected.
     */
    private int selectedIndex;
    /**
     * serverId of the session found for the selected car; it keeps its old value when selectCar
     * finds no session.
     */
    private int selectedCarId;
    private MapActivity activity;
    private CompositeSubscription subscriptions;
    private Subscription selectSubscription;
    private Subscription remainingTimeSubscription;
    /**
     * Camera centre saved by updateLastLocation; onStart animates back to it when it is set.
     */
    private LatLng lastLocation;

    CarPresenter() {
    }

    private void setSelectedCarId(int id) {
        selectedCarId = id;
    }

    /**
     * Opens the system share chooser with text built from the share_text resource around the link;
     * it runs on the main thread from createShareLink's success callback.
     */
    private void shareCar(String hash, Car car) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // hash must be at least four characters long or substring throws. Only its first four
        // characters go into the link, together with the car's serverId.
        String link = "https://www.share-link.example/p?t=s&s=" + hash.substring(0, 4) + "&i=" + car.serverId;
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, link));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_title));
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share_car)));
    }

    /**
     * Shows the offer layout only when a summary exists and its parkId resolves to a session, and
     * showRemainingTime then fills the bars asynchronously. A missing summary also posts
     * EmptyEvent, while a summary whose session is missing just hides the layout without posting.
     */
    private void updateActiveParking() {
        ConciergeVisit summary = repository.getCarsSummary();

        if (summary != null) {
            ParkingEvent parking = repository.getParkingSession(summary.parkId);
            if (parking != null) {
                Car car = repository.getCarById(parking.carId);
                // showRemainingTime returns true as soon as parking is non-null, before the rule
                // has loaded, so the layout is shown even if the later bar update is skipped.
                boolean visible = showRemainingTime(summary, car, parking);
                if (visible) {
                    activity.setOfferLayoutVisible(true);
                    return;
                }
            }
        } else {
            eventBus.post(new CarPresenter.EmptyEvent());
        }

        activity.setOfferLayoutVisible(false);
    }

    /**
     * Unsubscribing first cancels any load still running when a bus event starts another, so only
     * the newest result reaches the activity.
     */
    private void loadCars() {
        RxUtils.unsubscribe(carsSubscription);
        repository.scheduleParkingAlarm();
        // first() takes one snapshot of the session list; each session then gets its rule and
        // expiry date on an io thread, written into the session object itself.
        carsSubscription = repository.getParkingSessionsAsync().first()
                .flatMap(parkingEvents -> Observable.from(parkingEvents))
                .observeOn(Schedulers.io())
                .flatMap(parking -> repository.loadParkingRule(parking.signId).map(rule -> {
                    parking.rule = rule;
                    parking.date = repository.computeExpiryDate(parking);
                    return parking;
                }))
                // A session whose car is no longer stored has no car to show.
                .filter(parking -> repository.getCarById(parking.carId) != null)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(parkingEvents -> {
                    activity.clearState();
                    // Both flags start true only when a car is selected, and the loop clears them
                    // when a session matches. Example: with selectedIndex 5 and sessions for cars
                    // 3 and 5, stopAll becomes false, and reRender becomes false only if one of
                    // those sessions has serverId equal to selectedCarId.
                    boolean stopAll = getSelectedIndex() > 0;
                    boolean reRender = getSelectedIndex() > 0;

                    if (!parkingEvents.isEmpty()) {
                        for (ParkingEvent event : parkingEvents) {
                            if (getSelectedIndex() == event.carId) {
                                stopAll = false;
                            }

                            if (getSelectedCarId() == event.serverId) {
                                reRender = false;
                            }

                            // zone receives the Car found by the earlier filter, and that Car's
                            // followers are attached to it.
                            event.zone = repository.getCarById(event.carId);
                            event.zone.followers = repository.getCarFollowers(event.carId);
                        }

                        // Ordered by the expiry date computed above, through
                        // AppUtils.compareNullable, because computeExpiryDate can yield null.
                        Collections.sort(parkingEvents, (o1, o2) -> AppUtils.compareNullable(o1.date, o2.date));
                        activity.showParkedCars(parkingEvents);
                        adapter.refresh();
                    } else {
                        activity.hideParkingInfoBar();
                        activity.hideParkedCarsBar();
                    }

                    // RefreshEvent takes priority and fires when the selected car has no session
                    // left, which includes an empty list. ShowDialogEvent fires only when the car
                    // still has a session but none with the remembered serverId. With nothing
                    // selected, neither event is posted.
                    if (stopAll) {
                        eventBus.post(new CarPresenter.RefreshEvent());
                    } else if (reRender) {
                        eventBus.post(new CarPresenter.ShowDialogEvent());
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Returns whether a session was given, synchronously. The offer layout and bar are updated
     * later on the main thread, and only if the rule loads non-null and yields an expiry date. The
     * previous rule load is cancelled first, so when the timer and bus events overlap only the
     * latest load keeps running.
     */
    private boolean showRemainingTime(ConciergeVisit summary, Car car, ParkingEvent parkingEvent) {
        if (parkingEvent != null) {
            RxUtils.unsubscribe(remainingTimeSubscription);
            remainingTimeSubscription = repository.loadParkingRule(parkingEvent.signId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rule -> {
                        if (rule != null) {
                            parkingEvent.rule = rule;
                            Date expiryDate = repository.computeExpiryDate(parkingEvent);

                            if (expiryDate != null) {
                                activity.updateOfferLayout(summary, car);
                                activity.updateOfferBar(summary, car, expiryDate);
                            }
                        }
                    }, Throwable::printStackTrace);
            return true;
        }

        return false;
    }

    private int getSelectedCarId() {
        return selectedCarId;
    }

    /**
     * Keeps the previous value while the map isn't ready, because getCenter returns null until a
     * GoogleMap is set.
     */
    public void updateLastLocation() {
        LatLng center = mapPresenter.getCenter();
        if (center != null) {
            lastLocation = center;
        }
    }

    /**
     * selectedIndex is set even when no detailed session exists for the id; in that case
     * selectedCarId keeps its old value.
     */
    public void selectCar(int serverId) {
        selectedIndex = serverId;
        final ParkingEvent parkingEvent = repository.getDetailedParkingSession(serverId);
        if (parkingEvent != null) {
            setSelectedCarId(parkingEvent.serverId);
        }
    }

    /**
     * Does nothing for a null car. Without network it shows error 1 and sends nothing; otherwise
     * the repository call runs on io and its hash goes to shareCar on the main thread.
     */
    public void createShareLink(String subject, String note, String phone, Car car) {
        if (car != null) {
            if (NetworkUtils.isNetworkUnavailable(activity)) {
                activity.showError(1);
                return;
            }

            repository.shareCar(car, subject, phone, note)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(hash -> {
                        shareCar(hash, car);
                    }, error -> {
                        activity.showMessage(activity.getString(R.string.error_occurred) +
                                ": " + ErrorMessages.getErrorMessage(activity, error));
                        error.printStackTrace();
                    });
        }
    }

    public void setMapZoom(float zoom) {
        activity.showDragHint(zoom);
    }

    public void showEmptyState() {
        activity.showSharedAccountDialog();
    }

    public void showNoParkings() {
        activity.showNameCarDialog(MapView.editMode);
    }

    /**
     * The cars are sorted by name before the start dialog opens; when there are no cars, no dialog
     * appears.
     */
    public void showCars() {
        List<Car> cars = repository.getCars();

        if (!cars.isEmpty()) {
            Collections.sort(cars, (o1, o2) -> o1.name.compareTo(o2.name));
            activity.showStartCarDialog(cars);
        }
    }

    /**
     * One snapshot of named cars leads to three outcomes: none opens the name-car dialog, exactly
     * one starts parking at once without a dialog, and more than one opens the chooser sorted by
     * name.
     */
    public void loadParkings() {
        RxUtils.unsubscribe(parkingsSubscription);

        parkingsSubscription = repository.loadCarsWithNames().first()
                .subscribe(cars -> {
                    if (cars.isEmpty()) {
                        activity.showNameCarDialog(MapView.editMode);
                    } else if (cars.size() == 1) {
                        startParking(cars.get(0));
                    } else {
                        Collections.sort(cars, (o1, o2) -> o1.name.compareTo(o2.name));
                        activity.showStartParkingDialog(cars);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Ids without a session are skipped, and so are sessions still missing a rule or zone after
     * refreshParkingSession. The rest are sorted by zone name. An empty set still opens the dialog
     * with an empty list.
     */
    public void showCarsByIds(Set<Integer> ids) {
        List<ParkingEvent> cars = new ArrayList<>();
        for (int carId : ids) {
            ParkingEvent car = repository.getParkingSession(carId);
            if (car != null) {
                repository.refreshParkingSession(car);
                cars.add(car);
            }
        }

        List<ParkingEvent> validCars = new ArrayList<>();
        for (ParkingEvent event : cars) {
            if (event != null && event.rule != null && event.zone != null) {
                validCars.add(event);
            }
        }

        Collections.sort(validCars, (o1, o2) -> o1.zone.name.compareTo(o2.zone.name));
        activity.showUnparkDialog(validCars);
    }

    public void onSavedCarsChecked() {
        if (repository.getCars().size() > 0) {
            activity.showParkedCarsBar();
        }
    }

    /**
     * Applies the same rule as updateActiveParking to a session passed in: a null parkingEvent
     * hides the layout, otherwise the offer bar and layout are shown before the rule load
     * finishes.
     */
    public void onParkingUpdated(ConciergeVisit summary, Car car, ParkingEvent parkingEvent) {
        boolean show = showRemainingTime(summary, car, parkingEvent);
        if (show) {
            activity.showOfferBar();
            activity.setOfferLayoutVisible(true);
        } else {
            activity.setOfferLayoutVisible(false);
        }
    }

    /**
     * Acts only when the car has a detailed session with a computable expiry; otherwise the
     * selection is left unchanged and no bar is shown.
     */
    public void openCar(Car car, boolean modify) {
        final ParkingEvent parkingEvent = repository.getDetailedParkingSession(car.id);
        if (parkingEvent != null) {
            Date expires = repository.computeExpiryDate(parkingEvent);
            if (expires != null) {
                selectCar(car.id);
                activity.showOfferStartBar(car, expires, modify);
            }
        }
    }

    public void setLoading(boolean animate) {
        activity.setParkButtonsVisible(animate);
    }

    public void setClarifyUnparkVisible(boolean ask, boolean running) {
        activity.setClarifyUnparkVisible(ask, running);
    }

    /**
     * Selects the car even when it is no longer stored; the info bar appears only for a found car,
     * and expires may be null.
     */
    public void onParkingChanged(ParkingEvent parkingEvent) {
        Date expires = repository.computeExpiryDate(parkingEvent);
        selectCar(parkingEvent.carId);
        Car car = repository.getCarById(parkingEvent.carId);
        if (car != null) {
            car.parking = parkingEvent;
            activity.showParkingInfoBar(car, expires);
        }
    }

    /**
     * Stores the rule so startParking can check in against it, then computes the start-bar dates
     * from one shared "now"; range stays null when the rule has no nextPeriod.
     */
    public void showSession(ParkingRule session) {
        currentSession = session;

        final Date now = new Date();
        final Date nextAvailableDate = repository.getNextAvailableDateInclusive(session, now);
        Pair<Date, Date> range = null;
        if (session.nextPeriod != null) {
            range = repository.parseDateRange(session.nextPeriod.start, now);
        }
        final Date nextDate = repository.getNextAvailableDate(session);

        activity.showParkStartBar(session, nextDate, nextAvailableDate, range);
    }

    /**
     * Restoring with isLocation true makes MapCameraPresenter.moveCamera also apply its default
     * zoom.
     */
    public void onStart() {
        if (lastLocation != null) {
            mapPresenter.moveCamera(lastLocation, true);
        }

        loadCars();

        updateActiveParking();
    }

    /**
     * Requires currentSession to be set, since its id goes with the check-in. On success,
     * loadParkingSession reselects the car and later posts ChangeCarEvent; the progress indicator
     * is hidden on both paths.
     */
    public void startParking(Car car) {
        if (NetworkUtils.isNetworkUnavailable(activity)) {
            activity.showError(1);
            return;
        }

        activity.showProgress();

        repository.checkIn(car, currentSession.id, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    loadParkingSession(car, false);
                    activity.hideProgress();
                }, error -> {
                    activity.hideProgress();
                    activity.showMessage(activity.getString(R.string.error_occurred) +
                            ": " + ErrorMessages.getErrorMessage(activity, error));
                    error.printStackTrace();
                });
    }

    /**
     * A null car means the selected one, looked up through selectedIndex; if that lookup also
     * fails, the method returns before any progress is shown.
     */
    public void stopParking(Car car) {
        if (car == null) {
            car = repository.getCarById(getSelectedIndex());
        }

        if (car == null) {
            return;
        }

        activity.showProgress();

        repository.unpark(car)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    activity.hideProgress();
                    // selectCar(0) resets selectedIndex, so the next loadCars sees no selection
                    // and posts neither of its events.
                    selectCar(0);
                    activity.clearState();
                    eventBus.post(new RefreshEvent());
                }, error -> {
                    activity.hideProgress();
                    activity.showMessage(activity.getString(R.string.error_occurred) +
                            ": " + ErrorMessages.getErrorMessage(activity, error));
                    error.printStackTrace();
                });
    }

    /**
     * Cancels the bus subscriptions, the timer and every in-flight load; attach must run again to
     * resubscribe.
     */
    public void unsubscribeAll() {
        RxUtils.unsubscribe(subscriptions);
        RxUtils.unsubscribe(selectSubscription);
        RxUtils.unsubscribe(parkingsSubscription);
        RxUtils.unsubscribe(carsSubscription);
        RxUtils.unsubscribe(remainingTimeSubscription);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * isSilent is passed as moveCamera's isLocation flag, so true also resets the zoom to the
     * default. When updateMarker is false, detailController.selectedSign keeps its value.
     */
    public void selectParking(ParkingEvent parkingEvent, boolean updateMarker, boolean isSilent) {
        selectCar(parkingEvent.carId);
        detailController.resetTiles();

        if (updateMarker) {
            detailController.selectedSign = parkingEvent.rule;
        }

        searchController.clearMatches();
        LatLng location = parkingEvent.location;

        // The rule's location is the fallback, so rule must be non-null whenever the session has
        // no location of its own.
        if (location == null) {
            location = parkingEvent.rule.location;
        }

        mapPresenter.moveCamera(location, isSilent);
    }

    /**
     * The car is selected before the lookup, so the selection changes even when no session is
     * found. The previous rule load is cancelled so only the latest selection posts
     * ChangeCarEvent, and nothing is posted when the rule comes back null.
     */
    public void loadParkingSession(Car car, boolean isSilent) {
        selectCar(car.id);
        final ParkingEvent parkingEvent = repository.getDetailedParkingSession(car.id);
        if (parkingEvent == null) {
            // Session not found.
            return;
        }

        activity.clearState();

        RxUtils.unsubscribe(selectSubscription);
        selectSubscription = repository.loadParkingRule(parkingEvent.signId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rule -> {
                    if (rule != null) {
                        this.currentSession = rule;
                        parkingEvent.rule = rule;
                        eventBus.post(new CarPresenter.ChangeCarEvent(parkingEvent, isSilent));
                    }
                }, Throwable::printStackTrace);
    }

    public void dismissProgress() {
        activity.hideClarifyButtons();
    }

    /**
     * Must run before any other method. Replacing an existing CompositeSubscription stops a
     * repeated attach from subscribing twice to each event.
     */
    public void attach(MapActivity activity, ParkingRepository repository, MapStateController adapter) {
        this.activity = activity;
        this.repository = repository;
        this.adapter = adapter;

        activity.clearState();

        if (subscriptions != null) {
            RxUtils.unsubscribe(subscriptions);
        }

        subscriptions = new CompositeSubscription();

        subscriptions.add(eventBus.ofType(BoilerplateApplication.ParkedCarsEvent.class)
                .subscribe(event -> {
                    loadCars();
                    // A selected-car state is rebuilt with the same selection and both boolean
                    // flags false, then applied at once.
                    if (adapter.getState() instanceof SelectedCarState) {
                        SelectedCarState state = (SelectedCarState) adapter.getState();
                        SelectedCarState newState = new SelectedCarState(state.selection, false, false);
                        adapter.setState(newState);
                        adapter.applyState();
                    }
                }, Throwable::printStackTrace)
        );

        subscriptions.add(eventBus.ofType(BoilerplateApplication.CarsUpdatedEvent.class)
                .subscribe(event -> {
                    loadCars();
                }, Throwable::printStackTrace)
        );

        subscriptions.add(eventBus.ofType(BoilerplateApplication.OffersUpdatedEvent.class)
                .subscribe(event -> {
                    updateActiveParking();
                }, Throwable::printStackTrace)
        );

        // Re-check the active parking every 10 seconds
        subscriptions.add(Observable.interval(10, TimeUnit.SECONDS)
                .timeInterval()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ticks -> {
                    // interval emits on a computation thread, so observeOn moves each tick to the
                    // main thread before the UI is touched; the timeInterval value itself is not
                    // used.
                    updateActiveParking();
                }, Throwable::printStackTrace)
        );
    }

    /**
     * Posted by loadCars when the selected car has no session left, and after a successful unpark.
     */
    public static class RefreshEvent {
    }

    /**
     * Carries a session whose rule has just been set; animate holds the isSilent flag given to
     * loadParkingSession.
     */
    public static class ChangeCarEvent {
        public ParkingEvent parking;
        public boolean animate;

        ChangeCarEvent(ParkingEvent parkingEvent, boolean isSilent) {
            this.parking = parkingEvent;
            this.animate = isSilent;
        }
    }

    /**
     * Posted by loadCars when the selected car still has a session but not the one remembered in
     * selectedCarId.
     */
    public static class ShowDialogEvent {
    }

    /**
     * Posted by updateActiveParking when the repository has no cars summary.
     */
    public static class EmptyEvent {
    }
}
