/*
 * Runs the map screen: it takes user actions from MapActivity, reads and writes through
 * ParkingRepository, and chooses which screen state MapStateController shows, usually by calling
 * setState and then render. attachView stores the activity and must come first. initialize then
 * either sends a first launch to the intro screen or attaches the state controller, subscribes to
 * the RxBus events and attaches every layer presenter. onMapReady hands the map to the layers,
 * picks a starting state when none exists, and handles the launch intent once. Server calls run on
 * the io scheduler and report back on the main thread. releaseResources tears down the layers and
 * the bus subscriptions.
 */
package com.melrimex.mvp.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.util.Pair;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.locale.LocaleManager;
import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.CarFollower;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.ui.curbs.CurbsActivity;
import com.melrimex.mvp.ui.intro.IntroActivity;
import com.melrimex.mvp.ui.map.di.CarMapPresenter;
import com.melrimex.mvp.ui.map.di.CarPresenter;
import com.melrimex.mvp.ui.map.di.LocationPresenter;
import com.melrimex.mvp.ui.map.di.MapCameraPresenter;
import com.melrimex.mvp.ui.map.di.MapViewPresenter;
import com.melrimex.mvp.ui.map.di.PlacesPresenter;
import com.melrimex.mvp.ui.map.di.SquarePresenter;
import com.melrimex.mvp.ui.map.di.SuspensionPresenter;
import com.melrimex.mvp.ui.map.state.ActiveCarDetailsState;
import com.melrimex.mvp.ui.map.state.AddressDetailsState;
import com.melrimex.mvp.ui.map.state.CarDetailsState;
import com.melrimex.mvp.ui.map.state.CarExpiredState;
import com.melrimex.mvp.ui.map.state.CarInfoState;
import com.melrimex.mvp.ui.map.state.CarListState;
import com.melrimex.mvp.ui.map.state.CarPickerState;
import com.melrimex.mvp.ui.map.state.CarRouteState;
import com.melrimex.mvp.ui.map.state.CarSummaryState;
import com.melrimex.mvp.ui.map.state.ClusterState;
import com.melrimex.mvp.ui.map.state.HomeState;
import com.melrimex.mvp.ui.map.state.InitialState;
import com.melrimex.mvp.ui.map.state.LoginLinkState;
import com.melrimex.mvp.ui.map.state.ParkingActiveState;
import com.melrimex.mvp.ui.map.state.ParkingDialogState;
import com.melrimex.mvp.ui.map.state.PlaceListState;
import com.melrimex.mvp.ui.map.state.PlacesSearchState;
import com.melrimex.mvp.ui.map.state.SaveSharedCarState;
import com.melrimex.mvp.ui.map.state.SelectedCarState;
import com.melrimex.mvp.ui.map.state.SignDetailsState;
import com.melrimex.mvp.ui.map.state.SignState;
import com.melrimex.mvp.ui.reset_password.ResetPasswordActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.ErrorMessages;
import com.melrimex.mvp.util.NetworkUtils;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

public class MapPresenter extends BasePresenter<MapView> implements OnMapReadyCallback {

    /**
     * Mode passed to showNameCarDialog; addCar checks it second and sends the newly added car to
     * shareCar.
     */
    private static final int CHOOSE_CAR_NAME = 1;

    private final ParkingRepository dataManager;
    /**
     * Never assigned in this class, so it stays 0 unless set elsewhere. addCar tests it before
     * CHOOSE_CAR_NAME, so if it were ever 1, mode 1 would start parking instead of sharing.
     */
    public static int editMode;

    /**
     * Gives the map center, zoom and mapReady flag that saveLocation, openCurbs and handleIntent
     * read.
     */
    MapCameraPresenter cameraLayer;

    /**
     * Holds selectedPlace for showCarDetails and adds places by name for searchCars.
     */
    PlacesPresenter placesLayer;

    MapViewPresenter signLayer;

    SuspensionPresenter bannerLayer;

    /**
     * Started by checkConnectivity and stopped from receiving location updates in stopServices.
     */
    LocationPresenter locationTracker;

    /**
     * Tracks the selected car (getSelectedIndex, where 0 means none) and the current sign rule
     * (currentSession), which most state changes here read.
     */
    CarPresenter parkSelector;

    /**
     * Its hasSeen flag is set when goToNearestPark finds no session with an expiry date.
     */
    SquarePresenter curbTracker;

    /**
     * Supplies isNearestToCurb, which saveLocation uses to reject a clarified location.
     */
    CarMapPresenter zoneLayer;

    /**
     * Delivers the events that initialize subscribes to. Place selections and permission results
     * are also posted on it.
     */
    RxBus eventBus;

    /**
     * Holds the current screen state. setState alone changes nothing on screen until render is
     * called, so paths that skip render leave the new state for the next render.
     */
    MapStateController screenStack;

    /**
     * Set in handleIntent after the "&amp;" rewrite; handleLaunchUri and handleLoginDeepLink read
     * it, so they rely on handleIntent having run first.
     */
    private Uri intentUri;
    /**
     * Last value passed to focusCar, reused later when CarExpiredState and CarRouteState are built
     * in refineOfferStart and cancelClarify.
     */
    private boolean recentering;
    /**
     * Cast from the attached view in attachView; every dialog, message and activity start goes
     * through it.
     */
    private MapActivity activity;
    /**
     * When true, goToNearestPark loads sessions but does not select one. It is reset after any
     * non-empty result, so it affects a single run only.
     */
    private boolean suppressAutoPark = false;

    /**
     * Created in registerNetworkReceiver and unregistered in stopServices, so the two calls must
     * come in pairs.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Created fresh in each initialize run and holds every bus subscription made there;
     * releaseResources unsubscribes it.
     */
    private CompositeSubscription subscriptions;
    /**
     * Becomes true at the end of the first onMapReady. It keeps the launch intent from being
     * handled again and gates enableLocation.
     */
    private boolean initialized;
    /**
     * Set before an offer request starts and cleared in its result handlers, which run on the main
     * thread.
     */
    private boolean busy = false;

    /**
     * Only the repository comes in through the constructor. The layer presenters, bus and state
     * controller are fields that must be set before initialize uses them.
     */
    public MapPresenter(ParkingRepository dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Selects the parked car whose rule expires soonest. Each session gets its rule loaded and its
     * expiry computed, sessions with no expiry are dropped, and the earliest remaining date wins.
     * Example: expiries 10:00 and 09:30 select the 09:30 session.
     */
    private void goToNearestPark() {
        // Set before the asynchronous load, so a render right after this call shows the initial
        // state while sessions load.
        screenStack.setState(new InitialState());
        dataManager.getParkingSessionsAsync()
                .first()
                .flatMap(Observable::from)
                .observeOn(Schedulers.io())
                .flatMap(parking -> dataManager.loadParkingRule(parking.signId).map(rule -> {
                    // The loaded rule is stored on the session object itself, which
                    // computeExpiryDate then gets.
                    parking.rule = rule;
                    return parking;
                }))
                .filter(parking -> {
                    // A null expiry removes the session, so sessions without a computable end
                    // never get auto-selected.
                    parking.date = dataManager.computeExpiryDate(parking);
                    return parking.date != null;
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(recentActions -> {
                    if (!recentActions.isEmpty()) {
                        ParkingEvent minimum = recentActions.get(0);
                        // The list order after flatMap is not relied on: every entry is scanned.
                        // Strict less-than keeps the earlier entry when two dates are equal.
                        for (ParkingEvent parking : recentActions) {
                            if (parking.date.compareTo(minimum.date) < 0) {
                                minimum = parking;
                            }
                        }
                        Timber.e("goToPark state");
                        if (!suppressAutoPark) {
                            parkSelector.selectParking(minimum, false, true);
                        }
                        suppressAutoPark = false;
                    } else {
                        // Reached only when no session has an expiry date, including when there
                        // are no sessions at all.
                        curbTracker.hasSeen = true;
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Advances the share-prompt counter once per successful initialize. It stops early when the
     * user has never parked, has turned the prompt off, has no cars, or already shares any car
     * with a follower.
     */
    private void incrementPromptCounter() {
        boolean hadParked = dataManager.getSession().hasParkedBefore();
        // The parked-before flag is stored once any session exists, so later launches keep
        // counting even after all sessions are gone.
        if (!hadParked && dataManager.getParkingSessionList().size() > 0) {
            dataManager.getSession().setParkedBefore();
            hadParked = true;
        }
        if (hadParked && !dataManager.getSession().isSharePromptDisabled()) {
            List<Car> cars = dataManager.getUserCars();
            // With no cars, the counter is left unchanged.
            if (cars.size() == 0) {
                return;
            }
            // A single follower on any car stops the prompt for this call.
            for (Car car : cars) {
                if (dataManager.getCarFollowers(car.id).size() > 0) {
                    return;
                }
            }
            // Every fifth call shows the share explanation and restarts the count
            int n = dataManager.getSession().getSharePromptCount();
            // Stored values run 0, 1, 2, 3, 4; the call that finds 4 resets to 0 and shows the
            // explanation.
            if (n < 4) {
                dataManager.getSession().setSharePromptCount(++n);
            } else {
                dataManager.getSession().setSharePromptCount(0);
                activity.showShareExplanation();
            }
        }
    }

    /**
     * Returns true as soon as the active offer's session and car are found, before the rule has
     * loaded. The state is set later in the callback, so callers that stop on true get no fallback
     * if the rule load fails. animate decides whether that callback also renders.
     */
    private boolean tryOpenActiveCar(boolean animate) {
        ConciergeVisit summary = dataManager.getCarsSummary();
        if (summary != null) {
            ParkingEvent parking = dataManager.getParkingSession(summary.parkId);
            if (parking != null) {
                Car car = dataManager.getCarById(parking.carId);
                if (car != null) {
                    dataManager.loadParkingRule(parking.signId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(rule -> {
                                parking.rule = rule;
                                parkSelector.selectCar(car.id);
                                screenStack.setState(new ParkingActiveState(summary, car, parking));
                                if (animate) {
                                    screenStack.render();
                                }
                            }, Throwable::printStackTrace);
                    return true;
                }
            }
        }
        return false;
    }

    private void showSavedCarMessage() {
        // Raw Pair of (id, text). handleLaunchUri stores the link's "s" value in the second slot,
        // and resetLastCar stores (0, null).
        Pair stored = dataManager.getSession().getPendingSharedCar();
        Integer carId = (Integer) stored.first;
        String carName = (String) stored.second;
        // The dialog state is entered only for a non-zero id and a non-empty second value.
        if (carId != null && carId != 0 && carName != null && !carName.equals("")) {
            screenStack.setState(new SaveSharedCarState());
            screenStack.render();
        }
    }

    void setFollowEnabled(boolean enabled) {
        // The session stores the opposite flag, so enabling following clears "follow disabled".
        dataManager.getSession().setFollowDisabled(!enabled);
    }

    void showAddCarPrompt() {
        screenStack.setState(new ParkingDialogState());
        screenStack.render();
    }

    /**
     * Only recenters the camera on the user.
     */
    void stopLocationUpdates() {
        cameraLayer.centerOnUser();
    }

    /**
     * With one session, its car state opens directly; with several, the list opens; with none, the
     * screen is left as is.
     */
    void showSelectableCars() {
        List<ParkingEvent> sessions = dataManager.getParkingSessions();
        if (sessions.size() == 1) {
            screenStack.setState(new SelectedCarState(sessions.get(0), true, true));
            screenStack.render();
        } else if (sessions.size() > 1) {
            screenStack.setState(new CarListState());
            screenStack.render();
        }
    }

    void selectCar(Car car) {
        // Attaches parkSelector again with the current activity and state controller before
        // loading, so this also works when called from handleIntent or after a shared car is
        // saved.
        parkSelector.attach(activity, dataManager, screenStack);
        parkSelector.loadParkingSession(car, true);
    }

    void showParkedCarsOrHint() {
        // Counts with getParkingSessionList; an empty list shows a hint dialog instead of a car
        // state.
        if (dataManager.getParkingSessionList().size() > 0) {
            showSelectableCars();
        } else {
            activity.showMessageDialog(R.string.no_cars_parked_on_map, R.string.click_on_sign);
        }
    }

    /**
     * Uses the place stored in placesLayer.selectedPlace; showPlaceDetails takes the place as an
     * argument instead.
     */
    void showCarDetails() {
        screenStack.setState(new CarDetailsState(placesLayer.selectedPlace));
        screenStack.render();
    }

    void openActiveCarOnMap() {
        // A null car makes focusCar fall back to the currently selected car.
        focusCar(null, true, true);
    }

    void showPlaceDetails(ParkingPlace place) {
        screenStack.setState(new CarDetailsState(place));
        screenStack.render();
    }

    void showSearchState() {
        screenStack.setState(new HomeState());
        screenStack.render();
    }

    void addCar(String licenseNumber, int mode) {
        // Checks run in order: an empty name shows a message, then no network shows error 1. The
        // repository is only called when both pass.
        if (licenseNumber.isEmpty()) {
            activity.showMessage(activity.getString(R.string.car_name_is_required));
            return;
        }
        if (NetworkUtils.isNetworkUnavailable(activity)) {
            activity.showError(1);
            return;
        }
        // The returned value is mapped to a Car through getCarById before the mode decides whether
        // to park or share.
        dataManager.addCar(licenseNumber)
                .map(dataManager::getCarById)
                .subscribe(car -> {
                    if (mode == editMode) {
                        startParking(car);
                    } else if (mode == CHOOSE_CAR_NAME) {
                        shareCar(car);
                    }
                }, error -> {
                    // All failures show error_occurred followed by the message from ErrorMessages.
                    activity.showMessage(activity.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(activity, error));
                    error.printStackTrace();
                });

    }

    void searchCars(String carName) {
        placesLayer.addPlace(carName);
    }

    void handleLoginDeepLink() {
        // Reads "i" and "s" from the link stored by handleIntent. Without "i" nothing is sent.
        String s = intentUri.getQueryParameter("i");
        if (s != null) {
            int carId = Integer.parseInt(s);
            String secret = intentUri.getQueryParameter("s");
            dataManager.acceptCarShare(carId, secret)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        activity.showMessage(activity.getString(R.string.login_successful));
                    }, error -> {
                        activity.showMessage(activity.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(activity, error));
                        error.printStackTrace();
                    });
        }
    }

    void saveCarFromState() {
        Pair stored = dataManager.getSession().getPendingSharedCar();
        Integer carId = (Integer) stored.first;
        String carName = (String) stored.second;
        // Same validity rule as showSavedCarMessage.
        if (carId != null && carId != 0 && carName != null && !carName.equals("")) {
            // The pending pair is cleared before the request, so a failed save does not leave it
            // behind for another try.
            dataManager.getSession().setPendingSharedCar(0, null);
            dataManager.saveSharedCar(carId, carName)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        activity.showMessage(activity.getString(R.string.carWasSaved));
                        // After saving, the first local car whose serverId matches the saved id is
                        // selected and its session loaded.
                        for (Car car : dataManager.getCars()) {
                            if (car.serverId == carId) {
                                selectCar(car);
                                break;
                            }
                        }
                    }, error -> {
                        activity.showMessage(activity.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(activity, error));
                        error.printStackTrace();
                    });
        }
    }

    void showPlacesSearch() {
        // The search state gets the current sign rule, which may be null.
        screenStack.setState(new PlacesSearchState(parkSelector.currentSession));
        screenStack.render();
    }

    void onPlaceSelected(Place place) {
        this.eventBus.post(new BoilerplateApplication.PlaceSelectedEvent(place));
    }

    void addSubscriber(String deviceName, String deviceUUID, String subscriberName, Car car) {
        // Does no checks itself; validateSubscriber holds the empty-field and duplicate-name
        // rules.
        parkSelector.createShareLink(deviceName, deviceUUID, subscriberName, car);
    }

    void shareCar(Car car) {
        // A null car, as addCar can pass on, does nothing.
        if (car != null) {
            activity.showShareDialog(dataManager.getSession().getUserName(), car);
        }
    }

    void onShareClicked() {
        activity.showShareExplanation();
    }

    /**
     * One car goes straight to its share dialog. With no cars, the name dialog opens in
     * CHOOSE_CAR_NAME mode, which addCar routes to shareCar.
     */
    void onCarsButtonClicked() {
        // All branches wait on checkDataLoaded from BasePresenter; several cars open a picker
        // dialog.
        if (checkPermissions()) {
            List<Car> cars = dataManager.getUserCars();
            if (cars.size() > 1) {
                activity.showShareCarDialog(cars);
            } else if (cars.size() == 1) {
                shareCar(cars.get(0));
            } else {
                activity.showNameCarDialog(CHOOSE_CAR_NAME);
            }
        }
    }

    /**
     * Stores the link's car id and secret as the pending shared car, then shows the save dialog or
     * sends a signed-out user home. Only a positive id and a non-empty secret are stored. Example:
     * i=12 with s="x9" is stored here, while handleIntent needs at least 4 characters before it
     * shows SaveSharedCarState.
     */
    public void handleLaunchUri() {
        if (intentUri != null) {
            String s = intentUri.getQueryParameter("i");
            if (s != null) {
                int carId = Integer.parseInt(s);
                String secret = intentUri.getQueryParameter("s");
                if (secret != null && carId > 0 && !secret.isEmpty()) {
                    dataManager.getSession().setPendingSharedCar(carId, secret);
                }
            }
        }
        // Runs whether or not a pending car was stored above.
        if (dataManager.isSignedIn()) {
            activity.showSaveSharedCarDialog();
        } else {
            activity.showError(3);
            screenStack.setState(new HomeState());
            screenStack.render();
        }
    }

    void onPlacesButtonClicked() {
        activity.showPlacesDialog(dataManager.getPlaces());
    }

    void reopenSelectedCar() {
        // Sets the state without rendering. saveLocation and cancelClarify call it and hide the
        // clarify buttons themselves.
        if (parkSelector.currentSession != null) {
            screenStack.setState(new SelectedCarState(dataManager.getDetailedParkingSession(parkSelector.getSelectedIndex()), true, true));
        }
    }

    void closePlaceBar() {
        screenStack.setState(new PlaceListState());
        screenStack.render();
    }

    /**
     * A null car means the selected car, and a missing one returns without side effects. Otherwise
     * the recentering flag is saved, and the car is selected and shown as a route only if it has a
     * detailed session. With animate false, the state is set but not drawn.
     */
    void focusCar(Car car, boolean recentering, boolean animate) {
        if (car == null) {
            car = dataManager.getCarById(parkSelector.getSelectedIndex());
            if (car == null) {
                return;
            }
        }
        // Saved before the session check, so a car without a session still updates the flag used
        // by later states.
        this.recentering = recentering;
        ParkingEvent session = dataManager.getDetailedParkingSession(car.id);
        if (session != null) {
            parkSelector.selectCar(car.id);
            screenStack.setState(new CarRouteState(car, session, recentering));
            if (animate) {
                screenStack.render();
            }
        }
    }

    void showSelectedPlace() {
        // Shows the current sign rule; with no rule selected, nothing changes.
        ParkingRule rule = parkSelector.currentSession;
        if (rule != null) {
            screenStack.setState(new SignState(rule));
            screenStack.render();
        }
    }

    void startParking(Car car) {
        parkSelector.startParking(car);
    }

    void startNewParking() {
        // With no network, error 1 is shown and parking is not stopped.
        if (NetworkUtils.isNetworkUnavailable(activity)) {
            activity.showError(1);
            return;
        }
        // Passing null to stopParking is how a new parking is started from here.
        parkSelector.stopParking(null);
    }

    void checkConnectivity() {
        // Starts the location tracker.
        locationTracker.start();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Every layer gets the map before curbTracker refreshes and placesLayer subscribes.
        placesLayer.setMap(googleMap);
        // Camera and zone layers need the map before curbTracker.refresh and placesLayer.subscribe
        // run.
        cameraLayer.onMapReady(googleMap);
        zoneLayer.onMapReady(googleMap);
        curbTracker.refresh();
        placesLayer.subscribe();
        // parkSelector starts only after every layer has the map.
        parkSelector.onStart();

        // A null state means nothing has been shown yet; an existing state, for example when the
        // map becomes ready again, is kept and redrawn.
        if (screenStack.getState() == null) {
            goToNearestPark();
        }
        // Renders either the kept state or the InitialState that goToNearestPark sets
        // synchronously.
        screenStack.render();
        // The launch intent is handled only on the first map ready, because it may set states that
        // need the map.
        if (!initialized) {
            handleIntent(activity.getIntent());
        }
        initialized = true;
        activity.showBottomButtons();
    }

    /**
     * Returns false and shows a message for an empty name or one already used by a saved car.
     * Stored names are trimmed before comparison but the input is not, and matching is
     * case-sensitive. Example: stored " AB1 " blocks "AB1", but input "AB1 " is accepted.
     */
    boolean isCarNameAvailable(String licenseNumber) {
        if (licenseNumber.isEmpty()) {
            activity.showMessage(activity.getString(R.string.car_name_is_required));
        } else {
            for (Car car : dataManager.getCarsSnapshot()) {
                if (car.saved && car.name.trim().equals(licenseNumber)) {
                    activity.showMessage(activity.getString(R.string.name_is_busy));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule for places, except every place is compared, not only saved ones.
     */
    boolean isPlaceNameAvailable(String placeName) {
        if (placeName.isEmpty()) {
            activity.showMessage(activity.getString(R.string.place_name_is_required));
        } else {
            for (ParkingPlace place : dataManager.getPlaces()) {
                if (place.name.trim().equals(placeName)) {
                    activity.showMessage(activity.getString(R.string.name_is_busy));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Rejects any empty field, then any follower of this car with exactly the same name; the
     * message tells the user which check failed.
     */
    boolean validateSubscriber(String deviceName, String deviceUUID, String subscriberName, Car car) {
        if (deviceName.isEmpty() || deviceUUID.isEmpty() || subscriberName.isEmpty()) {
            activity.showMessage(activity.getString(R.string.fill_all_fields));
            return false;
        }

        for (CarFollower follow : dataManager.getCarFollowers(car.id)) {
            if (follow.name.equals(subscriberName)) {
                activity.showMessage(activity.getString(R.string.subscriber_name_exist));
                return false;
            }
        }

        return true;
    }

    void showParkDetails() {
        // Like showSelectedPlace but opens the sign's detail state.
        ParkingRule rule = parkSelector.currentSession;
        if (rule != null) {
            screenStack.setState(new SignDetailsState(rule));
            screenStack.render();
        }
    }

    void showCarInfo() {
        // A selected index of 0 means no car, so nothing is shown.
        if (parkSelector.getSelectedIndex() != 0) {
            Car car = dataManager.getCarById(parkSelector.getSelectedIndex());
            if (car != null) {
                screenStack.setState(new CarInfoState(car, dataManager.getDetailedParkingSession(car.id)));
                screenStack.render();
            }
        }
    }

    @Override
    public void attachView(MapView mvpView) {
        super.attachView(mvpView);
        // The attached view must be a MapActivity, or the cast fails.
        activity = (MapActivity) getView();
    }

    void resetLastCar() {
        // Same cleared pair that saveCarFromState writes before saving.
        dataManager.getSession().setPendingSharedCar(0, null);
    }

    void cancelOffer() {
        // busy allows one server action at a time among cancelOffer, changeOfferTime and setParkDuration.
        // Both result handlers clear it again.
        if (busy) {
            return;
        }
        // Without an active offer, busy stays false and no request is made.
        ConciergeVisit summary = dataManager.getCarsSummary();
        if (summary != null) {
            busy = true;
            activity.showProgress();
            // refreshOffers runs only after this call succeeds. The handlers fire once both are
            // done, and a failure in either one reaches the error handler.
            dataManager.cancelOffer(summary.serverId)
                    .subscribeOn(Schedulers.io())
                    .flatMap(done -> dataManager.refreshOffers())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(done -> {
                        busy = false;
                        activity.hideProgress();
                        // Only a successful cancel returns to the home state; a failure keeps the
                        // current screen.
                        screenStack.setState(new HomeState());
                        screenStack.render();
                    }, error -> {
                        busy = false;
                        activity.hideProgress();
                        activity.showMessage(activity.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(activity, error));
                        error.printStackTrace();
                    });
        }
    }

    void refreshMap() {
        // Rebuilds the car route state without recentering and without rendering, then resets the
        // clarify controls.
        focusCar(null, false, false);
        activity.hideClarifyButtons();
        activity.resetConciergeCheckbox();
    }

    public void setLanguage(String language) {
        Locale locale = LocaleManager.getCurrentLocale(activity);
        // Compares language codes only, so calling with the current language does not restart the
        // activity.
        if (!locale.getLanguage().equals(language)) {
            LocaleManager.setLanguage(activity, language);
            activity.recreate();
        }
    }

    void changeOfferTime(boolean extend) {
        if (busy) {
            return;
        }
        ConciergeVisit summary = dataManager.getCarsSummary();
        if (summary != null) {
            busy = true;
            activity.showProgress();
            // Same busy guard and offer refresh as cancelOffer, but success leaves the screen
            // state as it is.
            dataManager.changeOfferTime(summary.serverId, extend)
                    .subscribeOn(Schedulers.io())
                    .flatMap(done -> dataManager.refreshOffers())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(done -> {
                        busy = false;
                        activity.hideProgress();
                    }, error -> {
                        busy = false;
                        activity.hideProgress();
                        activity.showMessage(activity.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(activity, error));
                        error.printStackTrace();
                    });
        }
    }

    boolean checkPermissions() {
        // The data-loaded check from BasePresenter that onCarsButtonClicked waits on.
        return checkDataLoaded(dataManager);
    }

    void showCarSummary(boolean waiting) {
        // A false argument does nothing; a missing car or session also leaves the state unchanged.
        if (waiting) {
            Car car = dataManager.getCarById(parkSelector.getSelectedIndex());
            if (car != null) {
                ParkingEvent session = dataManager.getDetailedParkingSession(car.id);
                if (session != null) {
                    screenStack.setState(new CarSummaryState(car, session));
                    screenStack.render();
                }
            }
        }
    }

    void enableLocation() {
        // Before the first onMapReady the camera is not resumed.
        if (initialized) {
            cameraLayer.onResume();
        }
    }

    void showAddressDetails() {
        if (NetworkUtils.isNetworkUnavailable(activity)) {
            activity.showError(1);
            return;
        }
        // Requires a positive selected index, where other methods only require a non-zero one.
        if (parkSelector.getSelectedIndex() > 0) {
            screenStack.setState(new AddressDetailsState(dataManager.getDetailedParkingSession(parkSelector.getSelectedIndex())));
            screenStack.render();
        }
    }

    void openNextCar() {
        // An active offer takes precedence. Otherwise one session is focused, several open the
        // picker, and none do nothing.
        if (tryOpenActiveCar(true)) {
            return;
        }
        List<ParkingEvent> sessions = dataManager.getParkingSessions();
        if (sessions.size() == 1) {
            // focusCar with null resolves the car through the selected index, so the car is
            // selected first.
            parkSelector.selectCar(sessions.get(0).carId);
            focusCar(null, false, true);
        } else if (sessions.size() > 1) {
            screenStack.setState(new CarPickerState());
            screenStack.render();
        }
    }

    void refineOffer() {
        ConciergeVisit summary = dataManager.getCarsSummary();
        if (summary != null) {
            ParkingEvent parking = dataManager.getParkingSession(summary.parkId);
            if (parking != null) {
                Car car = dataManager.getCarById(parking.carId);
                if (car != null) {
                    // Unlike tryOpenActiveCar, the rule is read synchronously here, so the state
                    // is set and rendered at once.
                    parking.rule = dataManager.getParkingRule(parking.signId);
                    screenStack.setState(new ActiveCarDetailsState(summary, car, parking));
                    screenStack.render();
                }
            }
        }
    }

    /**
     * Saves an offer of the given duration for the selected car's server id, under the same busy
     * guard as the other offer calls.
     */
    void setParkDuration(int parkDuration) {
        if (busy) {
            return;
        }
        if (parkSelector.getSelectedIndex() != 0) {
            Car car = dataManager.getCarById(parkSelector.getSelectedIndex());
            if (car != null) {
                busy = true;
                activity.showProgress();
                dataManager.saveOffer(car.serverId, parkDuration)
                        .subscribeOn(Schedulers.io())
                        .flatMap(done -> dataManager.refreshOffers())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(done -> {
                            busy = false;
                            activity.hideProgress();
                        }, error -> {
                            busy = false;
                            activity.hideProgress();
                            activity.showMessage(activity.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(activity, error));
                            error.printStackTrace();
                        });
            }
        }
    }

    void refineOfferStart() {
        if (parkSelector.getSelectedIndex() != 0) {
            Car car = dataManager.getCarById(parkSelector.getSelectedIndex());
            if (car != null) {
                // Uses the recentering value last saved by focusCar.
                screenStack.setState(new CarExpiredState(car, dataManager.getDetailedParkingSession(car.id), recentering));
                screenStack.render();
            }
        }
    }

    /**
     * Returns false after sending a first launch to the intro screen; in that case nothing is
     * attached or subscribed. Otherwise it sends the push token, attaches the state controller,
     * subscribes to the bus and attaches every layer before returning true.
     */
    public boolean initialize() {
        if (dataManager.getSession().isFirstLaunch()) {
            dataManager.getSession().setFirstLaunchDone();
            Intent intent = new Intent(activity, IntroActivity.class);
            activity.finish();
            activity.startActivity(intent);
            return false;
        } else {
            // The push token is fetched asynchronously. An unsuccessful task is ignored, and send
            // errors are only printed.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                }
                String deviceToken = Objects.requireNonNull(task.getResult()).getToken();
                dataManager.sendFcmToken(deviceToken).subscribeOn(Schedulers.io()).subscribe(response -> {
                }, Throwable::printStackTrace);
            });
        }
        // The state controller is attached before the bus handlers below can set states on it.
        screenStack.attach(this);
        subscriptions = new CompositeSubscription();
        subscriptions.add(eventBus.ofType(CarMapPresenter.CarSelectedEvent.class)
                .subscribe(event -> {
                    ParkingRule rule = event.sign;
                    // Events without a sign rule are ignored.
                    if (rule == null) {
                        return;
                    }
                    screenStack.setState(new SignState(rule));
                    screenStack.render();
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(CarMapPresenter.ClusterSelectedEvent.class)
                .subscribe(event -> {
                    if (event.clusterIds == null) {
                        return;
                    }
                    // One id opens that session after refreshing it. Any other size, including an
                    // empty set, opens the cluster state.
                    if (event.clusterIds.size() == 1) {
                        int dotId = event.clusterIds.iterator().next();
                        ParkingEvent parkingEvent = dataManager.getParkingSession(dotId);
                        if (parkingEvent != null) {
                            dataManager.refreshParkingSession(parkingEvent);
                            screenStack.setState(new SelectedCarState(parkingEvent, false, true));
                            screenStack.render();
                        }
                    } else {
                        screenStack.setState(new ClusterState(event.clusterIds));
                        screenStack.render();
                    }
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(CarPresenter.ChangeCarEvent.class)
                .subscribe(event -> {
                    // Uses the event's animate flag; the state is always rendered.
                    screenStack.setState(new SelectedCarState(event.parking, true, event.animate));
                    screenStack.render();
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(PlacesPresenter.PlaceAddedEvent.class)
                .subscribe(event -> {
                    // A non-null place replaces the detail state or refocuses the car info view.
                    // Other states are kept, but all branches render.
                    if (event.place != null) {
                        if (screenStack.getState() instanceof CarInfoState) {
                            focusCar(null, true, true);
                        } else if (screenStack.getState() instanceof CarDetailsState) {
                            screenStack.setState(new CarDetailsState(event.place));
                        }
                    } else {
                        // A null place always returns home.
                        screenStack.setState(new HomeState());
                    }
                    screenStack.render();
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(CarPresenter.RefreshEvent.class)
                .subscribe(event -> {
                    screenStack.setState(new HomeState());
                    screenStack.render();
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(CarPresenter.ShowDialogEvent.class)
                .subscribe(event -> {
                    screenStack.setState(new HomeState());
                    screenStack.render();
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(PlacesPresenter.EmptyPlacesEvent.class)
                .subscribe(event -> {
                    // Home is forced only when a place state is showing; otherwise the
                    // empty-places event is ignored.
                    if (screenStack.getState() instanceof CarDetailsState || screenStack.getState() instanceof PlaceListState) {
                        screenStack.setState(new HomeState());
                        screenStack.render();
                    }
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(BoilerplateApplication.LogoutCompleteEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // After logout, the screen starts over as on a fresh map: initial state, then
                    // automatic selection of the nearest expiry.
                    goToNearestPark();
                    screenStack.render();
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(BoilerplateApplication.OffersUpdatedEvent.class)
                .subscribe(event -> {
                    // Offer updates reopen the active offer only from the route or expired states,
                    // with rendering.
                    if (screenStack.getState() instanceof CarRouteState || screenStack.getState() instanceof CarExpiredState) {
                        tryOpenActiveCar(true);
                    }
                }, Throwable::printStackTrace));

        subscriptions.add(eventBus.ofType(CarPresenter.EmptyEvent.class)
                .subscribe(event -> {
                    // Leaves the active-parking state for home; other states ignore the event.
                    if (screenStack.getState() instanceof ParkingActiveState) {
                        screenStack.setState(new HomeState());
                        screenStack.render();
                    }
                }, Throwable::printStackTrace));

        // Layers are attached after the subscriptions, so events they post during attach already
        // have handlers.
        signLayer.attach(activity);
        curbTracker.attach(activity);
        locationTracker.init(activity, this.dataManager);
        bannerLayer.start(activity, this.dataManager);
        parkSelector.attach(activity, this.dataManager, screenStack);
        cameraLayer.attach(activity, this.dataManager);
        zoneLayer.attach(activity, this.dataManager);
        placesLayer.attach(activity, this.dataManager);
        // Runs last, once the repository session is known to be past first launch.
        incrementPromptCounter();
        return true;
    }

    void cancelClarify() {
        // Steps back from each clarify state: address details reopen the car, an expired car
        // returns to its route without rendering, and an active offer reloads its rule without
        // rendering.
        if (screenStack.getState() instanceof AddressDetailsState) {
            reopenSelectedCar();
        } else if (screenStack.getState() instanceof CarExpiredState) {
            Car car = dataManager.getCarById(parkSelector.getSelectedIndex());
            ParkingEvent session = dataManager.getDetailedParkingSession(parkSelector.getSelectedIndex());
            if (car != null && session != null) {
                // Both the car and its session must exist, or the state stays as it was.
                screenStack.setState(new CarRouteState(car, session, recentering));
            }
        } else if (screenStack.getState() instanceof ActiveCarDetailsState) {
            tryOpenActiveCar(false);
        }
        activity.hideClarifyButtons();
    }

    void releaseResources() {
        // Tears down each layer, then this presenter's bus subscriptions.
        cameraLayer.dispose();
        curbTracker.dispose();
        zoneLayer.onDestroy();
        bannerLayer.unsubscribe();
        locationTracker.unsubscribe();
        placesLayer.unsubscribe();
        parkSelector.unsubscribeAll();
        RxUtils.unsubscribe(subscriptions);
    }

    void saveLocation() {
        // With no network, error 1 is shown and nothing is saved.
        if (NetworkUtils.isNetworkUnavailable(activity)) {
            activity.showError(1);
            return;
        }

        // The clarified location is the current map center, not the user's position.
        LatLng location = cameraLayer.getCenter();
        ParkingEvent parking = dataManager.getDetailedParkingSession(parkSelector.getSelectedIndex());
        if (parking != null) {
            ParkingRule rule = parking.rule;
            if (rule != null) {
                double distance = AppUtils.haversineDistance(location.latitude, location.longitude, rule.location.latitude, rule.location.longitude);
                // A rule location more than 1000 away, as AppUtils.haversineDistance measures, or
                // isNearestToCurb returning true, refuses the save with far_from_sign.
                if (distance > 1000 || zoneLayer.isNearestToCurb(rule, location)) {
                    activity.showMessage(activity.getString(R.string.far_from_sign));
                    return;
                }
            }
        }
        // Runs even when there is no session or rule, because the distance check is skipped then.
        dataManager.saveClarify(parking, location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    activity.showMessage(activity.getString(R.string.location_was_saved_successfully));
                    // After saving, the screen returns to the state the clarify flow started from,
                    // chosen by the current state.
                    if (screenStack.getState() instanceof AddressDetailsState) {
                        reopenSelectedCar();
                        activity.hideClarifyButtons();
                    } else if (screenStack.getState() instanceof CarExpiredState) {
                        focusCar(null, recentering, true);
                    } else if (screenStack.getState() instanceof ActiveCarDetailsState) {
                        tryOpenActiveCar(true);
                    }
                }, error -> {
                    error.printStackTrace();
                    activity.showMessage(activity.getString(R.string.location_was_not_saved));
                });
    }

    /** A link's id; one that is no number counts as 0, which the link checks turn away. */
    private static int parseLinkId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void handleIntent(Intent intent) {
        // Overwritten on every call, including with null when the intent has no data.
        intentUri = intent.getData();
        if (intentUri != null) {
            // The link is re-parsed after unescaping "&amp;", so that getQueryParameter sees "i",
            // "s" and "r" as separate parameters rather than one value.
            String deeplink = intentUri.toString().replace("&amp;", "&");
            intentUri = Uri.parse(deeplink);
            // Link type: "s" shared car, "a" login link, "r" password reset token
            String type = intentUri.getQueryParameter("t");
            // A missing "t" becomes the empty string, which matches no case, so the link is
            // ignored.
            switch (type != null ? type : "") {
                case "s":
                    String kk = intentUri.getQueryParameter("i");
                    if (kk != null) {
                        int carId = parseLinkId(kk);
                        String secret = intentUri.getQueryParameter("s");
                        Car car = dataManager.getCarByKey(carId);
                        // Needs a secret of at least 4 characters, a positive id and no local car
                        // with that key. A known car shows a message instead; other links do
                        // nothing. This case does not store a pending car; handleLaunchUri does
                        // that.
                        if (secret != null && secret.length() >= 4 && carId > 0 && car == null) {
                            screenStack.setState(new SaveSharedCarState());
                            screenStack.render();
                        } else if (car != null) {
                            activity.showMessage(activity.getString(R.string.car_already_added));
                        }
                    }
                    break;
                case "a":
                    String key = intentUri.getQueryParameter("i");
                    if (key != null) {
                        int carId = parseLinkId(key);
                        String secret = intentUri.getQueryParameter("s");
                        // Same id and secret rules, without the local car lookup, leading to the
                        // login state.
                        if (secret != null && carId > 0 && secret.length() >= 4) {
                            screenStack.setState(new LoginLinkState());
                            screenStack.render();
                        }
                    }
                    break;
                case "r":
                    if (intentUri.getQueryParameter("r") != null) {
                        String token = intentUri.getQueryParameter("r");
                        if (token != null && token.length() > 0) {
                            // The token is checked with the server first; only an accepted token
                            // is passed to ResetPasswordActivity, and a rejected one shows
                            // invalid_token.
                            dataManager.confirmEmailToken(token)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(data -> {
                                        Intent reset = new Intent(activity, ResetPasswordActivity.class);
                                        reset.putExtra("token", token);
                                        activity.startActivity(reset);
                                    }, error -> {
                                        error.printStackTrace();
                                        activity.showMessage(activity.getString(R.string.invalid_token));
                                    });
                        }
                    }
                    break;
            }
        }
        // Extras are handled whether or not the intent had link data.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing b_type reads as 0, which matches no case.
            int bannerIntentType = bundle.getInt("b_type", 0);
            switch (bannerIntentType) {
                case 1:
                    // Type 1 is ignored until the camera layer reports the map ready.
                    if (cameraLayer.mapReady) {
                        ParkingPlace place = dataManager.getParkingPlace(bundle.getInt("map_id"));
                        if (place != null) {
                            screenStack.setState(new CarDetailsState(place));
                            screenStack.render();
                        }
                    }
                    break;
                case 2:
                    // Type 2 also shows a welcome message, with the user name when one is given.
                    showSavedCarMessage();
                    String userName = bundle.getString("fb_name");
                    if (userName != null && !userName.isEmpty()) {
                        activity.showMessage(activity.getString(R.string.welcomeAfterLogin, userName));
                    } else {
                        activity.showMessage(activity.getString(R.string.welcome));
                    }
                    break;
                case 3:
                    Car car = dataManager.getCarByKey(bundle.getInt("b_id"));
                    if (car != null) {
                        selectCar(car);
                    }
                    break;
                case 4:
                    // Type 4 opens the dialog only while the banner layer is active.
                    if (bannerLayer.active) {
                        screenStack.setState(new ParkingDialogState());
                        screenStack.render();
                    }
                    break;
                case 5:
                    screenStack.setState(new CarListState());
                    screenStack.render();
                    break;
            }
            // Removed from the activity's intent so a later call with that intent does not repeat
            // the action; the local bundle is a copy and keeps its value.
            activity.getIntent().removeExtra("b_type");
            // A non-empty car_id is parsed as a number and its car selected; the extra is then
            // removed whether or not the car was found.
            String carId = bundle.getString("car_id", "");
            if (!carId.isEmpty()) {
                Car car = dataManager.getCarByKey(Integer.valueOf(carId).intValue());
                if (car != null) {
                    selectCar(car);
                }
                activity.getIntent().removeExtra("car_id");
            }
        }
    }

    void showHome() {
        screenStack.setState(new HomeState());
        screenStack.render();
    }

    void stopServices() {
        // Stops location updates and saves the last location before unregistering the receiver
        // from registerNetworkReceiver.
        locationTracker.removeLocationUpdates();
        parkSelector.updateLastLocation();
        activity.unregisterReceiver(networkReceiver);
    }

    void showStartPage() {
        screenStack.setState(new HomeState());
        screenStack.render();
    }

    void onPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Posts the result on the bus for whichever layer asked for it.
        eventBus.post(new PermissionsResult(requestCode, permissions, grantResults));
    }

    void dismissPlacesBar() {
        screenStack.setState(new HomeState());
        screenStack.render();
    }

    void registerNetworkReceiver() {
        // Registers for connectivity broadcasts after notifying the location tracker; stopServices
        // undoes the registration.
        locationTracker.onLocationSettingsResolved();
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        activity.registerReceiver(networkReceiver, filter);
    }

    void openCurbs() {
        LatLng location = cameraLayer.getCenter();
        Intent intent = new Intent(activity, CurbsActivity.class);
        Bundle bundle = new Bundle();
        // Sends CurbsActivity type 3 with the camera's center and zoom.
        bundle.putInt("b_type", 3);
        bundle.putDouble("lat", location.latitude);
        bundle.putDouble("lng", location.longitude);
        bundle.putFloat("zoom", cameraLayer.getZoom());
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    void startLocationService() {
        // Saves the camera state.
        cameraLayer.saveState();
    }

    /**
     * Inner class, so each instance holds the presenter. Only the request code and grant results
     * are kept; the permission names are dropped.
     */
    public class PermissionsResult {
        public int requestCode;
        public int[] grantResults;

        PermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            this.requestCode = requestCode;
            this.grantResults = grantResults;
        }
    }

    /**
     * Turns connectivity broadcasts into ConnectivityChangedEvent. Broadcasts without extras, or
     * whose extras contain the "noConnectivity" key, post nothing.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("noConnectivity")) {
                    return;
                }
                eventBus.post(new BoilerplateApplication.ConnectivityChangedEvent());
            }
        }
    }
}
