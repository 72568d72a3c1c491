/*
 * Lets the user reorder countdowns. A CursorLoader queries every event ordered by position, the
 * DragSortListView shows them through EventCursorAdapter, and Save writes each row's new position
 * back through the content resolver. The list stays hidden until the first load arrives.
 */
package com.cyritro.countdown.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.EventCursorAdapter;
import com.cyritro.countdown.custom.DragSortListView;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract;

public class SortCountdownActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private DragSortListView list;
    private EventCursorAdapter sortAdapter;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Each load builds a new adapter on the delivered cursor, and the list is shown only after
     * that.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        String[] columns = new String[] { };
        int[] ids = new int[] { };

        sortAdapter = new EventCursorAdapter(this, R.layout.sort_order_item_view, data, columns, ids, 0);
        sortAdapter.swapCursor(data);

        list.setAdapter(sortAdapter);
        list.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_order_view);

        initViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, filter or arguments; "position ASC" orders the cursor rows by their
        // stored position.
        return new CursorLoader(this, CountdownContract.EventContract.contentUri, null, null, null, "position ASC");
    }

    private void initViews() {
        list = findViewById(R.id.list);
        list.setFastScrollEnabled(true);
        list.setVisibility(View.GONE);

        // Loader id 0 starts the query; the adapter exists only after onLoadFinished, so tapping
        // Save before that writes nothing and the screen stays open.
        getSupportLoaderManager().initLoader(0, null, this);

        findViewById(R.id.save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Cursor cursor = sortAdapter == null ? null : sortAdapter.getCursor();
                        // With no rows nothing is written and the screen stays open.
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                // The adapter's sorted position for this cursor row, taken after
                                // dragging, becomes the row's new stored position.
                                int sortedPos = sortAdapter.getSortedPosition(cursor.getPosition());

                                // Builds the countdown from the current cursor row so every other
                                // column is written back unchanged.
                                Countdown e = new Countdown(cursor);
                                e.setPosition(sortedPos);

                                ContentValues cv = e.toContentValues();

                                String[] selectionArgs = {
                                        String.valueOf(e.getId())
                                };

                                // One update per row, matched by its _id.
                                getContentResolver().update(
                                        CountdownContract.EventContract.contentUri,
                                        cv,
                                        "_id=?",
                                        selectionArgs
                                );
                            } while (cursor.moveToNext());

                            // Closes the screen only after every row has been written.
                            finish();
                        };
                    }
                });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing, so any reordering held only in the adapter is dropped.
                finish();
            }
        });
    }
}
