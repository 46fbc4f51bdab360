package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Adding a place at the map centre while a parked car is selected: the name field and its save
 * and cancel buttons. A saved place leads back to that car.
 */
public class CarInfoState extends MapState {
    public final Car car;
    public final ParkingEvent session;

    public CarInfoState(Car car, ParkingEvent session) {
        this.car = car;
        this.session = session;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getPlaces().showPlaceSearch();
    }
}
