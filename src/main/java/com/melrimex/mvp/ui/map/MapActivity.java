/*
 * Runs the parking map screen as the view half of a presenter pair. The injected MapPresenter
 * calls the public show, hide and update methods to swap bottom-sheet panels, banners and dialogs,
 * and the ButterKnife handlers, the drawer menu and the activity callbacks pass user actions and
 * lifecycle steps back to it. One bottom panel shows at a time, tracked in currentPanel, and the
 * floating bottom_buttons row is re-anchored to whichever panel is open. Banners share alertPanel
 * and are coordinated through alertActive and alertId. Each method that builds an AlertDialog
 * checks and sets the dialogShowing flag, so only one dialog opens at once.
 */
package com.melrimex.mvp.ui.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.GestureDetectorCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.data.CarsSyncService;
import com.melrimex.mvp.data.HolidaysSyncService;
import com.melrimex.mvp.data.SignsSyncService;
import com.melrimex.mvp.data.TimeZones;
import com.melrimex.mvp.data.model.Car;
import com.melrimex.mvp.data.model.ConciergeVisit;
import com.melrimex.mvp.data.model.ParkingEvent;
import com.melrimex.mvp.data.model.ParkingPlace;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.ui.calendar.CalendarActivity;
import com.melrimex.mvp.ui.cars.CarsActivity;
import com.melrimex.mvp.ui.faq.FaqActivity;
import com.melrimex.mvp.ui.info.InfoActivity;
import com.melrimex.mvp.ui.intro.IntroActivity;
import com.melrimex.mvp.ui.settings.SettingsActivity;
import com.melrimex.mvp.ui.sign_in.SignInActivity;
import com.melrimex.mvp.util.AppUtils;
import com.melrimex.mvp.util.KeyboardUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding.view.RxView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public class MapActivity extends BaseActivity implements MapView {
    /**
     * Key of the boolean extra read in onCreate. When the extra is absent it defaults to true, and
     * the three sync broadcasts are sent.
     */
    private static String triggerSyncExtra = "SignInActivity.EXTRA_TRIGGER_SYNC_FLAG";
    /**
     * Snapshot of the launching intent's extras, refreshed in each onStart and returned by
     * getIntentExtras. It is null until the first onStart.
     */
    private Bundle intentExtras;
    @Inject GoogleApiClient apiClient;
    @Inject MapPresenter presenter;
    /**
     * The one bottom panel now shown. showPanel replaces it, and clearState hides it and sets it
     * back to null.
     */
    private View currentPanel;
    /**
     * True while a banner in alertPanel is on screen. Every banner method returns at once while it
     * is set, so a second banner request is dropped rather than queued.
     */
    private boolean alertActive = false;
    /**
     * 1 for the banner from onSquaresUnavailable, which has no timed fade-out, and 0 for the timed
     * banners. hideMessage acts only when its argument equals this value.
     */
    private int alertId = 0;
    /**
     * Created near the end of onCreate and fed every touch on alertPanel by alertPanelOnTouch.
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * Turns an upward swipe on the banner into a hide of whichever banner is current.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            // event1 is the down event and event2 the current one, so the finger must move up more
            // than 20 px at more than 200 px/s vertically. From y=500 to y=460 at 800 px/s
            // qualifies; a 10 px move does not. Passing alertId hides the current banner whatever
            // its id, and true is returned for every fling, hidden or not.
            if (event1.getY() - event2.getY() > 20 &&
                    Math.abs(velocityY) > 200) {
                hideMessage(alertId);
            }
            return true;
        }
    }

    /**
     * Turns a day bitmask into a comma-joined list of localized short weekday names: bit 0 is
     * Monday through bit 6 Sunday, and bit 7 adds the holidays string at the end.
     */
    private String formatDays(int days) {
        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(AppUtils.getLocale(this));
        String[] shortWeekdays = dateFormatSymbols.getShortWeekdays();
        // getShortWeekdays has 8 entries, with index 0 empty and 1 Sunday through 7 Saturday, so
        // this copy holds Sunday at 0 through Saturday at 6.
        String[] daysOfWeek = Arrays.copyOfRange(shortWeekdays, 1, 8);
        List<String> selectedDays = new ArrayList<>();
        for (int i = 1; i < 8; i++) {
            int flag = (int) Math.pow(2, (i - 1) % 7);
            boolean active = (days & flag) > 0;
            if (active) {
                // i % 7 maps i=1..6 to Monday..Saturday and i=7 to index 0, Sunday, so the list
                // starts on Monday. Example: days=133 (1+4+128) sets bits 0, 2 and 7, giving "Mon,
                // Wed" and then the holidays string in English.
                selectedDays.add(daysOfWeek[i % 7]);
            }
        }
        boolean holidaysActive = (days & ((int) Math.pow(2, 7))) > 0;
        if (holidaysActive) {
            selectedDays.add(getString(R.string.holidays));
        }
        return AppUtils.join(", ", selectedDays);
    }

    /**
     * Parses an HTML string into styled text. API 24 and later use the legacy-mode flag; older
     * versions use the one-argument overload.
     */
    private Spanned toSpanned(String str) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(str);
        }
        return spanned;
    }

    /**
     * Hides a panel by id. If it was showing, the bottom buttons are un-anchored first so they do
     * not stay attached to a gone view. An id with no view is ignored.
     */
    private void hideView(int id) {
        View panel = findViewById(id);
        if (panel != null) {
            if (panel.getVisibility() == View.VISIBLE) {
                setBottomSheetPeek(-1);
            }
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Highlights the drawer button for a language code. Any code other than "es" or "ru"
     * highlights the English button.
     */
    private void selectLanguage(String language) {
        View button;
        switch (language) {
            case "en":
                button = findViewById(R.id.lang_en);
                break;
            case "es":
                button = findViewById(R.id.lang_es);
                break;
            case "ru":
                button = findViewById(R.id.lang_ru);
                break;
            default:
                button = findViewById(R.id.lang_en);
                break;
        }
        button.setBackgroundResource(R.drawable.button__oval_selected_language);
    }


    //BOTTOM SHEET
    private void showBottomSheet(int id) {
        // Shows the panel, then, in a posted task that runs after layout has given the panel a
        // height, sets the peek height to that full height and collapses it. The collapsed sheet
        // therefore shows all of its content.
        showPanel(id);
        final View bottomSheet = findViewById(id);
        bottomSheet.post(() -> {
            int height = bottomSheet.getHeight();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setPeekHeight(height);
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        // This follows showPanel, because showPanel resets the buttons to -1 through clearState.
        setBottomSheetPeek(id);
    }
    /**
     * Anchors bottom_buttons to the given panel with gravity END|TOP, so they sit on the panel.
     * -1, which is View.NO_ID, removes the anchor and places them at the bottom-end corner;
     * clearState and hideView pass -1.
     */
    private void setBottomSheetPeek(int id) {
        final View bottomButtons = findViewById(R.id.bottom_buttons);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomButtons.getLayoutParams();
        layoutParams.setAnchorId(id);
        if (id == -1) {
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        } else {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
        }
        bottomButtons.setLayoutParams(layoutParams);
    }

    /**
     * Caps a sheet's scroll area at part of the screen and picks its peek height after layout. It
     * returns at once unless the panel is visible, so callers must show the panel first.
     */
    private void sizeBottomSheet(int panelId, final int scrollId, final int linearId) {
        final View panel = findViewById(panelId);
        if (panel.getVisibility() != View.VISIBLE) {
            return;
        }
        final LinearLayout linearLayout = findViewById(linearId);
        linearLayout.post(() -> {
            View scrollView = findViewById(scrollId);
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            int linearHeight = 0;
            // Sums the laid-out child heights. Before layout they all read 0, and then 40 px per
            // child is used as an estimate.
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                linearHeight += linearLayout.getChildAt(i).getHeight();
            }
            if (linearHeight == 0) {
                linearHeight = linearLayout.getChildCount() * 40;
            }
            // The panel must contain a view tagged "padding". Its top and bottom padding are added
            // to the content height below.
            View padding = panel.findViewWithTag("padding");
            int paddingHeight = padding.getPaddingTop() + padding.getPaddingBottom();
            // On a 2200 px tall screen the limit is round(2200/2.2)=1000 and the peek is
            // 2200/5=440. With 40 px padding and 300 px of rows, the scroll view gets
            // min(960,300)=300 and the sheet is 340 tall. With 1200 px of rows, the scroll view is
            // held to 960 and the sheet is 1000 tall.
            int heightLimit = Math.round(getResources().getDisplayMetrics().heightPixels / 2.2f);
            int peekHeight = getResources().getDisplayMetrics().heightPixels / 5;

            layoutParams.height = Math.min(heightLimit - paddingHeight, linearHeight);
            scrollView.setLayoutParams(layoutParams);

            // From here linearHeight is the whole sheet height: the capped scroll height plus
            // padding.
            linearHeight = layoutParams.height + paddingHeight;
            // Continuing the example, the 340 px sheet gets peek min(440,340)=340. The 1000 px
            // sheet gets 440, leaving 560 px hidden, which is well above the 50 px threshold
            // below.
            peekHeight = Math.min(peekHeight, linearHeight);

            // When little would remain hidden, peek at the full height
            if (linearHeight - peekHeight < 50) {
                peekHeight = linearHeight;
            }

            BottomSheetBehavior behavior = BottomSheetBehavior.from(panel);
            behavior.setPeekHeight(peekHeight);
        });
    }


    //PANELS
    private void showPanel(int id) {
        // Hiding the previous panel first keeps at most one panel visible. If the id has no view,
        // currentPanel stays null. The keyboard is hidden on every call.
        clearState();
        View panel = findViewById(id);
        if (panel != null) {
            currentPanel = panel;
            panel.setVisibility(View.VISIBLE);
        }
        KeyboardUtils.hideKeyboard(MapActivity.this);
    }

    /**
     * Also un-anchors the bottom buttons. A caller that wants them anchored to a new panel must
     * call setBottomSheetPeek after this.
     */
    public void clearState() {
        setBottomSheetPeek(-1);
        if (currentPanel != null) {
            currentPanel.setVisibility(View.GONE);
        }
        currentPanel = null;
    }

    public void hideClarifyButtons() {
        findViewById(R.id.clarify_buttons).setVisibility(View.GONE);
        findViewById(R.id.add_place_buttons).setVisibility(View.GONE);
        findViewById(R.id.cell).setVisibility(View.GONE);
        View cellCar = findViewById(R.id.cell_car);
        // Stops the endless blink started by showDragHint before the car marker is hidden.
        cellCar.clearAnimation();
        cellCar.setVisibility(View.GONE);
    }

    public void hideParkedCarsBar() {
        hideView(R.id.bar_parked_cars);
    }
    public void showParkedCarsBar() {
        // The order is required. showPanel makes the bar visible, which sizeBottomSheet needs, and
        // the anchor is set last because showPanel clears it.
        showPanel(R.id.bar_parked_cars);
        sizeBottomSheet(R.id.bar_parked_cars, R.id.bar_parked_cars_scrollview, R.id.bar_parked_cars_linear);
        setBottomSheetPeek(R.id.bar_parked_cars);
    }

    public void setParkButtonsVisible(boolean visible) {
        View parkButtons = findViewById(R.id.park_buttons);
        if (visible) {
            parkButtons.setVisibility(View.VISIBLE);
        } else {
            parkButtons.setVisibility(View.GONE);
        }
    }

    public void showParkingInfoBar(final Car car, Date repark) {
        // A car the user does not own shows as "name (owner)".
        String carName = car.name;
        if (!car.isOwner) {
            carName += " (" + car.owner + ")";
        }
        TextView carNameView = findViewById(R.id.parking_info_name);
        carNameView.setText(carName);
        // Tapping the name asks the presenter to select this car.
        carNameView.setOnClickListener(view -> presenter.selectCar(car));

        SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.parking_repark_format), AppUtils.getLocale(MapActivity.this));
        // The repark time is always formatted in New York time, whatever zone the device uses.
        timeFormat.setTimeZone(TimeZones.NEW_YORK);

        String text = "";
        // There are three cases. If the repark time has passed, the name uses the warning colour
        // with the forgot text. If it is still ahead, the name uses the primary colour with the
        // repark text. With no repark time, the name is white and the text is empty.
        if (repark != null) {
            String reparkStr = timeFormat.format(repark);
            Date currentDate = new Date();
            if (currentDate.after(repark)) {
                text = getString(R.string.parking_forgot, reparkStr);
                carNameView.setTextColor(ContextCompat.getColor(MapActivity.this, R.color.colorPrimaryWarning));
            } else {
                text = getString(R.string.parking_repark, reparkStr);
                carNameView.setTextColor(ContextCompat.getColor(MapActivity.this, R.color.primary));
            }
        } else {
            carNameView.setTextColor(ContextCompat.getColor(MapActivity.this, R.color.white));
        }

        TextView parkingInfoText = findViewById(R.id.parking_info_text);
        parkingInfoText.setText(text);

        // The texts are set before this call, so the posted height measurement in showBottomSheet
        // sees the final content.
        showBottomSheet(R.id.parking_info_bar);
    }

    public void hideParkingInfoBar() {
        hideView(R.id.parking_info_bar);
    }

    public void showBottomButtons() {
        findViewById(R.id.bottom_buttons).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the banner with the not-in-area text and its action button. Unlike the timed banners
     * it only fades in, and it stays until hideMessage(1) runs.
     */
    public void onSquaresUnavailable() {
        if (alertActive) {
            return;
        }
        alertActive = true;
        // Id 1 marks this alert as the one without a fade-out. It stays until hideMessage(1)
        // clears alertActive, by fling or by another caller.
        alertId = 1;

        TextView title = findViewById(R.id.alertTitle);
        TextView text = findViewById(R.id.alertText);
        TextView button = findViewById(R.id.alertButton);
        title.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        text.setText(R.string.you_not_in_nyc);
        button.setVisibility(View.VISIBLE);

        final View panel = findViewById(R.id.alertPanel);
        Animation a1 = new AlphaAnimation(0f, 1f);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setDuration(150);

        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // hideMessage leaves the panel INVISIBLE. Setting VISIBLE here keeps the banner on
                // screen once the fade-in is over.
                panel.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // AnimationSet(false) lets each fade keep its own interpolator.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(a1);
        panel.startAnimation(set);
    }

    /**
     * Shows a timed banner with styled text and no title or button. It fades in over 150 ms, and
     * the fade-out starts showTime ms after the set begins and lasts 150 ms. With showTime 2500,
     * the banner is gone and alertActive clears at 2650 ms.
     */
    public void showAlertSpan(SpannableStringBuilder alertStr, int showTime) {
        // A request made while an alert is active is dropped. alertActive is cleared only when the
        // fade-out ends or through hideMessage.
        if (alertActive) {
            return;
        }
        alertActive = true;
        alertId = 0;

        TextView title = findViewById(R.id.alertTitle);
        title.setVisibility(View.GONE);
        TextView text = findViewById(R.id.alertText);
        text.setVisibility(View.VISIBLE);
        text.setText(alertStr);
        TextView button = findViewById(R.id.alertButton);
        button.setVisibility(View.GONE);

        // The panel's visibility is not changed here. A parent still draws an INVISIBLE child
        // while that child has an animation, so after a hideMessage the banner shows only while
        // this set runs.
        final View panel = findViewById(R.id.alertPanel);
        Animation a1 = new AlphaAnimation(0f, 1f);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setDuration(150);
        Animation a2 = new AlphaAnimation(1f, 0f);
        a2.setInterpolator(new AccelerateInterpolator());
        a2.setStartOffset(showTime);
        a2.setDuration(150);

        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                alertActive = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(a1);
        // Both offsets count from the start of the set, so the fade-out's start offset is the
        // whole on-screen time before fading.
        set.addAnimation(a2);
        panel.startAnimation(set);
    }

    /**
     * Uses the same timing as showAlertSpan with a plain title and text. A null or empty part has
     * its view hidden, and the action button is always hidden here.
     */
    public void showMessage(String titleStr, String textStr, int showTime) {
        if (alertActive) {
            return;
        }
        alertActive = true;
        alertId = 0;

        TextView title = findViewById(R.id.alertTitle);
        TextView text = findViewById(R.id.alertText);
        TextView button = findViewById(R.id.alertButton);
        button.setVisibility(View.GONE);

        if (titleStr != null && !titleStr.isEmpty()) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
        } else {
            title.setVisibility(View.GONE);
        }
        if (textStr != null && !textStr.isEmpty()) {
            text.setVisibility(View.VISIBLE);
            text.setText(textStr);
        } else {
            text.setVisibility(View.GONE);
        }

        final View panel = findViewById(R.id.alertPanel);
        Animation a1 = new AlphaAnimation(0f, 1f);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setDuration(150);
        Animation a2 = new AlphaAnimation(1f, 0f);
        a2.setInterpolator(new AccelerateInterpolator());
        a2.setStartOffset(showTime);
        a2.setDuration(150);

        a2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                alertActive = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(a1);
        set.addAnimation(a2);
        panel.startAnimation(set);
    }

    /**
     * Fades the banner out only when id matches the current alertId and a banner is active. For
     * example, hideMessage(1) while a timed banner with id 0 runs does nothing. When the fade
     * ends, the panel is INVISIBLE and new banners are accepted again.
     */
    public void hideMessage(int id) {
        if (id != alertId || !alertActive) return;
        final View panel = findViewById(R.id.alertPanel);
        Animation a1 = new AlphaAnimation(1f, 0f);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setDuration(150);

        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                panel.setVisibility(View.INVISIBLE);
                alertActive = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(a1);
        panel.startAnimation(set);
    }

    public void showAddPlaceButtons() {
        findViewById(R.id.add_place_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.cell).setVisibility(View.VISIBLE);
    }

    /**
     * The drag_the_car string must contain "#". That character is covered by the location icon,
     * drawn at half its intrinsic width and height.
     */
    public void showDragHint(float heading) {
        SpannableString text = new SpannableString(getString(R.string.drag_the_car));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.baseline_my_location_black_36);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() / 2.0), (int)(drawable.getIntrinsicHeight() / 2.0));
        }
        ImageSpan imageSpan = new ImageSpan(drawable);
        int position = text.toString().indexOf("#");
        spannableStringBuilder.setSpan(imageSpan, position, position + 1, 0);

        // This is a 2500 ms banner, dropped if another banner is active. The clarify buttons and
        // the car marker below still appear either way.
        showAlertSpan(spannableStringBuilder, 2500);

        findViewById(R.id.clarify_buttons).setVisibility(View.VISIBLE);
        View cellCar = findViewById(R.id.cell_car);
        cellCar.setVisibility(View.VISIBLE);
        // heading is in degrees, as View.setRotation takes it, so the marker is turned to face
        // that direction.
        cellCar.setRotation(heading);

        // The marker blinks between 10% and 90% opacity, 200 ms each way after a 200 ms delay,
        // until hideClarifyButtons clears the animation.
        Animation animation = new AlphaAnimation(0.1f, 0.9f);
        animation.setDuration(200);
        animation.setStartOffset(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        cellCar.startAnimation(animation);
    }

    /**
     * show=true fades the clarify panel in over 250 ms, holds it 3000 ms after the start, fades it
     * out over 250 ms, and then sets it GONE. unpark chooses whether its unpark button is
     * included. show=false stops any running fade and hides the panel at once.
     */
    public void setClarifyUnparkVisible(boolean show, boolean unpark) {
        final View panel = findViewById(R.id.clarifyUnpark);
        if (show) {
            View unparkLocation = findViewById(R.id.clarifyUnpark_unpark);
            if (unpark) {
                unparkLocation.setVisibility(View.VISIBLE);
            } else {
                unparkLocation.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the panel hidden except while the animation set is drawing it.
            panel.setVisibility(View.INVISIBLE);

            Animation a1 = new AlphaAnimation(0f, 1f);
            a1.setInterpolator(new DecelerateInterpolator());
            a1.setDuration(250);
            Animation a2 = new AlphaAnimation(1f, 0f);
            a2.setInterpolator(new AccelerateInterpolator());
            a2.setStartOffset(3000);
            a2.setDuration(250);

            a2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    panel.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            AnimationSet set = new AnimationSet(false);
            set.addAnimation(a1);
            set.addAnimation(a2);
            panel.startAnimation(set);
        } else {
            panel.clearAnimation();
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards only while the places bar is visible, so the presenter is not asked to close a bar
     * that is not showing.
     */
    public void dismissPlacesBar() {
        if (findViewById(R.id.bar_places).getVisibility() == View.VISIBLE) {
            presenter.dismissPlacesBar();
        }
    }


    //DIALOG
    public void showPlacesDialog(List<ParkingPlace> places) {
        // Lists place names in the same order as places, so a row position indexes straight into
        // the list. Picking a row opens that place, the positive button asks for the car info, and
        // Cancel, back or a tap outside refreshes the map.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.select_dialog_car_show);
        for (ParkingPlace place : places) {
            arrayAdapter.add(place.name);
        }

        View dialogListView = getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        TextView title = dialogListView.findViewById(R.id.dialogTitle);
        title.setText(R.string.select_place);
        ListView listView = dialogListView.findViewById(R.id.listview);
        listView.setAdapter(arrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(dialogListView);
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setPositiveButton(R.string.add_new_place, (dialog, which) -> {
            presenter.showCarInfo();
        });
        builder.setOnDismissListener(dialog -> {
            // The dismiss listener runs on every way the dialog closes, which makes it the place
            // where the one-dialog flag is released.
            dialogShowing = false;
        });
        // Runs only for Cancel, back or an outside tap. Row picks and the positive button dismiss
        // without cancelling, so they skip the refresh.
        builder.setOnCancelListener(dialog -> {
            presenter.refreshMap();
        });

        alertDialog = builder.create();

        // Set after create() because the handler needs the built alertDialog to dismiss it.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            alertDialog.dismiss();
            dialogShowing = false;
            presenter.showPlaceDetails(places.get(position));
        });

        alertDialog.show();
    }

    /**
     * Each row carries the car's id, name and owner, and whether the car already has a parking
     * (car.parking non-null). Picking a car starts parking for it, the positive button opens the
     * park details, and cancelling returns to the selected place.
     */
    public void showStartParkingDialog(final List<Car> cars) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With no inflater the flag is released before returning, so later dialogs can still open.
        if (inflater == null) {
            dialogShowing = false;
            return;
        }
        View dialogListView = inflater.inflate(R.layout.dialog_list, null, false);
        List<CarStartAdapter.CarStartItem> carStartItems = new ArrayList<>();
        for (Car car : cars) {
            CarStartAdapter.CarStartItem carItem = new CarStartAdapter.CarStartItem(car.id, car.name, car.owner, (car.parking != null));
            carStartItems.add(carItem);
        }
        CarStartAdapter arrayAdapter = new CarStartAdapter(this, R.layout.select_dialog_car_start, carStartItems);

        TextView title = dialogListView.findViewById(R.id.dialogTitle);
        title.setText(R.string.dialog_select_car_parking_start);
        ListView listView = dialogListView.findViewById(R.id.listview);
        listView.setAdapter(arrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(dialogListView);
        builder.setPositiveButton(R.string.addNewCar, (dialog, which) -> {
            dialogShowing = false;
            presenter.showParkDetails();
        });
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(dialog -> {
            presenter.showSelectedPlace();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            presenter.startParking(cars.get(position));
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Rows come from each event's car (the zone field). Picking one selects that car, and
     * cancelling returns the presenter to search state.
     */
    public void showUnparkDialog(List<ParkingEvent> parkingEvents) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        List<ParkedCarAdapter.ParkedCarItem> carItems = new ArrayList<>();
        for (ParkingEvent parkingEvent : parkingEvents) {
            ParkedCarAdapter.ParkedCarItem carItem = new ParkedCarAdapter.ParkedCarItem(parkingEvent.zone.id, parkingEvent.zone.name, parkingEvent.zone.owner);
            carItems.add(carItem);
        }
        ParkedCarAdapter arrayAdapter = new ParkedCarAdapter(this, R.layout.select_dialog_car_show, carItems);

        View dialogListView = getLayoutInflater().inflate(R.layout.dialog_list, null, false);
        TextView title = dialogListView.findViewById(R.id.dialogTitle);
        title.setText(R.string.dialog_select_car_parking_show);
        ListView listView = dialogListView.findViewById(R.id.listview);
        listView.setAdapter(arrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(dialogListView);
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });
        builder.setOnCancelListener(dialog -> {
            presenter.showSearchState();
        });

        alertDialog = builder.create();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            alertDialog.dismiss();
            presenter.selectCar(parkingEvents.get(position).zone);
        });

        alertDialog.show();
    }

    /**
     * Builds the same rows as the start-parking dialog, but a pick focuses the car with the flags
     * false and true. Cancelling returns to search state.
     */
    public void showStartCarDialog(final List<Car> cars) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            dialogShowing = false;
            return;
        }
        View dialogListView = inflater.inflate(R.layout.dialog_list, null, false);
        List<CarStartAdapter.CarStartItem> carStartItems = new ArrayList<>();
        for (Car car : cars) {
            CarStartAdapter.CarStartItem carItem = new CarStartAdapter.CarStartItem(car.id, car.name, car.owner, (car.parking != null));
            carStartItems.add(carItem);
        }
        CarStartAdapter arrayAdapter = new CarStartAdapter(this, R.layout.select_dialog_car_start, carStartItems);

        TextView title = dialogListView.findViewById(R.id.dialogTitle);
        title.setText(R.string.dialog_select_car_parking_show);
        ListView listView = dialogListView.findViewById(R.id.listview);
        listView.setAdapter(arrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(dialogListView);
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(dialog -> {
            presenter.showSearchState();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            presenter.focusCar(cars.get(position), false, true);
            alertDialog.dismiss();
        });

        alertDialog.show();
    }

    /**
     * Every row's parked flag is false here. A pick hands that car to presenter.shareCar.
     */
    public void showShareCarDialog(final List<Car> cars) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            dialogShowing = false;
            return;
        }
        View dialogListView = inflater.inflate(R.layout.dialog_list, null, false);
        List<CarStartAdapter.CarStartItem> carStartItems = new ArrayList<>();
        for (Car car : cars) {
            CarStartAdapter.CarStartItem carItem = new CarStartAdapter.CarStartItem(car.id, car.name, car.owner, false);
            carStartItems.add(carItem);
        }
        CarStartAdapter arrayAdapter = new CarStartAdapter(this, R.layout.select_dialog_car_start, carStartItems);

        TextView title = dialogListView.findViewById(R.id.dialogTitle);
        title.setText(R.string.which_car_do_you_want_share);
        ListView listView = dialogListView.findViewById(R.id.listview);
        listView.setAdapter(arrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(dialogListView);
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(DialogInterface::cancel);
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            alertDialog.dismiss();
            dialogShowing = false;
            presenter.shareCar(cars.get(position));
        });

        alertDialog.show();
    }

    /**
     * Pre-fills the car name and, when id is non-empty, the owner field. id must not be null,
     * since isEmpty is called on it.
     */
    public void showShareDialog(String id, Car car) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_car_share, null, false);

        EditText carText = dialogView.findViewById(R.id.carNameEditText);
        EditText subscriberText = dialogView.findViewById(R.id.subscriberEditText);
        EditText ownerText = dialogView.findViewById(R.id.ownerEditText);

        carText.setText(car.name);
        if (!id.isEmpty()) {
            ownerText.setText(id);
        }

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.share, (dialog, id1) -> {
            // overwritten after show, see below
        });
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, id1) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(dialog -> {
            presenter.reopenSelectedCar();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();

        // to prevent auto dismiss
        alertDialog.show();

        // getButton returns the button only after show(). Replacing its listener stops the
        // automatic dismiss, so invalid input keeps the dialog open, and only a subscriber that
        // validates is added before the dialog closes.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    String carName = carText.getText().toString().trim();
                    String owner = ownerText.getText().toString().trim();
                    String subscriber = subscriberText.getText().toString().trim();

                    if (presenter.validateSubscriber(carName, owner, subscriber, car)) {
                        presenter.addSubscriber(carName, owner, subscriber, car);
                        alertDialog.dismiss();
                    }
                });
    }

    /**
     * Yes saves the car held in the presenter's state. Cancel, back or an outside tap shows the
     * selectable cars and resets the last car.
     */
    public void showSaveSharedCarDialog() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_list, null, false);

        TextView title = dialogView.findViewById(R.id.dialogTitle);
        title.setText(R.string.save_shared_car);

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            presenter.saveCarFromState();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(dialog -> {
            presenter.showSelectableCars();
            presenter.resetLastCar();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * eventType is passed through unchanged to presenter.addCar.
     */
    public void showNameCarDialog(int eventType) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_cars_name, null, false);
        EditText carName = dialogView.findViewById(R.id.carName);

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.add, (dialog, id) -> {
            // this one will be overwritten later to prevent auto dismiss
        });
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, id) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(dialog -> {
            presenter.showSelectedPlace();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();

        // to prevent auto dismiss
        alertDialog.show();

        // Only a trimmed name that the presenter reports as available is added and closes the
        // dialog. Anything else leaves the dialog open for another try.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(view -> {
                    String name = carName.getText().toString().trim();
                    if (presenter.isCarNameAvailable(name)) {
                        presenter.addCar(name, eventType);
                        alertDialog.dismiss();
                    }
                });
    }

    public void showShareExplanation() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View shareView = getLayoutInflater().inflate(R.layout.dialog_share_explanation, null, false);

        String str = getString(R.string.sharin_explanation_text);
        // Every "%@" placeholder becomes a bold coloured P before the HTML parse below.
        str = str.replace("%@", "<font color='#0068BF'><b>P</b></font>");
        TextView text = shareView.findViewById(R.id.sharin_explanation_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text.setText(Html.fromHtml(str));
        }

        builder.setView(shareView);
        // The share button releases the flag itself and opens the cars flow through the presenter.
        builder.setPositiveButton(R.string.share, (dialog, id) -> {
            dialogShowing = false;
            presenter.onCarsButtonClicked();
        });
        builder.setNegativeButton(R.string.dialog_action_cancel, (dialog, id) -> {
            dialog.cancel();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();
        alertDialog.show();

        // The checkbox is looked up after show(). isPressed filters out programmatic changes, so
        // only a user tap reaches setFollowEnabled.
        CheckBox dontShowAgainCheckBox = shareView.findViewById(R.id.dont_show_again);
        dontShowAgainCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                presenter.setFollowEnabled(isChecked);
            }
        });
    }

    /**
     * A textId of 0 or less leaves the body text at its layout visibility. Resource ids are
     * positive, so 0 means the dialog has no body.
     */
    public void showMessageDialog(int titleId, int textId) {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            dialogShowing = false;
            return;
        }
        View dialogListView = inflater.inflate(R.layout.dialog_list, null, false);
        TextView title = dialogListView.findViewById(R.id.dialogTitle);
        title.setText(titleId);

        if (textId > 0) {
            TextView text = dialogListView.findViewById(R.id.dialogText);
            text.setText(textId);
            text.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setView(dialogListView);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            dialogShowing = false;
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();
        alertDialog.show();
    }


    //BUTTONS
    @OnClick(R.id.clarify_cancel) public void clarify_cancel(View view) {
        presenter.cancelClarify();
    }
    @OnClick(R.id.clarify_save) public void clarify_save(View view) {
        presenter.saveLocation();
    }
    @OnClick({R.id.exact_location_done, R.id.exact_location_address}) public void exact_location_unavailable(View view) {
        presenter.showAddressDetails();
    }

    @OnClick({R.id.parking_info_unpark, R.id.clarifyUnpark_unpark}) public void parking_info_unpark(View view) {
        presenter.startNewParking();
    }

    @OnClick(R.id.parkStart_bar_park) public void parking_start_bar_park(View view) {
        // The place search opens only when the presenter reports the permissions as granted;
        // otherwise nothing more happens here.
        if (presenter.checkPermissions()) {
            presenter.showPlacesSearch();
        }
    }

    @OnClick(R.id.context_park) public void contextPark(View view) {
        if (presenter.checkPermissions()) {
            presenter.showPlacesSearch();
        }
    }

    @OnClick(R.id.autocomplete_places) public void clickPlaceAutocomplete(View view) {
        // Opens Places Autocomplete as an overlay that returns position and name, geocode results
        // only, limited to the rectangle with these south-west and north-east corners. Request
        // code 3 is the one matched in onActivityResult.
        List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields).setLocationRestriction(RectangularBounds.newInstance(
                new LatLng(40.5721764499322, -74.0408389270306),
                new LatLng(40.9102004795, -73.7369580566883)))
                .setTypeFilter(TypeFilter.GEOCODE)
                .build(this);
        startActivityForResult(intent, 3);
    }

    @OnClick(R.id.parkStart_bar_cancel) public void parking_start_bar_close(View view) {
        presenter.showSearchState();
        // Both close paths reset the presenter to search state and hide the park start bar, which
        // also un-anchors the bottom buttons if the bar was visible.
        hideView(R.id.parkStart_bar);
    }

    @OnClick(R.id.context_cancel) public void contextCancel(View view) {
        presenter.showSearchState();
        hideView(R.id.parkStart_bar);
    }

    @OnClick(R.id.add_place_save) public void add_place_save(View view) {
        // The name is trimmed before the check, so "  Home " and "Home" count as the same name.
        String name = ((EditText) findViewById(R.id.add_place_name)).getText().toString().trim();

        if (presenter.isPlaceNameAvailable(name)) {
            presenter.searchCars(name);
        }
    }

    @OnClick(R.id.add_place_cancel) public void add_place_cancel(View view) {
        presenter.refreshMap();
    }

    @OnClick(R.id.bar_place_close) public void bar_place_close(View view) {
        presenter.closePlaceBar();
    }


    @OnClick(R.id.bar_places_close) public void bar_places_close(View view) {
        presenter.dismissPlacesBar();
    }

    @OnClick(R.id.bottom_buttons_offer) public void bottom_buttons_offer(View view) {
        presenter.openNextCar();
    }

    @OnClick(R.id.bottom_buttons_places) public void bottom_buttons_places(View view) {
        presenter.onPlacesButtonClicked();
    }

    @OnClick(R.id.bottom_buttons_share) public void shareClicked(View view) {
        presenter.onShareClicked();
    }

    @OnClick(R.id.bottom_buttons_curbsOn) public void bottom_buttons_curbsOn(View view) {
        presenter.openCurbs();
    }

    @OnClick(R.id.hamburgerClick) public void hamburgerClick(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Toggles the start-side navigation drawer.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START); // close
        } else {
            drawer.openDrawer(Gravity.START); // open
        }
    }

    @OnCheckedChanged(R.id.offer_start_concierge) public void offer_start_concierge(CompoundButton checkbox, boolean checked) {
        // Only user taps reach the presenter, not the setChecked calls in showOfferStartBar or
        // resetConciergeCheckbox.
        if (checkbox.isPressed()) {
            presenter.showCarSummary(checked);
        }
    }
    @OnClick({R.id.offer_start_cancel, R.id.offer_bar_close, R.id.parking_info_close}) public void offer_start_close(View view) {
        presenter.showSearchState();
    }
    @OnClick(R.id.offer_start_refine) public void offer_start_refine(View view) {
        presenter.refineOfferStart();
    }
    @OnClick({R.id.offer_start_f1, R.id.offer_start_f2, R.id.offer_start_f3, R.id.offer_start_f4}) public void offer_start_time(View view) {
        // Each duration button's tag must hold an integer string, which becomes the duration. A
        // non-numeric tag throws NumberFormatException.
        presenter.setParkDuration(Integer.parseInt((String)view.getTag()));
    }

    @OnClick(R.id.offer_bar_cancel) public void offer_bar_cancel(View view) {
        presenter.cancelOffer();
    }
    @OnClick(R.id.offer_bar_minus) public void offer_bar_minus(View view) {
        presenter.changeOfferTime(false);
    }
    @OnClick(R.id.offer_bar_plus) public void offer_bar_plus(View view) {
        presenter.changeOfferTime(true);
    }
    @OnClick(R.id.offer_bar_refine) public void offer_bar_refine(View view) {
        presenter.refineOffer();
    }


    public void showOfferBar() {
        // The anchor is set after showPanel because showPanel clears it.
        showPanel(R.id.offer_bar);
        setBottomSheetPeek(R.id.offer_bar);
    }

    /**
     * park must not be null. A past park time shows the name in the warning colour, a future one
     * in the primary colour.
     */
    public void showOfferStartBar(final Car car, final Date park, boolean concierge) {
        String carName = car.name;
        if (!car.isOwner) {
            carName += " (" + car.owner + ")";
        }
        TextView carNameView = findViewById(R.id.offer_start_name);
        carNameView.setText(carName);
        Date currentDate = new Date();
        if (currentDate.after(park)) {
            carNameView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryWarning));
        } else {
            carNameView.setTextColor(ContextCompat.getColor(this, R.color.primary));
        }
        CheckBox checkbox = findViewById(R.id.offer_start_concierge);
        // Setting the checkbox before the panel shows does not notify the presenter, because the
        // change handler acts only on pressed changes.
        checkbox.setChecked(concierge);

        showPanel(R.id.offer_start_bar);
        setBottomSheetPeek(R.id.offer_start_bar);
    }


    //MENU
    public void onNavigationItemSelected(View view) {
        // Language buttons go to the presenter and the other items start their screens. An id not
        // listed does nothing here, but the drawer still closes below.
        switch (view.getId()) {
            case R.id.lang_en:
                presenter.setLanguage("en");
                break;
            case R.id.lang_es:
                presenter.setLanguage("es");
                break;
            case R.id.lang_ru:
                presenter.setLanguage("ru");
                break;
            case R.id.nav_asp_calendar:
                Intent intent = new Intent(MapActivity.this, CalendarActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_cars:
                Intent intentCars = new Intent(MapActivity.this, CarsActivity.class);
                startActivity(intentCars);
                break;
            case R.id.nav_info:
                Intent intentInfo = new Intent(MapActivity.this, InfoActivity.class);
                startActivity(intentInfo);
                break;
            case R.id.nav_tutorial:
                Intent intentTutorial = new Intent(this, IntroActivity.class);
                // The "from" extra is set to "menu" for this entry only.
                intentTutorial.putExtra("from", "menu");
                startActivity(intentTutorial);
                break;
            case R.id.nav_notifications:
                Intent intentNotify = new Intent(MapActivity.this, SettingsActivity.class);
                startActivity(intentNotify);
                break;
            case R.id.nav_faq:
                Intent intentFaq = new Intent(MapActivity.this, FaqActivity.class);
                startActivity(intentFaq);
                break;
            case R.id.nav_login:
                Intent loginActivity = new Intent(this, SignInActivity.class);
                startActivity(loginActivity);
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START); // close
        }
    }
    public void setOfferLayoutVisible(boolean visible) {
        View panel = findViewById(R.id.offer_layout);
        if (visible) {
            panel.setVisibility(View.VISIBLE);
        } else {
            panel.setVisibility(View.GONE);
        }
    }
    @OnClick(R.id.showHolidaysBar) public void showHolidaysBar(View view) {
        presenter.showAddCarPrompt();
    }
    @OnClick(R.id.hideHolidaysBar) public void hideHolidaysBar(View view) {
        presenter.showHome();
    }
    @OnClick(R.id.parkedCarsClick) public void parkedCars(View view) {
        presenter.showParkedCarsOrHint();
    }
    /**
     * Every touch on the banner goes to the fling detector and is consumed, so it is not passed on
     * to the views below the banner.
     */
    @OnTouch(R.id.alertPanel) public boolean alertPanelOnTouch(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }
    @OnClick(R.id.alertButton) public void alertButton_clicked(View view) {
        // The alert button is made visible by onSquaresUnavailable; tapping it stops location
        // updates.
        presenter.stopLocationUpdates();
    }


    //ACTIVITY
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 2, only an OK result makes the presenter recheck connectivity. For code 3,
        // which is the autocomplete from clickPlaceAutocomplete, a null data intent is ignored,
        // and results other than OK or an error do nothing.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                presenter.checkConnectivity();
            }
        } else if (requestCode == 3) {
            // Place Autocomplete
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    presenter.onPlaceSelected(place);

                    TextView field = findViewById(R.id.autocomplete_places);
                    // The search field then shows the chosen place's name.
                    field.setText(place.getName());
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    // autocomplete error result
                    Timber.d(Autocomplete.getStatusFromIntent(data).getStatusMessage());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. The default back handling runs only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order matters. The theme is set before the content view, injection happens before the
     * presenter is used, and setContentView precedes ButterKnife.bind and setupDrawer, since both
     * look up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        hideActionBar(this);

        getActivityComponent().inject(this);

        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);

        setupDrawer();

        // A missing extra defaults to true, so only an intent that sets it to false skips the
        // three sync broadcasts.
        boolean triggerSync = getIntent().getBooleanExtra(triggerSyncExtra, true);
        if (triggerSync) {
            // Trigger data sync
            sendBroadcast(new Intent(BoilerplateApplication.getAppContext(this), HolidaysSyncService.HolidaysBroadcastBootReceiver.class));
            sendBroadcast(new Intent(BoilerplateApplication.getAppContext(this), CarsSyncService.CarsBroadcastBootReceiver.class));
            sendBroadcast(new Intent(BoilerplateApplication.getAppContext(this), SignsSyncService.SignsBroadcastReceiver.class));
        }

        presenter.attachView(this);
        // When initialize returns false, everything below is skipped: the map request, the
        // location button, the gesture detector and the Places setup.
        if (!presenter.initialize()) {
            return;
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The presenter itself receives the map-ready callback.
            mapFragment.getMapAsync(presenter);
        }

        // throttleFirst keeps only the first tap in each one-second window. Errors are printed as
        // stack traces.
        RxView.clicks(findViewById(R.id.locationButton)).throttleFirst(1, TimeUnit.SECONDS).subscribe(onNext -> {
            presenter.enableLocation();
        }, Throwable::printStackTrace);

        gestureDetector = new GestureDetectorCompat(this, new FlingListener());

        // Places must be initialized before clickPlaceAutocomplete builds its intent.
        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key));
    }

    private void setupDrawer() {
        // The highlighted language comes from AppUtils.getLocale, the same source formatDays and
        // the date formats use.
        String lang = AppUtils.getLocale(this).getLanguage();
        selectLanguage(lang);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                // The keyboard is hidden each time the drawer opens.
                KeyboardUtils.hideKeyboard(MapActivity.this);
            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter releases its resources before the activity is torn down.
        presenter.releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes this the intent whose extras the next onStart stores, after the
        // presenter has handled it.
        setIntent(intent);
        presenter.handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stopServices();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The presenter sees the permission result before the super call.
        presenter.onPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.registerNetworkReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The API client connects on every start and is disconnected in onStop if it is still
        // connected.
        apiClient.connect();
        // Extras are re-read on every start, so getIntentExtras reflects the latest intent set by
        // onNewIntent.
        intentExtras = getIntent().getExtras();
    }

    @Override
    protected void onStop() {
        // The location service is started before the API client disconnects.
        presenter.startLocationService();
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Rebuilds the parked-cars bar with one row per event, each opening its car on tap, then
     * resizes the sheet.
     */
    public void showParkedCars(List<ParkingEvent> events) {
        LinearLayout linearLayout = findViewById(R.id.bar_parked_cars_linear);
        linearLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.parking_repark_format), AppUtils.getLocale(MapActivity.this));
        dateFormat.setTimeZone(TimeZones.NEW_YORK);
        Date now = new Date();
        for (final ParkingEvent parkingEvent : events) {
            // Populate panel with the items
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.select_bar_car_show, linearLayout, false);
            // The select_bar_car_show layout must have the icon as child 0 and the text as child
            // 1.
            ImageView icon = (ImageView) layout.getChildAt(0);
            TextView name = (TextView) layout.getChildAt(1);

            String html = parkingEvent.zone.name; // Just name
            if (parkingEvent.date != null) {
                String dateStr = dateFormat.format(parkingEvent.date);

                // The icon is hidden only for an owned car with no followers. Rows without a date
                // keep the layout's default icon visibility.
                if (parkingEvent.zone.isOwner && parkingEvent.zone.followers.isEmpty()) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                }

                // toHexString of an ARGB colour followed by substring(2) drops the alpha byte:
                // 0xFF0068BF gives "ff0068bf" and then "#0068bf". This needs an alpha of 0x10 or
                // more, so that the hex string has 8 digits. A future date uses the primary
                // colour; the current time or a past date uses the warning colour.
                html = getString(R.string.parking_repark_display,
                        parkingEvent.date.after(now) ?
                                "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.primary)).substring(2) :
                                "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimaryWarning)).substring(2),
                        parkingEvent.zone.name, dateStr);
            }
            name.setText(toSpanned(html));
            linearLayout.addView(layout);
            layout.setOnClickListener(view -> presenter.selectCar(parkingEvent.zone));
        }
        // Resizes after all rows are added. It does nothing while the bar is hidden.
        sizeBottomSheet(R.id.bar_parked_cars, R.id.bar_parked_cars_scrollview, R.id.bar_parked_cars_linear);
    }


    public void showUnparkBar() {
    }

    public void showPlacesBar() {
        // The anchor is set after showPanel because showPanel clears it.
        showPanel(R.id.bar_places);
        setBottomSheetPeek(R.id.bar_places);
    }


    /**
     * Yes runs the login deep link. Cancel, back or an outside tap shows the selectable cars.
     */
    public void showSharedAccountDialog() {
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_list, null, false);

        TextView title = dialogView.findViewById(R.id.dialogTitle);
        title.setText(R.string.use_shared_account);

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            presenter.handleLoginDeepLink();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
        });
        builder.setOnCancelListener(dialog -> {
            presenter.showSelectableCars();
        });
        builder.setOnDismissListener(dialog -> {
            dialogShowing = false;
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Rebuilds the place list and caps the scroll area at about three rows. The row height is the
     * font's top-to-bottom metric, rounded up, times 3 plus 10 px: 48.4 px gives 49 and a cap of
     * 157 px. textHeight comes from the last row, so an empty list gives a 10 px cap.
     */
    public void showPlaces(List<ParkingPlace> places) {
        LinearLayout linearLayout = findViewById(R.id.bar_places_linear);
        linearLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        int textHeight = 0;
        for (final ParkingPlace place : places) {
            TextView textHolder = (TextView) inflater.inflate(R.layout.select_bar_place_show, linearLayout, false);
            textHolder.setText(place.name);
            linearLayout.addView(textHolder);
            textHeight = (int) Math.ceil(textHolder.getPaint().getFontMetrics().bottom - textHolder.getPaint().getFontMetrics().top);
            textHolder.setOnClickListener(view -> presenter.showPlaceDetails(place));
        }
        int scrollHeight = textHeight * 3 + 10;
        ScrollView scrollView = findViewById(R.id.bar_places_scrollview);
        scrollView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The cap is applied only when the measured list is taller. Otherwise the scroll view's
        // parameters stay as they are, including a height set by an earlier call. The parent must
        // be a RelativeLayout for these parameters.
        if (linearLayout.getMeasuredHeight() > scrollHeight) {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrollHeight);
            scrollView.setLayoutParams(layout);
        }
    }

    public void showBarPlace(ParkingPlace place) {
        TextView text = findViewById(R.id.bar_place_name);
        text.setText(place.name);

        showPanel(R.id.bar_place);
        // The anchor is set after showPanel because showPanel clears it.
        setBottomSheetPeek(R.id.bar_place);
    }

    @OnClick(R.id.bar_place_name) public void bar_place_name(View view) {
        presenter.showCarDetails();
    }

    /**
     * Rebuilds the holidays bar with one row per string, each parsed as HTML, then resizes the
     * sheet if it is visible.
     */
    public void showSuspensions(ArrayList<String> holidays) {
        LinearLayout linearLayout = findViewById(R.id.bar_holidays_linear);
        linearLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (String holiday : holidays) {
            // Populate panel with the items
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.select_holiday, linearLayout, false);
            TextView linearName = (TextView) layout.getChildAt(0);
            linearName.setText(toSpanned(holiday));
            linearLayout.addView(layout);
        }
        sizeBottomSheet(R.id.holidays_bar, R.id.bar_holidays_scrollview, R.id.bar_holidays_linear);
    }
    public void onSuspensionsRefreshed() {
        // The order is show, then size, then anchor, because sizeBottomSheet needs a visible panel
        // and showPanel clears the anchor.
        showPanel(R.id.holidays_bar);
        sizeBottomSheet(R.id.holidays_bar, R.id.bar_holidays_scrollview, R.id.bar_holidays_linear);
        setBottomSheetPeek(R.id.holidays_bar);
    }
    /**
     * rule.dayName holds a side letter, N, S, E or W, that picks a direction string. Any other
     * value leaves directionResource at 0.
     */
    public void showParkStartBar(ParkingRule rule, Date untilTime, Date cleaningNowTill, Pair<Date, Date> season) {
        int directionResource;
        switch (rule.dayName) {
            case "N":
                directionResource = R.string.start_parking_n;
                break;
            case "S":
                directionResource = R.string.start_parking_s;
                break;
            case "E":
                directionResource = R.string.start_parking_e;
                break;
            case "W":
                directionResource = R.string.start_parking_w;
                break;
            default:
                directionResource = 0;
        }

        Date currentDate = new Date();
        String noParking = "";
        if (rule.nextPeriod != null) {
            boolean displayNoParking = true;
            // A rule with no nextPeriod leaves the line empty, and its view is hidden below.
            noParking = getString(R.string.noParking, formatDays(rule.nextPeriod.day));
            if (season != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.season_format), AppUtils.getLocale(MapActivity.this));
                dateFormat.setTimeZone(TimeZones.NEW_YORK);

                // The window is computed on a New York calendar, so the seven-day shift follows
                // that zone's days.
                Calendar calendar = new GregorianCalendar(TimeZones.NEW_YORK);
                calendar.setTime(season.first);
                calendar.add(Calendar.DATE, -7); // Display week before season starts

                // The season window opens 7 days before season.first and closes at season.second, both in
                // New York time. Outside that window the whole no-parking line is dropped, not
                // just the season prefix.
                if (currentDate.after(calendar.getTime()) && currentDate.before(season.second)) {
                    String seasonStr = getString(R.string.season,
                            dateFormat.format(season.first),
                            dateFormat.format(season.second));
                    // Inside the window the season text is put in front of the no-parking text. If
                    // the season starts on day D, the line shows from just after D−7 until
                    // season.second.
                    noParking = seasonStr + noParking;
                } else {
                    displayNoParking = false;
                }
            }
            if (!displayNoParking) {
                noParking = "";
            }
        }


        String streetNameStr = "";
        if (!rule.street.isEmpty()) {
            // With a side letter the line reads street, then ", ", then the direction; an empty
            // street leaves only the direction.
            streetNameStr = AppUtils.toTitleCase(rule.street) + ", ";
        }
        // A side that is none of the four letters names no direction: the street shows alone.
        streetNameStr = directionResource != 0
                ? streetNameStr + getString(directionResource) : AppUtils.toTitleCase(rule.street);

        TextView streetName = findViewById(R.id.parkStart_streetName);
        streetName.setText(streetNameStr);

        TextView noParkingView = findViewById(R.id.parkStart_noParking);
        if (!noParking.isEmpty() ) {
            noParkingView.setText(noParking);
            noParkingView.setVisibility(View.VISIBLE);
        } else {
            noParkingView.setVisibility(View.GONE);
        }

        TextView tillTime = findViewById(R.id.parkStart_tillTime);
        if (untilTime != null) {
            SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.parking_repark_format), AppUtils.getLocale(MapActivity.this));
            timeFormat.setTimeZone(TimeZones.NEW_YORK);
            // The till-time line is the "before" string followed by the time in New York time.
            tillTime.setText(getString(R.string.before) + " " + timeFormat.format(untilTime));
            tillTime.setVisibility(View.VISIBLE);
        } else {
            tillTime.setVisibility(View.GONE);
        }

        TextView cleaningNowTillView = findViewById(R.id.parkStart_cleaningNowTill);
        if (cleaningNowTill != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getLocale(MapActivity.this));
            simpleDateFormat.setTimeZone(TimeZones.NEW_YORK);
            Calendar calendar = new GregorianCalendar(TimeZones.NEW_YORK);
            String format = simpleDateFormat.format(cleaningNowTill);
            String todaysDate = simpleDateFormat.format(calendar.getTime());
            // Compares calendar days in New York. A cleaning end that falls today uses the today
            // format; any other day uses the format with the date.
            int stringId = format.equals(todaysDate) ? R.string.sanitation_till_format_today : R.string.sanitation_till_format;
            SimpleDateFormat timeFormat = new SimpleDateFormat(getString(stringId), AppUtils.getLocale(MapActivity.this));
            timeFormat.setTimeZone(TimeZones.NEW_YORK);

            cleaningNowTillView.setText(getString(R.string.sanitation_till) + " " + timeFormat.format(cleaningNowTill));
            // When a cleaning time is given, it replaces the till-time line.
            tillTime.setVisibility(View.GONE);
            cleaningNowTillView.setVisibility(View.VISIBLE);
        } else {
            cleaningNowTillView.setVisibility(View.GONE);
        }

        // The sheet is shown last, so its posted height measurement includes every line set above.
        showBottomSheet(R.id.parkStart_bar);
    }

    public void updateOfferBar(final ConciergeVisit conciergeVisit, final Car car, final Date concierge) {
        String carName = car.name;
        if (!car.isOwner) {
            carName += " (" + car.owner + ")";
        }
        TextView carNameView = findViewById(R.id.offer_bar_name);
        carNameView.setText(carName);

        Date currentDate = new Date();
        // concierge must not be null. A past time uses the warning colour, a future time the
        // primary colour.
        if (currentDate.after(concierge)) {
            carNameView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryWarning));
        } else {
            carNameView.setTextColor(ContextCompat.getColor(this, R.color.primary));
        }

        CheckBox checkbox = findViewById(R.id.offer_bar_concierge);
        if (conciergeVisit.conciergeLocation != null) {
            // The box is checked exactly when the visit has a concierge location.
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        long currentTime = currentDate.getTime();
        // Minutes left are (ms left − 1000) / 60000, truncated, plus 1. 90 000 ms gives 89
        // 000/60000 = 1, so 2. Exactly 60 000 ms gives 0, so 1. A time 61 000 ms past gives −62
        // 000/60000 = −1, so 0.
        long visitTime = (conciergeVisit.timeLeaving.getTimeInMillis() - currentTime - 1000) / 60000 + 1;

        TextView timeLeft = findViewById(R.id.offer_bar_time);
        timeLeft.setText(String.valueOf(visitTime));
    }
    
    public void updateOfferLayout(ConciergeVisit conciergeVisit, Car car) {
        // If either argument is null, the method returns and leaves the layout unchanged.
        if (conciergeVisit == null || car == null) {
            return;
        }

        TextView carName = findViewById(R.id.offer_layout_offer_car_name);
        carName.setText(car.name);

        long currentTime = new Date().getTime();
        // The minutes are computed the same way as in updateOfferBar.
        long visitTime = (conciergeVisit.timeLeaving.getTimeInMillis() - currentTime - 1000) / 60000 + 1;

        TextView timeLeft = findViewById(R.id.offer_layout_offer_time);
        timeLeft.setText(String.valueOf(visitTime));
    }

    public void resetConciergeCheckbox() {
        CheckBox conciergeCheckBox = findViewById(R.id.offer_start_concierge);
        // The box is cleared without notifying the presenter, because offer_start_concierge's
        // handler requires a press.
        conciergeCheckBox.setChecked(false);
    }

    public Bundle getIntentExtras() {
        // Returns null before the first onStart.
        return intentExtras;
    }
}
