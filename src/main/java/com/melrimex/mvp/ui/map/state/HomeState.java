package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * The plain map: no panel, clarify or park buttons, no highlighted sign or place marker, every
 * parked car shown, and the parked-cars bar when there are cars.
 */
public class HomeState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getView().clearState();
        screen.getCars().dismissProgress();
        screen.getCars().setLoading(false);
        screen.getCarMap().redrawSelectedCars();
        screen.getPlaces().removeMarker();
        screen.getCarMap().setFilter(0);
        screen.getCars().onSavedCarsChecked();
    }

    @Override
    public void refresh(MapStateController screen) {
        screen.getCars().onSavedCarsChecked();
    }
}
