/*
 * Service endpoints form a sealed set of singleton objects, each wrapping a UrlPair built from a
 * path on the service host. Callers read url, which asks that UrlPair for its address using the
 * current UAT flag, so every object follows the same environment switch.
 */
package app.url

/**
 * Service endpoints
 *
 * @constructor
 * Construct an endpoint from its path on the service host
 */
sealed class ServiceEndpoint(open val urlData: UrlPair) : Environment {
    /**
     * Computed on each read rather than stored, so a change in Environment.isUAT() is picked up on
     * the next access instead of being fixed at construction.
     */
    open val url: String
        get() = urlData.getURL(isUAT = Environment.isUAT())

    /**
     * Each path here begins with a slash, unlike the relative paths of the other endpoint groups.
     */
    data object AccountInfo : ServiceEndpoint(UrlPair("/AccountInfo"))
    data object AccountInfo2 : ServiceEndpoint(UrlPair("/AccountInfo2"))

    data object CancelOrder : ServiceEndpoint(UrlPair("/CancelOrder"))

    data object ChangePassword : ServiceEndpoint(UrlPair("/ChangePassword"))

    data object Client2FA : ServiceEndpoint(UrlPair("/Client2FA"))

    data object Client2FAPortfolio : ServiceEndpoint(UrlPair("/Client2FAPortfolio"))

    data object DeviceBind : ServiceEndpoint(UrlPair("/DeviceBind"))

    data object DeviceBindGenMasterDevicePasscode : ServiceEndpoint(UrlPair("/DeviceBindGenMasterDevicePasscode"))

    data object DeviceBindValMasterDevicePasscode : ServiceEndpoint(UrlPair("/DeviceBindValMasterDevicePasscode"))

    data object DeviceBindValPasscode : ServiceEndpoint(UrlPair("/DeviceBindValPasscode"))

    data object DevicePendingActionApproval : ServiceEndpoint(UrlPair("/DevicePendingActionApproval"))

    data object DevicePendingActionRetrieval : ServiceEndpoint(UrlPair("/DevicePendingActionRetrieval"))

    /**
     * The object name and path differ: Login resolves to /UserLogin.
     */
    data object Login : ServiceEndpoint(UrlPair("/UserLogin"))

    data object MaxQty : ServiceEndpoint(UrlPair("/MaxQty"))

    data object ModifyOrder : ServiceEndpoint(UrlPair("/ModifyOrder"))

    data object NewOrder : ServiceEndpoint(UrlPair("/NewOrder"))

    data object OrderBook : ServiceEndpoint(UrlPair("/OrderBook"))

    data object Portfolio : ServiceEndpoint(UrlPair("/Portfolio"))

    data object PortfolioHolding : ServiceEndpoint(UrlPair("/PortfolioHolding"))

    data object StockOnHand : ServiceEndpoint(UrlPair("/StockOnHand"))

    data object TradeHistory : ServiceEndpoint(UrlPair("/TradeHistory"))
}
