/*
 * Collects a guest's first name and email and invites that guest to a frame through
 * PELSARAWebServices. The frame's "name" and "id" come from the fragment arguments, which the
 * caller must fill, because newInstance supplies an empty bundle. Pressing the invite button
 * starts the progress display and then validates both fields. If both are valid it sends the
 * request with the stored user name and server key. Both listener callbacks stop the progress
 * display and show an alert. After a successful invite, pressing OK clears the form and pops the
 * fragment off the back stack. The hosting activity can call overrideBackButtonPress to remove
 * this fragment from its container.
 */
package com.pelsara.snap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelsara.snap.cws.PELSARAFramePhotoCollection;
import com.pelsara.snap.cws.PELSARAPhoto;
import com.pelsara.snap.cws.PELSARAWebServices;
import com.pelsara.snap.cws.PELSARAWebServicesInterface;

import java.util.ArrayList;

public class InviteGuestFragment extends Fragment {
    private static final String TAG = "InviteGuestFragment";

    ClearableEditText mEditFirstname;
    ClearableEditText mEditEmail;
    Button mInviteGuestBtn;
    ProgressDialog pDialog;
    /**
     * The field is static, so every instance shares one frame. Each onCreateView replaces it with
     * a frame built from that instance's arguments, and inviteGuest sends whichever frame was
     * built last.
     */
    private static PELSARAFramePhotoCollection mPELSARAFrame;
    ProgressBar inviteProgressBar;
    private Toolbar inviteGuestFragmentToolbar;
    View inflatedView;


    //Static function to use when creating InviteGuestFragment
    public static InviteGuestFragment newInstance() {
        InviteGuestFragment frg = new InviteGuestFragment();
        Bundle bundle = new Bundle();
        frg.setArguments(bundle);
        return frg;
    }

    public InviteGuestFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The toolbar belongs to the activity, not to this fragment's layout, so the navigation
        // listener set here stays on a view that outlives this fragment.
        inviteGuestFragmentToolbar = (Toolbar) getActivity().findViewById(R.id.nav_view_toolbar);
        inviteGuestFragmentToolbar.setTitle(getString(R.string.invite_Guest));

        inviteGuestFragmentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop is skipped when the back stack is empty. POP_BACK_STACK_INCLUSIVE also
                // removes the entry named INVITE_GUEST_FRAGMENT_TAG itself, not just the entries
                // above it.
                if ( getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack("INVITE_GUEST_FRAGMENT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                // The listener removes itself, so later taps on the shared toolbar do not call
                // getFragmentManager() on a fragment that has left the screen.
                inviteGuestFragmentToolbar.setNavigationOnClickListener(null);
            }

        });

        final Bundle args = getArguments();
        final String frameName = args.getString("name");
        final String frameId = args.getString("id");
        // The frame has no photos; the invite request only needs its id and name.
        mPELSARAFrame = new PELSARAFramePhotoCollection(frameId, frameName, new ArrayList<PELSARAPhoto>());

        inflatedView = inflater.inflate(R.layout.invite_guest_fragment_items, container, false);

        mEditFirstname = (ClearableEditText) inflatedView.findViewById(R.id.inviteGuest_editTxtFirstName);
        mEditEmail = (ClearableEditText) inflatedView.findViewById(R.id.inviteGuest_editTxtEmail);

        mInviteGuestBtn = (Button) inflatedView.findViewById(R.id.inviteGuest_button);
        inviteProgressBar = (ProgressBar) inflatedView.findViewById(R.id.inviteGuest_progressBar);
        // MULTIPLY blends the gray into the spinner drawable's existing colors.
        inviteProgressBar.getIndeterminateDrawable().setColorFilter(Color.rgb(168, 168, 168), PorterDuff.Mode.MULTIPLY);


        mInviteGuestBtn.setTextColor(Color.BLUE);

        mInviteGuestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress display starts before validation, so each rejecting branch must
                // call showProgress(false) again before it shows its error.
                showProgress(true);
                final String firstName = mEditFirstname.getText().toString();
                final String email = mEditEmail.getText().toString();
                // A field whose text equals its hint resource also counts as empty. For example, a
                // first name that is exactly the R.string.FirstName text is rejected like a blank
                // one.
                if (firstName.equals("") || firstName.equals(getString(R.string.FirstName))) {
                    showProgress(false);
                    showMessage(getActivity(), "Error", "Please enter First Name.", false);
                } else if (email.equals("") || email.equals(getString(R.string.Email))) {
                    showProgress(false);
                    showMessage(getActivity(), "Error", "Please enter a valid email address.", false);
                } else if (firstName.equals("") || ((firstName.equals(getString(R.string.FirstName))) && (email.equals("")) || email.equals(getString(R.string.Email)))) {
                    showProgress(false);
                    showMessage(getActivity(), "Error", "Please enter both First Name and the email address.", false);
                } else {
                    // The progress display stays on until one of the listener callbacks hides it.
                    inviteGuest(getActivity(), firstName, email);

                }

            }

        });

        inflatedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // hide the keyboard when the user touches the screen outside of the edit text
                final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Returning false leaves the touch unconsumed, so the layout's other touch
                // handling still runs after the keyboard is hidden.
                return false;
            }

        });

        return inflatedView;
    }

    /**
     * popBack chooses what OK does. When true, OK clears the form and leaves the screen. When
     * false, OK returns focus to the first-name field. Because the dialog is cancelable, closing
     * it with back runs neither action.
     */
    public void showMessage(final Context context, final String title, final String message, final boolean popBack) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                if (popBack) {
                    clearAndResetFocus();
                    // popBackStackImmediate runs the pop synchronously, so the fields are cleared
                    // before the fragment leaves the screen.
                    getFragmentManager().popBackStackImmediate();
                } else {
                    mEditFirstname.requestFocus();
                }
            }

        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The user name and server key are read from StoreUserInformation on every invite, and the
     * static frame supplies the target.
     */
    private void inviteGuest(final Context context, final String firstName, final String email) {
        PELSARAWebServices.getInstance(context).inviteGuestRequest(StoreUserInformation.getUserName(context),
                StoreUserInformation.getServerKey(context), firstName, email, mPELSARAFrame, new PELSARAWebServicesInterface.InviteGuestRequestListener() {

                    @Override
                    public void inviteGuestFailed(final PELSARAFramePhotoCollection frame, final String errorMessage) {
                        Log.i(TAG, "errorMessage == " + errorMessage);
                        // A reply that arrives after the form has been left is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        showProgress(false);
                        showMessage(getActivity(), "Invite Guest", errorMessage, false);

                    }

                    @Override
                    public void inviteGuestSuccessful(final PELSARAFramePhotoCollection frame, final String successfulMessage) {
                        // Like the failure path, this returns early when the fragment is detached.
                        // showProgress and showMessage need the fragment's resources and activity.
                        if (getActivity() == null) {
                            return;
                        }
                        showProgress(false);
                        // popBack is true here, so pressing OK resets the form and leaves this
                        // screen.
                        showMessage(getActivity(), "Invite Guest", successfulMessage, true);

                    }
                });
    }

    private void clearAndResetFocus() {
        // Each field is emptied with both clearText and setText("").
        mEditFirstname.clearText();
        mEditFirstname.setText("");
        mEditEmail.clearText();
        mEditEmail.setText("");
        mEditFirstname.requestFocus();
    }


    /**
     * Removes the fragment in the container along with this one, then writes "fragmentName" into
     * this fragment's own arguments. The fragment looked up with the FRAME_INFO_FRAGMENT_TAG key
     * is not used. The method always returns true, which tells the caller the back press was
     * handled.
     */
    public boolean overrideBackButtonPress() {
        removeCurrentFragment();
        final Bundle args = getArguments();
        args.putString("fragmentName", "ListViewFragment");
        getActivity().getSupportFragmentManager().getFragment(args, "FRAME_INFO_FRAGMENT_TAG");
        return true;

    }


    /**
     * Both removals are in one transaction, and commit() applies it asynchronously. The
     * container's fragment may be this same fragment.
     */
    public void removeCurrentFragment() {
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if(frag != null) {
            ft.remove(frag);
        }
        ft.remove(this).commit();
    }


    public void showProgress(final boolean show) {
        // config_shortAnimTime is the platform's short animation length in milliseconds, read as
        // the fade duration.
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade and set again when the fade ends. While it shows, the
        // spinner is raised above the form, starts at alpha 0 and fades to 1. The form is dimmed
        // to 0.9 and goes back to 1.0 when hidden.
        inviteProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            inviteProgressBar.bringToFront();
            inviteProgressBar.setAlpha(0.0f);
            inflatedView.setAlpha(0.9f);
        } else {
            inflatedView.setAlpha(1.0f);
        }
        // The listener is replaced on each call, and onAnimationEnd applies visibility from this
        // call's show value.
        inviteProgressBar.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                inviteProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);

            }

        });
    }
}
