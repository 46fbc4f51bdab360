/*
 * Stores the given presenter in CalendarActivity's presenter field, the only field it sets.
 */
package com.melrimex.mvp.ui.calendar;

public final class CalendarActivityInjector {

    public static void injectPresenter(CalendarActivity instance, CalendarPresenter presenter) {
        instance.presenter = presenter;
    }
}
