/*
 * Shows a stock screener web page in a WebView and lets that page call into native code through a
 * JavaScript bridge named "App". Through the bridge the page can open a quote, close the screen,
 * save, rename or delete named screening strategies, and add stock codes to the watchlist or to a
 * portfolio. Strategies are stored as one JSON array of {strategy_name, strategy_info} objects in
 * a private SharedPreferences file. Each change reloads that array, writes the whole array back
 * and then sends a notice(...) call to the page. Calls from native code into the page go through
 * evaluateJs, which posts them to mHandler. Portfolio additions run on a thread pool and report
 * back through message 1, which _refreshUI counts. Refresh and token pushes to the page are held
 * back until firstLoad is cleared by the first fully loaded page.
 */
package com.dorravio.android.talrotia.screen.market.parts.stock_screener;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.annotation.Keep;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.util.DeviceInfo;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.TalroTiaUserUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.components.PortfolioPickerDialog;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import app.ui.spinner.ConfirmPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.AppFacade;

import app.watchlist3.WatchlistManager;

import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import app.url.UsStockScreenerEndpoint;

import app.quote2.QuoteData;

/**
 * Its public fields hold state that the bridge methods, the two dialogs and the background task
 * all share, so one bridge call can change what a later one sees.
 */
public class StockScreenerFrag extends RefreshContentFragment {

    /**
     * Called by page script. The code is parsed with StringUtil.parseToInt, and a result of -1 is
     * treated as unparseable, so nothing opens. Otherwise the int is turned back into text, so the
     * list holds the int's decimal form rather than the raw text. That code is handed to
     * QuoteUtils.InitQuoteData both as a one-element list and as the current code, before
     * StockViewHelper.startCommonAct(1) is called.
     */
    @JavascriptInterface
    @Keep
    public void jumpToQuote(String codeText) {
        List<String> codes = new ArrayList<>();

        int code = StringUtil.parseToInt(codeText);
        if (code != -1) {
            codes.add(code + "");
            QuoteUtils.InitQuoteData(codes, code + "");
            StockViewHelper.startCommonAct(1);
        }
    }

    /**
     * Lets the page close the screen by finishing the activity held in
     * CommonUtils.currentActivity.
     */
    @JavascriptInterface
    @Keep
    public void back() {
        CommonUtils.currentActivity.finish();
    }

    /**
     * A null name means "save as new": the dialog opens with no original name and calls
     * writeNewStrategy when confirmed. A non-null name that matches a stored strategy replaces
     * that entry at the same index, then commits, shows a toast and sends saveNotice. A non-null
     * name with no match does nothing.
     */
    @JavascriptInterface
    @Keep
    public void addOrUpdateStInfo(String name, String stInfo) {
        // Each strategy method opens the preferences file on first use, because any bridge method
        // may be the first one the page calls.
        if (prefs == null) {
            prefs = CommonUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        if (name == null) { // add new strategy
            StrategyEditDialog dialog = new StrategyEditDialog(null, stInfo);
            dialog.show();
        } else {
            // findStrategyIndex reloads the stored array itself, so the index it returns fits the
            // array loaded just above, provided nothing is written in between.
            if (findStrategyIndex(name) >= 0) { // update existed
                int idx = findStrategyIndex(name);
                if (idx >= 0) {
                    array.set(idx, buildStrategyJson(name, stInfo));
                }
                prefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(array)).commit();
                new TalroTiaCustomToast(CommonUtils.currentActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_add_success) + "    ").setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                notifyJsOpr("saveNotice", name);
                return;
            }
        }
    }

    /**
     * Opens the name dialog in rename mode with no strategy info. On confirm it calls
     * updateStrategyName, which keeps the stored strategy_info and changes only the name.
     */
    @JavascriptInterface
    @Keep
    public void renameStrategy(String name) {
        StrategyEditDialog dialog = new StrategyEditDialog(name, null);
        dialog.show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Replaces the default user agent with "BS/" followed by the device info string.
        settings.setUserAgentString("BS" + "/" + DeviceInfo.getBasicDeviceInfo());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire before the page has fully loaded, so loading is treated
                // as done only at progress 100. That is also where firstLoad is cleared, which
                // enables jsRefresh and sendTokenUpdate.
                if (webView.getProgress() == 100) {
                    setLoadingVisibility(false);
                    firstLoad = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links to any host other than the screener endpoint's host are handed to an
                // external app via ACTION_VIEW. The app is started from the view's context, hence
                // FLAG_ACTIVITY_NEW_TASK. Returning true keeps the WebView from loading these
                // links, and when no app can handle one it is silently dropped.
                if (!isScreenerHost(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no application can open this link
                    }
                    return true;
                }
                // For screener links, devices below Android O load the URL explicitly and report
                // it as handled. On O and later, returning false lets the WebView load the link
                // itself.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // below Android O the link is loaded in this WebView
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The first URL is built and loaded later on mHandler. The URL is the endpoint's domain
        // followed by buildQueryString(), so token, language and colour settings are read when the
        // Runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final String ScreenerUrl = UsStockScreenerEndpoint.StockScreener.INSTANCE.getReplacedDomain() + buildQueryString();
                setLoadingVisibility(true);
                webView.loadUrl(ScreenerUrl);
            }
        });

        // Exposes every @JavascriptInterface method of this fragment to page script under the name
        // App.
        webView.addJavascriptInterface(this, "App");
    }

    /**
     * Compares hosts without regard to case. A null URL, or one from which Uri gives no host,
     * counts as foreign and takes the external-app path.
     */
    private boolean isScreenerHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String screenerHost = Uri.parse(UsStockScreenerEndpoint.StockScreener.INSTANCE.getReplacedDomain()).getHost();
        return host != null && host.equalsIgnoreCase(screenerHost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_talrotia_stock_screener_layout, container, false);
        // The inflated view is drawn with a software layer before the base class's createView
        // wraps it.
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return createView(v);
    }

    /**
     * PortfolioAddTask sends message 1 once for each code's callback. With totalCount 3, the third
     * message brings doneCount to 3, which hides the loading indicator and shows one success toast
     * naming selectedPortfolioId.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 1) {
            if (++doneCount == totalCount) { // all codes have been added to the portfolio
                setLoadingVisibility(false);
                String message = CommonUtils.getString(R.string.com_talrotia_suc2, CommonUtils.getString(R.string.com_talrotia_por_hk, selectedPortfolioId));
                new TalroTiaCustomToast(CommonUtils.currentActivity).setText(message).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
            }
        }
    }

    /**
     * Left empty: the page fetches its own data, so the base class's request hook has nothing to
     * send.
     */
    @Override
    public void sendRequest(boolean isLoadCacheOnly) {
    }

    /**
     * After the first full load, a refresh is passed to the page's refresh() function. Before
     * that, the initial load is still running.
     */
    @Override
    public void performRequest(boolean isLoadCacheOnly) {
        if (!firstLoad) {
            jsRefresh();
        }
    }

    /**
     * Pushes the current token to the page once it has loaded, so the page can keep working with a
     * renewed token.
     */
    @Override
    public void prepareForReWait108() {
        super.prepareForReWait108();
        if (!firstLoad) {
            sendTokenUpdate();
        }
    }

    /**
     * Created once on first use and reused, so the select listener is attached only once.
     */
    public PortfolioPickerDialog portfolioDialog;
    /**
     * Set by the picker's listener. Read later by addCodesToPortfolio and by the success toast in
     * _refreshUI.
     */
    public int selectedPortfolioId;

    /**
     * After a portfolio is chosen, it is synced first, and the checks run only when the sync
     * reports code 0. The limit is tested before duplicates are removed. For example, 48 stored
     * codes plus 3 picked codes makes 51, which is rejected, even if 2 of the 3 are already
     * stored.
     */
    private void showPortfolioPicker() {
        if (portfolioDialog == null) {
            portfolioDialog = new PortfolioPickerDialog(CommonUtils.currentActivity);
            portfolioDialog.setOnSelectListener(portfolioId -> {
                selectedPortfolioId = portfolioId;
                WatchlistManager.getSyncPortfolio(selectedPortfolioId, new PortfolioCallback() {
                    @Override
                    public void showMessage(int code) {
                        if (code == 0) {
                            List<String> curCodes = WatchlistManager.getPorCodes(selectedPortfolioId);
                            if (curCodes.size() + codes.size() > 50) {
                                new TalroTiaCustomToast(CommonUtils.currentActivity).setText(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_portfolio_limit_50, curCodes.size() + "")).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                                return;
                            }
                            // If every picked code is already in the portfolio, only the "already
                            // added" toast is shown.
                            if (curCodes.containsAll(codes)) {
                                //相同代號
                                new TalroTiaCustomToast(CommonUtils.currentActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_portfolio_add_already) + "    ").setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                                return;
                            }
                            //如果有相同代號，移除相同代號
                            codes.removeAll(curCodes);
                            addCodesToPortfolio();
                        }
                    }
                });
            });
        }
        if (!portfolioDialog.isShowing()) {
            portfolioDialog.show();
        }
    }

    public WebView webView;
    /**
     * Points at the "pref_strategy_json" file. It is opened on first use by whichever strategy
     * method runs first.
     */
    public SharedPreferences prefs;

    /**
     * Returns the raw stored JSON array text for the page to parse, or null when nothing has been
     * saved yet.
     */
    @Keep
    @JavascriptInterface
    public String getStrategyList() {
        if (prefs == null) {
            prefs = CommonUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        return prefs.getString("pref_strategy_list", null);
    }

    /**
     * Removes the first entry whose strategy_name equals name, and a null or empty name matches
     * nothing. The array is rewritten, the toast shown and deleteNotice sent whether or not a
     * match was found.
     */
    @Keep
    @JavascriptInterface
    public void deleteStrategy(String name) {
        if (prefs == null) {
            prefs = CommonUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        JsonObject ret = null;
        for (JsonElement element : array) {
            JsonObject obj = element.getAsJsonObject();
            if (!TextUtils.isEmpty(name) && name.equals(obj.get("strategy_name").getAsString())) {
                ret = obj;
                break;
            }
        }
        if (ret != null) {
            array.remove(ret);
        }
        prefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(array)).commit();
        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(R.string.com_talrotia_stock_screener_delete_success).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
        notifyJsOpr("deleteNotice", null);
    }

    /**
     * Progress counters for one portfolio batch. PortfolioAddTask.run resets them on a pool
     * thread, and _refreshUI increments doneCount.
     */
    public int totalCount = 0;
    public int doneCount = 0;
    /**
     * Codes from the latest addToWatchList call, shared by the watchlist path and the portfolio
     * path.
     */
    public List<String> codes = new ArrayList<>();
    /**
     * Snapshot of WatchlistManager.getZenraTroCode(), cleared and refilled on each
     * addCodesToZalsaTo call.
     */
    public ArrayList<String> zenraTroCodes = new ArrayList<>();

    /**
     * When the WebView has history, the page's own back() is called rather than navigating
     * natively, so the page decides what going back means. The event is always reported as
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            jsBack();
        } else {
            CommonUtils.currentActivity.finish();
        }
        return true;
    }

    /**
     * The page passes comma-separated codes, which replace the shared codes field; if none parse,
     * nothing happens. Only logged-in users with isHkQuoteTypeSs get the choice between the
     * watchlist (first button) and a portfolio (second button). Everyone else goes straight to the
     * watchlist.
     */
    @Keep
    @JavascriptInterface
    public void addToWatchList(String codes) {
        if (TextUtils.isEmpty(codes)) {
            return;
        }
        this.codes.clear();
        this.codes.addAll(parseCodes(codes));
        if (this.codes.size() == 0) {
            return;
        }
        if (AppFacade.isLoginOn() && ConfigurationUtils.isHkQuoteTypeSs()) {
            watchListPopup = new ConfirmPopup(CommonUtils.currentActivity, CommonUtils
                    .getString(R.string.com_talrotia_add_to), CommonUtils
                    .getString(R.string.com_talrotia_title_edit_watchlsit), CommonUtils
                    .getString(R.string.com_talrotia_portfolio));
            watchListPopup.setOnBtnPopListener(new ConfirmPopup.ConfirmListener() {
                @Override
                public void Btn1Click() {
                    addCodesToZalsaTo();
                }

                @Override
                public void Btn2Click() {
                    showPortfolioPicker();
                }
            });
            watchListPopup.show(getView());
        } else {
            addCodesToZalsaTo();
        }
    }

    /**
     * For example, notifyJsOpr("saveNotice", "Growth") sends
     * notice({"opr":"saveNotice","strategy_name":"Growth"}). The JSON is inserted as a literal
     * script argument, not as a quoted string. With a null param the strategy_name key is left
     * out.
     */
    public final void notifyJsOpr(String op, String param) {
        JsonObject obj = new JsonObject();
        obj.add("opr", new JsonPrimitive(op));
        if (param != null) {
            obj.add("strategy_name", new JsonPrimitive(param));
        }
        String ret = new GsonBuilder().create().toJson(obj);
        sendNotice(ret);
    }

    public final void sendNotice(String msg) {
        String cmd = "notice(" + msg + ")";
        evaluateJs(cmd);
    }

    /**
     * While the screen is away, the current activity's window hides the keyboard and resizes for
     * it. onResume switches that window to ADJUST_NOTHING.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null) {
            // With ADJUST_NOTHING, the keyboard neither resizes nor pans the window while the
            // screener is showing.
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Cleared only in onPageFinished at progress 100. Until then performRequest and
     * prepareForReWait108 push nothing to the page.
     */
    public boolean firstLoad = true;

    /**
     * The loading indicator stays up until _refreshUI has counted one message for every code. The
     * task copies codes, so later changes to the field do not affect this batch.
     */
    public final void addCodesToPortfolio() {
        setLoadingVisibility(true);
        CommonUtils.threadPool.execute(new PortfolioAddTask(selectedPortfolioId, codes));
    }

    /**
     * The token is wrapped twice. The call looks like
     * receiveMessage({"opr":"update","message":"{\"token\":\"...\"}"}), so the page must parse
     * message as JSON a second time.
     */
    public final void sendTokenUpdate() {
        JsonObject obj = new JsonObject();
        obj.add("token", new JsonPrimitive(TalroTiaUserUtil.getToken()));
        String messageJson = new GsonBuilder().create().toJson(obj);
        JsonObject tokenObj = new JsonObject();
        tokenObj.add("opr", new JsonPrimitive("update"));
        tokenObj.add("message", new JsonPrimitive(messageJson));
        String tokenStr = new GsonBuilder().create().toJson(tokenObj);
        evaluateJs("receiveMessage(" + tokenStr + ")");
    }

    public final void jsBack() {
        evaluateJs("back()");
    }

    public final void jsRefresh() {
        evaluateJs("refresh()");
    }

    /**
     * Example: with streaming rights and the SS quote type, the query gets userType=SS, otherwise
     * BMP. lang is sc when the SC language is set, else tc. updownColor is 0 for RED_UP, else 1,
     * giving "?token=...&lang=tc&userType=BMP&updownColor=1".
     */
    public final String buildQueryString() {
        String userType = CommonUtils.isStreamingRightAvailable() && ConfigurationUtils.isHkQuoteTypeSs() ? "SS" : "BMP";
        return "?token=" + TalroTiaUserUtil.getToken() + "&lang=" + (SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc") + "&userType=" + userType + "&updownColor=" + (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP ? "0" : "1");
    }

    /**
     * Every native-to-page call goes through here. The call is posted to mHandler, so callers on
     * any thread, bridge methods included, hand it over to that handler's looper. The
     * "javascript:" prefix is added, and the script's result is ignored.
     */
    public final void evaluateJs(final String callback) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + callback, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
    }

    /**
     * Created anew on each addToWatchList call that offers the choice.
     */
    public ConfirmPopup watchListPopup;

    /**
     * The limit counts the current watchlist plus all picked codes. For example, 47 + 4 = 51 is
     * refused with a toast showing 47. When all codes are present, only the "already added" toast
     * appears. Otherwise the codes are passed to addHKWatchLists unchanged, already-present ones
     * included.
     */
    public final void addCodesToZalsaTo() {
        String EDIT_WATCHLIST = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit);
        zenraTroCodes.clear();
        zenraTroCodes.addAll(WatchlistManager.getZenraTroCode());
        int len = zenraTroCodes.size();
        if ((len + codes.size()) > 50) {
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_watchlist_limit_50, len + "")).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
            return;
        }
        if (zenraTroCodes.containsAll(codes)) {
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_portfolio_add_already) + "    ").setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
        } else {
            WatchlistManager.addHKWatchLists(codes);
            new TalroTiaCustomToast(CommonUtils.currentActivity).setText(CommonUtils.getString(R.string.com_talrotia_suc2, EDIT_WATCHLIST)).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
        }
    }

    /**
     * A null stInfo writes nothing and sends no notice. The new entry is put first, so stored [A,
     * B] becomes [new, A, B]. Name clashes are not checked here; the dialog checks them before
     * calling this.
     */
    public final void writeNewStrategy(String name, String stInfo) {
        if (stInfo == null) {
            return;
        }
        if (prefs == null) {
            prefs = CommonUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        JsonObject obj = buildStrategyJson(name, stInfo);
        JsonArray newArray = new JsonArray();
        newArray.add(obj);
        if (array.size() > 0) {
            newArray.addAll(array);
        }
        prefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(newArray)).commit();
        notifyJsOpr("saveNotice", name);
    }

    public final JsonObject buildStrategyJson(String name, String stInfo) {
        JsonObject obj = new JsonObject();
        obj.add("strategy_name", new JsonPrimitive(name));
        obj.add("strategy_info", new JsonPrimitive(stInfo));
        return obj;
    }

    /**
     * Reloads from preferences on each call and returns the first matching index. Returns -1 when
     * nothing matches or the name is null or empty.
     */
    public final int findStrategyIndex(String name) {
        JsonArray array = loadStrategyArray();
        for (int i = 0; i < array.size(); i++) {
            JsonObject obj = array.get(i).getAsJsonObject();
            if (!TextUtils.isEmpty(name) && name.equals(obj.get("strategy_name").getAsString())) {
                //found
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns an empty array when nothing is stored. Otherwise it parses a fresh array each time,
     * so changes a caller makes stay unsaved until that caller writes the array back.
     */
    public final JsonArray loadStrategyArray() {
        if (prefs == null) {
            prefs = CommonUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        String strategyListJson = prefs.getString("pref_strategy_list", null);
        if (strategyListJson == null) {
            return new JsonArray();
        } else {
            JsonParser parser = new JsonParser();
            return parser.parse(strategyListJson).getAsJsonArray();
        }
    }

    /**
     * Splits on commas and keeps only entries for which parseToInt does not return -1, storing
     * each as its int's decimal text.
     */
    public final List<String> parseCodes(String codes) {
        String[] codeArr = codes.split(",");
        List<String> ret = new ArrayList<>();
        if (codeArr != null || codeArr.length > 0) {
            int code;
            for (String s : codeArr) {
                if ((code = StringUtil.parseToInt(s)) != -1) {
                    ret.add("" + code);
                }
            }
        } else {
            int code = StringUtil.parseToInt(codes);
            if (code != -1) {
                ret.add(codes);
            }
        }
        return ret;
    }

    /**
     * Adds each code to the local portfolio data at once, then asks WatchlistManager.add2Portfolio
     * to store it with today's date in yyyy-MM-dd form.
     */
    public class PortfolioAddTask implements Runnable {
        public final int portfolioId;
        public final List<String> codes;

        public PortfolioAddTask(int portfolioId, List<String> codes) {
            // This keeps its own copy of the fragment's codes field, so a later addToWatchList
            // call that clears and refills that field does not change this batch.
            this.codes = new ArrayList<>(codes);
            this.portfolioId = portfolioId;
        }

        @Override
        public void run() {
            Calendar c = StringUtil.getCalendar(false);
            Date today = c.getTime();
            SimpleDateFormat formatter = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
            String todayDate = formatter.format(today);
            // The counters are reset here, on the pool thread, before any callback can send
            // message 1.
            doneCount = 0;
            totalCount = codes.size();
            for (int i = 0; i < totalCount; i++) {
                final String code = codes.get(i);
                QuoteData data = new QuoteData();
                data.setCode(code);
                data.setDate(todayDate);
                WatchlistManager.getPorMap(portfolioId).put(code, data);
                // Inserting at index 0 puts the newest codes first in the portfolio's code list.
                WatchlistManager.getPorCodes(portfolioId).add(0, code);
                WatchlistManager.add2Portfolio(portfolioId, code,
                        "", "", "", todayDate, new PortfolioCallback() {
                            @Override
                            public void showMessage(int status) {
                                // A non-zero status removes the local entries added above. Message
                                // 1 is sent either way, so the count still reaches totalCount and
                                // the loading indicator clears.
                                if (status != 0) {
                                    WatchlistManager.getPorMap(portfolioId).remove(code);
                                    WatchlistManager.getPorCodes(portfolioId).remove(code);
                                }
                                mHandler.obtainMessage(1).sendToTarget();
                            }
                        });
            }
        }
    }

    /**
     * Asks for a strategy name. With a null originalName it saves a new strategy built from
     * originalInfo; otherwise it renames originalName.
     */
    public class StrategyEditDialog extends Dialog {

        public EditText nameInput;
        public View rootView;
        public TransTextView hintView;
        /**
         * True while the red error hint is showing. The next edit then restores the orange hint
         * once and sets it false again.
         */
        public boolean saving = false;
        public String originalName;
        public String originalInfo;

        /**
         * Bound to the constructing thread's looper. msg.obj carries the hint text; what 3 and 4
         * also set the colour and the saving flag, while other values only set the text.
         */
        public final Handler messageHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String text = (String) msg.obj;
                hintView.setText(text);
                if (msg.what == 3) {
                    saving = true;
                    hintView.setTextColor(getResources().getColor(R.color.com_talrotia_red)); // 3: error hint in red
                } else if (msg.what == 4) {
                    saving = false;
                    hintView.setTextColor(getResources().getColor(R.color.com_talrotia_orange)); // 4: normal hint in orange
                }
            }
        };

        /**
         * The checks run in order: blank, too long, duplicate name, then save. The first failing
         * check stops the click.
         */
        public View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.sure) {
                    String input = nameInput.getText().toString();
                    // Removing spaces rejects names made only of spaces, such as "   ". Other
                    // whitespace, such as tabs, is not removed.
                    if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.replaceAll(" ", ""))) {
                        // warning
                        Message wMsg = messageHandler.obtainMessage(3);
                        wMsg.obj = AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_hint);
                        wMsg.sendToTarget();
                        return;
                    }

                    // Names over 15 chars (16 or more) close this dialog and show a message.
                    // Confirming it opens a fresh dialog with the original values, so the typed
                    // text is not kept.
                    if (nameInput.getText().toString().length() > 15) {
                        dismiss();
                        TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
                        tradeMsgDialog.setBothBtnText(AuxiliaryUtil.getString(R.string.com_talrotia_confirm), AuxiliaryUtil.getString(R.string.com_talrotia_cancel));
                        tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                            @Override
                            public void doConfirm() {
                                StrategyEditDialog dialog = new StrategyEditDialog(originalName, originalInfo);
                                dialog.show();
                            }
                        });
                        tradeMsgDialog.showMsg(AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_limit_15));
                        return;
                    }
                    // In both add and rename mode, a name that is already stored is refused with
                    // the red hint.
                    if (findStrategyIndex(input) >= 0) {
                        Message wMsg = messageHandler.obtainMessage(3);
                        wMsg.obj = AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_add_already);
                        wMsg.sendToTarget();
                        return;
                    }
                    //save
                    if (originalName == null) {
                        writeNewStrategy(input, originalInfo);// save
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_add_success) + "    ").setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                    } else { // 重命名
                        updateStrategyName(originalName, input);
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText("    " + AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_edit_success) + "    ").setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                    }
                    dismiss();
                } else if (v.getId() == R.id.cancel) {
                    dismiss();
                }
            }
        };


        /**
         * originalName 为null 添加
         */
        public StrategyEditDialog(String originalName, String originalInfo) {
            super(StockScreenerFrag.this.getContext());
            this.originalName = originalName;
            this.originalInfo = originalInfo;
            // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
            rootView = LayoutInflater.from(StockScreenerFrag.this.getContext()).inflate(R.layout.com_talrotia_strategy_save_pop, null);
            TransTextView sure, cancel;
            sure = rootView.findViewById(R.id.sure);
            sure.setOnClickListener(buttonListener);
            cancel = rootView.findViewById(R.id.cancel);
            cancel.setOnClickListener(buttonListener);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(rootView);
            hintView = rootView.findViewById(R.id.tv_hint);
            nameInput = rootView.findViewById(R.id.strategy_name);
            if (originalName != null) {
                nameInput.setText(originalName);
                nameInput.setSelectAllOnFocus(true);
            }

            int screenWidth = CommonUtils.screenWidth;
            // Integer arithmetic: a 1080-pixel-wide screen gives 1080 / 5 * 3 = 648. The height is
            // a quarter of the screen, truncated, so 1920 gives 480.
            int dialogWinWidth = screenWidth / 5 * 3; //宽度设置为屏幕的3/5
            int dialogWinHeight = (int) (CommonUtils.screenHeight / 4f);
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams attr = dialogWindow.getAttributes();
                attr.width = dialogWinWidth;
                attr.height = dialogWinHeight;
                attr.dimAmount = 0.6f;
                dialogWindow.setAttributes(attr);
            }
            // After each edit, an error hint that is showing (saving true) is replaced by the
            // normal orange hint.
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (nameInput != null || !TextUtils.isEmpty(nameInput.getText().toString())) {
                        if (saving) {
                            Message wMsg = messageHandler.obtainMessage(4);
                            wMsg.obj = AuxiliaryUtil.getString(R.string.com_talrotia_stock_screener_hint);
                            wMsg.sendToTarget();
                        }
                    }
                }
            });
            nameInput.requestFocus();
            // The keyboard is shown in a posted Runnable after focus is requested, using the
            // fragment's activity for the input method service.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            });
        }
    }

    /**
     * Keeps the entry's strategy_info and position and changes only its name, then sends
     * renameNotice with no name. When original is not found, nothing is written and no notice is
     * sent.
     */
    public final void updateStrategyName(String original, String newName) {
        if (prefs == null) {
            prefs = CommonUtils.context.getSharedPreferences("pref_strategy_json", Context.MODE_PRIVATE);
        }
        JsonArray array = loadStrategyArray();
        int idx = findStrategyIndex(original);
        if (idx >= 0) {
            JsonObject obj = array.get(idx).getAsJsonObject();
            String stInfo = obj.get("strategy_info").getAsString();
            JsonObject nObj = buildStrategyJson(newName, stInfo);
            array.set(idx, nObj);
            prefs.edit().putString("pref_strategy_list", new GsonBuilder().create().toJson(array)).commit();
            notifyJsOpr("renameNotice", null);
        }
    }
}
