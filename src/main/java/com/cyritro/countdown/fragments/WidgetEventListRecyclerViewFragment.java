package com.cyritro.countdown.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.WidgetCountdownAdapter;
import com.cyritro.countdown.data.CountdownContract;

/**
 * Lists the countdowns of the provider for a widget's configure screen; a tap on a row reaches
 * the hosting activity through EventSelectionListener.
 */
public class WidgetEventListRecyclerViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface EventSelectionListener {
        void onEventSelected(Long countdownId);
    }

    private WidgetCountdownAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_widget_event_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.widget_event_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WidgetCountdownAdapter(getContext(), null);
        recyclerView.setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Same order as the countdown list
        return new CursorLoader(requireContext(), CountdownContract.EventContract.contentUri, null, null, null, "position ASC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
