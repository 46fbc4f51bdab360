package com.melrimex.mvp.ui.main;

import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.util.RxUtils;

import i.j_2;

import java.util.List;

public class MainPresenter extends BasePresenter<MainView> {

    private final ParkingRepository repository;
    private j_2 subscription;

    public MainPresenter(ParkingRepository repository) {
        this.repository = repository;
    }

    @Override
    public void detachView() {
        super.detachView();
        // The subscription is still null if loadRibots never ran.
        if (subscription != null) {
            subscription.c();
        }
    }

    @Override
    public void attachView(MainView mvpView) {
        super.attachView(mvpView);
    }

    public void loadRibots() {
        this.checkViewAttached();
        // Drops any earlier subscription so that repeated loads do not deliver results twice.
        RxUtils.unsubscribe(subscription);
        subscription = repository.getPlaces().C(i.k.c.a_2.b())
                .P(i.q.a_2.d()).L(new i.i_2<List<Ribot>>() {

                    @Override public void f(List<Ribot> ribots) {
                        // An empty list goes to showEmptyState and never reaches showRibots.
                        if (ribots.isEmpty()) {
                            getView().showEmptyState();
                        } else {
                            getView().showRibots(ribots);
                        }
                    }

                    @Override public void e(Throwable e) {
                        getView().showError();
                        j.a.a_2.c(e, "There was an error loading the ribots.");
                    }

                    @Override public void b() {}
                });
    }
}
