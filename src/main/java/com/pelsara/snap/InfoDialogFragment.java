/*
 * Shows a themed dialog that explains why a permission is needed, taking the message string
 * resource from its argument bundle. The dialog has two buttons. One only dismisses the dialog.
 * The other opens the system app-details settings screen for the com.pelsara.snap package and then
 * dismisses the dialog.
 */
package com.pelsara.snap;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.Constants;

public class InfoDialogFragment extends DialogFragment {
    /**
     * String resource id of the body text. onCreateView sets it from the arguments on each pass,
     * so it is not valid before the view is built.
     */
    int mStringRes;

    /**
     * The "permission_Message" key must match the key read back in onCreateView; otherwise getInt
     * returns 0 and getString fails on that id.
     */
    static InfoDialogFragment newInstance(int permissionMessageResource) {
        InfoDialogFragment f = new InfoDialogFragment();
        Bundle args = new Bundle();
        args.putInt("permission_Message", permissionMessageResource);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment applies it when it builds the
        // dialog, which happens after this call and before onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mStringRes = getArguments().getInt("permission_Message");
        // getDialog() is only non-null when the fragment is shown as a dialog, so this needs the
        // fragment to be shown that way.
        getDialog().setTitle(getString(R.string.dialog_permission_grant));
        View v = inflater.inflate(R.layout.infodialog_fragment_layout, container, false);
        TextView textView = (TextView) v.findViewById(R.id.infodialog_fragment_textview);
        textView.setText(getString(mStringRes));

        // Watch for button clicks.
        TextView neverAsk = (TextView) v.findViewById(R.id.infodialog_fragment_neverask);
        TextView imSure = (TextView) v.findViewById(R.id.infodialog_fragment_imsure);

        neverAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
                getDialog().dismiss();
            }
        });

        imSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the app's system settings page.
                onSettingsClick();
                // The settings screen has already been launched when the dialog closes, so the
                // user comes back to the underlying screen.
                getDialog().dismiss();
            }
        });

        return v;
    }

    private void onSettingsClick() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task instead of on top of
        // this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI has the form "package:com.pelsara.snap". It names the package whose details page
        // the settings app shows.
        intent.setData(Uri.parse("package:" + "com.pelsara.snap"));
        // The request code from Constants lets an activity-result handler tell this launch apart
        // from other launches.
        startActivityForResult(intent, Constants.REQUEST_APP_SETTINGS);
    }
}
