package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * The state before the nearest parked car is looked up: nothing is shown yet.
 */
public class InitialState extends MapState {

    @Override
    public void render(MapStateController screen) {
    }
}
