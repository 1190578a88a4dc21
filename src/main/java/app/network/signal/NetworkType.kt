/*
 * Models the current connection kind; only Wi-Fi carries a signal strength, while the other cases
 * are singletons.
 */
package app.network.signal

import com.dorravio.android.talrotia.network.model.NetworkSignalStrength

sealed class NetworkType {
    data object None : NetworkType()
    data object Other : NetworkType()
    data object Cellular : NetworkType()
    data class Wifi(
        val strength: NetworkSignalStrength
    ) : NetworkType()
}
