package com.melrimex.mvp.ui.map;

import com.melrimex.mvp.ui.map.di.CarMapPresenter;
import com.melrimex.mvp.ui.map.di.CarPresenter;
import com.melrimex.mvp.ui.map.di.MapCameraPresenter;
import com.melrimex.mvp.ui.map.di.PlacesPresenter;
import com.melrimex.mvp.ui.map.di.SuspensionPresenter;
import com.melrimex.mvp.ui.map.state.MapState;

/**
 * Holds the screen state of the map (the screen stack) and draws it. A state is set first and
 * drawn on render; a state already drawn is not drawn again, so a render after an unchanged state
 * reopens no dialog. The states reach the view and the map layers through the getters here.
 */
public class MapStateController {

    private MapPresenter presenter;
    private MapState state;
    private MapState rendered;

    /**
     * Must run before the first render, after the presenter has its layers and view.
     */
    public void attach(MapPresenter presenter) {
        this.presenter = presenter;
    }

    public MapState getState() {
        return state;
    }

    /**
     * Replaces the current state without drawing it.
     */
    public void setState(MapState state) {
        this.state = state;
    }

    /**
     * Draws the current state when it is not the one drawn last.
     */
    public void render() {
        if (state != null && state != rendered) {
            rendered = state;
            state.render(this);
        }
    }

    /**
     * Same as render, as CarPresenter calls it after setting a state.
     */
    public void applyState() {
        render();
    }

    /**
     * The parked cars were reloaded (the reload hid the panel): the current state, drawn or only
     * set, shows again what it shows of them and its bar.
     */
    public void refresh() {
        if (state != null) {
            state.refresh(this);
        }
    }

    public MapView getView() {
        return presenter.getView();
    }

    public MapPresenter getPresenter() {
        return presenter;
    }

    public CarPresenter getCars() {
        return presenter.parkSelector;
    }

    public CarMapPresenter getCarMap() {
        return presenter.zoneLayer;
    }

    public PlacesPresenter getPlaces() {
        return presenter.placesLayer;
    }

    public SuspensionPresenter getSuspensions() {
        return presenter.bannerLayer;
    }

    public MapCameraPresenter getCamera() {
        return presenter.cameraLayer;
    }
}
