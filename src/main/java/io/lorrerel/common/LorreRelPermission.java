/*
 * Runs runtime permission requests through EasyPermissions and reports the outcome to one stored
 * listener. requestPermissions replies at once with a granted list when everything is already
 * held; otherwise it starts the system request. The activity must forward its
 * onRequestPermissionsResult to this object, where EasyPermissions sorts the results into the
 * granted and denied callbacks. Only one listener is kept, so a later request replaces the earlier
 * one.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class LorreRelPermission implements EasyPermissions.PermissionCallbacks {

    private Activity activity;
    private onPermissionResult listener;

    public interface onPermissionResult {
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    public LorreRelPermission(@NonNull Activity activity) {
        // @NonNull is only an annotation, so a null activity is rejected explicitly here.
        if (activity == null) {
            throw new IllegalArgumentException("Can't check permissions for null activity");
        }
        this.activity = activity;
    }

    public void requestPermissions(int requestCode, @NonNull final String rationale, @NonNull onPermissionResult callbacks, @NonNull final String... permissions) {
        // Null or empty permissions are logged and the method returns without calling either
        // callback.
        if (permissions != null && permissions.length > 0) {
            LorreRelLog.d("requestPermissions - " + Arrays.toString(permissions));
        } else {
            LorreRelLog.e("permissions is empty! Did you input permissions?");
            return;
        }

        if (this.activity == null) {
            LorreRelLog.e("Require activity! Did you set activity?");
            return;
        }

        // The listener is stored before the request so that the asynchronous result reaches it.
        listener = LorreRelUtils.checkNotNull(callbacks);

        // When all permissions are already held, no system dialog appears and the granted callback
        // runs at once with every requested permission.
        if (hasPermission(activity, permissions)) {
            List<String> list = new ArrayList<>();
            for (String s : permissions) {
                list.add(s);
            }
            callbacks.onPermissionsGranted(requestCode, list);
        } else {
            try {
                // A failure to start the request is only logged, and no callback follows.
                EasyPermissions.requestPermissions(this.activity, rationale, requestCode, permissions);
            } catch (Exception e) {
                LorreRelLog.e("exception requestPermissions", e);
            }

        }

    }

    private boolean hasPermission(Context context, @NonNull final String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    public boolean somePermissionPermanentlyDenied(@NonNull Activity activity, @NonNull List<String> deniedPermissions) {
        return EasyPermissions.somePermissionPermanentlyDenied(activity, deniedPermissions);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LorreRelLog.d("onPermissionsGranted:" + requestCode + ":" + perms.size());

        if (listener != null) {
            listener.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LorreRelLog.d("onPermissionsDenied:" + requestCode + ":" + perms.size());

        if (listener != null) {
            listener.onPermissionsDenied(requestCode, perms);
        }
    }

    /**
     * The hosting activity must call this from its own result handler, or neither callback ever
     * fires.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LorreRelLog.d("onRequestPermissionsResult - " + requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
