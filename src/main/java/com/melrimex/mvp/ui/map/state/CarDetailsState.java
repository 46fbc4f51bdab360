package com.melrimex.mvp.ui.map.state;

import com.google.android.gms.maps.model.LatLng;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A saved place: its bar, its marker (the only place marker) and the camera on it.
 */
public class CarDetailsState extends MapState {
    public final ParkingPlace place;

    public CarDetailsState(ParkingPlace place) {
        this.place = place;
    }

    @Override
    public void render(MapStateController screen) {
        if (place == null) {
            return;
        }
        screen.getPlaces().removeMarker();
        screen.getPlaces().selectPlace(place);
        screen.getPlaces().addMarker(place);
        screen.getCamera().moveCamera(new LatLng(place.latitude, place.longitude), false);
    }

    /**
     * The cars reload hid the panel: the place bar shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        if (place != null) {
            screen.getPlaces().selectPlace(place);
        }
    }
}
