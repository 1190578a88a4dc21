/*
 * Builds a plain-text diagnostic report of this app's install and device state, one key=value pair
 * per line. It reads the package's signing certificates through the API that fits the running
 * Android level. It then queries Play services, keyguard, connectivity, the SDK config object and
 * the out-of-band receiver, and writes all scalar lines before a block of four lines per signer.
 * The lookups for the Play services version and the OOB receiver fall back to null or false, so
 * the report is still produced when they throw. The private helpers name Play services status
 * codes and format digests as colon-separated hex.
 */
package app.dorsadex

import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.dorrotro.android.client.oobsdk.OobReceiver
import java.security.MessageDigest

object DeviceReport {
    fun create(context: Context): String {
        return buildString {
            val packageManager = context.packageManager
            // Three branches pick the flag form each platform accepts: API 33+ takes
            // PackageInfoFlags, API 28 to 32 take the int GET_SIGNING_CERTIFICATES, and older
            // devices only know GET_SIGNATURES.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            }

            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // apkContentsSigners lists the current signers. A null signingInfo gives an empty
                // array, and the report then has no signing lines at all.
                packageInfo.signingInfo?.apkContentsSigners ?: emptyArray()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures ?: emptyArray()
            }

            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(context)
            // Stays null if the Play services package is not installed or the lookup throws, so
            // the line then reads googlePlayServicesVersion=null.
            val playServicesVersion = try {
                packageManager.getPackageInfo("com.google.android.gms", 0).longVersionCode
            } catch (t: Throwable) {
                null
            }
            val keyguardManager = context.getSystemService(KeyguardManager::class.java)
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
            val network = connectivityManager?.activeNetwork
            val networkCapabilities = network?.let { connectivityManager.getNetworkCapabilities(it) }
            // Counts as available only when an active network exists and reports internet
            // capability; a missing link anywhere in that chain gives false.
            val hasNetwork = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            val configured = SdkConfigProvider
            val oobUrlsSet = try {
                OobReceiver.instance().areUrlsSet()
            } catch (t: Throwable) {
                false
            }

            appendLine("timestamp=${System.currentTimeMillis()}")
            appendLine("sdkVersion=DorsaDex Android App SDK 9.5.0.105")
            appendLine("packageName=${context.packageName}")
            appendLine("versionName=4.9.1")
            appendLine("versionCode=${if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode}")
            appendLine("buildType=release")
            appendLine("device=${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("android=${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            // Prints null, not false, when the keyguard service is unavailable.
            appendLine("deviceSecure=${keyguardManager?.isDeviceSecure}")
            appendLine("networkAvailable=$hasNetwork")
            appendLine("googlePlayServicesStatus=$playServicesStatus (${statusName(playServicesStatus)})")
            appendLine("googlePlayServicesVersion=$playServicesVersion")
            appendLine("dorsaDexProtocol=UAF")
            appendLine("dorsaDexConfigured=${configured.isConfigured}")
            appendLine("registrationUrl=${configured.registrationUrl}")
            appendLine("authenticationUrl=${configured.authenticationUrl}")
            appendLine("dorsaDexOobUrlsSet=$oobUrlsSet")

            signatures.forEachIndexed { index, signature ->
                val certificateBytes = signature.toByteArray()
                val sha1 = MessageDigest.getInstance("SHA-1").digest(certificateBytes)
                val sha256 = MessageDigest.getInstance("SHA-256").digest(certificateBytes)
                // UAF facet ID: a 20-byte SHA-1 encodes to 28 standard Base64 characters ending in
                // one '=', trimmed here to 27.
                val sha1Base64NoPadding = Base64.encodeToString(sha1, Base64.NO_WRAP).trimEnd('=')
                // FIDO2 facet ID: the 32-byte SHA-256 becomes 43 URL-safe characters with no
                // padding.
                val sha256Base64Url = Base64.encodeToString(sha256, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                appendLine("signingSha1[$index]=${sha1.toHexColons()}")
                appendLine("signingSha256[$index]=${sha256.toHexColons()}")
                appendLine("dorsaDexUafFacetId[$index]=android:apk-key-hash:$sha1Base64NoPadding")
                appendLine("dorsaDexFido2FacetId[$index]=android:apk-key-hash:$sha256Base64Url")
            }
        }.trimEnd()
    }

    private fun statusName(status: Int): String {
        if (status == ConnectionResult.SUCCESS) {
            return "SUCCESS"
        }
        return GoogleApiAvailability.getInstance().getErrorString(status)
    }

    private fun ByteArray.toHexColons(): String {
        // Each byte becomes two uppercase hex digits, so a 20-byte SHA-1 gives 59 characters
        // including colons.
        return joinToString(separator = ":") { byte -> "%02X".format(byte) }
    }
}
