/*
 * Turns nearby holiday periods from the repository into colored HTML lines for the map's
 * suspension view. start runs an update check and subscribes to the bus; each ParkingUpdatedEvent
 * rebuilds the lines on the main thread through refreshSuspensions, which merges adjacent periods,
 * drops ended ones and formats the rest. refresh does the same on demand, and also cancels a
 * notification and tells the activity. unsubscribe ends the subscriptions and clears active.
 */
package com.melrimex.mvp.ui.map.di;

import android.app.NotificationManager;
import android.content.Context;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.ParkingPeriod;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import rx.subscriptions.CompositeSubscription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Builds the HTML suspension labels for the map. Only eventBus is injected; activity and
 * dataManager come from start.
 */
public class SuspensionPresenter {

    private ParkingRepository dataManager;
    private CompositeSubscription subscriptions;
    RxBus eventBus;
    private MapActivity activity;
    /**
     * True from start until unsubscribe.
     */
    public boolean active;

    SuspensionPresenter() {}

    /**
     * Uses the application obtained from the activity and does nothing when the notification
     * service is unavailable.
     */
    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) BoilerplateApplication.get(activity).getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null) {
            notificationManager.cancel(1);

        }
    }

    private void refreshSuspensions() {
        // Does nothing before start, since activity is null until then.
        if (activity != null) {
            ArrayList<ParkingPeriod> availableSigns = mergeSuspensions(dataManager.getNearbyHolidays());
            activity.showSuspensions(buildSuspensionLabels(availableSigns));
        }
    }

    private ArrayList<String> buildSuspensionLabels(ArrayList<ParkingPeriod> availableSigns) {
        ArrayList<String> s = new ArrayList<>();

        Date currentDate = new Date();
        SimpleDateFormat df = new SimpleDateFormat(activity.getString(R.string.date_holidays), AppUtils.getLocale(activity));

        if (!availableSigns.isEmpty()) {
            for (int i = 0; i < availableSigns.size(); i++) {
                StringBuilder line = new StringBuilder();

                ParkingPeriod sign = availableSigns.get(i);

                try {
                    // Skips entries with no shortName whose description mentions "on Sundays";
                    // every other entry gets a line.
                    if (!sign.shortName.equals("") || !sign.description.contains("on Sundays")) {
                        Date dateFrom = sign.dateFrom;
                        Date dateTo = sign.dateTo;

                        // Red while now falls after dateFrom and before the end of dateTo's day,
                        // white otherwise. For example, a period ending today stays red until the
                        // end of today.
                        if (currentDate.after(dateFrom) && currentDate.before(AppUtils.endOfDay(dateTo))) {
                            line.append("<font color='#ff5252'>");
                        } else {
                            line.append("<font color='#ffffff'>");
                        }

                        line.append(df.format(dateFrom));

                        // Date.equals compares exact milliseconds, so two different times on the
                        // same day still print as a range.
                        if (!dateFrom.equals(dateTo)) {
                            line.append(" ").append(activity.getString(R.string.to)).append(" ").append(df.format(dateTo));
                        }

                        line.append(": ");

                        if (sign.shortName.equals("")) {
                            line.append(sign.description.replace("Alternate side parking", "ASP")
                                    .replace("meters in effect", activity.getString(R.string.meters_in_effect))
                                    .replace("ASP suspended for snow", activity.getString(R.string.asp_suspended_for_snow)));
                        } else {
                            String d = sign.description.replace("Alternate side parking", "ASP");
                            line.append(" <b>").append(sign.shortName).append("</b>");

                            // At most one of these lines is added, from the first phrase found.
                            // The meters note below can be added on top of it.
                            if (d.contains("ASP suspended")) {
                                line.append("<br>").append(activity.getString(R.string.asp_suspended));
                            } else if (d.contains("ASP and meters suspended")) {
                                line.append("<br>").append(activity.getString(R.string.asp_meteres_suspended));
                            } else if (d.contains("ASP not in effect on Sundays")) {
                                line.append("<br>").append(activity.getString(R.string.asp_suspended_meteres_not_in_effect));
                            }

                            if (d.contains("meters in effect")) {
                                line.append("; " ).append(activity.getString(R.string.meters_in_effect));
                            }
                        }

                        line.append("</font>");

                        s.add(line.toString());
                    }
                } catch (Exception e) {
                    // A failure on one entry drops only that entry's line.
                    e.printStackTrace();
                }
            }
        } else {
            StringBuilder line = new StringBuilder();
            Calendar sync = Calendar.getInstance();

            sync.add(Calendar.DAY_OF_MONTH, -10);

            Calendar sessionSync = Calendar.getInstance();
            sessionSync.setTimeInMillis(this.dataManager.getSession().getLastSyncTime());

            // With no periods, the message depends on the last sync time. Example: a sync 3 days
            // ago falls after the point 10 days back, so the "no rules" text appears for today
            // through today plus 30 days. A sync 12 days ago shows the prompt to sync instead.
            if (sync.before(sessionSync)) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, 30);
                Date dateTo = c.getTime();

                line.append("<font color='#ffffff'>").append(activity.getString(R.string.no_parking_suspension_rules))
                        .append("<br>")
                        .append(df.format(new Date()))
                        .append(" ").append(activity.getString(R.string.to)).append(" ")
                        .append(df.format(dateTo))
                        .append("</font>");
            } else {
                line.append("<font color='#ffffff'>").append(activity.getString(R.string.sync_suspension_data)).append("</font>");
            }

            s.add(line.toString());
        }

        return s;
    }

    /**
     * Merges runs of periods with the same key that follow each other, then drops those already
     * ended. The first period of each run is added to res as the object itself, so later merges
     * write into that object.
     */
    private ArrayList<ParkingPeriod> mergeSuspensions(ArrayList<ParkingPeriod> sessionSigns) {
        ArrayList<ParkingPeriod> res = new ArrayList<>();

        for (int i = 0; i < sessionSigns.size(); i++) {
            boolean matched = false;
            ParkingPeriod sign = sessionSigns.get(i);

            for (int j = 0; j < res.size(); j++) {
                ParkingPeriod periodToMatch = res.get(j);

                int diff = AppUtils.daysBetween(sign.dateFrom, periodToMatch.dateTo);

                // The key is the description when shortName is empty, and the shortName otherwise.
                // Example: two periods with the same shortName, where daysBetween gives 1 from the
                // second's start to the first's end, become one period ending at the second's
                // dateTo.
                if (((sign.shortName.equals("") && sign.description.equals(periodToMatch.description)) ||
                            (!sign.shortName.equals("") && sign.shortName.equals(periodToMatch.shortName))) &&
                        (diff == 1 || diff == 0)) {
                    matched = true;

                    // Descriptions from API periods win, and an empty description is always filled
                    // in.
                    if (sign.isApi || periodToMatch.description.equals("")) {
                        periodToMatch.description = sign.description;
                    }
                    periodToMatch.dateTo = sign.dateTo;
                    break;
                }
            }

            if (!matched) {
                res.add(sign);
            }
        }

        Date currentDate = new Date();
        Iterator<ParkingPeriod> iter = res.iterator();
        while (iter.hasNext()) {
            ParkingPeriod p = iter.next();
            // A period is kept through the whole of its last day.
            if (AppUtils.endOfDay(p.dateTo).before(currentDate)) {
                iter.remove();
            }
        }

        return res;
    }

    public void unsubscribe() {
        if (subscriptions != null) {
            RxUtils.unsubscribe(subscriptions);
        }

        active = false;
    }

    public void start(MapActivity mapActivity, ParkingRepository repository) {
        activity = mapActivity;
        dataManager = repository;

        subscriptions = new CompositeSubscription();
        // Starts an update check now and again on every ConnectivityChangedEvent. ParkingUpdatedEvent
        // rebuilds the labels.
        subscriptions.add(dataManager.checkForUpdates().subscribeOn(Schedulers.io())
                .subscribe((s -> {
                }), Throwable::printStackTrace));
        subscriptions.add(eventBus.ofType(BoilerplateApplication.ParkingUpdatedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    refreshSuspensions();
                }, Throwable::printStackTrace));
        // Each ConnectivityChangedEvent starts another update check on the io scheduler. Results
        // are ignored here; the ParkingUpdatedEvent subscription rebuilds the labels.
        subscriptions.add(eventBus.ofType(BoilerplateApplication.ConnectivityChangedEvent.class)
                .observeOn(Schedulers.io())
                .flatMap(tick -> dataManager.checkForUpdates())
                .subscribe((s -> {}), Throwable::printStackTrace));

        active = true;
    }

    public void refresh() {
        // Does nothing before start.
        if (activity != null) {
            cancelNotification();
            refreshSuspensions();
            activity.onSuspensionsRefreshed();
        }
    }
}
