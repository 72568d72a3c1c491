/*
 * Backs a RecyclerView with a Cursor: the item count, stable ids and bound rows all come from the
 * current cursor and its "_id" column. Each bind moves the cursor to the position and hands it to
 * the subclass's bindView. A DataSetObserver on the current cursor sets dataValid and refreshes
 * the list when the data changes or is invalidated. swapCursor moves that observer to a new cursor
 * and returns the old one unclosed.
 */
package com.cyritro.countdown.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {
    /**
     * False when there is no cursor or it was invalidated; while false, the count is 0 and binding
     * throws.
     */
    private boolean dataValid;
    private int rowIdColumn;
    private Cursor cursor;
    private DataSetObserver changeObserver;

    private class CursorDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    public abstract void bindView(VH viewHolder, Cursor cursor);

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        dataValid = cursor != null;
        // getColumnIndex gives -1 for a cursor without an "_id" column, whereas swapCursor throws
        // in that case.
        rowIdColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        changeObserver = new CursorDataObserver();

        if (null != this.cursor) {
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when data is invalid or the cursor cannot reach the position.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!dataValid) {
            throw new IllegalStateException(
                    "this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }
        bindView(viewHolder, cursor);
    }

    /**
     * The argument is ignored, so stable ids are always enabled, backed by the "_id" values from
     * getItemId.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    /**
     * Get current cursor
     *
     * @return Cursor
     */
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Swap existing cursor with new cursor
     *
     * @param retCursor Cursor
     * @return old cursor else null
     */
    public Cursor swapCursor(Cursor retCursor) {
        // Passing the current cursor returns null and triggers no refresh.
        if (retCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            if (changeObserver != null) {
                oldCursor.unregisterDataSetObserver(changeObserver);
            }
        }
        cursor = retCursor;
        if (retCursor != null) {
            if (changeObserver != null) {
                retCursor.registerDataSetObserver(changeObserver);
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if the new cursor lacks an
            // "_id" column.
            rowIdColumn = retCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        // The old cursor is not closed here; the caller decides its fate, and it is null when
        // there was none.
        return oldCursor;
    }
}
