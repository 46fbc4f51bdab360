package com.melrimex.mvp.ui.map;

import com.melrimex.mvp.base.MvpView;

/**
 * View contract of the map screen as the screen states reach it through MapStateController;
 * MapPresenter and the map layers call MapActivity itself.
 */
public interface MapView extends MvpView {

    /**
     * Mode of the car name dialog in which the named car is parked at once (MapPresenter.addCar).
     */
    int editMode = 0;

    void clearState();

    void showParkedCarsBar();

    void showUnparkBar();
}
