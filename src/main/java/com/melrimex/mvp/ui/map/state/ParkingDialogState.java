package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * The parking suspensions (ASP) panel, rebuilt from the synced holidays.
 */
public class ParkingDialogState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getSuspensions().refresh();
    }
}
