package com.melrimex.mvp.ui.map;

import android.os.Bundle;

import androidx.core.util.Pair;

import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.data.model.ParkingRule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View contract of the map screen: the bars, dialogs, alerts and buttons that MapPresenter, the
 * map layers and the screen states drive. Only one panel shows at a time; showing one hides the
 * one before.
 */
public interface MapView extends MvpView {

    /**
     * Mode of the car name dialog in which the named car is parked at once (MapPresenter.addCar).
     */
    int editMode = 0;

    // Alerts and progress
    void showMessage(String message);

    void showMessage(String title, String text, int showTime);

    void hideMessage(int id);

    void onSquaresUnavailable();

    void showProgress();

    void hideProgress();

    void showMessageDialog(int titleId, int textId);

    // Panels and buttons
    void clearState();

    void showBottomButtons();

    void hideClarifyButtons();

    void showDragHint(float heading);

    void setClarifyUnparkVisible(boolean show, boolean unpark);

    void showAddPlaceButtons();

    void setParkButtonsVisible(boolean visible);

    void showParkStartBar(ParkingRule rule, Date untilTime, Date cleaningNowTill, Pair<Date, Date> season);

    void showParkingInfoBar(Car car, Date repark);

    void hideParkingInfoBar();

    void showParkedCars(List<ParkingEvent> events);

    void showParkedCarsBar();

    void hideParkedCarsBar();

    void showUnparkBar();

    // Concierge offer
    void showOfferStartBar(Car car, Date park, boolean concierge);

    void resetConciergeCheckbox();

    void showOfferBar();

    void updateOfferBar(ConciergeVisit conciergeVisit, Car car, Date concierge);

    void updateOfferLayout(ConciergeVisit conciergeVisit, Car car);

    void setOfferLayoutVisible(boolean visible);

    // Places
    void showPlaces(List<ParkingPlace> places);

    void showPlacesBar();

    void dismissPlacesBar();

    void showBarPlace(ParkingPlace place);

    void showPlacesDialog(List<ParkingPlace> places);

    // Suspensions
    void showSuspensions(ArrayList<String> holidays);

    void onSuspensionsRefreshed();

    // Car dialogs
    void showStartParkingDialog(List<Car> cars);

    void showStartCarDialog(List<Car> cars);

    void showUnparkDialog(List<ParkingEvent> parkingEvents);

    void showNameCarDialog(int eventType);

    void showShareCarDialog(List<Car> cars);

    void showShareDialog(String id, Car car);

    void showShareExplanation();

    void showSaveSharedCarDialog();

    void showSharedAccountDialog();

    /**
     * The launch extras as captured at the last start.
     */
    Bundle getIntentExtras();
}
