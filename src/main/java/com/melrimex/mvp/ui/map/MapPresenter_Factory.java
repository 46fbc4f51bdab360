/*
 * Creates the map screen's presenter when the dependency graph asks for one. get() passes the
 * repository to the constructor and then writes the eight layer and tracker fields and the bus
 * from their providers. It finishes by giving the presenter a fresh MapStateController. Because
 * the fields are written after construction, the presenter's constructor runs with all of them
 * still null.
 */
package com.melrimex.mvp.ui.map;

import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.ui.map.di.CarMapPresenter;
import com.melrimex.mvp.ui.map.di.CarPresenter;
import com.melrimex.mvp.ui.map.di.LocationPresenter;
import com.melrimex.mvp.ui.map.di.MapCameraPresenter;
import com.melrimex.mvp.ui.map.di.MapViewPresenter;
import com.melrimex.mvp.ui.map.di.PlacesPresenter;
import com.melrimex.mvp.ui.map.di.SquarePresenter;
import com.melrimex.mvp.ui.map.di.SuspensionPresenter;
import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds the map screen's presenter with a repository and fills its package-private
 * layer fields, the bus and the screen stack from the providers. The component hands in
 * providers that give one instance per screen, so the layers seen here are the ones they hold of
 * each other.
 */
public final class MapPresenter_Factory implements Factory<MapPresenter> {

    /**
     * Providers are stored instead of instances, so creating the factory builds nothing; each
     * get() asks every provider once.
     */
    private final Provider<ParkingRepository> dataManagerProvider;
    private final Provider<MapCameraPresenter> cameraLayerProvider;
    private final Provider<PlacesPresenter> placesLayerProvider;
    private final Provider<MapViewPresenter> signLayerProvider;
    private final Provider<SuspensionPresenter> bannerLayerProvider;
    private final Provider<LocationPresenter> locationTrackerProvider;
    private final Provider<CarPresenter> parkSelectorProvider;
    private final Provider<SquarePresenter> curbTrackerProvider;
    private final Provider<CarMapPresenter> zoneLayerProvider;
    private final Provider<RxBus> eventBusProvider;

    public MapPresenter_Factory(Provider<ParkingRepository> dataManagerProvider,
            Provider<MapCameraPresenter> cameraLayerProvider, Provider<PlacesPresenter> placesLayerProvider,
            Provider<MapViewPresenter> signLayerProvider, Provider<SuspensionPresenter> bannerLayerProvider,
            Provider<LocationPresenter> locationTrackerProvider, Provider<CarPresenter> parkSelectorProvider,
            Provider<SquarePresenter> curbTrackerProvider, Provider<CarMapPresenter> zoneLayerProvider,
            Provider<RxBus> eventBusProvider) {
        // The constructor only stores the providers and calls none of them.
        this.dataManagerProvider = dataManagerProvider;
        this.cameraLayerProvider = cameraLayerProvider;
        this.placesLayerProvider = placesLayerProvider;
        this.signLayerProvider = signLayerProvider;
        this.bannerLayerProvider = bannerLayerProvider;
        this.locationTrackerProvider = locationTrackerProvider;
        this.parkSelectorProvider = parkSelectorProvider;
        this.curbTrackerProvider = curbTrackerProvider;
        this.zoneLayerProvider = zoneLayerProvider;
        this.eventBusProvider = eventBusProvider;
    }

    @Override
    public MapPresenter get() {
        // Only the repository goes through the constructor. Code inside MapPresenter's constructor
        // therefore cannot reach the layers, the trackers or the bus.
        MapPresenter instance = new MapPresenter(dataManagerProvider.get());
        // The fields are written in the constructor's parameter order. Two get() calls give two
        // presenters, and whether those share a layer depends only on how the provider is scoped.
        instance.cameraLayer = cameraLayerProvider.get();
        instance.placesLayer = placesLayerProvider.get();
        instance.signLayer = signLayerProvider.get();
        instance.bannerLayer = bannerLayerProvider.get();
        instance.locationTracker = locationTrackerProvider.get();
        instance.parkSelector = parkSelectorProvider.get();
        instance.curbTracker = curbTrackerProvider.get();
        instance.zoneLayer = zoneLayerProvider.get();
        instance.eventBus = eventBusProvider.get();
        // The screen stack belongs to this presenter alone; it attaches itself in initialize.
        instance.screenStack = new MapStateController();
        // The controller is returned unattached; its getters that go through the presenter throw
        // NullPointerException until attach sets it.
        return instance;
    }
}
