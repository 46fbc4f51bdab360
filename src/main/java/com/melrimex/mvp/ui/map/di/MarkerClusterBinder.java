/*
 * Sets a PlacesPresenter's eventBus field to the given RxBus, wiring the bus in from outside.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.util.RxBus;

public final class MarkerClusterBinder {
    static public void setCluster(PlacesPresenter instance,
                                        RxBus eventBus) {
        instance.eventBus = eventBus;
    }
}
