/*
 * Names the app's REST endpoints as a closed set of singletons. Each one holds a UrlPair and
 * exposes its address through url, which asks UrlPair for the UAT or production form on every
 * read. The class is sealed and every case is a data object, so a when over ApiEndpoint can be
 * exhaustive and each endpoint prints as its own name. Most entries pass a single relative path
 * such as /v2/money/dowithdraw, a few pass one absolute URL, and two pass separate UAT and
 * production URLs.
 */
package app.url

/**
 * Each subclass fixes urlData when it is constructed, so the environment flag is the only part of
 * url that can vary.
 */
sealed class ApiEndpoint(val urlData: UrlPair): Environment {
    /**
     * Computed on every read and never cached, so a change to Environment.isUAT() takes
     * effect on the next access. The switch always comes from Environment.production.
     */
    val url: String get() = urlData.getURL(Environment.isUAT())

    data object GetLiveChatUrl : ApiEndpoint(
        UrlPair("/LiveChat/GetUrl"))

    data object QuoteHeadline : ApiEndpoint(
        UrlPair("/Dictionary/GetComm"))


    data object WebSettings : ApiEndpoint(
        UrlPair("/settings/all"))


    data object QueryAccountStatus : ApiEndpoint(
        UrlPair("/v2/clientinfo/queryaccstatus"))


    data object TradeHistory : ApiEndpoint(
        UrlPair("/v2/trade/history"))


    data object NoticeAccount : ApiEndpoint(
        UrlPair("/v2/pushhistory/account"))


    data object NoticePromo : ApiEndpoint(
        UrlPair("/v2/pushhistory/promo"))


    /**
     * One of only two entries that give distinct uatURL and prdURL values. The named arguments
     * keep the two from being swapped, which would point UAT builds at the production address and
     * the reverse.
     */
    data object BindingWebPortalAfterLogin : ApiEndpoint(
        urlData = UrlPair(
            uatURL = "https://webuat.brokerage.example/group.web/app_mobile/VendorDeviceManagement.aspx",
            prdURL = "https://www.brokerage.example/group.web/app_mobile/VendorDeviceManagement.aspx",
        )
    )


    data object BindingWebPortalBeforeLogin : ApiEndpoint(
        urlData = UrlPair(
            uatURL = "https://mobileuat.brokerage.example/mts.web/multiaction.aspx?xtype=device",
            prdURL = "https://app2.brokerage.example/mts.web/multiaction.aspx?xtype=device",
        )
    )


    /**
     * An absolute URL passed as the only UrlPair argument, unlike the relative /v2 paths around
     * it.
     */
    data object CheckRoot : ApiEndpoint(
        UrlPair("https://mobile.brokerage.example/app.web/getjailbreakdisclaimer.aspx"))


    data object GetMobileServerList : ApiEndpoint(
        UrlPair(
            "https://mobile.brokerage.example/app.web/GetMobileServerList_Talrotia_APP.aspx"))

    /**
     * These status lookups share the /v2/money and /v2/productmove prefixes with the Do* actions
     * that follow.
     */
    data object GetCashMoveStatus : ApiEndpoint(
        UrlPair("/v2/money/cashmovestatus2"))

    data object GetProductMoveStatus : ApiEndpoint(
        UrlPair( "/v2/productmove/productmovestatus2"))


    data object GetWithdrawStatus : ApiEndpoint(
        UrlPair("/v2/money/withdrawstatus2"))

    data object GetDepositStatus : ApiEndpoint(
        UrlPair("/v2/money/depositstatus"))

    data object GetProductWithdrawStatus : ApiEndpoint(
        UrlPair("/v2/productmove/productwithdrawstatus"))


    data object GetProductDepositStatus : ApiEndpoint(
        UrlPair("/v2/productmove/productdepositstatus"))


    data object GetTransferStatus : ApiEndpoint(
        UrlPair("/v2/money/transferstatus"))


    data object GetFXStatus : ApiEndpoint(
        UrlPair("/v2/money/fxstatus"))


    data object IsTTWithdrawAllowed : ApiEndpoint(
        UrlPair("/v2/money/isttwithdrawallowed"))


    data object DoWithdraw : ApiEndpoint(
        UrlPair("/v2/money/dowithdraw"))

    data object DoProductWithdraw : ApiEndpoint(
        UrlPair("/v2/productmove/doproductwithdraw"))


    data object DoDeposit : ApiEndpoint(
        UrlPair("/v2/money/dodeposit"))

    data object DoProductDeposit : ApiEndpoint(
        UrlPair("/v2/productmove/doproductdeposit"))


    data object DoTransfer : ApiEndpoint(
        UrlPair("/v2/money/dotransfer"))


    data object DoCancelWithdraw : ApiEndpoint(
        UrlPair("/v2/money/docancelwithdraw"))


    data object DoFX : ApiEndpoint(
        UrlPair("/v2/money/dofx"))


    data object DoWithdrawTT : ApiEndpoint(
        UrlPair("/v2/money/dowithdrawtt"))
}
