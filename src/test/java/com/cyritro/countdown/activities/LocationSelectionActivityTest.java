/*
 * A single Robolectric test of the place picker. It checks that the unfiltered adapter holds every
 * PlaceDatabase record, that a fast-scroll section maps to the first place starting with its
 * letter, that a one-letter query keeps the full adapter while a longer query installs a filtered
 * one, and that picking a row finishes the activity with the place id as its result.
 */
package com.cyritro.countdown.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SearchView;

import app.place.PlaceDatabase;
import app.place.match.PlaceItem;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.LocationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectionActivityTest {

    @Test
    public void listsEveryPlaceFiltersByTextAndReturnsTheId() {
        LocationSelectionActivity activity = Robolectric.buildActivity(LocationSelectionActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        LocationAdapter all = (LocationAdapter) list.getAdapter();
        assertEquals(PlaceDatabase.getInstance().getRecordCount(), all.getCount());
        // Fast-scroll sections by first letter
        int k = Arrays.asList(all.getSections()).indexOf("K");
        // Assumes a "K" section exists; getPositionForSection maps the section index to the first
        // row under that letter.
        int firstK = all.getPositionForSection(k);
        assertTrue(all.getItem(firstK).getPlaceName().startsWith("K"));
        // Checks the row just before is outside the section, which needs firstK to be above zero.
        assertFalse(all.getItem(firstK - 1).getPlaceName().startsWith("K"));

        SearchView search = activity.findViewById(R.id.city_search_toolbar_search_view);
        search.setQuery("k", false);
        // A one-letter query leaves the full adapter in place rather than filtering.
        assertSame(all, list.getAdapter());
        search.setQuery("nepal", false);
        LocationAdapter nepal = (LocationAdapter) list.getAdapter();
        int kathmandu = -1;
        for (int i = 0; i < nepal.getCount(); i++) {
            PlaceItem item = nepal.getItem(i);
            // Each filtered row must match either by a case-insensitive substring of the place
            // name or by its country.
            assertTrue(item.getPlaceName().toLowerCase().contains("nepal") || item.getCountryName().equals("Nepal"));
            if (item.getPlaceName().equals("Kathmandu")) kathmandu = i;
        }
        // Builds the Kathmandu row and clicks it; if no row was found, kathmandu stays -1 and
        // getView fails.
        nepal.getView(kathmandu, null, list).performClick();

        assertTrue(activity.isFinishing());
        // The result intent carries the picked place as the int extra cityId.
        assertEquals(117, shadowOf(activity).getResultIntent().getIntExtra("cityId", -1));
    }
}
