package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * Clarifying where the selected parked car stands: the drag hint and clarify buttons over its
 * parking info bar. Cancel or save goes back to its SelectedCarState.
 */
public class AddressDetailsState extends MapState {
    public final ParkingEvent session;

    public AddressDetailsState(ParkingEvent session) {
        this.session = session;
    }

    @Override
    public void render(MapStateController screen) {
        clarifyLocation(screen, session);
    }

    /**
     * The cars reload hid the panel: the car's parking info bar shows again under the buttons.
     */
    @Override
    public void refresh(MapStateController screen) {
        if (session != null) {
            screen.getCars().onParkingChanged(session);
        }
    }
}
