/*
 * Builds an about-box dialog from four values: newInstance packs them into the fragment's
 * arguments bundle, and onCreateDialog reads them back to fill an AlertDialog with an icon, a
 * title, a formatted message and an OK button. Keeping the values in arguments rather than fields
 * lets the platform recreate the fragment and still have them.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dm.myevents.R;

/**
 * Shows the app's icon, name, version and author. A platform dialog fragment, because the help
 * screen shows it with getFragmentManager().
 */
@SuppressWarnings("deprecation") // the platform DialogFragment is deprecated since API 28
public class VersionInfoDialog extends DialogFragment {
    private static final String ARG_APP_NAME = "app_name";
    private static final String ARG_VERSION_NAME = "version_name";
    private static final String ARG_AUTHOR = "author";
    private static final String ARG_ICON_RES = "icon_res";

    public static VersionInfoDialog newInstance(String appName, String versionName, String author, int iconRes) {
        final Bundle args = new Bundle();
        args.putString(ARG_APP_NAME, appName);
        args.putString(ARG_VERSION_NAME, versionName);
        args.putString(ARG_AUTHOR, author);
        args.putInt(ARG_ICON_RES, iconRes);
        final VersionInfoDialog dialog = new VersionInfoDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the bundle that newInstance set; version and author fill the two format
        // arguments of version_info_message in that order, and OK has no listener, so it only
        // closes the dialog.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt(ARG_ICON_RES))
                .setTitle(args.getString(ARG_APP_NAME))
                .setMessage(getString(R.string.version_info_message,
                        args.getString(ARG_VERSION_NAME), args.getString(ARG_AUTHOR)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
