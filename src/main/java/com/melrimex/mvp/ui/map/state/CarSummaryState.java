package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * The offer start bar of a parked car with the concierge box ticked; as in a CarRouteState, an
 * offer made from it opens the offer bar.
 */
public class CarSummaryState extends CarRouteState {

    public CarSummaryState(Car car, ParkingEvent session) {
        super(car, session, false);
    }

    @Override
    public void render(MapStateController screen) {
        screen.getCars().openCar(car, true);
    }

    /**
     * The cars reload hid the panel: the offer start bar shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        screen.getCars().openCar(car, true);
    }
}
