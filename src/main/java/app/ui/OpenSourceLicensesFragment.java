/*
 * Builds its view in code rather than from a layout: one padded TextView holds every entry of the
 * open_source_license_list string array, with a blank line between entries, inside a scroll
 * container.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.dm.myevents.R;

/**
 * Lists the open source libraries the app uses, each with its licence.
 */
public class OpenSourceLicensesFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final TextView text = new TextView(requireContext());
        // Converts 16dp to pixels; at a density of 2.0 this gives 32 px on each side. The cast
        // truncates, so a density of 1.5 gives exactly 24 px.
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(TextUtils.join("\n\n", getResources().getStringArray(R.array.open_source_license_list)));
        // A nested-scrolling view, because the help screen already holds the pager in a NestedScrollView.
        final NestedScrollView scroll = new NestedScrollView(requireContext());
        scroll.addView(text);
        return scroll;
    }
}
