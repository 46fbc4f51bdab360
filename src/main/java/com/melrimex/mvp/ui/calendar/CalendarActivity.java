/*
 * Shows the stored suspension periods as a two-line list, one row per period, with an empty-state
 * view when there are none. onCreate injects the presenter before attaching the view, and
 * attaching must precede loadSuspensions, which checks that a view is attached and then calls
 * showSuspensions with the repository's periods.
 */
package com.melrimex.mvp.ui.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.data.TimeZones;
import com.melrimex.mvp.data.model.ParkingPeriod;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ASP calendar: the parking-suspension days around today, as the holidays sync stored them.
 */
public class CalendarActivity extends BaseActivity implements MvpView {

    CalendarPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_calendar);
        setupActionBar(this);

        presenter.attachView(this);
        presenter.loadSuspensions();
    }

    /**
     * One row per period: its description, then its day or its first and last day.
     */
    void showSuspensions(List<ParkingPeriod> periods) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Dates are formatted in the New York zone rather than the device's, so a period reads as
        // the same days wherever the phone is.
        format.setTimeZone(TimeZones.NEW_YORK);
        List<Map<String, String>> rows = new ArrayList<>();
        for (ParkingPeriod period : periods) {
            Map<String, String> row = new HashMap<>();
            row.put("title", period.description);
            String from = format.format(period.dateFrom);
            String to = format.format(period.dateTo);
            // The comparison is between formatted text, so a period whose start and end fall on
            // the same New York day shows one date instead of a range.
            row.put("dates", from.equals(to) ? from : getString(R.string.calendar_range, from, to));
            rows.add(row);
        }
        ListView list = findViewById(R.id.calendarList);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"title", "dates"}, new int[] {android.R.id.text1, android.R.id.text2}));
        findViewById(R.id.calendarEmpty).setVisibility(periods.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
