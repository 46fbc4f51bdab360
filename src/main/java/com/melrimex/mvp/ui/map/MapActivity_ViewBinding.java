/*
 * Wires the map layout's views to MapActivity's handlers. The constructor looks up each view by id
 * in the given root, keeps it in a field and sets a listener that forwards to the activity. unbind
 * removes those listeners and drops the references. All but two bindings are debounced click
 * listeners; offer_start_concierge gets a checked-change listener and alertPanel a touch listener.
 * Several ids share one handler, which receives the tapped view and can use it to tell them apart.
 * The source must already hold the inflated layout when the constructor runs.
 */
package com.melrimex.mvp.ui.map;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrimex.mvp.R;

/**
 * Connects MapActivity's bars, panels and buttons to its click, checked-change and touch methods.
 * The drawer items reach onNavigationItemSelected through android:onClick in activity_map.
 */
public class MapActivity_ViewBinding implements Unbinder {
  /**
   * The activity the bindings were made for. unbind nulls it and treats null as the sign of a
   * second call. The listeners capture the constructor's final parameter, not this field, so
   * nulling the field does not by itself stop them.
   */
  private MapActivity target;
  /**
   * Each view field keeps one bound view so that unbind can remove the exact listener the
   * constructor set on it. The fields are named after the ids, not the handlers.
   */
  private View clarifyCancelView;
  private View clarifySaveView;
  private View exactLocationDoneView;
  private View exactLocationAddressView;
  private View parkingInfoUnparkView;
  private View clarifyUnparkUnparkView;
  private View parkStartBarParkView;
  private View contextParkView;
  private View autocompletePlacesView;
  private View parkStartBarCancelView;
  private View contextCancelView;
  private View addPlaceSaveView;
  private View addPlaceCancelView;
  private View barPlaceCloseView;
  private View barPlacesCloseView;
  private View bottomButtonsOfferView;
  private View bottomButtonsPlacesView;
  private View bottomButtonsShareView;
  private View bottomButtonsCurbsOnView;
  private View hamburgerClickView;
  private View offerStartConciergeView;
  private View offerStartCancelView;
  private View offerBarCloseView;
  private View parkingInfoCloseView;
  private View offerStartRefineView;
  private View offerStartF1View;
  private View offerStartF2View;
  private View offerStartF3View;
  private View offerStartF4View;
  private View offerBarCancelView;
  private View offerBarMinusView;
  private View offerBarPlusView;
  private View offerBarRefineView;
  private View showHolidaysBarView;
  private View hideHolidaysBarView;
  private View parkedCarsClickView;
  private View alertPanelView;
  private View alertButtonView;
  private View barPlaceNameView;

  public MapActivity_ViewBinding(final MapActivity target, View source) {
    this.target = target;

    // One local reused for every lookup; each result is stored in its field before the next lookup
    // overwrites it.
    View view;
    // findRequiredView throws if activity_map lacks one of these ids, even for views that start
    // out GONE.
    view = Utils.findRequiredView(source, R.id.clarify_cancel, "method 'clarify_cancel'");
    clarifyCancelView = view;
    // Butter Knife's debouncing is one gate shared by every debounced listener. After a click
    // passes, further clicks on any bound view are dropped until the main thread runs the
    // re-enable that the click posted, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Calls into the activity on the main thread, passing the view that was clicked; nothing
        // is kept here between clicks.
        target.clarify_cancel(clicked);
      }
    });
    // Save and cancel on the clarify panel go to separate handlers.
    view = Utils.findRequiredView(source, R.id.clarify_save, "method 'clarify_save'");
    clarifySaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clarify_save(clicked);
      }
    });
    // exact_location_done and exact_location_address both call exact_location_unavailable, so the
    // done button and the address text do the same thing unless the handler checks which view it
    // was given.
    view = Utils.findRequiredView(source, R.id.exact_location_done, "method 'exact_location_unavailable'");
    exactLocationDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.exact_location_unavailable(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.exact_location_address, "method 'exact_location_unavailable'");
    exactLocationAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.exact_location_unavailable(clicked);
      }
    });
    // parking_info_unpark and clarifyUnpark_unpark both reach parking_info_unpark, so unparking
    // from the parking info panel and from the clarify-unpark panel run one handler.
    view = Utils.findRequiredView(source, R.id.parking_info_unpark, "method 'parking_info_unpark'");
    parkingInfoUnparkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.parking_info_unpark(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.clarifyUnpark_unpark, "method 'parking_info_unpark'");
    clarifyUnparkUnparkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.parking_info_unpark(clicked);
      }
    });
    // The park-start bar's park button calls parking_start_bar_park, and its cancel button,
    // further down, calls parking_start_bar_close.
    view = Utils.findRequiredView(source, R.id.parkStart_bar_park, "method 'parking_start_bar_park'");
    parkStartBarParkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.parking_start_bar_park(clicked);
      }
    });
    // The context panel's park and cancel buttons are bound separately from the park-start bar,
    // and they use camel-case handlers.
    view = Utils.findRequiredView(source, R.id.context_park, "method 'contextPark'");
    contextParkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.contextPark(clicked);
      }
    });
    // A tap on the autocomplete field goes to clickPlaceAutocomplete as a plain click; no text
    // listener is set here.
    view = Utils.findRequiredView(source, R.id.autocomplete_places, "method 'clickPlaceAutocomplete'");
    autocompletePlacesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickPlaceAutocomplete(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.parkStart_bar_cancel, "method 'parking_start_bar_close'");
    parkStartBarCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.parking_start_bar_close(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.context_cancel, "method 'contextCancel'");
    contextCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.contextCancel(clicked);
      }
    });
    // add_place_save and add_place_cancel each have their own handler, named after its id.
    view = Utils.findRequiredView(source, R.id.add_place_save, "method 'add_place_save'");
    addPlaceSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.add_place_save(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_place_cancel, "method 'add_place_cancel'");
    addPlaceCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.add_place_cancel(clicked);
      }
    });
    // bar_place_close and bar_places_close differ by one letter and call different handlers: one
    // closes the single-place bar, the other the places bar.
    view = Utils.findRequiredView(source, R.id.bar_place_close, "method 'bar_place_close'");
    barPlaceCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bar_place_close(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bar_places_close, "method 'bar_places_close'");
    barPlacesCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bar_places_close(clicked);
      }
    });
    // The four bottom buttons bind to the offer, places, share and curbs handlers.
    view = Utils.findRequiredView(source, R.id.bottom_buttons_offer, "method 'bottom_buttons_offer'");
    bottomButtonsOfferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bottom_buttons_offer(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_buttons_places, "method 'bottom_buttons_places'");
    bottomButtonsPlacesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bottom_buttons_places(clicked);
      }
    });
    // The share button's handler is shareClicked, a name that does not follow its id, so searching
    // for the id finds the link here.
    view = Utils.findRequiredView(source, R.id.bottom_buttons_share, "method 'shareClicked'");
    bottomButtonsShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shareClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_buttons_curbsOn, "method 'bottom_buttons_curbsOn'");
    bottomButtonsCurbsOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bottom_buttons_curbsOn(clicked);
      }
    });
    // The hamburger view opens the drawer through hamburgerClick; the drawer's own items are wired
    // elsewhere.
    view = Utils.findRequiredView(source, R.id.hamburgerClick, "method 'hamburgerClick'");
    hamburgerClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hamburgerClick(clicked);
      }
    });
    // offer_start_concierge must be a CompoundButton, or the cast throws ClassCastException during
    // binding. Its listener is not debounced and runs on each change of the checked state,
    // including changes made in code through setChecked, passing the new state.
    view = Utils.findRequiredView(source, R.id.offer_start_concierge, "method 'offer_start_concierge'");
    offerStartConciergeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.offer_start_concierge(buttonView, isChecked);
      }
    });
    // Three ids (offer_start_cancel, offer_bar_close and parking_info_close) all call
    // offer_start_close, so closing the parking info panel goes through the same handler as
    // closing the offer start or the offer bar.
    view = Utils.findRequiredView(source, R.id.offer_start_cancel, "method 'offer_start_close'");
    offerStartCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_close(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_bar_close, "method 'offer_start_close'");
    offerBarCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_close(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.parking_info_close, "method 'offer_start_close'");
    parkingInfoCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_close(clicked);
      }
    });
    // Refine exists twice: offer_start_refine and offer_bar_refine, below, call different
    // handlers.
    view = Utils.findRequiredView(source, R.id.offer_start_refine, "method 'offer_start_refine'");
    offerStartRefineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_refine(clicked);
      }
    });
    // The buttons offer_start_f1 to offer_start_f4 share offer_start_time; the handler can tell
    // which of the four was pressed only from the clicked view passed in.
    view = Utils.findRequiredView(source, R.id.offer_start_f1, "method 'offer_start_time'");
    offerStartF1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_time(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_start_f2, "method 'offer_start_time'");
    offerStartF2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_time(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_start_f3, "method 'offer_start_time'");
    offerStartF3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_time(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_start_f4, "method 'offer_start_time'");
    offerStartF4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_start_time(clicked);
      }
    });
    // offer_bar_cancel has its own handler, unlike offer_bar_close above, which goes to
    // offer_start_close.
    view = Utils.findRequiredView(source, R.id.offer_bar_cancel, "method 'offer_bar_cancel'");
    offerBarCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_bar_cancel(clicked);
      }
    });
    // Minus and plus on the offer bar are debounced like the rest, so rapid repeated taps lose
    // some of the taps.
    view = Utils.findRequiredView(source, R.id.offer_bar_minus, "method 'offer_bar_minus'");
    offerBarMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_bar_minus(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_bar_plus, "method 'offer_bar_plus'");
    offerBarPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_bar_plus(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.offer_bar_refine, "method 'offer_bar_refine'");
    offerBarRefineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.offer_bar_refine(clicked);
      }
    });
    // Showing and hiding the holidays bar are two separate views with two handlers, not one
    // toggle.
    view = Utils.findRequiredView(source, R.id.showHolidaysBar, "method 'showHolidaysBar'");
    showHolidaysBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showHolidaysBar(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.hideHolidaysBar, "method 'hideHolidaysBar'");
    hideHolidaysBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.hideHolidaysBar(clicked);
      }
    });
    // parkedCarsClick calls parkedCars; the handler's name leaves out the Click suffix of the id.
    view = Utils.findRequiredView(source, R.id.parkedCarsClick, "method 'parkedCars'");
    parkedCarsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.parkedCars(clicked);
      }
    });
    // alertPanel gets a touch listener, not a click listener, and it is not debounced. The boolean
    // from alertPanelOnTouch goes back to Android: true consumes the event, while false on
    // ACTION_DOWN means the rest of that gesture is not sent to this listener.
    view = Utils.findRequiredView(source, R.id.alertPanel, "method 'alertPanelOnTouch'");
    alertPanelView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.alertPanelOnTouch(event);
      }
    });
    // The alert button inside the panel takes ordinary debounced clicks, apart from the panel's
    // touch handling.
    view = Utils.findRequiredView(source, R.id.alertButton, "method 'alertButton_clicked'");
    alertButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.alertButton_clicked(clicked);
      }
    });
    // bar_place_name is the last lookup; if any earlier id were missing, the constructor would
    // already have thrown before reaching it.
    view = Utils.findRequiredView(source, R.id.bar_place_name, "method 'bar_place_name'");
    barPlaceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bar_place_name(clicked);
      }
    });
  }

  /**
   * Undoes the constructor for the same views in the same order: it clears each listener, then the
   * field. Removing the listeners is what stops calls into the activity, since each listener holds
   * the activity through the constructor's parameter.
   */
  @Override
  public void unbind() {
    // unbind may run once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling first marks the bindings as spent, so any later call fails at the check above.
    target = null;

    // Every view field is dereferenced without a null check, so unbind depends on the constructor
    // having finished.
    clarifyCancelView.setOnClickListener(null);
    clarifyCancelView = null;
    clarifySaveView.setOnClickListener(null);
    clarifySaveView = null;
    exactLocationDoneView.setOnClickListener(null);
    exactLocationDoneView = null;
    exactLocationAddressView.setOnClickListener(null);
    exactLocationAddressView = null;
    parkingInfoUnparkView.setOnClickListener(null);
    parkingInfoUnparkView = null;
    clarifyUnparkUnparkView.setOnClickListener(null);
    clarifyUnparkUnparkView = null;
    parkStartBarParkView.setOnClickListener(null);
    parkStartBarParkView = null;
    contextParkView.setOnClickListener(null);
    contextParkView = null;
    autocompletePlacesView.setOnClickListener(null);
    autocompletePlacesView = null;
    parkStartBarCancelView.setOnClickListener(null);
    parkStartBarCancelView = null;
    contextCancelView.setOnClickListener(null);
    contextCancelView = null;
    addPlaceSaveView.setOnClickListener(null);
    addPlaceSaveView = null;
    addPlaceCancelView.setOnClickListener(null);
    addPlaceCancelView = null;
    barPlaceCloseView.setOnClickListener(null);
    barPlaceCloseView = null;
    barPlacesCloseView.setOnClickListener(null);
    barPlacesCloseView = null;
    bottomButtonsOfferView.setOnClickListener(null);
    bottomButtonsOfferView = null;
    bottomButtonsPlacesView.setOnClickListener(null);
    bottomButtonsPlacesView = null;
    bottomButtonsShareView.setOnClickListener(null);
    bottomButtonsShareView = null;
    bottomButtonsCurbsOnView.setOnClickListener(null);
    bottomButtonsCurbsOnView = null;
    hamburgerClickView.setOnClickListener(null);
    hamburgerClickView = null;
    ((CompoundButton) offerStartConciergeView).setOnCheckedChangeListener(null);
    offerStartConciergeView = null;
    offerStartCancelView.setOnClickListener(null);
    offerStartCancelView = null;
    offerBarCloseView.setOnClickListener(null);
    offerBarCloseView = null;
    parkingInfoCloseView.setOnClickListener(null);
    parkingInfoCloseView = null;
    offerStartRefineView.setOnClickListener(null);
    offerStartRefineView = null;
    offerStartF1View.setOnClickListener(null);
    offerStartF1View = null;
    offerStartF2View.setOnClickListener(null);
    offerStartF2View = null;
    offerStartF3View.setOnClickListener(null);
    offerStartF3View = null;
    offerStartF4View.setOnClickListener(null);
    offerStartF4View = null;
    offerBarCancelView.setOnClickListener(null);
    offerBarCancelView = null;
    offerBarMinusView.setOnClickListener(null);
    offerBarMinusView = null;
    offerBarPlusView.setOnClickListener(null);
    offerBarPlusView = null;
    offerBarRefineView.setOnClickListener(null);
    offerBarRefineView = null;
    showHolidaysBarView.setOnClickListener(null);
    showHolidaysBarView = null;
    hideHolidaysBarView.setOnClickListener(null);
    hideHolidaysBarView = null;
    parkedCarsClickView.setOnClickListener(null);
    parkedCarsClickView = null;
    // alertPanel is cleared through setOnTouchListener, the same way it was bound.
    alertPanelView.setOnTouchListener(null);
    alertPanelView = null;
    alertButtonView.setOnClickListener(null);
    alertButtonView = null;
    barPlaceNameView.setOnClickListener(null);
    barPlaceNameView = null;
  }
}
