/*
 * Loads the ribot list from ParkingRepository on an IO thread and hands it to the attached
 * MainView on the main thread, routing empty lists, non-empty lists and errors to separate view
 * methods. One subscription is kept, so a new load or detaching the view cancels the previous one.
 */
package com.melrimex.mvp.ui.main;

import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.util.RxUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

import java.util.List;

public class MainPresenter extends BasePresenter<MainView> {

    private final ParkingRepository repository;
    private Subscription subscription;

    public MainPresenter(ParkingRepository repository) {
        this.repository = repository;
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unsubscribing here stops a load still in flight from calling back into a view that is
        // gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void attachView(MainView mvpView) {
        super.attachView(mvpView);
    }

    public void loadRibots() {
        this.checkViewAttached();
        // Cancels any earlier load so repeated calls don't each deliver results to the view.
        RxUtils.unsubscribe(subscription);
        subscription = repository.getRibots().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<List<Ribot>>() {

                    @Override public void onNext(List<Ribot> ribots) {
                        if (ribots.isEmpty()) {
                            getView().showEmptyState();
                        } else {
                            getView().showRibots(ribots);
                        }
                    }

                    @Override public void onError(Throwable e) {
                        getView().showError();
                        Timber.e(e, "There was an error loading the ribots.");
                    }

                    @Override public void onCompleted() {}
                });
    }
}
