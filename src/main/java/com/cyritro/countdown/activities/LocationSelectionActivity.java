/*
 * Lets the user search the place database by typing, then returns the id of the chosen place to
 * the caller. setupToolbar connects the search view to this activity and fills the list with every
 * place. Each query of two or more characters reloads all places, filters them in searchCities and
 * replaces the list adapter. returnCityId puts the id in the "cityId" extra, sets RESULT_OK and
 * finishes.
 */
package com.cyritro.countdown.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.binary.DataFormatException;
import app.place.ResultListener;
import app.place.PlaceDatabase;
import app.place.match.PlaceItem;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.LocationAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectionActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private LocationAdapter adapter;

    private ListView listView;

    /**
     * Loads every place on each call and filters in the listener. A place is kept when its name or
     * its country name contains the query, ignoring case. A null query keeps every place. The
     * listener rewrites the delivered list in place and sets a new adapter built on it.
     */
    private void searchCities(final String query) {
        ResultListener listener = new ResultListener() {
            @Override
            public void deliverResults(List<PlaceItem> list) {
                ArrayList<PlaceItem> matchingCities = new ArrayList<>();

                if (query != null) {
                    for (PlaceItem tmpCity : list) {
                        if (tmpCity.getPlaceName().toLowerCase().contains(query.toLowerCase()) || tmpCity.getCountryName().toLowerCase().contains(query.toLowerCase())) {
                            matchingCities.add(tmpCity);
                        }
                    }

                    // Transfer the accepted locations
                    list.clear();
                    list.addAll(matchingCities);
                }

                adapter = new LocationAdapter(LocationSelectionActivity.this, list);
                listView.setAdapter(adapter);
            }
        };

        try {
            // Search with the database
            PlaceDatabase.getInstance().listAll(listener, null);
        } catch (DataFormatException e) {
            // If loading fails with DataFormatException, the stack trace is printed and the list
            // already on screen stays as it was.
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Nothing is done when no view has focus, because the window token comes from the focused
        // view.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Add listeners for the toolbar
        toolbar.setNavigationOnClickListener((View v) -> finish());

        // Add listeners for the back button
        ImageButton backButton = findViewById(R.id.city_search_toolbar_back_button);

        backButton.setOnClickListener((View v) -> finish());


        // Search view
        SearchView searchView = findViewById(R.id.city_search_toolbar_search_view);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.clearFocus();

        // Get the list view
        listView = findViewById(R.id.list);
        listView.setFastScrollEnabled(true);

        // Search for empty
        searchCities(null);
    }

    public void returnCityId(Integer cityId) {
        Intent intent = new Intent();
        intent.putExtra("cityId", cityId);

        // When this activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        hideKeyboard();

        finish();
    }

    @Override
    public boolean onClose() {
        Toast.makeText(this, "onClose", Toast.LENGTH_SHORT).show();

        // Returning true replaces the SearchView's default close behaviour, so the field is not
        // cleared and dismissed.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_selection_recycler_view);
        setupToolbar();
    }



    @Override
    public boolean onQueryTextChange(String newText) {

        // Fewer than two characters leaves the previous results on screen. The length is checked
        // before trimming, so "  a" passes the check and is searched as "a".
        if (newText.length() >= 2) {
            searchCities(newText.trim());
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since results
        // already update as the user types.
        return false;
    }
}
