package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A tapped sign: it alone is highlighted, and the park-start bar and park buttons show its rule.
 */
public class SignState extends MapState {
    public final ParkingRule rule;

    public SignState(ParkingRule rule) {
        this.rule = rule;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getCarMap().redrawSelectedCars();
        screen.getCarMap().refreshSignMarker(rule);
        screen.getCars().showSession(rule);
        screen.getCars().setLoading(true);
    }

    /**
     * The cars reload hid the panel: the park-start bar shows again.
     */
    @Override
    public void refresh(MapStateController screen) {
        screen.getCars().showSession(rule);
    }
}
