/*
 * Dagger factory that builds a new DatabaseHelper on each get call, taking the context and
 * AppPreferences from their providers at that moment. Nothing here caches, so any single-instance
 * scoping has to come from the caller.
 */
package com.melrimex.mvp.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseHelperFactory implements Factory<DatabaseHelper> {
  private final Provider<Context> contextProvider;
  private final Provider<AppPreferences> prefsProvider;

  public DatabaseHelperFactory(Provider<Context> contextProvider, Provider<AppPreferences> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DatabaseHelper get() {  return new DatabaseHelper(contextProvider.get(), prefsProvider.get());  }

  public static DatabaseHelperFactory newInstance(
      Provider<Context> contextProvider, Provider<AppPreferences> prefsProvider) {    return new DatabaseHelperFactory(contextProvider, prefsProvider);  }
}
