/*
 * Lists PlaceItems, each row showing the place name and either "state, country" or the country
 * alone. A tap hands the place id to the context, which must be a LocationSelectionActivity. For
 * fast scrolling, the constructor builds one section per uppercase first letter of the place
 * names, sorted alphabetically, each mapped to the first list position with that letter.
 */
package com.cyritro.countdown.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import app.place.match.PlaceItem;

import com.cyritro.countdown.R;
import com.cyritro.countdown.activities.LocationSelectionActivity;
import com.cyritro.countdown.viewholders.LocationViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocationAdapter extends BaseAdapter implements SectionIndexer {

    private HashMap<String, Integer> sectionIndex;
    private final String[] sections;
    private List<PlaceItem> items;
    private Context context;
    private LayoutInflater inflater;

    public LocationAdapter(Context context, List<PlaceItem> items) {
        this.context = context;
        this.items = items;

        sectionIndex = new LinkedHashMap<>();

        inflater = LayoutInflater.from(context);

        // Add a section index; walking backwards leaves each letter at its first place
        for(int counter = items.size() - 1; counter >= 0; counter--) {
            // Example: with Austin, Berlin, Boston the loop walks positions 2, 1, 0, so B is put
            // at 2 and then overwritten with 1, and A gets 0. Each place name must be non-empty or
            // substring throws.
            sectionIndex.put(items.get(counter).getPlaceName().substring(0,1).toUpperCase(Locale.getDefault()), counter);
        }

        Set<String> keys = sectionIndex.keySet();
        ArrayList<String> keysList = new ArrayList<String>(keys);

        // Sorting sets the order that getSections returns, whatever the map's insertion order.
        // Upper-casing uses the default locale, so the letters can differ between locales.
        Collections.sort(keysList);

        sections = new String[keysList.size()];
        keysList.toArray(sections);

    }

    @Override
    public PlaceItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getPositionForSection(int section) {
        // section must be a valid index into sections; the map lookup returns that letter's first
        // position as built in the constructor.
        return sectionIndex.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder = null;
        // A recycled view brings its holder in the tag, so only new views are inflated and given a
        // holder.
        if(convertView == null) {
            // create a new view
            convertView = inflater.inflate(R.layout.list_item_location, parent, false);
            holder = new LocationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder)convertView.getTag();
        }

        holder.locationName.setText(items.get(position).getPlaceName());
        // A null state name drops the "state, " part and leaves only the country.
        if(items.get(position).getStateName() != null) {
            holder.locationCountry.setText(String.format(Locale.getDefault(), "%s, %s", items.get(position).getStateName(), items.get(position).getCountryName()));
        } else {
            holder.locationCountry.setText(String.format(Locale.getDefault(), "%s", items.get(position).getCountryName()));
        }

        // The listener is set again on every getView, so a recycled row returns the place id for
        // its current position. The cast fails unless context is a LocationSelectionActivity.
        convertView.setOnClickListener(v -> ((LocationSelectionActivity)context).returnCityId(items.get(position).getPlaceId()));

        return convertView;
    }
}
