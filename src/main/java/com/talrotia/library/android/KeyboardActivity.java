/*
 * Runs a stock or broker code search screen with an in-layout numeric keypad, the system soft
 * keyboard for letters, and market tabs for HK, US and A-share codes. Text typed into searchEdit
 * is pushed by a TextWatcher into a one-slot blocking queue; a background thread started in
 * onResume takes the newest text, searches either StockFormatter or the local broker tables, and
 * posts a message to the main-thread handler, which hands the results to the list adapters. Hot
 * and recent code lists are filled by network requests whose responses are parsed into StockEntry
 * lists and delivered through the same handler. Picking a result either returns the code through
 * setResult or opens a quote page, depending on the Intent flags read in readIntent. The keypad
 * mode is a static field, so the last mode used carries over to the next time the screen opens.
 */
package com.talrotia.library.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorravio.android.talrotia.R;
import com.talrotia.android.iq.util.AppConfig;
import com.talrotia.library.android.adapter.BrokerResultAdapter;
import com.talrotia.library.android.adapter.StockResultAdapter;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.MyGridViewLine;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.viewpager.ViewPagerListView;
import com.talrotia.library.external.struct.StockEntry;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseActivity;
import com.talrotia.library.mq.quote.cnapp.QuoteUtils;
import com.talrotia.library.mq.watchlist.TiSettingView;
import app.quote.DataRequests;
import com.talrotia.library.storage.StructFormatter;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.utilities.LanguageSorter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;
import com.google.android.material.tabs.TabLayout;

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

import pageradapter.ViewListPagerAdapter;
import app.futures.data.FieldRecordList;
import app.futures.data.FieldValue;
import quotedata.StockItem;
import stockcode.StockCodeRegistry;
import stockinfo.StockNameInfo;
import stocksearch.StockFormatter;
import voice.VoiceFlags;

/**
 * Listens to clicks on the cancel, clear, voice and mode tab views, routed by view id in onClick,
 * and to soft keyboard visibility reports from DetectsSoftKeypadLinearLayout, which decide when
 * refreshKeyboardPanel repaints the mode tabs.
 */
@SuppressLint("InflateParams")
public class KeyboardActivity extends BaseActivity implements OnClickListener,
        DetectsSoftKeypadLinearLayout.SoftKeypadListener {
    /**
     * NUMERIC shows the in-layout keypad, LETTER relies on the system soft keyboard, and INDEX
     * shows the HSI and CEI shortcut panel, whose views are only bound when isWarrantCbbc is set.
     */
    private static final int KEYPAD_MODE_NUMERIC = 1000;
    private static final int KEYPAD_MODE_LETTER = 1001;
    private static final int KEYPAD_MODE_INDEX = 1002;
    /**
     * These values double as tab positions and pager page indexes, because searchType is assigned
     * straight from tab.getPosition() and onPageSelected; the tabs and pages must be added in this
     * order.
     */
    private static final int CODE_HK = 0;
    private static final int CODE_US = 1;
    private static final int CODE_A = 2;
    // results of CommonUtils.checkCodeValid
    private static final int QUOTE_TYPE_ERR = -1;
    /**
     * Both SH and SZ count as A-share in addToWatchList and padCode, while US codes are tested
     * separately with StockCodeRegistry.isUSCode in validateCode.
     */
    private static final int QUOTE_TYPE_HK = 0;
    private static final int QUOTE_TYPE_SH = 1;
    private static final int QUOTE_TYPE_SZ = 2;
    private static final int QUOTE_TYPE_US = 3;
    // handler messages
    private static final int MSG_STOCK_SEARCH_FINISH = 11;
    private static final int MSG_BROKER_SEARCH_FINISH = 12;
    /**
     * MSG_RECENT_DATA and MSG_US_HOT_DATA are also passed to sendStockNames as its type argument
     * and become msg.what there, so the handler switch must keep a case for each.
     */
    private static final int MSG_POPULARITY_DATA = 10001;
    private static final int MSG_RECENT_DATA = 10002;
    private static final int MSG_US_HOT_DATA = 10003;

    private LinearLayout keypadLayout, listLayout, titleLayout;
    private EditText searchEdit;
    private TransTextView clearView, indexView, numTab, kbTab,emptyStockView;
    private View rootView;
    private ViewPagerListView listView;
    private ListView brokerListView;
    private LinearLayout keyboardLayout, indexLayout;
    /**
     * Holds at most one pending search text. Every producer clears the queue before add, so a text
     * that the search thread has not yet taken is replaced by the newer one and only the latest
     * input gets searched.
     */
    private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<String>(1);
    /**
     * A new thread is created in each onResume and interrupted in onPause, so at most one loop
     * reads searchQueue while the screen is in front.
     */
    private Thread searchThread;
    /**
     * Static, so it is shared by all instances and keeps its value between launches; initViews
     * turns a leftover INDEX back into NUMERIC when the index panel is not set up.
     */
    private static int keyboardMode = KEYPAD_MODE_NUMERIC;
    private TransTextView hsiIndexView,hsceiIndexView;
    private InputMethodManager inputMethodManager;
    /**
     * Base spacing in pixels: 20 scaled by screenScale and getResize. With screenScale 2 and
     * resize 1 it is 40, giving list titles 40 on the left and 40 / 3 = 13 on the other sides, and
     * hot grid names 20.
     */
    private final int padding = (int) (CommonUtils.screenScale * 20.0F * CommonUtils.getResize());
    /**
     * Written from the StockFormatter callback and read on the main thread by the handler; Vector
     * synchronizes each single call, and the callback replaces the contents in place instead of
     * creating a new Vector.
     */
    private final Vector<StockItem> stockResults = new Vector<StockItem>();
    /**
     * Replaced with a new list by the search thread on every broker search, cleared when the text
     * becomes empty, and read by the handler and by the search button, which uses element 0 of the
     * first row.
     */
    private List<String[]> brokerResults = new ArrayList<String[]>();
    private StockResultAdapter stockAdapter;
    private Handler handler;
    private BrokerResultAdapter brokerAdapter;
    private RecentAdapter recentAdapter;
    private ArrayList<String[]> nameList;
    /**
     * Maps a displayed name to its code. searchBrokers and searchLocalNames add to it and nothing
     * here clears it; selectBrokerItem reads it to turn a tapped broker name back into a code.
     */
    private final Map<String, String> codeNameMap = new HashMap<String, String>();
    private List<String> aShareCodeList;
    private List<String> usCodeList;
    private HotCodeAdapter hkHotAdapter, usHotAdapter, aShareHotAdapter;
    /**
     * codeFieldIndex is set by parseFieldList to the column holding field "1" and used by
     * sendStockNames to pick the code column; it stays -1 until a header is parsed. initialCode is
     * the int "code" extra, -1 when absent.
     */
    private int codeFieldIndex = -1,  initialCode;
    /**
     * pendingUiUpdate gates refreshKeyboardPanel so a mode change repaints once; paused is the
     * loop condition of the search thread and is flipped by onPause and onResume.
     */
    private boolean isFromQuote = false, isOnlyH = true, isDualQuote = false, isBroker = false, isTrade = false,
            pendingUiUpdate = true,paused = false;
    /**
     * The search thread compares each taken text with the one before it and skips repeats; the tab
     * listener blanks previousText so the same text is searched again for the newly chosen market.
     */
    private String currentText = "", previousText = "";
    private String titleText;
    /**
     * Nine codes per list; HotCodeAdapter shows at most nine items, so longer lists would be cut
     * off.
     */
    private String[] aShareCodes = new String[]{"SH.601318",  "SH.601939", "SH.600036", "SH.600519", "SH.601166", "SZ.000651", "SZ.002736", "SZ.000400", "SZ.000671"};
    private String[] usCodes = new String[]{"US.AAPL", "US.TSLA", "US.BABA", "US.AMZN", "US.META", "US.JD", "US.MSFT", "US.GOOG", "US.GE"};
    private int searchType = CODE_HK;
    private TabLayout tabLayout;
    /**
     * usTab and aTab are only created when AppConfig.isSingleMarket is false; in single market
     * mode the pager has one page, so only hkTab is ever selected from onPageSelected.
     */
    TabLayout.Tab hkTab, usTab, aTab;
    private boolean isWarrantCbbc = false;
    /**
     * Filled by the A-share hot name response in requestStockNames and handed to aShareHotAdapter.
     */
    ArrayList<StockEntry> stockList;
    /**
     * Builds the hot code pager inside the list header: one grid page per market (three, or one in
     * single market mode), with page i bound to the HK, US or A-share adapter in CODE order.
     * Selecting a page keeps the tab strip, searchType, keypad mode and the TabLayout in step.
     */
    private void initHotCodes(View view) {
        hkHotAdapter = new HotCodeAdapter();
        usCodeList = Arrays.asList(usCodes);
        usHotAdapter = new HotCodeAdapter();
        aShareCodeList = Arrays.asList(aShareCodes);
        aShareHotAdapter = new HotCodeAdapter();

        String[] title = new String[]{CommonUtils.getString(R.string.com_talrotia_market_hk), CommonUtils.getString(R.string.com_talrotia_market_us), CommonUtils.getString(R.string.com_talrotia_market_sh_sz)};
        TabPagerStrip tabStrip = (TabPagerStrip) rootView.findViewById(R.id.hot_tab);
        tabStrip.setBackground(appBg);
        tabStrip.setVisibility(View.VISIBLE);
        ViewPager pager = (ViewPager) view.findViewById(R.id.hot_viewpager);
        pager.setVisibility(View.VISIBLE);
        // A single market view shows the strip without tab switching and only the HK page.
        if (AppConfig.isSingleMarket) {
            tabStrip.setTabEnable(false);
        }
        LayoutInflater lyrInf = LayoutInflater.from(CommonUtils.context);
        List<View> gvList = new ArrayList<View>();
        int count = 3;
        if (AppConfig.isSingleMarket) {
            count = 1;
        }
        View hksub;
        GridView gridView;
        // Page index to adapter mapping follows CODE_HK, CODE_US, CODE_A, matching the TabLayout
        // order.
        for (int i = 0; i < count; i++) {
            hksub = lyrInf.inflate(R.layout.com_talrotia_keyboard_hotcode_viewpager_item, null, false);
            gridView = (MyGridViewLine) hksub.findViewById(R.id.gv_hot_code);
            gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (0 == i) {
                gridView.setAdapter(hkHotAdapter);
            } else if (1 == i) {
                gridView.setAdapter(usHotAdapter);
            } else {
                gridView.setAdapter(aShareHotAdapter);
            }
            gvList.add(hksub);
        }

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                tabStrip.setCurrentItem(i);
                searchType = i;
                // US codes are letters, so the US page forces LETTER mode; other pages return to
                // the stored keyboardMode, which stays LETTER if the user chose it.
                switchMode((searchType == CODE_US ? KEYPAD_MODE_LETTER : keyboardMode));
                if (i == 0) {
                    hkTab.select();
                }else if(i == 1){
                    usTab.select();
                }else if(i == 2){
                    aTab.select();
                }
            }
        });
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(gvList);
        pager.setAdapter(pagerAdapter);
        // Posted so the resize runs after initHotCodes has returned and the pager has been
        // attached with its adapter.
        pager.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.reSizeView(pager, -1, (int) (120));
            }
        });
        // The strip opens on the market passed in the Intent through searchType.
        tabStrip.setTitles(pager, title);
        tabStrip.setCurrentItem(searchType);
    }

    /**
     * Binds every view and listener. loadAttrColors runs first because appBg is needed by
     * initHotCodes and the other colors by refreshKeyboardPanel. readIntent must already have run,
     * as most branches here read its flags.
     */
    private void initViews() {
        loadAttrColors();
        // The index shortcut tab and panel exist only for the warrant and CBBC search; otherwise a
        // stored INDEX mode would leave no keypad to show, so it is reset to NUMERIC.
        if (isWarrantCbbc) {
            indexView = (TransTextView) rootView.findViewById(R.id.keyboard_index);
            indexView.setVisibility(View.VISIBLE);
            indexView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMode(KEYPAD_MODE_INDEX);
                }
            });

            indexLayout = (LinearLayout) rootView.findViewById(R.id.ll_keyboard_index);
            // One third of the screen height, the same as the numeric keypad, so switching between
            // the two keeps the layout height.
            indexLayout.getLayoutParams().height = CommonUtils.screenHeight / 3;

            hsiIndexView = (TransTextView) rootView.findViewById(R.id.hsi_index);
            hsceiIndexView = (TransTextView) rootView.findViewById(R.id.hscei_index);
            hsiIndexView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the result but only closes the screen when isFromQuote is true, since
                    // resetSearch calls finish only in that case.
                    setResultCode("HSIS.HSI");
                    resetSearch();
                }
            });
            hsceiIndexView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResultCode("HSIS.CEI");
                    resetSearch();
                }
            });
        } else {
            if (keyboardMode == KEYPAD_MODE_INDEX) {
                keyboardMode = KEYPAD_MODE_NUMERIC;
            }
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Converts one dip to pixels and then to sp, scaled by getResize; the key labels later use
        // 18 times this value and the search key 20 times.
        final float textSize = CommonUtils.px2sp(CommonUtils.context, CommonUtils.dip2px(CommonUtils.context, 1)) * CommonUtils.getResize();
        DetectsSoftKeypadLinearLayout detectsSoftKeypadLinearLayout = (DetectsSoftKeypadLinearLayout) rootView.findViewById(R.id.main);
        // The layout reports soft keyboard visibility to onSoftKeyboardShown, which completes mode
        // switches that involve the system keyboard.
        detectsSoftKeypadLinearLayout.setListener(this);
        // header
        TransTextView headerTitle = (TransTextView) rootView.findViewById(R.id.keyboard_header_title);
        // The header keeps its layout text unless the Intent passed a non-empty titleText.
        if (!StringUtil.isEmpty(titleText)) {
            headerTitle.setText(titleText);
        }
        TransTextView cancel = (TransTextView) rootView.findViewById(R.id.keyboard_cancel);
        // search layout
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.popup_title);
        ImageView searchBox = (ImageView) rootView.findViewById(R.id.popup_edit_search);
        searchEdit = (EditText) rootView.findViewById(R.id.popup_edit);
        clearView = (TransTextView) rootView.findViewById(R.id.popup_clear);
        ImageView keyImageView = (ImageView) rootView.findViewById(R.id.popup_voice);
        CommonUtils.reSizeView(linearLayout, -1, (int) (35));
        CommonUtils.reSizeView(searchBox, -2, (int) (24));
        CommonUtils.reSizeView(searchEdit, -2, (int) (30));
        CommonUtils.reSizeView(keyImageView, (int) (25), (int) (20));
        CommonUtils.setTextSize(searchEdit, 16);
        // list header
        View header, brokerHeader;
        header = LayoutInflater.from(this).inflate(R.layout.com_talrotia_keyboard_middle_list_header, null);
        TransTextView tvHotCodeTitle = (TransTextView) header.findViewById(R.id.tv_hot_code_title);
        TransTextView tvRecentSearchTitle = (TransTextView) header.findViewById(R.id.tv_recent_search_title);
        ListView lvRecentSearch;
        lvRecentSearch = (ListView) rootView.findViewById(R.id.lv_recent_search);
        // The hot code and recent search titles live in this header so they scroll with the recent
        // list; addHeaderView is called before setAdapter, which older ListView versions require.
        lvRecentSearch.addHeaderView(header);
        recentAdapter = new RecentAdapter();
        lvRecentSearch.setAdapter(recentAdapter);
        tvHotCodeTitle.setPadding(padding, padding / 3, padding / 3, padding / 3);
        tvRecentSearchTitle.setPadding(padding, padding / 3, padding / 3, padding / 3);

        // list header for broker
        ListView lvBroker = (ListView) rootView.findViewById(R.id.lv_broker);
        brokerHeader = LayoutInflater.from(this).inflate(R.layout.com_talrotia_keyboard_middle_broker_list_header, null);
        BrokerAdapter brokerNameAdapter = new BrokerAdapter();
        lvBroker.addHeaderView(brokerHeader);
        lvBroker.setAdapter(brokerNameAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.popup_type_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs are added before the selection listener is attached further down, so the initial
        // selection here does not trigger a search. For a searchType outside 0..2 the switch adds
        // no tabs.
        if(AppConfig.isSingleMarket){
            hkTab = tabLayout.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            tabLayout.addTab(hkTab,true);
        }else{
            hkTab = tabLayout.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_hk_title));
            usTab = tabLayout.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_us_title));
            aTab = tabLayout.newTab().setText(CommonUtils.getString(R.string.com_talrotia_keyboard_stock_search_a_title));
            switch (searchType){
                case CODE_HK:{
                    tabLayout.addTab(hkTab,true);
                    tabLayout.addTab(usTab);
                    tabLayout.addTab(aTab);
                    break;
                }
                case CODE_US:{
                    tabLayout.addTab(hkTab);
                    tabLayout.addTab(usTab,true);
                    tabLayout.addTab(aTab);
                    break;
                }
                case CODE_A:{
                    tabLayout.addTab(hkTab);
                    tabLayout.addTab(usTab);
                    tabLayout.addTab(aTab,true);
                    break;
                }
            }
        }

        // search list
        listLayout = (LinearLayout) rootView.findViewById(R.id.listview_layout);
        emptyStockView =(TransTextView) rootView.findViewById(R.id.resultStr);
        TransTextView emptyBrokerView =(TransTextView) rootView.findViewById(R.id.resultStr_broker);
        listView = (ViewPagerListView) rootView.findViewById(R.id.popup_listview);
        brokerListView = (ListView) rootView.findViewById(R.id.popup_listview1);

        CommonUtils.reSizeView(tabLayout, 0, 30);
        // The market tabs only make sense for a multi-market stock search; HK-only, broker and
        // warrant searches keep whatever searchType the Intent gave.
        if (isOnlyH || isBroker || isWarrantCbbc) {
            tabLayout.setVisibility(View.GONE);
            rootView.findViewById(R.id.popup_type_tab_line).setVisibility(View.GONE);
        }
        // Only one of brokerAdapter and stockAdapter is created, depending on isBroker, and the
        // later paths that touch an adapter check isBroker first.
        if (isBroker) {
            lvRecentSearch.setVisibility(View.GONE);
            brokerAdapter = new BrokerResultAdapter();
            // The empty view starts hidden so no empty-result text appears before anything is
            // typed; the list shows it once its adapter reports no rows.
            brokerListView.setEmptyView(emptyBrokerView);
            brokerListView.setAdapter(brokerAdapter);
            emptyBrokerView.setVisibility(View.GONE);
        } else {
            lvBroker.setVisibility(View.GONE);
            stockAdapter = new StockResultAdapter();
            listView.setEmptyView(emptyStockView);
            listView.setAdapter(stockAdapter);
            emptyStockView.setVisibility(View.GONE);
        }
        
        titleLayout= (LinearLayout) rootView.findViewById(R.id.keyboard_title);
        numTab = (TransTextView) rootView.findViewById(R.id.keyboard_num);
        kbTab = (TransTextView) rootView.findViewById(R.id.keyboard_kb);
        CommonUtils.reSizeView(titleLayout, -1, (int) (40));
        keyboardLayout = (LinearLayout) rootView.findViewById(R.id.keyboard);
        keypadLayout = (LinearLayout) rootView.findViewById(R.id.keypad);
        // The numeric keypad takes a third of the screen height.
        keypadLayout.getLayoutParams().height = CommonUtils.screenHeight / 3;
        // set hot code
        if (isOnlyH) {
            tvHotCodeTitle.setVisibility(View.VISIBLE);
            tvHotCodeTitle.setText(AuxiliaryUtil.getString(R.string.com_talrotia_keyboard_hhot));
            GridView hotCodeGridView;
            hotCodeGridView = (GridView) header.findViewById(R.id.gv_hot_code);
            hotCodeGridView.setVisibility(View.VISIBLE);
            hkHotAdapter = new HotCodeAdapter();
            hotCodeGridView.setAdapter(hkHotAdapter);
        } else {
            initHotCodes(header);
        }

        // numeric keypad
        final Button topBtn1, topBtn2, topBtn3, topBtn4, topBtn5, topBtn6, topBtn7, topBtn8, topBtn9, topBtn0, topBtn00;
        topBtn1 = (Button) rootView.findViewById(R.id.keyboard_1);
        topBtn2 = (Button) rootView.findViewById(R.id.keyboard_2);
        topBtn3 = (Button) rootView.findViewById(R.id.keyboard_3);
        topBtn4 = (Button) rootView.findViewById(R.id.keyboard_4);
        topBtn5 = (Button) rootView.findViewById(R.id.keyboard_5);
        topBtn6 = (Button) rootView.findViewById(R.id.keyboard_6);
        topBtn7 = (Button) rootView.findViewById(R.id.keyboard_7);
        topBtn8 = (Button) rootView.findViewById(R.id.keyboard_8);
        topBtn9 = (Button) rootView.findViewById(R.id.keyboard_9);
        topBtn0 = (Button) rootView.findViewById(R.id.keyboard_0);
        topBtn00 = (Button) rootView.findViewById(R.id.keyboard_00);

        LinearLayout deleteLinearLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_back);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.keyboard_back_iv);
        Button searchButton = (Button) rootView.findViewById(R.id.keyboard_search);

        topBtn1.setTextSize(textSize * 18);
        topBtn2.setTextSize(textSize * 18);
        topBtn3.setTextSize(textSize * 18);
        topBtn4.setTextSize(textSize * 18);
        topBtn5.setTextSize(textSize * 18);
        topBtn6.setTextSize(textSize * 18);
        topBtn7.setTextSize(textSize * 18);
        topBtn8.setTextSize(textSize * 18);
        topBtn9.setTextSize(textSize * 18);
        topBtn0.setTextSize(textSize * 18);
        topBtn00.setTextSize(textSize * 18);
        searchButton.setTextSize(textSize * 20);
        CommonUtils.reSizeView(imageView, 31, 21);
        // add on click listener
        cancel.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        clearView.setOnClickListener(this);
        keyImageView.setOnClickListener(this);
        numTab.setOnClickListener(this);
        kbTab.setOnClickListener(this);
        // Changing market tab updates searchType and the keypad mode, then blanks previousText and
        // requeues the current text so the search thread searches it again for the new market.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                searchType = tab.getPosition();
                switchMode((searchType == CODE_US ? KEYPAD_MODE_LETTER : keyboardMode));
                previousText = "";
                if (!"".equals(searchEdit.getText().toString())) {
                    searchQueue.clear();
                    searchQueue.add(searchEdit.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Shared by all four lists: any scroll that leaves the idle state hides the keypad panel,
        // and in LETTER mode the system keyboard too; tapping the edit text brings the panel back
        // through switchMode.
        AbsListView.OnScrollListener lstener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    keyboardLayout.setVisibility(View.GONE);
                    if (keyboardMode == KEYPAD_MODE_LETTER) {
                        hideKeyboard();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };

        listView.setOnScrollListener(lstener);
        brokerListView.setOnScrollListener(lstener);
        lvRecentSearch.setOnScrollListener(lstener);
        lvBroker.setOnScrollListener(lstener);

        searchEdit.addTextChangedListener(textWatcher);

        searchEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the text field picks the input source by mode: the system keyboard for
                // letters, the in-layout keypad otherwise.
                if (keyboardMode == KEYPAD_MODE_LETTER) {
                    inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                } else {
                    // hide android default keyboard and show widget keypad
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // After a scroll hid the panel, switchMode shows it again and re-applies the
                // current mode.
                if (keyboardLayout.getVisibility() == View.GONE) {
                    switchMode(keyboardMode);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // the search key of the soft keyboard selects the first result
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    // Broker rows keep the display name in element 1, which codeNameMap maps back
                    // to a code. In trade mode the typed text is used when there are no results,
                    // so a code can be returned unmatched; otherwise nothing happens without
                    // results.
                    if (isBroker) {
                        if (brokerAdapter.getCount() > 0 && brokerAdapter.getItem(0).length >= 2) {
                            String brokerName = brokerAdapter.getItem(0)[1];
                            selectBrokerItem(brokerName);
                        }
                    } else if (isTrade) {
                        String code = searchEdit.getText().toString();
                        if (stockAdapter.getCount() > 0) {
                            code = ((StockItem) stockAdapter.getStockList().get(0)).getCode();
                        }
                        if (!StringUtil.isEmpty(code)) {
                            selectStockCode(code);
                        }
                    } else {
                        if (stockAdapter.getCount() > 0) {
                            String code = ((StockItem) stockAdapter.getStockList().get(0)).getCode();
                            selectStockCode(code);
                        }
                    }
                    // Returning true consumes the search action so the field does not handle it
                    // further.
                    return true;
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = ((StockItem) stockAdapter.getStockList().get(position)).getCode();
                // In single market mode a code that still has non-digits after removing dots, such
                // as "US.XYZ", or a six-character code such as "600036" is ignored; a five-digit
                // code like "00700" is opened.
                if (AppConfig.isSingleMarket) {
                    if (!TextUtils.isDigitsOnly(code.replace(".", ""))) {
                        return;
                    } else {
                        if (code.length() == 6) {
                            return;
                        }
                    }
                }
                selectStockCode(code);
            }
        });

        brokerListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (brokerAdapter.getItem(position).length >= 2) {
                    String brokerName = brokerAdapter.getItem(position)[1];
                    selectBrokerItem(brokerName);
                }
            }
        });

        // Array index equals the digit each key types, and currentNum captures it per listener. A
        // key is ignored once the text holds 5 characters in HK-only searches or 6 otherwise;
        // append always adds at the end, whatever the cursor position.
        Button[] numericBtns = new Button[]{topBtn0, topBtn1, topBtn2, topBtn3, topBtn4, topBtn5, topBtn6, topBtn7, topBtn8, topBtn9};
        for (int num = 0; num < numericBtns.length; num++) {
            final int currentNum = num;
            numericBtns[num].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOnlyH) {
                        if (searchEdit.getText().length() >= 5) {
                            return;
                        }
                    } else {
                        if (searchEdit.getText().length() >= 6) {
                            return;
                        }
                    }
                    searchEdit.append(String.valueOf(currentNum));
                }
            });
        }
        // "00" adds two characters, so its limits are one lower, 4 and 5, keeping the text within
        // 5 or 6 characters.
        topBtn00.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnlyH) {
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
        // delete the selection or the character before the cursor
        deleteLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equal start and end mean no selection, so one character before the cursor is
                // removed; at position 0 there is nothing to delete.
                int s = searchEdit.getSelectionStart();
                int e = searchEdit.getSelectionEnd();
                if (s == e) {
                    if (s > 0) {
                        searchEdit.getText().delete(s - 1, e);
                    }
                } else {
                    searchEdit.getText().delete(s, e);
                }
            }
        });

        // The search key rejects empty text, and text that StringUtil.parseToLong turns into -1 is
        // reported as an invalid code. Numeric text in broker mode returns the code of the first
        // broker row, looked up by element 0 in nameToCode; otherwise padCode adjusts the code,
        // openQuote acts on it and the field is cleared.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit == null)
                    return;
                AppHelper.setGAevent("Quote","Search_Option_codeStr");
                if (searchEdit.length() <= 0) {
                    // show toast when edit text is empty

                    AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_keyboard_emptycode));
                    AppHelper.setGAevent("Quote","FN_Quote_ChgCode");
                    return;
                }

                long num = StringUtil.parseToLong(searchEdit.getText().toString());
                // when text is not number, it is string
                boolean isValidCode = (num != -1);
                if (isValidCode) {
                    if (isBroker) {
                        if (brokerResults.size() > 0) {
                            String brokerName = brokerResults.get(0)[0];
                            String brokerCode = StockCodeRegistry.nameToCode.get(brokerName);
                            returnCode(brokerCode);
                        }
                    } else {
                        // check if code according to search and tab
                        String code = padCode(searchEdit.getText().toString());
                        if (!TextUtils.isEmpty(code)) {
                            openQuote(code);
                            searchEdit.setText("");
                        }
                    }
                } else {
                    AppHelper.setGAevent("Quote","FN_Quote_ChgCode");
                    AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));

                }
            }
        });
        // Picks the name table of the current language; searchLocalNames uses it to choose which
        // display name to show for each matched code.
        if (SettingLibHelper.checkLan(0)) {
            nameList = StockCodeRegistry.nameTableLan0;
        } else if (SettingLibHelper.checkLan(1)) {
            nameList = StockCodeRegistry.nameTableLan1;
        } else {
            nameList = StockCodeRegistry.nameTableLan2;
        }
        // Starts with the system keyboard hidden and then applies the mode; the US market starts
        // in LETTER mode.
        CommonUtils.hideSoftInput(searchEdit);
        switchMode(searchType == CODE_US ? KEYPAD_MODE_LETTER : keyboardMode);
        // Trade mode prefills the passed code with the cursor at the end. Since the extra is an
        // int, leading zeros are lost: 700 shows as "700". The watcher queues it for searching.
        if (isTrade && initialCode > 0) {
            String s = initialCode + "";
            searchEdit.setText(initialCode + "");
            searchEdit.setSelection(s.length());
        }
    }

    /**
     * Reads the "stock" array of the response, building one StockEntry per element with the code
     * and a name chosen by processCodeName from the three name fields. Any exception stops the
     * loop, but the entries built so far are still sent; a missing array ends up sending an empty
     * list.
     */
    private void handlePopularity(String result) {
        ArrayList<StockEntry> stockNameList = new ArrayList<StockEntry>();
        try {
            JSONObject resultJson = new JSONObject(result);
            JSONArray stockArray = resultJson.optJSONArray("stock");
            for (int i = 0; i < stockArray.length(); i++) {
                JSONObject stockObj = stockArray.optJSONObject(i);
                StockEntry stockEntry = new StockEntry(stockObj.optString("code"));
                String name = CommonUtils.processCodeName(stockObj.opt("nametc"), stockObj.opt("namesc"), stockObj.opt("nameeng"));
                stockEntry.setName(name);
                stockNameList.add(stockEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = Message.obtain();
        msg.what = MSG_POPULARITY_DATA;
        msg.obj = stockNameList;
        handler.sendMessage(msg);
    }

    /**
     * Called on every onResume, so hot and recent lists are refreshed each time the screen
     * returns.
     */
    private void loadHotAndRecent() {
        requestPopularity();
        requestRecentNames();
    }

    /**
     * onTextChanged feeds the search thread with the newest text. afterTextChanged handles the
     * empty case on the main thread: it clears both result lists, posts a finish message so the
     * adapter shows the cleared list, and hides the clear button and the result area.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchQueue.clear();
            searchQueue.add(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if("".equals(searchEdit.getText().toString())){
                stockResults.clear();
                brokerResults.clear();
                if (isBroker) {
                    handler.sendEmptyMessage(MSG_BROKER_SEARCH_FINISH);
                } else {
                    handler.sendEmptyMessage(MSG_STOCK_SEARCH_FINISH);
                }
                clearView.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
            }else {
                clearView.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Splits a header line on commas and records the position of field "1" in codeFieldIndex; if
     * "1" appears more than once, the last one wins. "1,2,3,4" gives index 0 and the vector [1, 2,
     * 3, 4].
     */
    private Vector<String> parseFieldList(String fls) {
        String[] flArray = fls.split(",");
        Vector<String> flsVector = new Vector<String>(flArray.length);
        for (int i = 0; i < flArray.length; i++) {
            if (flArray[i].equals("1")) {
                codeFieldIndex = i;
            }
            flsVector.add(flArray[i]);
        }
        return flsVector;
    }

    /**
     * Substring search over the keys of StockCodeRegistry.nameToCode. Each match gets a display
     * name built from the codeToInfo entry of its code, and that name is recorded in codeNameMap.
     * Rows are {key, name}, sorted by key, so "12" returns every key containing "12" in key order.
     */
    private List<String[]> searchBrokers(String wd) {
        List<String[]> resultList = new ArrayList<String[]>();
        List<String> keyList = new ArrayList<String>();
        Map<String, String> resultMap = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : StockCodeRegistry.nameToCode.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.contains(wd)) {
                keyList.add(key);
                StockNameInfo stockNameInfo = StockCodeRegistry.codeToInfo.get(value);
                String name = CommonUtils.processCodeName(stockNameInfo.getTcName(), stockNameInfo.getScName(), stockNameInfo.getEngName());
                resultMap.put(key, name);
                codeNameMap.put(name, value);
            }

        }
        Collections.sort(keyList);
        for (String key : keyList) {
            resultList.add(new String[]{key, resultMap.get(key)});
        }
        return resultList;
    }

    /**
     * Matches the upper-cased query against column 1 of all three language tables and collects the
     * codes from column 0, so a name in any language finds a stock. It then shows the current
     * language's name for those codes, taken from the field this.nameList rather than the local
     * list of the same name, sorted by LanguageSorter into {code, name} rows.
     */
    private List<String[]> searchLocalNames(String wd) {
        List<String[]> resultList = new ArrayList<String[]>();
        String searchWord = wd.toUpperCase();
        List<String> notificationDataList = new ArrayList<String>();
        List<String> nameList = new ArrayList<String>();
        ArrayList<String[]>[] dataList = new ArrayList[]{StockCodeRegistry.nameTableLan0, StockCodeRegistry.nameTableLan1, StockCodeRegistry.nameTableLan2};
        for (int a = 0; a < dataList.length; a++) {
            for (String[] data : dataList[a]) {
                if (data[1] != null && data[1].contains(searchWord)) {
                    notificationDataList.add((String) data[0]);
                }
            }
        }

        for (String[] data : this.nameList) {
            String realCode = data[0];
            if (realCode != null && notificationDataList.contains(realCode)) {
                codeNameMap.put(data[1], realCode);
                nameList.add(data[1]);
            }
        }
        nameList = (List) CommonUtils.getArrayToList(new LanguageSorter(SettingLibHelper.globalLan).doSort(CommonUtils.getListToArray(nameList)));

        for (String name : nameList) {
            String code = codeNameMap.get(name);
            resultList.add(new String[]{code, name});
        }
        return resultList;
    }

    /**
     * Requests the popular list, and the hot US and A-share names unless only HK codes are shown
     */
    private void requestPopularity() {
        // Errors are ignored, so the hot list keeps whatever it showed before.
        DataRequests.requestPopularityList(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        handlePopularity(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // US and A-share hot names are only needed when the multi-market pager exists.
        if(!isOnlyH){
            requestStockNames();
        }
    }

    /**
     * Splits the recent codes into US ones, by the "US." prefix, and all others, including HK, and
     * requests names for each group separately. Both answers arrive as MSG_RECENT_DATA, and the
     * handler merges each into the adapter's name map, so the two responses add up.
     */
    private void requestRecentNames() {
        String code = "";
        List<String> hkCodes;
        if (isOnlyH) {
            hkCodes = new ArrayList<String>(TiSettingView.getHKCodeHistory());
        } else {
            hkCodes = new ArrayList<String>(TiSettingView.recentCodes);
        }
        List<String> usCodes = new ArrayList<String>();
        List<String> aShareCodes = new ArrayList<String>();
        if (0 < hkCodes.size()) {
            for (String recentCode : hkCodes) {
                if (recentCode.startsWith("US.")) {
                    usCodes.add(recentCode);
                } else {
                    aShareCodes.add(recentCode);
                }
            }
        }

        if (0 < aShareCodes.size()) {
            code = QuoteUtils.convertToString(aShareCodes);
            final String finalCode = code;
            DataRequests.requestStockName(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> result) {
                    sendStockNames(finalCode, result, MSG_RECENT_DATA);
                }
            }, null, code);
        }
        code = "";
        if (0 < usCodes.size()) {
            code = QuoteUtils.convertToString(usCodes);
            final String finalCode1 = code;
            DataRequests.requestUSStockName(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> result) {
                    sendStockNames(finalCode1, result, MSG_RECENT_DATA);
                }
            }, code);
        }
    }

    /**
     * Result code 10000 with the code in the "code" extra; the caller reads it when this screen
     * finishes, which this method does not do.
     */
    private void setResultCode(String code) {
        int resultCode = 10000;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("code", code);
        setResult(resultCode, resultIntent);
    }

    /**
     * Checks that some activity handles speech recognition before starting it; otherwise a long
     * toast is shown. The language follows SettingHelper.voiceInputLan 0, 1 or 2, any other value
     * leaving the recognizer default. The text comes back in onActivityResult.
     */
    private void startVoiceRecognition() {
        final PackageManager pm = CommonUtils.context.getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            VoiceFlags.active = true;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, CommonUtils.getString(R.string.com_talrotia_recognition_lanage));
            switch (SettingHelper.voiceInputLan) {
                case 0:
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_HK");
                    break;
                case 1:
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh_CN");
                    break;
                case 2:
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
                    break;
                default:
                    break;
            }
            startActivityForResult(intent, 1234);
        } else {
            new TalrotiaCustomToast(CommonUtils.context).setText(R.string.com_talrotia_recognition_cannotUse).setDuration(Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Marks the panel for repainting, shows the keypad area and hides the number and letter tabs
     * on the US market. Between INDEX and NUMERIC the system keyboard is not involved, so the
     * panel is repainted at once; other changes show or hide the system keyboard and leave the
     * repaint to onSoftKeyboardShown.
     */
    private void switchMode(int mode) {
        pendingUiUpdate = true;
        keyboardLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(searchType == CODE_US ? View.GONE : View.VISIBLE);
        if ((keyboardMode == KEYPAD_MODE_INDEX && mode == KEYPAD_MODE_NUMERIC)
                || keyboardMode == KEYPAD_MODE_NUMERIC && mode == KEYPAD_MODE_INDEX) {
            keyboardMode = mode;
            refreshKeyboardPanel();
        } else {
            keyboardMode = mode;
            if (keyboardMode == KEYPAD_MODE_LETTER) {
                inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
            } else {
                // hide android default keyboard and show widget keypad
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    /**
     * Builds one quote record named fn from a header and a row. Each value is stored under its own
     * field id, and also appended under every id that CommonUtils.fieldIdMaps lists for that
     * field. Fields [1, 2, 4] with values [a, b, c] give "1" to [a], "2" to [b], "4" to [c]. The
     * row must have at least as many values as the header; the caller catches the exception
     * otherwise.
     */
    private synchronized QuoteStruct buildQuoteStruct(String fn, Vector<String> fields, String[] nvs) {
        QuoteStruct qs = new QuoteStruct(fn);
        Map<String, Object> ori_map = qs.getFieldValueMap();
        Map<String, Map<String, Integer>> fieldIdMap = CommonUtils.fieldIdMaps.get(fn);
        for (int i = 0; i < fields.size(); i++) {
            String field = fields.get(i);
            FieldValue fieldValue = new FieldValue(field);
            fieldValue.setValue(nvs[i]);
            fieldValue.setSnapshot(false);
            if (fieldIdMap != null && fieldIdMap.containsKey(field)) { // the field is mapped to other field ids
                Map<String, Integer> indexMap = fieldIdMap.get(field);
                if (indexMap != null) {
                    List<String> indexList = new ArrayList<String>(indexMap.keySet());
                    if (indexList.size() != 0) {
                        int indexNum = indexList.size();
                        for (int k = 0; k < indexNum; k++) {
                            FieldRecordList fvl = (FieldRecordList) ori_map.get(indexList.get(k));
                            if (fvl == null) {
                                fvl = new FieldRecordList();
                            }
                            fvl.add(fieldValue);
                            try {
                                ori_map.put(indexList.get(k), fvl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // keep the original field value as well
            FieldRecordList fvl = new FieldRecordList();
            fvl.add(fieldValue);
            // Stored last, so a list that an alias mapping of an earlier field put under this id
            // is replaced by a list holding only this value.
            ori_map.put(fields.get(i), fvl);
        }
        return qs;
    }

    /**
     * Clearing the text also clears the results through the text watcher. The screen only closes
     * here when it was opened from a quote page.
     */
    private void resetSearch() {
        if (searchEdit != null) {
            searchEdit.setText("");
        }
        hideKeyboard();
        TalrotiaCustomToast.clear();
        if (isFromQuote) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen in both cases: resetSearch finishes when isFromQuote is set,
        // and the branch below finishes otherwise.
        if (v.getId() == R.id.keyboard_cancel) {
            resetSearch();
            if (!isFromQuote) {
                finish();
            }
        } else if (v.getId() == R.id.popup_clear) {
            searchEdit.setText("");
        } else if (v.getId() == R.id.popup_voice) {
            startVoiceRecognition();
        } else if (v.getId() == R.id.keyboard_num) {
            // Numeric mode is ignored on the US market; switching to it otherwise clears the text
            // first.
            if (keyboardMode == KEYPAD_MODE_NUMERIC) {
                return;
            }
            if (searchType != CODE_US) {
                searchEdit.setText("");
                switchMode(KEYPAD_MODE_NUMERIC);
            }
        } else if (v.getId() == R.id.keyboard_kb) {
            // The text is cleared only when actually changing into LETTER mode.
            if (keyboardMode != KEYPAD_MODE_LETTER) {
                searchEdit.setText("");
            }
            switchMode(KEYPAD_MODE_LETTER);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent runs before initViews because the layout choices depend on the Intent flags.
        // The handler is created afterwards and is bound to the main thread's looper, where the
        // adapters must be updated.
        super.onCreate(savedInstanceState);
        readIntent();
        rootView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_keyboard_popup, null);
        setContentView(rootView);
        initViews();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_POPULARITY_DATA:  //hot
                        // Popular codes fill the HK hot grid, whether it sits in the header or in
                        // the pager.
                        hkHotAdapter.setItems((ArrayList<StockEntry>) msg.obj);
                        break;
                    case MSG_RECENT_DATA: // recent
                        // The code list is reloaded first, because setCodes does not notify the
                        // list; updateStockInfo then merges the names and notifies.
                        recentAdapter.setCodes(isOnlyH ? TiSettingView.getHKCodeHistory() : TiSettingView.recentCodes);
                        recentAdapter.updateStockInfo((ArrayList<StockEntry>) msg.obj);
                        break;
                    case MSG_US_HOT_DATA: //us hot
                        usHotAdapter.setItems((ArrayList<StockEntry>) msg.obj);
                        break;
                    case MSG_STOCK_SEARCH_FINISH:
                        stockAdapter.setStockList(stockResults);
                        listView.setVisibility(View.VISIBLE);
                        break;
                    case MSG_BROKER_SEARCH_FINISH:
                        // Broker codes are only shown next to names in NUMERIC mode.
                        brokerAdapter.setCodeVisibility(keyboardMode == KEYPAD_MODE_NUMERIC);
                        brokerAdapter.setData(brokerResults);
                        brokerListView.setVisibility(View.VISIBLE);
                        break;
                }

            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the search loop started in onResume.
        paused = true;
        // Setting paused alone would not stop a thread blocked in take(), which is why the thread
        // is also interrupted.
        if (searchThread != null) {
            searchThread.interrupt();
        }
        hideKeyboard();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Hot and recent lists are requested again on every resume. paused is cleared before the
        // thread starts, or its loop would exit at once.
        loadHotAndRecent();
        paused = false;
        searchThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!paused) {
                        // Remembers the text searched last, before blocking for the next one.
                        previousText = currentText;
                        // Blocks until a text is queued. onPause interrupts a blocked take(),
                        // which ends the thread.
                        currentText = searchQueue.take();
                        if (previousText.equals(currentText)) {
                            continue;
                        }
                        // A fresh list is used each round. Empty text posts nothing here, because
                        // afterTextChanged has already posted the cleared results. LETTER mode
                        // searches names in every language, any other mode searches broker keys.
                        if (isBroker) {
                            brokerResults = new ArrayList<String[]>();
                            if (!currentText.equals("")) {
                                if (keyboardMode == KEYPAD_MODE_LETTER) {
                                    brokerResults = searchLocalNames(currentText);
                                } else {
                                    brokerResults = searchBrokers(currentText);
                                }
                                handler.sendEmptyMessage(MSG_BROKER_SEARCH_FINISH);
                            }
                        } else {
                            if (!currentText.equals("")) {
                                // Searches the text for the current market tab; the callback also
                                // receives the text the results belong to.
                                StockFormatter.formatter(currentText, searchType, new StockFormatter.StockCallback() {
                                    @Override
                                    public void stockCallBack(Vector<StockItem> stockItems, String code) {
                                        //避免迟到的提示
                                        if (code != null && code.equals(currentText)) {
                                            // Contents are replaced in place because the handler
                                            // passes this same Vector to stockAdapter.
                                            stockResults.clear();
                                            stockResults.addAll(stockItems);
                                            handler.sendEmptyMessage(MSG_STOCK_SEARCH_FINISH);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        searchThread.start();

        // Restores the input source after a resume. In LETTER mode the system keyboard is shown
        // 500 ms later through the handler rather than immediately.
        if (keyboardLayout.getVisibility() == View.VISIBLE) {
            if (keyboardMode == KEYPAD_MODE_LETTER) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                    }
                }, 500);
            } else {
                // hide android default keyboard and show widget keypad
                inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // AppHelper turns the returned data into text, told whether LETTER mode is active; a
        // non-empty result replaces the field text with the cursor at the end, which starts a
        // search through the watcher.
        String resultStr = AppHelper.onMainActivityResult(requestCode, resultCode, data, (keyboardMode == KEYPAD_MODE_LETTER));
        if (!TextUtils.isEmpty(resultStr)) {
            if (searchEdit != null) {
                searchEdit.setText(resultStr);
                searchEdit.setSelection(resultStr.length());
            }
        }

    }

    private boolean isInWatchList(String code) {
        // Checks the HK, A-share and US lists of TiSettingView; a recent row shows its added mark
        // when any of them holds the code.
        return TiSettingView.getZenraTroCode().contains(code) || TiSettingView.getAWatchListCode().contains(code) || TiSettingView.getZalsaToCode().contains(code);
    }

    /**
     * A-share hot names arrive as "code|name" lines; the pipe is escaped because split takes a
     * regex. Lines that do not split into exactly two parts are skipped, and an empty response
     * leaves the grid unchanged. US hot names go through sendStockNames and reach the grid via
     * MSG_US_HOT_DATA.
     */
    private void requestStockNames() {
        String code = QuoteUtils.convertToString(aShareCodeList);
        DataRequests.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> list) {
                if(list.size() > 0){
                    stockList= new ArrayList<>();
                    for( String stock : list){
                        String[] ss = stock.split("\\|");
                        if(ss.length == 2){
                            String rc = ss[0];
                            String name = ss[1];
                            StockEntry stockEntry = new StockEntry(rc);
                            stockEntry.setName(name);
                            stockList.add(stockEntry);
                        }
                    }
                    aShareHotAdapter.setItems(stockList);
                }
            }
        }, code);
        if (usCodeList.size()>0){
            final String usCodeStr = QuoteUtils.convertToString(usCodeList);
            DataRequests.requestUSStockName(new Response.Listener<List<String>>() {
                @Override
                public void onResponse(List<String> s) {
                    sendStockNames(usCodeStr, s, MSG_US_HOT_DATA);
                }
            }, usCodeStr);
        }
    }

    /**
     * Trade mode result: a numeric six-digit code gets "SH." or "SZ." when the registry knows it,
     * other numeric codes stay as typed, and a non-numeric code without an SZ., SH. or US. prefix
     * gets "US.", so "XYZ" becomes "US.XYZ".
     */
    private void finishWithUsOrAShareCode(String code) {
        int v = StringUtil.parseToInt(code);
        if (v != -1) {
            if (code.length() == 6) {
                if (StockCodeRegistry.isAShareCode(code)) {
                    code = "SH." + code;
                } else if (StockCodeRegistry.isSZShareCode(code)) {
                    code = "SZ." + code;
                }
            }
        } else {
            if (!(code.startsWith("SZ.") || code.startsWith("SH.") || code.startsWith("US."))) {
                code = "US." + code;
            }
        }
        setResultCode(code);
        resetSearch();
    }

    /**
     * Every flag defaults to false, searchType to CODE_HK and the initial code to -1 when the
     * extra is missing.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            isFromQuote = intent.getBooleanExtra("isFromQuoteOrRefresh", false);
            isOnlyH = intent.getBooleanExtra("isOnlyH", false);
            isDualQuote = intent.getBooleanExtra("isDualQuote", false);
            isBroker = intent.getBooleanExtra("isBroker", false);
            isTrade = intent.getBooleanExtra("isTrade", false);
            titleText = intent.getStringExtra("titleText");
            searchType = intent.getIntExtra("searchType", CODE_HK);
            initialCode = intent.getIntExtra("code", -1);
            isWarrantCbbc = intent.getBooleanExtra("isWarrantCBBC", false);
        }
    }

    private void returnCode(String code) {
        setResultCode(code);
        resetSearch();

    }

    /**
     * Opens the quote of the code, or returns the code to the caller
     * when started for trading or from a quote page
     */
    private void openQuote(String code) {
        // Trade mode returns the code without validation. Otherwise validateCode returns true for
        // a rejected code after showing its own message, six-digit A-share codes get their market
        // prefix, and the code is either returned to the calling quote page or opened in a new
        // quote screen after this one finishes.
        if (isTrade) {
            finishWithUsOrAShareCode(code);
        } else {
            // return directly if code is not valid
            if (validateCode(code)) {
                AppHelper.setGAevent("Quote","FN_Quote_ChgCode");
                return;
            }
            if (!isBroker) {
                if (code.length() == 6) {
                    if (StockCodeRegistry.isAShareCode(code)) {
                        code = "SH." + code;
                    } else if (StockCodeRegistry.isSZShareCode(code)) {
                        code = "SZ." + code;
                    }
                }
            }
            if (isFromQuote) {
                setResultCode(code);
                resetSearch();
            } else {
                finish();
                CommonUtils.setSearchCode(code);
                QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT());
                AppHelper.startCommonAct(1);
            }
        }
    }

    /**
     * Pad and modify code
     *
     * @param code Code to modify
     * @return Padded code
     */
    private String padCode(String code) {
        // Only the A-share tab pads codes. The text is parsed as an int, 0 on failure, which drops
        // leading zeros, and "0" is returned unchanged. For a shorter code three candidates are
        // built: "1" gives "000001", "300001" and "600001". The first that checkCodeValid reports
        // as SZ wins, the "6" form being the fallback; with no SZ list loaded the zero-padded form
        // is returned. Six or more digits make all three the same.
        if (searchType == CODE_A) {
            try {
                code = String.valueOf(StringUtil.parseToInt(code, 0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if ("0".equals(code)) {
                return code;
            }
            StringBuilder hKStringBuilder = new StringBuilder(code);
            StringBuilder szStringBuilder = new StringBuilder(code);
            StringBuilder shStringBuilder = new StringBuilder(code);
            int length = code.length();
            if (length < 6) {
                for (int i = 0; i < 6 - length; i++) {
                    hKStringBuilder.insert(0, "0");
                }
                for (int i = 0; i < 5 - length; i++) {
                    szStringBuilder.insert(0, "0");
                }
                szStringBuilder.insert(0, "3");
                for (int i = 0; i < 5 - length; i++) {
                    shStringBuilder.insert(0, "0");
                }
                shStringBuilder.insert(0, "6");
            }
            if (StockCodeRegistry.getSZShareCodeList().size() == 0) {
                return hKStringBuilder.toString();
            }

            if (CommonUtils.checkCodeValid(hKStringBuilder.toString()) == QUOTE_TYPE_SZ) {
                return hKStringBuilder.toString();
            } else if (CommonUtils.checkCodeValid(szStringBuilder.toString()) == QUOTE_TYPE_SZ) {
                return szStringBuilder.toString();
            } else {
                return shStringBuilder.toString();
            }
        } else {
            return code;
        }
    }

    /**
     * Checks if code is valid
     *
     * @param codeVal Code to parse
     * @return True if code is invalid and show toast
     * False if code is valid
     */
    private boolean validateCode(final String codeVal) {
        final String code = codeVal;

        if (StockCodeRegistry.isUSCode(code)) {
            return false;
        } else if (code.length() == 6) {
            if ((!StockCodeRegistry.isAShareCode(code) && !StockCodeRegistry.isSZShareCode(code))
                    && !StockCodeRegistry.getAShareCodeList().isEmpty()
                    && !StockCodeRegistry.getSZShareCodeList().isEmpty()) {
                AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                return true;
            } else {
                return false;
            }
        } else {
            if (StockCodeRegistry.allCodeList.isEmpty()) {
                return false;
            }

            if (isOnlyH && (code.length() > 5 || CommonUtils.checkCodeValid(code) == QUOTE_TYPE_ERR)) {
                AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_hk_code_error));
                return true;
            }
            if (CommonUtils.checkCodeValid(code) == QUOTE_TYPE_ERR) {
                AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                return true;
            }
            // check dual quote
            if (isDualQuote) {
                // With at least one of the two streaming rights, only the market that lacks it is
                // refused; with neither, every SH or SZ code is refused.
                if (ConfigurationUtils.isShQuoteTypeSs() || ConfigurationUtils.isSzQuoteTypeSs()) {
                    if (CommonUtils.checkCodeValid(code) == QUOTE_TYPE_SH) {
                        if (!ConfigurationUtils.isShQuoteTypeSs()) {
                            AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_SH_streamingright));
                            return true;
                        }
                    } else if (CommonUtils.checkCodeValid(code) == QUOTE_TYPE_SZ) {
                        if (!ConfigurationUtils.isSzQuoteTypeSs()) {
                            AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_SZ_streamingright));
                            return true;
                        }
                    }
                } else {
                    if (CommonUtils.checkCodeValid(code) == QUOTE_TYPE_SH || CommonUtils.checkCodeValid(code) == QUOTE_TYPE_SZ) {
                        AppHelper.showMessage(CommonUtils.getString(R.string.com_talrotia_dualquote_have_no_streamingright));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void selectBrokerItem(String brokerName) {
        AppHelper.setGAevent("Quote","Search_Option_Keyword");
        // The name must have been recorded by searchBrokers or searchLocalNames for a code to be
        // found.
        String brokerCode = codeNameMap.get(brokerName);
        returnCode(brokerCode);
    }

    private void selectStockCode(String code) {
        AppHelper.setGAevent("Quote","Search_Option_Keyword");
        openQuote(code);
    }

    private void sendStockNames(String code, List<String> stockResults, int type) {
        if (stockResults != null && stockResults.size() > 0) {
            Vector<String> tmp = new Vector<String>();
            tmp.add("1,1,1");

            String fn;
            for (int i = 0; i < stockResults.size(); ++i) {
                switch (i) {
                    case 0:
                        fn = stockResults.get(0);
                        break;
                    case 1:
                        fn = stockResults.get(1);
                        break;
                    default:
                        tmp.add(stockResults.get(i));
                }
            }

            // With fewer than three response lines there is no header, so nothing is posted.
            if (tmp.size() <= 1) {
                return;
            } else {
                Vector<String> s0 = parseFieldList(tmp.get(1));
                QuoteQueue sourceQueue = new QuoteQueue();

                for (int i = 2; i < tmp.size(); ++i) {
                    String line = tmp.get(i);
                    try {
                        String[] nvs = StringUtil.buildCsvArray(line);
                        QuoteStruct qs = buildQuoteStruct(nvs[codeFieldIndex], s0, nvs);
                        StructFormatter.getInstance().formatStruct(code, qs);
                        sourceQueue.addStruct(qs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sourceQueue.size() > 0) {
                    List<QuoteStruct> quoteStructList = sourceQueue.getQueue();
                    List<StockEntry> stockEntries = new ArrayList<StockEntry>();
                    for (QuoteStruct quoteStruct : quoteStructList) {
                        String klCode = quoteStruct.getCode();
                        Map<String, Object> klMap = quoteStruct.getFieldValueMap();
                        if (klCode == null || "".equals(klCode))
                            continue;
                        String name = "";
                        StockEntry stockEntry = new StockEntry(klCode);
                        if (klCode.startsWith("US")) {
                            if (klMap.containsKey("4")) {
                                name = "" + klMap.get("4");
                                if (!TextUtils.isEmpty(name)) {
                                    stockEntry.setName(name);
                                }
                            }
                        } else {
                            if (klMap.containsKey("2") || klMap.containsKey("3") || klMap.containsKey("4")) {
                                name = CommonUtils.processCodeName(klMap.get("2"), klMap.get("3"), klMap.get("4"));
                                if (!TextUtils.isEmpty(name)) {
                                    stockEntry.setName(name);
                                }
                            }
                        }
                        stockEntries.add(stockEntry);
                    }
                    Message msg = Message.obtain();
                    msg.what = type;
                    msg.obj = stockEntries;
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Resolves six theme colors against CommonUtils.context's theme, falling back to white. The
     * getColor indexes must follow the order of the attrs array.
     */
    void loadAttrColors(){
        int[] attrs = new int[]{
                R.attr.com_talrotia_keypad_active_bg,
                R.attr.com_talrotia_keypad_active_txt,
                R.attr.com_talrotia_keypad_inactive_bg,
                R.attr.com_talrotia_keypad_inactive_txt,
                R.attr.com_talrotia_app_bg,
                R.attr.com_talrotia_keypad_listselect_bg,
        };
        TypedArray ta = CommonUtils.context.obtainStyledAttributes(attrs);
        activeBg = ta.getColor(0,Color.WHITE);
        activeTxt = ta.getColor(1,Color.WHITE);
        inactiveBg= ta.getColor(2,Color.WHITE);
        inactiveTxt= ta.getColor(3,Color.WHITE);
        appBg = ta.getColor(4,Color.WHITE);
        listSelectBg = ta.getColor(5,Color.WHITE);
        ta.recycle();
    }
    /**
     * Filled by loadAttrColors and read by initHotCodes, refreshKeyboardPanel and the recent
     * list's touch highlight.
     */
    int activeBg,activeTxt,inactiveBg,inactiveTxt,appBg,listSelectBg;
    /**
     * Paints the mode tabs and shows the matching panel at most once per switchMode call, clearing
     * pendingUiUpdate so later keyboard reports do not repaint again. The index views are only
     * touched when isWarrantCbbc is set, as that is the only case where they are bound.
     */
    private void refreshKeyboardPanel() {
        if(!pendingUiUpdate){
            return;
        }
        pendingUiUpdate=false;
        switch(keyboardMode) {
            case KEYPAD_MODE_LETTER:
                keypadLayout.setVisibility(View.GONE);
                numTab.setBackgroundColor(inactiveBg);
                numTab.setFakeBoldText(false);
                numTab.setTextColor(inactiveTxt);
                kbTab.setBackgroundColor(activeBg);
                kbTab.setFakeBoldText(true);
                kbTab.setTextColor(activeTxt);
                if (isWarrantCbbc) {
                    indexLayout.setVisibility(View.GONE);
                    indexView.setBackgroundColor(inactiveBg);
                    indexView.setFakeBoldText(false);
                    indexView.setTextColor(inactiveTxt);
                }
                break;

            case KEYPAD_MODE_NUMERIC:
                keypadLayout.setVisibility(View.VISIBLE);
                numTab.setBackgroundColor(activeBg);
                numTab.setFakeBoldText(true);
                numTab.setTextColor(activeTxt);
                kbTab.setBackgroundColor(inactiveBg);
                kbTab.setFakeBoldText(false);
                kbTab.setTextColor(inactiveTxt);
                if (isWarrantCbbc) {
                    indexLayout.setVisibility(View.GONE);
                    indexView.setBackgroundColor(inactiveBg);
                    indexView.setFakeBoldText(false);
                    indexView.setTextColor(inactiveTxt);
                }

                break;

            case KEYPAD_MODE_INDEX:
                if (isWarrantCbbc) {
                    indexLayout.setVisibility(View.VISIBLE);
                    indexView.setBackgroundColor(activeBg);
                    indexView.setFakeBoldText(true);
                    indexView.setTextColor(activeTxt);
                }
                keypadLayout.setVisibility(View.GONE);
                numTab.setBackgroundColor(inactiveBg);
                numTab.setFakeBoldText(false);
                numTab.setTextColor(inactiveTxt);
                kbTab.setBackgroundColor(inactiveBg);
                kbTab.setFakeBoldText(false);
                kbTab.setTextColor(inactiveTxt);

                break;
        }
    }
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }


    @Override
    public void onSoftKeyboardShown(boolean visible) {
        // Repaints only when keyboard visibility agrees with the mode: shown in LETTER mode or
        // hidden in any other mode. A keyboard hidden by scrolling in LETTER mode does not
        // repaint.
        if( (visible && keyboardMode  == KEYPAD_MODE_LETTER)
            || (!visible && keyboardMode  != KEYPAD_MODE_LETTER)){
            refreshKeyboardPanel();
        }
    }
    /**
     * Lists recent codes from TiSettingView; names come from codeToStock, which updateStockInfo
     * keeps adding to, so a code without a fetched name shows no name line.
     */
    private class RecentAdapter extends BaseAdapter {
        private ArrayList<String> codes = new ArrayList<String>();
        private HashMap<String, StockEntry> codeToStock = new HashMap<String, StockEntry>();
        final Context context = CommonUtils.context;
        private final View.OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.setGAevent("Quote","Search_Option_RecentSearchShortcut");
                final RecentHolder recentHolder = (RecentHolder) v.getTag();
                if (recentHolder != null && !TextUtils.isEmpty(recentHolder.code)) {
                    // Same single market filter as the stock list: codes with letters or six
                    // characters are ignored.
                    if (AppConfig.isSingleMarket) {
                        if (!TextUtils.isDigitsOnly(recentHolder.code.replace(".", ""))) {
                            return;
                        } else {
                            if (recentHolder.code.length() == 6) {
                                return;
                            }
                        }
                    }
                    openQuote(recentHolder.code);

                }
            }
        };
        private final View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the row while pressed or dragged and clears it on any other action;
                // returning false lets the click listener still receive the tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    CommonUtils.setBackgroundDrawable(v, new ColorDrawable(listSelectBg));
                } else {
                    CommonUtils.setBackgroundDrawable(v, new ColorDrawable());
                }
                return false;
            }
        };

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Merges by code, so a later response for the same code replaces the earlier entry.
         */
        void updateStockInfo(ArrayList<StockEntry> result) {
            for (StockEntry entry : result) {
                codeToStock.put(entry.getCode(), entry);
            }
            notifyDataSetChanged();
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Listeners are attached once when a row is inflated; each bind updates the holder's
            // code, so the shared click listener always opens the row's current code.
            RecentHolder recentHolder;
            if (convertView == null) {
                recentHolder = new RecentHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_listview_item, null);
                recentHolder.codeTag = (ImageView) convertView.findViewById(R.id.code_tag);
                recentHolder.codeView = (TextView) convertView.findViewById(R.id.keypad_code);
                recentHolder.nameView = (TextView) convertView.findViewById(R.id.keypad_name);
                CommonUtils.setTextSize(recentHolder.codeView, 12);
                CommonUtils.setTextSize(recentHolder.nameView, 14);
                recentHolder.nameView.setMaxWidth((int) (CommonUtils.getResize() * 250 * CommonUtils.screenScale));
                recentHolder.addIcon = (ImageView) convertView.findViewById(R.id.add_icon);
                recentHolder.addedView = (TransTextView) convertView.findViewById(R.id.added_tv);
                CommonUtils.reSizeView(recentHolder.addIcon, 0, 35);
                CommonUtils.reSizeView(recentHolder.codeTag,20,0);
                // The cast comes before the multiplication: resize 1 and screenScale 1.5 give
                // (int) 1.5 = 1, so the padding is 5.
                int padding = (int) (CommonUtils.getResize() * CommonUtils.screenScale) * 5;
                convertView.setPadding(0, padding, padding, padding);
                recentHolder.rowView = convertView;
                convertView.setOnClickListener(itemClickListener);
                recentHolder.rowView.setOnTouchListener(touchListener);
                convertView.setTag(recentHolder);
            } else {
                recentHolder = (RecentHolder) convertView.getTag();
            }
            final String code = codes.get(position);
            StockEntry entry = codeToStock.get(code);
            recentHolder.code = code;
            // Single market rows that cannot be opened are dimmed to 0.3 with the same rule the
            // click listeners use; every other row is reset to full opacity because views are
            // reused.
            if(AppConfig.isSingleMarket && !TextUtils.isEmpty(code)){
                if(!TextUtils.isDigitsOnly(code.replace(".",""))) {
                    convertView.setAlpha(0.3f);
                }else{
                    if(code.length() == 6){
                        convertView.setAlpha(0.3f);
                    }else{
                        convertView.setAlpha(1f);
                    }
                }
            }else{
                convertView.setAlpha(1f);
            }
            // Only SH and SZ codes get a market label; INVISIBLE keeps the label's space so codes
            // stay aligned.
            switch (CommonUtils.checkCodeValid(recentHolder.code)) {
                case QUOTE_TYPE_SH:
                    recentHolder.codeTag.setVisibility(View.VISIBLE);
                    recentHolder.codeTag.setImageResource(R.drawable.com_talrotia_label_sh);
                    break;
                case QUOTE_TYPE_SZ:
                    recentHolder.codeTag.setVisibility(View.VISIBLE);
                    recentHolder.codeTag.setImageResource(R.drawable.com_talrotia_label_sz);
                    break;
                default:
                    recentHolder.codeTag.setVisibility(View.INVISIBLE);
                    break;
            }
            recentHolder.codeView.setText(StringUtil.formatCodeByRealCode(code));
            if (entry != null) {
                recentHolder.nameView.setVisibility(View.VISIBLE);
                recentHolder.nameView.setText(!StringUtil.isEmpty(entry.getName()) ? entry.getName() : "");
            } else {
                recentHolder.nameView.setVisibility(View.GONE);
                recentHolder.nameView.setText("");
            }

            if (isInWatchList(recentHolder.code)) {
                recentHolder.addedView.setVisibility(View.VISIBLE);
                recentHolder.addIcon.setVisibility(View.INVISIBLE);
            } else {
                recentHolder.addedView.setVisibility(View.INVISIBLE);
                recentHolder.addIcon.setVisibility(View.VISIBLE);
            }
            final RecentHolder finalRecentHolder = recentHolder;
            // Set again on every bind so the listener captures this row's code and holder.
            recentHolder.addIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppConfig.isSingleMarket && !TextUtils.isEmpty(code)){
                        if(!TextUtils.isDigitsOnly(code.replace(".",""))) {
                            return;
                        }else{
                            if(code.length() == 6){
                                return;
                            }
                        }
                    }
                    if (addToWatchList(code)) {
                        finalRecentHolder.addedView.setVisibility(View.VISIBLE);
                        finalRecentHolder.addIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });

            return convertView;
        }

        /**
         * Set by addToWatchList and used in its toasts; subtitle is always empty.
         */
        String title, subtitle;

        /**
         * Chooses the watch list by market. An unknown code shows an error toast and returns
         * false. A list holding 50 or more codes shows the full message; any unlisted result sets
         * the limit to 0, so it also shows that message and adds nothing. Returns true only when
         * the code was added.
         */
        private boolean addToWatchList(String currentCode) {
            boolean isComplete = false;
            List<String> collectionCodeList = new ArrayList<String>();
            int flag = CommonUtils.checkCodeValid(currentCode);
            int ifUpper = 50;
            switch (flag) {
                case QUOTE_TYPE_US:
                    title = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_us);
                    subtitle = "";
                    collectionCodeList = TiSettingView.getZalsaToCode();
                    break;
                case QUOTE_TYPE_SH:
                case QUOTE_TYPE_SZ:
                    title = CommonUtils.getString(R.string.com_talrotia_title_edit_watchlsit_a);
                    subtitle = "";
                    collectionCodeList = TiSettingView.getAWatchListCode();
                    break;
                case QUOTE_TYPE_HK:
                    title = CommonUtils.getString(R.string.com_talrotia_hk_watchlist);
                    subtitle = "";
                    collectionCodeList = TiSettingView.getZenraTroCode();
                    break;
                case QUOTE_TYPE_ERR:
                    new TalrotiaCustomToast(CommonUtils.context).setTextSize(2.1316909E09F).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();

                    return false;
                default:
                    ifUpper = 0;
                    break;
            }
            if (collectionCodeList.size() >= ifUpper) {
                new TalrotiaCustomToast(CommonUtils.context).setText(title + subtitle + CommonUtils.getString(R.string.com_talrotia_portfolio_full)).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
            } else {
                TiSettingView.addWatchList(currentCode);
                new TalrotiaCustomToast(CommonUtils.context).setText(CommonUtils.getString(R.string.com_talrotia_suc2, title + subtitle)).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_success_sign)).setTint(Color.WHITE).show();
                return true;
            }
            return isComplete;
        }

        /**
         * Copies the codes without notifying the list; the handler calls updateStockInfo right
         * after, which notifies.
         */
        public void setCodes(List<String> codes) {
            RecentAdapter.this.codes.clear();
            RecentAdapter.this.codes.addAll(codes);
        }

        private class RecentHolder {
            View rowView;
            ImageView codeTag,addIcon;
            String code;
            TextView codeView;
            TextView nameView;
            TransTextView addedView;
        }
    }

    /**
     * Shows up to nine hot codes in a grid; tapping one opens its quote.
     */
    private class HotCodeAdapter extends BaseAdapter {
        private ArrayList<StockEntry> items = new ArrayList<StockEntry>();
        private final OnClickListener tagClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppHelper.setGAevent("Quote","Search_Option_RecentSearchShortcut");
                HotCodeHolder hotCodeHolder = (HotCodeHolder) v.getTag();
                if (hotCodeHolder != null && !TextUtils.isEmpty(hotCodeHolder.code)) {
                    String code = hotCodeHolder.code;
                    openQuote(code);
                }
            }
        };

        @Override
        public int getCount() {
            // Caps the grid at nine cells: twelve items show nine, five show five.
            return (items.size() <= 9) ? items.size() : 9;
        }

        void setItems(ArrayList<StockEntry> newItems) {
            // Copies the list so later changes to the caller's list do not reach the grid.
            this.items = new ArrayList<StockEntry>(newItems);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HotCodeHolder hotCodeHolder;
            if (convertView == null) {
                hotCodeHolder = new HotCodeHolder();
                convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_keyboard_recentsearch_gv_item, parent, false);
                hotCodeHolder.iconView = (ImageView) convertView.findViewById(com.bumptech.glide.R.id.icon);
                hotCodeHolder.tagView = (View) convertView.findViewById(R.id.tag);
                hotCodeHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                hotCodeHolder.nameView.setPadding(0, padding / 2, padding / 2, padding / 2);
                hotCodeHolder.rootView = convertView;
                convertView.setOnClickListener(tagClickListener);
                CommonUtils.setTextSize(hotCodeHolder.nameView, 14);
                CommonUtils.reSizeView(hotCodeHolder.iconView,20,0);
                CommonUtils.reSizeView(hotCodeHolder.tagView, 20, 0);

                convertView.setTag(hotCodeHolder);
            } else {
                hotCodeHolder = (HotCodeHolder) convertView.getTag();
            }
            // SH and SZ codes get a market label icon; other codes show the plain tag view
            // instead.
            StockEntry stockEntry = items.get(position);
            if (stockEntry != null) {
                hotCodeHolder.code = stockEntry.getCode();
                if (stockEntry.getCode().startsWith("SH.")) {
                    hotCodeHolder.iconView.setVisibility(View.VISIBLE);
                    hotCodeHolder.tagView.setVisibility(View.GONE);
                    hotCodeHolder.iconView.setImageResource(R.drawable.com_talrotia_label_sh);
                } else if (stockEntry.getCode().startsWith("SZ.")) {
                    hotCodeHolder.iconView.setVisibility(View.VISIBLE);
                    hotCodeHolder.tagView.setVisibility(View.GONE);
                    hotCodeHolder.iconView.setImageResource(R.drawable.com_talrotia_label_sz);
                } else {
                    hotCodeHolder.iconView.setVisibility(View.GONE);
                    hotCodeHolder.tagView.setVisibility(View.VISIBLE);
                }
                hotCodeHolder.nameView.setText(items.get(position).getName());
            }
            return convertView;
        }

        class HotCodeHolder {
            View rootView;
            ImageView iconView;
            View tagView;
            TextView nameView;
            String code;
        }
    }

    /**
     * Lists every broker name of the current language table. The names array is sorted on its own,
     * so names[i] no longer lines up with codes[i]; nameToCode gives the code of a tapped name.
     */
    private class BrokerAdapter extends BaseAdapter {
        final Map<String, String> codeToName = new HashMap<String, String>();
        final Map<String, String> nameToCode = new HashMap<String, String>();
        String[] names;
        final String[] codes;
        final View.OnClickListener clickListener;

        BrokerAdapter() {
            ArrayList<String[]> nameList = null;
            if (SettingLibHelper.checkLan(0)) {
                nameList = StockCodeRegistry.nameTableLan0;
            } else if (SettingLibHelper.checkLan(1)) {
                nameList = StockCodeRegistry.nameTableLan1;
            } else {
                nameList = StockCodeRegistry.nameTableLan2;
            }

            // A missing or empty table gives zero-length arrays, so the loop below does not run.
            if (nameList == null || nameList.size() == 0) {
                names = new String[0];
                codes = new String[0];
            } else {
                names = new String[nameList.size()];
                codes = new String[nameList.size()];
            }
            for (int i = 0; i < names.length; i++) {
                codes[i] = nameList.get(i)[0];
                names[i] = nameList.get(i)[1];
                nameToCode.put(names[i], codes[i]);
                codeToName.put(codes[i], names[i]);
            }
            LanguageSorter sorter = new LanguageSorter(SettingLibHelper.globalLan);
            names = sorter.doSort(names);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrokerHolder brokerHolder = (BrokerHolder) v.getTag();
                    String code = nameToCode.get(brokerHolder.name);
                    returnCode(code);
                }
            };
        }

        @Override
        public int getCount() {
            return codeToName.size();
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row keeps its holder and listener; only the name is rebound, so the click
            // listener returns the code of the row's current name.
            if (convertView == null) {
                BrokerHolder holder = new BrokerHolder();
                convertView = LayoutInflater.from(CommonUtils.context).inflate(R.layout.com_talrotia_broker_kb_select_list_item, parent, false);
                holder.textView = (TransTextView) convertView.findViewById(R.id.tv);
                convertView.setOnClickListener(clickListener);
                convertView.setTag(holder);
            }
            BrokerHolder brokerHolder = (BrokerHolder) convertView.getTag();
            brokerHolder.name = names[position];
            brokerHolder.textView.setText(names[position]);
            return convertView;
        }

        class BrokerHolder {
            TransTextView textView;
            String name;
        }

    }

}
