/*
 * Keeps one presenter per screen type for as long as this component is kept, and makes a new
 * ActivityComponent for each activity instance that asks for one. It is made through its builder,
 * which requires the ApplicationComponent; the repository and bus providers simply forward to that
 * component, so every presenter here shares the application's single repository. Nothing is
 * constructed until an ActivityComponent injects a screen, and then the scoped provider builds
 * that screen's presenter once.
 */
package com.melrimex.mvp.injection.component;

import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.injection.module.ActivityModule;
import com.melrimex.mvp.ui.calendar.CalendarPresenter;
import com.melrimex.mvp.ui.calendar.CalendarPresenterFactory;
import com.melrimex.mvp.ui.cars.CarsPresenter;
import com.melrimex.mvp.ui.cars.CarsPresenterFactory;
import com.melrimex.mvp.ui.main.MainPresenter;
import com.melrimex.mvp.ui.main.MainPresenter_Factory;
import com.melrimex.mvp.ui.places.PlacesPresenter;
import com.melrimex.mvp.ui.places.PlacesPresenter_Factory;
import com.melrimex.mvp.ui.reset_password.ResetPasswordPresenter;
import com.melrimex.mvp.ui.reset_password.ResetPasswordPresenter_Factory;
import com.melrimex.mvp.ui.settings.SettingsPresenterFactory;
import com.melrimex.mvp.ui.sign_in.SignInPresenter;
import com.melrimex.mvp.ui.sign_in.SignInPresenterFactory;
import com.melrimex.mvp.ui.sign_up.SignUpPresenter;
import com.melrimex.mvp.ui.sign_up.SignUpPresenterFactory;
import com.melrimex.mvp.util.RxBus;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Hand-written in the shape of Dagger's generated component. The presenters are scoped to this
 * component (DoubleCheck), so a recreated activity gets back the presenter, and its state, it had
 * before; the application's bindings come from the ApplicationComponent.
 */
public final class DaggerConfigPersistentComponent implements ConfigPersistentComponent {

    final ApplicationComponent applicationComponent;
    final Provider<ParkingRepository> parkingRepositoryProvider;
    final Provider<RxBus> eventBusProvider;

    final Provider<MainPresenter> mainPresenterProvider;
    final Provider<PlacesPresenter> placesPresenterProvider;
    final Provider<ResetPasswordPresenter> resetPasswordPresenterProvider;
    final Provider<SignInPresenter> signInPresenterProvider;
    /** Raw: SettingsPresenter is package-private, and its injector takes an Object. */
    @SuppressWarnings("rawtypes")
    final Provider settingsPresenterProvider;
    final Provider<SignUpPresenter> signUpPresenterProvider;
    final Provider<CalendarPresenter> calendarPresenterProvider;
    final Provider<CarsPresenter> carsPresenterProvider;

    @SuppressWarnings({"unchecked", "rawtypes"})
    private DaggerConfigPersistentComponent(ConfigPersistentComponentBuilder builder) {
        applicationComponent = builder.applicationComponent;
        // Method references rather than DoubleCheck: the application component already returns a
        // single repository and bus, so forwarding each get is enough.
        parkingRepositoryProvider = applicationComponent::parkingRepository;
        eventBusProvider = applicationComponent::eventBus;

        // Each presenter is created on the first get, from its screen's inject call, and reused on
        // every later get while this component lives.
        mainPresenterProvider = DoubleCheck.provider(MainPresenter_Factory.create(parkingRepositoryProvider));
        placesPresenterProvider = DoubleCheck.provider(PlacesPresenter_Factory.create(parkingRepositoryProvider));
        resetPasswordPresenterProvider = DoubleCheck.provider(ResetPasswordPresenter_Factory.create(parkingRepositoryProvider));
        signInPresenterProvider = DoubleCheck.provider(SignInPresenterFactory.create(parkingRepositoryProvider));
        // The cast drops the factory's type so that the raw field can hold the result.
        settingsPresenterProvider = DoubleCheck.provider((Provider) SettingsPresenterFactory.create(parkingRepositoryProvider));
        signUpPresenterProvider = DoubleCheck.provider(SignUpPresenterFactory.create(parkingRepositoryProvider));
        calendarPresenterProvider = DoubleCheck.provider(CalendarPresenterFactory.create(parkingRepositoryProvider));
        carsPresenterProvider = DoubleCheck.provider(CarsPresenterFactory.create(parkingRepositoryProvider));
    }

    public static ConfigPersistentComponentBuilder builder() {
        return new ConfigPersistentComponentBuilder();
    }

    @Override
    public ActivityComponent activityComponent(ActivityModule activityModule) {
        // A new ActivityComponent on every call, all of them reading the same presenter providers;
        // a null module throws NullPointerException here rather than later in the map screen's
        // injection.
        return new ActivityComponent(this, Preconditions.checkNotNull(activityModule));
    }

    public static final class ConfigPersistentComponentBuilder {
        private ApplicationComponent applicationComponent;

        private ConfigPersistentComponentBuilder() {
        }

        public ConfigPersistentComponentBuilder applicationComponent(ApplicationComponent applicationComponent) {
            // checkNotNull throws NullPointerException on null, so a null component fails at this
            // call instead of at build().
            this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
            return this;
        }

        public ConfigPersistentComponent build() {
            // Throws IllegalStateException naming ApplicationComponent when applicationComponent()
            // was never called on this builder.
            Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
            return new DaggerConfigPersistentComponent(this);
        }
    }
}
