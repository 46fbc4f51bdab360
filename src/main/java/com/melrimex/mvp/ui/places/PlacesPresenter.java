/*
 * Loads the parking places into the view and handles deletes. A delete runs on the io scheduler
 * and its response is checked, then the places are refreshed. It ends on the main thread by hiding
 * the progress or showing an error message.
 */
package com.melrimex.mvp.ui.places;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.util.ErrorMessages;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlacesPresenter extends BasePresenter<PlacesView> {

    /**
     * Cast copy of the attached view, set in attachView, which deletePlace needs for progress and
     * messages.
     */
    private PlacesActivity v;
    private final ParkingRepository repository;

    PlacesPresenter(ParkingRepository repository) {
        this.repository = repository;
    }

    @Override
    public void attachView(PlacesView view) {

        super.attachView(view);
        v = (PlacesActivity) getView();
    }

    void loadPlaces() {
        // A loading error is only printed and the view is not told.
        repository.getPlacesAsync().subscribe(places -> getView().showPlaces(places), Throwable::printStackTrace);
    }

    void deletePlace(final int placeId) {

        v.showProgress();

        repository.removePlace(placeId)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    // A false isOk() is turned into an exception, so the user sees the error message
                    // instead of a silent success.
                    if (!response.isOk()) {
                        RuntimeException error = new RuntimeException();
                        throw error;
                    }
                    return true;
                })
                .flatMap(success -> repository.refreshPlaces())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> v.hideProgress(), error -> {
                    v.hideProgress();
                    v.showMessage(v.getString(R.string.error_occurred) + ": " + ErrorMessages.getErrorMessage(v, error));
                    error.printStackTrace();
                });
    }

}
