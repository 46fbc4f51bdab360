package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * One screen state of the map: what its bars, dialogs and map layers show. MapStateController
 * draws a state once when it becomes current, and asks the current state to refresh when the
 * parked cars are reloaded.
 */
public abstract class MapState {

    public abstract void render(MapStateController screen);

    /**
     * Most states keep what they show; those with a bar (hidden by the cars reload) show it again.
     */
    public void refresh(MapStateController screen) {
    }

    /**
     * Starts clarifying where a parked car stands: the camera goes to the car, keeping the zoom,
     * and the drag hint and clarify buttons show the car turned as its map icon is.
     */
    static void clarifyLocation(MapStateController screen, ParkingEvent session) {
        if (session == null || session.rule == null) {
            return;
        }
        screen.getCars().selectParking(session, false, false);
        int carAngle = session.rule.duration;
        if (carAngle >= 90) carAngle += 180;
        screen.getCars().setMapZoom(carAngle);
    }
}
