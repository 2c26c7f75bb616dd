/*
 * Adds equal gaps around RecyclerView items along a single axis. The constructor fixes the spacing
 * and the axis, and getItemOffsets writes them into each item's outset rectangle on every layout
 * pass.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Puts the same spacing on both sides of every item along one orientation. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int orientation;

    /** orientation is RecyclerView.HORIZONTAL (left and right) or VERTICAL (top and bottom). */
    public SpacingItemDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // RecyclerView adds up the offsets of all decorations, so the two orientations combine.
        if (orientation == RecyclerView.HORIZONTAL) {
            // With spacing 8, each item gets 8 on both sides, so neighbours end up 16 apart and
            // the outer items keep 8 from the edge.
            outRect.left = spacing;
            outRect.right = spacing;
        } else {
            // Any value other than HORIZONTAL takes this branch, so VERTICAL and any unexpected
            // value both space top and bottom.
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
