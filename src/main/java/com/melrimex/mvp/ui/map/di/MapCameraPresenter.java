/*
 * Owns the GoogleMap camera for the map screen and turns map callbacks into RxBus events. attach
 * must run before onMapReady, which reads the repository and activity to choose the first camera
 * position. That position is a saved MapPosition inside the isInsideNyc polygon, with map_lat and
 * map_lng intent extras overriding its point; without either, the default point and zoom are used.
 * bindMapListeners then posts the current bounds and wires the map callbacks to events.
 * LocationPresenter events move the camera once after onResume or centerOnUser, steered by the
 * pendingLocationMove and waitingForLocation flags, and dispose saves the camera for the next
 * onMapReady.
 */
package com.melrimex.mvp.ui.map.di;

import android.content.res.Resources;
import android.location.Location;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.MapPosition;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import timber.log.Timber;

import java.util.concurrent.TimeUnit;

public class MapCameraPresenter {
    RxBus eventBus;
    LocationPresenter locationTracker;
    private GoogleMap googleMap;
    private ParkingRepository repository;
    private MapActivity activity;
    /**
     * Zoom used on a first load without a saved position, and whenever moveCamera is asked for a
     * location move.
     */
    private float defaultZoom = 17.3f;
    /**
     * True from the end of bindMapListeners until dispose.
     */
    public boolean mapReady;
    private CompositeSubscription subscriptions;

    private com.google.android.gms.maps.model.Marker marker;
    /**
     * Set by centerOnUser and cleared by the first location event that carries a non-null fix.
     */
    private boolean waitingForLocation = false;
    /**
     * Set by onResume; it makes the next non-null fix move the camera once, and is then cleared.
     */
    private boolean pendingLocationMove;
    /**
     * point is {latitude, longitude}; AppUtils.isPointInPolygon tests it against an eight-vertex
     * polygon stored in the same order.
     */
    private boolean isInsideNyc(double[] point) {
        double[][] coords = { { 40.500660803975360000,-74.258304243737260000 },{ 40.586234513542905000,-73.717227583581000000 },{ 40.734239779044536000,-73.714137678795850000 },{ 40.902160095322340000,-73.818164473229440000 },{ 40.928507609079300000,-73.927309962603890000 },{ 40.766877523804560000,-74.021879938578760000 },{ 40.655723909069140000,-74.084986496881870000 },{ 40.648430694972234000,-74.208239365534210000 } };
        return AppUtils.isPointInPolygon(coords, point);
    }

    /**
     * Fallback camera point as {latitude, longitude}; onMapReady edits a clone, so this array
     * keeps its values.
     */
    private double[] defaultLatLng = { 40.78850252982831400, -73.97086143493652 };

    private void moveToLocation(Location l) {
        if (l != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(l.getLatitude(), l.getLongitude())));
        }
    }

    /**
     * Starts false and becomes true on the first moveCamera call; nothing in this class resets it,
     * and it is sent as CameraBoundsEvent.userInitiated.
     */
    private boolean cameraMoved = false;

    /**
     * Posts ResetEvent and an immediate CameraBoundsEvent so subscribers have the current bounds
     * before the first callback fires. Then registers the callbacks. mapReady turns true only
     * after all of them are in place. Runs when the map is ready and again on every
     * SquarePresenter.ClearEvent.
     */
    private void bindMapListeners() {
        eventBus.post(new MapCameraPresenter.ResetEvent());

        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        double zoom = googleMap.getCameraPosition().zoom;
        eventBus.post(new MapCameraPresenter.CameraBoundsEvent(bounds, zoom, cameraMoved));

        googleMap.setOnCameraIdleListener(() -> {
            LatLngBounds bounds1 = googleMap.getProjection().getVisibleRegion().latLngBounds;
            double zoom1 = googleMap.getCameraPosition().zoom;
            eventBus.post(new MapCameraPresenter.CameraBoundsEvent(bounds1, zoom1, cameraMoved));
        });

        googleMap.setOnGroundOverlayClickListener(overlay -> eventBus.post(new MapCameraPresenter.OverlayClickEvent(overlay)));

        // Returning true consumes the click, so the map's default marker behaviour, opening the
        // info window and centering on the marker, does not run.
        googleMap.setOnMarkerClickListener(marker -> {
            eventBus.post(new MapCameraPresenter.MarkerClickEvent(marker));
            return true;
        });

        googleMap.setOnMapClickListener(latLng -> eventBus.post(new MapCameraPresenter.MapClickEvent(latLng)));

        mapReady = true;
    }

    /**
     * Tests only the camera target, so a view whose centre lies outside the polygon is rejected
     * even if the visible region overlaps it.
     */
    boolean canShowSquares() {
        com.google.android.gms.maps.model.LatLng center = googleMap.getCameraPosition().target;
        return isInsideNyc(new double[] {center.latitude, center.longitude});
    }

    /**
     * saveState runs first, while the map and repository are still set, and only then are the bus
     * subscriptions cancelled.
     */
    public void dispose() {
        saveState();

        if (subscriptions != null) {
            RxUtils.unsubscribe(subscriptions);
        }

        mapReady = false;
    }

    public void onResume() {
        pendingLocationMove = true;
        locationTracker.checkPermissionsAndLocate();
    }

    /**
     * Returns null before onMapReady, unlike getZoom, which needs the map to be set.
     */
    public com.google.android.gms.maps.model.LatLng getCenter() {
        return googleMap != null ? googleMap.getCameraPosition().target : null;
    }

    public float getZoom() {
        return googleMap.getCameraPosition().zoom;
    }

    /**
     * Animates over 200 ms. isLocation true also sets defaultZoom, while false keeps the current
     * zoom; either way cameraMoved becomes true.
     */
    public void moveCamera(com.google.android.gms.maps.model.LatLng latLng, boolean isLocation) {
        if (isLocation) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom), 200, null);
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), 200, null);
        }
        cameraMoved = true;
    }

    /**
     * When location is available, the move waits for the next LocationEvent; otherwise the camera
     * goes straight to the default point at the current zoom. waitingForLocation is set in both
     * cases, so a later non-null fix is still checked against the polygon.
     */
    public void centerOnUser() {
        if (locationTracker.isLocationAvailable()) {
            locationTracker.checkPermissionsAndLocate();
        } else {
            moveCamera(new com.google.android.gms.maps.model.LatLng(defaultLatLng[0], defaultLatLng[1]), false);
        }

        waitingForLocation = true;
    }

    /**
     * Must run before onMapReady, which reads the repository session and the activity's intent
     * extras.
     */
    public void attach(MapActivity activity, ParkingRepository repository) {
        this.activity = activity;
        this.repository = repository;

        subscriptions = new CompositeSubscription();
        subscriptions.add(eventBus.ofType(BoilerplateApplication.PlaceSelectedEvent.class)
                .subscribe(event -> {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(event.place.getLatLng()));
                }, Throwable::printStackTrace)
        );

        // throttleFirst passes the first event of each one-second window and drops the rest, so a
        // burst of fixes is handled at most once per second.
        subscriptions.add(eventBus.ofType(LocationPresenter.LocationEvent.class)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(event -> {
                    if (waitingForLocation) {
                        // First fix after centering: follow it only when it is inside NYC.
                        if (event.location != null) {
                            if (isInsideNyc(new double[] {event.location.getLatitude(), event.location.getLongitude()})) {
                                pendingLocationMove = true;
                            } else {
                                // Outside the polygon the camera goes to the default point; the
                                // block below still follows the fix if onResume had already set
                                // pendingLocationMove.
                                moveCamera(new com.google.android.gms.maps.model.LatLng(defaultLatLng[0], defaultLatLng[1]), false);
                            }
                            // Cleared only once a non-null fix arrives, so events with a null
                            // location keep the check pending.
                            waitingForLocation = false;
                        }
                    }

                    if (pendingLocationMove && event.location != null) {
                        moveToLocation(event.location);
                        pendingLocationMove = false;
                    }

                    if (marker != null) {
                        marker.remove();
                        throw null;
                    }
                    if (event.location != null) {
                        // The my-location layer is enabled only after a non-null fix, and again on
                        // every later one.
                        googleMap.setMyLocationEnabled(true);
                    }
                }, Throwable::printStackTrace)
        );

        // observeOn keeps bindMapListeners on the main thread, where the GoogleMap object must be
        // used.
        subscriptions.add(eventBus.ofType(SquarePresenter.ClearEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    bindMapListeners();
                }, Throwable::printStackTrace)
        );
    }

    /**
     * Does nothing before the map exists; otherwise it stores target and zoom in the repository
     * session, where onMapReady reads them back.
     */
    public void saveState() {
        if (googleMap != null) {
            MapPosition position = new MapPosition();
            position.lat = googleMap.getCameraPosition().target.latitude;
            position.lng = googleMap.getCameraPosition().target.longitude;
            position.zoom = googleMap.getCameraPosition().zoom;
            repository.getSession().setMapPosition(position);
        }
    }

    public void onMapReady(GoogleMap map) {
        googleMap = map;

        float zoom = defaultZoom;
        // Cloned so the lat and lng overrides below leave defaultLatLng intact for centerOnUser
        // and the location handler.
        double[] latLng = defaultLatLng.clone();
        MapPosition mapPosition = repository.getSession().getMapPosition();
        // A saved position is used once and then cleared. One outside the polygon is ignored and
        // stays stored, so the default point at zoom 17.3 applies instead.
        if (mapPosition != null && isInsideNyc(new double[] {mapPosition.lat, mapPosition.lng})) {
            repository.getSession().setMapPosition(null);
            zoom = mapPosition.zoom;
            latLng[0] = mapPosition.lat;
            latLng[1] = mapPosition.lng;
        }

        // Extras override only the point and never the zoom; a missing map_lng reads as 0.0, the
        // Bundle default.
        if (activity.getIntentExtras() != null && activity.getIntentExtras().containsKey("map_lat")) {
            latLng[0] = activity.getIntentExtras().getDouble("map_lat");
            latLng[1] = activity.getIntentExtras().getDouble("map_lng");
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(latLng[0], latLng[1]),
                zoom)
        );

        // With tilt and rotate gestures off, users can neither tilt nor rotate the map by touch.
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Zoom limits.
        googleMap.setMaxZoomPreference(18);

        googleMap.setMinZoomPreference(13);

        // Sets empty padding.
        googleMap.setPadding(0, 0, 0, 0);

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_json));
        } catch (Resources.NotFoundException e) {
            Timber.e(e, "Can't find style. Error: ");
        }
        // Listeners are bound after the immediate camera move, so the first CameraBoundsEvent
        // reports the restored position.
        bindMapListeners();
    }

    static class MapClickEvent {
        public com.google.android.gms.maps.model.LatLng latLng;

        MapClickEvent(com.google.android.gms.maps.model.LatLng latLng) {
            this.latLng = latLng;
        }
    }

    static class MarkerClickEvent {
        Marker marker;

        MarkerClickEvent(Marker marker) {
            this.marker = marker;
        }
    }

    static class OverlayClickEvent {
        com.google.android.gms.maps.model.GroundOverlay overlay;

        OverlayClickEvent(com.google.android.gms.maps.model.GroundOverlay overlay) {
            this.overlay = overlay;
        }
    }

    private static class ResetEvent {
    }

    /**
     * userInitiated carries cameraMoved, which is true after any moveCamera call, including the
     * ones made from this class.
     */
    static class CameraBoundsEvent {
        LatLngBounds bounds;
        double zoom;
        boolean userInitiated;

        CameraBoundsEvent(LatLngBounds bounds, double zoom, boolean userInitiated) {
            this.bounds = bounds;
            this.zoom = zoom;
            this.userInitiated = userInitiated;
        }
    }
}
