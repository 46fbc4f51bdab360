package com.melrimex.mvp.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrimex.mvp.R;

import java.util.List;

/**
 * Rows of the car pickers (park, focus and share dialogs): the car's name, its owner when one is
 * given, and a mark on the cars that are parked now.
 */
public class CarStartAdapter extends ArrayAdapter<CarStartAdapter.CarStartItem> {

    private final int resource;

    public CarStartAdapter(Context context, int resource, List<CarStartItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        CarStartItem item = getItem(position);
        TextView name = row.findViewById(R.id.car_start_name);
        TextView owner = row.findViewById(R.id.car_start_owner);
        View parked = row.findViewById(R.id.car_start_parked);
        name.setText(item.name);
        if (item.owner != null && !item.owner.isEmpty()) {
            owner.setText(item.owner);
            owner.setVisibility(View.VISIBLE);
        } else {
            owner.setVisibility(View.GONE);
        }
        parked.setVisibility(item.parked ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * One car of the list, in the order of the cars it was built from.
     */
    public static class CarStartItem {
        public final int id;
        public final String name;
        public final String owner;
        public final boolean parked;

        public CarStartItem(int id, String name, String owner, boolean parked) {
            this.id = id;
            this.name = name;
            this.owner = owner;
            this.parked = parked;
        }
    }
}
