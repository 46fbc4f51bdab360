package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Park a new car at the sign's rule: the dialog that names the car.
 */
public class SignDetailsState extends MapState {
    public final ParkingRule rule;

    public SignDetailsState(ParkingRule rule) {
        this.rule = rule;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getCars().showNoParkings();
    }
}
