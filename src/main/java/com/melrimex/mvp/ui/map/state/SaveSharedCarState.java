package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A shared-car link (t=s): the car is kept as pending and, when signed in, the save dialog opens.
 */
public class SaveSharedCarState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getPresenter().handleLaunchUri();
    }
}
