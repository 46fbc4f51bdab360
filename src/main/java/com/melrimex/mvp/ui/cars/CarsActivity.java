/*
 * Lists each car as a two-line row, with its name above its owner and parked state, and shows an
 * empty-state view when there are no cars. onCreate injects and attaches the presenter before
 * calling loadCars, and onDestroy detaches it.
 */
package com.melrimex.mvp.ui.cars;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;
import com.melrimex.mvp.base.MvpView;
import com.melrimex.mvp.data.model.Car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's cars: his own and those shared with him, each with its owner and whether it is
 * parked. The list follows the cars table.
 */
public class CarsActivity extends BaseActivity implements MvpView {

    CarsPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_cars);
        setupActionBar(this);

        presenter.attachView(this);
        presenter.loadCars();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    void showCars(List<Car> cars) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Car car : cars) {
            Map<String, String> row = new HashMap<>();
            row.put("name", car.name);
            // An own car shows the mine label; a shared car puts the owner's name into the owner
            // string's placeholder.
            String owner = car.isOwner ? getString(R.string.car_mine) : getString(R.string.car_owner, car.owner);
            // A null parking means not parked, so unless the caller has filled parking from its
            // table, every car shows as not parked.
            String state = getString(car.parking != null ? R.string.car_parked : R.string.car_not_parked);
            row.put("details", owner + " · " + state);
            rows.add(row);
        }
        ListView list = findViewById(R.id.carsList);
        // Each call replaces the adapter, so the list always shows the cars from the last call.
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "details"}, new int[] {android.R.id.text1, android.R.id.text2}));
        findViewById(R.id.carsEmpty).setVisibility(cars.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
