/*
 * Runs a search screen for stock or broker codes that offers three ways to enter text: its own
 * numeric keypad, the system soft keyboard, or, in warrant mode, an index picker. Each edit goes
 * into a one-slot queue. A background worker, started in onResume, takes the text from that queue
 * and looks up brokers locally or asks StockSearchRequest for matching stocks. The worker then
 * posts the results to uiHandler, which fills the list adapters. Hot-code pages and recent
 * searches are filled from network name requests and also reach the adapters mostly through
 * uiHandler messages. A chosen code is either returned to the caller as result 10000 with a "code"
 * extra, or opened in a new quote screen; the mode flags read from the intent in onCreate decide
 * which paths apply.
 */
package com.talrotia.library.android.keyboard_search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.android.iq.util.login.LoginSession;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockSearchRequest;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.component.TalroTiaToastManager;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.MyGridViewLine;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.ad_banner.SearchCodeBannerAdView;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseActivity;
import com.talrotia.library.mq.bs.BSAdAPI;
import com.talrotia.library.mq.quote.cnapp.QuoteUtils;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.utilities.DynamicSorter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;

import account.LoginState;
import adapters.BrokerRecentSearchAdapter;
import adapters.BrokerSearchAdapter;
import adapters.HotCodeAdapter;
import adapters.RecentSearchAdapter;
import adapters.StockSearchAdapter;
import broker.BrokerInfo;
import history.CodeHistory;
import pageradapter.ViewListPagerAdapter;
import app.futures.data.FieldValue;
import app.futures.data.FieldRecordList;
import quotemodel.StockSearchItem;
import request.QuoteFormatter;
import app.quote.DataRequests;
import stockcode.StockCodeData;
import stockmodel.StockNameItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is both the click listener for the header buttons and the listener for soft
 * keyboard visibility changes reported by the root DetectsSoftKeypadLinearLayout.
 */
@SuppressLint("InflateParams")
public class KeyboardActivity extends BaseActivity implements View.OnClickListener, DetectsSoftKeypadLinearLayout.SoftKeypadListener {

    private BrokerSearchAdapter brokerAdapter;
    private View rootView;
    /**
     * Current input mode: 1000 numeric keypad, 1001 system soft keyboard, 1002 index panel, as
     * labelled in updateKeypadViews. It is static, so its value carries over into the next
     * instance of this activity.
     */
    private static int inputMode = 1000;
    /**
     * Holds at most one pending search text. The watcher clears the queue before each add, so the
     * newest text replaces any unconsumed one and add never meets a full queue.
     */
    private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<>(1);
    private ViewPagerListView stockListView;
    private ListView brokerListView;
    private StockSearchAdapter searchResultAdapter;
    private LinearLayout listviewLayout;
    /**
     * Handler message ids: 11 and 12 refresh the stock and broker result lists; 10001 to 10003
     * deliver the hot HK, recent and hot US name lists.
     */
    private final int msgStockListReady = 11;
    private final int msgSearchResults = 12;
    private final int msgHkHotData = 10001;
    private final int msgRecentData = 10002;
    private final int msgUsHotData = 10003;
    private Handler uiHandler;
    private TransTextView hsiView;
    private TransTextView hsceiView;
    private final int paddingDp = 20;
    /**
     * Computed once when the activity object is built. For example, with screenScale 2 and
     * getResize() 1 it is 2 * 20 * 1 = 40 px; the title views use a third of it on three sides.
     */
    private final int paddingPx = (int) (CommonUtils.screenScale * paddingDp * CommonUtils.getResize());
    private RecentSearchAdapter recentSearchAdapter;
    private HotCodeAdapter hkHotAdapter;
    private HotCodeAdapter usHotAdapter;
    private HotCodeAdapter shHotAdapter;
    private LinearLayout keyboardLayout;
    TabLayout.Tab hkTab, usTab, aShareTab;
    /**
     * Cleared and refilled by the search callback and read when msgStockListReady is handled; each
     * Vector call is synchronized on its own.
     */
    private final Vector<StockSearchItem> stockListItems = new Vector<>();
    /**
     * Broker rows of the last search, replaced when msgSearchResults arrives. The keypad search
     * button returns the code of its first row.
     */
    private List<String[]> searchHits = new ArrayList<>();
    /**
     * Maps a displayed broker name to its code. The worker thread writes it during broker searches
     * and selectKeyword reads it on the UI thread, so the map is wrapped for synchronized access.
     */
    private final Map<String, String> nameToCodeMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Column of field id "1" in quote rows. parseHeader sets it and buildQuoteList reads it
     * straight afterwards; it stays -1 until a header has been parsed.
     */
    private int codeIndex = -1;
    private boolean isFromQuote = false;
    /**
     * Market tab index: 0 HK, 1 US, 2 SH/SZ, matching the tab and pager order. It also picks the
     * banner link and decides whether normalizeSearchCode pads the digits.
     */
    private int searchType = 0;
    private boolean hkOnly = true;
    private boolean dualQuote = false;
    private boolean brokerMode = false;
    private boolean tradeMode = false;
    /**
     * Set by applyInputMode and cleared by updateKeypadViews, so each mode change repaints the
     * tabs at most once even when keyboard callbacks arrive several times.
     */
    private boolean needsKeypadRefresh = true;
    /**
     * Loop condition of the search worker: onPause sets it and onResume clears it before starting
     * a new worker.
     */
    private boolean paused = false;
    private Thread searchWorker;
    private TabLayout popupTypeTab;
    private LinearLayout titleLayout;
    private TransTextView numTab;
    private TransTextView kbTab;
    private TransTextView indexTab;
    private LinearLayout keypadLayout;
    private LinearLayout indexLayout;
    private boolean warrantMode = false;

    private int activeBgColor;
    private int activeTextColor;
    private int inactiveBgColor;
    private int inactiveTextColor;
    private int appBgColor;
    private int listSelectBgColor;

    private String titleText;
    private int initialCode;
    private List<String> usHotCodeList;
    private List<String> shHotCodeList;
    private ArrayList<StockNameItem> stockItems;
    /**
     * Fixed code lists whose names are requested for the SH/SZ and US hot pages; they are used
     * only when the market pager is built.
     */
    private final String[] shHotCodeArray = new String[]{"SH.601318", "SH.601939", "SH.600036", "SH.600519", "SH.601166",
                                                         "SZ.000651", "SZ.002736", "SZ.000400", "SZ.000671"};
    private final String[] usHotCodeArray = new String[]{"US.AAPL", "US.TSLA", "US.BABA", "US.AMZN", "US.META",
                                                         "US.JD", "US.MSFT", "US.GOOG", "US.GE"};
    /**
     * Name table for the current app language, chosen near the end of setupViews; searchLocalNames
     * takes the names it displays from this table.
     */
    private ArrayList<String[]> stockNameTable;
    private SearchCodeBannerAdView bannerAdView;
    /**
     * currentSearch is the text the worker is handling now and lastSearch the one before it; when
     * the two are equal the worker skips the search.
     */
    private String currentSearch = "", lastSearch = "";
    private EditText searchEdit;
    private View clearButton;
    /**
     * Passes every edit to the search worker and keeps the clear button and result panel in step
     * with whether the field is empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The worker ignores empty text, so for an empty field the stale results are cleared
            // here and the active list is told to redraw from the emptied data.
            if ("".equals(searchEdit.getText().toString())) {
                stockListItems.clear();
                searchHits.clear();
                if (brokerMode) {
                    uiHandler.sendEmptyMessage(msgSearchResults);
                } else {
                    uiHandler.sendEmptyMessage(msgStockListReady);
                }
                clearButton.setVisibility(View.GONE);
                listviewLayout.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                listviewLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing first keeps only the newest text. With a capacity of 1, add would throw if
            // an earlier text had not yet been taken.
            searchQueue.clear();
            searchQueue.add(s.toString());
        }
    };

    /**
     * Common handler for a code picked from the keypad, the result list, the hot grids or the
     * recent searches. In trade mode the code goes unchecked through handleTradeCode. Otherwise a
     * false result from validateCode lets the code through; a rejected code only logs an analytics
     * event, because validateCode has already shown the message.
     */
    private void handleStockCode(String code) {
        if (tradeMode) {
            handleTradeCode(code);
        } else if (!validateCode(code)) {
            String newCode = code;
            // Outside broker mode, a 6-character code found in the A-share or SZ list gets its
            // exchange prefix; for example 000651, if it is in the SZ list, becomes SZ.000651.
            if (!brokerMode && code.length() == 6) {
                if (StockCodeData.isAShareCode(code)) {
                    newCode = "SH." + code;
                } else if (StockCodeData.isSZShareCode(code)) {
                    newCode = "SZ." + code;
                }
            }
            // When the screen was opened from a quote screen, the code goes back as the activity
            // result. Otherwise this screen closes and the shared search code opens a new quote
            // screen through StockViewHelper.
            if (isFromQuote) {
                setResultCode(newCode);
                resetAndFinish();
            } else {
                finish();
                CommonUtils.setSearchCode(newCode);
                QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
                StockViewHelper.startCommonAct(1);
            }
        } else {
            StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
        }
    }

    /**
     * Only on the SH/SZ tab (searchType 2) is the typed text turned into a 6-digit candidate;
     * every other tab returns the input unchanged.
     */
    private String normalizeSearchCode(String inputCode) {
        String resultCode = inputCode;
        if (searchType == 2) {
            try {
                // Going through an int drops leading zeros, so "001318" and "1318" both become
                // "1318" before padding.
                resultCode = String.valueOf(StringUtil.parseToInt(inputCode, 0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A parsed value of 0 is returned as "0" without any padding.
            if ("0".equals(resultCode)) {
                return resultCode;
            }
            StringBuilder shBuilder = new StringBuilder(resultCode);
            StringBuilder szBuilder = new StringBuilder(resultCode);
            StringBuilder defBuilder = new StringBuilder(resultCode);
            int codeLen = resultCode.length();
            // Builds three candidates for input shorter than 6 digits. For "1318": shBuilder pads
            // to 6 digits, giving "001318"; defBuilder pads to 5 and prefixes 3, giving "301318";
            // szBuilder pads to 5 and prefixes 6, giving "601318". Six-digit input leaves all
            // three equal to the input.
            if (codeLen < 6) {
                for (int i = 0; i < (6 - codeLen); i++) {
                    shBuilder.insert(0, "0");
                }
                for (int i = 0; i < (5 - codeLen); i++) {
                    defBuilder.insert(0, "0");
                }
                defBuilder.insert(0, "3");
                for (int i = 0; i < (5 - codeLen); i++) {
                    szBuilder.insert(0, "0");
                }
                szBuilder.insert(0, "6");
            }
            // Before the SZ list has loaded there is nothing to check against, so the plain
            // zero-padded candidate is returned.
            if (StockCodeData.getSZShareCodeList().size() == 0) {
                return shBuilder.toString();
            }
            // The candidates are tried in order, and the first one that checkCodeValid reports as
            // type 2 is returned; if none is, the szBuilder candidate is returned.
            int type = CommonUtils.checkCodeValid(shBuilder.toString());
            if (type == 2) {
                return shBuilder.toString();
            }
            type = CommonUtils.checkCodeValid(defBuilder.toString());
            if (type == 2) {
                return defBuilder.toString();
            }
            type = CommonUtils.checkCodeValid(szBuilder.toString());
            if (type == 2) {
                return szBuilder.toString();
            } else {
                return szBuilder.toString();
            }
        }
        return resultCode;
    }

    /**
     * Returns true when the code was rejected and a message was shown, and false when it may
     * proceed. US codes always pass. While the code list is empty, codes that are not 6 characters
     * long pass, so nothing is blocked before the lists load.
     */
    private boolean validateCode(String code) {
        boolean toastMsg = false;
        if (StockCodeData.isUSCode(code)) {
            return false;
        }
        // A 6-character code that is in neither the A-share nor the SZ list is rejected only once
        // both lists are loaded.
        if (code.length() == 6) {
            if (!StockCodeData.isAShareCode(code) && !StockCodeData.isSZShareCode(code)) {
                if (!StockCodeData.getAShareCodeList().isEmpty() && !StockCodeData.getSZShareCodeList().isEmpty()) {
                    toastMsg = true;
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                }
            }
        } else {
            if (StockCodeData.codeList.isEmpty()) {
                return false;
            }
            // HK-only screens reject any code longer than 5 characters or unknown to
            // checkCodeValid; other screens reject only unknown codes.
            if (hkOnly && (code.length() > 5 || CommonUtils.checkCodeValid(code) == -1)) {
                StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_hk_code_error));
                toastMsg = true;
            } else if (CommonUtils.checkCodeValid(code) == -1) {
                StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                toastMsg = true;
            } else if (dualQuote) {
                if (ConfigurationUtils.isShQuoteTypeSs() || ConfigurationUtils.isSzQuoteTypeSs()) {
                    if (CommonUtils.checkCodeValid(code) == 1) {
                        if (!ConfigurationUtils.isShQuoteTypeSs()) {
                            StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_SH_streamingright));
                            toastMsg = true;
                        }
                    } else if (CommonUtils.checkCodeValid(code) == 2) {
                        if (!ConfigurationUtils.isSzQuoteTypeSs()) {
                            StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_SZ_streamingright));
                            toastMsg = true;
                        }
                    }
                } else if (CommonUtils.checkCodeValid(code) == 1 || CommonUtils.checkCodeValid(code) == 2) {
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_streamingright));
                    toastMsg = true;
                }
            }
        }
        return toastMsg;
    }

    /**
     * Broker rows show a display name. nameToCodeMap, filled during the search, turns that name
     * back into a code, which is returned directly without calling validateCode.
     */
    private void selectKeyword(String name) {
        StockViewHelper.setGAevent("Quote", "Search_Option_Keyword");
        String code = nameToCodeMap.get(name);
        returnResultCode(code);
    }

    private void selectStockCode(String code) {
        StockViewHelper.setGAevent("Quote", "Search_Option_Keyword");
        handleStockCode(code);
    }

    private void buildQuoteList(String codes, List<String> rawLines, int msgType) {
        // Nothing is posted for a null or empty response, so the adapter keeps its previous data.
        if ((rawLines == null) || (rawLines.size() <= 0)) {
            return;
        }

        Vector<String> reqFields = new Vector<>();
        // A placeholder at index 0, so that index 1 holds the header and data rows start at index
        // 2, as the loop below expects.
        reqFields.add("1,1,1");
        for (int i = 0; i < rawLines.size(); i++) {
            switch (i) {
                case 0:
                    String hState = rawLines.get(i);
                    break;
                case 1:
                    String header = rawLines.get(1);
                    break;
                default:
                    reqFields.add(rawLines.get(i));
                    break;
            }
        }

        // Without a header line there is nothing to build.
        if (reqFields.size() <= 1) {
            return;
        } else {
            Vector<String> header = parseHeader(reqFields.get(1));
            QuoteQueue quoteQueue = new QuoteQueue();
            for (int i = 2; i < reqFields.size(); i++) {
                String text = reqFields.get(i);
                try {
                    String[] quoteArray = StringUtil.buildCsvArray(text);
                    // The code column comes from codeIndex, which parseHeader has just set. A row
                    // that fails to parse or lacks that column is printed and skipped, and the
                    // remaining rows still go through.
                    QuoteStruct quoteStruct = buildQuoteStruct(quoteArray[codeIndex], header, quoteArray);
                    QuoteFormatter.getInstance().formatStruct(codes, quoteStruct);
                    quoteQueue.addStruct(quoteStruct);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If every row failed, no message is posted.
            if (quoteQueue.size() > 0) {
                List<QuoteStruct> queue = quoteQueue.getQueue();
                List<StockNameItem> dataList = new ArrayList<>();
                for (QuoteStruct struct : queue) {
                    String code = struct.getCode();
                    Map<String, Object> typeMap = struct.getFieldValueMap();
                    if (code == null || "".equals(code)) {
                        continue;
                    }
                    StockNameItem stockItem = new StockNameItem(code);
                    // US entries take their name from field 4 only; entries from other markets
                    // build it from fields 2, 3 and 4 through processCodeName.
                    if (code.startsWith("US")) {
                        if (typeMap.containsKey("4")) {
                            String str = typeMap.get("4") + "";
                            if (!TextUtils.isEmpty(str)) {
                                stockItem.setName(str);
                            }
                        }
                    } else {
                        if (typeMap.containsKey("2") || typeMap.containsKey("3") || typeMap.containsKey("4")) {
                            Object tc = typeMap.get("2");
                            Object sc = typeMap.get("3");
                            Object en = typeMap.get("4");
                            String displayName = CommonUtils.processCodeName(tc, sc, en);
                            if (!TextUtils.isEmpty(displayName)) {
                                stockItem.setName(displayName);
                            }
                        }
                    }
                    dataList.add(stockItem);
                }
                Message msg = Message.obtain();
                msg.what = msgType;
                msg.obj = dataList;
                uiHandler.sendMessage(msg);
            }
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Reads the six keypad and list colours from the current theme, in the order of attrs; a
     * missing attribute yields -1. It must run before the hot-code strip and the recent-search
     * adapter are built, because they use appBgColor and listSelectBgColor.
     */
    private void loadKeypadColors() {
        try {
            // 初始化颜色属性数组
            int[] attrs = new int[]{R.attr.com_talrotia_keypad_active_bg, R.attr.com_talrotia_keypad_active_txt, R.attr.com_talrotia_keypad_inactive_bg, R.attr.com_talrotia_keypad_inactive_txt, R.attr.com_talrotia_app_bg, R.attr.com_talrotia_keypad_listselect_bg};
            TypedArray typedArray = obtainStyledAttributes(attrs);
            activeBgColor = typedArray.getColor(0, -1);
            activeTextColor = typedArray.getColor(1, -1);
            inactiveBgColor = typedArray.getColor(2, -1);
            inactiveTextColor = typedArray.getColor(3, -1);
            appBgColor = typedArray.getColor(4, -1);
            listSelectBgColor = typedArray.getColor(5, -1);
            // The TypedArray is released once its values have been copied into the fields.
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private InputMethodManager inputMethodManager;

    /**
     * Builds the market pager of hot-code grids: a single HK page on a game server, otherwise HK,
     * US and SH/SZ pages, each grid with its own adapter that sends taps to handleStockCode.
     * Changing page keeps searchType, the input mode and the type tabs in step. It relies on
     * setupViews having already created hkTab, usTab and aShareTab.
     */
    private void setupHotCodes(View headerView) {
        //region[热门查询]
        hkHotAdapter = new HotCodeAdapter(this, this::handleStockCode);
        usHotCodeList = Arrays.asList(usHotCodeArray);
        usHotAdapter = new HotCodeAdapter(this, this::handleStockCode);
        shHotCodeList = Arrays.asList(shHotCodeArray);
        shHotAdapter = new HotCodeAdapter(this, this::handleStockCode);

        // 定义标签标题
        String[] pagerTitles = new String[]{CommonUtils.getString(R.string.com_talrotia_market_hk), CommonUtils.getString(R.string.com_talrotia_market_us), CommonUtils.getString(R.string.com_talrotia_market_sh_sz)};

        // 获取TabPagerStrip并设置属性
        final TabPagerStrip pagerStrip = rootView.findViewById(R.id.hot_tab);
        pagerStrip.setBackground(appBgColor);
        pagerStrip.setVisibility(View.VISIBLE);

        // 获取ViewPager并设置属性
        ViewPager viewPager = headerView.findViewById(R.id.hot_viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // 根据游戏服务器判断是否启用标签
        if (LoginSession.isGameServer()) {
            pagerStrip.setTabEnable(false);
        }

        // 创建页面视图列表
        List<View> views = new ArrayList<>();
        // On a game server only the HK page exists, so positions 1 and 2 are never selected. Those
        // are the positions that use usTab and aShareTab, which are not created in that case.
        int activityCount = LoginSession.isGameServer() ? 1 : 3;

        // 循环创建和设置每个页面视图
        for (int i = 0; i < activityCount; i++) {
            View view = getLayoutInflater().inflate(R.layout.com_talrotia_keyboard_hotcode_viewpager_item, null);
            MyGridViewLine gridView = view.findViewById(R.id.gv_hot_code);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // 根据索引为GridView设置不同的适配器
            if (i == 0) {
                gridView.setAdapter(hkHotAdapter);
            } else if (i == 1) {
                gridView.setAdapter(usHotAdapter);
            } else {
                gridView.setAdapter(shHotAdapter);
            }

            // 将配置好的视图添加到页面视图列表中
            views.add(view);
        }

        // 设置ViewPager监听器
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 同步更新TabPagerStrip和搜索类型
                pagerStrip.setCurrentItem(position);
                // The US page (position 1) always switches to the soft keyboard, since codes such
                // as US.AAPL contain letters the digit keypad cannot type; the other pages keep
                // the current inputMode.
                searchType = position;

                // 根据搜索类型设置输入模式
                applyInputMode(searchType == 1 ? 1001 : inputMode);

                // 根据选中的页面索引，设置对应的Tab为选中状态
                switch (position) {
                    case 0:
                        hkTab.select();
                        break;
                    case 1:
                        usTab.select();
                        break;
                    case 2:
                        aShareTab.select();
                        break;
                }
            }
        });

        // 创建并设置ViewPager的适配器
        ViewListPagerAdapter adapter = new ViewListPagerAdapter(views);
        viewPager.setAdapter(adapter);

        // 延迟调整ViewPager的大小
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posting runs the resize on a later pass of the UI loop, not during setup.
                CommonUtils.reSizeView(viewPager, -1, 120);
            }
        });

        // 设置TabPagerStrip的标签
        pagerStrip.setTitles(viewPager, pagerTitles);

        // 设置TabPagerStrip的当前项
        pagerStrip.setCurrentItem(searchType);
        //endregion
    }

    /**
     * Builds every view and listener of the screen from rootView, and the order matters. Colours
     * come first, then the list headers and adapters, then the type tabs before the hot-code pager
     * that selects them, and finally the keypad listeners and the starting input mode. uiHandler
     * does not exist yet at this point, so nothing run from here may post to it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupViews() {
        loadKeypadColors();
        // Only warrant screens have the index tab and its two index shortcuts.
        if (warrantMode) {
            //index tab should be visible
            indexTab = rootView.findViewById(R.id.keyboard_index);
            indexTab.setVisibility(View.VISIBLE);
            indexTab.setOnClickListener(this::onIndexClicked);
            indexLayout = rootView.findViewById(R.id.ll_keyboard_index);
            indexLayout.getLayoutParams().height = CommonUtils.screenHeight / 3;
            hsiView = rootView.findViewById(R.id.hsi_index);
            hsceiView = rootView.findViewById(R.id.hscei_index);
            hsiView.setOnClickListener(this::onHsiClicked);
            hsceiView.setOnClickListener(this::onHsceiClicked);
        } else {
            // Because inputMode is static, an index mode left over from a warrant screen falls
            // back to the keypad on a screen that has no index panel.
            if (inputMode == 1002) {
                inputMode = 1000;
            }
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // One dp converted to pixels, then to sp and scaled; the key text sizes below are
        // multiples of it, for example 18 * top1sp for the digits.
        float top1dp = CommonUtils.dip2px(CommonUtils.context, 1.0F);
        float top1sp = CommonUtils.px2sp(CommonUtils.context, top1dp) * CommonUtils.getResize();

        DetectsSoftKeypadLinearLayout detectsSoftKeypadLinearLayout = rootView.findViewById(R.id.main);
        detectsSoftKeypadLinearLayout.setListener(this);

        TransTextView headerTitle = rootView.findViewById(R.id.keyboard_header_title);
        if (!StringUtil.isEmpty(titleText)) {
            headerTitle.setText(titleText);
        }
        TransTextView header_cancel = rootView.findViewById(R.id.keyboard_cancel);
        searchEdit = rootView.findViewById(R.id.popup_edit);
        clearButton = rootView.findViewById(R.id.popup_clear);

//region[title]
        // 获取头部视图
        View headerView = LayoutInflater.from(this).inflate(R.layout.com_talrotia_keyboard_middle_list_header, null);

        // 初始化标题文本视图
        TransTextView tvHotCodeTitle = headerView.findViewById(R.id.tv_hot_code_title);
        View tvRecentSearchTitle = headerView.findViewById(R.id.tv_recent_search_title);

        // 加载广告
        bannerAdView = headerView.findViewById(R.id.bs_ad_banner_stock_search);
        loadBannerAd();

        // 设置listview
        ListView lvRecentSearch = rootView.findViewById(R.id.lv_recent_search);
        lvRecentSearch.addHeaderView(headerView);

        // A tap on a recent search goes through handleStockCode, just like a typed code.
        lvRecentSearch.setAdapter(recentSearchAdapter = new RecentSearchAdapter(this, listSelectBgColor, new RecentSearchAdapter.Callback() {
            @Override
            public void handleChangeCode(String code) {
                handleStockCode(code);
            }

            @Override
            public void toastMessage(String message, Drawable drawable) {
                showCustomToast(message, drawable);
            }
        }));

        // 设置标题文本视图的padding
        tvHotCodeTitle.setPadding(paddingPx, paddingPx / 3, paddingPx / 3, paddingPx / 3);
        tvRecentSearchTitle.setPadding(paddingPx, paddingPx / 3, paddingPx / 3, paddingPx / 3);

        ListView lvBroker = rootView.findViewById(R.id.lv_broker);

        //region [券商]
        View brokerHeaderView = LayoutInflater.from(this).inflate(R.layout.com_talrotia_keyboard_middle_broker_list_header, null);
        // A tap on a broker history entry returns its code directly, without validation.
        BrokerRecentSearchAdapter brokerRecentSearchAdapter = new BrokerRecentSearchAdapter(this, new BrokerRecentSearchAdapter.Callback() {
            @Override
            public void handleChangeBrokerCode(String code) {
                returnResultCode(code);
            }
        });
        lvBroker.addHeaderView(brokerHeaderView);
        lvBroker.setAdapter(brokerRecentSearchAdapter);
        //endregion
        popupTypeTab = rootView.findViewById(R.id.popup_type_tab);
        popupTypeTab.setTabMode(TabLayout.MODE_FIXED);
        // A game server shows only the HK tab. Otherwise all three tabs are added with the one
        // matching searchType selected. The selection listener is attached only later, so this
        // first selection triggers no callback.
        if (LoginSession.isGameServer()) {
            hkTab = popupTypeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            popupTypeTab.addTab(hkTab, true);
        } else {
            hkTab = popupTypeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            usTab = popupTypeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_us_title));
            aShareTab = popupTypeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_a_title));
            switch (searchType) {
                case 0:
                    popupTypeTab.addTab(hkTab, true);
                    popupTypeTab.addTab(usTab);
                    popupTypeTab.addTab(aShareTab);
                    break;
                case 1:
                    popupTypeTab.addTab(hkTab);
                    popupTypeTab.addTab(usTab, true);
                    popupTypeTab.addTab(aShareTab);
                    break;
                case 2:
                    popupTypeTab.addTab(hkTab);
                    popupTypeTab.addTab(usTab);
                    popupTypeTab.addTab(aShareTab, true);
                    break;
            }
        }

        listviewLayout = rootView.findViewById(R.id.listview_layout);
        final TransTextView resultStr = rootView.findViewById(R.id.resultStr);
        final TransTextView resultStr1 = rootView.findViewById(R.id.resultStr_broker);
        stockListView = rootView.findViewById(R.id.popup_listview);
        brokerListView = rootView.findViewById(R.id.popup_listview1);

        CommonUtils.reSizeView(popupTypeTab, 0, 30);
        // The market tabs are hidden whenever only one kind of result can be shown.
        if (hkOnly || brokerMode || warrantMode) {
            //hide type tab layout
            popupTypeTab.setVisibility(View.GONE);
            rootView.findViewById(R.id.popup_type_tab_line).setVisibility(View.GONE);
        }

        // Broker screens use the broker result list and hide recent searches; stock screens hide
        // the broker history list instead. Only one of brokerAdapter and searchResultAdapter is
        // created, and the result messages posted for each mode touch only that mode's adapter.
        if (brokerMode) {
            //hide recent search and hot list
            lvRecentSearch.setVisibility(View.GONE);
            brokerAdapter = new BrokerSearchAdapter(this);
            brokerListView.setEmptyView(resultStr1);
            brokerListView.setAdapter(brokerAdapter);
            resultStr1.setVisibility(View.GONE);
        } else {
            //hide broker list
            lvBroker.setVisibility(View.GONE);
            searchResultAdapter = new StockSearchAdapter(this, (message, drawable) -> showCustomToast(message, drawable));
            stockListView.setEmptyView(resultStr);
            stockListView.setAdapter(searchResultAdapter);
            resultStr.setVisibility(View.GONE);
        }

        titleLayout = rootView.findViewById(R.id.keyboard_title);
        numTab = rootView.findViewById(R.id.keyboard_num);
        kbTab = rootView.findViewById(R.id.keyboard_kb);
        CommonUtils.reSizeView(titleLayout, -1, 40);
        keyboardLayout = rootView.findViewById(R.id.keyboard);
        keypadLayout = rootView.findViewById(R.id.keypad);
        keypadLayout.getLayoutParams().height = CommonUtils.screenHeight / 3;

        // HK-only screens show one plain HK grid in the header instead of the market pager, so
        // usHotAdapter, shHotAdapter and their code lists stay unset; requestPopularity skips
        // loadHkStockNames in that case.
        if (hkOnly) {
            tvHotCodeTitle.setVisibility(View.VISIBLE);
            tvHotCodeTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_keyboard_hhot));

            GridView gvHotCode = headerView.findViewById(R.id.gv_hot_code);
            gvHotCode.setVisibility(View.VISIBLE);
            gvHotCode.setAdapter(hkHotAdapter = new HotCodeAdapter(this, this::handleStockCode));
        } else {
            setupHotCodes(headerView);
        }

        //Area: Keypad
        final Button keyboard1 = rootView.findViewById(R.id.keyboard_1);
        final Button keyboard2 = rootView.findViewById(R.id.keyboard_2);
        final Button keyboard3 = rootView.findViewById(R.id.keyboard_3);
        final Button keyboard4 = rootView.findViewById(R.id.keyboard_4);
        final Button keyboard5 = rootView.findViewById(R.id.keyboard_5);
        final Button keyboard6 = rootView.findViewById(R.id.keyboard_6);
        final Button keyboard7 = rootView.findViewById(R.id.keyboard_7);
        final Button keyboard8 = rootView.findViewById(R.id.keyboard_8);
        final Button keyboard9 = rootView.findViewById(R.id.keyboard_9);
        final Button keyboard0 = rootView.findViewById(R.id.keyboard_0);
        final Button keyboard00 = rootView.findViewById(R.id.keyboard_00);
        final View keyboardBack = rootView.findViewById(R.id.keyboard_back);
        final ImageView liBack = rootView.findViewById(R.id.keyboard_back_iv);
        final Button keyboardSearch = rootView.findViewById(R.id.keyboard_search);

        keyboard1.setTextSize(18 * top1sp);
        keyboard2.setTextSize(18 * top1sp);
        keyboard3.setTextSize(18 * top1sp);
        keyboard4.setTextSize(18 * top1sp);
        keyboard5.setTextSize(18 * top1sp);
        keyboard6.setTextSize(18 * top1sp);
        keyboard7.setTextSize(18 * top1sp);
        keyboard8.setTextSize(18 * top1sp);
        keyboard9.setTextSize(18 * top1sp);
        keyboard0.setTextSize(18 * top1sp);
        keyboard00.setTextSize(18 * top1sp);

        keyboardSearch.setTextSize(20 * top1sp);

        CommonUtils.reSizeView(liBack, 31, 21);

        //add listener
        header_cancel.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        numTab.setOnClickListener(this);
        kbTab.setOnClickListener(this);
        popupTypeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                searchType = tab.getPosition();
                applyInputMode(searchType == 1 ? 1001 : inputMode);
                // While the worker waits in take(), resetting lastSearch makes it treat the
                // re-queued text as new, so the same text is searched again for the newly chosen
                // market.
                lastSearch = "";
                if (!"".equals(searchEdit.getText().toString())) {
                    searchQueue.clear();
                    searchQueue.add(searchEdit.getText().toString());
                }
                loadBannerAd();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll or fling hides the custom keyboard area, and in soft keyboard mode
                // the system keyboard as well. Tapping the field brings them back through
                // applyInputMode.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    keyboardLayout.setVisibility(View.GONE);
                    if (inputMode == 1001) {
                        hideKeyboard();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        stockListView.setOnScrollListener(onScrollListener);
        brokerListView.setOnScrollListener(onScrollListener);
        lvRecentSearch.setOnScrollListener(onScrollListener);
        lvBroker.setOnScrollListener(onScrollListener);
        searchEdit.addTextChangedListener(textWatcher);

        // This replaces the earlier setOnClickListener(this) on the field, because a View holds
        // only one click listener; onClick therefore never receives taps on this field.
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputMode == 1001) {
                    inputMethodManager.showSoftInput(searchEdit, 2);
                } else {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                if (keyboardLayout.getVisibility() == View.GONE) {
                    applyInputMode(inputMode);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action uses the first result row. In broker mode that is the
                // row's display name; in trade mode it is the row's code, or the raw text
                // upper-cased when there is no row; otherwise it is the first stock code, if there
                // is one.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (brokerMode) {
                        if (brokerAdapter.getCount() > 0 && brokerAdapter.getItem(0).length >= 2) {
                            String keyName = brokerAdapter.getItem(0)[1];
                            selectKeyword(keyName);
                        }
                    } else if (tradeMode) {
                        String sc = searchEdit.getText().toString();
                        if (searchResultAdapter.getCount() > 0) {
                            sc = searchResultAdapter.getStockList().get(0).getCode();
                        }
                        if (!TextUtils.isEmpty(sc)) {
                            sc = sc.toUpperCase();
                        }
                        if (!StringUtil.isEmpty(sc)) {
                            selectStockCode(sc);
                        }
                    } else if (searchResultAdapter.getCount() > 0) {
                        String stockCode = searchResultAdapter.getStockList().get(0).getCode();
                        selectStockCode(stockCode);
                    }
                    return true;
                }
                return false;
            }
        });
        stockListView.setOnItemClickListener(this::onStockItemClicked);
        brokerListView.setOnItemClickListener(this::onKeywordItemClicked);
        // Index i of the array is the digit that button appends.
        Button[] btns = new Button[]{keyboard0, keyboard1, keyboard2, keyboard3, keyboard4, keyboard5, keyboard6, keyboard7, keyboard8, keyboard9};
        for (int i = 0; i < btns.length; i++) {
            final int digit = i;
            btns[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Caps the field at 5 characters on HK-only screens and at 6 elsewhere.
                    if (hkOnly) {
                        if (searchEdit.getText().length() >= 5) {
                            return;
                        }
                    } else {
                        if (searchEdit.getText().length() >= 6) {
                            return;
                        }
                    }
                    searchEdit.append(String.valueOf(digit));
                }
            });
        }

        keyboard00.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // "00" adds two characters, so it is refused one step earlier: at length 4 on
                // HK-only screens, since 4 + 2 would exceed 5, and at length 5 elsewhere.
                if (hkOnly) {
                    if (searchEdit.getText().length() >= 4) {
                        return;
                    }
                } else {
                    if (searchEdit.getText().length() >= 5) {
                        return;
                    }
                }
                searchEdit.append("00");

            }
        });

        keyboardBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection bounds are put in order because start can come after end for a
                // backward selection. With no selection, the character before the cursor is
                // deleted, and nothing is deleted at position 0.
                int selectionStart = Math.min(searchEdit.getSelectionStart(), searchEdit.getSelectionEnd());
                int selectionEnd = Math.max(searchEdit.getSelectionStart(), searchEdit.getSelectionEnd());
                if (selectionStart == selectionEnd) {
                    if (selectionStart > 0) {
                        Editable editable = searchEdit.getText();
                        editable.delete(selectionStart - 1, selectionEnd);
                    }
                } else {
                    Editable editable = searchEdit.getText();
                    editable.delete(selectionStart, selectionEnd);
                }
            }
        });

        keyboardSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit == null) {
                    return;
                }
                StockViewHelper.setGAevent("Quote", "Search_Option_codeStr");
                // The text must parse as a number; a result of -1 from parseToLong is treated as
                // invalid input.
                if (searchEdit.length() > 0) {
                    long resultLong = StringUtil.parseToLong(searchEdit.getText().toString());
                    if (resultLong != -1) {
                        if (brokerMode) {
                            // Broker mode returns the code of the first broker row, looking its
                            // key up again in brokerNumberMap.
                            if (searchHits.size() > 0) {
                                String name = searchHits.get(0)[0];
                                returnResultCode(StockCodeData.brokerNumberMap.get(name));
                            }
                        } else {
                            // Stock input is normalised for the SH/SZ tab first, and the field is
                            // cleared only after handleStockCode has run.
                            String code = normalizeSearchCode(searchEdit.getText().toString());
                            if (!TextUtils.isEmpty(code)) {
                                handleStockCode(code);
                                searchEdit.setText("");
                            }
                        }
                    } else {
                        StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                    }
                } else {
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_keyboard_emptycode));
                    StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
                }
            }
        });

        //endregion
        stockNameTable = new ArrayList<>();

        // Picks the broker name table that matches the app language; searchLocalNames displays
        // names from it.
        if (SettingLibHelper.checkLan(0)) {
            stockNameTable = StockCodeData.brokerNamesTc;
        } else if (SettingLibHelper.checkLan(1)) {
            stockNameTable = StockCodeData.brokerNamesSc;
        } else {
            stockNameTable = StockCodeData.brokerNamesEng;
        }
        // The system keyboard is hidden first and then the starting mode is applied; the US tab
        // starts in soft keyboard mode.
        CommonUtils.hideSoftInput(searchEdit);
        applyInputMode(searchType == 1 ? 1001 : inputMode);
        // A trade screen opened with a numeric code gets it prefilled with the cursor at the end,
        // and the watcher queues it as the first search.
        if (tradeMode && initialCode > 0) {
            String code = initialCode + "";
            searchEdit.setText(initialCode + "");
            searchEdit.setSelection(code.length());
        }
    }

    /**
     * Switches the panel to index mode without touching the system keyboard.
     */
    private void onIndexClicked(View view) {
        applyInputMode(1002);
    }

    /**
     * Each index shortcut returns a fixed index code as the result and then closes.
     */
    private void onHsiClicked(View view) {
        setResultCode("HSIS.HSI");
        resetAndFinish();
    }

    private void onHsceiClicked(View view) {
        setResultCode("HSIS.CEI");
        resetAndFinish();
    }


    /**
     * The stock row tapped is looked up by the same position in the adapter's list.
     */
    private void onStockItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        String code = searchResultAdapter.getStockList().get(i).getCode();
        // 遊戲server下，略過非純數字或6位數的代碼
        if (LoginSession.isGameServer() && (!TextUtils.isDigitsOnly(code.replace(".", "")) || (code.length() == 6))) {
            return;
        } else {
            // 調用方法處理股票選擇
            selectStockCode(code);
        }
    }

    /**
     * Only rows with at least two columns can be picked; column 1 holds the display name, which
     * selectKeyword maps back to a code.
     */
    private void onKeywordItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        if (brokerAdapter.getItem(i).length >= 2) {
            String keyName = brokerAdapter.getItem(i)[1];
            selectKeyword(keyName);
        }
    }

    /**
     * Called by the root layout when the system keyboard appears or disappears. The mode tabs are
     * repainted only once the keyboard state agrees with inputMode; for example, after a switch to
     * 1001 the repaint waits until the keyboard is actually shown.
     */
    @Override
    public void onSoftKeyboardShown(boolean softKeyboardShown) {
        if ((softKeyboardShown && inputMode == 1001) || (!softKeyboardShown && inputMode != 1001)) {
            updateKeypadViews();
        }
    }

    /**
     * Logged-in users get no banner. Everyone else gets the link for the current market tab, and
     * any other searchType hides the banner. It is called during setup and on every tab change.
     */
    private void loadBannerAd() {
        if (!LoginState.isLoginOn()) {
            try {
                String url = "";
                if (searchType == 0) {
                    url = BSAdAPI.getQuoteSearchHkBannerAdLink();
                } else if (searchType == 1) {
                    url = BSAdAPI.getQuoteSearchUsBannerAdLink();
                } else if (searchType == 2) {
                    url = BSAdAPI.getQuoteSearchShSzBannerAdLink();
                } else {
                    bannerAdView.setVisibility(View.GONE);
                    return;
                }
                bannerAdView.setVisibility(View.VISIBLE);
                bannerAdView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the "stock" array of the popularity response into HK hot items. A parse failure stops
     * the loop, but the items read so far, possibly none, are still posted. If the response has no
     * "stock" array, optJSONArray returns null and the caught exception leads to an empty list.
     */
    private void parseStockJson(String json) {
        List<StockNameItem> stockItems = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray stockArray = jsonObject.optJSONArray("stock");
            for (int i = 0; i < stockArray.length(); i++) {
                JSONObject jo = stockArray.optJSONObject(i);
                StockNameItem stockItem = new StockNameItem(jo.optString("code"));
                stockItem.setName(CommonUtils.processCodeName(jo.opt("nametc"), jo.opt("namesc"), jo.opt("nameeng")));
                stockItems.add(stockItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = msgHkHotData;
        msg.obj = stockItems;
        uiHandler.sendMessage(msg);
    }

    /**
     * Runs on every resume, so the hot lists and recent names are requested again each time the
     * screen returns.
     */
    private void refreshData() {
        requestPopularity();
        requestStockNames();
    }

    /**
     * Splits a comma-separated header of field ids and records in codeIndex the position of id
     * "1". If "1" appears twice the later position wins; if it is absent, codeIndex keeps its
     * previous value.
     */
    private Vector<String> parseHeader(String fieldString) {
        String[] fields = fieldString.split(",");
        Vector<String> header = new Vector<>(fields.length);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals("1")) {
                codeIndex = i;
            }
            header.add(fields[i]);
        }
        return header;
    }

    /**
     * Keypad-mode broker search. It keeps every brokerNumberMap key that contains the typed text
     * and returns rows {key, display name} sorted by key, so "12" matches "120" and "312" and
     * returns them in that order. Each display name is also recorded against its code in
     * nameToCodeMap.
     */
    private List<String[]> searchStockNames(String keyword) {
        List<String[]> result = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        Map<String, String> nameMap = new HashMap<>();
        for (Map.Entry<String, String> entry : StockCodeData.brokerNumberMap.entrySet()) {
            String name = entry.getKey();
            String code = entry.getValue();
            if (name.contains(keyword)) {
                keys.add(name);
                BrokerInfo stockDetail = StockCodeData.brokerInfoMap.get(code);
                name = CommonUtils.processCodeName(stockDetail.getTcName(), stockDetail.getScName(), stockDetail.getEngName());
                // keys.get(keys.size() - 1) is the key added just above, so nameMap links that key
                // to its display name.
                nameMap.put(keys.get(keys.size() - 1), name);
                nameToCodeMap.put(name, code);
            }
        }
        Collections.sort(keys);
        for (String key : keys) {
            result.add(new String[]{key, nameMap.get(key)});
        }
        return result;
    }

    /**
     * Soft-keyboard broker search by name. The upper-cased text is matched against the names in
     * all three language tables, and each matching code is then shown under its name from the
     * current-language table. The names are sorted by DynamicSorter for the app language and
     * returned as rows {code, name}.
     */
    private List<String[]> searchLocalNames(String keyword) {
        List<String[]> result = new ArrayList<>();
        keyword = keyword.toUpperCase();
        List<String> codeList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        List<ArrayList<String[]>> tableList = new ArrayList<>();
        tableList.add(StockCodeData.brokerNamesTc);
        tableList.add(StockCodeData.brokerNamesSc);
        tableList.add(StockCodeData.brokerNamesEng);
        for (int i = 0; i < tableList.size(); i++) {
            for (String[] s : tableList.get(i)) {
                String name = s[1];
                // A plain substring test; only the keyword is upper-cased, not the stored names.
                if (name != null && name.contains(keyword)) {
                    codeList.add(s[0]);
                }
            }
        }
        for (String[] key : stockNameTable) {
            String code = key[0];
            if (code != null && codeList.contains(code)) {
                // The name stored here is the one shown on screen, which selectKeyword later looks
                // up.
                nameToCodeMap.put(key[1], code);
                nameList.add(key[1]);
            }
        }
        DynamicSorter dynamicSort = new DynamicSorter(SettingLibHelper.globalLan);
        String[] nameList_ar = CommonUtils.getListToArray(nameList);
        String[] namesDisplay = dynamicSort.doSort(nameList_ar);
        nameList = CommonUtils.getArrayToList(namesDisplay);
        for (String name : nameList) {
            result.add(new String[]{nameToCodeMap.get(name), name});
        }
        return result;
    }

    /**
     * Fetches the HK popularity list; a failed request is ignored and the HK hot grid keeps what
     * it had.
     */
    private void requestPopularity() {
        DataRequests.requestPopularityList(new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                parseStockJson(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        });

        // The US and SH/SZ hot names are needed only when the market pager exists.
        if (!hkOnly) {
            loadHkStockNames();
        }
    }

    /**
     * Splits the code history into US codes and all others and requests names for each group
     * separately. Each response is converted by buildQuoteList and posted as its own msgRecentData
     * message. HK-only screens read only the HK history, and an empty group sends no request.
     */
    private void requestStockNames() {
        List<String> autoSubscriptionHkList = new ArrayList<>();
        List<String> autoSubscriptionUsList = new ArrayList<>();
        // The history is copied, so the loop works on a snapshot of it.
        List<String> parseList = hkOnly ? new ArrayList<>(CodeHistory.getHKCodeHistory()) : new ArrayList<>(CodeHistory.codeHistory);
        for (String code : parseList) {
            if (code.startsWith("US.")) {
                autoSubscriptionUsList.add(code);
            } else {
                autoSubscriptionHkList.add(code);
            }
        }
        if (autoSubscriptionHkList.size() > 0) {
            final String codes = QuoteUtils.convertToString(autoSubscriptionHkList);
            DataRequests.requestStockName(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> response) {
                    buildQuoteList(codes, response, msgRecentData);
                }
            }, null, codes);
        }

        if (autoSubscriptionUsList.size() > 0) {
            final String codes = QuoteUtils.convertToString(autoSubscriptionUsList);
            DataRequests.requestUSStockName(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> arg0) {
                    buildQuoteList(codes, arg0, msgRecentData);
                }
            }, codes);
        }
    }

    /**
     * The caller receives result code 10000 with the chosen code under "code".
     */
    private void setResultCode(String code) {
        Intent data = new Intent();
        data.putExtra("code", code);
        setResult(10000, data);
    }

    /**
     * Adapters report their messages through this white-tinted custom toast.
     */
    private void showCustomToast(String message, Drawable drawable) {
        new TalroTiaCustomToast(this).setText(message).setDrawable(drawable).setTint(Color.WHITE).show();
    }

    /**
     * Switches between keypad (1000), soft keyboard (1001) and index (1002). It first makes the
     * keyboard area visible, and hides titleLayout while the US tab is active.
     */
    private void applyInputMode(int mode) {
        needsKeypadRefresh = true;
        keyboardLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(searchType == 1 ? View.GONE : View.VISIBLE);
        // Moving between keypad and index involves no system keyboard, so the tabs are repainted
        // at once. Any other change only shows or hides the system keyboard; for example, going
        // from 1000 to 1001 repaints when onSoftKeyboardShown reports the keyboard.
        if ((inputMode == 1002 && mode == 1000) || (inputMode == 1000 && mode == 1002)) {
            inputMode = mode;
            updateKeypadViews();
        } else {
            inputMode = mode;
            if (inputMode == 1001) {
                inputMethodManager.showSoftInput(searchEdit, 2);
            } else {
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Paints the mode tabs and panels for inputMode: the active tab gets the active colours and
     * bold text, and the others get the inactive ones. Because of needsKeypadRefresh it runs at
     * most once per applyInputMode call.
     */
    private void updateKeypadViews() {
        if (!needsKeypadRefresh) {
            return;
        }
        needsKeypadRefresh = false;
        switch (inputMode) {
            case 1000: //keypad
                keypadLayout.setVisibility(View.VISIBLE);
                numTab.setBackgroundColor(activeBgColor);
                numTab.setFakeBoldText(true);
                numTab.setTextColor(activeTextColor);
                kbTab.setBackgroundColor(inactiveBgColor);
                kbTab.setFakeBoldText(false);
                kbTab.setTextColor(inactiveTextColor);
                if (warrantMode) {
                    indexLayout.setVisibility(View.GONE);
                    indexTab.setBackgroundColor(inactiveBgColor);
                    indexTab.setFakeBoldText(false);
                    indexTab.setTextColor(inactiveTextColor);
                }
                break;
            case 1001: //softkeyboard
                keypadLayout.setVisibility(View.GONE);
                numTab.setBackgroundColor(inactiveBgColor);
                numTab.setFakeBoldText(false);
                numTab.setTextColor(inactiveTextColor);
                kbTab.setBackgroundColor(activeBgColor);
                kbTab.setFakeBoldText(true);
                kbTab.setTextColor(activeTextColor);
                if (warrantMode) {
                    indexLayout.setVisibility(View.GONE);
                    indexTab.setBackgroundColor(inactiveBgColor);
                    indexTab.setFakeBoldText(false);
                    indexTab.setTextColor(inactiveTextColor);
                }
                break;
            case 1002: //index
                // Index mode shows the index panel only on warrant screens; the keypad is hidden
                // in either case.
                if (warrantMode) {
                    //indexTab
                    indexLayout.setVisibility(View.VISIBLE);
                    indexTab.setBackgroundColor(activeBgColor);
                    indexTab.setFakeBoldText(true);
                    indexTab.setTextColor(activeTextColor);
                }
                keypadLayout.setVisibility(View.GONE);
                numTab.setBackgroundColor(inactiveBgColor);
                numTab.setFakeBoldText(false);
                numTab.setTextColor(inactiveTextColor);
                kbTab.setBackgroundColor(inactiveBgColor);
                kbTab.setFakeBoldText(false);
                kbTab.setTextColor(inactiveTextColor);
                break;
        }
    }

    /**
     * Every field is stored under its own id as a one-item list. When specialFieldCounts lists further
     * keys for the field, the same FieldValue is also appended to the list under each of those
     * keys.
     */
    private synchronized QuoteStruct buildQuoteStruct(String code, Vector<String> fields, String[] values) {
        QuoteStruct quoteStruct = new QuoteStruct(code);
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        // The extra keys come from the per-code specialFieldCounts entry; a code without an entry
        // stores only the plain per-field lists.
        Map<String, Map<String, Integer>> fieldList = CommonUtils.specialFieldCounts.get(code);
        for (int i = 0; i < fields.size(); i++) {
            FieldValue data = new FieldValue(fields.get(i));
            // values is indexed like fields, so a row shorter than the header throws here and
            // buildQuoteList skips that row.
            data.setValue(values[i]);
            data.setSnapshot(false);
            if (fieldList != null && fieldList.containsKey(fields.get(i))) {
                Map<String, Integer> fieldVal = fieldList.get(fields.get(i));
                if (fieldVal != null) {
                    List<String> keys = new ArrayList<>(fieldVal.keySet());
                    if (keys.size() != 0) {
                        for (int j = 0; j < keys.size(); j++) {
                            FieldRecordList bq = (FieldRecordList) fieldValueMap.get(keys.get(j));
                            if (bq == null) {
                                bq = new FieldRecordList();
                            }
                            bq.add(data);
                            try {
                                fieldValueMap.put(keys.get(j), bq);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Stored after the extra keys, so each field id ends up holding a list with just this
            // value, replacing any list that an earlier field's extra keys put under the same id.
            FieldRecordList bq = new FieldRecordList();
            bq.add(data);
            fieldValueMap.put(fields.get(i), bq);
        }
        return quoteStruct;
    }

    /**
     * Clearing the text also runs the watcher, which empties the results. The activity is closed
     * here only when it was opened from a quote screen; in the other case the cancel button
     * finishes it separately.
     */
    private void resetAndFinish() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        hideKeyboard();
        TalroTiaToastManager.clear();
        if (isFromQuote) {
            finish();
        }
    }

    /**
     * Requests names for the SH/SZ hot codes and, if any are configured, for the US hot codes.
     * SH/SZ lines are "code|name" pairs; a line without exactly one "|" is dropped, and the
     * adapter is updated directly in the callback, not through uiHandler. US names go through
     * buildQuoteList and msgUsHotData. An empty SH/SZ response leaves the adapter unchanged.
     */
    private void loadHkStockNames() {
        DataRequests.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> codeList) {
                if (codeList.size() > 0) {
                    stockItems = new ArrayList<>();
                    for (String code : codeList) {
                        String[] name = code.split("\\|");
                        if (name.length == 2) { // 确保name数组正好有两个元素
                            String codeToProcess = name[0];
                            String stockName = name[1];
                            StockNameItem stockItem = new StockNameItem(codeToProcess);
                            stockItem.setName(stockName);
                            stockItems.add(stockItem);
                        }
                    }
                    shHotAdapter.setData(stockItems);
                }
            }
        }, QuoteUtils.convertToString(shHotCodeList));
        if (usHotCodeList.size() > 0) {
            final String codes = QuoteUtils.convertToString(usHotCodeList);
            DataRequests.requestUSStockName(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> response) {
                    buildQuoteList(codes, response, msgUsHotData);
                }
            }, codes);
        }
    }

    /**
     * Turns a trade search into a prefixed code and returns it without validation. A numeric
     * 6-character code gets SH. or SZ. when it is found in that list. Non-numeric text without an
     * SZ., SH. or US. prefix is taken as a US symbol, so "AAPL" becomes "US.AAPL" while
     * "SH.600519" stays as it is.
     */
    private void handleTradeCode(String code) {
        int i = StringUtil.parseToInt(code);
        if (!(i == -1)) {
            if ((code.length() == 6)) {
                if (StockCodeData.isAShareCode(code)) {
                    code = "SH." + code;
                } else if (StockCodeData.isSZShareCode(code)) {
                    code = "SZ." + code;
                }
            }
        } else {
            if (!code.startsWith("SZ.") && !code.startsWith("SH.") && !code.startsWith("US.")) {
                code = "US." + code;
            }
        }
        setResultCode(code);
        resetAndFinish();
    }

    /**
     * Sets the mode flags from the starting intent before any view is built. A missing extra gives
     * false for every flag, 0 for searchType and -1 for the code.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            isFromQuote = intent.getBooleanExtra("isFromQuoteOrRefresh", false);
            hkOnly = intent.getBooleanExtra("isOnlyH", false);
            dualQuote = intent.getBooleanExtra("isDualQuote", false);
            brokerMode = intent.getBooleanExtra("isBroker", false);
            tradeMode = intent.getBooleanExtra("isTrade", false);
            titleText = intent.getStringExtra("titleText");
            searchType = intent.getIntExtra("searchType", 0);
            // The code is read as an int, so only a numeric code can be prefilled.
            initialCode = intent.getIntExtra("code", -1);
            warrantMode = intent.getBooleanExtra("isWarrantCBBC", false);
        }
    }

    private void returnResultCode(String code) {
        setResultCode(code);
        resetAndFinish();
    }

    /**
     * Handles cancel, clear and the two mode tabs. Switching between keypad and soft keyboard
     * clears the field first, and the keypad tab does nothing while the US tab is active.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.keyboard_cancel) {
            resetAndFinish();
            if (!isFromQuote) {
                finish();
            }
        } else if (v.getId() == R.id.popup_clear) {
            searchEdit.setText("");
        } else if (v.getId() == R.id.keyboard_num) {
            if (inputMode != 1000) {
                if (searchType == 1) {
                    //should not change to keypad
                } else {
                    searchEdit.setText("");
                    applyInputMode(1000);
                }
            }
        } else if (v.getId() == R.id.keyboard_kb) {
            if (inputMode != 1001) {
                searchEdit.setText("");
            }
            applyInputMode(1001);
        }
    }

    /**
     * The intent extras must be read before setupViews builds the views. uiHandler is created
     * after setupViews and applies posted results to the views: the stock and broker result lists,
     * the HK and US hot grids, and the recent searches along with the current code history.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        rootView = getLayoutInflater().inflate(R.layout.com_talrotia_keyboard_popup, null);
        setContentView(rootView);
        setupViews();
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msgStockListReady:
                        searchResultAdapter.setStockList(stockListItems);
                        stockListView.setVisibility(View.VISIBLE);
                        break;
                    case msgSearchResults:
                        // The code column is shown only in keypad mode.
                        brokerAdapter.setCodeVisibility(inputMode == 1000);
                        if (msg.obj != null) {
                            // A message without a list reuses searchHits, which the watcher has
                            // just cleared for an empty field.
                            searchHits = (List<String[]>) msg.obj;
                        }
                        brokerAdapter.setData(searchHits);
                        brokerListView.setVisibility(View.VISIBLE);
                        break;
                    case msgHkHotData:
                        hkHotAdapter.setData((ArrayList<StockNameItem>) msg.obj);
                        break;
                    case msgUsHotData:
                        usHotAdapter.setData((ArrayList<StockNameItem>) msg.obj);
                        break;
                    case msgRecentData:
                        recentSearchAdapter.setCodes(hkOnly ? CodeHistory.getHKCodeHistory() : CodeHistory.codeHistory);
                        recentSearchAdapter.setData((ArrayList<StockNameItem>) msg.obj);
                        break;
                }
            }
        };
    }

    /**
     * Stops the worker: the flag ends its loop and the interrupt wakes it from take().
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        if (searchWorker != null) {
            searchWorker.interrupt();
        }
        hideKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        this.paused = false;
        // Each onResume starts a new worker. This loop ends once onPause sets paused and
        // interrupts it.
        searchWorker = new Thread() {
            @Override
            public void run() {
                while (!paused) {
                    try {
                        // The previous text is saved before blocking, so a repeat of the same text
                        // can be skipped; the tab listener may reset lastSearch while this thread
                        // waits.
                        lastSearch = currentSearch;
                        currentSearch = searchQueue.take();
                        if (lastSearch.equals(currentSearch)) {
                            continue;
                        }
                        // 检查是否处于券商模式
                        if (brokerMode) {
                            // 新建空的搜索结果列表
                            List<String[]> hits = new ArrayList<>();

                            // 如果当前搜索条件不为空，则获取搜索结果
                            if (!currentSearch.equals("")) {
                                // 根据输入模式，选择名称搜索或编号搜索
                                if (inputMode == 1001) {
                                    // 使用本地名称搜索功能获取结果
                                    hits = searchLocalNames(currentSearch);
                                } else {
                                    // 使用券商编号搜索功能获取结果
                                    hits = searchStockNames(currentSearch);
                                }
                                // 发送消息通知UI线程更新搜索结果
                                Message msg = Message.obtain();
                                msg.what = msgSearchResults;
                                msg.obj = hits;
                                uiHandler.sendMessage(msg);
                            }

                        } else if(!TextUtils.isEmpty(currentSearch)) {
                            StockSearchRequest.request(currentSearch, searchType, (keyword, results) -> {
                                // Results for an outdated keyword are dropped; only a callback
                                // whose keyword is still currentSearch publishes its list.
                                if (keyword.equals(currentSearch)) {
                                    stockListItems.clear();
                                    stockListItems.addAll(results);
                                    uiHandler.sendEmptyMessage(msgStockListReady);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // An interrupt from onPause arrives here and ends the worker.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        searchWorker.start();
        // While the keyboard area is showing, the system keyboard is shown again after 500 ms in
        // soft keyboard mode and hidden in any other mode.
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            if (inputMode == 1001) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(searchEdit, 2);
                    }
                }, 500);
            } else {
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }
}
