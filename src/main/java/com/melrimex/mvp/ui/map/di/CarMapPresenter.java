/*
 * Draws parking-rule car icons and parking-session clusters on a GoogleMap and reacts to map
 * events that arrive on an RxBus. attach subscribes to the bus. SquareUpdate events are handled on
 * an io thread: they store the visible region ids and zoom, switch to the UI thread to react to
 * zoom band changes, load car markers for regions not yet cached, and post a MapRefreshEvent when
 * the zoom differs from the last rendered one. Refresh handling is serialized by a lock: it clears
 * clusters on the UI thread, rebuilds them from repository sessions off it, then merges and draws
 * them on the UI thread. Clicks are resolved to clusters or cars and reposted as selection events;
 * onMapReady must run before anything is drawn.
 */
package com.melrimex.mvp.ui.map.di;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseArray;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.data.model.Square;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CarMapPresenter {
    MapCameraPresenter markerEvents;
    RxBus eventBus;
    SquarePresenter mapModel;
    /**
     * Car markers keyed by region id; loadMissingCars is the only code that adds to it, and only
     * for keys not yet present.
     */
    private SparseArray<ArrayList<CarMarker>> carsByTile = new SparseArray<>();
    /**
     * Zoom recorded by the last onRefresh; a SquareUpdate posts TILES_UPDATED only when the new
     * zoom differs from it.
     */
    private double renderedZoom;
    private GoogleMap googleMap;
    private ParkingRepository dataStore;
    private CompositeSubscription subscriptions;
    private ArrayList<Integer> regionIds;
    private MapActivity activity;
    /**
     * Written on the io thread by SquareUpdate handling and read on the UI thread by icon,
     * position and cluster code.
     */
    private double zoom;
    private double previousZoom;
    /**
     * One MarkerCluster per parking session, sorted by serverId; filled off the UI thread in
     * rebuildClusters and drawn or cleared on it.
     */
    private List<MarkerCluster> clusters = new ArrayList<>();
    /**
     * Held for a whole handleRefreshEvent so that the clear, rebuild and draw steps of two
     * refreshes never interleave.
     */
    private Lock lock = new ReentrantLock();
    ParkingRule selectedSign;
    /**
     * When positive, buildClusters keeps only the cluster whose session id equals this value.
     */
    private int activeFilter;

    CarMapPresenter() {
    }

    /**
     * Removes the ground overlay of each car whose icon is shown, so afterwards no car icon is on
     * the map.
     */
    public void redrawSelectedCars() {
        for (int i = 0; i < carsByTile.size(); i++) {
            int regionId = carsByTile.keyAt(i);
            ArrayList<CarMarker> regionCars = carsByTile.get(regionId);
            for (int j = 0; j < regionCars.size(); j++) {
                if (regionCars.get(j).iconShown) {
                    CarMarker carMarker = regionCars.get(j);
                    carMarker.hideIcon();
                }
            }
        }
    }

    public void setFilter(int days) {
        int oldFilter = activeFilter;
        activeFilter = days;
        // Posting only on a change keeps repeated calls with the same value from triggering a full
        // cluster rebuild.
        if (oldFilter != days) {
            eventBus.post(new MapRefreshEvent(MapRefreshEvent.FILTER_UPDATED));
        }
    }

    /**
     * Everything that adds overlays uses googleMap, so this must be called before any icon or
     * cluster is drawn.
     */
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupTileOverlay();
    }

    void resetTiles() {
    }

    /**
     * Shows the icon of the first loaded car whose rule id matches and stops there; nothing
     * happens if no loaded region holds that rule.
     */
    public void refreshSignMarker(ParkingRule sign) {
        for (int i = 0; i < carsByTile.size(); i++) {
            int regionId = carsByTile.keyAt(i);
            ArrayList<CarMarker> regionCars = carsByTile.get(regionId);
            for (int j = 0; j < regionCars.size(); j++) {
                if (regionCars.get(j).sign.id == sign.id) {
                    CarMarker carMarker = regionCars.get(j);
                    carMarker.showIcon();
                    return;
                }
            }
        }
    }

    /**
     * Finds the square holding sourceSign, then scans its 3×3 block of neighbour squares, itself
     * included, for cached rules. A rule other than the source is counted when the origin is
     * farther from the source than from that rule and farther than the source is from that rule;
     * distances are plain Euclidean in degrees. Returns true as soon as seven rules are counted,
     * false otherwise or when the source's square is unknown. Example: origin (0,0), source
     * (0,0.001), rule (0,0.0005) gives d0 0.001, d1 0.0005, d2 0.0005, so it counts.
     */
    public boolean isNearestToCurb(ParkingRule sourceSign, LatLng originLocation) {
        // Each entry is a {dx, dy} grid offset; the three rows together cover the 3×3
        // neighbourhood.
        int[][][] rings = {
                {{-1, -1}, {-1, 0}, {-1, 1}},
                {{0, -1}, {0, 0}, {0, 1}},
                {{1, -1}, {1, 0}, {1, 1}},
        };
        Square iTile = null;
        for (Square sq : mapModel.squares) {
            if (sq.id == sourceSign.squareId) {
                iTile = sq;
                break;
            }
        }
        if (iTile == null)
            return false;
        int otherSolutions = 0;
        for (int ring = 0; ring < 3; ++ring) {
            for (int[] grid_cord : rings[ring]) {
                for (Square sq : mapModel.squares)
                    if (sq.gridX == iTile.gridX + grid_cord[0] && sq.gridY == iTile.gridY + grid_cord[1]) {
                        List<ParkingRule> list = dataStore.getCachedRules(sq.id);
                        for (int i = 0; i < list.size(); ++i) {
                            ParkingRule sign = list.get(i);
                            if (sign.id == sourceSign.id)
                                continue;
                            double d0 = Math.sqrt(Math.pow(sourceSign.lat - originLocation.latitude, 2) + Math.pow(sourceSign.lng - originLocation.longitude, 2));
                            double d1 = Math.sqrt(Math.pow(sign.lat - originLocation.latitude, 2) + Math.pow(sign.lng - originLocation.longitude, 2));
                            double d2 = Math.sqrt(Math.pow(sign.lat - sourceSign.lat, 2) + Math.pow(sign.lng - sourceSign.lng, 2));
                            if (d0 > d1 && d0 > d2)
                                otherSolutions++;

                            // Checked right after each increment, so the method returns the moment
                            // the seventh rule is counted.
                            if (otherSolutions == 7)
                                return true;
                        }
                    }
            }
        }
        return false;
    }

    /**
     * Icon size and offset use the zoom bands below 17, 17 to 18 and 18 up, and car data loads
     * above 16. So redraw happens only when zoom crosses 17 or 18 in either direction, or rises
     * above 16 from at or below it. Example: 16.5 to 17.2 crosses 17 and redraws; 17.2 to 17.8
     * does not.
     */
    private void onZoomLevelChanged() {
        if (previousZoom != zoom) {
            if (previousZoom >= 17 && zoom < 17 || previousZoom < 17 && zoom >= 17 ||
                    previousZoom >= 18 && zoom < 18 || previousZoom < 18 && zoom >= 18 ||
                    previousZoom <= 16 && zoom > 16) {
                resetTiles();
                refreshCarMarkers();
            }
        }
        // Updated on every call so that the next comparison starts from the latest zoom.
        previousZoom = zoom;
    }

    public void onDestroy() {
        RxUtils.unsubscribe(subscriptions);
    }

    /**
     * Stores the activity and repository, drops any drawn clusters and creates a fresh
     * CompositeSubscription that onDestroy disposes of; eventBus must already be set.
     */
    public void attach(MapActivity activity, ParkingRepository dataStore) {
        this.activity = activity;
        this.dataStore = dataStore;
        resetTiles();
        clearClusters();

        subscriptions = new CompositeSubscription();
        subscriptions.add(
                eventBus.ofType(BoilerplateApplication.CarsUpdatedEvent.class)
                        .subscribe(f -> {
                            // Repository updates are turned into a refresh event so they go
                            // through the same queued, locked rebuild as other refreshes.
                            eventBus.post(new MapRefreshEvent(MapRefreshEvent.CARS_UPDATED));
                        }, Throwable::printStackTrace)
        );

        /// Listen to marker cluster updates
        subscriptions.add(eventBus.ofType(MapRefreshEvent.class)
                .onBackpressureBuffer()
                .observeOn(Schedulers.io())
                .subscribe(new MapEventSubscriber<MapRefreshEvent>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Requesting one item at a time, with onBackpressureBuffer upstream,
                        // queues events while handleRefreshEvent blocks, so refreshes run strictly
                        // one after another.
                        requestNext();
                    }

                    @Override
                    public void onNext(MapRefreshEvent t) {
                        handleRefreshEvent(t);
                        requestNext();
                    }
                }));

        subscriptions.add(eventBus.ofType(SquarePresenter.SquareUpdate.class)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new MapEventSubscriber<SquarePresenter.SquareUpdate>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        requestNext();
                    }

                    @Override
                    public void onNext(SquarePresenter.SquareUpdate t) {
                        regionIds = t.ids;
                        zoom = t.value;

                        // Blocks this io thread until the UI-thread steps inside have finished.
                        handleLocationUpdate(t);

                        // Panning at an unchanged zoom loads car data but does not rebuild
                        // clusters.
                        if (zoom != renderedZoom) {
                            eventBus.post(new MapRefreshEvent(MapRefreshEvent.TILES_UPDATED));
                        }
                        requestNext();
                    }
                })
        );

        subscriptions.add(
                eventBus.ofType(MapCameraPresenter.OverlayClickEvent.class)
                        .subscribe(t -> {
                            GroundOverlay iconClicked = t.overlay;
                            // Clicks on overlays are accepted only above zoom 16; at or below it
                            // the user is told to zoom in.
                            if (zoom > 16) {
                                if (iconClicked != null) {
                                    onClusterIconClick(iconClicked);
                                } else {
                                    activity.showMessage(activity.getString(R.string.click_on_sign), "", 2500);
                                }
                            } else {
                                activity.showMessage(activity.getString(R.string.zoom_to_click), "", 2500);
                            }
                        }, Throwable::printStackTrace)
        );
        subscriptions.add(
                eventBus.ofType(MapCameraPresenter.MarkerClickEvent.class)
                        .subscribe(t -> {
                            // Marker clicks have no zoom check, since markers stand for clusters
                            // drawn below zoom 16.
                            Marker markerClicked = t.marker;
                            if (markerClicked != null) {
                                onClusterMarkerClick(markerClicked);
                            } else {
                                activity.showMessage(activity.getString(R.string.click_on_sign), "", 2500);
                            }
                        }, Throwable::printStackTrace)
        );

        subscriptions.add(
                eventBus.ofType(MapCameraPresenter.MapClickEvent.class)
                        .subscribe(t -> {
                            if (t.latLng != null) {
                                if (zoom > 16) {
                                    // Both lookups run, and a car within 0.0002 degrees takes
                                    // priority over a cluster circle within 0.0001.
                                    GroundOverlay iconClicked = findNearestClusterMarker(t.latLng);
                                    CarMarker carClicked = findNearestCar(t.latLng);
                                    if (carClicked != null) {
                                        onCarMarkerClick(carClicked);
                                    } else if (iconClicked != null) {
                                        onClusterIconClick(iconClicked);
                                    } else {
                                        activity.showMessage(activity.getString(R.string.click_on_sign), "", 2500);
                                    }
                                } else {
                                    activity.showMessage(activity.getString(R.string.zoom_to_click), "", 2500);
                                }
                            }
                        }, Throwable::printStackTrace)
        );
    }

    /**
     * Posts only when the marker belongs to a cluster; the event carries that cluster's own id
     * set, which clearOverlays later empties.
     */
    private void onClusterMarkerClick(Marker marker) {
        Set<Integer> clusterIds = findClusterIdsByMarker(marker);
        if (clusterIds != null) {
            eventBus.post(new ClusterSelectedEvent(clusterIds));
        }
    }

    private void onClusterIconClick(GroundOverlay clickedIcon) {
        Set<Integer> clusterIds = findClusterIdsByIcon(clickedIcon);
        if (clusterIds != null) {
            eventBus.post(new ClusterSelectedEvent(clusterIds));
        }
    }

    /**
     * True when the session has no location, or when its location lies within 0.00014 degrees of
     * the car position computed for its rule at the current zoom. buildClusters then places the
     * cluster at the computed offset; otherwise it keeps the session's own location.
     */
    private boolean isAtCanonicalPosition(MarkerCluster cluster) {
        if (cluster.sign.location != null) {
            LatLng latLng = computeSignLatLng(cluster.sign.rule);
            return AppUtils.euclideanDistance(cluster.sign.location.latitude, cluster.sign.location.longitude, latLng.latitude, latLng.longitude) <= 0.00014;
        } else
            return true;
    }

    private void onCarMarkerClick(CarMarker carMarker) {
        ParkingRule clickedCar = carMarker.sign;
        if (clickedCar != null)
            eventBus.post(new CarSelectedEvent(clickedCar));
    }

    public static class ClusterSelectedEvent {
        public Set<Integer> clusterIds;

        ClusterSelectedEvent(Set<Integer> clusterIds) {
            this.clusterIds = clusterIds;
        }
    }

    public static class CarSelectedEvent {
        public ParkingRule sign;

        CarSelectedEvent(ParkingRule sign) {
            this.sign = sign;
        }
    }

    /**
     * Ignores renderOption, so every refresh type clears the same way; it removes map objects and
     * therefore runs on the UI thread.
     */
    private void onRefresh(int renderOption) {
        clearClusters();
        renderedZoom = zoom;
    }

    /**
     * Base for the bus subscribers: errors are only printed, completion does nothing, and
     * requestNext asks upstream for exactly one more item.
     */
    abstract class MapEventSubscriber<T> extends Subscriber<T> {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        void requestNext() {
            request(1);
        }
    }

    /**
     * Appends one cluster per parking session, relying on onRefresh having emptied the list first.
     * A session missing its rule gets it looked up by signId and stored on the event. The sort
     * orders clusters by ascending serverId, e.g. 7, 3 becomes 3, 7, which fixes the order
     * buildClusters merges them in.
     */
    private void rebuildClusters() {
        for (ParkingEvent event : dataStore.getParkingSessions()) {
            if (event.rule == null)
                event.rule = dataStore.findRule(event.signId);

            clusters.add(new MarkerCluster(event));
        }
        Collections.sort(clusters, (o1, o2) -> o1.sign.serverId - o2.sign.serverId);
    }

    /**
     * Gathers the visible region ids that have no entry yet, loads their rules in one repository
     * call and wraps each rule in a CarMarker with no icon. Regions already cached are not
     * reloaded, so their markers keep their icon state.
     */
    private void loadMissingCars() {
        ArrayList<Integer> missingTiles = new ArrayList<>();

        for (int i = 0; i < regionIds.size(); i++) {
            int regionId = regionIds.get(i);
            int idx = carsByTile.indexOfKey(regionId);
            if (idx < 0)
                missingTiles.add(regionId);
        }

        SparseArray<List<ParkingRule>> cars = dataStore.loadParkingRulesFor(missingTiles);
        for (int i = 0; i < cars.size(); i++) {
            ArrayList<CarMarker> carMarkers = new ArrayList<>();
            for (int j = 0; j < cars.valueAt(i).size(); j++) {
                CarMarker marker = new CarMarker(cars.valueAt(i).get(j));
                carMarkers.add(marker);
            }
            carsByTile.append(cars.keyAt(i), carMarkers);
        }
    }

    /**
     * Runs three steps in order: clear clusters on the UI thread, rebuild them on the calling
     * thread, then merge and draw them on the UI thread. Each UI step is a FutureTask posted with
     * runOnUiThread and awaited with get, so the next step never starts early. A failing step is
     * printed and the sequence goes on.
     */
    private void handleRefreshEvent(MapRefreshEvent e) {
        lock.lock();
        try {
            FutureTask<Boolean> task = new FutureTask<>(() -> {
                onRefresh(e.type);
                return Boolean.TRUE;
            });
            activity.runOnUiThread(task);

            try {
                task.get();
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            rebuildClusters();

            FutureTask<Boolean> task2 = new FutureTask<>(() -> {
                buildClusters();
                return Boolean.TRUE;
            });
            activity.runOnUiThread(task2);

            try {
                task2.get();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Pairs a rule with at most one ground overlay; iconShown tells whether that overlay is on the
     * map.
     */
    private class CarMarker {
        ParkingRule sign;
        boolean iconShown;
        GroundOverlay marker;

        CarMarker(ParkingRule sign) {
            this.sign = sign;
        }

        /**
         * Adds an overlay sized and placed for the current zoom; calling it again while shown
         * would add a second overlay.
         */
        void showIcon() {
            iconShown = true;
            marker = googleMap.addGroundOverlay(createIcon());
        }

        /**
         * Expects marker to be non-null, so call it only while the icon is shown.
         */
        void hideIcon() {
            marker.remove();
            marker = null;
            iconShown = false;
        }

        /**
         * Bearing comes from the rule's duration: values of 90 or more are turned by 180, e.g. 120
         * becomes 300 while 45 stays 45. The width in metres is 55, 45 or 30 by zoom band. The
         * overlay is not clickable; map clicks reach cars through findNearestCar instead.
         */
        GroundOverlayOptions createIcon() {
            GroundOverlayOptions markerOptions = new GroundOverlayOptions();
            int carAngle = sign.duration;
            if (carAngle >= 90) carAngle += 180;
            float circleSize;
            if (zoom < 17) circleSize = 55.f;
            else if (zoom < 18) circleSize = 45.f;
            else circleSize = 30.f;
            Bitmap clusterIcon = createRoundedBackground();
            markerOptions.zIndex(0);
            markerOptions.image(BitmapDescriptorFactory.fromBitmap(clusterIcon));
            markerOptions.position(computeSignLatLng(sign), circleSize);
            markerOptions.bearing(carAngle);
            markerOptions.clickable(false);
            return markerOptions;
        }

        LatLng getPosition() {
            return computeSignLatLng(sign);
        }
    }

    /**
     * Places a car beside its sign. The base offset is 16.5, 14.5 or 11.0 by zoom band, times
     * 0.00001 degrees, scaled by 0.8 when weeks is 0 and 1.2 when weeks is 2. The angle from
     * duration is flipped by 180 so it points to the dayName side. Example: zoom 17.5, weeks 2,
     * duration 200, dayName E gives delta 0.000174 and angle 20; longitude grows by sin 20° ×
     * 0.000174 ≈ 0.0000595.
     */
    private LatLng computeSignLatLng(ParkingRule sign) {
        double delta;

        if (zoom < 17)
            delta = 16.5;
        else if (zoom < 18)
            delta = 14.5;
        else
            delta = 11.0;
        delta *= 0.00001;

        if (sign.weeks == 0)
            delta *= 0.8;
        else if (sign.weeks == 2)
            delta *= 1.2;

        int carAngle = sign.duration;
        // E keeps the angle within 0 to 180 and W within 180 to 360. N moves angles strictly
        // between 90 and 270 to the other side (100 becomes 280), and S does the same for angles
        // below 90 or above 270 (30 becomes 210).
        if (sign.dayName.equals("E") && carAngle > 180)
            carAngle -= 180;
        else if (sign.dayName.equals("W") && carAngle < 180)
            carAngle += 180;
        else if (sign.dayName.equals("N") && carAngle > 90 && carAngle < 270) {
            carAngle += 180;
            carAngle %= 360;
        } else if (sign.dayName.equals("S") && (carAngle < 90 || carAngle > 270)) {
            carAngle += 180;
            carAngle %= 360;
        }

        // shift the position away from the sign along the adjusted angle
        double ratio = 0.75713958651082;
        // Multiplying by pi/180 turns the angle from degrees into radians.
        double radians = carAngle * 0.017453292519;
        // Cosine gives the north component and sine the east one, so 0 points north and 90 east;
        // only the latitude part is scaled by ratio.
        double newLat = sign.lat + Math.cos(radians) * delta * ratio;
        double newLng = sign.lng + delta * Math.sin(radians);
        return new LatLng(newLat, newLng);
    }

    /**
     * Re-adds the overlay of each car that is shown, so that its size and offset follow the new
     * zoom band.
     */
    private void refreshCarMarkers() {
        for (int i = 0; i < carsByTile.size(); i++) {
            int regionId = carsByTile.keyAt(i);
            ArrayList<CarMarker> regionMarkers = carsByTile.get(regionId);
            for (int j = 0; j < regionMarkers.size(); j++) {
                CarMarker car = regionMarkers.get(j);
                if (car.marker != null) {
                    car.hideIcon();
                    car.showIcon();
                }
            }
        }
    }

    /**
     * Same placement rule as computeSignLatLng but with larger base offsets of 40, 31 or 26 times
     * 0.00001. This puts the cluster farther out along the same direction, e.g. 0.0004 degrees
     * below zoom 17 before the weeks scaling.
     */
    private LatLng computeClusterLatLng(ParkingEvent event) {
        ParkingRule sign = event.rule;
        double delta;

        if (zoom < 17)
            delta = 40;
        else if (zoom < 18)
            delta = 31.0;
        else
            delta = 26.0;
        delta *= 0.00001;

        if (sign.weeks == 0)
            delta *= 0.8;
        else if (sign.weeks == 2)
            delta *= 1.2;

        int carAngle = sign.duration;
        if (sign.dayName.equals("E") && carAngle > 180)
            carAngle -= 180;
        else if (sign.dayName.equals("W") && carAngle < 180)
            carAngle += 180;
        else if (sign.dayName.equals("N") && carAngle > 90 && carAngle < 270) {
            carAngle += 180;
            carAngle %= 360;
        } else if (sign.dayName.equals("S") && (carAngle < 90 || carAngle > 270)) {
            carAngle += 180;
            carAngle %= 360;
        }

        // shift the position away from the sign along the adjusted angle
        double ratio = 0.75713958651082;
        double radians = carAngle * 0.017453292519;
        double newLat = sign.lat + Math.cos(radians) * delta * ratio;
        double newLng = sign.lng + delta * Math.sin(radians);
        return new LatLng(newLat, newLng);
    }

    /**
     * Removes every cluster's overlays and then empties the list; it touches map objects, so it
     * must run on the UI thread.
     */
    private void clearClusters() {
        for (MarkerCluster cluster : clusters)
            cluster.clearOverlays();
        clusters.clear();
    }

    /**
     * Starts as one parking session; in buildClusters a cluster may become a drawn head that
     * absorbs the ids and points of nearby sessions, with position as the mean of its points.
     */
    private class MarkerCluster {
        ParkingEvent sign;
        LatLng position;
        Set<Integer> clusterIds = new HashSet<>();
        List<LatLng> points = new ArrayList<>();
        boolean rendered;

        GroundOverlay circle;
        Marker marker;

        MarkerCluster(ParkingEvent sign) {
            this.sign = sign;
        }

        /**
         * Copies the car drawable into a mutable ARGB bitmap, because a Canvas can only draw into
         * a mutable one, and writes the id count on it when it is above one. The baseline sits
         * just below mid-height, height / 1.95, and is moved by half of descent plus ascent to
         * centre the glyphs.
         */
        private Bitmap createClusterBitmap() {
            int numberOfReports = clusterIds.size();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextSize(activity.getResources().getDisplayMetrics().density * 40.0F);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);

            Bitmap carBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.car_top);

            Bitmap clusterIcon = carBitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (numberOfReports > 1) {
                Canvas canvas = new Canvas(clusterIcon);
                int xPos = (canvas.getWidth() / 2);
                int yPos = (int) ((canvas.getHeight() / 1.95) - ((paint.descent() + paint.ascent()) / 2));
                canvas.drawText(String.valueOf(numberOfReports), xPos, yPos, paint);
            }
            return clusterIcon;
        }

        /**
         * Recomputes the mean of every point on each call; example: points (1,1) and (3,5) give
         * position (2,3).
         */
        void addPoint(LatLng location) {
            points.add(location);
            double avgLat = 0.0, avgLon = 0.0;
            for (LatLng coord : points) {
                avgLat += coord.latitude;
                avgLon += coord.longitude;
            }
            avgLat /= points.size();
            avgLon /= points.size();
            this.position = new LatLng(avgLat, avgLon);
        }

        /**
         * Clearing either overlay also resets rendered and empties clusterIds, so the next build
         * draws this cluster again.
         */
        void clearOverlays() {
            if (circle != null) {
                circle.remove();
                circle = null;
                rendered = false;
                clusterIds.clear();
            }
            if (marker != null) {
                marker.remove();
                marker = null;
                rendered = false;
                clusterIds.clear();
            }
        }

        /**
         * Screen-sized marker for zooms below 16: the icon is scaled to 60×30 pixels and rotated
         * by the same duration rule as car icons, anchored at its centre.
         */
        MarkerOptions createMarkerOptions() {
            int carAngle = sign.rule.duration;
            if (carAngle >= 90) carAngle += 180;
            Bitmap clusterIcon = Bitmap.createScaledBitmap(createClusterBitmap(), 60, 30, false);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIcon));
            markerOptions.zIndex(0.3f);
            markerOptions.rotation(carAngle);
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(position);
            return markerOptions;
        }

        /**
         * Clickable ground overlay, 30% transparent, whose width is 30, 25 or 20 metres by zoom
         * band.
         */
        GroundOverlayOptions createCircleOptions() {
            GroundOverlayOptions markerOptions = new GroundOverlayOptions();
            markerOptions.clickable(true);
            if (zoom < 17) {
                markerOptions.position(position, 30.f);
            } else if (zoom < 18) {
                markerOptions.position(position, 25.f);
            } else {
                markerOptions.position(position, 20.f);
            }

            int carAngle = sign.rule.duration;
            if (carAngle >= 90) carAngle += 180;

            Bitmap clusterIcon = createClusterBitmap();
            markerOptions.image(BitmapDescriptorFactory.fromBitmap(clusterIcon));
            markerOptions.zIndex(0.3f);
            markerOptions.transparency(0.3f);
            markerOptions.bearing(carAngle);
            return markerOptions;
        }
    }

    /**
     * From zoom 16 up a ground overlay is used, which scales with the map and can be clicked;
     * below 16 a marker of fixed screen size is used.
     */
    private void updateClusterIcon(MarkerCluster cluster) {
        cluster.rendered = true;
        if (zoom >= 16)
            cluster.circle = googleMap.addGroundOverlay(cluster.createCircleOptions());
        else
            cluster.marker = googleMap.addMarker(cluster.createMarkerOptions());
    }

    /**
     * Merges clusters greedily in serverId order. Each session that passes the filter is compared
     * with the heads kept so far and joins the first one within the threshold; otherwise it
     * becomes a new head. The threshold is 0.00005 × 2^(19 − zoom) below zoom 16, e.g. 0.0016 at
     * 14 and 0.0008 at 15, and a fixed 0.00016 from 16 up. Since a head moves to the mean of its
     * points, later comparisons use the moved position. Only heads are drawn.
     */
    private void buildClusters() {
        if (clusters.size() == 0)
            return;

        double distanceThreshold = 0.00005 * Math.pow(2, 19 - zoom);
        if (zoom >= 16)
            distanceThreshold = 0.000160;
        List<MarkerCluster> renderedClusters = new ArrayList<>();
        for (MarkerCluster cluster : clusters) {
            if (activeFilter > 0 && activeFilter != cluster.sign.id)
                continue;

            if (isAtCanonicalPosition(cluster))
                cluster.position = computeClusterLatLng(cluster.sign);
            else
                cluster.position = cluster.sign.location;
            // A fresh set, so ids merged during an earlier build never carry over.
            cluster.clusterIds = new HashSet<>();
            cluster.clusterIds.add(cluster.sign.id);
            // The first point leaves the position unchanged, as the mean of one point is itself.
            cluster.addPoint(cluster.position);

            boolean found = false;
            for (MarkerCluster renderedCluster : renderedClusters) {
                double distance = AppUtils.euclideanDistance(renderedCluster.position.latitude, renderedCluster.position.longitude,
                        cluster.position.latitude, cluster.position.longitude);
                if (distance < distanceThreshold) {
                    found = true;
                    renderedCluster.clusterIds.add(cluster.sign.id);
                    renderedCluster.addPoint(cluster.position);
                    break;
                }
            }
            if (!found)
                renderedClusters.add(cluster);
        }
        // Absorbed clusters stay in the list without overlays; after onRefresh every head is new,
        // so all heads are drawn.
        for (MarkerCluster cluster : renderedClusters) {
            if (!cluster.rendered)
                updateClusterIcon(cluster);
        }
    }

    private boolean isTileAvailable(int zoom) {
        return true;
    }

    /**
     * Runs on the io thread. It shows progress and reacts to the zoom change on the UI thread,
     * waits for that, loads missing car data here only above zoom 16, then hides progress on the
     * UI thread.
     */
    private void handleLocationUpdate(SquarePresenter.SquareUpdate event) {
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            activity.showProgress();
            onZoomLevelChanged();
            return Boolean.TRUE;
        });
        activity.runOnUiThread(task);

        try {
            task.get();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        if (zoom > 16)
            loadMissingCars();

        FutureTask<Boolean> task2 = new FutureTask<>(() -> {
            activity.hideProgress();
            return Boolean.TRUE;
        });
        activity.runOnUiThread(task2);

        try {
            task2.get();
        } catch (Exception e2) {
            e2.printStackTrace();
            // If waiting for the hide step fails, another hide is posted so the progress indicator
            // does not stay on screen.
            activity.runOnUiThread(() -> activity.hideProgress());
        }
    }

    /**
     * Uses the http templates below Android P and https from P on, where cleartext traffic is
     * blocked by default. Tiles are 512 px, and from zoom 16 up the android template is used.
     */
    private void setupTileOverlay() {
        String url2;
        String url3;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            url2 = "http://www.maptiles.example/src/tiles/tiles_%d/SQ_%d_%d_%d.png";
            url3 = "http://www.maptiles.example/src/tiles/android/tiles_%d/SQ_%d_%d_%d.png";
        } else {
            url2 = "https://www.maptiles.example/src/tiles/tiles_%d/SQ_%d_%d_%d.png";
            url3 = "https://www.maptiles.example/src/tiles/android/tiles_%d/SQ_%d_%d_%d.png";
        }

        String pUrl = url2, androidUrl = url3;
        GoogleMap map = googleMap;

        TileOverlayOptions tileOptions = new TileOverlayOptions();
        tileOptions.tileProvider(new UrlTileProvider(512, 512) {
            @SuppressLint("DefaultLocale")
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                if (!isTileAvailable(zoom))
                    return null;

                try {
                    String url = zoom >= 16 ? androidUrl : pUrl;
                    Timber.e(url);
                    // The four %d fields take zoom, zoom, x and y, e.g. zoom 17, x 100, y 200
                    // gives tiles_17/SQ_17_100_200.png.
                    String s = String.format(url, zoom, zoom, x, y);
                    return new URL(s);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A null URL means the map draws no tile there.
                return null;
            }
        });

        map.addTileOverlay(tileOptions);
    }

    /**
     * The type reaches onRefresh, which ignores it, so all three types cause the same rebuild.
     */
    private static class MapRefreshEvent {
        public static final int TILES_UPDATED = 0;
        public static final int CARS_UPDATED = 1;
        public static final int FILTER_UPDATED = 2;

        int type;

        MapRefreshEvent(int type) {
            this.type = type;
        }
    }

    /**
     * Returns the clickable cluster circle closest to pos within 0.0001 degrees, or null;
     * minDistance is only compared once a result exists.
     */
    private GroundOverlay findNearestClusterMarker(LatLng pos) {
        double minDistance = 0;
        GroundOverlay result = null;

        for (int j = 0; j < clusters.size(); j++) {
            if (clusters.get(j).circle != null && clusters.get(j).circle.isClickable()) {
                MarkerCluster nearestCluster = clusters.get(j);
                double distance = AppUtils.euclideanDistance(nearestCluster.circle.getPosition().latitude, nearestCluster.circle.getPosition().longitude,
                        pos.latitude, pos.longitude);

                if (distance < 0.0001 && (result == null || distance < minDistance)) {
                    minDistance = distance;
                    result = nearestCluster.circle;
                }
            }
        }
        return result;
    }

    /**
     * Scans every loaded car, shown or not, using its position at the current zoom, and returns
     * the closest one within 0.0002 degrees or null.
     */
    private CarMarker findNearestCar(LatLng pos) {
        double minDistance = 0;
        CarMarker result = null;
        for (int i = 0; i < carsByTile.size(); i++) {
            int regionId = carsByTile.keyAt(i);
            ArrayList<CarMarker> cars = carsByTile.get(regionId);
            for (int j = 0; j < cars.size(); j++) {
                double distance = AppUtils.euclideanDistance(cars.get(j).getPosition().latitude, cars.get(j).getPosition().longitude,
                        pos.latitude, pos.longitude);
                if (distance < 0.0002 && (result == null || distance < minDistance)) {
                    minDistance = distance;
                    result = cars.get(j);
                }
            }
        }
        return result;
    }

    /**
     * Matches by equals and returns the owning cluster's live id set, or null when no cluster has
     * that marker.
     */
    private Set<Integer> findClusterIdsByMarker(Marker marker) {
        Set<Integer> result = null;
        for (int j = 0; j < clusters.size(); j++) {
            if (clusters.get(j).marker != null && clusters.get(j).marker.equals(marker)) {
                result = clusters.get(j).clusterIds;
                break;
            }
        }
        return result;
    }

    private Set<Integer> findClusterIdsByIcon(GroundOverlay clickedIcon) {
        Set<Integer> result = null;
        for (int j = 0; j < clusters.size(); j++) {
            if (clusters.get(j).circle != null && clusters.get(j).circle.equals(clickedIcon)) {
                result = clusters.get(j).clusterIds;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a 368×158 ARGB bitmap with a primary_blue rounded rectangle, corner radius 10 px,
     * drawn across it; every car icon uses this image.
     */
    private Bitmap createRoundedBackground() {
        Bitmap bitmap = Bitmap.createBitmap(368, 158, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap workingBitmap = Bitmap.createBitmap(368, 158, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);

        int fillColor = activity.getResources().getColor(R.color.primary_blue);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        Rect rect = new Rect(0, 0, 368, 158);
        RectF rectF = new RectF(rect);
        c.drawRoundRect(rectF, 10, 10, paint);
        canvas.drawBitmap(workingBitmap, new Matrix(), null);

        return bitmap;
    }
}
