/*
 * Shows an about page built from values a caller sets through Builder: the app name, a link that
 * opens a mail app addressed to the given email, and a link that opens the store listing for a
 * package id, all tinted with two colour resources. Builder writes the values into a Bundle, build
 * copies that Bundle into the fragment's arguments, and onCreateView reads them back by the same
 * keys. The fragment must therefore come from Builder for its view to find the values.
 */
package aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dm.myevents.R;

/**
 * The "social" page: the app name, a link to write an email and one to the store page, in the
 * caller's colours. The values travel as arguments so they survive re-creation.
 */
public class AboutFragment extends Fragment {
    /**
     * Builder's setters and onCreateView share these keys; a key changed on one side only makes
     * onCreateView read null or 0.
     */
    private static final String ARG_PACKAGE_NAME = "package_name";
    private static final String ARG_APP_NAME = "app_name";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_ACCENT_COLOR = "accent_color";
    private static final String ARG_TEXT_COLOR = "text_color";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Throws IllegalStateException when the fragment was created without arguments, for
        // example with new AboutFragment() instead of Builder.build().
        final Bundle args = requireArguments();
        final View root = inflater.inflate(R.layout.fragment_about, container, false);
        // The colours are stored as resource ids and resolved here against the current context. An
        // unset colour reads as 0, which getColor cannot resolve, so both colour setters must be
        // called.
        root.setBackgroundColor(ContextCompat.getColor(requireContext(), args.getInt(ARG_ACCENT_COLOR)));
        final int textColor = ContextCompat.getColor(requireContext(), args.getInt(ARG_TEXT_COLOR));

        final TextView appName = root.findViewById(R.id.about_app_name);
        appName.setText(args.getString(ARG_APP_NAME));
        appName.setTextColor(textColor);
        bindLink(root.findViewById(R.id.about_email), textColor,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString(ARG_EMAIL))));
        bindLink(root.findViewById(R.id.about_store), textColor,
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + args.getString(ARG_PACKAGE_NAME))));
        return root;
    }

    /**
     * Tints the link and binds a tap on it to start the given intent, which the listener keeps.
     */
    private void bindLink(TextView link, int textColor, Intent intent) {
        link.setTextColor(textColor);
        link.setOnClickListener(v -> {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No mail or store app on the device: nothing to open, so the tap does nothing.
            }
        });
    }

    /** Collects the page's values into the new fragment's arguments. */
    public static final class Builder {
        private final Bundle args = new Bundle();

        public Builder setPackageName(String packageName) {
            args.putString(ARG_PACKAGE_NAME, packageName);
            return this;
        }

        public Builder setAppName(String appName) {
            args.putString(ARG_APP_NAME, appName);
            return this;
        }

        public Builder setEmail(String email) {
            args.putString(ARG_EMAIL, email);
            return this;
        }

        /**
         * Takes a colour resource id, not a colour value; onCreateView resolves it.
         */
        public Builder setAccentColor(@ColorRes int accentColor) {
            args.putInt(ARG_ACCENT_COLOR, accentColor);
            return this;
        }

        public Builder setTextColor(@ColorRes int textColor) {
            args.putInt(ARG_TEXT_COLOR, textColor);
            return this;
        }

        public AboutFragment build() {
            final AboutFragment fragment = new AboutFragment();
            // A copy, so a builder used again does not change this fragment's arguments.
            fragment.setArguments(new Bundle(args));
            return fragment;
        }
    }
}
