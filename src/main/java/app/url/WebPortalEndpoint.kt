package app.url

/**
 * Each endpoint is a singleton data object built around a UrlPair. Because the hierarchy is
 * sealed, a `when` over WebPortalEndpoint can be exhaustive without an else branch, so adding a
 * new object makes such expressions handle it.
 */
sealed class WebPortalEndpoint(val urlData: UrlPair) : UatFlags {
    /**
     * This property has a getter and no backing field, so the URL is resolved on every read from
     * whatever UatFlags.isUAT holds at that moment. Changing the flag changes later reads without
     * rebuilding any object.
     */
    val url get() = urlData.getURL(UatFlags.isUAT)

    /**
     * Most entries pass a single path starting with "/", while a few below pass full absolute
     * addresses. This class does no joining of a path to a base address itself; url returns
     * whatever UrlPair.getURL gives back.
     */
    data object DoDeposit :
        WebPortalEndpoint(
            UrlPair(
                "/v2/money/dodeposit",
            ),
        )

    data object GetDepositStatus : WebPortalEndpoint(UrlPair("/v2/money/depositstatus"))

    data object DoWithdraw : WebPortalEndpoint(UrlPair("/v2/money/dowithdraw"))

    data object GetWithdrawStatus : WebPortalEndpoint(UrlPair("/v2/money/withdrawstatus2"))

    data object DoWithdrawTT : WebPortalEndpoint(UrlPair("/v2/money/dowithdrawtt"))

    data object DoCancelWithdraw : WebPortalEndpoint(UrlPair("/v2/money/docancelwithdraw"))

    data object DoFX : WebPortalEndpoint(UrlPair("/v2/money/dofx"))

    data object GetFXStatus : WebPortalEndpoint(UrlPair("/v2/money/fxstatus"))

    data object DoTransfer : WebPortalEndpoint(UrlPair("/v2/money/dotransfer"))

    data object GetTransferStatus : WebPortalEndpoint(UrlPair("/v2/money/transferstatus"))

    data object GetCashMoveStatus : WebPortalEndpoint(UrlPair("/v2/money/cashmovestatus2"))

    data object DoProductDeposit : WebPortalEndpoint(UrlPair("/v2/productmove/doproductdeposit"))

    data object GetProductDepositStatus : WebPortalEndpoint(UrlPair("/v2/productmove/productdepositstatus"))

    data object DoProductWithdraw : WebPortalEndpoint(UrlPair("/v2/productmove/doproductwithdraw"))

    data object GetProductWithdrawStatus : WebPortalEndpoint(UrlPair("/v2/productmove/productwithdrawstatus"))

    data object GetProductMoveStatus : WebPortalEndpoint(UrlPair("/v2/productmove/productmovestatus2"))

    data object QueryAccountStatus : WebPortalEndpoint(UrlPair("/v2/clientinfo/queryaccstatus"))

    data object NoticeAccount : WebPortalEndpoint(UrlPair("/v2/pushhistory/account"))

    data object NoticePromo : WebPortalEndpoint(UrlPair("/v2/pushhistory/promo"))

    data object TradeHistory : WebPortalEndpoint(UrlPair("/v2/trade/history"))

    data object IsTTWithdrawAllowed : WebPortalEndpoint(UrlPair("/v2/money/isttwithdrawallowed"))

    data object GetLiveChatUrl : WebPortalEndpoint(UrlPair("/LiveChat/GetUrl"))

    /**
     * This entry passes one full absolute address instead of a path, as CheckRoot does at the end.
     */
    data object GetMobileServerList : WebPortalEndpoint(
        UrlPair(
            "https://mobile.brokerage.example/app.web/GetMobileServerList_Talrotia_APP.aspx",
        ),
    )

    /**
     * This entry and BindingWebPortalBeforeLogin are the only ones that build UrlPair with two
     * strings. Which of the two url yields is decided inside UrlPair.getURL from the isUAT flag.
     */
    data object BindingWebPortalAfterLogin : WebPortalEndpoint(
        UrlPair(
            "https://webuat.brokerage.example/portal.web/app_mobile/VendorDeviceManagement.aspx",
            "https://www.brokerage.example/portal.web/app_mobile/VendorDeviceManagement.aspx",
        ),
    )

    data object BindingWebPortalBeforeLogin : WebPortalEndpoint(
        UrlPair(
            "https://mobileuat.brokerage.example/mts.web/multiaction.aspx?xtype=device",
            "https://trade2.brokerage.example/mts.web/multiaction.aspx?xtype=device",
        ),
    )

    data object QuoteHeadline : WebPortalEndpoint(UrlPair("/Dictionary/GetComm"))

    data object WebSettings : WebPortalEndpoint(UrlPair("/settings/all"))

    /**
     * Like GetMobileServerList, this last entry supplies a single absolute address rather than a
     * relative path.
     */
    data object CheckRoot : WebPortalEndpoint(
        UrlPair(
            "https://mobile.brokerage.example/app.web/getjailbreakdisclaimer.aspx",
        ),
    )
}
