/*
 * Watches the system default network and reports when it stops having Internet capability. On each
 * capabilities change, it re-reads the active network, classifies it by transport and Wi-Fi signal
 * strength for logging, and calls the constructor's callback when capabilities exist but lack
 * NET_CAPABILITY_INTERNET. registerNetworkCallback must run before any events arrive, and
 * unregisterNetworkCallback undoes it. Both catch and log every Throwable instead of throwing.
 */
package network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.dorravio.android.talrotia.network.model.NetworkSignalStrength
import app.network.signal.NetworkType
import logging.Logger2

@SuppressLint("MissingPermission")
class NetworkMonitor(
    context: Context,
    private val onNetworkDisconnected: () -> Unit
) {

    private class RefreshCallback(
        private val callback: () -> Unit
    ) : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            callback()
        }
    }

    private val connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * This single held instance is what gets both registered and unregistered. Passing a fresh
     * callback to unregister would not match the registered one.
     */
    private val networkCallback: RefreshCallback = RefreshCallback {
        refreshNetworkStatus()
    }

    private fun refreshNetworkStatus() {
        val manager = connectivityManager ?: return
        val activeNetwork: Network? = manager.activeNetwork
        // It queries the active network again instead of using the callback's network argument.
        // With no active network, the capabilities are null, so networkType is null and the else
        // branch logs none.
        val activeNetworkCapabilities: NetworkCapabilities? = manager.getNetworkCapabilities(activeNetwork)
        val networkType: NetworkType? = activeNetworkCapabilities?.let {
            classifyNetwork(it)
        }
        when (networkType) {
            NetworkType.Cellular -> {
                Logger2.i("networkCallback connected to Cellular")
            }

            is NetworkType.Wifi -> {
                Logger2.i("networkCallback connected to Wifi(${networkType.strength.name})")
            }

            NetworkType.Other -> {
                Logger2.i("networkCallback connected to other")
            }

            else -> {
                Logger2.i("networkCallback connected to none")
            }
        }
        /*
            NetworkCapabilities.NET_CAPABILITY_INTERNET  => set when the system believes the network connects to the Internet.
        */
        if (activeNetworkCapabilities != null &&
            !activeNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        ) {
            onNetworkDisconnected()
            Logger2.w("networkCallback disconnected")
        }
    }

    /**
     * Wi-Fi is checked before cellular, so a network reporting both transports is classified as
     * Wifi.
     */
    private fun classifyNetwork(networkCapabilities: NetworkCapabilities?): NetworkType {
        return networkCapabilities?.let {
            when {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.Wifi(
                    toSignalStrength(networkCapabilities)
                )

                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.Cellular

                else -> NetworkType.Other
            }
        } ?: NetworkType.None
    }


    private fun toSignalStrength(networkCapabilities: NetworkCapabilities): NetworkSignalStrength {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val strength = networkCapabilities.signalStrength
            when {
                // Int.MIN_VALUE is the platform's unspecified signal strength. For example, -95
                // fails the -110 test and matches -91, giving WEAK; -80 matches -76, giving FAIR.
                strength <= Int.MIN_VALUE -> NetworkSignalStrength.UNKNOWN
                strength <= -110 -> NetworkSignalStrength.NONE
                strength <= -91 -> NetworkSignalStrength.WEAK
                strength <= -76 -> NetworkSignalStrength.FAIR
                strength <= -60 -> NetworkSignalStrength.GOOD
                else -> NetworkSignalStrength.EXCELLENT
            }
        } else {
            // Below Android Q the signalStrength getter does not exist, so Wi-Fi is reported as
            // EXCELLENT.
            NetworkSignalStrength.EXCELLENT
        }
    }

    fun registerNetworkCallback() {
        try {
            // A null manager is turned into an exception so the failure is logged by the catch
            // rather than skipped silently.
            connectivityManager?.registerDefaultNetworkCallback(networkCallback) ?: throw Exception("connectivityManager is null")
            Logger2.i("registerNetworkCallback success")
        } catch (ex: Throwable) {
            Logger2.w(ex, "registerNetworkCallback failed")
        }
    }

    fun unregisterNetworkCallback() {
        try {
            // Android throws IllegalArgumentException when unregistering a callback that was never
            // registered; the catch logs it instead.
            connectivityManager?.unregisterNetworkCallback(networkCallback)
            Logger2.i("unregisterNetworkCallback success")
        } catch (ex: Throwable) {
            Logger2.w(ex, "unregisterNetworkCallback failed")
        }
    }

    companion object {

        /**
         * The request asks for Internet capability over Wi-Fi or cellular transport.
         */
        private val networkRequest: NetworkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
    }
}
