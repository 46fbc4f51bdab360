package com.melrimex.mvp.ui.map.state;

import com.melrimex.mvp.ui.map.MapStateController;

/**
 * A shared-account link (t=a): the dialog that asks to use the shared account.
 */
public class LoginLinkState extends MapState {

    @Override
    public void render(MapStateController screen) {
        screen.getCars().showEmptyState();
    }
}
