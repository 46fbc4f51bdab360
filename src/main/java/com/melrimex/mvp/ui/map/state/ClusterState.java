package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

import java.util.Set;

/**
 * A tapped cluster of parked cars: the dialog to pick one of its cars.
 */
public class ClusterState extends MapState {
    public final Set<Integer> ids;

    public ClusterState(Set<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public void render(MapStateController screen) {
        screen.getView().showUnparkBar();
        screen.getCars().showCarsByIds(ids);
    }
}
