/*
 * Binds each PlaceItem to a row with a name and a delete button, and recycles rows through a
 * ViewHolder kept in the view's tag. A delete tap calls back into PlacesActivity. A row tap opens
 * MapActivity with the place id and coordinates in the extras.
 */
package com.melrimex.mvp.ui.places;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.ui.map.MapActivity;

import java.util.List;

class PlacesAdapter extends ArrayAdapter<PlacesAdapter.PlaceItem> {

    /**
     * Used to reach PlacesActivity and to start activities, and the casts below need it to be a
     * PlacesActivity.
     */
    private Context context;

    PlacesAdapter(Context context, int resource, List<PlaceItem> places) {

        super(context, resource, places);
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        final PlaceItem item = this.getItem(position);

        // A row is inflated only when no recycled view is passed in, and in both cases its holder
        // is then read from the tag.
        if (v == null) {
            v = ((PlacesActivity) getContext()).getLayoutInflater().inflate(R.layout.item_place, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.nameText = v.findViewById(R.id.itemName);
            holder.deleteButton = v.findViewById(R.id.itemDelete);
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        if (item != null) {
            holder.nameText.setText(item.name);
            // Listeners are set on every bind, not only on inflate, so a recycled row acts on its
            // current item instead of the one it showed before.
            holder.deleteButton.setOnClickListener(v1 -> ((PlacesActivity) context).deletePlace(item.placeId));
            v.setOnClickListener(view -> {
                Intent intent = new Intent(context, MapActivity.class);
                Bundle b = new Bundle();
                b.putInt("b_type", 1);
                b.putInt("map_id", item.placeId);
                // The camera opens at the place even before the map is ready.
                b.putDouble("map_lat", item.latitude);
                b.putDouble("map_lng", item.longitude);
                intent.putExtras(b);
                context.startActivity(intent);
            });
        }

        return v;
    }

    static class PlaceItem {

        String name;
        int placeId;
        double latitude;
        double longitude;

        /**
         * Unboxing the Double coordinates means a null latitude or longitude throws here.
         */
        PlaceItem(int id, String name, Double geoLatitude, Double geoLongitude) {
            this.placeId = id;
            this.name = name;
            // Coordinates are kept for opening the map at the place.
            this.latitude = geoLatitude;
            this.longitude = geoLongitude;
        }

    }

    private static class ViewHolder {
        TextView nameText;
        ImageButton deleteButton;
    }

}
