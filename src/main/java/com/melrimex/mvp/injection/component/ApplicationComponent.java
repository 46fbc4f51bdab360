/*
 * Builds the application's object graph in its constructor without building any of the bound
 * objects: each DoubleCheck provider makes its value on the first get and returns that same value
 * afterwards. The first call to parkingRepository() therefore pulls in the preferences, database
 * helper, local store, bus and both API clients it depends on. The services' inject methods hand
 * each service the shared repository, or the shared bus in the parked-cars service's case.
 */
package com.melrimex.mvp.injection.component;

import android.app.Application;
import android.content.Context;

import com.melrimex.mvp.data.CarsSyncService;
import com.melrimex.mvp.data.CarsSyncServiceInjector;
import com.melrimex.mvp.data.DataManagerFactory;
import com.melrimex.mvp.data.HolidaysSyncService;
import com.melrimex.mvp.data.HolidaysSyncServiceInjector;
import com.melrimex.mvp.data.MyFirebaseMessagingService;
import com.melrimex.mvp.data.MyFirebaseMessagingServiceInjector;
import com.melrimex.mvp.data.ParkedCarsService;
import com.melrimex.mvp.data.ParkedCarsServiceInjector;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.SignsSyncService;
import com.melrimex.mvp.data.SignsSyncServiceInjector;
import com.melrimex.mvp.data.SyncService;
import com.melrimex.mvp.data.SyncServiceInjector;
import com.melrimex.mvp.data.local.AppPreferences;
import com.melrimex.mvp.data.local.AppPreferencesFactory;
import com.melrimex.mvp.data.local.DatabaseHelper;
import com.melrimex.mvp.data.local.DatabaseHelperFactory;
import com.melrimex.mvp.data.local.LocalStore;
import com.melrimex.mvp.data.local.LocalStoreFactory;
import com.melrimex.mvp.data.remote.FreeParkApi;
import com.melrimex.mvp.data.remote.RibotApi;
import com.melrimex.mvp.util.RxBus;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * The application-wide component, wired by hand from the app's Dagger-style factories. Every
 * binding here is a singleton of the app (DoubleCheck): one AppPreferences, DatabaseHelper,
 * LocalStore, RxBus, API client and ParkingRepository. The activities' components reach the
 * repository and the bus through the getters; the services get theirs through inject().
 */
public class ApplicationComponent {
    private final Provider<Context> contextProvider;
    private final Provider<AppPreferences> preferencesProvider;
    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final Provider<LocalStore> localStoreProvider;
    private final Provider<RxBus> eventBusProvider;
    private final Provider<FreeParkApi> freeParkApiProvider;
    private final Provider<RibotApi> ribotApiProvider;
    private final Provider<ParkingRepository> parkingRepositoryProvider;

    public ApplicationComponent(Application application) {
        // Wraps the Application itself, so every consumer of Context receives the application
        // context and never an activity.
        contextProvider = InstanceFactory.<Context>create(application);
        // Order matters: each provider takes the ones assigned above it, and Java rejects reading
        // a final field before its assignment, so a dependency has to be assigned before anything
        // that takes it.
        preferencesProvider = DoubleCheck.provider(new AppPreferencesFactory(contextProvider));
        databaseHelperProvider = DoubleCheck.provider(DatabaseHelperFactory.newInstance(contextProvider, preferencesProvider));
        localStoreProvider = DoubleCheck.provider(LocalStoreFactory.create(databaseHelperProvider));
        // The casts give the method references the Provider target type that the generic
        // DoubleCheck.provider needs to infer its type argument.
        eventBusProvider = DoubleCheck.provider((Provider<RxBus>) RxBus::new);
        freeParkApiProvider = DoubleCheck.provider((Provider<FreeParkApi>) FreeParkApi.FreeParkServiceFactory::create);
        ribotApiProvider = DoubleCheck.provider((Provider<RibotApi>) RibotApi.RibotServiceFactory::create);
        // The repository is the widest binding: six providers feed it, so its first get builds
        // every singleton here that is not built yet.
        parkingRepositoryProvider = DoubleCheck.provider(DataManagerFactory.create(ribotApiProvider,
                preferencesProvider, localStoreProvider, freeParkApiProvider, eventBusProvider, contextProvider));
    }

    /**
     * Every call returns the same repository; only the first call constructs it.
     */
    public ParkingRepository parkingRepository() {
        return parkingRepositoryProvider.get();
    }

    public RxBus eventBus() {
        return eventBusProvider.get();
    }

    public void inject(CarsSyncService service) {
        CarsSyncServiceInjector.inject(service, parkingRepository());
    }

    public void inject(HolidaysSyncService service) {
        HolidaysSyncServiceInjector.inject(service, parkingRepository());
    }

    public void inject(SignsSyncService service) {
        SignsSyncServiceInjector.inject(service, parkingRepository());
    }

    public void inject(SyncService service) {
        SyncServiceInjector.inject(service, parkingRepository());
    }

    public void inject(MyFirebaseMessagingService service) {
        MyFirebaseMessagingServiceInjector.inject(service, parkingRepository());
    }

    /**
     * Unlike the other services, this one receives the RxBus rather than the repository.
     */
    public void inject(ParkedCarsService service) {
        ParkedCarsServiceInjector.inject(service, eventBus());
    }
}
