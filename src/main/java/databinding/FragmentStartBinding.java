/*
 * Holds the views of the start fragment's layout: two lists, each with a progress bar, an
 * empty-state text and a label, inside a ConstraintLayout root. inflate creates the tree under an
 * optional parent, and bind resolves the eight children by id in a fixed order. bind fails with a
 * NullPointerException that names the first child it cannot find. The root is exposed twice, as
 * getRoot and as rootLayout, so callers can use either.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.myevents.R;

/** View binding of res/layout/fragment_start.xml, as the view binding generator would write it. */
public final class FragmentStartBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ProgressBar birthdayProgressBar;

    @NonNull
    public final TextView emptyBirthdayView;

    @NonNull
    public final TextView emptyEventView;

    @NonNull
    public final RecyclerView eventRecyclerBirth;

    @NonNull
    public final RecyclerView eventRecyclerView;

    @NonNull
    public final ProgressBar eventsProgressBar;

    @NonNull
    public final TextView labelBirthdays;

    @NonNull
    public final TextView labelEvents;

    /**
     * Holds the same object as rootView, cast from the root in bind rather than looked up.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    private FragmentStartBinding(@NonNull ConstraintLayout rootView,
            @NonNull ProgressBar birthdayProgressBar, @NonNull TextView emptyBirthdayView,
            @NonNull TextView emptyEventView, @NonNull RecyclerView eventRecyclerBirth,
            @NonNull RecyclerView eventRecyclerView, @NonNull ProgressBar eventsProgressBar,
            @NonNull TextView labelBirthdays, @NonNull TextView labelEvents,
            @NonNull ConstraintLayout rootLayout) {
        this.rootView = rootView;
        this.birthdayProgressBar = birthdayProgressBar;
        this.emptyBirthdayView = emptyBirthdayView;
        this.emptyEventView = emptyEventView;
        this.eventRecyclerBirth = eventRecyclerBirth;
        this.eventRecyclerView = eventRecyclerView;
        this.eventsProgressBar = eventsProgressBar;
        this.labelBirthdays = labelBirthdays;
        this.labelEvents = labelEvents;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentStartBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so that its LayoutParams are generated for the root; attaching
        // is done by hand below, so the root is added at most once.
        View root = inflater.inflate(R.layout.fragment_start, parent, false);
        if (attachToParent) {
            // Attaching needs a non-null parent; with attachToParent false the parent may be null
            // and the root stays detached.
            parent.addView(root);
        }
        // findViewById searches from the root down, so bind finds the children whether or not the
        // root was attached.
        return bind(root);
    }

    @NonNull
    public static FragmentStartBinding bind(@NonNull View rootView) {
        // The generator's shape: the first missing view breaks out with its id for the message.
        int id;
        missingId: {
            // The eight lookups run in declaration order, and id is set before each one so that a
            // break leaves it on the view that failed: with only label_events missing, the message
            // names label_events.
            id = R.id.birthday_progress_bar;
            ProgressBar birthdayProgressBar = rootView.findViewById(id);
            if (birthdayProgressBar == null) {
                break missingId;
            }

            id = R.id.empty_birthday_view;
            TextView emptyBirthdayView = rootView.findViewById(id);
            if (emptyBirthdayView == null) {
                break missingId;
            }

            id = R.id.empty_event_view;
            TextView emptyEventView = rootView.findViewById(id);
            if (emptyEventView == null) {
                break missingId;
            }

            id = R.id.event_recycler_birth;
            RecyclerView eventRecyclerBirth = rootView.findViewById(id);
            if (eventRecyclerBirth == null) {
                break missingId;
            }

            id = R.id.event_recycler_view;
            RecyclerView eventRecyclerView = rootView.findViewById(id);
            if (eventRecyclerView == null) {
                break missingId;
            }

            id = R.id.events_progress_bar;
            ProgressBar eventsProgressBar = rootView.findViewById(id);
            if (eventsProgressBar == null) {
                break missingId;
            }

            id = R.id.label_birthdays;
            TextView labelBirthdays = rootView.findViewById(id);
            if (labelBirthdays == null) {
                break missingId;
            }

            id = R.id.label_events;
            TextView labelEvents = rootView.findViewById(id);
            if (labelEvents == null) {
                break missingId;
            }

            // The root is cast directly, so a layout whose root is another type fails here with
            // ClassCastException instead of the missing-view message.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            return new FragmentStartBinding((ConstraintLayout) rootView, birthdayProgressBar,
                    emptyBirthdayView, emptyEventView, eventRecyclerBirth, eventRecyclerView,
                    eventsProgressBar, labelBirthdays, labelEvents, rootLayout);
        }
        // Reached only through a break; id is the resource of the failed lookup, resolved to its
        // full name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
