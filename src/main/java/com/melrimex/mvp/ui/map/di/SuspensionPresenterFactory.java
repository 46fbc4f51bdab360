/*
 * Dagger factory that creates a new SuspensionPresenter on each get, with its RxBus set through
 * SuspensionPresenterMembersInjector. The provider is asked on every call, so whether the bus is
 * shared follows the provider's scope.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuspensionPresenterFactory implements Factory<SuspensionPresenter> {
  private final Provider<RxBus> preferencesProvider;

  public SuspensionPresenterFactory(Provider<RxBus> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SuspensionPresenter get() {
    SuspensionPresenter instance = new SuspensionPresenter();
    SuspensionPresenterMembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  public static SuspensionPresenterFactory create(Provider<RxBus> preferencesProvider) {
    return new SuspensionPresenterFactory(preferencesProvider);
  }
}
