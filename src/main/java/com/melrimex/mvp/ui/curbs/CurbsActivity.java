/*
 * Shows a Google map in the curbs layout and, once it is ready, moves the camera to the centre and
 * zoom passed in the intent extras. onCreate finds or adds the map fragment and asks for the map;
 * onMapReady keeps it in a field and places the camera.
 */
package com.melrimex.mvp.ui.curbs;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.melrimex.mvp.R;
import com.melrimex.mvp.base.BaseActivity;

/**
 * The curbs map: a map opened at the centre ("lat", "lng") and "zoom" that the map screen hands
 * over, so the user sees the same streets.
 */
public class CurbsActivity extends BaseActivity implements OnMapReadyCallback {

    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curbs);
        setupActionBar(this);

        // Reuses a fragment already in the container, for example one the fragment manager
        // restored after recreation, so a second map is not stacked on top.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.curbsMap);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            // commitNow adds the fragment at once, so getMapAsync below runs on a fragment that is
            // already attached.
            getSupportFragmentManager().beginTransaction().replace(R.id.curbsMap, mapFragment).commitNow();
        }
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        Bundle extras = getIntent().getExtras();
        // With no extras, or no "lat", the camera stays wherever the map starts. A missing "lng"
        // reads as 0.0. For example, lat 51.5 and lng -0.12 with no "zoom" open at zoom 16.
        if (extras != null && extras.containsKey("lat")) {
            LatLng center = new LatLng(extras.getDouble("lat"), extras.getDouble("lng"));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, extras.getFloat("zoom", 16f)));
        }
    }
}
