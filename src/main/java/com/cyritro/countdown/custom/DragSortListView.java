package com.cyritro.countdown.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows are put in a new order by dragging: a long press picks a row up, moving
 * carries it over the other rows, lifting the finger drops it. Its adapter is a CursorBaseAdapter.
 */
public class DragSortListView extends ListView {
    private int dragPosition = INVALID_POSITION;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            dragPosition = position;
            return true;
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION)
            return super.onTouchEvent(ev);

        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (position != INVALID_POSITION && position != dragPosition) {
                ((CursorBaseAdapter) getAdapter()).move(dragPosition, position);
                dragPosition = position;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragPosition = INVALID_POSITION;
        }
        return true;
    }
}
