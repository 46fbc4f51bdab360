/*
 * Lists saved parking places and lets the user delete or open one. onCreate injects the presenter,
 * attaches itself and asks for the places, and the presenter calls showPlaces back. Delete taps
 * from PlacesAdapter come back through deletePlace and go on to the presenter.
 */
package com.melrimex.mvp.ui.places;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.data.model.ParkingPlace;

import java.util.ArrayList;
import java.util.List;

public class PlacesActivity extends BaseActivity implements PlacesView {

    /**
     * Package-private so PlacesActivityInjector can assign it, and it must be non-null before
     * onCreate calls attachView.
     */
    PlacesPresenter presenter;

    private ArrayAdapter adapter;
    private List<PlacesAdapter.PlaceItem> placeItems;

    @Override
    public void showPlaces(List<ParkingPlace> places) {

        ListView lv = findViewById(R.id.listViewPlaces);
        // Each call rebuilds the item list and adapter from scratch, so a second call replaces the
        // old rows rather than appending to them.
        placeItems = new ArrayList<>();
        for (ParkingPlace p : places) {
            placeItems.add(new PlacesAdapter.PlaceItem(p.id, p.name, p.latitude, p.longitude));
        }
        adapter = new PlacesAdapter(this, R.id.itemCarName, placeItems);
        lv.setAdapter(adapter);

        View emptyText = findViewById(R.id.placesEmptyText);
        // An empty list shows the empty-state text and a list of one or more places hides it.
        if (places.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActivityComponent().injectPlaces(this);

        setContentView(R.layout.activity_places);
        ButterKnife.bind(this);

        presenter.attachView(this);
        presenter.loadPlaces();

        setupActionBar(this);
    }

    void deletePlace(int placeId) {
        presenter.deletePlace(placeId);
    }

}
