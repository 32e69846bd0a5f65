/*
 * Confirms and carries out sign-out. Constructing the object at once shows a Yes/Cancel dialog,
 * and Yes runs logOut. logOut removes the files under the app's pictures folder, wipes the stored
 * user and login preferences and the sent-photo record, then opens LoginActivity. The dialog and
 * the activity start both use the context given to the constructor.
 */
package com.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.pelsara.snap.LoginActivity;
import com.pelsara.snap.PrefManagerLogin;
import com.pelsara.snap.SnapApplication;
import com.pelsara.snap.StoreUserInformation;

import java.io.File;

public class SignOutUtil {
    Context mContext;
    String sMsg;

    /**
     * The message becomes the dialog body with an empty title; there is no separate call needed to
     * show the dialog.
     */
    public SignOutUtil(Context context, String msg) {
        mContext = context;
        sMsg = msg;
        String title = "";
        showMessage(mContext, title, msg );
    }
    public void showMessage(Context context, String title, String message){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // set message of alert dialog
        dialogBuilder.setMessage(message);
        // if set this true, then if user tap outsize alert
        // it will cancel alert dialog
        dialogBuilder.setCancelable(true);
        // set title of alert dialog
        dialogBuilder.setTitle(title);
        //perform some action if press on confirm button
        dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs from the dialog's button click, so the file deletion and preference
                // clearing happen on the main thread.
                logOut();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //cancel the alert dialog
                dialog.cancel();

            }
        });
        dialogBuilder.create().show();
    }

    public void logOut(){
            // Folder named com.pelsara.snap inside the app-specific external pictures directory,
            // resolved through the application context rather than mContext.
            String appFilePath = SnapApplication.getAppContext()
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/com.pelsara.snap";
            File appfileDir = new File(appFilePath);
           deleteDirectoryTree(appfileDir);
            SharedPreferences.Editor editor =
                    StoreUserInformation.getInstance(mContext).edit();
            editor.remove("username");
            editor.remove("key");
            // clear() removes every key in that store, including the two removed just above, and
            // apply() writes the change asynchronously.
            editor.clear().apply();
            StoreUserInformation.clearSentPhotos();
            PrefManagerLogin prefManagerLogin = new PrefManagerLogin(mContext);
            prefManagerLogin.clearSharedPref();
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK lets the start succeed when mContext is not an Activity; CLEAR_TOP removes
            // any activities above an existing LoginActivity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

    }
    /**
     * Depth-first: children are deleted before their parent, because File.delete fails on a
     * directory that is not empty. Any entry named com.pelsara.snap is kept, so the root passed in
     * by logOut survives, emptied. A nested entry with that same name is kept too.
     */
    public static void deleteDirectoryTree(File fileOrDirectory) {
        if(fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null && fileOrDirectory.listFiles().length > 0) {
            for(File child : fileOrDirectory.listFiles()) {
                deleteDirectoryTree(child);
            }
        }
        // keep the app's root folder itself, only its contents are removed
        if(!fileOrDirectory.getName().equals("com.pelsara.snap")) {
            fileOrDirectory.delete();
        }
    }
}
