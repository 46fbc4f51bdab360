package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Refining where the car of the running offer stands: the drag hint and clarify buttons over the
 * offer bar. Cancel or save goes back to its ParkingActiveState.
 */
public class ActiveCarDetailsState extends MapState {
    public final ConciergeVisit summary;
    public final Car car;
    public final ParkingEvent parking;

    public ActiveCarDetailsState(ConciergeVisit summary, Car car, ParkingEvent parking) {
        this.summary = summary;
        this.car = car;
        this.parking = parking;
    }

    @Override
    public void render(MapStateController screen) {
        clarifyLocation(screen, parking);
    }
}
