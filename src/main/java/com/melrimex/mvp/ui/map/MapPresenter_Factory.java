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

    private final Provider<ParkingRepository> dataManagerProvider;
    private final Provider<MapCameraPresenter> locationProvider;
    private final Provider<PlacesPresenter> carLayerProvider;
    private final Provider<MapViewPresenter> signLayerProvider;
    private final Provider<SuspensionPresenter> bannerLayerProvider;
    private final Provider<LocationPresenter> connectivityLayerProvider;
    private final Provider<CarPresenter> parkSelectorProvider;
    private final Provider<SquarePresenter> curbTrackerProvider;
    private final Provider<CarMapPresenter> zoneLayerProvider;
    private final Provider<RxBus> eventBusProvider;

    public MapPresenter_Factory(Provider<ParkingRepository> dataManagerProvider,
            Provider<MapCameraPresenter> locationProvider, Provider<PlacesPresenter> carLayerProvider,
            Provider<MapViewPresenter> signLayerProvider, Provider<SuspensionPresenter> bannerLayerProvider,
            Provider<LocationPresenter> connectivityLayerProvider, Provider<CarPresenter> parkSelectorProvider,
            Provider<SquarePresenter> curbTrackerProvider, Provider<CarMapPresenter> zoneLayerProvider,
            Provider<RxBus> eventBusProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.locationProvider = locationProvider;
        this.carLayerProvider = carLayerProvider;
        this.signLayerProvider = signLayerProvider;
        this.bannerLayerProvider = bannerLayerProvider;
        this.connectivityLayerProvider = connectivityLayerProvider;
        this.parkSelectorProvider = parkSelectorProvider;
        this.curbTrackerProvider = curbTrackerProvider;
        this.zoneLayerProvider = zoneLayerProvider;
        this.eventBusProvider = eventBusProvider;
    }

    @Override
    public MapPresenter get() {
        MapPresenter instance = new MapPresenter(dataManagerProvider.get());
        instance.locationProvider = locationProvider.get();
        instance.carLayer = carLayerProvider.get();
        instance.signLayer = signLayerProvider.get();
        instance.bannerLayer = bannerLayerProvider.get();
        instance.connectivityLayer = connectivityLayerProvider.get();
        instance.parkSelector = parkSelectorProvider.get();
        instance.curbTracker = curbTrackerProvider.get();
        instance.zoneLayer = zoneLayerProvider.get();
        instance.eventBus = eventBusProvider.get();
        // The screen stack belongs to this presenter alone; it attaches itself in initialize.
        instance.screenStack = new MapStateController();
        return instance;
    }
}
