/*
 * Turns a list of ribots into RecyclerView rows. Each row shows a colour swatch, the first and
 * last name, and the email from the ribot's profile. setRibots replaces the whole list and redraws
 * every row; onBindViewHolder reads the profile at the row's position.
 */
package com.melrimex.mvp.ui.main;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrimex.mvp.R;
import com.melrimex.mvp.data.model.Profile;
import com.melrimex.mvp.data.model.Ribot;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the ribots list: the colour swatch, full name and email of each profile.
 */
class RibotsAdapter extends RecyclerView.Adapter<RibotsAdapter.RibotViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setRibots is called.
     */
    private List<Ribot> ribots = new ArrayList<>();

    void setRibots(List<Ribot> ribots) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up in
        // rows bound after them.
        this.ribots = ribots;
        notifyDataSetChanged();
    }

    @Override
    public RibotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false attaches the row later, through RecyclerView; the parent is still used to
        // size the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ribot, parent, false);
        return new RibotViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RibotViewHolder holder, int position) {
        Profile profile = ribots.get(position).getProfile();
        // Joins first and last with one space; for example "Ada" and "Lovelace" give "Ada
        // Lovelace".
        holder.nameText.setText(profile.getName().getFirst() + " " + profile.getName().getLast());
        holder.emailText.setText(profile.getEmail());
        // The hex colour must be a string Color.parseColor accepts, such as "#RRGGBB"; any other
        // string throws while the row is bound.
        holder.hexColorView.setBackgroundColor(Color.parseColor(profile.getHexColor()));
    }

    @Override
    public int getItemCount() {
        return ribots.size();
    }

    /**
     * Looks up the three child views once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    static class RibotViewHolder extends RecyclerView.ViewHolder {
        final View hexColorView;
        final TextView nameText;
        final TextView emailText;

        RibotViewHolder(View itemView) {
            super(itemView);
            hexColorView = itemView.findViewById(R.id.view_hex_color);
            nameText = itemView.findViewById(R.id.text_name);
            emailText = itemView.findViewById(R.id.text_email);
        }
    }
}
