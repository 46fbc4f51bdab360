package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A parked car selected: the camera goes to it, only its cluster is shown, and its parking info
 * bar and the clarify-or-unpark prompt show.
 */
public class SelectedCarState extends MapState {
    public final ParkingEvent selection;
    public final boolean updateMarker;
    /**
     * Passed on as selectParking's isSilent: true also resets the zoom.
     */
    public final boolean animate;

    public SelectedCarState(ParkingEvent selection, boolean updateMarker, boolean animate) {
        this.selection = selection;
        this.updateMarker = updateMarker;
        this.animate = animate;
    }

    @Override
    public void render(MapStateController screen) {
        if (selection == null) {
            return;
        }
        screen.getCars().setLoading(false);
        screen.getCarMap().redrawSelectedCars();
        screen.getCarMap().setFilter(selection.id);
        screen.getCars().selectParking(selection, updateMarker, animate);
        screen.getCars().onParkingChanged(selection);
        // A silent re-apply after the cars reload (both flags false) does not ask again.
        screen.getCars().setClarifyUnparkVisible(updateMarker || animate, true);
    }

    /**
     * The cars reload hid the panel: the selected car's info bar shows again (no prompt, no
     * camera move).
     */
    @Override
    public void refresh(MapStateController screen) {
        if (selection != null) {
            screen.getCars().onParkingChanged(selection);
        }
    }
}
