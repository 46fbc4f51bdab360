package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * The state before the nearest parked car is looked up: nothing is shown yet. Once the cars
 * have loaded, the parked-cars bar shows (as on the plain map).
 */
public class InitialState extends MapState {

    @Override
    public void render(MapStateController screen) {
    }

    @Override
    public void refresh(MapStateController screen) {
        screen.getCars().onSavedCarsChecked();
    }
}
