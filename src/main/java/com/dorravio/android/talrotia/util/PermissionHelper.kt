/*
 * Wraps Android runtime permission checks in a callback flow, so the helper itself never touches
 * an Activity or Fragment. The caller supplies functions that test for a rationale, launch the
 * system request, show its own explanation UI and receive the result. checkAndRequestPermission
 * picks one of three paths, while the camera and notification methods only fix the permission
 * name. goToAppSetting opens this app's system settings page.
 */
package com.dorravio.android.talrotia.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionHelper {

    fun isPermissionGranted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun invokeCallback(
        onRequestPermission: (String) -> Unit,
        permission: String,
    ) {
        onRequestPermission.invoke(permission)
    }

    fun checkAndRequestPermission(
        context: Context,
        permission: String,
        onCheckRequestPermissionRationale: (String) -> Boolean,
        onRequestPermission: (String) -> Unit,
        onShowContextUI: (onGrant: () -> Unit, cancel: (Boolean) -> Unit) -> Unit,
        onPermissionResult: (isGranted: Boolean) -> Unit,
    ) {
        // The order matters. An already granted permission reports true at once. Otherwise, if a
        // rationale is due, the caller's UI decides: onGrant launches the request, and cancel
        // passes its Boolean straight to onPermissionResult. In every other case the request
        // launches directly. On both request paths onPermissionResult is not called here, so the
        // caller must report the system's answer itself.
        when {
            isPermissionGranted(context, permission) -> {
                onPermissionResult(true)
            }
            onCheckRequestPermissionRationale(permission) -> {
                onShowContextUI.invoke({ invokeCallback(onRequestPermission, permission) }, { onPermissionResult(it) })
            }
            else -> {
                onRequestPermission.invoke(permission)
            }
        }
    }

    fun goToAppSetting(context: Context) {
        // Any failure to start the settings screen is swallowed and nothing is reported, including
        // a missing handler or a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
        kotlin.runCatching {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(this)
            }
        }
    }

    fun requestCameraPermission(
        context: Context,
        onCheckRequestPermissionRationale: (String) -> Boolean,
        onRequestPermission: (String) -> Unit,
        onShowContextUI: (onGrant: () -> Unit, cancel: (Boolean) -> Unit) -> Unit,
        onPermissionResult: (isGranted: Boolean) -> Unit,
    ) {
        checkAndRequestPermission(
            context = context,
            permission = Manifest.permission.CAMERA,
            onCheckRequestPermissionRationale = onCheckRequestPermissionRationale,
            onRequestPermission = onRequestPermission,
            onShowContextUI = onShowContextUI,
            onPermissionResult = onPermissionResult,
        )
    }

    fun requestNotificationPermission(
        context: Context,
        onCheckRequestPermissionRationale: (String) -> Boolean,
        onRequestPermission: (String) -> Unit,
        onShowContextUI: (onGrant: () -> Unit, cancel: (Boolean) -> Unit) -> Unit,
        onPermissionResult: (isGranted: Boolean) -> Unit,
    ) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, and this method applies no
        // SDK-level check of its own.
        checkAndRequestPermission(
            context = context,
            permission = Manifest.permission.POST_NOTIFICATIONS,
            onCheckRequestPermissionRationale = onCheckRequestPermissionRationale,
            onRequestPermission = onRequestPermission,
            onShowContextUI = onShowContextUI,
            onPermissionResult = onPermissionResult,
        )
    }
}
