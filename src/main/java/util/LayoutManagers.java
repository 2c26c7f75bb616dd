/*
 * Returns a new RecyclerView layout manager chosen from the current configuration's width in dp.
 */
package util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Chooses the list layout for the screen width. */
public final class LayoutManagers {

    private LayoutManagers() {
    }

    /** Two columns on tablet-wide screens (600dp and up), where single rows would be too wide. */
    public static RecyclerView.LayoutManager create(Context context) {
        // screenWidthDp follows the current orientation, so a phone turned landscape past 600dp
        // also gets two columns; exactly 600 counts as wide.
        if (context.getResources().getConfiguration().screenWidthDp >= 600) {
            return new GridLayoutManager(context, 2);
        }
        return new LinearLayoutManager(context);
    }
}
