/*
 * Holds a presenter's attached view, and lets the presenter require attachment or a signed-in user
 * before doing work.
 */
package com.melrimex.mvp.base;

import com.melrimex.mvp.data.ParkingRepository;

public class BasePresenter<V> {
    private MvpView view;

    private boolean isViewAttached() {
        return view != null;
    }

    public void attachView(V mvpView) {
        // The cast requires V to implement MvpView; any other type fails here with
        // ClassCastException.
        view = (MvpView) mvpView;
    }

    // Shows the sign-in error when no user is signed in
    protected boolean checkDataLoaded(ParkingRepository dataManager) {
        // Uses the view without checking attachment, so attachView must have run first. It returns
        // false and shows error 2 when the repository has no current user.
        boolean loaded = true;
        if (dataManager.getCurrentUser() == null) {
            loaded = false;
            view.showError(2);
        }
        return loaded;
    }

    protected void checkViewAttached() {
        if (!isViewAttached()) throw new PresenterNotAttachedException();
    }

    public void detachView() {
        this.view = null;
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) view;
    }

    static class PresenterNotAttachedException extends RuntimeException {
        PresenterNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before"
                    + " requesting data to the Presenter");
        }
    }
}
