/*
 * Launch activity that makes sure storage or media permissions are held before it starts
 * MainActivity. onCreate collects the permissions not yet granted, and the set depends on the
 * Android version: WRITE_EXTERNAL_STORAGE below API 33 (TIRAMISU), and the three READ_MEDIA
 * permissions from 33 on. If nothing is missing it starts MainActivity at once. Otherwise it
 * requests the missing ones, and onRequestPermissionsResult starts MainActivity only when the
 * first result is granted.
 */
package jp.co.jalmevik.android.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.plugin.common.LogUtil;

public class CheckPermission extends Activity {

    /**
     * Tags the request so that onRequestPermissionsResult can tell this request's answer apart
     * from any other.
     */
    protected final int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the shared debug-mode flag before the first log call in this activity.
        AppValues.IS_DEBUG_MODE = true;
        LogUtil.d(this, "CheckPermission.onCreate");
        super.onCreate(savedInstanceState);

        List<String> permissions = new ArrayList<>();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES, this)) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (!hasPermission(Manifest.permission.READ_MEDIA_VIDEO, this)) {
                permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
            if (!hasPermission(Manifest.permission.READ_MEDIA_AUDIO, this)) {
                permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            }
        }

        if (!permissions.isEmpty()) {
            LogUtil.d(this, "RequestPermission");
            requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
        } else {
            LogUtil.d(this, "ok");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(this, "onRequestPermissionsResult");
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only grantResults[0] is checked, so with several permissions requested the
                // launch depends on the first one alone. An empty array, as from a cancelled
                // request, counts as a failure and MainActivity is not started.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d(this,"CheckPermission:: Succeeded Grant Permissions");
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                } else {
                    LogUtil.d(this,"CheckPermission:: Failed Grant Permissions");
                }
                break;
        }
    }

    public static boolean hasPermission(String permission, Activity activity) {
        // Below API 23 (M), permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

}
