package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Park at the sign's rule: the car to park is chosen (a single car parks at once, no car asks for
 * a name).
 */
public class PlacesSearchState extends MapState {
    public final ParkingRule rule;

    public PlacesSearchState(ParkingRule rule) {
        this.rule = rule;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getCars().loadParkings();
    }
}
