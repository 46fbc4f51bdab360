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

    /**
     * The cars reload hid the panel: the suspensions panel shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        screen.getSuspensions().refresh();
    }
}
