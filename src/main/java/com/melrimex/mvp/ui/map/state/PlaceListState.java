package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * The bar of saved places, without a place marker.
 */
public class PlaceListState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getPlaces().removeMarker();
        screen.getPlaces().refreshPlaces();
    }

    /**
     * The cars reload hid the panel: the places bar shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        screen.getPlaces().refreshPlaces();
    }
}
