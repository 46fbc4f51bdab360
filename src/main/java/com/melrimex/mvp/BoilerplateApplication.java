package com.melrimex.mvp;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.places.api.model.Place;
import com.melrimex.mvp.injection.component.ApplicationComponent;

/**
 * The application: holds the application component (one ParkingRepository, RxBus and LocalStore
 * for the whole app) and defines the events posted on the RxBus.
 */
public class BoilerplateApplication extends Application {
    private ApplicationComponent applicationComponent;

    public static BoilerplateApplication get(Context context) {
        return (BoilerplateApplication) context.getApplicationContext();
    }

    /**
     * The application context, for intents and receivers that must outlive a screen.
     */
    public static Context getAppContext(Context context) {
        return context.getApplicationContext();
    }

    public ApplicationComponent getComponent() {
        if (applicationComponent == null) {
            applicationComponent = new ApplicationComponent(this);
        }
        return applicationComponent;
    }

    /** The user's cars (and their parks and followers) were synced into the database. */
    public static class CarsUpdatedEvent {
    }

    /** The concierge offers were synced into the database. */
    public static class OffersUpdatedEvent {
    }

    /** The saved places were synced into the database. */
    public static class PlacesUpdatedEvent {
    }

    /** The holidays (parking suspensions) were synced. */
    public static class ParkingUpdatedEvent {
    }

    /** New squares content was saved and the cached signs dropped. */
    public static class ContentUpdatedEvent {
    }

    /** The account changed (logout or a shared account) and its data was synced. */
    public static class LogoutCompleteEvent {
    }

    /** A parked car's time ran out (the parking alarm fired): the cars are reloaded. */
    public static class ParkedCarsEvent {
    }

    /** The network came back. */
    public static class ConnectivityChangedEvent {
    }

    /** A place was picked in the places search; the camera moves to it. */
    public static class PlaceSelectedEvent {
        public final Place place;

        public PlaceSelectedEvent(Place place) {
            this.place = place;
        }
    }
}
