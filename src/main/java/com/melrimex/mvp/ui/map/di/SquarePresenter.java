/*
 * Matches the loaded grid squares against the map camera's visible bounds and publishes the ids of
 * the matching squares on the RxBus. refresh loads squares from the session JSON after a
 * forced-update check, then posts ClearEvent. attach subscribes to CameraBoundsEvent; each event
 * recomputes the matches, posts a SquareUpdate only when the ids or the zoom changed, and updates
 * the activity's message. attach must run before refresh, which adds to the subscriptions that
 * attach creates. dispose undoes attach.
 */
package com.melrimex.mvp.ui.map.di;

import com.melrimex.mvp.R;
import com.melrimex.mvp.data.ParkingRepository;
import com.melrimex.mvp.data.model.Square;
import com.melrimex.mvp.ui.map.MapActivity;
import com.melrimex.mvp.util.RxBus;
import com.melrimex.mvp.util.RxUtils;
import com.google.android.gms.maps.model.LatLngBounds;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquarePresenter {

    MapCameraPresenter viewState;
    RxBus eventBus;
    ParkingRepository dataManager;

    /**
     * Filled by parseSquares. refresh fetches only while this list is empty.
     */
    ArrayList<Square> squares = new ArrayList<>();
    private CompositeSubscription subscriptions;
    /**
     * Ids from the last SquareUpdate. This is the same list object that update carries, so
     * clearMatches and dispose also empty the list that listeners received.
     */
    private ArrayList<Integer> lastMatches = null;
    private double lastValue;
    private MapActivity activity;
    /**
     * Becomes true on the first user-initiated camera move and stays true. Until then the
     * empty-area message is not shown.
     */
    public boolean hasSeen = false;

    SquarePresenter() {}

    /**
     * The JSON is read only in doOnCompleted, so an error from the update check leaves squares
     * untouched.
     */
    private Observable<Boolean> fetchSquares() {
        return dataManager.checkForForcedUpdate().subscribeOn(Schedulers.io()).doOnCompleted(() -> {
            String squares = dataManager.getSession().getSquaresJson();
            parseSquares(squares);
        }).doOnError(Throwable::printStackTrace);
    }

    /**
     * Clearing in place leaves lastMatches empty rather than null. The next event therefore posts
     * an update unless its matches are also empty at the same zoom.
     */
    void clearMatches() {
        if (lastMatches != null) {
            lastMatches.clear();
        }
    }

    /**
     * Expects an object whose "squares" array holds seven-item rows: an int, four doubles, then
     * two ints, passed to the Square constructor in that order. A bad row stops parsing, but rows
     * already added stay. A partial list then blocks later fetches, because refresh fetches only
     * while squares is empty.
     */
    private void parseSquares(String squaresGeoJson) {
        if ((squaresGeoJson != null) && !squaresGeoJson.isEmpty()) {
            try {
                JSONObject jb1 = new JSONObject(squaresGeoJson);
                JSONArray jArray1 = jb1.getJSONArray("squares");
                for (int i = 0; i < jArray1.length(); i++) {
                    JSONArray jChildArray = jArray1.getJSONArray(i);

                    Square s = new Square(jChildArray.getInt(0),
                            jChildArray.getDouble(1),
                            jChildArray.getDouble(2),
                            jChildArray.getDouble(3),
                            jChildArray.getDouble(4),
                            jChildArray.getInt(5),
                            jChildArray.getInt(6));

                    squares.add(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * left and right come from latitudes, bottom and top from longitudes, and each is compared
     * with the Square field of the same name. A square matches when, on both axes, an edge of one
     * range lies strictly inside the other. Example: bounds 40.70 to 40.80 and a square from 40.75
     * to 40.90; s.left is inside, so that axis passes. Ids keep the order of squares, which keeps
     * the equals check in attach consistent.
     */
    private ArrayList<Integer> findSquaresIn(LatLngBounds bounds) {
        ArrayList<Integer> res = new ArrayList<>();

        double left = bounds.southwest.latitude;
        double right = bounds.northeast.latitude;
        double bottom = bounds.southwest.longitude;
        double top = bounds.northeast.longitude;

        for (int i = 0; i < squares.size(); i++) {
            Square s = squares.get(i);
            if ((s.left > left && s.left < right)
                    || (s.right > left && s.right < right)
                    || (left > s.left && left < s.right)
                    || (right > s.left && right < s.right)) {
                if ((s.bottom > bottom && s.bottom < top)
                        || (s.top > bottom && s.top < top)
                        || (bottom > s.bottom && bottom < s.top)
                        || (top > s.bottom && top < s.top)) {
                    res.add(s.id);
                }
            }
        }

        return res;
    }

    public void dispose() {
        if (lastMatches != null) {
            lastMatches.clear();
        }

        if (subscriptions != null) {
            RxUtils.unsubscribe(subscriptions);
        }
    }

    public void attach(MapActivity mapActivity) {
        activity = mapActivity;
        subscriptions = new CompositeSubscription();
        subscriptions.add(eventBus.ofType(MapCameraPresenter.CameraBoundsEvent.class).subscribe(event -> {
            ArrayList<Integer> matches = findSquaresIn(event.bounds);
            double value = event.zoom;

            // A zoom change alone triggers a post. Example: the same ids at zoom 14 and then at
            // zoom 15 posts twice.
            if ((lastMatches == null)
                    || (!lastMatches.equals(matches))
                    || lastValue != value) {
                lastMatches = matches;
                lastValue = value;
                eventBus.post(new SquareUpdate(matches, value));
            }

            if (event.userInitiated) {
                hasSeen = true;
            }

            // When squares cannot be shown, the activity is told that instead of getting any
            // message.
            if (!viewState.canShowSquares()) {
                activity.onSquaresUnavailable();
            } else {
                if (hasSeen && matches.isEmpty()) {
                    activity.showMessage(activity.getString(R.string.map_section_without_signs), "", 2500);
                } else {
                    activity.hideMessage(2);
                    activity.hideMessage(1);
                }
            }
        }, Throwable::printStackTrace));
    }

    /**
     * Posts ClearEvent on the main thread once squares are ready. If the fetch fails, no
     * ClearEvent is posted.
     */
    public void refresh() {
        if (squares.size() == 0) {
            subscriptions.add(fetchSquares().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((s -> { }),
                            Throwable::printStackTrace, () -> {
                                eventBus.post(new ClearEvent());
                            }));
        } else {
            eventBus.post(new ClearEvent());
        }
    }

    /**
     * ids are the matched square ids; value is the camera zoom from the event.
     */
    static class SquareUpdate {
        ArrayList<Integer> ids;
        double value;
        SquareUpdate(ArrayList<Integer> s, double d) {
            ids = s;
            value = d;
        }
    }

    /**
     * Carries nothing; it is posted once squares are ready.
     */
    static class ClearEvent{}
}
