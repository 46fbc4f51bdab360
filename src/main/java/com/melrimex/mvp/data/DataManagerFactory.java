/*
 * Builds a ParkingRepository each time get() is called. Four providers supply its constructor
 * arguments. Two more supply the event bus and the Android context, which DataManagerInjector
 * writes into fields after construction. The static create method only wraps the constructor, so
 * callers can hold the factory and draw repositories from it on demand.
 */
package com.melrimex.mvp.data;

import android.content.Context;

import com.melrimex.mvp.data.local.AppPreferences;
import com.melrimex.mvp.data.local.LocalStore;
import com.melrimex.mvp.data.remote.FreeParkApi;
import com.melrimex.mvp.data.remote.RibotApi;
import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataManagerFactory implements Factory<ParkingRepository> {
    private final Provider<RibotApi> localProvider;
    private final Provider<AppPreferences> remoteProvider;
    private final Provider<LocalStore> preferencesProvider;
    private final Provider<FreeParkApi> databaseProvider;
    private final Provider<RxBus> settingsProvider;
    private final Provider<Context> contextProvider;

    public DataManagerFactory(Provider<RibotApi> localProvider, Provider<AppPreferences> remoteProvider, Provider<LocalStore> preferencesProvider, Provider<FreeParkApi> databaseProvider, Provider<RxBus> settingsProvider, Provider<Context> contextProvider) {
        this.localProvider = localProvider;
        this.remoteProvider = remoteProvider;
        this.preferencesProvider = preferencesProvider;
        this.databaseProvider = databaseProvider;
        this.settingsProvider = settingsProvider;
        this.contextProvider = contextProvider;
    }

    public static DataManagerFactory create(Provider<RibotApi> localProvider, Provider<AppPreferences> remoteProvider, Provider<LocalStore> preferencesProvider, Provider<FreeParkApi> databaseProvider, Provider<RxBus> settingsProvider, Provider<Context> contextProvider) {
        return new DataManagerFactory(localProvider, remoteProvider, preferencesProvider, databaseProvider, settingsProvider, contextProvider);
    }

    public ParkingRepository get() {
        // Match the provider fields to constructor arguments by type, not by name: localProvider
        // yields the RibotApi, remoteProvider the AppPreferences, preferencesProvider the
        // LocalStore and databaseProvider the FreeParkApi.
        ParkingRepository instance = new ParkingRepository(this.localProvider.get(), this.remoteProvider.get(), this.preferencesProvider.get(), this.databaseProvider.get());
        // The event bus and context are injected only after the constructor returns, so the
        // constructor cannot use them. Each get() builds a new repository and calls every provider
        // once.
        DataManagerInjector.injectSettings(instance, this.settingsProvider.get());
        DataManagerInjector.injectContext(instance, this.contextProvider.get());
        return instance;
    }
}
