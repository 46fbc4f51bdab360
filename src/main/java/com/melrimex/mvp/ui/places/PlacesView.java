/*
 * Callback the places presenter uses to hand a loaded list to the screen.
 */
package com.melrimex.mvp.ui.places;

import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.data.model.ParkingPlace;

import java.util.List;

interface PlacesView extends MvpView {

    void showPlaces(List<ParkingPlace> places);

}
