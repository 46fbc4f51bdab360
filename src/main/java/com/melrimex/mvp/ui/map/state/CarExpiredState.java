package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Refining where the car of the offer start bar stands: the drag hint and clarify buttons over
 * that bar. Cancel or save goes back to a CarRouteState with the same recentering.
 */
public class CarExpiredState extends MapState {
    public final Car car;
    public final ParkingEvent session;
    public final boolean recentering;

    public CarExpiredState(Car car, ParkingEvent session, boolean recentering) {
        this.car = car;
        this.session = session;
        this.recentering = recentering;
    }

    @Override
    public void render(MapStateController screen) {
        clarifyLocation(screen, session);
    }
}
