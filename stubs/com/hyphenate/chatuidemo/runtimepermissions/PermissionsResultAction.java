// Stand-in for the Easemob demo runtime-permission helper (chatuidemo.runtimepermissions):
// the callback told whether the requested permissions were granted.
package com.hyphenate.chatuidemo.runtimepermissions;

public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
