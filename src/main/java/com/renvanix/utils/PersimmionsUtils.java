/*
 * Asks for Android runtime permissions on API 23 and later, where grants are requested while the
 * app runs; older versions skip the checks. addPersimmions collects the location, storage and
 * phone-state permissions not yet granted and asks for them in one request. addCameraPersimmion
 * asks for the camera alone and reports whether it is usable now. Both use request code 100, so
 * the activity's result callback cannot tell them apart by code. Instances come from the lazily
 * created singleton in getInstance.
 */
package com.renvanix.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Desc:  权限申请兼容6.0
 */

public class PersimmionsUtils {

    /**
     * Holds the singleton; it is set only through getInstance here.
     */
    public static PersimmionsUtils instance = null;

    @TargetApi(23)
    public void addPersimmions(Activity activity) {
        //如果大于6.0
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //申请权限集合
            ArrayList<String> permissionStrings = new ArrayList<>();
            //只申请还没有给的权限
            int hasFineLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrings.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            int hasCoarseLocationPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrings.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            int hasWriteExternalPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrings.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            int hasPhoneStatePermission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                permissionStrings.add(Manifest.permission.READ_PHONE_STATE);
            }
            // When everything is granted the list is empty and no request is made; otherwise the
            // outcome arrives later in the activity's onRequestPermissionsResult.
            if (permissionStrings.size() > 0) {
                //一气呵成 申请好
                activity.requestPermissions(permissionStrings.toArray(new String[permissionStrings.size()]), 100);
            }
        }
    }


    /**
     * 单独申请照相机所需要的权限
     */
    @TargetApi(23)
    public boolean addCameraPersimmion(Activity activity) {
        // true means the camera can be used now, either below API 23 or already granted; false
        // means a request was just made and its answer comes later, so the caller must wait for
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteCameraPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if(hasWriteCameraPermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return false;
            }
        } 
        return true;
    }

    private PersimmionsUtils() {

    }

    /**
     * Double-checked lazy creation; the private constructor makes every caller come through here.
     */
    public static PersimmionsUtils getInstance() {
        if (instance == null) {
            synchronized (PersimmionsUtils.class) {
                if (instance == null) {
                    instance = new PersimmionsUtils();
                }
            }
        }
        return instance;
    }
}
