/*
 * Routes landing URLs to app screens. getLandingPage matches a URL's "page" query parameter,
 * ignoring case, against the enum's page strings, and landingHandle dispatches on the entry it
 * finds. Pages that need a session set a static flag on CommonActUtil and show a login popup when
 * the user is logged out. Otherwise they open a screen, switch the main menu or change the current
 * fragment in place. preLandingHandlingForActivities runs for URLs met inside activities: it sends
 * mail, phone, document, PDF and download links to system intents, and hands external flags,
 * custom-scheme deep links and all other URLs to the caller's listeners. handleOnActivityResult
 * and the String overload of landingHandle both feed the same dispatcher.
 */
package com.talrotia.library.mq.bs.openacc.Common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.dorravio.android.talrotia.R
import com.talrotia.android.iq.MainActivity
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.android.interfaces.MenuChangeCallBack
import com.talrotia.library.android.util.CommonActUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.external.MyActivityManager
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.MainHelper
import com.talrotia.library.mq.quote.cnapp.QuoteUtils
import ipo.IPOMergeFM
import market.MergeFM
import logging.AppLogger
import com.talrotia.android.iq.LoginPopup
import trade.RefreshableFragment
import trade.TradeNavState

/**
 * Each entry pairs a name with the value expected in a landing URL's "page" parameter. Matching
 * ignores case, so "MONEY" and "money" both select LANDING_MONEY.
 */
enum class BSWebAPILanding(private val page : String)
{
	LANDING_LOGIN("login"),
	LANDING_ACC_OPEN("accopen"),
	LANDING_LOGIN_ADD_ACCOUNT("loginAddAccount"),
	LANDING_TRADE_ACCOUNT_SUMMARY("trade_accountsummary"),
	LANDING_MY_ACCOUNT("myaccount"),
	LANDING_RESET_PASSWORD("resetpassword"),
	LANDING_UPDATE_PERSONAL_DETAIL("updatepersonaldetail"),
	LANDING_QUOTE("quote"),
	LANDING_QUOTE_IPO("ipo"),
	LANDING_PRE_IPO_LOGIN("preIPOLogin"),
	LANDING_PRE_IPO_TRADE("preIPOTrade"),
	LANDING_PRE_IPO("preipo"),
	LANDING_IPO_IPO("ipo_ipo"),
	LANDING_IPO_LOGIN("ipo_login"),
	LANDING_ODD_LOT("oddlot"),
	LANDING_MONEY("Money"),
	LANDING_DEPOSIT("deposit"),
	LANDING_EDDA_DEPOSIT("edda_deposit"),
	LANDING_DEPOSIT_HOW_TO("deposithowto"),
	LANDING_WITHDRAWAL("withdrawal"),
	LANDING_TRANSFER("transfer"),
	LANDING_EXCHANGE("exchange"),
	LANDING_BILL_PAYMENT("billpaynum"),
	LANDING_MARGIN_LIST_OVERVIEW("marginlist"),
	LANDING_MARGIN_LIST_HK("margin_hksec"),
	LANDING_MARGIN_LIST_US("margin_ussec"),
	LANDING_MARGIN_LIST_AS("margin_chinasec"),
	LANDING_SI_IN("si_in"),
	LANDING_IMPORTANT_MSG("pushMsgImportant"),
	LANDING_REWARDS("rewards");
	
	companion object
	{
		// preLandingHandlingForActivities tests this as a plain substring, so it matches anywhere
		// in the URL, not only in the host or path.
		const val LANDING = "landing"
		// Intent extra key that handleOnActivityResult reads to get the landing URL.
		const val LANDING_URL = "url"
		private const val KEY_MAIL = "mailto:"
		private const val KEY_TELEPHONE = "tel:"
		// URLs containing this path open with a plain ACTION_VIEW intent instead of the in-app
		// loader.
		private const val KEY_BS_ADMIN_DOC = "Broker_Portal/Broker_asp/Admin/Home/doc.asp"
		// Query parameter whose non-empty value is reported to ExternalLinkListener.
		private const val KEY_EXTERNAL = "external"
		// Matched as a substring anywhere in the URL, not as a file extension.
		private const val KEY_PDF = "pdf"
		
		private const val LANDING_QUERY_PAGE = "page"
		
		private const val LANDING_QUERY_CODE = "code"
		private const val LANDING_QUERY_IPO_ID = "ipo_id"
		private const val LANDING_QUERY_IPO_CCY = "ipo_ccy"
		private const val LANDING_QUERY_BSG_BANNER = "bsgbanner"
	    private const val LANDING_QUERY_NUMBER = "number"
		
		/**
		 * 處理 Intent 傳回的 Landing URL
		 */
		@JvmStatic
		fun handleOnActivityResult(context: Context, data: Intent?) {
			try {
				// The elvis return leaves the method without dispatching when data is null or has
				// no URL extra.
				landingHandle(context, data?.getStringExtra(LANDING_URL) ?: return)
			} catch (throwable: Throwable) {
				throwable.printStackTrace()
			}
		}
		
		/**
		 * 處理Landing URL 的方法
		 */
		@JvmStatic
		fun landingHandle(context: Context?, landingURL: String?) {
			try {
				// Parses the raw string into query parameters. Any failure here or in the
				// dispatcher is swallowed.
				landingHandle(context, UrlQuerySanitizer(landingURL))
			} catch (t: Throwable) {
				
			}
		}
		
		/**
		 * Landing URL 處理
		 */
		@JvmStatic
		fun preLandingHandlingForActivities(context: Context, url: String?, externalListener: ExternalLinkListener?, deepLinkListener: DeepLinkListener?, loadUrlListener: LoadUrlListener?) {
			// A null URL returns before any branch runs. The branches below are tested in order
			// and the first match wins, so a mailto link containing "pdf" still goes to the mail
			// app, and the external parameter is checked before the PDF test.
			val urlQuerySanitizer = UrlQuerySanitizer(url ?: return)
			when
			{
				url.startsWith(KEY_MAIL) -> AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
				url.startsWith(KEY_TELEPHONE) -> AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
				url.contains(KEY_BS_ADMIN_DOC) -> AuxiliaryUtil.getCurActivity().startActivity(Intent().apply {
					action = Intent.ACTION_VIEW
					data = Uri.parse(url)
				})
				
				// The listener gets true for any non-empty value other than "false" in any case.
				// For example, external=1 gives true and external=FALSE gives false.
				!urlQuerySanitizer.getValue(KEY_EXTERNAL).isNullOrEmpty() -> externalListener?.onExternalLinkHandled(!urlQuerySanitizer.getValue(KEY_EXTERNAL).equals("false", true))
				
				url.contains(KEY_PDF) -> {
					// PDF links open in a Custom Tab on the current activity rather than through
					// the caller's loader.
					CustomTabsIntent.Builder().build().launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url))
				}
				
				// Custom-scheme deep links. A URL without the "landing" substring, or with an
				// unknown page, falls through with no listener call.
				url.isNotEmpty() && url.startsWith("baobao://") -> {
					if (url.contains(LANDING))
					{
						val landingPage = getLandingPage(urlQuerySanitizer.getValue(LANDING_QUERY_PAGE))
						if (landingPage != null)
						{
							// Pre-IPO login links are dropped unless both ipo_id and ipo_ccy are
							// present, and also when a session is already active.
							if (landingPage == LANDING_PRE_IPO_LOGIN)
							{
								if (urlQuerySanitizer.getValue(LANDING_QUERY_IPO_ID).isNullOrEmpty() || urlQuerySanitizer.getValue(LANDING_QUERY_IPO_CCY).isNullOrEmpty())
								{
									return
								}
								if (MainHelper.isLoginOn()) return
							}
							// Account opening is dropped for a logged-in user, which matches the
							// same check in landingHandle.
							if (landingPage == LANDING_ACC_OPEN && MainHelper.isLoginOn()) return
							// Only the resolved enum value reaches the listener; query parameters
							// such as code or number are not passed on.
							deepLinkListener?.onDeepLinkHandled(landingPage)
						}
					}
				}
				
				url.isNotEmpty() && url.startsWith("http://spsystem.info/logo/bsapp.php") -> {
					// The installed-app check comes first so the link opens in that app. The store
					// listing is tried only when the Play Store package is present.
					when
					{
						BSWebAPI.isInstalledApp(AuxiliaryUtil.getCurActivity(), "com.bsgroup.android.sharppoint.bssptraderprohd") -> {
							AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
						}
						BSWebAPI.isInstalledApp(AuxiliaryUtil.getCurActivity(), "com.android.vending") -> {
							// If starting the store intent throws, the fallback download page
							// opens instead.
							try {
								AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bsgroup.android.sharppoint.bssptraderprohd")))
							} catch (e: Throwable) {
								AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wc.broker.example/webapp/qr/futures_apk")))
							}
						}
						else -> {
							AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wc.broker.example/webapp/qr/futures_apk")))
						}
					}
				}
				
				url.equals("http", true) -> {
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
					
					// queryIntentActivities with flags 0 lists the handlers. When there are none,
					// a long toast is shown instead of starting the intent.
					if (context.packageManager.queryIntentActivities(intent, 0).size > 0) {
						context.startActivity(intent)
					} else {
						Toast.makeText(context, R.string.no_related_app_msg, Toast.LENGTH_LONG).show()
					}
				}
				
				(url.equals("https://wc.broker.example/webapp/qr/securities_apk", true) || url.equals("https://chinaweb.broker.example/webapp/qr/appfiles", true) || url.equals("https://play.google.com/store/apps/details", true)) -> {
					// Only these exact download URLs, compared ignoring case, open externally. Any
					// added query string makes them fall through to the loader.
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
					context.startActivity(intent)
				}
				
				else -> loadUrlListener?.onLoadUrl(url)
			}
		}
		
		// Main dispatcher. A null context or an unmatched page does nothing. Every Throwable is
		// caught and printed, so a branch that fails midway keeps any flags it had already set.
		@JvmStatic
		fun landingHandle(context: Context?, urlQuerySanitizer: UrlQuerySanitizer) {
			try {
				context?.let {
					// pendingList is replaced with a new empty list on every landing, before any
					// branch runs, even when the page is unknown.
					CommonActUtil.pendingList = ArrayList()
					when(getLandingPage(urlQuerySanitizer.getValue(LANDING_QUERY_PAGE)))
					{
						LANDING_LOGIN ->  {
							// New-version login raises landingFlag first and lowers it only when
							// the URL's number equals the logged-in account id, ignoring case. For
							// example, number=A123 while logged in as a123 shows nothing.
							if (CommonUtils.isNewVersion){
								CommonActUtil.landingFlag = true
								if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))){
									if (urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER).equals(MainHelper.getAccountId(),true)){
										CommonActUtil.landingFlag = false
									}else{
										// The requested number is stored before the popup opens
										// for that same number.
										CommonActUtil.landingNumber = urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER)
										LoginPopup.show(context, urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))
									}
								}else{
									// With no number in the URL, the generic login or logout popup
									// is shown and landingFlag stays true.
									MainHelper.showLoginOrLogoutPop(context)

								}
							}
							else
							{
								// Older flow: dismiss the main activity's more popup and clear the
								// activities above it so that MainActivity is in front.
								if (AuxiliaryUtil.getMainActivity() is MainActivity)
								{
									(AuxiliaryUtil.getMainActivity() as MainActivity).operateMorePop("dismiss")
								}
								if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity)
								{
									MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
								}
								if (!LoginPopup.isShowing())
								{
									// The popup is shown after a 1000 ms delay. showAccountPopup
									// looks up the current activity again when it runs, after the
									// stack has been cleared.
									Handler().postDelayed({ showAccountPopup(urlQuerySanitizer) }, 1000)
								}
								else
								{
									// If a login popup is already open, only the number is passed
									// into it. A URL without a number changes nothing.
									if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER)))
									{
										LoginPopup.importUserNumber(urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))
									}
								}
							}
						}
						
						LANDING_ACC_OPEN ->  {
							if (MainHelper.isLoginOn()) return
							// Opening works by clicking the create_account view. It tries the
							// current activity first if it is MainActivity, otherwise the main
							// activity after clearing the activities above it. If neither has that
							// view, nothing happens.
							if (AuxiliaryUtil.getCurActivity() is MainActivity && AuxiliaryUtil.getCurActivity().findViewById<View>(R.id.create_account) != null)
							{
								val view = AuxiliaryUtil.getCurActivity().findViewById<View>(R.id.create_account)
								view?.performClick()
							}
							else if (AuxiliaryUtil.getMainActivity() is MainActivity && AuxiliaryUtil.getMainActivity().findViewById<View>(R.id.create_account) != null)
							{
								if (AuxiliaryUtil.getCurActivity() !is MainActivity)
								{
									MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
								}
								(AuxiliaryUtil.getMainActivity() as? MainActivity)?.operateMorePop("dismiss")
								val view = AuxiliaryUtil.getMainActivity().findViewById<View>(R.id.create_account)
								view?.performClick()
							}
						}
						
						LANDING_LOGIN_ADD_ACCOUNT ->{
							if (CommonUtils.isNewVersion){
								// With no number, or the current account's number, the
								// opened-accounts screen opens directly. A different number raises
								// landingFlag and openAccountFlag and opens the login popup for
								// that number.
								if (TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER)) || urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER).equals(MainHelper.getAccountId(),true)){
									CommonActUtil.startCommonActWithTitle(R.string.com_talrotia_opended_acc, 101311)
								}else{
									CommonActUtil.landingFlag = true
									CommonActUtil.openAccountFlag = true
									CommonActUtil.landingNumber = urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER)
									LoginPopup.show(context, urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))
								}
							}
							else{
								// The older version sets openAccountFlag whether or not a number
								// is given.
								CommonActUtil.openAccountFlag = true
								if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))){
									LoginPopup.show(context, urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))
								}else{
									MainHelper.showLoginOrLogoutPop(context)
								}
							}

						}

						LANDING_TRADE_ACCOUNT_SUMMARY -> {
							// Most session pages below follow this pattern: when logged out, set a
							// page-specific static flag on CommonActUtil and show a login popup;
							// when logged in, open the target at once.
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.tradeSummaryFlag = true
								LoginPopup.show(context)
							}
							else
							{
								if (AuxiliaryUtil.getMainActivity() is MainActivity)
								{
									(AuxiliaryUtil.getMainActivity() as MainActivity).operateMorePop("dismiss")
								}

								// pendingTradeTab is set before either branch, so it is in place
								// whether the current fragment changes in place or the menu
								// switches to 6.
								RefreshableFragment.pendingTradeTab = 1
								if (MainHelper.getCurrentMainFragment() is RefreshableFragment)
								{
									(MainHelper.getCurrentMainFragment() as RefreshableFragment).changeFragment(0)
								}
								else
								{
									CommonUtils.getMenuChangedCallback()?.changeMainMenu(6)
								}
							}
						}
						
						LANDING_MY_ACCOUNT -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.myAccountFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_openacc, 10139)
							}
						}
						LANDING_RESET_PASSWORD -> {
							if (CommonUtils.isNewVersion){
								CommonActUtil.startCommonActWithTitle(R.string.modify_password, 10134)
							}else{
								CommonActUtil.startCommonActWithTitle(R.string.com_talrotia_resetpwd, 1000)
							}
						}
						LANDING_UPDATE_PERSONAL_DETAIL -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.profileFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(R.string.com_talrotia_my_account_edit, 10133)
							}
						}
						LANDING_QUOTE -> {
							(AuxiliaryUtil.getMainActivity() as? MainActivity)?.operateMorePop("dismiss")
							if (AuxiliaryUtil.getCurActivity() !is MainActivity &&AuxiliaryUtil.getMainActivity() is MainActivity)
							{
								MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
							}
							// The code is read once. A bsgbanner value such as "xyz" is stored on
							// BSWebAPI as "&bsgbanner=xyz" before the menu changes.
							val searchCode = urlQuerySanitizer.getValue(LANDING_QUERY_CODE)
							
							if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_BSG_BANNER)))
							{
								BSWebAPI.bannerQuery = "&$LANDING_QUERY_BSG_BANNER=" + urlQuerySanitizer.getValue(LANDING_QUERY_BSG_BANNER)
							}
							
							if (!TextUtils.isEmpty(searchCode))
							{
								// If menu 3 is already showing MergeFM, only the code changes in
								// place. Otherwise the code, the real-time setting and search type
								// 2 are stored before switching to menu 3.
								if (ModuleManager.curMenuId != 3 || MainHelper.getCurrentMainFragment() !is MergeFM)
								{
									CommonUtils.setSearchCode(searchCode)
									QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT)
									CommonUtils.searchType = 2
									ModuleManager.changeMainMenu(3)
								}
								else
								{
									(MainHelper.getCurrentMainFragment() as MergeFM).changeCode(searchCode)
								}
							}
							else
							{
								// Without a code, menu 3 opens with no search state set.
								ModuleManager.changeMainMenu(3)
							}
						}
						
						LANDING_QUOTE_IPO -> {
							(AuxiliaryUtil.getMainActivity() as? MainActivity)?.operateMorePop("dismiss")
							if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity)
							{
								MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
							}
							// quoteMenuType 3 is set before both branches, so it applies whether
							// the menu switches or the shown MergeFM changes tab and page.
							CommonUtils.quoteMenuType = 3
							if (ModuleManager.curMenuId != 3 || MainHelper.getCurrentMainFragment() !is MergeFM)
							{
								QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT)
								CommonUtils.searchType = 2
								ModuleManager.changeMainMenu(3)
							}
							else
							{
								(MainHelper.getCurrentMainFragment() as? MergeFM)?.let {
									it.changeTAB(2)
									it.onLandToQuotePage(3)
								}
							}
						}
						
						LANDING_PRE_IPO_LOGIN, LANDING_IPO_LOGIN -> {
							if (!MainHelper.isLoginOn())
							{
								// ipoQuery is built only when both values are present; ipo_id=123
								// and ipo_ccy=HKD give "ipo_id=123&ipo_ccy=HKD". Otherwise any
								// earlier ipoQuery stays as it was.
								if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_IPO_ID)) && !TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_IPO_CCY)))
								{
									BSWebAPI.ipoQuery = LANDING_QUERY_IPO_ID + "=" + urlQuerySanitizer.getValue(LANDING_QUERY_IPO_ID) + "&" + LANDING_QUERY_IPO_CCY + "=" + urlQuerySanitizer.getValue(LANDING_QUERY_IPO_CCY)
								}
								CommonActUtil.ipoFlag = true
								LoginPopup.show(context)
							}
							else
							{
								// When logged in, the menu callback dismisses its popup and
								// switches to menu 5. The existing IPOMergeFM instance, if any,
								// then lands on its page.
								val callBack: MenuChangeCallBack? = CommonUtils.getMenuChangedCallback()
								callBack?.let{
									it.operateMorePop("dismiss")
									it.changeMainMenu(5)
								}
								IPOMergeFM.instance?.onLandToPage()
							}
						}
						
						LANDING_PRE_IPO_TRADE -> {
							// Only a digits-only code is stored: "01234" is kept and "12A" is
							// ignored. The login check below runs either way.
							if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_CODE)) )
							{
								val codeParam = urlQuerySanitizer.getValue(LANDING_QUERY_CODE)
								if(!TextUtils.isEmpty(codeParam) && TextUtils.isDigitsOnly(codeParam))
								{
									MainHelper.setPreIPOCode(codeParam)
								}
							}
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.preIpoFlag = true
								LoginPopup.show(context)
							}
							else
							{
								(AuxiliaryUtil.getMainActivity() as? MainActivity)?.operateMorePop("dismiss")
								// pendingTradeTab 0 and tabPosition 4 are set first. The fragment
								// changes in place only when it is a RefreshableFragment with a
								// tabController; otherwise menu 6 opens.
								RefreshableFragment.pendingTradeTab = 0
								TradeNavState.tabPosition = 4
								if (MainHelper.getCurrentMainFragment() is RefreshableFragment && (MainHelper.getCurrentMainFragment() as RefreshableFragment).tabController != null)
								{
									(MainHelper.getCurrentMainFragment() as RefreshableFragment).changeFragment(0)
									(MainHelper.getCurrentMainFragment() as RefreshableFragment).tabController.changeTAB(4)
								}
								else
								{
									CommonUtils.getMenuChangedCallback()?.changeMainMenu(6)
								}
							}
						}
						
						LANDING_PRE_IPO, LANDING_IPO_IPO -> {
							(AuxiliaryUtil.getMainActivity() as? MainActivity)?.operateMorePop("dismiss")
							if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity)
							{
								MyActivityManager.getInstance().clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
							}
							// ipoMenuType 1 and any digits-only code are stored before the
							// fragment check, so both are set whether IPOMergeFM is already shown
							// or menu 5 opens.
							CommonUtils.ipoMenuType = 1
							if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_CODE)) )
							{
								val codeParam = urlQuerySanitizer.getValue(LANDING_QUERY_CODE)
								if(!TextUtils.isEmpty(codeParam) && TextUtils.isDigitsOnly(codeParam))
								{
									MainHelper.setPreIPOCode(codeParam)
								}
							}
							
							// An IPOMergeFM taken from CommonUtils.mainFragment is repositioned in
							// place; any other fragment leads to a switch to menu 5.
							val currentFragment = CommonUtils.mainFragment
							if (currentFragment is IPOMergeFM)
							{
								currentFragment.changePosition()
							}
							else
							{
								ModuleManager.changeMainMenu(5)
							}
						}
						
						LANDING_ODD_LOT -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.oddLotFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(R.string.trade_fragmented_stock, 2008)
							}
						}
						LANDING_MONEY -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.moneyFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								ModuleManager.changeMainMenu(2)
							}
						}
						
						LANDING_DEPOSIT -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.depositFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_deposit, 10061)
							}
						}
						
						LANDING_EDDA_DEPOSIT -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.eddaFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(R.string.edda_title_in, 21002)
							}
						}
						
						// This page opens without a login check.
						LANDING_DEPOSIT_HOW_TO -> {
							CommonActUtil.startCommonActWithTitle(R.string.com_talrotia_deposit_way, 10066)
						}
						
						LANDING_WITHDRAWAL -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.withdrawalFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_withdraw, 10062)
							}
						}
						LANDING_TRANSFER -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.transferFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								// Transfer and exchange share one string array: element 0 titles
								// the transfer screen and element 1 the exchange screen.
								CommonActUtil.startCommonActWithTitle(CommonUtils.getArray(R.array.array_transfer)[0], 10063)
							}
						}
						LANDING_EXCHANGE ->{
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.exchangeFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								CommonActUtil.startCommonActWithTitle(CommonUtils.getArray(R.array.array_transfer)[1], 10064)
							}
						}
						
						LANDING_BILL_PAYMENT -> {
						}
						
						// Margin-list pages open without a login check. The HK, US and AS lists
						// share one title and differ only in the screen id passed.
						LANDING_MARGIN_LIST_OVERVIEW -> {
							CommonActUtil.startCommonActWithTitle(R.string.com_talrotia_quabetec_stock, 1005)
						}
						LANDING_MARGIN_LIST_HK -> {
							CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_quabetec, 10051)
						}
						
						LANDING_MARGIN_LIST_US -> {
							CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_quabetec, 10052)
						}
						
						LANDING_MARGIN_LIST_AS -> {
							CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_quabetec, 10053)
						}
						
						LANDING_SI_IN -> {
							if (!MainHelper.isLoginOn())
							{
								CommonActUtil.siInFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}
							else
							{
								// The title is element 0 of the given string array.
								CommonActUtil.startCommonActWithArrayTitle(R.array.com_talrotia_stocks_transfer_deposits, 0, 100811)
							}
						}
						
						LANDING_IMPORTANT_MSG -> {
							if (!MainHelper.isLoginOn()) {
								CommonActUtil.importantMsgFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							} else {
								CommonActUtil.startCommonActWithTitle(R.string.com_talrotia_important_message, 9995)
							}
						}
						
						LANDING_REWARDS -> {
							if (!MainHelper.isLoginOn()){
								CommonActUtil.rewardsFlag = true
								MainHelper.showLoginOrLogoutPop(context)
							}else{
								CommonActUtil.startCommonActWithTitle(R.string.trade_porfoil_reward, 101415)
							}
						}

						// A missing or unrecognised page is ignored, after pendingList has already
						// been reset.
						null -> {}
					}
				}
			} catch (t: Throwable) {
				t.printStackTrace()
			}
		}
		
		// Returns the first entry whose page equals the argument ignoring case, or null when none
		// matches or the argument is null. For example, "ODDLOT" gives LANDING_ODD_LOT.
		@JvmStatic
		fun getLandingPage(page: String?) = values().find { it.page.equals(page, true) }
		
		// Runs from the delayed post in the older login flow. It returns quietly when there is no
		// current activity, shows the login popup for a given number or the generic popup
		// otherwise, and logs any failure instead of rethrowing.
		private fun showAccountPopup(urlQuerySanitizer:UrlQuerySanitizer) {
			try
			{
				val activity = AuxiliaryUtil.getCurActivity() ?: return
				if (!TextUtils.isEmpty(urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER)))
				{
					LoginPopup.show(activity, urlQuerySanitizer.getValue(LANDING_QUERY_NUMBER))
				}
				else
				{
					MainHelper.showLoginOrLogoutPop(activity)
				}
			} catch (throwable: Throwable)
			{
				AppLogger.e("Landing", "error", throwable)
			}
		}
		
		// Tells the caller whether a URL carrying the external parameter should be treated as
		// external.
		interface ExternalLinkListener {
			fun onExternalLinkHandled(isExternal: Boolean)
		}
		
		// Receives every URL that no earlier branch of preLandingHandlingForActivities handled.
		interface LoadUrlListener {
			fun onLoadUrl(url: String)
		}
		
		// Receives the page of a recognised custom-scheme deep link once its login checks have
		// passed.
		interface DeepLinkListener {
			fun onDeepLinkHandled(landingPage: BSWebAPILanding)
		}
	}
}
