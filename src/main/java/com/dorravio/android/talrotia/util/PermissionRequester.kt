package com.dorravio.android.talrotia.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Checks a runtime permission and then either reports it as granted, shows the rationale UI first,
 * or requests it directly.
 */
object PermissionRequester {
    /**
     * Counts only PERMISSION_GRANTED as granted; any other check result means the permission is
     * not held.
     */
    private fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * A step of requesting a permission.
     * @param context: A [Context] to check whether permission granted.
     * @param permission: A permission to check.
     * @param onCheckRequestPermissionRationale: Check whether need to show UI with rationale for requesting permission.
     * Return `false` if callback [onShowContextUI] not needed.
     * If return non-`false`, callback [onShowContextUI] is required with two actions.
     * The first action is onRequestPermission for requesting permission.
     * The second action is onPermissionResult for receiving permission request result.
     * @param onRequestPermission: Requesting a permission.
     * @param onShowContextUI: Show UI with rationale for requesting permission.
     * @param onPermissionResult: Receive permission request result.
     */
    private fun requestPermission(
        context: Context,
        permission: String,
        onCheckRequestPermissionRationale: (String) -> Boolean,
        onRequestPermission: (String) -> Unit,
        onShowContextUI: (() -> Unit, (Boolean) -> Unit) -> Unit,
        onPermissionResult: (Boolean) -> Unit,
    ) {
        // Wraps the request so that the rationale path and the direct path issue the same request
        // for the same permission.
        val run = requestPermission@{
            onRequestPermission(permission)
        }

        // If already granted, this reports true at once and never calls the rationale check or the
        // request callback.
        if (hasPermission(context, permission)) {
            // Permission is granted.
            onPermissionResult(true)

        } else if (onCheckRequestPermissionRationale(permission)) {
            // Need to show dialog to request permission
            onShowContextUI(
                { run() },
                { result -> onPermissionResult(result) }
            )

        } else {
            // Directly ask for the permission.
            run()
        }
    }

    /**
     * The callbacks follow the contract of requestPermission, applied to POST_NOTIFICATIONS.
     */
    fun requestNotificationPermission(
        context: Context,
        onCheckRequestPermissionRationale: (String) -> Boolean,
        onRequestPermission: (String) -> Unit,
        onShowContextUI: (() -> Unit, (Boolean) -> Unit) -> Unit,
        onPermissionResult: (Boolean) -> Unit,
    ) {
        requestPermission(
            context = context,
            permission = Manifest.permission.POST_NOTIFICATIONS,
            onCheckRequestPermissionRationale = onCheckRequestPermissionRationale,
            onRequestPermission = onRequestPermission,
            onShowContextUI = onShowContextUI,
            onPermissionResult = onPermissionResult,
        )
    }

    /**
     * The callbacks follow the contract of requestPermission, applied to CAMERA.
     */
    fun requestCameraPermission(
        context: Context,
        onCheckRequestPermissionRationale: (String) -> Boolean,
        onRequestPermission: (String) -> Unit,
        onShowContextUI: (() -> Unit, (Boolean) -> Unit) -> Unit,
        onPermissionResult: (Boolean) -> Unit,
    ) {
        requestPermission(
            context = context,
            permission = Manifest.permission.CAMERA,
            onCheckRequestPermissionRationale = onCheckRequestPermissionRationale,
            onRequestPermission = onRequestPermission,
            onShowContextUI = onShowContextUI,
            onPermissionResult = onPermissionResult
        )
    }
}
