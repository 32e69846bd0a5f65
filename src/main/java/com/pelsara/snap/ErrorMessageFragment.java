/*
 * Tells the user that photo and camera access is missing and offers one button to get it. Both the
 * button's label and its action depend on the shared flag
 * Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN. While it is false, the button asks for storage
 * permission again. Once it is true, the button shows a dialog with the storage-permission
 * message. After a return with the app-settings request code, a toast reports whether storage
 * permission is now held.
 */
package com.pelsara.snap;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.util.Constants;
import com.util.PermissionUtil;

/**
 * Fragment which tells the user that photo/camera access is missing and lets them grant it.
 * 
 */
public class ErrorMessageFragment extends Fragment {
	
	public static final String TAG = "ErrorMessageFragment";
	
	public static ErrorMessageFragment newInstance() {
		ErrorMessageFragment errorMessageFragmentFragment = new ErrorMessageFragment();
		Bundle args = new Bundle();
		errorMessageFragmentFragment.setArguments(args);

		return errorMessageFragmentFragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.error_message_fragment, container, false);

		view.setBackgroundColor(Color.LTGRAY);

		  final EditText txtGoToSettings = (EditText) view.findViewById(R.id.txtGoToSettings);
		  final  Button btnGoToSettings = (Button) view.findViewById(R.id.btnGoToSettings);


				   // The label is set only when the view is created, so a later change to the flag
				   // shows only after the view is rebuilt.
				   btnGoToSettings.setText(Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN ? "Open Settings" : "Grant Access");
					txtGoToSettings.setText("PELSARA snap doesn't have access to your Photos/Phone Gallery/Camera.\n\nTo enable access, Please click below ");

				btnGoToSettings.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The flag is read again at click time rather than taken from the label.
						if (Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN) {
							showDetailDialog();
						} else {
							PermissionUtil.requestStoragePermission(getActivity());
						}
					}
				});
				return view;
			}

	private void showDetailDialog() {
		android.app.FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		// Any dialog already tagged "dialog" is removed in the same transaction, so at most one of
		// these dialogs is shown. The platform fragment manager is used because the dialog is a
		// platform DialogFragment.
		android.app.Fragment fragmentAlreadyPresent = getActivity().getFragmentManager().findFragmentByTag("dialog");
		if (fragmentAlreadyPresent != null) {
			transaction.remove(fragmentAlreadyPresent);
		}
		transaction.addToBackStack(null);

			DialogFragment newFragment = InfoDialogFragment.newInstance(R.string.dialog_content_ask_Storage_permission_mssg);
			// show commits the transaction, with the removal of the old dialog.
			newFragment.show(transaction, "dialog");

	}@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored; the permission itself is checked again. Other request codes
		// only go to super.
		if (requestCode == Constants.REQUEST_APP_SETTINGS) {
			if (PermissionUtil.hasStoragePermission(getActivity())) {
				// check again if the permissions are set to true
				Toast.makeText(getActivity(), "All permissions granted!", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "Permissions not granted.", Toast.LENGTH_LONG).show();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
