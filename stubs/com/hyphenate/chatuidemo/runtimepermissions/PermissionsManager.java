// Stand-in for the Easemob demo runtime-permission helper (chatuidemo.runtimepermissions):
// requests the dangerous permissions from the app's manifest that are not granted yet (API 23+)
// and reports the answer to the pending PermissionsResultAction.
package com.hyphenate.chatuidemo.runtimepermissions;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private PermissionsResultAction pendingAction;
    private final List<String> pendingPermissions = new ArrayList<String>();
    private boolean pendingDenied;

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestAllManifestPermissionsIfNecessary(Activity activity,
            PermissionsResultAction action) {
        PackageManager pm = activity.getPackageManager();
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] requested = null;
            try {
                requested = pm.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
                // Our own package is always installed.
            }
            if (requested != null) {
                for (String permission : requested) {
                    if (isDangerous(pm, permission)
                            && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        // Only one request is pending at a time: a second call before the answer replaces the
        // earlier action and its permission list, and that earlier action is never called. The
        // Easemob demo helper instead keeps a list of pending actions.
        pendingAction = action;
        pendingPermissions.clear();
        pendingPermissions.addAll(missing);
        pendingDenied = false;
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /** Called from the activity's onRequestPermissionsResult; answers for other permissions are ignored. */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        if (pendingAction == null) {
            return;
        }
        PermissionsResultAction action = pendingAction;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (pendingPermissions.remove(permissions[i])
                    && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                pendingDenied = true;
                action.onDenied(permissions[i]);
            }
        }
        if (pendingPermissions.isEmpty()) {
            pendingAction = null;
            if (!pendingDenied) {
                action.onGranted();
            }
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
