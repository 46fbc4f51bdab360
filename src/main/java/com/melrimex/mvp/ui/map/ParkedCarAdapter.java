package com.melrimex.mvp.ui.map;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the parked-car picker (the cars of a cluster or of the whole map): the car's name, with
 * its owner in brackets when one is given. The row layout is a single TextView, which
 * ArrayAdapter fills with each item's toString().
 */
public class ParkedCarAdapter extends ArrayAdapter<ParkedCarAdapter.ParkedCarItem> {

    public ParkedCarAdapter(Context context, int resource, List<ParkedCarItem> items) {
        super(context, resource, items);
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

        @Override
        public String toString() {
            return owner != null && !owner.isEmpty() ? name + " (" + owner + ")" : name;
        }
    }
}
