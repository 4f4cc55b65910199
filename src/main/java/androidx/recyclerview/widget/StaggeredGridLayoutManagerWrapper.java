package androidx.recyclerview.widget;

/**
 * The app's staggered grid layout manager, placed in the library's package so that it can reach
 * the span lookup that the library keeps package-private.
 */
public class StaggeredGridLayoutManagerWrapper extends StaggeredGridLayoutManager {

    public StaggeredGridLayoutManagerWrapper(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    /**
     * Forgets the spans assigned to the items from position on, so that the next layout assigns
     * them again (e.g. after an item was dragged to another place).
     */
    public void invalidateSpanAfter(int position) {
        mLazySpanLookup.invalidateAfter(position);
    }
}
