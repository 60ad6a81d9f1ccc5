/*
 * Builds every child from the adapter on each layout pass and measures each one at its own width
 * and the row's full height. It places them left to right, shifted by rowOffset. Scrolling moves
 * only the existing children and updates rowOffset, which the next layout keeps in range. Any data
 * change reported by the adapter triggers a fresh layout. Taps are matched to children by x
 * position, and a child's index is used as its adapter position.
 */
package com.obdania.locationdemonative.Others;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays the adapter's items out side by side in one row that scrolls sideways. A tap on an item
 * reaches the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * rowOffset is how far the row is scrolled, from 0 to rowWidth minus the view's width.
     * rowWidth is the summed measured width of all children from the last layout.
     */
    private int rowOffset, rowWidth;
    private final GestureDetector gestureDetector;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change in the adapter's data rebuilds every child on the next layout.
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the scroll or tap that follows.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A scroll moves the laid-out items; the row scrolls no further than its ends.
                int offset = Math.max(0, Math.min(rowOffset + (int) distanceX, rowWidth - getWidth()));
                // For example, three 200 px items give a rowWidth of 600, so a 500 px view holds
                // the offset between 0 and 100. A row narrower than the view stays at 0 because
                // max is applied last. distanceX is positive when the finger moves left, so the
                // offset grows. Each child moves by the old offset minus the new one, so going
                // from 40 to 70 shifts everything 30 px left.
                for (int i = 0; i < getChildCount(); i++)
                    getChildAt(i).offsetLeftAndRight(rowOffset - offset);
                rowOffset = offset;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child i is adapter position i because onLayout adds the children in adapter
                // order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child lefts already include the scroll shift, so the view-relative x is
                    // compared directly. Only x is checked, since children fill the row's height.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight())
                        return performItemClick(child, i, adapter.getItemId(i));
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // This row never has a selected item, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each layout discards all children and asks the adapter for new views with no
        // convertView, so nothing is recycled.
        removeAllViewsInLayout();
        if (adapter == null)
            return;
        int height = bottom - top;
        rowWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            // The final true keeps each addition from requesting another layout while this one
            // runs.
            addViewInLayout(child, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            // An UNSPECIFIED width lets each child take its content width, while the height is
            // exactly the row's.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            rowWidth += child.getMeasuredWidth();
        }
        // The kept offset is clamped to the new width, so a shorter list cannot leave the row
        // scrolled past its end.
        rowOffset = Math.max(0, Math.min(rowOffset, rowWidth - (right - left)));
        // Children start at minus the offset, so the scrolled position survives a relayout.
        int x = -rowOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }
}
