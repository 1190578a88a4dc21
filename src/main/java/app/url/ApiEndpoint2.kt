/*
 * Lists the fixed set of API endpoints as singleton objects, each wrapping a path in a
 * QuoteStruct2. Callers get a URL through getUrl, which passes the shared UatFlags.isUAT value to
 * that path holder. The environment is therefore chosen each time a URL is requested, not when the
 * objects are created.
 */
package app.url

sealed class ApiEndpoint2(val urlData: QuoteStruct2) : UatFlags {

    /**
     * Reads UatFlags.isUAT on every call, so changing the flag changes later results for every
     * endpoint without recreating these objects.
     */
    fun getUrl(): String {
        return urlData.getURL(UatFlags.isUAT)
    }

    /**
     * Each data object is one shared instance, so a when over ApiEndpoint2 can cover every
     * endpoint exhaustively.
     */
    data object Login : ApiEndpoint2(QuoteStruct2("/UserLogin"))
    data object Portfolio : ApiEndpoint2(QuoteStruct2("/Portfolio"))
    data object StockOnHand : ApiEndpoint2(QuoteStruct2("/StockOnHand"))
    data object MaxQty : ApiEndpoint2(QuoteStruct2("/MaxQty"))
    data object OrderBook : ApiEndpoint2(QuoteStruct2("/OrderBook"))
    data object TradeHistory : ApiEndpoint2(QuoteStruct2("/TradeHistory"))
    data object AccountInfo : ApiEndpoint2(QuoteStruct2("/AccountInfo"))
    data object NewOrder : ApiEndpoint2(QuoteStruct2("/NewOrder"))
    data object ModifyOrder : ApiEndpoint2(QuoteStruct2("/ModifyOrder"))
    data object CancelOrder : ApiEndpoint2(QuoteStruct2("/CancelOrder"))
    data object ChangePassword : ApiEndpoint2(QuoteStruct2("/ChangePassword"))

    data object PortfolioHolding : ApiEndpoint2(QuoteStruct2("/PortfolioHolding"))
    data object DeviceBind : ApiEndpoint2(QuoteStruct2("/DeviceBind"))
    data object DeviceBindGenMasterDevicePasscode : ApiEndpoint2(QuoteStruct2("/DeviceBindGenMasterDevicePasscode"))
    data object DeviceBindValMasterDevicePasscode : ApiEndpoint2(QuoteStruct2("/DeviceBindValMasterDevicePasscode"))
    data object DeviceBindValPasscode : ApiEndpoint2(QuoteStruct2("/DeviceBindValPasscode"))
    data object DevicePendingActionApproval : ApiEndpoint2(QuoteStruct2("/DevicePendingActionApproval"))
    data object DevicePendingActionRetrieval : ApiEndpoint2(QuoteStruct2("/DevicePendingActionRetrieval"))
    data object Client2FAPortfolio : ApiEndpoint2(QuoteStruct2("/Client2FAPortfolio"))
    data object Client2FA : ApiEndpoint2(QuoteStruct2("/Client2FA"))

}
