/*
 * Checks and requests the app's runtime permissions through static helpers built around one fixed
 * array. The has* methods ask PermissionChecker and compare the answer with PERMISSION_GRANTED.
 * The request* methods pass a permission list to ActivityCompat with a separate request code from
 * Constants, so the activity's result callback can tell the requests apart. requestPermission
 * chooses which request to send from the current camera and storage state.
 */
package com.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class PermissionUtil {

    /**
     * Full set checked by hasALLPermissions and requested by requestBothPermission; it also holds
     * BROADCAST_STICKY, which the camera and storage checks never look at.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BROADCAST_STICKY,

    };

    /**
     * Returns the shared array itself, so a caller that writes into it changes what the other
     * methods check and request.
     */
    public static String[] getPermissionsList() {
        return requiredPermissions;
    }

    public static boolean hasALLPermissions(Context context) {

        // Stops at the first permission not granted; the result is true only when all four entries
        // in the array are granted.
        for (String requiredPermission : requiredPermissions) {
            if (PermissionChecker.checkSelfPermission(context, requiredPermission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    public static boolean hasCameraPermission(Context context) {

        return (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasStoragePermission(Context context) {

        // Both read and write storage must be granted; if either is missing the result is false.
        return (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestCameraPermission(Activity activity) {

        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.CAMERA,
                },
                Constants.PREMISSION_CAMERA_RESULT_CODE);
    }

    public static void requestStoragePermission(Activity activity) {

        // Asks for camera together with both storage permissions, under the storage request code.
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE


                },
                Constants.PREMISSION_STORAGE_RESULT_CODE);
    }

    public static void requestBothPermission(Activity activity) {

        ActivityCompat.requestPermissions(activity,
                requiredPermissions,
                Constants.PREMISSION_BOTH_RESULT_CODE);
    }

    public static void requestPermission(Activity activity) {

        // Three cases: neither granted sends the full array, storage missing alone sends the
        // storage request, and camera missing alone sends the camera request. When both are
        // granted no branch matches and nothing is requested.
        if ((!hasStoragePermission(activity)) && (!hasCameraPermission(activity))) {

            PermissionUtil.requestBothPermission(activity);
        } else if (!hasStoragePermission(activity) && hasCameraPermission(activity)) {
            PermissionUtil.requestStoragePermission(activity);
        } else if (!hasCameraPermission(activity) && hasStoragePermission(activity)) {
            PermissionUtil.requestCameraPermission(activity);
        }

    }
}
