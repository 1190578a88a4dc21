/*
 * Central static entry point for the broker web portal. It keeps the portal page URLs, builds the
 * token and language strings the server expects, and sends Volley requests through RequestCommand,
 * returning results to the caller's listeners. Most request methods join the mutable apiServer
 * base with an endpoint path and post either a caller-supplied token string or one built here.
 * requestGetDomainAPI can replace apiServer and imgServer at runtime. Every request method reads
 * apiServer when it is called, so requests sent before that lookup finishes still go to the
 * resource-configured host. The US product code map is shared static state that is rebuilt from
 * the network or from the preference cache.
 */
package com.talrotia.library.mq.bs;

import app.url.ApiEndpoint;
import app.url.WebPortalEndpoint;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import app.request.BsSessionTokenUtil;
import app.request.util.ChinaDateFormats;

import com.dorravio.android.talrotia.components.BindLoginAdDialog;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractInstant;
import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppFacade;

public class BSWebAPI {

    public static String lastServerUrl;
    /**
     * Form parameters ("ipo_id=..&ipo_ccy=..") of an IPO login landing, posted once with the eIPO
     * page (IpoTabFragment) and then cleared.
     */
    public static String pendingEipoParam = "";
    /**
     * "&bsgbanner=.." of the last quote landing that carried a banner value.
     */
    public static String mBannerQuery = "";
    /**
     * Landing parameter kept for after login; cleared at logout.
     */
    public static String bsLoc = "";
    public static String defaultValue = "";

    /**
     * Portal pages on the host named by the bs_web_host string resource. Each string is built
     * once, when the class is initialised. These fields do not follow later apiServer or imgServer
     * changes.
     */
    public static String ipoBaoBaoUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorIPOBaoBao.aspx";
    public static String ipoListUatUrl = "https://mobileuat.broker.example/trade.web/mobile/IPOList_baobaobeforelogin.aspx";
    public static String ipoListBssUrl = "https://trade2.broker.example/trade.web/mobile/IPOList_baobaobeforelogin.aspx";
    public static String ipoHistoryUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorIPOHistory.aspx";
    public static String exceptionLogUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/MobileExceptionLog.aspx";
    public static String corpActionUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorCorpAction.aspx";
    public static String statementUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorStatement.aspx";
    public static String personalInfoUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorPersonalInfo.aspx";
    public static String accountOpenUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorAccountOpen.aspx";
    public static String accountAppendUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorAccountAppend.aspx";
    public static String oddLotUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorOddLot.aspx";
    public static String clientPortfolioUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorClientPortfolio.aspx";
    public static String stkOptTransferUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorStkOptTransfer.aspx";
    public static String promotionPlanUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorPromotionPlan.aspx";
    public static String apiEddiUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorApiEDDI.aspx";
    public static String rewardsUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorRewards.aspx";
    public static String myAccountUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorMyAccount.aspx";
    public static String pushMsgImportantUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorPushMsgImportant.aspx";
    public static String etQuoteRegistrationUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorETQuoteRegistration.aspx";
    public static String updateWithdrawalBankUrl = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web_host) + "/portal.web/mobile/VendorUpdateWithdrawalBank.aspx";
    /**
     * Pages on a fixed host. Entries that end in "lang=" or "Lang=" expect the caller to append a
     * language value, such as the one from getLang.
     */
    public static String treasuryAuthUrl = "https://wc.broker.example/portal.web/treasury/treasury_Auth.aspx?lang=";
    public static String qnaUrl = "https://wc.broker.example/webapp/links/qna";
    public static String backgroundUrl = "https://wc.broker.example/webApp/links/background.aspx";
    public static String contactUrl = "https://wc.broker.example/webApp/links/contact.aspx";
    public static String promotionTruckUrl = "https://wc.broker.example/webApp/links/promotiontruck.aspx";
    public static String seminarAnalystUrl = "https://wc.broker.example/webApp/links/seminaranalyst.aspx";
    public static String careerUrl = "https://wc.broker.example/webApp/links/career.aspx";
    public static String commissionsUrl = "https://wc.broker.example/webApp/links/commissions.aspx";
    public static String offerUrl = "https://wc.broker.example/webApp/links/offer.aspx";
    public static String stockMarginRatioUrl = "https://wc.broker.example/broker/MarginRatio/StockMarginRatioEnquiryus.aspx?Lang=";
    public static String depositUrl = "https://wc.broker.example/webApp/links/deposit.aspx";
    public static String videoUrl = "https://wc.broker.example/webApp/links/video.aspx";
    /**
     * UAT and production variants come in pairs (reset password, cancel, SI deposit). The caller
     * picks one of each pair. Only getBsFramingUrlStockTransferSIIn picks here, and it always
     * returns the production SI deposit page.
     */
    public static String resetPwdUatUrl = "https://mobileuat.broker.example/mts.web/mobile/ResetPwd_Simple.aspx?site=MOBILE&lang=";
    public static String resetPwdUrl = "https://trade2.broker.example/mts.web/mobile/ResetPwd_Simple.aspx?site=MOBILE&lang=";
    public static String marginUrl = "https://wc.broker.example/webapp/margin";
    public static String interestUrl = "https://wc.broker.example/webapp/interest";
    public static String stockCommUrl = "https://wc.broker.example/webapp/Stockcomm";
    public static String complaintUrl = "https://wc.broker.example/webApp/links/complaint.aspx";

    public static String cancelUatUrl = "https://webuat.broker.example/webapp/account/cancel";
    public static String cancelUrl = "https://www.broker.example/webapp/account/cancel";
    // The account-opening web flow (BSCreateAccountFramingActivity); the UAT page is the "uat-et-app-account-open" deep link Welcome reads.
    public static String url_create_account = "https://www.broker.example/webapp/account/et-app-account-open";
    public static String siDepositUatUrl = "https://webuat.broker.example/portal.web/mobile/VendorSIDeposit.aspx";
    public static String siDepositUrl = "https://www.broker.example/portal.web/mobile/VendorSIDeposit.aspx";

    /**
     * Base for most API calls; each request method appends an endpoint path to it. It starts from
     * the bs_web2_host resource, and setBsServer or a successful requestGetDomainAPI can replace
     * it. The replacement from requestGetDomainAPI always ends in "/api".
     */
    private static String apiServer = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web2_host) + "/api";
    /**
     * Same host as apiServer but without the "/api" suffix, exposed through getBsImgServer.
     * requestGetDomainAPI updates both fields together so they keep pointing at one host.
     */
    private static String imgServer = "https://" + AuxiliaryUtil.getString(com.dorravio.android.talrotia.R.string.bs_web2_host);

    public static String getBsFramingUrlStockTransferSIIn() {
        return siDepositUrl;
    }

    /**
     * Two-valued language code for the portal. It returns "gb" only when the check against
     * SettingLibHelper.SC passes; every other setting, including any third language, maps to
     * "big5". requestBSGetValues does not use this method, because it needs an "en" case as well.
     */
    public static String getLang() {
        String result = "big5";
        if (SettingLibHelper.checkLan(SettingLibHelper.SC))
            result = "gb";
        return result;
    }

    /**
     * Form body for the account-opening flow. It uses the open-account session token rather than
     * the after-login one, so it can be built before the user has an account session.
     */
    public static String getOpenAccountTokenParamsToBSServer() {
        String lang = getLang();
        String token_str = "token=" + BsSessionTokenUtil.getOpenAccSessionToken() + "&lang=" + lang;
        Logger.i("getOpenAccountTokenParamsToBSServer: lang=%s", lang);
        return token_str;
    }

    /**
     * Uses AppFacade's current account id. Use the overload to build the token for a different
     * account.
     */
    public static String getPostTokenParamsToBSServer() {
        String encrypt_accNum = AppFacade.getAccountId();
        return getPostTokenParamsToBSServer(encrypt_accNum);
    }

    public static String getPostTokenParamsToBSServer(String encrypt_accNum) {
        String lang = getLang();
        // Produces a form-encoded pair such as "token=<t>&lang=gb". Many callers append
        // "&name=value" fields directly after it, so the string must stay in this key=value form.
        String token_str = "token=" + BsSessionTokenUtil.getAfterLoginSessionToken(encrypt_accNum) + "&lang=" + lang;
        Logger.i("getPostTokenParamsToBSServer POST: %s", encrypt_accNum);
        return token_str;
    }

    /**
     * Same after-login token as the overloads above, but returned bare, without "token=" or lang.
     * The JSON deposit request uses it because it adds token and lang as separate JSON fields.
     */
    public static String getSimpleTokenParamsToBSServer(String encrypt_accNum) {
        String token = BsSessionTokenUtil.getAfterLoginSessionToken(encrypt_accNum);
        return token;
    }

    /**
     * Returns false at once for a null activity or an empty package name. Otherwise it scans every
     * installed package with an exact, case-sensitive name match and stops at the first hit.
     */
    public static boolean isInstalledApp(Activity act, String packageName) {
        if (act != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pm = act.getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Maps each non-IB product code (the first field of a mapping line) to its IB code (the second
     * field). Both the network response and the preference cache fill it.
     */
    public static Map<String, String> nonIbToIbCodeMap = new HashMap<>();

    public static void requestBsUsProductMapCode(boolean isTestEnv) {
        // The map is replaced with an empty one before the request goes out. Until the response
        // arrives, and after an empty response, readers see no mappings.
        nonIbToIbCodeMap = new HashMap<>();
        RequestCommand.postForString(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // An empty response body is ignored. The map stays empty, and the cached copy in
                // preferences is left unchanged for later fallbacks.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // The body is treated as text with one "key,value" pair per line. Lines
                        // are split on the platform line separator.
                        String[] lines = response.split(System.lineSeparator());
                        for (String line : lines) {
                            // Only lines with exactly two comma-separated fields are kept. For
                            // example, "AB,CD\r" becomes key "AB" and value "CD", while "AB" or
                            // "AB,CD,EF" is skipped. A repeated key keeps the value from its last
                            // line.
                            if (!TextUtils.isEmpty(line) && line.split(",").length == 2) {
                                nonIbToIbCodeMap.put(line.split(",")[0], line.split(",")[1].replace("\r", "").replace("\n", ""));
                            }
                        }
                        // The raw body is cached, not the parsed map, so loadMapFromPrefs can
                        // parse it again with the same line rules.
                        SettingHelper.getSharedPreferences().edit().putString("BS_NONIB_TO_IB_CODE_MAPPING", response).apply();
                        Logger.i("requestBsUsProductMapCode size = %s", nonIbToIbCodeMap.size());
                    } catch (Exception e) {
                        Logger.w(e, "requestBsUsProductMapCode format failed");
                        // A parse failure discards the partially filled map and falls back to the
                        // last cached mapping.
                        loadMapFromPrefs();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.w(error, "requestBsUsProductMapCode failed");
                // Network errors also fall back to the cache, so a map from an earlier session
                // stays usable offline.
                loadMapFromPrefs();
            }
        },
                DomainReplaceUtil.getReplacedUrl(isTestEnv ? "https://apiuat.broker.example/api/v2/ProductInfo/getproductmapcode" : "https://api.broker.example/api/v2/ProductInfo/getproductmapcode"),
                getPostTokenParamsToBSServer()
        );
    }

    // Rebuilds the code map from the last mapping cached in the preferences
    private static void loadMapFromPrefs() {
        // Starts from an empty map. Mappings from a failed parse are dropped, and an empty or
        // absent cache leaves the map empty.
        nonIbToIbCodeMap = new HashMap<>();
        try {
            String spStr = SettingHelper.getSharedPreferences().getString("BS_NONIB_TO_IB_CODE_MAPPING", "");
            if (!TextUtils.isEmpty(spStr)) {
                List<String> lines = Arrays.asList(spStr.split(System.getProperty("line.separator")));
                for (String line : lines) {
                    if (!TextUtils.isEmpty(line) && line.split(",").length == 2) {
                        // Unlike the network path, only "\r" is stripped from the value here.
                        // Splitting on the line separator already removes the "\n".
                        nonIbToIbCodeMap.put(line.split(",")[0], line.split(",")[1].replace("\r", ""));
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(e, "useSPdataBuildBsUsProductMapCode failed");
        }
    }

    /**
     * The notification, FX, transfer, product and withdrawal methods below all follow one pattern:
     * apiServer plus the endpoint path, posted with the caller's token string as the body. The ctx
     * argument is not used by any of them.
     */
    public static void requestNotificationPromotion(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.NoticePromo.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestNotificationAccount(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.NoticeAccount.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);

    }

    public static void requestRootCheckAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String urlTest = WebPortalEndpoint.CheckRoot.INSTANCE.getUrl();
        // Unlike the apiServer-based calls, this builds its URL from the endpoint through
        // DomainReplaceUtil. The token string is appended directly to the URL, so it must already
        // carry any separator the endpoint expects. The body is empty.
        String url = DomainReplaceUtil.getReplacedUrl(urlTest) + tokenString;
        RequestCommand.send4StringCommon(listener, errorListener, url, "");
    }

    // FX

    public static void requestFXDoAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.DoFX.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestFXStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetFXStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    // Transfer
    public static void requestTTAccessAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Builds the after-login token itself instead of taking one from the caller.
        String url = apiServer + WebPortalEndpoint.IsTTWithdrawAllowed.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, getPostTokenParamsToBSServer());
    }

    public static void requestTransferDoAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.DoTransfer.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestTransferStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetTransferStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestWithdrawDoTTAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.DoWithdrawTT.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestWithdrawStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetWithdrawStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    // Product deposit

    public static void requestProductDepositDoAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.DoProductDeposit.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestProductDepositStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetProductDepositStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    // Product move

    public static void requestProductMoveStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetProductMoveStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    // Product withdraw

    public static void requestProductWithdrawDoAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.DoProductWithdraw.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestProductWithdrawStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetProductWithdrawStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    // Deposit

    public static void requestTormeTorDepositAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String cacc, String accType, String amt, String channel, String ccy, String bankCode,
                                                  String cashTranType, String chequeNo, Date collectTime, Bitmap imgBitmap, String remark) throws Error, Exception {
        // The slip image is optional. When compression yields no bitmap, base64 stays empty and
        // the slip fields are left out of the JSON.
        Bitmap compressedBitmap = ImageCompressor.compress(ctx, imgBitmap);
        String base64 = "";
        if (compressedBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 75. NO_WRAP keeps the Base64 text on one line so it
            // can sit inside the data-URI string built below.
            compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        }

        JsonObject json = new JsonObject();
        // Token and lang travel as JSON fields here, not in the form-encoded "token=..&lang=.."
        // shape used by the other calls.
        json.add("token", new JsonPrimitive(getSimpleTokenParamsToBSServer(AppFacade.getAccountId())));
        json.add("lang", new JsonPrimitive(getLang()));
        json.add("cacc", new JsonPrimitive(cacc));
        json.add("acc_type", new JsonPrimitive(accType));
        json.add("amt", new JsonPrimitive(amt));
        // A null remark or cheque number is sent as "" so both keys are always present. The other
        // string arguments are passed through unchanged.
        json.add("remark", new JsonPrimitive(remark == null ? "" : remark));
        json.add("channel", new JsonPrimitive(channel));
        json.add("ccy", new JsonPrimitive(ccy));
        json.add("bank_code", new JsonPrimitive(bankCode));
        json.add("cash_tran_type", new JsonPrimitive(cashTranType));
        json.add("cheque_no", new JsonPrimitive(chequeNo == null ? "" : chequeNo));
        // collectTime is split into three fields with ChinaDateFormats patterns. A time of 14:05,
        // for example, gives hour "14" and minutes "05", while bank_time carries only the date as
        // yyyyMMdd.
        json.add("bank_time", new JsonPrimitive(ChinaDateFormats.getSimpleDateFormat("yyyyMMdd").format(collectTime)));
        json.add("hour", new JsonPrimitive(ChinaDateFormats.getSimpleDateFormat("HH").format(collectTime)));
        json.add("minutes", new JsonPrimitive(ChinaDateFormats.getSimpleDateFormat("mm").format(collectTime)));
        if (!TextUtils.isEmpty(base64)) {
            json.add("deposit_slip_filename", new JsonPrimitive(""));
            // The image is sent as a "file_base64bytes=" prefix followed by a JPEG data URI, with
            // an empty file name alongside it.
            json.add("deposit_slip_file_byte", new JsonPrimitive("file_base64bytes=data:image/jpg;base64," + base64));
        }

        String postJson = new GsonBuilder().create().toJson(json);
        String url = apiServer + WebPortalEndpoint.DoDeposit.INSTANCE.getUrl();
        // The serialised JSON is sent through RequestCommand.doDeposit rather than the form-post
        // helper used by most other calls.
        RequestCommand.doDeposit(listener, errorListener, url, postJson);
    }

    public static void requestDepositStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = apiServer + WebPortalEndpoint.GetDepositStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, getPostTokenParamsToBSServer());
    }

    public static void requestCancelTormeTorInstruction(Context ctx, String id, String status, String createTime, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = apiServer + WebPortalEndpoint.DoCancelWithdraw.INSTANCE.getUrl();
        String postStr = getPostTokenParamsToBSServer();
        postStr += "&id=" + id;
        postStr += "&status=" + status;
        // The ISO-style "T" between date and time becomes a space. For example, "…T10:15:00" is
        // sent as "… 10:15:00". The id, status and time are appended without further encoding.
        postStr += "&createtime=" + createTime.replace("T", " ");
        RequestCommand.postForString(listener, errorListener, url, postStr);
    }

    // Withdrawal

    public static void requestWithdrawDoAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.DoWithdraw.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    public static void requestCashMoveStatusAPI(Context ctx, int start_index, int request_count, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = apiServer + WebPortalEndpoint.GetCashMoveStatus.INSTANCE.getUrl();
        String postStr = getPostTokenParamsToBSServer();
        // Paging for the cash movement list. start_index 0 with request_count 20 appends
        // "&start_index=0&request_count=20" after the token and lang.
        postStr += "&start_index=" + start_index;
        postStr += "&request_count=" + request_count;
        RequestCommand.postForString(listener, errorListener, url, postStr);
    }

    // Other

    public static void requestLiveChatUrlAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.GetLiveChatUrl.INSTANCE.getUrl();
        // The live chat and headline calls go through send4StringCommon instead of postForString,
        // with the caller's token string as the body.
        RequestCommand.send4StringCommon(listener, errorListener, url, tokenString);
    }

    public static void requestScreenTip(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.QuoteHeadline.INSTANCE.getUrl();
        RequestCommand.send4StringCommon(listener, errorListener, url, tokenString);
    }

    public static void requestQueryAccountStatusAPI(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.QueryAccountStatus.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    /**
     * Each constant's code is sent as the "data" field of requestBSGetValues and names the
     * dictionary entry the server returns.
     */
    public enum GetValuesTypes {
        HomeScreenBindAppUserDailyPromo("HomeScreenBindAppUserDailyPromo"),
        ;

        public final String code;

        GetValuesTypes(String code) {
            this.code = code;
        }

    }

    public static void requestBSGetValues(GetValuesTypes type, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Uses the before-login session token, so this dictionary lookup does not depend on a
        // logged-in account.
        String token = BsSessionTokenUtil.getBeforeLoginSessionToken();
        // A three-way mapping, unlike getLang. A match on TC gives "big5", then a match on SC
        // gives "gb", and anything else gives "en".
        String lang = SettingLibHelper.checkLan(SettingLibHelper.TC) ? "big5" :
                SettingLibHelper.checkLan(SettingLibHelper.SC) ? "gb" :
                        "en";

        JsonObject json = new JsonObject();
        json.add("TheToken", new JsonPrimitive(token));
        json.add("Lang", new JsonPrimitive(lang));
        json.add("data", new JsonPrimitive(type.code));

        String postJson = new GsonBuilder().create().toJson(json);
        // The path is hard-coded instead of coming from WebPortalEndpoint, but it still follows
        // apiServer at call time.
        String url = apiServer + "/Dictionary/GetValues";
        RequestCommand.send4StringCommon(listener, errorListener, url, postJson);
    }

    /**
     * Shows the bind-app promotion dialog at most once per daily window, using the foreground
     * activity. Nothing happens when there is no current activity.
     */
    public static void requestBindAppUserDailyPromo() {
        Activity activity = AuxiliaryUtil.getCurActivity();
        if (activity != null) {
            // Epoch millis before which the promotion must not be shown again. The default 0 lets
            // the first check pass.
            long lastAdTime = activity.getSharedPreferences("prefSetting", Context.MODE_PRIVATE).getLong("bind_app_ad_time", 0l);
            // Epoch millis are the same in any zone. The UTC+8 zone matters only for the hour
            // arithmetic that computes the next window below.
            AbstractInstant dateTime = new DateTime().toDateTime(DateTimeZone.forOffsetHours(8));

            if (dateTime.toDate().getTime() > lastAdTime) {
                Logger.i("requestBindAppUserDailyPromo Can request HomeScreenBindAppUserDailyPromo [" + dateTime.toDate().getTime() + "] VS [" + lastAdTime + "]");
            } else {
                Logger.i("requestBindAppUserDailyPromo CANNOT request HomeScreenBindAppUserDailyPromo [" + dateTime.toDate().getTime() + "] VS [" + lastAdTime + "]");
            }

            // A request is sent only when the user is logged in, SharedPreferencesHelper returns
            // at least one service user data entry, and the stored window has passed. The logging
            // above reports only the time comparison.
            if (AppFacade.isLoginOn() && SharedPreferencesHelper.getServiceUserData(activity).length > 0 && dateTime.toDate().getTime() > lastAdTime) {
                requestBSGetValues(GetValuesTypes.HomeScreenBindAppUserDailyPromo, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Logger.d("requestBSGetValues response %s",response);
                        // A literal "[]" body means there is no promotion. Only the first array
                        // element is used, and it is itself a JSON string that is parsed again as
                        // an object.
                        if (!"[]".equals(response)) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                if (jsonArray.length() > 0) {
                                    String s = jsonArray.getString(0);
                                    Logger.d("requestBSGetValues response json %s",s);
                                    JSONObject jsonObject = new JSONObject(s);
                                    // All five keys must be present, and the type must be IMAGE or
                                    // TEXT, before the dialog is shown. Any other type is logged
                                    // but not shown, and the stored window is left unchanged.
                                    if (jsonObject.has("type") && jsonObject.has("content") && jsonObject.has("image_url") && jsonObject.has("url_action") && jsonObject.has("url")) {
                                        if ("IMAGE".equals(jsonObject.getString("type")) || "TEXT".equals(jsonObject.getString("type"))) {
                                            new BindLoginAdDialog(activity, jsonObject.getString("type"), jsonObject.getString("content"), jsonObject.getString("image_url"), jsonObject.getString("url_action"), jsonObject.getString("url")).show();
                                            Long nextAdTime;
                                            DateTime dateTime2 = new DateTime().toDateTime(DateTimeZone.forOffsetHours(8));
                                            // The next window opens at 08:00 UTC+8. A dialog shown
                                            // at 09:30 sets it to 08:00 the next day, while one
                                            // shown at 07:00 sets it to 08:00 the same day. So a
                                            // user who sees it early in the morning can see it
                                            // again after 08:00.
                                            if (dateTime2.getHourOfDay() >= 8) {
                                                nextAdTime = dateTime2.plusDays(1).withHourOfDay(8).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).toDate().getTime();
                                            } else {
                                                nextAdTime = dateTime2.withHourOfDay(8).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).toDate().getTime();
                                            }
                                            // The window is saved only after a dialog is shown.
                                            // Failed or empty responses let the next call try
                                            // again.
                                            activity.getSharedPreferences("prefSetting", Context.MODE_PRIVATE).edit().putLong("bind_app_ad_time", nextAdTime).apply();
                                        }
                                    }

                                    // Every key of the parsed object is logged, whether or not a
                                    // dialog was shown.
                                    Iterator<String> keys = jsonObject.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        Logger.d("requestBSGetValues %s = %s", key, jsonObject.get(key));
                                    }
                                }
                            } catch (Exception e) {
                                Logger.w(e, "requestBSGetValues response failed");
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.w(error, "requestBSGetValues request failed");
                    }
                });
            }
        }
    }

    /**
     * The callback runs on every outcome: success, bad response, parse failure and network error.
     * Callers can continue startup without knowing whether the host changed.
     */
    public static void requestGetDomainAPI(Context ctx, Function0<Unit> callback) {
        RequestCommand.send4StringCommon((response) -> {
                    try {
                        Logger.d("checkWebHost response: %s", response);
                        // An empty body, a null body or the text "null" counts as invalid. The
                        // current servers are then kept, and the callback still runs from the
                        // catch block.
                        if (response == null || response.isEmpty() || "null".equals(response)) {
                            throw new Exception("Invalid response: " + response);
                        }
                        if (!response.startsWith("https://")) {
                            response = "https://" + response;
                        }
                        // The servers are updated before the callback runs, so requests started
                        // from the callback already use the new host.
                        BSWebAPI.setBsServer(response + "/api");
                        BSWebAPI.setBsImgServer(response);
                        if (callback != null) {
                            callback.invoke();
                        }
                    } catch (Exception e) {
                        Logger.w(e, "checkWebHost failed");
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.w(error, "checkWebHost network failed");
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                },
                DomainReplaceUtil.getReplacedUrl(WebPortalEndpoint.GetMobileServerList.INSTANCE.getUrl()), "");
    }

    // WebSetting

    public static void requestWebSetting(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Language and app name travel as query parameters with an empty body, so this call needs
        // no session token.
        String url = apiServer + ApiEndpoint.WebSettings.INSTANCE.getUrl() + "?lang=" + getLang() + "&app=TALROTIA";
        RequestCommand.send4StringCommon(listener, errorListener, url, "");
    }

    // Trade History

    public static void requestWebTradeHistory(Context ctx, Response.Listener<String> listener, Response.ErrorListener errorListener, String tokenString) {
        String url = apiServer + WebPortalEndpoint.TradeHistory.INSTANCE.getUrl();
        RequestCommand.postForString(listener, errorListener, url, tokenString);
    }

    /**
     * Either the resource-based host or the one last set by requestGetDomainAPI or setBsImgServer.
     */
    public static String getBsImgServer() {
        return imgServer;
    }

    public static void setBsImgServer(String server) {
        BSWebAPI.imgServer = server;
    }

    /**
     * Expects the full base including "/api". Each request method appends its endpoint path
     * straight after this value.
     */
    public static void setBsServer(String server) {
        BSWebAPI.apiServer = server;
    }
}
