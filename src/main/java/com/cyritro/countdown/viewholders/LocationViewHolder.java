/*
 * Row holder for a location list, exposing the place name and its country label.
 */
package com.cyritro.countdown.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;

public class LocationViewHolder extends RecyclerView.ViewHolder {
    public final TextView locationName;
    public final TextView locationCountry;

    public LocationViewHolder(View itemView) {
        super(itemView);

        locationName = itemView.findViewById(R.id.location_name);
        locationCountry = itemView.findViewById(R.id.location_name_country);
    }
}
