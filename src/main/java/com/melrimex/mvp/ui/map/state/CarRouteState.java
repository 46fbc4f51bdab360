package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A parked car focused for a concierge offer: the offer start bar (its durations), with only its
 * cluster shown and the camera brought to it when recentering. The clarify or add-place buttons
 * that led here are hidden.
 */
public class CarRouteState extends MapState {
    public final Car car;
    public final ParkingEvent session;
    public final boolean recentering;

    public CarRouteState(Car car, ParkingEvent session, boolean recentering) {
        this.car = car;
        this.session = session;
        this.recentering = recentering;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getCars().dismissProgress();
        screen.getCarMap().setFilter(session.id);
        if (recentering && session.rule != null) {
            screen.getCars().selectParking(session, false, true);
        }
        screen.getCars().openCar(car, false);
    }

    /**
     * The cars reload hid the panel: the offer start bar shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        screen.getCars().openCar(car, false);
    }
}
