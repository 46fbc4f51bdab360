/*
 * View contract that MainActivity implements; MainPresenter calls these methods with load results
 * or on failure.
 */
package com.melrimex.mvp.ui.main;

import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.data.model.Ribot;

import java.util.List;

public interface MainView extends MvpView {

    void showRibots(List<Ribot> ribots);

    void showError();

    void showEmptyState();
}
