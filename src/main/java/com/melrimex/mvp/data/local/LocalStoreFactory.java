/*
 * Dagger factory that builds a new LocalStore from the DatabaseHelper the provider supplies each
 * time get() is called.
 */
package com.melrimex.mvp.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalStoreFactory implements Factory<LocalStore> {
    private final Provider<DatabaseHelper> provider;

    public LocalStoreFactory(Provider<DatabaseHelper> provider) {
        this.provider = provider;
    }

    @Override
    public LocalStore get() {
        return new LocalStore(provider.get());
    }

    /**
     * Static entry point that only wraps the constructor.
     */
    public static LocalStoreFactory create(Provider<DatabaseHelper> provider) {
        return new LocalStoreFactory(provider);
    }
}
