package com.cyritro.countdown.custom;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * Cursor adapter whose rows can be put in a new order (by DragSortListView); the cursor itself
 * keeps its order, and getSortedPosition tells where a cursor row now stands.
 */
public class CursorBaseAdapter extends SimpleCursorAdapter {
    // List position -> cursor position
    private final ArrayList<Integer> order = new ArrayList<>();

    public CursorBaseAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        resetOrder(c);
    }

    private void resetOrder(Cursor c) {
        order.clear();
        for (int i = 0; c != null && i < c.getCount(); i++)
            order.add(i);
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor old = super.swapCursor(c);
        resetOrder(c);
        return old;
    }

    /** Moves the row at list position from to list position to. */
    public void move(int from, int to) {
        order.add(to, order.remove(from));
        notifyDataSetChanged();
    }

    public int getSortedPosition(int cursorPosition) {
        return order.indexOf(cursorPosition);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(order.get(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(order.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(order.get(position), convertView, parent);
    }
}
