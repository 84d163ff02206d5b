package tk2013.useful_clipboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place: while sortable, a long press on a row starts
 * the drag, moving the finger reports the row under it and lifting the finger stops the drag.
 * The DragListener does the actual reordering.
 */
public class SortableListView extends ListView implements AdapterView.OnItemLongClickListener {

    private boolean mSortable = false;
    private boolean mDragging = false;
    // Position of the dragged row as last returned by the listener.
    private int mPosition = -1;
    private DragListener mDragListener = new SimpleDragListener();

    public SortableListView(Context context) {
        super(context);
        setOnItemLongClickListener(this);
    }

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
    }

    public void setSortable(boolean sortable) {
        mSortable = sortable;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mSortable) {
            return false;
        }
        mPosition = mDragListener.onStartDrag(position);
        mDragging = true;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDragging) {
            return super.onTouchEvent(event);
        }
        // While dragging the list does not scroll; pointToPosition gives -1 outside the rows.
        int positionTo = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mPosition = mDragListener.onDuringDrag(mPosition, positionTo);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mDragListener.onStopDrag(mPosition, positionTo);
                break;
        }
        return true;
    }

    public interface DragListener {
        // Returns the position of the dragged row.
        int onStartDrag(int position);

        // Returns the dragged row's new position, passed as positionFrom in the next call.
        int onDuringDrag(int positionFrom, int positionTo);

        boolean onStopDrag(int positionFrom, int positionTo);
    }

    /**
     * Base listener that keeps every row in place.
     */
    public static class SimpleDragListener implements DragListener {
        @Override
        public int onStartDrag(int position) {
            return position;
        }

        @Override
        public int onDuringDrag(int positionFrom, int positionTo) {
            return positionFrom;
        }

        @Override
        public boolean onStopDrag(int positionFrom, int positionTo) {
            return false;
        }
    }
}
