package com.melrimex.mvp.ui.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the parked-car picker (the cars of a cluster or of the whole map): the car's name, with
 * its owner in brackets when one is given. The row layout is a single TextView.
 */
public class ParkedCarAdapter extends ArrayAdapter<ParkedCarAdapter.ParkedCarItem> {

    private final int resource;

    public ParkedCarAdapter(Context context, int resource, List<ParkedCarItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = (TextView) LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ParkedCarItem item = getItem(position);
        String text = item.name;
        if (item.owner != null && !item.owner.isEmpty()) {
            text += " (" + item.owner + ")";
        }
        row.setText(text);
        return row;
    }

    /**
     * One parked car of the list, in the order of the parking events it was built from.
     */
    public static class ParkedCarItem {
        public final int id;
        public final String name;
        public final String owner;

        public ParkedCarItem(int id, String name, String owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }
}
