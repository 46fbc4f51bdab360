package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

import d.a.b_2;

import e.a.a_2;

/**
 * Creates a new SuspensionPresenter on each get() with only the RxBus set. start must supply the
 * activity and repository before any refresh does anything.
 */
public final class SuspensionPresenterFactory implements b_2<SuspensionPresenter> {
  private final a_2<RxBus> preferencesProvider;

  public SuspensionPresenterFactory(a_2<RxBus> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public SuspensionPresenter get() {
    SuspensionPresenter instance = new SuspensionPresenter();
    SuspensionPresenterMembersInjector.injectPreferences(instance, preferencesProvider.get());
    return instance;
  }

  public static SuspensionPresenterFactory create(a_2<RxBus> preferencesProvider) {
    return new SuspensionPresenterFactory(preferencesProvider);
  }
}
