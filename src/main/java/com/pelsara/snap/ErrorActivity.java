/*
 * Shows ErrorMessageFragment while storage access is missing and leaves for LoginActivity once
 * that access is held. The check runs on every resume, on back press and in the permission-result
 * callback. The fragment receives the launching intent's extras as its arguments. When a storage
 * denial becomes permanent, the activity restarts itself so the fragment is rebuilt with the
 * shared never-ask flag set.
 */
package com.pelsara.snap;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.util.Constants;
import com.util.PermissionUtil;
import com.util.SignOutUtil;

public class ErrorActivity extends AppCompatActivity {
	public static final String TAG = "ErrorActivity";
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setting the view
		setContentView(R.layout.activity_error);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
		getSupportActionBar().setTitle(getString(R.string.app_name));

		Intent intent = getIntent();
		bundle = intent.getExtras();

		ErrorMessageFragment errorMessageFragment = ErrorMessageFragment.newInstance();
		// The intent extras replace the empty argument bundle that newInstance attached.
		errorMessageFragment.setArguments(bundle);

	
		getSupportFragmentManager().beginTransaction().replace(R.id.error_container, errorMessageFragment,
				"errorMessageFragment").addToBackStack("ErrorMessageFragment").commit();

	}


	@Override
	public void onBackPressed() {
		// Back only leaves when storage permission is held; otherwise the sign-out question is
		// passed to SignOutUtil instead of closing.
		if(PermissionUtil.hasStoragePermission(ErrorActivity.this)){
			Intent intent = new Intent(ErrorActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}else {
			new SignOutUtil(ErrorActivity.this,"Do you want to Sign Out?");
		}
	}

	@Override
	protected void onResume() {
		// Checked before super.onResume, so coming back from system settings with access granted
		// goes straight to login.
		if(PermissionUtil.hasStoragePermission(ErrorActivity.this)){
			Intent intent = new Intent(ErrorActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case Constants.PREMISSION_BOTH_RESULT_CODE:
				// Index 1 of the results is read as the storage grant, and index 0 as the camera
				// grant further down.
				if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(ErrorActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				}

				break;
			case Constants.PREMISSION_CAMERA_RESULT_CODE:
				// A camera result code leads to login whatever was granted.
				Intent intent = new Intent(ErrorActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case Constants.PREMISSION_STORAGE_RESULT_CODE:
				if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Intent intent1 = new Intent(ErrorActivity.this,LoginActivity.class);
					startActivity(intent1);
					finish();
				}
				else if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
					/*
					 * Handling the case when user denies the storage permission and asked not to be asked again
					 */

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// False here after a denial means the user chose not to be asked again.
						boolean showRationale = shouldShowRequestPermissionRationale( permissions[1] );
						if (!showRationale) {
							// The shared flag switches the fragment's button to "Open Settings".
							// Restarting this activity rebuilds the fragment so the new label
							// shows.
							Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN = true;
							Intent intent1 = new Intent(ErrorActivity.this, ErrorActivity.class);
							startActivity(intent1);
							finish();
						}
					}

				}

				// A permanent camera denial is only recorded in the shared flag; there is no
				// navigation for it.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
					/*
					 * Handling the case when user denies the camera permission and asked not to be asked again
					 */

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
						if (!showRationale) {
							Constants.NEVER_ASK_CAMERA_PERMISSION_AGAIN = true;
						}
					}

				}

				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
