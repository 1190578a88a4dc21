/*
 * Runs a stock-code search screen: the user types a code or name on an on-screen number pad or on
 * the system keyboard, and the chosen code is either returned to the caller or used to open a
 * quote screen. Each text change puts the newest text into searchQueue; SearchThread takes it,
 * runs a stock or broker search off the main thread, fills stockList or searchResults and posts
 * message 11 or 12 to uiHandler, which passes the data to the matching adapter. Hot-code and
 * recent-search lists are requested on every resume, and their name lookups come back as handler
 * messages through notifyHotCodeList or handleQuoteResponse. The static keypadMode and the
 * searchType field (0 HK, 1 US, 2 A-share, by tab order) steer input, search and validation.
 */
package com.dorravio.android.talrotia.screen.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.talrotia.library.components.ad_banner.SearchCodeBannerAdView;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.util.WindowInsetsUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.component.TalroTiaToastManager;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.MyGridViewLine;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.utilities.CollatorSorter;
import com.google.android.material.tabs.TabLayout;

import app.futures.data.FieldValue;
import app.futures.data.FieldRecordList;
import app.futures.data.StockStruct;
import logging.Logger2;
import market.stock.BrokerSrchStruct;
import app.adapters.BrokerCodeAdapter;
import app.adapters.BrokerStockListAdapter;
import app.adapters.KeypadListAdapter;
import app.adapters.RecentSearchAdapter2;
import app.adapters.WatchListAdapter;
import app.watchlist3.WatchlistManager;
import app.quote2.QuoteData;
import app.core.AppFacade;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import app.quote.DataRequests;
import app.futures.cache.BrokerNameData;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Intent extras read in readIntentExtras pick the mode: HK only, broker, trade, dual quote, or
 * warrant/CBBC with an extra index panel. The mode flags decide which lists, tabs and checks are
 * active. A chosen code is either set as the activity result (result code 10000, extra "code") or,
 * outside trade mode and without isFromQuoteOrRefresh, stored with CommonUtils.setSearchCode
 * before a quote screen is started.
 */
@SuppressLint("InflateParams")
public class CodeSearchActivity extends FidoLoginActivity implements View.OnClickListener, DetectsSoftKeypadLinearLayout.OnSoftKeyboardListener {

    /**
     * Capacity 1. Writers clear the queue before adding, so only the newest text waits for
     * SearchThread and older pending text is dropped. Both writers, the text watcher and the tab
     * listener, run on the main thread, and the thread only takes, so the add after a clear finds
     * room.
     */
    public final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<>(1);
    /**
     * Stock search results. SearchThread's search callback clears and refills this Vector, and
     * message 11 hands it to the stock adapter on the main thread.
     */
    public final Vector<StockStruct> stockList = new Vector<>();
    /**
     * Fixed codes whose names requestAShareStockNames fetches to fill the A-share hot-code grid.
     */
    public static final List<String> aShareDefaultCodes = Arrays.asList("SH.601318", "SH.601939", "SH.600036", "SH.600519", "SH.601166", "SZ.000651", "SZ.002736", "SZ.000400", "SZ.000671");

    /**
     * Static, so it is shared by every instance and outlives the activity: the next search screen
     * opens in the last used mode. 1000 shows the on-screen number pad, 1001 uses the system
     * keyboard, and 1002 shows the warrant/CBBC index panel.
     */
    public static int keypadMode = 1000;

    /**
     * Broker search rows, each a two-element array whose element 1 is the broker name that is
     * shown and then looked up in brokerCodeMap. SearchThread replaces the whole list through
     * setSearchResults, and message 12 then passes it to brokerAdapter.
     */
    public List<String[]> searchResults = new ArrayList<>();
    public WatchListAdapter stockAdapter;
    public BrokerStockListAdapter brokerAdapter;
    /**
     * Broker names with their group codes, read from MarketDataCache at the end of onCreate and
     * scanned by searchBrokersByName.
     */
    public List<BrokerNameData> brokerList;
    /**
     * Maps a broker display name to its code. Both broker searches fill it on SearchThread, and
     * selectBrokerByName reads it on the main thread.
     */
    public final Map<String, String> brokerCodeMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Column of field id "1" in the last header parsed by parseFieldIndexes; -1 when that header
     * has none.
     */
    public int codeIndex = -1;
    /**
     * True when the caller waits for a result: a choice is sent back through setResult, and
     * resetAndFinish closes the screen.
     */
    public boolean isFromQuoteOrRefresh = false;
    /**
     * Market tab index. It decides which tab starts selected, which market StockSearch searches,
     * which banner link loads and whether handleEditCode expands the code.
     */
    public int searchType = 0;
    /**
     * HK-only mode. It hides the market tabs, limits typed codes to 5 digits, shows only the HK
     * hot grid and reads the HK code history. The field starts true, but readIntentExtras
     * overwrites it whenever an intent exists.
     */
    public boolean isOnlyH = true;
    public boolean isDualQuote = false;
    public boolean isBroker = false;
    public boolean isTrade = false;
    /**
     * Set in onPause and cleared in onResume; SearchThread's loop stops once it reads true.
     */
    public boolean paused = false;
    /**
     * A new thread is created on every resume, and the current one is interrupted on pause.
     */
    private Thread searchThread;
    public boolean isWarrantCbbc = false;
    public String titleText;
    /**
     * Prefilled into the edit box in trade mode when it is greater than zero; it is -1 when the
     * extra is missing.
     */
    public int initialCode;
    public TabLayout.Tab hkTab;
    public TabLayout.Tab usTab;
    public TabLayout.Tab aShareTab;
    /**
     * Main-thread sink for background results. Message 11 shows stockList and 12 shows
     * searchResults. For 10001 (HK hot grid), 10002 (recent searches) and 10003 (US hot grid), obj
     * carries an ArrayList of QuoteData.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11: {
                    getStockAdapter().setStockList(stockList);
                    stockListView.setVisibility(View.VISIBLE);
                    break;
                }
                case 12: {
                    // Broker codes are shown in the rows only while the number pad (mode 1000) is
                    // active.
                    getBrokerAdapter().setCodeVisibility(getKeypadMode() == 1000);
                    getBrokerAdapter().setData(searchResults);
                    brokerListView.setVisibility(View.VISIBLE);
                    break;
                }
                case 10001:
                    hkHotAdapter.setData((ArrayList<QuoteData>) msg.obj);
                    break;
                case 10002: {
                    // The codes are set together with the data, from the same history that
                    // requestHistoryCodes read: HK history in HK-only mode, cn history otherwise.
                    recentSearchAdapter.setCodes(isOnlyH ? WatchlistManager.getHKCodeHistory() : WatchlistManager.cnCodeHistory);
                    recentSearchAdapter.setData((ArrayList<QuoteData>) msg.obj);
                    break;
                }
                case 10003:
                    usHotAdapter.setData((ArrayList<QuoteData>) msg.obj);
                    break;
            }
        }
    };
    /**
     * Set by switchKeypad and cleared by updateKeypadTabs, so the tab styling is redone once per
     * switch.
     */
    public boolean keypadRefreshPending = true;
    public InputMethodManager inputMethodManager;
    public LinearLayout keyboardIndexLayout;
    public TabLayout typeTab;
    public LinearLayout listviewLayout;
    public EditText popupEdit;
    public View popupClear;
    public ListView brokerListView;
    public ViewPagerListView stockListView;
    public LinearLayout keyboardLayout;
    public LinearLayout keypadLayout;

    public TextView indexTab;
    public TextView numTab;
    public TextView kbTab;

    /**
     * The keyword SearchThread is working on, and the one before it. When the two are equal, the
     * thread skips the search.
     */
    public String searchKeyword = "";
    public String lastKeyword = "";
    public LinearLayout keyboardTitle;
    /**
     * Keypad tab colours read from the theme in initColors. They stay 0 if reading the theme
     * threw.
     */
    public int activeBg;
    public int activeTxt;
    public int inactiveBg;
    public int inactiveTxt;
    public int appBg;
    public int listSelectBg;
    public static final List<String> usDefaultCodes = Arrays.asList("US.AAPL", "US.TSLA", "US.BABA", "US.AMZN", "US.META", "US.JD", "US.MSFT", "US.GOOG", "US.GE");

    /**
     * Name list for the A-share hot grid, rebuilt from each requestAShareStockNames reply.
     */
    public final ArrayList<QuoteData> stockNames = new ArrayList<>();

    public RecentSearchAdapter2 hkHotAdapter;
    public RecentSearchAdapter2 usHotAdapter;
    public RecentSearchAdapter2 shSzHotAdapter;
    public KeypadListAdapter recentSearchAdapter;
    public SearchCodeBannerAdView bannerAdView;
    /**
     * Every change requeues the full text for SearchThread. afterTextChanged then shows or hides
     * the clear button and the result panel.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            searchQueue.clear();
            searchQueue.add(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //not empty
            if (!TextUtils.isEmpty(popupEdit.getText().toString())) {
                popupClear.setVisibility(View.VISIBLE);
                listviewLayout.setVisibility(View.VISIBLE);
            } else {
                // On empty text, both result lists are emptied and the message for the active list
                // type is sent, so its adapter shows nothing; then the panel is hidden.
                stockList.clear();
                searchResults.clear();
                if (isBrokerMode()) {
                    getUiHandler().sendEmptyMessage(12);
                } else {
                    getUiHandler().sendEmptyMessage(11);
                }
                popupClear.setVisibility(View.GONE);
                listviewLayout.setVisibility(View.GONE);
            }
        }
    };

    public static int getKeypadMode() {
        return keypadMode;
    }

    private boolean isBrokerMode() {
        return isBroker;
    }

    private boolean isOnlyHMode() {
        return isOnlyH;
    }

    private boolean isTradeMode() {
        return isTrade;
    }

    private BlockingQueue<String> getPopupSearchQueue() {
        return searchQueue;
    }

    private InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    private Handler getUiHandler() {
        return uiHandler;
    }

    private EditText getPopupEdit() {
        return popupEdit;
    }

    private List<String[]> getSearchResults() {
        return searchResults;
    }

    private WatchListAdapter getStockAdapter() {
        return stockAdapter;
    }

    private BrokerStockListAdapter getBrokerAdapter() {
        return brokerAdapter;
    }

    private LinearLayout getKeyboardLayout() {
        return keyboardLayout;
    }

    private void setLastKeyword(String lastKeyword) {
        this.lastKeyword = lastKeyword;
    }

    private TabLayout.Tab getAShareTab() {
        return aShareTab;
    }

    private TabLayout.Tab getHkTab() {
        return hkTab;
    }

    private TabLayout.Tab getUsTab() {
        return usTab;
    }

    private int getSearchType2() {
        return searchType;
    }

    private void setSearchType(int type) {
        this.searchType = type;
    }

    @Override
    public void onClick(View v) {
        // Cancel always ends the activity: resetAndFinish finishes when isFromQuoteOrRefresh is
        // set, and this branch finishes in the other case.
        if (v.getId() == R.id.keyboard_cancel) {
            resetAndFinish();
            if (!isFromQuoteOrRefresh) {
                finish();
            }
        } else if (v.getId() == R.id.popup_clear) {
            popupEdit.setText("");
        } else if (v.getId() == R.id.keyboard_num) {
            // Ignored when the number pad is already active and on the US tab, which stays on the
            // system keyboard. Otherwise the typed text is cleared before the switch.
            if (getKeypadMode() != 1000 && getSearchType2() != 1) {
                popupEdit.setText("");
                switchKeypad(1000);
            }
        } else if (v.getId() == R.id.keyboard_kb) {
            // Text is cleared only on a real mode change, but switchKeypad still runs, so a keypad
            // panel hidden by scrolling comes back.
            if (getKeypadMode() != 1001) {
                popupEdit.setText("");
            }
            switchKeypad(1001);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before the views are wired, since the mode flags below decide which
        // views are shown and which adapters are created.
        readIntentExtras();
        setContentView(R.layout.activity_code_search);

        // edge-to-edge
        WindowInsetsUtil.setInsetForView(findViewById(R.id.main), WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.ime(),
                (param, safeInsetRect) -> {
                    // The root view gets margins equal to the combined system-bar, display-cutout
                    // and IME insets. The lambda returns Unit because the helper takes a Kotlin
                    // function.
                    param.topMargin = safeInsetRect.top;
                    param.leftMargin = safeInsetRect.left;
                    param.bottomMargin = safeInsetRect.bottom;
                    param.rightMargin = safeInsetRect.right;
                    return Unit.INSTANCE;
                });

        initColors();
        // Warrant/CBBC mode adds an index tab (mode 1002). Its panel offers two index codes, and a
        // tap on either returns that code at once through setResultCode and resetAndFinish.
        if (isWarrantCbbc) {
            indexTab = findViewById(R.id.keyboard_index);
            indexTab.setVisibility(View.VISIBLE);
            indexTab.setOnClickListener(v -> switchKeypad(1002));
            keyboardIndexLayout = findViewById(R.id.ll_keyboard_index);
            ViewGroup.LayoutParams params = keyboardIndexLayout.getLayoutParams();
            // The index panel takes a third of the screen height, the same as the number pad.
            params.height = CommonUtils.screenHeight / 3;
            TransTextView hsiIndex = findViewById(R.id.hsi_index);
            TransTextView hsceIndex = findViewById(R.id.hscei_index);
            hsiIndex.setOnClickListener(v -> {
                setResultCode("HSIS.HSI");
                resetAndFinish();
            });
            hsceIndex.setOnClickListener(v -> {
                setResultCode("HSIS.CEI");
                resetAndFinish();
            });
        } else {
            // keypadMode is static, so 1002 can be left over from an earlier warrant/CBBC screen.
            // Here no index panel exists, and mode 1002 would hide both the number pad and the
            // system keyboard, so the mode falls back to the number pad.
            if (getKeypadMode() == 1002) {
                keypadMode = 1000;
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ((DetectsSoftKeypadLinearLayout) findViewById(R.id.main)).setListener(this);

        //header
        TextView keyboardHeaderTitle = findViewById(R.id.keyboard_header_title);
        if (!StringUtil.isEmpty(titleText)) {
            keyboardHeaderTitle.setText(titleText);
        }
        View keyboardCancel = findViewById(R.id.keyboard_cancel);
        popupEdit = findViewById(R.id.popup_edit);
        popupClear = findViewById(R.id.popup_clear);

        //recent code search
        View header = LayoutInflater.from(this).inflate(R.layout.com_talrotia_keyboard_middle_list_header, null);
        TextView hotCodeTitle = header.findViewById(R.id.tv_hot_code_title);
        // The banner sits in the recent-list header; loadBannerAd shows it only to users who are
        // not logged in.
        bannerAdView = header.findViewById(R.id.bs_ad_banner_stock_search);
        loadBannerAd();

        ListView recentSearchList = findViewById(R.id.lv_recent_search);
        // The same header also carries the HK hot grid or the hot-code pager built below.
        recentSearchList.addHeaderView(header);
        // Taps in the recent list go through selectCode, the same path as a typed code; toasts
        // from the adapter use showToast.
        recentSearchAdapter = new KeypadListAdapter(this, listSelectBg, new KeypadListAdapter.OnKeypadActionListener() {
            @Override
            public void handleChangeCode(String code) {
                selectCode(code);
            }

            @Override
            public void toastMessage(String content, Drawable drawable) {
                showToast(content, drawable);
            }
        });
        recentSearchList.setAdapter(recentSearchAdapter);

        ListView brokerList = findViewById(R.id.lv_broker);
        View brokerHeader = LayoutInflater.from(this).inflate(R.layout.com_talrotia_keyboard_middle_broker_list_header, null);
        // A tap on a broker code in this list returns it through returnBrokerCode, setting the
        // result and, with isFromQuoteOrRefresh, closing the screen.
        BrokerCodeAdapter brokerAdapter = new BrokerCodeAdapter(this, new BrokerCodeAdapter.BrokerChangeListener() {
            @Override
            public void handleChangeBrokerCode(String brokerCode) {
                returnBrokerCode(brokerCode);
            }
        });
        brokerList.addHeaderView(brokerHeader);
        brokerList.setAdapter(brokerAdapter);

        typeTab = findViewById(R.id.popup_type_tab);
        typeTab.setTabMode(TabLayout.MODE_FIXED);
        // Game-server logins get only the HK tab, so usTab and aShareTab stay null there.
        if (LoginUtil.isGameServer()) {
            hkTab = typeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            typeTab.addTab(hkTab, true);
        } else {
            hkTab = typeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            usTab = typeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_us_title));
            aShareTab = typeTab.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_a_title));
            // searchType from the intent picks which of the three tabs starts selected.
            switch (searchType) {
                case 0: {
                    typeTab.addTab(hkTab, true);
                    typeTab.addTab(usTab);
                    typeTab.addTab(aShareTab);
                    break;
                }
                case 1: {
                    typeTab.addTab(hkTab);
                    typeTab.addTab(usTab, true);
                    typeTab.addTab(aShareTab);
                    break;
                }
                case 2: {
                    typeTab.addTab(hkTab);
                    typeTab.addTab(usTab);
                    typeTab.addTab(aShareTab, true);
                    break;
                }
            }
        }
        listviewLayout = findViewById(R.id.listview_layout);
        View resultStr = findViewById(R.id.resultStr);
        View resultStr1 = findViewById(R.id.resultStr_broker);
        stockListView = findViewById(R.id.popup_listview);
        brokerListView = findViewById(R.id.popup_listview1);
        // Market tabs and their divider are hidden in HK-only, broker and warrant/CBBC modes.
        if (isOnlyH || isBroker || isWarrantCbbc) {
            typeTab.setVisibility(View.GONE);
            findViewById(R.id.popup_type_tab_line).setVisibility(View.GONE);
        }
        // Broker mode uses brokerListView with BrokerStockListAdapter; every other mode uses
        // stockListView with WatchListAdapter. Only one of the two adapter fields is set, and
        // neither the text watcher nor SearchThread sends the handler message for the other list
        // in that mode.
        if (isBroker) {
            recentSearchList.setVisibility(View.GONE);
            // broker view behaviour
            this.brokerAdapter = new BrokerStockListAdapter(this);
            brokerListView.setEmptyView(resultStr1);
            brokerListView.setAdapter(this.brokerAdapter);
            resultStr1.setVisibility(View.GONE);
        } else {
            brokerList.setVisibility(View.GONE);
            // stock view behaviour
            stockAdapter = new WatchListAdapter(this, this::showToast);
            stockListView.setEmptyView(resultStr);
            stockListView.setAdapter(this.stockAdapter);
            resultStr.setVisibility(View.GONE);
        }
        keyboardTitle = findViewById(R.id.keyboard_title);
        numTab = findViewById(R.id.keyboard_num);
        kbTab = findViewById(R.id.keyboard_kb);
        keyboardLayout = findViewById(R.id.keyboard);
        keypadLayout = findViewById(R.id.keypad);
        ViewGroup.LayoutParams svParams = keypadLayout.getLayoutParams();
        // The number pad takes a third of the screen height.
        svParams.height = CommonUtils.screenHeight / 3;
        // HK-only mode shows a single HK hot grid in the header; other modes get the paged hot
        // lists from initHotCodeTabs.
        if (isOnlyH) {
            hotCodeTitle.setVisibility(View.VISIBLE);
            hotCodeTitle.setText(R.string.com_talrotia_keyboard_hhot);
            GridView hkGridView = header.findViewById(R.id.gv_hot_code);
            hkGridView.setVisibility(View.VISIBLE);
            hkHotAdapter = new RecentSearchAdapter2(this, CodeSearchActivity.this::selectCode);
            hkGridView.setAdapter(hkHotAdapter);
        } else {
            initHotCodeTabs(header);
        }
        Button keypad0 = findViewById(R.id.keyboard_0);
        Button keypad1 = findViewById(R.id.keyboard_1);
        Button keypad2 = findViewById(R.id.keyboard_2);
        Button keypad3 = findViewById(R.id.keyboard_3);
        Button keypad4 = findViewById(R.id.keyboard_4);
        Button keypad5 = findViewById(R.id.keyboard_5);
        Button keypad6 = findViewById(R.id.keyboard_6);
        Button keypad7 = findViewById(R.id.keyboard_7);
        Button keypad8 = findViewById(R.id.keyboard_8);
        Button keypad9 = findViewById(R.id.keyboard_9);
        Button keypad00 = findViewById(R.id.keyboard_00);
        LinearLayout keypadBack = findViewById(R.id.keyboard_back);
        Button confirm = findViewById(R.id.keyboard_search);
        keypad0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad9.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keypad00.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        keyboardCancel.setOnClickListener(this);
        popupEdit.setOnClickListener(this);
        popupClear.setOnClickListener(this);
        numTab.setOnClickListener(this);
        kbTab.setOnClickListener(this);
        typeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position becomes searchType. The US tab forces the system keyboard, and
                // other tabs keep the current mode.
                setSearchType(tab.getPosition());
                switchKeypad(getSearchType2() == 1 ? 1001 : getKeypadMode());
                // SearchThread copies searchKeyword into lastKeyword before it blocks in take().
                // Without this reset, the requeued unchanged text would equal lastKeyword, and no
                // search would run for the new market.
                setLastKeyword("");
                if (!TextUtils.isEmpty(getPopupEdit().getText().toString())) {
                    getPopupSearchQueue().clear();
                    getPopupSearchQueue().add(getPopupEdit().getText().toString());
                }
                // Each market has its own banner link, so the banner is reloaded on every tab
                // change.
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
                // Any scroll state other than idle (0) hides the keypad panel, and in keyboard
                // mode also the system keyboard. The same listener is set on all four lists below.
                if (scrollState != 0) {
                    getKeyboardLayout().setVisibility(View.GONE);
                    if (getKeypadMode() == 1001) {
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
        recentSearchList.setOnScrollListener(onScrollListener);
        brokerList.setOnScrollListener(onScrollListener);
        popupEdit.addTextChangedListener(textWatcher);
        // This replaces the listener set on popupEdit above. A tap shows or hides the system
        // keyboard to fit the mode, and switchKeypad runs only when scrolling has hidden the
        // keypad panel.
        popupEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getKeypadMode() == 1001) {
                    getInputMethodManager().showSoftInput(getPopupEdit(), InputMethodManager.SHOW_FORCED);
                } else {
                    getInputMethodManager().hideSoftInputFromWindow(getPopupEdit().getWindowToken(), 0);
                }

                if (getKeyboardLayout().getVisibility() == View.GONE) {
                    switchKeypad(getKeypadMode());
                }
            }
        });
        popupEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action picks the first result row. It returns true for that
                // action even when nothing could be chosen.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (isBrokerMode()) {
                        // In broker mode, the first row's name (element 1) is looked up in
                        // brokerCodeMap by selectBrokerByName.
                        if (getBrokerAdapter().getCount() > 0 && getBrokerAdapter().getItem(0).length >= 2) {
                            String brokerName = getBrokerAdapter().getItem(0)[1];
                            selectBrokerByName(brokerName);
                        }
                    } else if (isTradeMode()) {
                        // Trade mode prefers the first listed stock and falls back to the typed
                        // text, upper-cased; selectTradeCode then adds a US. prefix to a
                        // non-numeric symbol.
                        String code = getPopupEdit().getText().toString();
                        if (getStockAdapter().getCount() > 0) {
                            StockStruct stockInfo = (StockStruct) getStockAdapter().getStockList().get(0);
                            code = stockInfo.getCode();
                        }
                        if (!TextUtils.isEmpty(code)) {
                            code = code.toUpperCase();
                        }
                        if (!StringUtil.isEmpty(code)) {
                            selectCodeFromList(code);
                        }
                    } else {
                        // Other modes act only when at least one result is listed.
                        if (getStockAdapter().getCount() > 0) {
                            StockStruct stockInfo = (StockStruct) getStockAdapter().getStockList().get(0);
                            String code = stockInfo.getCode();
                            selectCodeFromList(code);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        stockListView.setOnItemClickListener((parent, view, position, id) -> {
            StockStruct stockInfo = (StockStruct) getStockAdapter().getStockList().get(position);
            String code = stockInfo.getCode();
            if (LoginUtil.isGameServer()) {
                // only plain HK codes can be chosen on the game server
                if (!TextUtils.isDigitsOnly(code.replace(".", "")) || code.length() == 6) {
                    return;
                }
            }
            selectCodeFromList(code);
        });
        brokerListView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows with fewer than two elements carry no name and are ignored.
            if (getBrokerAdapter().getItem(position).length >= 2) {
                String brokerName = getBrokerAdapter().getItem(position)[1];
                selectBrokerByName(brokerName);
            }
        });
        Button[] numBtns = {keypad0, keypad1, keypad2, keypad3, keypad4, keypad5, keypad6, keypad7, keypad8, keypad9};
        for (int i = 0; i < 10; ++i) {
            final int digit = i;
            numBtns[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Digits stop at 5 characters in HK-only mode and at 6 otherwise. The "00" key
                    // below stops one character earlier (4 or 5), so its two digits never go past
                    // the same limit. For example, in HK-only mode a text of length 4 accepts one
                    // more digit but not "00".
                    int maxLength = isOnlyHMode() ? 5 : 6;
                    if (getPopupEdit().getText().length() >= maxLength)
                        return;
                    getPopupEdit().append(String.valueOf(digit));
                }
            });
        }
        keypad00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int maxLength = isOnlyHMode() ? 4 : 5;
                if (getPopupEdit().getText().length() >= maxLength)
                    return;
                getPopupEdit().append("00");
            }
        });
        keypadBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection ends are ordered because a backward selection has its start after
                // its end. With no selection, the character before the cursor is deleted; with a
                // selection, the selected range is deleted. At the start of the text nothing
                // happens.
                int selectionStart = Math.min(getPopupEdit().getSelectionStart(), getPopupEdit().getSelectionEnd());
                int selectionEnd = Math.max(getPopupEdit().getSelectionStart(), getPopupEdit().getSelectionEnd());
                if (selectionStart == selectionEnd) {
                    if (selectionStart > 0) {
                        getPopupEdit().getText().delete(selectionStart - 1, selectionEnd);
                    }
                } else {
                    getPopupEdit().getText().delete(selectionStart, selectionEnd);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getPopupEdit() == null) {
                    return;
                }
                StockViewHelper.setGAevent("Quote", "Search_Option_codeStr");
                // Empty text shows the empty-code message. Text for which parseToLong returns -1
                // shows the invalid-code message instead. Both cases log the same event and select
                // nothing.
                if (getPopupEdit().length() <= 0) {
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_keyboard_emptycode));
                    StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
                    return;
                }
                if (StringUtil.parseToLong(getPopupEdit().getText().toString()) == -1) {
                    StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
                    StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                    return;
                }
                String code;
                // In broker mode, element 0 of the first result row is looked up in
                // MarketDataCache's broker child map, and the value found is returned as the
                // result. With no rows, the tap does nothing.
                if (isBrokerMode()) {
                    if (getSearchResults().isEmpty()) {
                        return;
                    }
                    String[] codes = getSearchResults().get(0);
                    String brokerName = codes[0];
                    code = MarketDataCache.getBrokerChildMap().get(brokerName);
                    returnBrokerCode(code);
                } else {
                    // Other modes expand the typed digits with handleEditCode, which does so only
                    // on the A-share tab. After selecting, they clear the box, which also empties
                    // the result lists through the text watcher.
                    code = handleEditCode(getPopupEdit().getText().toString());
                    if (!TextUtils.isEmpty(code)) {
                        selectCode(code);
                        getPopupEdit().setText("");
                    }
                }
            }
        });
        // Must be set before onResume starts SearchThread, whose name search iterates this list.
        this.brokerList = MarketDataCache.getBrokerNameList();
        CommonUtils.hideSoftInput(popupEdit);
        // The US tab always starts on the system keyboard; other tabs start in the last used
        // keypadMode.
        switchKeypad(getSearchType2() == 1 ? 1001 : keypadMode);

        // initialCode comes from an int extra, so leading zeros are not carried: 700 is prefilled
        // as "700". The cursor is placed at the end of the prefilled text.
        if (isTrade && initialCode > 0) {
            String keyStr = String.valueOf(initialCode);
            popupEdit.setText(keyStr);
            popupEdit.setSelection(keyStr.length());
        }
    }

    /**
     * Builds the hot-code pager in the recent-list header, with one page per market (only HK on
     * the game server). Each page is a grid backed by its own RecentSearchAdapter2, and paging
     * stays in step with the TabPagerStrip and the market TabLayout.
     */
    public final void initHotCodeTabs(View view) {
        hkHotAdapter = new RecentSearchAdapter2(this, CodeSearchActivity.this::selectCode);
        usHotAdapter = new RecentSearchAdapter2(this, CodeSearchActivity.this::selectCode);
        shSzHotAdapter = new RecentSearchAdapter2(this, CodeSearchActivity.this::selectCode);
        String[] titles = new String[]{CommonUtils.getString(R.string.com_talrotia_market_hk), CommonUtils.getString(R.string.com_talrotia_market_us), CommonUtils.getString(R.string.com_talrotia_market_sh_sz)};
        TabPagerStrip tabPagerStrip = findViewById(R.id.hot_tab);
        tabPagerStrip.setBackground(appBg);
        tabPagerStrip.setVisibility(View.VISIBLE);
        ViewPager viewPager = view.findViewById(R.id.hot_viewpager);
        viewPager.setVisibility(View.VISIBLE);
        // On the game server the strip's tabs are disabled and only the HK page is built.
        if (LoginUtil.isGameServer()) {
            tabPagerStrip.setTabEnable(false);
        }
        List<View> hotTabs = new ArrayList<>();
        int pageCount = LoginUtil.isGameServer() ? 1 : 3;
        for (int i = 0; i < pageCount; i++) {
            View pane = getLayoutInflater().inflate(R.layout.com_talrotia_keyboard_hotcode_viewpager_item, null);
            MyGridViewLine grid = pane.findViewById(R.id.gv_hot_code);
            grid.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            // Page order matches searchType: 0 HK, 1 US, 2 A-share.
            if (i == 0) {
                grid.setAdapter(hkHotAdapter);
            } else if (i == 1) {
                grid.setAdapter(usHotAdapter);
            } else {
                grid.setAdapter(shSzHotAdapter);
            }
            hotTabs.add(pane);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // Swiping the pager changes the market: the strip, searchType and keypad follow.
                // Selecting the matching TabLayout tab then runs onTabSelected, which requeues the
                // text and reloads the banner; a tab that is already selected only triggers
                // onTabReselected, which does nothing.
                tabPagerStrip.setCurrentItem(index);
                setSearchType(index);
                switchKeypad(getSearchType2() == 1 ? 1001 : getKeypadMode());
                switch (index) {
                    case 0:
                        getHkTab().select();
                        break;
                    case 1:
                        getUsTab().select();
                        break;
                    case 2:
                        getAShareTab().select();
                        break;
                }
            }
        });
        IndexPagerAdapter adapter = new IndexPagerAdapter(hotTabs);
        viewPager.setAdapter(adapter);
        // Fixed pager height of 50 + 21 + 31 + 10 + 2 = 114 dp, converted to pixels. It is applied
        // in a task posted to the main looper, so it runs after onCreate returns.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50 + 21 + 31 + 10 + 2, getResources().getDisplayMetrics());
        getUiHandler().post(() -> viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)));

        tabPagerStrip.setTitles(viewPager, titles);
        // The strip starts on the page for the intent's searchType.
        tabPagerStrip.setCurrentItem(searchType);
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused stops SearchThread's loop, and the interrupt ends a take() that is waiting.
        paused = true;
        if (searchThread != null) {
            searchThread.interrupt();
        }
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hot and history lists are requested again on every resume.
        refreshCodeLists();

        paused = false;
        // Started on every resume. onPause interrupts it, which ends a thread blocked in take().
        searchThread = new SearchThread(this);
        searchThread.start();
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            // In keyboard mode the system keyboard is shown after a 500 ms delay; on the number
            // pad it is hidden.
            if (keypadMode == 1001) {
                getUiHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getInputMethodManager().showSoftInput(getPopupEdit(), InputMethodManager.SHOW_FORCED);
                    }
                }, 500);
            } else {
                inputMethodManager.hideSoftInputFromWindow(popupEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reads the mode flags. Without an intent every field keeps its initial value, and for isOnlyH
     * that value is true; with an intent, a missing isOnlyH extra gives false.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.isFromQuoteOrRefresh = intent.getBooleanExtra("isFromQuoteOrRefresh", false);
            this.isOnlyH = intent.getBooleanExtra("isOnlyH", false);
            this.isDualQuote = intent.getBooleanExtra("isDualQuote", false);
            this.isBroker = intent.getBooleanExtra("isBroker", false);
            this.isTrade = intent.getBooleanExtra("isTrade", false);
            this.titleText = intent.getStringExtra("titleText");
            this.searchType = intent.getIntExtra("searchType", 0);
            this.initialCode = intent.getIntExtra("code", -1);
            this.isWarrantCbbc = intent.getBooleanExtra("isWarrantCBBC", false);
        }
    }

    /**
     * Clearing the text triggers the text watcher, which empties both result lists. This method
     * closes the activity only when isFromQuoteOrRefresh is set.
     */
    private void resetAndFinish() {
        if (this.popupEdit != null) {
            popupEdit.setText("");
        }
        hideKeyboard();
        TalroTiaToastManager.clear();

        if (isFromQuoteOrRefresh) {
            finish();
        }
    }

    public final void returnBrokerCode(String code) {
        setResultCode(code);
        resetAndFinish();
    }

    public final void selectBrokerByName(String brokerName) {
        StockViewHelper.setGAevent("Quote", "Search_Option_Keyword");
        // The name must come from an earlier broker search that filled brokerCodeMap; an unknown
        // name yields null, and null is passed on as the result code.
        returnBrokerCode(brokerCodeMap.get(brokerName));
    }

    public final void selectCodeFromList(String code) {
        StockViewHelper.setGAevent("Quote", "Search_Option_Keyword");
        selectCode(code);
    }

    /**
     * Parses the popularity reply: each entry of the "stock" array gives a code, and its name is
     * built from nametc, namesc and nameeng. A parse failure is logged, and message 10001 is still
     * sent with whatever entries were read before it, possibly none. The list goes only to the HK
     * hot grid.
     */
    public final void notifyHotCodeList(String response) {
        ArrayList<QuoteData> popularLists = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("stock");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.optJSONObject(i);
                    QuoteData q1 = new QuoteData(jsonObject.optString("code"));
                    q1.setName(CommonUtils.processCodeName(jsonObject.opt("nametc"), jsonObject.opt("namesc"), jsonObject.opt("nameeng")));
                    popularLists.add(q1);
                }
            }
        } catch (Exception e) {
            Logger2.w(e, "notifyHotCodeList failed");
        }

        Message msg = Message.obtain();
        msg.what = 10001;
        msg.obj = popularLists;
        getUiHandler().sendMessage(msg);
    }

    public final void initColors() {
        try {
            // Each of the six theme attributes falls back to white when it is not set. The
            // TypedArray is recycled after the last read.
            TypedArray ta = obtainStyledAttributes(
                    new int[]{
                            R.attr.com_talrotia_keypad_active_bg,
                            R.attr.com_talrotia_keypad_active_txt,
                            R.attr.com_talrotia_keypad_inactive_bg,
                            R.attr.com_talrotia_keypad_inactive_txt,
                            R.attr.com_talrotia_app_bg,
                            R.attr.com_talrotia_keypad_listselect_bg
                    }
            );
            activeBg = ta.getColor(0, Color.WHITE);
            activeTxt = ta.getColor(1, Color.WHITE);
            inactiveBg = ta.getColor(2, Color.WHITE);
            inactiveTxt = ta.getColor(3, Color.WHITE);
            appBg = ta.getColor(4, Color.WHITE);
            listSelectBg = ta.getColor(5, Color.WHITE);
            ta.recycle();
        } catch (Exception e) {
            Logger2.w(e, "initColor failed");
        }
    }

    public final void refreshCodeLists() {
        // History lookups do not wait for the default-code requests; each reply arrives on its
        // own.
        requestDefaultCodes();
        requestHistoryCodes();
    }

    public final void switchKeypad(int keypadMode) {
        // The flag is set before updateKeypadTabs, so that call restyles the tabs once for the new
        // mode.
        keypadRefreshPending = true;
        if (keypadMode == 1001) {
            getInputMethodManager().showSoftInput(getPopupEdit(), InputMethodManager.SHOW_FORCED);
        } else {
            getInputMethodManager().hideSoftInputFromWindow(getPopupEdit().getWindowToken(), 0);
        }

        keyboardLayout.setVisibility(View.VISIBLE);
        // The keypad title row is hidden on the US tab.
        keyboardTitle.setVisibility(getSearchType2() == 1 ? View.GONE : View.VISIBLE);
        // Stored in the static field, so the next search screen also starts in this mode.
        CodeSearchActivity.keypadMode = keypadMode;
        updateKeypadTabs();
    }

    /**
     * Restyles only while keypadRefreshPending is set and clears it, so further calls do nothing
     * until the next switchKeypad. Mode 1000 shows the number pad, 1001 hides it for the system
     * keyboard, and 1002 shows the index panel when it exists. The active tab gets activeBg, bold
     * text and activeTxt; the others get the inactive colours.
     */
    public final void updateKeypadTabs() {
        if (keypadRefreshPending) {
            keypadRefreshPending = false;
            switch (getKeypadMode()) {
                case 1000: {
                    keypadLayout.setVisibility(View.VISIBLE);
                    numTab.setBackgroundColor(activeBg);
                    numTab.setTypeface(null, Typeface.BOLD);
                    numTab.setTextColor(activeTxt);
                    kbTab.setBackgroundColor(inactiveBg);
                    kbTab.setTypeface(null, Typeface.NORMAL);
                    kbTab.setTextColor(inactiveTxt);
                    if (isWarrantCbbc) {
                        keyboardIndexLayout.setVisibility(View.GONE);
                        indexTab.setBackgroundColor(inactiveBg);
                        indexTab.setTypeface(null, Typeface.NORMAL);
                        indexTab.setTextColor(inactiveTxt);
                    }
                    break;
                }
                case 1001: {
                    keypadLayout.setVisibility(View.GONE);
                    numTab.setBackgroundColor(inactiveBg);
                    numTab.setTypeface(null, Typeface.NORMAL);
                    numTab.setTextColor(inactiveTxt);
                    kbTab.setBackgroundColor(activeBg);
                    kbTab.setTypeface(null, Typeface.BOLD);
                    kbTab.setTextColor(activeTxt);
                    if (isWarrantCbbc) {
                        keyboardIndexLayout.setVisibility(View.GONE);
                        indexTab.setBackgroundColor(inactiveBg);
                        indexTab.setTypeface(null, Typeface.NORMAL);
                        indexTab.setTextColor(inactiveTxt);
                    }
                    break;
                }
                case 1002: { //index
                    if (isWarrantCbbc) {
                        keyboardIndexLayout.setVisibility(View.VISIBLE);
                        indexTab.setBackgroundColor(activeBg);
                        indexTab.setTypeface(null, Typeface.BOLD);
                        indexTab.setTextColor(activeTxt);
                    }
                    keypadLayout.setVisibility(View.GONE);
                    numTab.setBackgroundColor(inactiveBg);
                    numTab.setTypeface(null, Typeface.NORMAL);
                    numTab.setTextColor(inactiveTxt);
                    kbTab.setBackgroundColor(inactiveBg);
                    kbTab.setTypeface(null, Typeface.NORMAL);
                    kbTab.setTextColor(inactiveTxt);
                    break;
                }
            }
        }
    }

    public final String handleEditCode(String code) { //to get full code
        String tmp;
        String SH = "6";
        String SZ = "3";
        // Only on the A-share tab with fewer than 6 characters; any other input is returned
        // unchanged.
        if (getSearchType2() == 2 && code.length() < 6) {
            try {
                // The int round trip strips leading zeros: "01318" becomes "1318".
                code = String.valueOf(StringUtil.parseToInt(code, 0));
            } catch (NumberFormatException e) {
                Logger2.w(e, "handleEditCode failed");
            }
            // A value of "0" is returned as it is, without padding.
            if ("0".equals(code)) {
                return code;
            }
            tmp = code;

            StringBuilder SHCode = new StringBuilder(tmp);
            StringBuilder SZCode = new StringBuilder(tmp);

            StringBuilder sb2 = new StringBuilder(tmp);
            int len = tmp.length();
            // Example for "1318": the plain candidate is padded to 6 digits, "001318". The SZ
            // candidate is padded to 5 digits and prefixed with "3", "301318". The SH candidate is
            // prefixed with "6", "601318".
            if (len < 6) {
                for (int i = 0; i < 6 - len; i++) {
                    sb2.insert(0, "0");
                }
                for (int i = 0; i < 5 - len; i++) {
                    SZCode.insert(0, "0");
                }
                SZCode.insert(0, SZ);
                for (int i = 0; i < 5 - len; i++) {
                    SHCode.insert(0, "0");
                }
                SHCode.insert(0, SH);
            }

            // get sz code
            if (MarketDataCache.getAShareSzCodeList().isEmpty()) {
                return sb2.toString();
            } else {
                if (CommonUtils.checkCodeValid(sb2.toString()) == 2) {
                    return sb2.toString();
                } else if (CommonUtils.checkCodeValid(SZCode.toString()) == 2) {
                    return SZCode.toString();
                }
                code = SHCode.toString();
            }

        }
        return code;
    }

    public final void selectCode(String code) {
        if (isTrade) {
            selectTradeCode(code);
        } else {
            // validateCode returns true when it has refused the code and shown a message; only
            // false lets the code through.
            if (!validateCode(code)) {
                if (!isBroker) {
                    int len = code.length();
                    // A 6-digit code found in an A-share list gains an SH. or SZ. prefix, with SH
                    // checked first; other codes pass unchanged. Broker mode skips this.
                    if (len == 6) {
                        boolean isAShareSh = MarketDataCache.isAShareShCode(code);
                        boolean isAshareSz = MarketDataCache.isAShareSzCode(code);
                        if (isAShareSh) {
                            code = "SH." + code;
                        } else if (isAshareSz) {
                            code = "SZ." + code;
                        }
                    }
                }
                if (isFromQuoteOrRefresh) {
                    setResultCode(code);
                    resetAndFinish();
                } else {
                    finish();
                    CommonUtils.setSearchCode(code);
                    QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
                    StockViewHelper.startCommonAct(1);
                }
            } else {
                StockViewHelper.setGAevent("Quote", "FN_Quote_ChgCode");
            }

        }

    }

    public final void selectTradeCode(String code) {
        // Codes for which parseToInt does not return -1 are treated as numeric. A 6-digit numeric
        // code found in an A-share list gains SH. or SZ., and other numeric codes stay as typed.
        if (StringUtil.parseToInt(code) != -1) {
            int len = code.length();
            if (len == 6) {
                boolean isAShareSh = MarketDataCache.isAShareShCode(code);
                boolean isAshareSz = MarketDataCache.isAShareSzCode(code);
                if (isAShareSh) {
                    code = "SH." + code;
                } else if (isAshareSz) {
                    code = "SZ." + code;
                }
            }
        } else {
            // Anything else without an SZ., SH. or US. prefix is taken as a US symbol: "AAPL"
            // becomes "US.AAPL".
            if (!code.startsWith("SZ.") && !code.startsWith("SH.") && !code.startsWith("US.")) {
                code = "US." + code;
            }
        }
        // The result is set even when resetAndFinish does not close the screen.
        setResultCode(code);
        resetAndFinish();
    }

    public final void setResultCode(String fullCode) {
        // The caller reads the chosen code from the "code" extra, with result code 10000.
        Intent intent = new Intent();
        intent.putExtra("code", fullCode);
        setResult(10000, intent);
    }

    /**
     * Returns true when the code is refused, after showing the reason, and false when it may be
     * used. US codes always pass. A 6-digit code passes when it is listed as an SH or SZ A-share,
     * or while either A-share list is still empty; otherwise it is refused.
     */
    public final boolean validateCode(String code) {
        if (MarketDataCache.isUsCode(code)) {
            return false;
        }

        if (code.length() == 6) {
            if (MarketDataCache.isAShareShCode(code) || MarketDataCache.isAShareSzCode(code) || //A share stock
                    MarketDataCache.getAShareShCodeList().isEmpty() || MarketDataCache.getAShareSzCodeList().isEmpty()) {
                return false;
            }
            StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
            return true;
        }

        // Without a valid stock type map, the remaining checks are skipped and the code passes.
        if (!MarketDataCache.isValidStockTypeMap()) {
            return false;
        }
        // HK-only mode refuses codes longer than 5 characters or typed -1 by checkCodeValid; in
        // other modes a code typed -1 is refused.
        if (isOnlyH && (code.length() > 5 || (CommonUtils.checkCodeValid(code) == -1))) {
            StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_hk_code_error));
            return true;
        } else if (CommonUtils.checkCodeValid(code) == -1) {
            StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
            return true;
        } else if (isDualQuote) {
            if (ConfigurationUtils.isShQuoteTypeSs() || ConfigurationUtils.isSzQuoteTypeSs()) {
                if (CommonUtils.checkCodeValid(code) == 1) {
                    if (!ConfigurationUtils.isShQuoteTypeSs()) {
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_SH_streamingright));
                        return true;
                    }
                } else if (CommonUtils.checkCodeValid(code) == 2) {
                    if (!ConfigurationUtils.isSzQuoteTypeSs()) {
                        StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_SZ_streamingright));
                        return true;
                    }
                }
            } else if (CommonUtils.checkCodeValid(code) == 1 || CommonUtils.checkCodeValid(code) == 2) {
                StockViewHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_streamingright));
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a name-lookup reply into QuoteData items and posts them to uiHandler as msgType. Reply
     * element 2 is the field-id header, and elements 3 onward are CSV rows. Elements 0 and 1 are
     * not added to retList.
     */
    public final void handleQuoteResponse(String codes, List<String> response, int msgType) {
        if (response == null || response.isEmpty()) {
            return;
        }
        Vector<String> retList = new Vector<>();

        // Placeholder that puts the header at retList index 1 and the rows from index 2. For
        // example, a reply of 5 lines gives a retList of 4: the header is reply[2], and the rows
        // are reply[3] and reply[4].
        retList.add("1,1,1");
        for (int i = 0; i < response.size(); i++) {
            switch (i) {
                case 0:
                    String array = response.get(i);
                    break;
                case 1:
                    String retStr = response.get(1);
                    break;
                default:
                    retList.add(response.get(i));//value-part
            }
        }

        // A header alone runs the row loop zero times, so no message is sent.
        if (retList.size() > 1) {
            Vector<String> fields = parseFieldIndexes(retList.get(1));
            QuoteQueue result = new QuoteQueue();
            for (int i = 2; i < retList.size(); i++) { //skip line0 and line1
                String value = retList.get(i);
                try {
                    String[] blocks = StringUtil.buildCsvArray(value);
                    // codeIndex comes from the header just parsed. A row too short for it, or a
                    // header without field "1" (index -1), throws, and the catch skips that row.
                    QuoteStruct quoteStruct = buildQuoteStruct(blocks[codeIndex], fields, blocks);

                    //format newest struct
                    app.quote.QuoteFormatter.getInstance().formatStruct(codes, quoteStruct);
                    result.addStruct(quoteStruct);
                } catch (Exception e) {
                    Logger2.w(e, "handleResponse failed");
                }
            }

            if (result.size() > 0) {
                List<QuoteStruct> lists = result.getQueue();
                List<QuoteData> popularLists = new ArrayList<>();
                for (QuoteStruct quoteStruct : lists) {
                    String code = quoteStruct.getCode();
                    Map<String, Object> vMap = quoteStruct.getFieldValueMap();
                    // Rows without a code are dropped, so the posted list may be shorter than the
                    // rows.
                    if (code == null || TextUtils.isEmpty(code)) {
                        continue;
                    }
                    QuoteData q1 = new QuoteData(code);
                    // US names come from field 4 alone. Other codes combine fields 2, 3 and 4
                    // through processCodeName, in the same order notifyHotCodeList passes nametc,
                    // namesc and nameeng.
                    if (code.startsWith("US")) {
                        if (vMap.containsKey("4")) {
                            String js = "" + vMap.get("4");
                            if (!TextUtils.isEmpty(js)) {
                                q1.setName(js);
                            }
                        }
                    } else {
                        if (vMap.containsKey("2") || vMap.containsKey("3") || vMap.containsKey("4")) {
                            String stockName = CommonUtils.processCodeName(vMap.get("2"), vMap.get("3"), vMap.get("4"));
                            if (!TextUtils.isEmpty(stockName)) {
                                q1.setName(stockName);
                            }
                        }
                    }

                    popularLists.add(q1);
                }

                // Sent only when at least one row was parsed; an empty name leaves QuoteData
                // without one.
                Message msg = Message.obtain();
                msg.what = msgType;
                msg.obj = popularLists;
                getUiHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Splits the header on commas, keeping every id in order, and records in codeIndex the last
     * position holding "1". For example, "1,2,3,4" gives codeIndex 0, and "2,3" gives -1.
     */
    public final Vector<String> parseFieldIndexes(String fieldIdList) {
        String[] idArray = fieldIdList.split(",");
        codeIndex = -1;
        Vector<String> fieldIds = new Vector<>(idArray.length);
        for (int i = 0; i < idArray.length; ++i) {
            if (idArray[i].equals("1")) {
                codeIndex = i;
            }
            fieldIds.add(idArray[i]);
        }
        return fieldIds;
    }

    /**
     * Each field id i gets blocks[i] as a non-snapshot FieldValue. A row with fewer blocks than
     * field ids throws ArrayIndexOutOfBoundsException to the caller.
     */
    public final synchronized QuoteStruct buildQuoteStruct(String code, Vector<String> fieldIds, String[] blocks) {
        // create stock code
        QuoteStruct quoteStruct = new QuoteStruct(code);

        Map<String, Object> vMap = quoteStruct.getFieldValueMap();
        Map<String, Map<String, Integer>> mFillFieldMap = CommonUtils.specialFieldCounts.get(code);
        // process field
        for (int i = 0; i < fieldIds.size(); i++) {
            String strFieldId = fieldIds.get(i);
            FieldValue quoteField = new FieldValue(strFieldId);
            quoteField.setValue(blocks[i]); //value
            quoteField.setSnapshot(false);
            // A field listed in specialFieldCounts for this code is also appended to the list under each
            // mapped key.
            if ((mFillFieldMap != null) && mFillFieldMap.containsKey(strFieldId)) {
                // quoteField is filled field
                Map<String, Integer> temp = mFillFieldMap.get(strFieldId);
                if (temp != null) {
                    List<String> codes = new ArrayList<>(temp.keySet());
                    if (!codes.isEmpty()) {
                        for (int j = 0; j < codes.size(); j++) {
                            FieldRecordList oldQuoteFList = (FieldRecordList) vMap.get(codes.get(j));
                            if (oldQuoteFList == null) {
                                oldQuoteFList = new FieldRecordList();
                            }
                            oldQuoteFList.add(quoteField);
                            try {
                                vMap.put(codes.get(j), oldQuoteFList);
                            } catch (Exception e) {
                                Logger2.w(e, "construct failed");
                            }
                        }
                    }
                }
            }

            // Each field also always gets a fresh one-item list under its own id, put after any
            // special-key appends.
            FieldRecordList oldQuoteFList = new FieldRecordList();
            oldQuoteFList.add(quoteField);
            vMap.put(fieldIds.get(i), oldQuoteFList);
        }
        return quoteStruct;
    }

    public final void requestDefaultCodes() {
        // HK-only mode requests only the popularity list; other modes also request names for the
        // fixed A-share and US codes.
        requestPopularCodes();
        if (isOnlyH) {
            return;
        }
        requestAShareStockNames();
        requestUsStockNames();
    }

    public final void requestHistoryCodes() {
        List<String> hkCodes = new ArrayList<>();
        List<String> usCodes = new ArrayList<>();
        List<String> codes;
        if (isOnlyH) {
            // Works on a copy of the history list.
            codes = new ArrayList<>(WatchlistManager.getHKCodeHistory());
        } else {
            codes = new ArrayList<>(WatchlistManager.cnCodeHistory);
        }

        for (String code : codes) {
            // Codes starting with US. go to the US name service; all others go to the general one.
            if (code.startsWith("US.")) {
                usCodes.add(code);
            } else {
                hkCodes.add(code);
            }
        }

        // Each non-empty group sends its own request, so a mixed history yields two 10002
        // messages, each carrying only its own group's QuoteData.
        if (!hkCodes.isEmpty()) {
            String codesString = QuoteUtils.convertToString(hkCodes);
            DataRequests.requestStockName((response) -> handleQuoteResponse(codesString, response, 10002), null, codesString);
        }

        if (!usCodes.isEmpty()) {
            String codesString = QuoteUtils.convertToString(usCodes);
            DataRequests.requestUSStockName((response) -> handleQuoteResponse(codesString, response, 10002), codesString);
        }
    }

    public final void requestPopularCodes() {
        // The popularity reply goes to notifyHotCodeList; errors are ignored.
        DataRequests.requestPopularityList((t) -> notifyHotCodeList(t), (ve) -> {
        });
    }

    public final void requestAShareStockNames() {
        if (aShareDefaultCodes.isEmpty()) {
            return;
        }
        String codesString = QuoteUtils.convertToString(aShareDefaultCodes);
        DataRequests.requestStockName((response) -> {
            if (!response.isEmpty()) {
                stockNames.clear();
                for (String stock : response) {
                    // Each reply line is expected as "code|name"; lines that do not split into
                    // exactly two parts are skipped. The adapter is set directly in the callback,
                    // not through uiHandler.
                    String[] parts = stock.split("\\|");
                    if (parts.length == 2) {
                        String code = parts[0];
                        String name = parts[1];
                        QuoteData data = new QuoteData(code);
                        data.setName(name);
                        stockNames.add(data);
                    }
                }
                shSzHotAdapter.setData(stockNames);
            }
        }, codesString);
    }

    public final void requestUsStockNames() {
        if (usDefaultCodes.isEmpty()) {
            return;
        }
        String codesString = QuoteUtils.convertToString(usDefaultCodes);
        DataRequests.requestUSStockName(response -> handleQuoteResponse(codesString, response, 10003), codesString);
    }

    /**
     * Substring match on the keys of the broker child map: searching "12" matches keys "1203" and
     * "3120". Each match adds a row [key, group name] and maps the group name to the child map's
     * value in brokerCodeMap. Rows are sorted by key as strings.
     */
    public final List<String[]> searchBrokersByCode(String searchCode) {
        List<String[]> searchList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        Map<String, String> brokerNamesMap = new HashMap<>();
        Map<String, String> map = MarketDataCache.getBrokerChildMap();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.contains(searchCode)) {
                keyList.add(key);
                BrokerSrchStruct brokerGroupName = (BrokerSrchStruct) MarketDataCache.getBrokerNamesGroupMap().get(value);
                String name = CommonUtils.processCodeName(brokerGroupName.getTcName(), brokerGroupName.getScName(), brokerGroupName.getEngName());
                brokerNamesMap.put(key, name);
                brokerCodeMap.put(name, value);
            }
        }
        Collections.sort(keyList);
        for (String key : keyList) {
            String[] arr = new String[2];
            arr[0] = key;
            arr[1] = brokerNamesMap.get(key);
            searchList.add(arr);
        }
        return searchList;
    }

    /**
     * Upper-cases the text and asks MarketDataCache for matching group codes. It then keeps the
     * brokers in brokerList whose group code is among them and sorts their names with
     * CollatorSorter for the app language. Rows are [code, name].
     */
    public final List<String[]> searchBrokersByName(String searchText) {
        List<String[]> searchList = new ArrayList<>();
        String upperText = searchText.toUpperCase();
        List<String> tempList = new ArrayList<>();
        List<String> keys = new ArrayList<>(MarketDataCache.searchBrokerCodeByName(upperText));
        for (BrokerNameData brokerInfo : brokerList) {
            String code = brokerInfo.getGroupCode();
            if (null != code && keys.contains(code)) {
                brokerCodeMap.put(brokerInfo.getName(), code);
                tempList.add(brokerInfo.getName());
            }
        }
        tempList = CommonUtils.getArrayToList(new CollatorSorter(SettingLibHelper.globalLan).doSort(CommonUtils.getListToArray(tempList)));
        for (String name : tempList) {
            String code = brokerCodeMap.get(name);
            String[] array = new String[2];
            array[0] = code;
            array[1] = name;
            searchList.add(array);
        }
        return searchList;
    }

    public final void loadBannerAd() {

        // Only users who are not logged in see the banner. The link depends on searchType, and any
        // value outside 0 to 2 hides the banner. Exceptions while loading are logged.
        if (!AppFacade.isLoginOn()) {
            try {
                String url = "";
                int type = searchType;
                if(type == 0) {
                    url = BSAdAPI.getQuoteSearchHkBannerAdLink();
                }
                else if(type == 1) {
                    url = BSAdAPI.getQuoteSearchUsBannerAdLink();
                }
                else if(type == 2) {
                    url = BSAdAPI.getQuoteSearchShSzBannerAdLink();
                }
                else {
                    bannerAdView.setVisibility(View.GONE);
                    return;
                }
                bannerAdView.setVisibility(View.VISIBLE);
                this.bannerAdView.loadUrl(url);
            } catch (Exception e) {
                Logger2.w(e, "loadBannerAd failed");
            }
        } else {
            bannerAdView.setVisibility(View.GONE);
        }
    }

    public final void showToast(String content, Drawable drawable) {
        new TalroTiaCustomToast(this).setText(content).setDrawable(drawable).setTint(Color.WHITE).show();
    }

    /**
     * Static bridges through which SearchThread reaches this activity's private state; most
     * forward to the private member of the same name.
     */
    public static void setKeypadModeFor(CodeSearchActivity activity, int mode) {
        activity.switchKeypad(mode);
    }

    public static List runBrokerNameSearch(CodeSearchActivity activity, String brokerName) {
        return activity.searchBrokersByName(brokerName);
    }

    public static List runBrokerCodeSearch(CodeSearchActivity activity, String brokerCode) {
        return activity.searchBrokersByCode(brokerCode);
    }

    public static void showToastFor(CodeSearchActivity activity, String content, Drawable icon) {
        activity.showToast(content, icon);
    }

    public static WatchListAdapter getStockAdapter(CodeSearchActivity activity) {
        return activity.getStockAdapter();
    }

    public static BrokerStockListAdapter getBrokerAdapter(CodeSearchActivity activity) {
        return activity.getBrokerAdapter();
    }

    public static String getSearchKeyword(CodeSearchActivity activity) {
        return activity.searchKeyword;
    }

    public static void setSearchKeyword(CodeSearchActivity activity, String searchKeyword) {
        activity.searchKeyword = searchKeyword;
    }

    public static String getLastKeyword(CodeSearchActivity activity) {
        return activity.lastKeyword;
    }

    public static void setLastKeyword(CodeSearchActivity activity, String lastKeyword) {
        activity.setLastKeyword(lastKeyword);
    }

    public static BlockingQueue getSearchQueue(CodeSearchActivity activity) {
        return activity.getPopupSearchQueue();
    }

    public static boolean isBrokerMode(CodeSearchActivity activity) {
        return activity.isBrokerMode();
    }

    public static boolean isOnlyHMode(CodeSearchActivity activity) {
        return activity.isOnlyHMode();
    }

    public static Handler getUiHandler(CodeSearchActivity activity) {
        return activity.getUiHandler();
    }

    public static boolean isPaused(CodeSearchActivity activity) {
        return activity.paused;
    }

    /**
     * Returns the live Vector; SearchThread's callback clears and refills it in place.
     */
    public static Vector getStockList2(CodeSearchActivity activity) {
        return activity.stockList;
    }

    public static boolean isTradeMode(CodeSearchActivity activity) {
        return activity.isTradeMode();
    }

    public static void selectBrokerByNameFor(CodeSearchActivity codeSearchActivity, String brokerName) {
        codeSearchActivity.selectBrokerByName(brokerName);
    }

    public static void selectCodeFromListFor(CodeSearchActivity activity, String code) {
        activity.selectCodeFromList(code);
    }

    public static EditText getPopupEdit(CodeSearchActivity activity) {
        return activity.getPopupEdit();
    }

    public static String handleEditCodeFor(CodeSearchActivity activity, String code) {
        return activity.handleEditCode(code);
    }

    public static void selectCodeFor(CodeSearchActivity activity, String code) {
        activity.selectCode(code);
    }

    public static List getSearchResults(CodeSearchActivity activity) {
        return activity.getSearchResults();
    }

    /**
     * Replaces the list reference; message 12 reads whichever list is current when it runs.
     */
    public static void setSearchResults(CodeSearchActivity activity, List list) {
        activity.searchResults = list;
    }

    public static InputMethodManager getInputMethodManager(CodeSearchActivity activity) {
        return activity.getInputMethodManager();
    }

    public static LinearLayout getKeyboardLayout(CodeSearchActivity activity) {
        return activity.getKeyboardLayout();
    }

    public static LinearLayout getListviewLayout(CodeSearchActivity activity) {
        return activity.listviewLayout;
    }

    public static void hideKeyboardFor(CodeSearchActivity activity) {
        activity.hideKeyboard();
    }

    public static void reloadBannerAd(CodeSearchActivity activity) {
        activity.loadBannerAd();
    }

    public static int getSearchType(CodeSearchActivity activity) {
        return activity.getSearchType2();
    }

    public static void setSearchType(CodeSearchActivity activity, int searchType) {
        activity.setSearchType(searchType);
    }

    public static TabLayout.Tab getAShareTab(CodeSearchActivity activity) {
        return activity.getAShareTab();
    }

    public static TabLayout.Tab getHkTab(CodeSearchActivity activity) {
        return activity.getHkTab();
    }

    public static TabLayout.Tab getUsTab(CodeSearchActivity activity) {
        return activity.getUsTab();
    }

    public static void returnBrokerCode(CodeSearchActivity activity, String code) {
        activity.returnBrokerCode(code);
    }

    public static RecentSearchAdapter2 getHkHotAdapter(CodeSearchActivity activity) {
        return activity.hkHotAdapter;
    }

    public static RecentSearchAdapter2 getUsHotAdapter(CodeSearchActivity activity) {
        return activity.usHotAdapter;
    }

    public static KeypadListAdapter getRecentSearchAdapter(CodeSearchActivity activity) {
        return activity.recentSearchAdapter;
    }

    public static ListView getBrokerListView(CodeSearchActivity activity) {
        return activity.brokerListView;
    }

    public static ViewPagerListView getStockListView(CodeSearchActivity activity) {
        return activity.stockListView;
    }

    public static View getPopupClear(CodeSearchActivity activity) {
        return activity.popupClear;
    }

    public final void hideKeyboard() {
        getInputMethodManager().hideSoftInputFromWindow(popupEdit.getWindowToken(), 0);
    }

    @Override
    public void onSoftKeyboardShown(boolean visible) {
        // Called by the root layout when the system keyboard shows or hides. It updates the tabs
        // only when the keyboard state matches the mode (shown in 1001, hidden otherwise), and
        // updateKeypadTabs itself acts only after a switchKeypad.
        if (visible && getKeypadMode() == 1001 || !visible && getKeypadMode() != 1001) {
            updateKeypadTabs();
        }
    }
}
