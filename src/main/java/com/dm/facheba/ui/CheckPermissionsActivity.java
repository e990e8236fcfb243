/*
 * On the first onResume only, collects whichever listed permissions are still missing and asks for
 * all of them in a single system request. When every permission is already granted, no dialog
 * appears.
 */
package com.dm.facheba.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查: asks once, on the first resume of this screen, for the runtime permissions the app
 * needs (location, storage, phone state) that are not granted yet.
 */
public class CheckPermissionsActivity extends Activity {
    /**
     * Protected and not final, so a subclass can replace this list before the first onResume.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Cleared before the check, so the extra resume that follows the permission dialog does not
     * ask again. A recreated screen starts as true again.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedCheck) {
            isNeedCheck = false;
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), PERMISSION_REQUEST_CODE);
        }
    }
}
