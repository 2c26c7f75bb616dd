/*
 * Wraps the app_bar_start layout, either inflated on its own or reached through
 * ActivityStartBinding.bind, which passes the included view. bind casts the root to the
 * coordinator, finds fab and then toolbar, and builds the immutable holder. The first child not
 * found ends the lookup with a NullPointerException that names its id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dm.myevents.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of res/layout/app_bar_start.xml, as the view binding generator would write it. */
public final class AppBarStartBinding {

    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final Toolbar toolbar;

    private AppBarStartBinding(@NonNull CoordinatorLayout rootView,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton fab,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.fab = fab;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AppBarStartBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so no parent layout params are applied until the caller
        // attaches getRoot.
        return bind(inflater.inflate(R.layout.app_bar_start, null, false));
    }

    @NonNull
    public static AppBarStartBinding bind(@NonNull View rootView) {
        // The generator's shape: the first missing view breaks out with its id for the message.
        int id;
        missingId: {
            // Taken as the root: an <include android:id> replaces the coordinator_layout id.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            // fab is looked up before toolbar, so when both are missing the error names fab.
            id = R.id.fab;
            FloatingActionButton fab = rootView.findViewById(id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            return new AppBarStartBinding((CoordinatorLayout) rootView, coordinatorLayout, fab,
                    toolbar);
        }
        // id holds fab or toolbar, whichever lookup failed, and is turned into its full
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
