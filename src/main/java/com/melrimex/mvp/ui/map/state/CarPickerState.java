package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Several parked cars and no running offer: the dialog to pick the car an offer is for.
 */
public class CarPickerState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getCars().showCars();
    }
}
