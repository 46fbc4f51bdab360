package com.melrimex.mvp.data.local;

import d.a.b_2;

import e.a.a_2;

/**
 * Each get builds a new LocalStore from the provider's DatabaseHelper; nothing is cached here.
 */
public final class LocalStoreFactory implements b_2<LocalStore> {
    private final a_2<DatabaseHelper> provider;

    public LocalStoreFactory(a_2<DatabaseHelper> provider) {
        this.provider = provider;
    }

    @Override
    public LocalStore get() {
        return new LocalStore(provider.get());
    }

    public static LocalStoreFactory create(a_2<DatabaseHelper> provider) {
        return new LocalStoreFactory(provider);
    }
}
