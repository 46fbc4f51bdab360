package com.melrimex.mvp.ui.calendar;

import com.melrimex.mvp.base.BasePresenter;
import com.melrimex.mvp.data.ParkingRepository;

/**
 * Reads the stored suspension periods (from a week ago to a month ahead) for the calendar.
 */
public class CalendarPresenter extends BasePresenter<CalendarActivity> {

    private final ParkingRepository repository;

    CalendarPresenter(ParkingRepository repository) {
        this.repository = repository;
    }

    void loadSuspensions() {
        checkViewAttached();
        getView().showSuspensions(repository.getNearbyHolidays());
    }
}
