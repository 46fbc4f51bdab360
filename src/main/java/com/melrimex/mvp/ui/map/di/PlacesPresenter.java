/*
 * Manages saved parking places on the map screen: it loads them from ParkingRepository into
 * MapActivity, keeps one marker, and creates new places at the camera centre. attach must run
 * first to set the activity, repository and CompositeSubscription, and setMap must run before
 * addMarker or addPlace. subscribe loads the places once, reloads on each PlacesUpdatedEvent, and
 * on an empty list hides the places bar and posts EmptyPlacesEvent. addPlace creates the place,
 * refreshes the list, then posts PlaceAddedEvent with the stored copy.
 */
package com.melrimex.mvp.ui.map.di;

import androidx.core.util.Pair;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.ErrorMessages;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.List;

public class PlacesPresenter {
    public ParkingPlace selectedPlace;
    RxBus eventBus;
    private MapActivity activity;
    private ParkingRepository repository;
    /**
     * Only addPlace sets it, from the camera target, and both of its callbacks reset it to null; a
     * second addPlace before the first finishes reuses the first location.
     */
    private LatLng lastLocation;
    private Marker marker;
    private GoogleMap map;
    private Subscription placesSubscription;
    private CompositeSubscription subscriptions;

    private void loadPlaces() {
        RxUtils.unsubscribe(placesSubscription);
        // first() takes one snapshot, and the previous load is cancelled beforehand so reloads
        // never overlap.
        placesSubscription = repository.getPlacesAsync().first().subscribe(placesList -> {
            if (!placesList.isEmpty()) {
                activity.showPlaces(placesList);
            } else {
                activity.dismissPlacesBar();
                eventBus.post(new PlacesPresenter.EmptyPlacesEvent());
            }
        }, Throwable::printStackTrace);
    }

    public void addMarker(ParkingPlace place) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new com.google.android.gms.maps.model.LatLng(place.latitude, place.longitude));
        // 210 is the hue, in degrees, given to the default marker icon.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));

        // Keeps the latest marker so removeMarker can take it off the map.
        marker = map.addMarker(markerOptions);
    }

    /**
     * After this the composite is unsubscribed, and RxJava cancels anything added to it later, so
     * attach must run again before subscribe or addPlace.
     */
    public void unsubscribe() {
        if (subscriptions != null) {
            RxUtils.unsubscribe(subscriptions);
        }
        RxUtils.unsubscribe(placesSubscription);
    }

    public void attach(MapActivity activity, ParkingRepository repository) {
        this.activity = activity;
        this.repository = repository;

        subscriptions = new CompositeSubscription();
    }

    public void removeMarker() {
        if (this.marker != null) {
            this.marker.remove();
            this.marker = null;
        }
    }

    public void addPlace(String hint) {
        activity.showProgress();

        if (lastLocation == null) {
            lastLocation = map.getCameraPosition().target;
        }

        // Pair::new pairs the created place with the refresh result; added.first is the created
        // place, and its id fetches the stored copy for PlaceAddedEvent.
        subscriptions.add(repository.createPlace(hint, lastLocation.latitude, lastLocation.longitude)
                .subscribeOn(Schedulers.io())
                .flatMap(places -> repository.refreshPlaces(), Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    activity.hideProgress();
                    lastLocation = null;
                    activity.showMessage(activity.getString(R.string.place_added));
                    ParkingPlace place = repository.getSavedPlace(added.first.id);
                    eventBus.post(new PlacesPresenter.PlaceAddedEvent(place));
                }, error -> {
                    activity.hideProgress();
                    lastLocation = null;
                    activity.showMessage(activity.getString(R.string.error_occurred) +
                            ": " + ErrorMessages.getErrorMessage(activity, error));
                    error.printStackTrace();
                }));
    }

    public void showPlaceSearch() {
        activity.showAddPlaceButtons();
    }

    public void selectPlace(ParkingPlace place) {
        selectedPlace = place;
        activity.showBarPlace(place);
    }

    /**
     * A synchronous read that does nothing before attach.
     */
    public void refreshPlaces() {
        if (activity != null) {
            List<ParkingPlace> places = repository.getPlaces();
            activity.showPlaces(places);
            activity.showPlacesBar();
        }
    }

    public void subscribe() {
        loadPlaces();

        subscriptions.add(eventBus.ofType(BoilerplateApplication.PlacesUpdatedEvent.class)
                .subscribe(event -> {
                    loadPlaces();
                }, Throwable::printStackTrace)
        );
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    /**
     * Posted once a place has been created and the place list refreshed.
     */
    public static class PlaceAddedEvent {
        public ParkingPlace place;

        PlaceAddedEvent(ParkingPlace place) {
            this.place = place;
        }
    }

    public static class EmptyPlacesEvent {
    }

}
