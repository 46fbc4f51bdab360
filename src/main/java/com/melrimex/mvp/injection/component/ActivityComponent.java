/*
 * Hands each screen its presenter when the screen calls the matching inject method from onCreate.
 * Most presenters come from the parent's scoped providers, so a screen recreated under the same
 * config-persistent component receives the instance it had before. The map screen is the
 * exception: its presenter and layer objects are built afresh on each inject call, and its
 * location client comes from this activity's module. Injection must happen before the screen
 * touches its presenter field, which is null until then.
 */
package com.melrimex.mvp.injection.component;

import com.melrimex.mvp.injection.module.ActivityModule;
import com.melrimex.mvp.ui.calendar.CalendarActivity;
import com.melrimex.mvp.ui.calendar.CalendarActivityInjector;
import com.melrimex.mvp.ui.cars.CarsActivity;
import com.melrimex.mvp.ui.cars.CarsActivityInjector;
import com.melrimex.mvp.ui.main.MainActivity;
import com.melrimex.mvp.ui.main.MainPresenterInjector;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.ui.map.MapActivityInjector;
import com.melrimex.mvp.ui.map.MapPresenter_Factory;
import com.melrimex.mvp.ui.map.di.CarMapPresenter;
import com.melrimex.mvp.ui.map.di.CarPresenter;
import com.melrimex.mvp.ui.map.di.CarPresenterFactory;
import com.melrimex.mvp.ui.map.di.LocationPresenter;
import com.melrimex.mvp.ui.map.di.LocationPresenterFactory;
import com.melrimex.mvp.ui.map.di.MapCameraPresenter;
import com.melrimex.mvp.ui.map.di.MapFragmentFactory;
import com.melrimex.mvp.ui.map.di.MapPresenterFactory;
import com.melrimex.mvp.ui.map.di.MapViewPresenterFactory;
import com.melrimex.mvp.ui.map.di.PlacesPresenterFactory;
import com.melrimex.mvp.ui.map.di.SquarePresenter;
import com.melrimex.mvp.ui.map.di.SquarePresenterFactory;
import com.melrimex.mvp.ui.map.di.SuspensionPresenter;
import com.melrimex.mvp.ui.map.di.SuspensionPresenterFactory;
import com.melrimex.mvp.ui.places.PlacesActivity;
import com.melrimex.mvp.ui.places.PlacesActivityInjector;
import com.melrimex.mvp.ui.reset_password.ResetPasswordActivity;
import com.melrimex.mvp.ui.reset_password.ResetPasswordActivityInjector;
import com.melrimex.mvp.ui.settings.SettingsActivity;
import com.melrimex.mvp.ui.settings.SettingsActivityInjector;
import com.melrimex.mvp.ui.sign_in.SignInActivity;
import com.melrimex.mvp.ui.sign_in.SignInActivityInjector;
import com.melrimex.mvp.ui.sign_up.SignUpActivity;
import com.melrimex.mvp.ui.sign_up.SignUpActivityInjector;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Component of one activity instance, made by the ConfigPersistentComponent with that activity's
 * module. Hand-written in the shape of Dagger's generated subcomponent: each inject method hands
 * the screen its config-persistent presenter through the screen's injector.
 */
public class ActivityComponent {

    /**
     * Source of the shared presenters and of the application's bus and repository providers;
     * several ActivityComponents may share one parent across an activity's recreations.
     */
    protected final DaggerConfigPersistentComponent parent;
    /**
     * Used only by the map screen, for its Play services client.
     */
    protected final ActivityModule activityModule;

    ActivityComponent(DaggerConfigPersistentComponent parent, ActivityModule activityModule) {
        this.parent = parent;
        this.activityModule = activityModule;
    }

    /**
     * The screen calls this before attachView; the presenter obtained here keeps whatever state it
     * gathered for an earlier instance of the screen.
     */
    public void inject(MainActivity activity) {
        MainPresenterInjector.inject(activity, parent.mainPresenterProvider.get());
    }

    public void injectPlaces(PlacesActivity activity) {
        PlacesActivityInjector.injectPresenter(activity, parent.placesPresenterProvider.get());
    }

    public void inject(SignInActivity activity) {
        SignInActivityInjector.injectPresenter(activity, parent.signInPresenterProvider.get());
    }

    public void injectResetPassword(ResetPasswordActivity activity) {
        ResetPasswordActivityInjector.injectPresenter(activity, parent.resetPasswordPresenterProvider.get());
    }

    public void inject(SettingsActivity activity) {
        SettingsActivityInjector.injectPresenter(activity, parent.settingsPresenterProvider.get());
    }

    public void inject(SignUpActivity activity) {
        SignUpActivityInjector.injectPresenter(activity, parent.signUpPresenterProvider.get());
    }

    public void inject(CalendarActivity activity) {
        CalendarActivityInjector.injectPresenter(activity, parent.calendarPresenterProvider.get());
    }

    public void inject(CarsActivity activity) {
        CarsActivityInjector.injectPresenter(activity, parent.carsPresenterProvider.get());
    }

    /**
     * The map screen gets a presenter of its own with its layers, one instance of each per screen
     * (DoubleCheck): every layer that holds another holds that same instance.
     */
    public void inject(MapActivity activity) {
        // Built in dependency order, because each factory takes providers made on the lines above:
        // location comes first, and cars comes last because it needs five of them. DoubleCheck
        // delays each construction until the first get, which happens through the presenter built
        // below.
        Provider<LocationPresenter> location = DoubleCheck.provider(LocationPresenterFactory.create(parent.eventBusProvider));
        Provider<MapCameraPresenter> camera = DoubleCheck.provider(MapPresenterFactory.create(parent.eventBusProvider, location));
        Provider<SquarePresenter> squares = DoubleCheck.provider(SquarePresenterFactory.create(parent.eventBusProvider, camera, parent.parkingRepositoryProvider));
        Provider<CarMapPresenter> carMap = DoubleCheck.provider(MapFragmentFactory.create(camera, squares, parent.eventBusProvider));
        Provider<SuspensionPresenter> suspensions = DoubleCheck.provider(SuspensionPresenterFactory.create(parent.eventBusProvider));
        Provider<CarPresenter> cars = DoubleCheck.provider(CarPresenterFactory.create(parent.eventBusProvider, carMap, location, suspensions, squares, camera));
        // The presenter factory is used once and its get() is called at once, so the map presenter
        // is not scoped to any component, and a recreated map screen gets a new presenter and new
        // layers. The places presenter factory and the map view presenter instance are passed
        // without DoubleCheck.
        MapActivityInjector.injectPresenter(activity, new MapPresenter_Factory(parent.parkingRepositoryProvider, camera,
                PlacesPresenterFactory.create(parent.eventBusProvider), MapViewPresenterFactory.getInstance(), suspensions, location, cars, squares, carMap,
                parent.eventBusProvider).get());
        // Each injection builds a fresh client through the module, separate from any client an
        // earlier instance of the screen held.
        MapActivityInjector.injectApiClient(activity, activityModule.provideGoogleApiClient());
    }
}
