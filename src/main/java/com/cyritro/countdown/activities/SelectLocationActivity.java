/*
 * Lets the user search for a city and returns its id to the caller. setupToolbar wires the back
 * buttons and the search view, then loads every city through searchCities(null). Each text change
 * of two or more characters reloads the cities from CityService and keeps those whose name or
 * country contains the query, ignoring case, by replacing the list adapter. finishWithCityId
 * returns the chosen id as RESULT_OK and hides the keyboard before finishing.
 */
package com.cyritro.countdown.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapters.LocationAdapter;
import com.cyritro.services.api.client.data.CitiesCallback;
import com.cyritro.services.api.client.data.CityService;
import com.cyritro.services.api.client.data.models.City;
import com.cyritro.services.api.client.exceptions.location.LocationException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectLocationActivity extends AppCompatActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener{
    private LocationAdapter adapter;
    private LinkedHashMap<String, String> cityNames = new LinkedHashMap<String, String>();

    private ListView listView;

    private SearchView searchView;

    /**
     * The id goes in the "cityId" extra. The result is set on the parent activity when this one is
     * embedded, and on itself otherwise.
     */
    public void finishWithCityId(Integer cityId) {
        Intent intent = new Intent();
        intent.putExtra("cityId", cityId);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        // The keyboard is hidden while the focused view still exists, so it does not linger after
        // the activity closes.
        hideKeyboard();
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_recycler_view);
        setupToolbar();
    }

    @Override
    public boolean onClose() {
        Toast.makeText(this, "onClose", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The length is checked before trimming, so "  a" (length 3) passes and searches for "a".
        // Shorter input leaves the current list unchanged.
        if (query.length() >= 2) {
            this.searchCities(query.trim());
        }
        // Returning false leaves SearchView's own handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit adds nothing, since filtering already runs on every text change.
        return false;
    }

    private void searchCities(final String query) {
        try {
            CityService.getInstance().loadCities(new CitiesCallback() {
                @Override
                public void onCitiesLoaded(final List<City> iCities) {
                    List<City> iCitiesFiltered = new ArrayList<>();
                    // A null query is the initial load and keeps every city.
                    if (query != null) {
                        for (City c : iCities) {
                            // A substring match on either field, ignoring case, so "ber" matches
                            // any city whose name or country contains "ber".
                            if (c.getName().toLowerCase().contains(query.toLowerCase()) || c.getCountry().toLowerCase().contains(query.toLowerCase())) {
                                iCitiesFiltered.add(c);
                            }
                        }
                        // The list handed to the callback is changed in place, so it ends up
                        // holding only the filtered cities.
                        iCities.clear();
                        iCities.addAll(iCitiesFiltered);
                    }

                    // A new adapter is created for every load, replacing the previous one.
                    adapter = new LocationAdapter(SelectLocationActivity.this, iCities);
                    listView.setAdapter(adapter);
                }
            }, null);
        } catch (LocationException e) {
            // When loading fails, the exception is printed and the list keeps its previous
            // adapter.
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton button = (ImageButton) findViewById(R.id.city_search_toolbar_back_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView = (SearchView) findViewById(R.id.city_search_toolbar_search_view);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // The search view starts without focus, so the keyboard does not open when the screen
        // appears.
        searchView.clearFocus();

        listView = (ListView) findViewById(R.id.list);
        listView.setFastScrollEnabled(true);

        // listView is assigned first because the load callback sets its adapter.
        this.searchCities(null);
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
