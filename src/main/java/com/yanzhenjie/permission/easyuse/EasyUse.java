/*
 * Wraps AndPermission calls for the location and camera permissions used for editing and printing.
 * It checks whether they are granted, checks whether the user has permanently refused them,
 * requests them at runtime, and opens the app's settings page so a refused permission can be
 * turned on by hand.
 */
package com.yanzhenjie.permission.easyuse;

import android.Manifest;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

/**
 * <p>权限简易方法封装。 </p>
 */
public class EasyUse {
    public static boolean hasEditPrintPermissions(Context context)
    {
        return AndPermission.hasPermissions(context, Permission.Group.LOCATION, Permission.Group.CAMERA);
    }

    /**
     * This check names fine location, coarse location and camera one by one, while the other
     * methods pass whole permission groups.
     */
    public static boolean hasEditPrintPermissionsAlwaysDenied(Context context)
    {
        return AndPermission.hasAlwaysDeniedPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    /**
     * The request is started without grant or deny callbacks, so the result has to be read later
     * with the two check methods.
     */
    public static void requestEditPrintPermissions(Context context) {
        AndPermission.with(context)
                .runtime()
                .permission(
                        Permission.Group.LOCATION,
                        Permission.Group.CAMERA
                )
                .start();
    }

    public static void showAppSettings(Context context) {
        AndPermission.with(context)
                .runtime()
                .setting()
                .start();
    }
}
