/*
 * Loads the cars list, with each car's park, from the repository and shows it on the attached
 * view. Results arrive on the main thread, and the presenter keeps getting them until the next
 * load or until detach.
 */
package com.melrimex.mvp.ui.cars;

import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.RxUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Follows the cars table (with each car's park) for the cars screen.
 */
public class CarsPresenter extends BasePresenter<CarsActivity> {

    private final ParkingRepository repository;
    private Subscription subscription;

    CarsPresenter(ParkingRepository repository) {
        this.repository = repository;
    }

    void loadCars() {
        checkViewAttached();
        // Drops the previous load first, so calling loadCars again never leaves two streams
        // writing to the view.
        RxUtils.unsubscribe(subscription);
        subscription = repository.loadCarsWithNames()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cars -> getView().showCars(cars), Throwable::printStackTrace);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Stops the stream so later results cannot reach a detached view.
        RxUtils.unsubscribe(subscription);
    }
}
