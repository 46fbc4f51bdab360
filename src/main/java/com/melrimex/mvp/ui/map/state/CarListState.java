package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Every parked car: all clusters on the map and the bar of parked cars to pick one from.
 */
public class CarListState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getCarMap().setFilter(0);
        screen.getView().showParkedCarsBar();
    }

    @Override
    public void refresh(MapStateController screen) {
        screen.getView().showParkedCarsBar();
    }
}
