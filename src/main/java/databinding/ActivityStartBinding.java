/*
 * Wraps the inflated activity_start layout: inflate builds the view tree with no parent and hands
 * its root to bind, which finds the required children, passes the included app bar to
 * AppBarStartBinding.bind and keeps everything in final fields. A missing child stops bind with a
 * NullPointerException naming its resource id. getRoot returns the DrawerLayout that serves both
 * as the root and as the drawerLayout field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dm.myevents.R;
import com.google.android.material.navigation.NavigationView;

/** View binding of res/layout/activity_start.xml, as the view binding generator would write it. */
public final class ActivityStartBinding {

    @NonNull
    private final DrawerLayout rootView;

    @NonNull
    public final AppBarStartBinding appBar;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final NavigationView navView;

    private ActivityStartBinding(@NonNull DrawerLayout rootView, @NonNull AppBarStartBinding appBar,
            @NonNull DrawerLayout drawerLayout, @NonNull NavigationView navView) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }

    @NonNull
    public DrawerLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the root gets no parent layout params; the caller places
        // getRoot in a window or parent itself.
        return bind(inflater.inflate(R.layout.activity_start, null, false));
    }

    @NonNull
    public static ActivityStartBinding bind(@NonNull View rootView) {
        // The generator's shape: the first missing view breaks out with its id for the message.
        int id;
        missingId: {
            id = R.id.app_bar;
            View appBar = rootView.findViewById(id);
            if (appBar == null) {
                break missingId;
            }
            AppBarStartBinding binding_appBar = AppBarStartBinding.bind(appBar);

            // The root itself is the drawer, so if the layout root changes type this cast throws
            // ClassCastException rather than the missing-view error.
            DrawerLayout drawerLayout = (DrawerLayout) rootView;

            id = R.id.nav_view;
            NavigationView navView = rootView.findViewById(id);
            if (navView == null) {
                break missingId;
            }

            return new ActivityStartBinding((DrawerLayout) rootView, binding_appBar, drawerLayout,
                    navView);
        }
        // Reached only by a break, so id holds the last id tried and the message names the first
        // absent view: with the app bar found but nav_view gone, it names nav_view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
