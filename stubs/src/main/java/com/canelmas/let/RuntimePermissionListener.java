package com.canelmas.let;

import java.util.List;

/** Stand-in for Let (not served): what an activity or fragment with @AskPermission methods is told. */
public interface RuntimePermissionListener {
    void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest);

    void onPermissionDenied(List<DeniedPermission> deniedPermissionList);
}
