package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A running concierge offer: the offer bar (time left, minus/plus, cancel, refine) and the offer
 * layout, kept up to date by CarPresenter's 10-second check. The clarify buttons of a refine that
 * led here are hidden.
 */
public class ParkingActiveState extends MapState {
    public final ConciergeVisit summary;
    public final Car car;
    public final ParkingEvent parking;

    public ParkingActiveState(ConciergeVisit summary, Car car, ParkingEvent parking) {
        this.summary = summary;
        this.car = car;
        this.parking = parking;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getCars().dismissProgress();
        screen.getCars().onParkingUpdated(summary, car, parking);
    }

    /**
     * The cars reload hid the panel: the offer bar shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        screen.getCars().onParkingUpdated(summary, car, parking);
    }
}
