/*
 * Dagger factory whose get builds a fresh AppPreferences from the context the provider supplies at
 * call time; newInstance only wraps the provider and reads nothing yet.
 */
package com.melrimex.mvp.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferencesFactory implements Factory<AppPreferences> {
  private final Provider<Context> contextProvider;

  public AppPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPreferences get() {  return new AppPreferences(contextProvider.get());  }

  public static AppPreferencesFactory newInstance(Provider<Context> contextProvider) {    return new AppPreferencesFactory(contextProvider);  }
}
