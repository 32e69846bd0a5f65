/*
 * Sign-in screen that checks the name and password, sends the login with a hash from
 * StringOperations.md5Hash, and chains a destinations request and an albums request before opening
 * MainActivity. When stored storage permission is missing it asks for it and
 * onRequestPermissionsResult picks MainActivity or ErrorActivity, passing the loaded albums. If
 * the saved preferences say the user has not logged out, onCreate fills in the saved name and hash
 * and starts the login at once. Manual attempts are gated by a network check, and showProgress
 * swaps the form for a spinner while requests run.
 */
package com.pelsara.snap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsara.snap.cws.PELSARAAlbumPhotoCollection;
import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAGroupPhotoCollection;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;
import com.pelsara.snap.cws.DataManager;
import com.pelsara.snap.cws.StringOperations;
import com.util.Constants;
import com.util.PermissionUtil;

import java.util.ArrayList;

/**
 * A login screen that uses sign in name/Password.
 */
public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";

    private View mProgressView;         // View reference for login_progress.

    private View mLoginFormView;        // View reference for login_form.

    private AutoCompleteTextView mSignInTextView;   // Sign In name text view.

    private EditText mPasswordTextView;             // Password text view.

    /**
     * Background layout whose image onConfigurationChanged swaps by orientation.
     */
    private RelativeLayout mloginBackground;
    /**
     * Albums from the last successful albums request; passed under "bundle" to the activity opened
     * after a permission result.
     */
    private ArrayList<PELSARAAlbumPhotoCollection> albums;
    private String mSavedPassword;  // MD5 of the saved password, sent as it is by the automatic sign-in.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        PELSARAWebServices.getInstance(this);

        mloginBackground = (RelativeLayout) findViewById(R.id.login_bg_layout);
        // Starts with the portrait image; onConfigurationChanged replaces it on rotation.
        mloginBackground.setBackground(_getDrawable(R.drawable.snapsignin_iphone1_568h_2x));

        // Set up the login form.
        mSignInTextView = (AutoCompleteTextView) findViewById(R.id.sign_in_name_text_view);

        mPasswordTextView = (EditText) findViewById(R.id.password_text_view);
        mPasswordTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the custom login action and the Done key submit, but only with a network;
                // otherwise the alert is shown and false lets the editor's default handling
                // continue.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_DONE) {
                    if(isNetworkAvailable(getApplicationContext())) {
                        attemptLogin();
                        return true;
                    }
                    noNetworkConnectionAlert();
                    return false;
                }
                return false;
            }
        });

        mSignInTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the name field moves focus to the password field.
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    mPasswordTextView.requestFocus();
                    return true;
                }
                return false;
            }
        });

        Button mSignInButton = (Button) findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the alert appears instead, and its Ok button closes this
                // activity.
                if(isNetworkAvailable(getApplicationContext()))
                    attemptLogin();
                else noNetworkConnectionAlert();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        PrefManagerLogin loginPrefs = new PrefManagerLogin(this);

        // Automatic sign-in skips the network check that the button and editor action apply.
        if(!loginPrefs.isUserLogedOut()) {
            String username = mSignInTextView.getText().toString();
            String password = mPasswordTextView.getText().toString();
            // Log in automatically with the saved credentials.
            if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
                mSignInTextView.setText(loginPrefs.getUsername());
                // The saved value is already hashed, so attemptLogin sends it directly instead of
                // hashing the empty password field.
                mSavedPassword = loginPrefs.getPassword();
                attemptLogin();
            }
        }
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Taller than wide selects the portrait image, wider selects landscape, and a square
        // screen falls back to portrait.
        if (newConfig.screenHeightDp > newConfig.screenWidthDp){
            mloginBackground.setBackground(_getDrawable(R.drawable.snapsignin_iphone1_568h_2x));
        } else if (newConfig.screenWidthDp > newConfig.screenHeightDp){
            mloginBackground.setBackground(_getDrawable(R.drawable.snapsignin_landscape_ipad12x));
        } else {
            mloginBackground.setBackground(_getDrawable(R.drawable.snapsignin_iphone1_568h_2x));
        }
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("deprecation")
    public Drawable _getDrawable(int id) {
        // Context.getDrawable(int) exists only from API 21; older versions use the deprecated
        // Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawable(id);
        } else {
            return getResources().getDrawable(id);
        }
    }

    private void saveLoginDetails(String userName, String Password){
        PrefManagerLogin loginPrefs = new PrefManagerLogin(this);
        loginPrefs.saveLoginDetails(userName, Password);
    }

    /**
     * Validates the fields, then logs in; on success the chain is login, destinations request,
     * albumsRequest, and the details are saved only once destinations succeed. Any failure hides
     * the spinner and shows a dialog.
     */
    public void attemptLogin() {

        mSignInTextView.setError(null);
        mPasswordTextView.setError(null);

        //Store values at the time of the login attempt.
        final String username = mSignInTextView.getText().toString();
        final String password = mPasswordTextView.getText().toString();
        // Only the MD5 of the password is sent and kept.
        final String passwordHash = mSavedPassword != null ? mSavedPassword : StringOperations.md5Hash("" + password);
        // Clearing it means the saved hash is used for one attempt only; if that fails and the
        // user types "abcd", the next attempt hashes "abcd".
        mSavedPassword = null;

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordTextView.setError(getString(R.string.sign_in_error_message));
            focusView = mPasswordTextView;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            mSignInTextView.setError(getString(R.string.sign_in_error_message));
            focusView = mSignInTextView;
            cancel = true;
        } else if (!isSignInNameValid(username)) {
            mSignInTextView.setError(getString(R.string.sign_in_error_message));
            focusView = mSignInTextView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the login request.
            showProgress(true);

            final Context ctx = this;   // Context of the activity.

            // Only the hash is sent, never the typed password.
            PELSARAWebServices.getInstance(this).loginUser(username, passwordHash,
                    new PELSARAWebServicesInterface.LoginListener() {

                        @Override
                        public void loginSuccessful(String name, String email, String serverKey, int maxPhotoW, int maxPhotoH,
                                                    boolean uploadWifi, boolean autoUpload, boolean uploadOriginal, boolean standalone) {

                            // Stores the server's name, the hash and the server key in
                            // StoreUserInformation and the key and maximum photo size in
                            // DataManager; albumsRequest later reads the name and key back from
                            // StoreUserInformation. The upload flags are not used here.
                            StoreUserInformation.init(ctx);
                            StoreUserInformation.getInstance(ctx);
                            StoreUserInformation.storeUserName(ctx, name);
                            StoreUserInformation.storePassword(ctx, passwordHash);
                            DataManager.getInstance(ctx).serverKey = serverKey;
                            StoreUserInformation.setServerKey(ctx, serverKey);
                            DataManager.getInstance(ctx).serverKey = serverKey;
                            DataManager.getInstance(ctx).maxPhotoWidth = maxPhotoW;
                            DataManager.getInstance(ctx).maxPhotoHeight = maxPhotoH;

                            PELSARAWebServices.getInstance(ctx).destinationsRequest(name, serverKey, new PELSARAWebServicesInterface.DestinationsRequestListener() {
                                @Override
                                public void destinationsRequestFailed(String message) {

                                    Log.i(TAG, "LoginActivity.destinationsRequestFailed " + message);
                                    showProgress(false);
                                    displayErrorMessage(message);
                                }

                                @Override
                                public void destinationsRequestSuccessful(ArrayList<PELSARAFramePhotoCollection> frames, ArrayList<PELSARAAlbumPhotoCollection> albums, ArrayList<PELSARAGroupPhotoCollection> groups) {
                                    // The destination lists passed in are ignored; success only
                                    // moves on to loading albums.
                                    albumsRequest(getApplicationContext());
                                    // Saves the typed name with the hash, the pair that the
                                    // automatic sign-in in onCreate reads back.
                                    saveLoginDetails(username, passwordHash);
                                }
                            });
                        }

                        @Override
                        public void loginFailed( String code, String error) {

                            showProgress(false);
                            // The server's code and error text are replaced by the generic sign-in
                            // message.
                            displayErrorMessage(getResources().getString(R.string.sign_in_error_message));
                        }
                    });
        }
    }

    /**
     * Must run after loginSuccessful has stored the user name and server key. On success the
     * albums are saved to shared preferences and kept in the field, then MainActivity opens if
     * storage permission is held, or the permission is requested and onRequestPermissionsResult
     * continues.
     */
    private void albumsRequest(final Context ctx) {
        PELSARAWebServices.getInstance(ctx).albumsRequest(StoreUserInformation.getUserName(ctx), StoreUserInformation.getServerKey(ctx),
                new PELSARAWebServicesInterface.AlbumsRequestListener() {
                    @Override
                    public void albumsRequestSuccessful(ArrayList<PELSARAAlbumPhotoCollection> albums) {

                        StoreUserInformation.saveSharedPreferencesAlbumNames(getApplicationContext(), albums);

                        StoreUserInformation.saveSharedPreferencesAlbumsWithThumbnails(getApplicationContext(), albums);
                        LoginActivity.this.albums=albums;

                if (PermissionUtil.hasStoragePermission(LoginActivity.this )){
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);

                    // Pass on photos shared to this app.
                    final Intent receivedIntent = getIntent();
                    final String receivedAction = receivedIntent.getAction();
                    // A single share copies one stream and a multiple share copies the list, each
                    // with the original action and MIME type; other intents open MainActivity with
                    // no extras.
                    if (Intent.ACTION_SEND.equals(receivedAction)
                            && receivedIntent.hasExtra(Intent.EXTRA_STREAM)) {
                        intent.setAction(receivedAction);
                        intent.setType(receivedIntent.getType());
                        intent.putExtra(Intent.EXTRA_STREAM,
                                (android.os.Parcelable) receivedIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                       } // have ACTION SEND Intent
                    else if (Intent.ACTION_SEND_MULTIPLE.equals(receivedAction)
                            && receivedIntent.hasExtra(Intent.EXTRA_STREAM)) {
                        intent.setAction(receivedAction);
                        intent.setType(receivedIntent.getType());
                        intent.putExtra(Intent.EXTRA_STREAM,
                                receivedIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

                    } // have ACTION SEND MULTIPLE Intent
                    // This activity is not finished and its spinner stays shown.
                    startActivity(intent);

                }
                else{
                //request the permission
                    PermissionUtil.requestStoragePermission(LoginActivity.this);
                }

                    }

                    @Override
                    public void albumsRequestFailed(String error) {
                        // Hides the spinner and shows the server's error text.
                        Log.i("Login", " failed " + error);
                        showProgress(false);
                        displayErrorMessage(error);
                    }
                });
    }

    /**
     * Same rule as for passwords: at least 4 characters, so "abc" fails and "abcd" passes.
     */
    private boolean isSignInNameValid(String username) {

        return (username.length() >= 4);
    }

    private boolean isPasswordValid(String password) {
        return (password.length() >= 4);
    }

    /**
     * Visibility is set at once and set again when each fade ends, so both views finish in the
     * state that matches show.
     */
    public void showProgress(final boolean show) {

        // Fade out the login form and fade in the progress spinner, or the reverse.

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The combined and storage codes decide on grantResults[1], the second permission of the
        // request: a grant opens MainActivity, otherwise ErrorActivity. The camera code always
        // opens MainActivity.
        switch (requestCode) {
            case Constants.PREMISSION_BOTH_RESULT_CODE:{
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                     Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                     intent.putExtra("bundle", albums);
                     startActivity(intent);
                }
                else{
                    Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
                    intent.putExtra("bundle", albums);
                    startActivity(intent);
                }
            }
             break;
            case Constants.PREMISSION_CAMERA_RESULT_CODE:{
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("bundle", albums);
                startActivity(intent);
            }
            break;

            case Constants.PREMISSION_STORAGE_RESULT_CODE: {
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("bundle", albums);
                    startActivity(intent);
                }
                else if(grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    // On API 23 and later a denial opens ErrorActivity and records the rationale
                    // result; before API 23 a denial starts nothing here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After a denial, false from shouldShowRequestPermissionRationale means
                        // the user chose not to be asked again, which is what the flag records.
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[1]);
                        Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
                        intent.putExtra("bundle", albums);
                        startActivity(intent);
                        if(! showRationale){
                            Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN = true;
                        }
                        else Constants.NEVER_ASK_STORAGE_PERMISSION_AGAIN = false;
                    }
                }
                // The first entry of the request sets the camera flag, using the same rationale
                // rule.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);

                        if(! showRationale){
                            Constants.NEVER_ASK_CAMERA_PERMISSION_AGAIN = true;
                        }
                        else
                            Constants.NEVER_ASK_CAMERA_PERMISSION_AGAIN = false;
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    private void displayErrorMessage(String message){
        // A null message shows nothing, and the Ok button only dismisses the dialog.
        if (message != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            // Showing a dialog for an activity that is finishing can throw, so it is skipped then.
            if (!this.isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /*
     * check for network availability
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    //Alert for No network connectivity.
    public void noNetworkConnectionAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Warning");
        // The dialog cannot be cancelled, so Ok is the only way out, and it closes this activity.
        builder.setMessage("Internet not available, please check your internet connectivity and try again.")
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               LoginActivity.this.finish();
                                dialog.cancel();

                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
