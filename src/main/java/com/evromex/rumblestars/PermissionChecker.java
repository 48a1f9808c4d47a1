/*
 * Checks a runtime permission chosen by a small integer type and, if it is not granted, asks for
 * it either directly or after an explanatory dialog. checkAndRequestIfNecessary returns true only
 * when the permission is already held. Otherwise it starts a request or dialog and returns false,
 * and the result later reaches the activity's permission callback with the type as request code.
 * init must set defaultActivity before callers pass a null activity. The dialog handlers read the
 * static currentActivity, so they act on whichever activity the most recent check used.
 */
package com.evromex.rumblestars;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionChecker
{
    static public Activity defaultActivity;
    static public Activity currentActivity;
    
    public static boolean checkAndRequestIfNecessary( int permissionType, Activity activity ) {
        // A null Activity indicates that the default Activity is used, otherwise
        // the permission is requested from the given Activity.
        currentActivity = (activity == null) ? defaultActivity : activity;

        // With no default activity set by init and no activity argument, there is nothing to check
        // against, so the answer is false.
        if (currentActivity == null) {
            return false;
        }

        boolean showRationale = false;
        String permission = "";

        // Type 1 maps to GET_ACCOUNTS, and types 2 and 3 both map to WRITE_EXTERNAL_STORAGE. Only
        // type 3 enables the rationale dialog. Any other value leaves permission empty.
        switch (permissionType) {
            
            case 1:
                
                permission = Manifest.permission.GET_ACCOUNTS;
                break;
                
            case 2:
                
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
                
            case 3:
                
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                showRationale = true;
                break;
        }

        // An unknown type, such as 7, reaches this point with the empty string and is reported as
        // not granted without any request.
        if (permission.isEmpty()) {
            return false;
        }
        
        int permissionCheck = ContextCompat.checkSelfPermission( currentActivity, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            
            // The storage dialog appears only for type 3, and only when the system says a
            // rationale should be shown, which normally follows an earlier denial.
            if( showRationale && ActivityCompat.shouldShowRequestPermissionRationale( currentActivity, permission ) ) {

                final String requestedPermission = permission;
                
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, android.R.style.Theme_DeviceDefault_Dialog);
                String dismiss = currentActivity.getResources().getString(android.R.string.ok);
                builder.setMessage( "Storage permission is required to access the downloaded BADLAND resource files. Please allow storage access to continue" );
                // Both the positive button and cancelling lead on to the system request. Only the
                // key listener's Back path ends the flow without one.
                builder.setPositiveButton(dismiss, (dialog, which) -> onStorageRationaleConfirmed(requestedPermission, permissionType, dialog, which));
                builder.setOnCancelListener(dialog -> onStorageRationaleCancelled(requestedPermission, permissionType, dialog));
                builder.setOnKeyListener((dialog, keyCode, event) -> onStorageRationaleKey(requestedPermission, permissionType, dialog, keyCode, event));
                builder.show();
            }
            else if( permissionType == 3 ) {
                
                // Type 3 with no rationale due gets the install dialog instead, so type 3 always
                // shows one of the two dialogs before the system request.
                final String requestedPermission = permission;

                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity, android.R.style.Theme_DeviceDefault_Dialog);
                
                String dismiss = currentActivity.getResources().getString(android.R.string.ok);
                    
                builder.setMessage( "Storage permission is required to install BADLAND. Please allow storage access to continue" );
                builder.setPositiveButton(dismiss, (dialog, which) -> onInstallRationaleConfirmed(requestedPermission, permissionType, dialog, which));
                builder.setOnCancelListener(dialog -> onInstallRationaleCancelled(requestedPermission, permissionType, dialog));
                builder.setOnKeyListener((dialog, keyCode, event) -> onInstallRationaleKey(requestedPermission, permissionType, dialog, keyCode, event));
                builder.show();
            }
            else {
                // Types 1 and 2 skip any dialog, and the type doubles as the request code.
                ActivityCompat.requestPermissions( currentActivity, new String[]{permission}, permissionType);
            }
            
            // False here means a dialog or request is in progress, not that the permission was
            // refused.
            return false;
        }

        return true;
    }


    private static void onStorageRationaleConfirmed( final String permission, final int typeCode, DialogInterface dialog, int which ) {
        
        ActivityCompat.requestPermissions( currentActivity, new String[]{permission}, typeCode);
        dialog.dismiss();
    }
    
    
    private static void onStorageRationaleCancelled( final String permission, final int typeCode, DialogInterface dialog ) {
        
        ActivityCompat.requestPermissions( currentActivity, new String[]{permission}, typeCode);
        dialog.dismiss();
    }
    
    /**
     * Returning true consumes Back, A and D-pad center, so the dialog's default handling does not
     * also run. Any other key returns false and keeps its normal behaviour.
     */
    private static boolean onStorageRationaleKey( final String permission, final int typeCode, DialogInterface dialog, int keyCode, KeyEvent keyEvent ) {
        
        // Back finishes the activity; A or D-Pad center requests the permission
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            
            dialog.dismiss();
            // Back finishes the activity instead of asking, which is the only path that ends
            // without a system request.
            PermissionChecker.currentActivity.finish();
            return true;
        }
        else if( keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
            
            ActivityCompat.requestPermissions( PermissionChecker.currentActivity, new String[]{permission}, typeCode);
            dialog.dismiss();
            return true;
        }
        
        return false;
    }
    

    
    /**
     * Stores the activity used whenever checkAndRequestIfNecessary is given null.
     */
    public static void init( Activity activity ) {
        
        defaultActivity = activity;
    }
    
    private static void onInstallRationaleConfirmed( final String permission, final int typeCode, DialogInterface dialog, int which ) {
        
        ActivityCompat.requestPermissions( currentActivity, new String[]{permission}, typeCode);
        dialog.dismiss();
    }
    
    private static void onInstallRationaleCancelled( final String permission, final int typeCode, DialogInterface dialog ) {
        
        ActivityCompat.requestPermissions( currentActivity, new String[]{permission}, typeCode);
        dialog.dismiss();
    }
    
    /**
     * Handles keys for the install dialog the same way onStorageRationaleKey does: Back finishes
     * the activity, and A or D-pad center request the permission.
     */
    private static boolean onInstallRationaleKey( final String permission, final int typeCode, DialogInterface dialog, int keyCode, KeyEvent keyEvent ) {
        
        // Back finishes the activity; A or D-Pad center requests the permission
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            
            dialog.dismiss();
            PermissionChecker.currentActivity.finish();
            return true;
        }
        else if( keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
            
            ActivityCompat.requestPermissions( currentActivity, new String[]{permission}, typeCode);
            dialog.dismiss();
            return true;
        }
        
        return false;
    }
}
