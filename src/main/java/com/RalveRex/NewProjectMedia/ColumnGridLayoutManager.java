package com.RalveRex.NewProjectMedia;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<RecyclerView>(null);
    protected int requestedColumnCount;

    public ColumnGridLayoutManager(Context context, int columnCount) {
        super(context, columnCount);
    }

    @Override
    public void setSpanCount(int columnCount) {
        super.setSpanCount(columnCount);
        // The field keeps the requested count, not the computed one, so every recomputation starts
        // from the count the caller asked for.
        this.requestedColumnCount = columnCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<RecyclerView>(view);
        // The computed value is applied without overwriting requestedColumnCount, so the next
        // computation starts from the requested count.
        super.setSpanCount(computeSpanCount(this.requestedColumnCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /**
     * Calculates the number of columns to display. On a wide screen, up to eight extra columns are
     * tried and the count whose column width is closest to the reference column width is chosen.
     * @return The calculated span count.
     */
    protected final int computeSpanCount(final int specifiedColumnCount) {
        RecyclerView recyclerView = recyclerViewRef.get();
        if (recyclerView == null) {
            return specifiedColumnCount;
        }
        // If the recycler view width is 0, it means we haven't been laid out yet and the following
        // calculations are meaningless, so we need to wait for the Recycler View's global layout
        // and do the span count calculations there...
        if (recyclerView.getWidth() == 0) {
            // A new listener is added on every call made before layout; each one removes itself
            // after its first callback.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutSpanUpdater(recyclerView));
            return specifiedColumnCount;
        }
        Context context = recyclerView.getContext();
        if (ThemeUtils.isWideScreen(context)) {
            // specifiedColumnCount must be nonzero, or this division throws. With a reference width
            // of 1200 and 4 requested columns, the target column width is 300.
            int leastColumnWidthFromOpticalSettings = ThemeUtils.getReferenceWidth(context) / specifiedColumnCount;
            int leastDifference = Integer.MAX_VALUE;
            int previousDifference = Integer.MAX_VALUE;
            int maxAdditionalColumns = 9;
            int leastDifferenceColumnCount = specifiedColumnCount;
            // Tries from specifiedColumnCount up to specifiedColumnCount + 8 columns and stops early
            // once the difference starts to grow. For example, with a width of 1800 and a target
            // of 300, 4 columns give a difference of 150, 5 give 60, 6 give 0 and 7 give 43, so 6
            // is chosen.
            for (int additionalColumns = 0; additionalColumns < maxAdditionalColumns; additionalColumns++) {
                int columnCount = specifiedColumnCount + additionalColumns;
                int calculatedWidth = recyclerView.getWidth() / columnCount;
                int difference = Math.abs(calculatedWidth - leastColumnWidthFromOpticalSettings);
                if (difference < leastDifference) {
                    leastDifference = difference;
                    leastDifferenceColumnCount = columnCount;
                } else if (difference > previousDifference) {
                    break;
                }
                previousDifference = difference;
            }
            return leastDifferenceColumnCount;
        }
        return specifiedColumnCount;
    }

    /**
     * Updates the span count when the recycler view's global layout has completed.
     */
    protected final class GlobalLayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public GlobalLayoutSpanUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onGlobalLayout() {
            // Remove this listener to prevent multiple triggers
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // Set the span count once we know the width of the recycler view
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            // This assumes the RecyclerView still uses a GridLayoutManager; any other manager
            // throws ClassCastException and null throws NullPointerException.
            GridLayoutManager gridLayoutManager = (GridLayoutManager)layoutManager;
            // This uses the outer manager's requestedColumnCount and its current recyclerViewRef; if
            // the view has been detached, computeSpanCount returns requestedColumnCount unchanged.
            int columnCount = requestedColumnCount;
            gridLayoutManager.setSpanCount(computeSpanCount(columnCount));
            requestedColumnCount = columnCount;
        }
    }

}
