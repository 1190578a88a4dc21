/*
 * Shows one market's list of stocks with their margin and deposit ratios, and lets the user sort
 * and filter it. The market is set by the fragment's "type" argument: 0 HK, 1 SH, 2 SZ, 3 US.
 * structList turns the market's stock map into a code list and blank QuoteData rows in resultMap.
 * applyCodes gives a code list to the adapter and starts quote requests for the part that
 * QuoteUtils.getTempListWithCache picks from the list view, and setReturnData copies each code's
 * fields into its row. Typed keywords go through a one-slot queue to a background thread, which
 * filters the full list and posts UPDATE_ADAPTER to mHandler. A title click sorts on another
 * thread and caches the order for each sort field.
 */
package app.quabetec;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import app.futures.data.AuctionPercent;
import app.futures.data.OrderRatioInfo;
import app.futures.data.VolumeStats;
import app.market.global.QuoteDataMapper;
import app.market.global.UsMarketUtils;
import app.quote.DataRequests;
import app.quote.QuoteRequests;
import app.quote2.QuoteData;
import app.fennelix.BsStockObject;
import app.ui.spinner.KeyboardPopup;
import logging.Logger;
import watchlist.HeaderScrollAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.TalroTiaRemarkViewBase;
import com.talrotia.library.mq.TalroTiaUSRemarkView;
import com.talrotia.library.mq.basefragments.MultiSortArrowFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import quabetec.us.QuabetecUsAdapter;

/**
 * Quabetec stock list fragment.
 */
public class QuabetecListFragment extends MultiSortArrowFragment {

    /**
     * Message code handled in _refreshUI, which writes the US trading status into the remark view,
     * adding the last update time when polling.
     */
    private static final int UPDATE_US_STATUS = 11113;
    /**
     * Message code the search thread sends with its filtered code list as msg.obj; _refreshUI
     * shows that list and requests quotes for it.
     */
    private static final int UPDATE_ADAPTER = 100020;

    /**
     * Market label passed to QuoteUtils.getAllRefreshTime in handleTime; it stays empty if the
     * fragment has no arguments.
     */
    private String marketName = "";
    /**
     * Set once in onCreate from the "type" argument. It picks the layout, header titles, keyboard,
     * field mapping and request calls throughout the class.
     */
    private int marketType;
    /**
     * Portrait by default, replaced by the activity's requested orientation when an activity is
     * attached; compared with ORIENTATION_PORTRAIT to choose between the portrait and landscape
     * controls.
     */
    private int screenOrientation;
    /**
     * Inflated root, kept so dismissKeyboard can use its window token to hide the system keyboard
     * on the US screen.
     */
    private View contentView;

    private EditText searchEdit;

    private View clearButton;

    /**
     * Custom keyboard for the non-US markets. It is created on the first click of the search box
     * and dismissed on scroll, back, hiding and view teardown.
     */
    private KeyboardPopup searchPopup;

    /**
     * Full code list of the market in its current sort order. The search thread filters from it,
     * and onTitleSortClick replaces it with a cached sorted list.
     */
    private List<String> quabetecCodes;

    private TalroTiaRemarkViewBase remarkView;

    /**
     * Sorted copies of the full list, keyed by sortField, so a later click on the same field
     * reuses its list instead of sorting again.
     */
    private final Map<String, List<String>> sortCache = new HashMap<>();

    /**
     * Holds at most one pending keyword. onTextChanged clears it before adding, so fast typing
     * leaves only the newest text for the search thread.
     */
    private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<>(1);
    /**
     * Loop flag for the search thread; onPause sets it and onResume clears it before starting a
     * new thread.
     */
    private boolean paused = false;
    private Thread searchThread;

    /**
     * Keyword the search thread filtered with last; the next keyword taken is compared against it
     * so an unchanged keyword is not filtered again.
     */
    private String searchKeyword = "";
    private String lastKeyword = "";

    /**
     * Rebuilds quabetecCodes and resultMap from keys of the form PREFIX:CODE. A key without
     * exactly one colon, or with an unknown prefix, is skipped. HKEX codes go through
     * StringUtil.parseToInt and back to text; the others get a US., SH. or SZ. prefix. Spaces then
     * become dots, so US:BRK B gives US.BRK B and then US.BRK.B. Each kept code gets a new
     * QuoteData that carries only the margin and deposit ratios until quotes fill the rest. Two
     * keys that convert to the same code add it to the list twice but leave one map entry.
     */
    private void loadQuabetecMap(Map<String, BsStockObject> quabetecMap) {

        quabetecCodes = new ArrayList<>();
        // Clearing first drops rows for codes no longer in the map, so the map and the new list
        // match.
        resultMap.clear();
        for (Map.Entry<String, BsStockObject> entry : quabetecMap.entrySet()) {
            String stockCode = entry.getKey();
            BsStockObject preIpoStock = entry.getValue();
            String[] splitStockCode = stockCode.split(":");

            String convertedStockCode = "";
            if (splitStockCode.length == 2) {
                switch (splitStockCode[0]) {
                    case "HKEX":
                        convertedStockCode = StringUtil.parseToInt(splitStockCode[1]) + "";
                        break;
                    case "US":
                        convertedStockCode = "US." + splitStockCode[1];
                        break;
                    case "SH-A":
                        convertedStockCode = "SH." + splitStockCode[1];
                        break;
                    case "SZ-A":
                        convertedStockCode = "SZ." + splitStockCode[1];
                        break;
                }
            }

            if (!TextUtils.isEmpty(convertedStockCode)) {
                convertedStockCode = convertedStockCode.replaceAll(" ", ".");
                quabetecCodes.add(convertedStockCode);

                QuoteData quoteData = new QuoteData(convertedStockCode);
                quoteData.setMargin_ratio(preIpoStock.getMargin_ratio());
                quoteData.setDeposit_ratio(preIpoStock.getDeposit_ratio());
                resultMap.put(convertedStockCode, quoteData);

            }
        }


    }

    /**
     * onViewCreated calls this before building the adapter, and the adapter reads the same
     * resultMap this fills.
     */
    @Override
    public void structList() {
        // marketType is 0 HK, 1 SH, 2 SZ, 3 US. Any other value leaves quabetecCodes as it was.
        switch (marketType) {
            case 0:
                loadQuabetecMap(BsQuabetecStockDataUtil.getQuabetecMapHk());
                break;
            case 1:
                loadQuabetecMap(BsQuabetecStockDataUtil.getQuabetecMapSh());
                break;
            case 2:
                loadQuabetecMap(BsQuabetecStockDataUtil.getQuabetecMapSz());
                break;
            case 3:
                loadQuabetecMap(BsQuabetecStockDataUtil.getQuabetecMapUs());
                break;
        }

        // codes and quabetecCodes share one list instance after this.
        codes = quabetecCodes;
    }

    /**
     * Receives the quote data from the DataRequests calls that sendCurQuoteRequestTcp makes when
     * polling.
     */
    private final RefreshContentLibFragment.RefreshCallback quoteCallback = new RefreshContentLibFragment.RefreshCallback() {
        @Override
        public void handleQuoteData(QuoteQueue data) {
            // Each QuoteStruct is merged into one map by handleQuoteStruct, and an empty batch
            // does nothing. The UI update is posted only while isNeedRefresh is true. Clearing the
            // flag first means later batches skip handleCallback until something sets it again, as
            // sendRequest does when the list is empty.
            if (data.size() > 0) {
                final HashMap<String, Object> map = new HashMap<>();
                for (QuoteStruct quoteStruct : data.getQueue()) {
                    handleQuoteStruct(quoteStruct, map);
                }
                if (isNeedRefresh) {
                    isNeedRefresh = false;
                    // handleCallback runs on mHandler's thread rather than on the thread that
                    // delivered the data.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(map);
                        }
                    });
                }
            }
        }

        @Override
        public void handleTime(String[] timeStr) {
            // set the update time
            if (marketType != 3 && remarkView != null) {
                // The US screen is skipped here because its time comes through UPDATE_US_STATUS
                // instead.
                remarkView.setTime(QuoteUtils.getAllRefreshTime(timeStr, marketName));
            }
        }

        @Override
        public void errorResponse() {

        }
    };

    /**
     * Fills the extra columns for the HK and A-share screens after QuoteDataMapper has set the
     * common ones; setReturnData never calls it for the US. A field is written only when its key
     * is present, so an absent key leaves the old text. A key with a null value blanks the field
     * wherever null is checked. The casts assume the value types shown, and any other type throws
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private void fillQuoteFields(QuoteData countryData, Map<String, Object> fidValues) {
        if (marketType == 0) {
            // Fid 18 is formatted with StringUtil.formatToKBM to two decimals. Only HK also shows
            // the auction bid and ask and the order ratio.
            if (fidValues.containsKey("18")) {
                countryData.setMktCap(fidValues.get("18") == null ? "" : StringUtil.formatToKBM((Double) fidValues.get("18"), 2));
            }
            if (fidValues.containsKey("400")) {
                AuctionPercent auctionPercent = (AuctionPercent) fidValues.get("400");
                if (auctionPercent != null) {
                    countryData.setBid(StringUtil.formatToKBM(auctionPercent.getBid(), 2));
                    countryData.setAsk(StringUtil.formatToKBM(auctionPercent.getAsk(), 2));
                }
            }

            // Order ratio
            if (fidValues.containsKey("OrderRatio")) {
                if (fidValues.get("OrderRatio") != null) {
                    countryData.setSpcl_order(StringUtil.formatRoundNumber(fidValues.get("OrderRatio"), 2, true));
                }
            }

        } else {
            // The turnover rate is multiplied by 100 and given a percent sign, so 0.0123 becomes
            // 1.23%.
            if (fidValues.containsKey("324S1")) {
                VolumeStats volumeStats = (VolumeStats) fidValues.get("324S1");
                if (volumeStats != null) {
                    countryData.setTurnover_rate(StringUtil.formatRoundNumber(volumeStats.getTurnOverRate() * 100, 2) + "%");
                }
            }

            if (fidValues.containsKey("OrderRatioAH")) {
                OrderRatioInfo orderRatioInfo = (OrderRatioInfo) fidValues.get("OrderRatioAH");
                if (orderRatioInfo != null) {
                    countryData.setSpcl_order(StringUtil.formatRoundNumber(orderRatioInfo.getOrderRatio(), 2, true));
                }
            }
        }

        // These four fields apply to HK and A shares alike. VWAP keeps three decimals where the
        // others keep two.
        if (fidValues.containsKey("36")) {
            countryData.setChgPercent(StringUtil.formatChgPer(fidValues.get("36"), 2, true, false));

        }

        if (fidValues.containsKey("Fluctuation")) {
            countryData.setFluc(fidValues.get("Fluctuation") == null ? "" : StringUtil.formatRoundNumber(fidValues.get("Fluctuation"), 2));
        }

        if (fidValues.containsKey("59")) {
            countryData.setVolume_ratio(fidValues.get("59") == null ? "" : StringUtil.formatRoundNumber(fidValues.get("59"), 2));
        }
        if (fidValues.containsKey("284")) {
            countryData.setVwap(fidValues.get("284") != null ? StringUtil.formatRoundNumber(fidValues.get("284"), 3) : "");
        }
    }

    /**
     * Sorts the given list in place using the current sortField and sortOrder. For code order, two
     * codes that both parse as integers compare numerically, so 80 comes before 700, though as
     * text 700 would come first. A numeric code sorts after a non-numeric one, and two non-numeric
     * codes such as US.AAPL and US.MSFT compare as text. The ratio fields ignore sortOrder and
     * always sort from highest to lowest; onTitleSortClick gets the other direction by reversing
     * the cached list.
     */
    private synchronized void sortByField(List<String> codes) {
        // switch Collections.sort to the legacy merge sort
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(codes, new Comparator<String>() {
            @Override
            public int compare(String code1, String code2) {
                int result = -1;
                QuoteData result1 = (QuoteData) resultMap.get(code1);
                QuoteData result2 = (QuoteData) resultMap.get(code2);
                if ("getCode".equals(QuabetecListFragment.this.sortField)) {
                    Integer c1 = null;
                    try {
                        c1 = Integer.parseInt(code1);
                    } catch (Exception e) {
                    }
                    Integer c2 = null;
                    try {
                        c2 = Integer.parseInt(code2);
                    } catch (Exception e) {
                    }
                    // Any code that fails Integer.parseInt, such as one with a market prefix, is
                    // treated as non-numeric.
                    if (c1 != null && c2 != null) {
                        result = c1.compareTo(c2);
                    } else if (c1 != null && c2 == null) {
                        result = 1;
                    } else if (c1 == null && c2 != null) {
                        result = -1;
                    } else {
                        result = code1.compareTo(code2);
                    }
                    // With sortOrder D the sign flips, which gives descending code order.
                    return "D".equals(QuabetecListFragment.this.sortOrder) ? -result : result;
                } else {
                    String string1;
                    String string2;
                    if ("getMargin_ratio".equals(QuabetecListFragment.this.sortField)) {
                        string1 = result1 != null ? result1.getMargin_ratio() : null;
                        string2 = result2 != null ? result2.getMargin_ratio() : null;
                    } else if ("getDeposit_ratio".equals(QuabetecListFragment.this.sortField)) {
                        string1 = result1 != null ? result1.getDeposit_ratio() : null;
                        string2 = result2 != null ? result2.getDeposit_ratio() : null;
                    } else {
                        // For any other sortField both values are null and go through the same
                        // parse.
                        string1 = null;
                        string2 = null;

                    }

                    // Percent signs are stripped so values like 25% parse as numbers. Comparing
                    // 50% with 25% gives 50 > 25, so the comparator returns -1 and the 50% row
                    // comes first.
                    string1 = string1 != null ? string1.replace("%", "") : string1;
                    string2 = string2 != null ? string2.replace("%", "") : string2;
                    double d1 = StringUtil.parseDouble(string1);
                    double d2 = StringUtil.parseDouble(string2);
                    if (d1 == d2) {
                        return 0;
                    } else if (d1 < d2) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }
        });
    }

    /**
     * Makes the given list current: codes points to it and the adapter receives it on mHandler's
     * thread. currentCodes is then replaced with the part that QuoteUtils.getTempListWithCache
     * picks from the list view, and a QuoteRequestThread starts requesting quotes for those codes.
     * The adapter update is posted so it runs on the handler's thread whichever thread calls this.
     */
    private void applyCodes(List<String> codes) {
        this.codes = codes;

        mHandler.post(() -> updateAdapterCodes(codes));

        final List<String> tempCodes = QuoteUtils.getTempListWithCache(listView, codes);
        this.currentCodes.clear();
        this.currentCodes.addAll(tempCodes);
        this.new QuoteRequestThread()
                .start();
    }

    /**
     * Sorts off the main thread with the loading view shown. The first click on a field sorts a
     * copy of the full list and caches it. A click on the field whose cached list is already
     * current reverses that list in place, which also flips the cached order. Returning to a field
     * cached earlier reuses its list as it was left, with no sort and no reverse. Example:
     * clicking margin, margin, deposit, margin gives margin high to low, then low to high, then
     * deposit high to low, then margin low to high again.
     */
    @Override
    protected synchronized void onTitleSortClick() {
        setLoadingVisibility(true);
        // The method's lock covers only starting this thread. The work inside holds the fragment's
        // lock, so two quick clicks sort one after the other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (QuabetecListFragment.this) {
                List<String> sortCodes = sortCache.get(sortField);
                if (sortCodes == null) {
                    sortCodes = new ArrayList<>(quabetecCodes);
                    sortByField(sortCodes);
                    sortCache.put(sortField, sortCodes);
                } else if (quabetecCodes == sortCodes) {
                    Collections.reverse(sortCodes);
                }
                quabetecCodes = sortCodes;

                // A shorter codes list means a filter is active. The filtered codes are kept but
                // reordered to follow the new sort.
                if (codes.size() < quabetecCodes.size()) {
                    List<String> searchCodes = new ArrayList<>(codes);
                    // codes here is the filter result list, not quabetecCodes, so clearing it
                    // leaves the full list intact.
                    codes.clear();
                    for (String code : quabetecCodes) {
                        if (searchCodes.contains(code)) {
                            codes.add(code);
                        }
                    }
                } else {
                    // Without a filter, the visible list becomes the sorted full list itself.
                    codes = quabetecCodes;
                }

                // Quotes are requested again for the reordered list.
                performRequest(false);
                }
            }
        }).start();
    }

    /**
     * Wires up the header, search box, list and orientation controls, then loads the market list
     * and builds the adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        if (getActivity() != null) {
            screenOrientation = getActivity().getRequestedOrientation();
        }

        final ImageView searchIcon = view.findViewById(R.id.popup_edit_search);
        searchEdit = view.findViewById(R.id.popup_edit);
        clearButton = view.findViewById(R.id.popup_clear);
        final ImageView refresh = view.findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRequest(false);
            }
        });
        CommonUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, 0);
        // The right padding is getResize times 3 times getDensity, cast to int, then doubled: with
        // values 1 and 2.0 that is 6, then 12 pixels.
        refresh.setPadding(0, 0, (int) (AuxiliaryUtil.getResize() * 3 * AuxiliaryUtil.getDensity()) * 2, 0);

        // Only the US screen uses the system keyboard; the other markets suppress it and show
        // searchPopup instead.
        if (marketType != 3) {
            CommonUtils.hideSoftInput(searchEdit);
        }

        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setCursorVisible(false);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setCursorVisible(true);
                if (marketType != 3) {
                    if (searchPopup == null) {
                        // The popup's second argument is a third of screenShortSide in portrait
                        // and a quarter otherwise, for example 360 or 270 when the short side is
                        // 1080.
                        searchPopup = new KeyboardPopup(searchEdit,
                                CommonUtils.screenShortSide / (screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4),
                                getActivity());
                    }
                    if (!searchPopup.isShowing()) {
                        searchPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon reuses the edit box's click handling, so both open the same keyboard.
                searchEdit.performClick();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset to show all codes
                searchEdit.setText("");
                // Setting the text to empty also queues an empty keyword, which matches every
                // code. Unless the previous keyword was already empty, the search thread then
                // posts the full list a second time.
                applyCodes(quabetecCodes);
            }
        });

        // The three sortable headers map in order to the comparator's three branches: code, margin
        // ratio and deposit ratio.
        sortFieldCodes = new String[]{"getCode", "getMargin_ratio", "getDeposit_ratio"};
        titleViewIds = new int[]{R.id.header1, R.id.header2, R.id.header3};

        // There are seventeen header slots; each market fills the first ones and hides the rest.
        int[] headerIds = new int[]{R.id.header1, R.id.header2, R.id.header3, R.id.header4, R.id.header5, R.id.header6, R.id.header7, R.id.header8, R.id.header9, R.id.header10, R.id.header11, R.id.header12, R.id.header13, R.id.header14, R.id.header15, R.id.header16, R.id.header17};
        String[] headerTitles;
        if (marketType == 0) {
            headerTitles = new String[]{
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_codename),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_margin_ratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_deposit_ratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_blk_buy),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_blk_sell),
                    AuxiliaryUtil.getString(R.string.com_talrotia_vwap),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_peratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_fluc),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_mkt_cap_short),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_ratio_short),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_order),
            };
        } else if (marketType == 3) {
            headerTitles = new String[]{
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_codename),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_margin_ratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_deposit_ratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_peratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_mkt_cap_short),
            };
        } else {

            headerTitles = new String[]{
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_codename),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_margin_ratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_deposit_ratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_nominal),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_changePer),
                    AuxiliaryUtil.getString(R.string.com_talrotia_list_change),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover),
                    AuxiliaryUtil.getString(R.string.com_talrotia_vwap),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_peratio),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_mkt_cap_short),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_tnvr),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_ratio_short),
                    AuxiliaryUtil.getString(R.string.com_talrotia_fid_order),
            };
        }

        // Titles start at index 1, so header1 keeps its text from the layout. With the 9 US
        // titles, header2 to header9 are set and the next loop hides header10 to header17. HK sets
        // header2 to header16 and hides header17, while SH and SZ set header2 to header14 and hide
        // header15 to header17.
        int i = 1;
        for (; i < headerTitles.length; i++) {
            ((TitleArrowTextView) view.findViewById(headerIds[i])).setText(headerTitles[i]);
        }

        for (; i < 17; i++) {
            view.findViewById(headerIds[i]).setVisibility(View.GONE);
        }

        final ImageView vertical_icon = view.findViewById(R.id.vertical_icon);
        final ImageView horizontal_icon = view.findViewById(R.id.horizontal_icon);

        CommonUtils.reSizeView(vertical_icon, 20, 30);
        CommonUtils.reSizeView(horizontal_icon, 0, 45);

        initPullToRefresh(view);
        // the market's list (loaded by the main screen at start) gives the codes the requests ask for
        structList();
        listView = view.findViewById(R.id.list);
        // The adapter is always a QuabetecUsAdapter, which the casts in onScrollStateChanged
        // rely on.
        adapter = new QuabetecUsAdapter(view.getContext(), marketType, resultMap);
        listView.setAdapter(adapter);
        // The list gets swipe handling only when the pull control reports that it can be pulled.
        if (swipe.getPullable()) {
            setSwipeToListView(swipe);
        }
        listView.setOnScrollListener(this);
        final View blankRow = view.findViewById(R.id.header);
        findTitleAndSetClick(blankRow, "");

        CommonUtils.reSizeView(blankRow, 0, 30);
        // The same adapter instance is used through its HeaderScrollAdapter type to set the
        // padding, the count and the header row.
        HeaderScrollAdapter scrollAdapter = (HeaderScrollAdapter) adapter;
        // Portrait hides refresh and shows an icon that opens the landscape screen through the
        // parent QuabetecStockFragment. Landscape shows an icon that finishes the activity, and
        // shows refresh only when polling.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            CommonUtils.reSizeView(blankRow.findViewById(R.id.placeholder), 20, 0);
            scrollAdapter.setPaddingRight(20);
            refresh.setVisibility(View.GONE);
            vertical_icon.setVisibility(View.VISIBLE);
            vertical_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockViewHelper.isFinalOrder = true; // landscape
                    if (getParentFragment() instanceof QuabetecStockFragment) {
                        ((QuabetecStockFragment) getParentFragment()).startLandAct();
                    }
                }
            });
        } else {
            refresh.setVisibility(isStreaming ? View.GONE : View.VISIBLE);
            horizontal_icon.setVisibility(View.VISIBLE);
            horizontal_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity myActivity = QuabetecListFragment.this.getActivity();
                    if (myActivity != null) {
                        myActivity.finish();
                    }
                    StockViewHelper.isLanguageSwitched = true;
                    StockViewHelper.isSplitMode = false;
                }
            });
        }
        // The count passed is 2 in portrait and 5 otherwise.
        scrollAdapter.setScCount(screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 5);
        scrollAdapter.setHeader(blankRow);

        // Remark state: HK is SS when streaming and RT otherwise, and SH and SZ are always DL. US
        // follows the configured US quote type, falling back to DL when neither SS nor RT is set.
        remarkView = view.findViewById(R.id.remark_view);
        if (marketType == 0) {
            remarkView.setState(isStreaming ? TalroTiaRemarkViewBase.State.SS : TalroTiaRemarkViewBase.State.RT);
        } else if (marketType == 1 || marketType == 2) {
            remarkView.setState(TalroTiaRemarkViewBase.State.DL);
        } else {
            TalroTiaRemarkViewBase.State state = TalroTiaRemarkViewBase.State.DL;
            if (ConfigurationUtils.isUSQuoteTypeSs()) {
                state = TalroTiaRemarkViewBase.State.SS;
            } else if (ConfigurationUtils.isUSQuoteTypeRT()) {
                state = TalroTiaRemarkViewBase.State.RT;
            }
            remarkView.setState(state);
        }
    }

    /**
     * Closes whichever keyboard the market uses: the system keyboard on the US screen, through
     * contentView's window token, or searchPopup elsewhere. A popup that is absent or already
     * hidden is left alone.
     */
    private void dismissKeyboard() {
        if (marketType == 3) {
            InputMethodManager inputMgr = (InputMethodManager) CommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                inputMgr.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
        } else {
            if (searchPopup != null && searchPopup.isShowing()) {
                searchPopup.dismiss();
            }
        }
    }

    /**
     * The type goes into the arguments so onCreate can read it back into marketType, including
     * after the fragment is recreated.
     */
    public static QuabetecListFragment newInstance(int type) {
        QuabetecListFragment quabetecListFragment = new QuabetecListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        quabetecListFragment.setArguments(args);
        return quabetecListFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The popup is dismissed with the view so it is not left showing after the view it was
        // opened over is gone.
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // msg.obj is the new list the search thread built for the keyword.
            case UPDATE_ADAPTER:
                @SuppressWarnings("unchecked")
                List<String> searchCodes = (List<String>) msg.obj;
                adapter.setList(searchCodes);

                // Jumping to the top only when there are rows means an empty result never calls
                // setSelection.
                if (searchCodes != null && !searchCodes.isEmpty()) {
                    listView.setSelection(0);
                }

                //do quote request
                applyCodes(searchCodes);

                break;

            // When polling, the last update time is appended after the status text; when
            // streaming, only the status is shown.
            case UPDATE_US_STATUS:
                if (remarkView instanceof TalroTiaUSRemarkView) {
                    String usStatus = UsMarketUtils.getUsStatus(UsMarketUtils.usStatusKey);
                    if (!isStreaming) {
                        usStatus += " " + UsMarketUtils.lastUpdateTime;
                        ((TalroTiaUSRemarkView) remarkView).setTime(usStatus);
                    } else {
                        ((TalroTiaUSRemarkView) remarkView).setTime(usStatus);
                    }
                }
                break;
        }
    }

    /**
     * Existing streaming subscriptions are dropped before requesting again, so a refresh does not
     * leave the old codes subscribed.
     */
    @Override
    public void forceRefresh() {
        super.forceRefresh();
        removeRequest();
        sendRequest(false);
    }

    /**
     * The adapter was built with resultMap, which setReturnData has already updated, so only a
     * redraw is requested; the map argument is not used.
     */
    @Override
    public void handleUI(HashMap<String, Object> resultMap) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Back first closes an open popup keyboard and is consumed; otherwise the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (searchPopup != null && searchPopup.isShowing()) {
            searchPopup.dismiss();
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Reads the market type and sets streaming for that market from its configured quote type; the
     * refresh control is visible only when not streaming. Without arguments, marketType stays 0
     * and neither initRight nor the refresh setting runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            marketType = bundle.getInt("type");
            if (marketType == 0) {
                initRight(ConfigurationUtils.isHkQuoteTypeSs());
                marketName = "HK";
            } else if (marketType == 1) {
                initRight(ConfigurationUtils.isShQuoteTypeSs());
                marketName = "SH";
            } else if (marketType == 2) {
                initRight(ConfigurationUtils.isSzQuoteTypeSs());
                marketName = "SZ";
            } else if (marketType == 3) {
                initRight(ConfigurationUtils.isUSQuoteTypeSs());
                marketName = "HK";
            }

            setRefreshVisibility(!isStreaming);
        }
    }

    /**
     * The US screen has its own layout; every other market shares one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (marketType == 3) {
            contentView = inflater.inflate(R.layout.com_talrotia_quabetec_us_layout, container, false);
        } else {
            contentView = inflater.inflate(R.layout.com_talrotia_quabetec_layout, container, false);
        }
        return createView(contentView);
    }

    /**
     * Interrupting the search thread ends its blocked take, and the paused flag stops its loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (searchThread != null) {
            searchThread.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        searchThread = new Thread() {
            @Override
            public void run() {
                // onPause interrupts this thread, which ends a blocked take(). Every onResume
                // starts a new filter thread.
                while (!paused) {
                    try {
                        lastKeyword = searchKeyword;
                        searchKeyword = searchQueue.take();
                        // Taking the same keyword as last time skips the filter.
                        if (lastKeyword.equals(searchKeyword)) {
                            continue;
                        }

                        List<String> searchCodes = new ArrayList<>();
                        for (String code : quabetecCodes) {
                            // The US. prefix is dropped before matching and the keyword is
                            // uppercased, so aap matches US.AAPL. Other prefixes stay, so the
                            // keyword sh matches every SH. code.
                            String displayStr = code.replace("US.", "");
                            if (displayStr.contains(searchKeyword.toUpperCase())) {
                                searchCodes.add(code);
                            }
                        }

                        // The list goes to mHandler as UPDATE_ADAPTER so that _refreshUI applies
                        // it on the handler's thread.
                        mHandler.sendMessage(mHandler.obtainMessage(UPDATE_ADAPTER, searchCodes));
                    } catch (InterruptedException e) {
                        Logger.w(e, "searchThread filter failed");
                        break;
                    }
                }

            }
        };
        searchThread.start();
    }

    /**
     * A finger-driven scroll closes the keyboard and tells the adapter's observer that the rows
     * moved.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            dismissKeyboard();

            if (adapter != null) {
                ((QuabetecUsAdapter) adapter).getObserver().notifyOnScrollChanged();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // hide keyboard when fragment change
            dismissKeyboard();
        }
    }

    /**
     * With no codes there is nothing to request: loading and pull refresh end, and the flag lets
     * the next polled batch reach handleCallback. Any codes still requested are released.
     * Otherwise every case except a title sort while streaming goes through applyCodes.
     */
    @Override
    public void sendRequest(boolean isTitleSort) {
        if (codes.size() == 0) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                completeRefresh();
            }
            isNeedRefresh = true; // the following request call back need to handled
            if (currentCodes.size() > 0) {
                removeCurQuoteRequestTcp(currentCodes);
                currentCodes.clear();
                previousCodes.clear();
            }
            return;
        }

        // list updated after clicked the arrow title, so should skip request when streaming mode
        if (isStreaming) {
            if (!isTitleSort) {
                // While streaming, the US screen also asks for the trade status.
                if (marketType == 3) {
                    QuoteRequests.requestUSTradeStatus();
                }
                applyCodes(codes);
            }
        } else {
            applyCodes(codes);
        }
    }

    @Override
    public void setReturnData(String code, QuoteData countryData, Map<String, Object> fidValues) {
        if (marketType == 3) {
            if (fidValues.containsKey("223")) {
                countryData.setEvent(CommonUtils.getStringFromMap(fidValues, "223"));
            }

            if (fidValues.containsKey("286")) {
                countryData.setSuspend(CommonUtils.getStringFromMap(fidValues, "286"));
            }

            // The financial status fid depends on the exchange in fid 451: 470 for NASDAQ and 471
            // for anything else.
            if (fidValues.containsKey("451")) {
                String fid451Str = CommonUtils.getStringFromMap(fidValues, "451");
                String fid = "NASDAQ".equals(fid451Str) ? "470" : "471";
                countryData.setFin_status(QuoteUtils.getStringFromMap(fidValues, fid));
            }

            if (fidValues.containsKey("4")) {
                countryData.setName(CommonUtils.processCodeName(null, null, fidValues.get("4")));
            }

            if (fidValues.containsKey("9")) {
                countryData.setMthHigh(QuoteUtils.formatUsPrice(fidValues.get("9")));
            }

            if (fidValues.containsKey("10")) {
                countryData.setMthLow(QuoteUtils.formatUsPrice(fidValues.get("10")));
            }

            if (fidValues.containsKey("11")) {
                countryData.setWkHigh52(QuoteUtils.formatUsPrice(fidValues.get("11")));
            }

            if (fidValues.containsKey("12")) {
                countryData.setWkLow52(QuoteUtils.formatUsPrice(fidValues.get("12")));
            }

            if (fidValues.containsKey("49")) {
                countryData.setPrvClose(QuoteUtils.formatUsPrice(fidValues.get("49")));
            }

            if (fidValues.containsKey("34")) {
                countryData.setNominal(QuoteUtils.formatUsPrice(fidValues.get("34")));
            }

            if (fidValues.containsKey("40")) {
                countryData.setChg(StringUtil.formateChg(fidValues.get("40"), 3, true));
            }

            if (fidValues.containsKey("36")) {
                countryData.setChgPercent(StringUtil.formatChgPer(fidValues.get("36"), 2, true, false));
            }

            if (fidValues.containsKey("41")) {
                countryData.setHigh(QuoteUtils.formatUsPrice(fidValues.get("41")));
            }

            if (fidValues.containsKey("42")) {
                countryData.setLow(QuoteUtils.formatUsPrice(fidValues.get("42")));
            }

            if (fidValues.containsKey("18")) {
                countryData.setMktCap(fidValues.get("18") == null ? "" : StringUtil.formatToKBM((Double) fidValues.get("18"), 2));
            }

            if (fidValues.containsKey("43")) {
                countryData.setPeRatio(fidValues.get("43") != null ? StringUtil.formatToKBM((Double) fidValues.get("43"), 2) : "");
            }

            // Volume is cast to Long, unlike the Double fields above.
            if (fidValues.containsKey("38")) {
                countryData.setVolume(StringUtil.formatToKBMVolume((Long) fidValues.get("38"), 2));
            }


        } else {
            if (marketType == 0) {
                QuoteDataMapper.setReturnCodeDataForHK(code, countryData, fidValues);
            } else {
                QuoteDataMapper.setReturnCodeData(code, countryData, fidValues);
            }
            fillQuoteFields(countryData, fidValues);
        }
    }

    /**
     * Streaming subscribes the codes through QuoteRequests; polling sends a request through
     * DataRequests that quoteCallback answers. US polling also sends a trade status request tied
     * to mHandler. Any other marketType sends nothing.
     */
    @Override
    public void sendCurQuoteRequestTcp(List<String> codes) {
        if (marketType == 0) {
            if (isStreaming) {
                QuoteRequests.requestQuabetecHK(codes);
            } else {
                DataRequests.requestQuabetecHK(quoteCallback, QuoteUtils.convertToString(codes));
            }
        } else if (marketType == 1 || marketType == 2) {
            if (isStreaming) {
                QuoteRequests.requestQuabetecAshare(codes);
            } else {
                DataRequests.requestQuabetecAshare(quoteCallback, QuoteUtils.convertToString(codes));
            }
        } else if (marketType == 3) {
            if (isStreaming) {
                QuoteRequests.requestQuabetecUS(codes);
            } else {
                DataRequests.requestQuabetecUS(quoteCallback, QuoteUtils.convertToString(codes));
                UsMarketUtils.sendTradeStatus(mHandler);
            }
        }
    }

    /**
     * Only streaming keeps subscriptions to remove, so this does nothing when polling.
     */
    @Override
    public void removeCurQuoteRequestTcp(List<String> codes) {
        if (isStreaming) {
            if (marketType == 0) {
                QuoteRequests.removeQuabetecHK(codes);
            } else if (marketType == 1 || marketType == 2) {
                QuoteRequests.removeQuabetecAshare(codes);
            } else if (marketType == 3) {
                QuoteRequests.removeQuabetecUS(codes);
            }
        }
    }

    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button shows only while the box holds text.
            clearButton.setVisibility(TextUtils.isEmpty(searchEdit.getText().toString()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // nothing to do
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Clearing before adding keeps the single slot free, since add throws
            // IllegalStateException on a full queue. A keyword that has not yet been taken is
            // replaced by the newest one.
            searchQueue.clear();
            searchQueue.add(charSequence.toString());
        }
    };

    /**
     * When streaming, drops the US trade status subscription and the subscriptions for
     * previousCodes, then empties previousCodes; when polling there is nothing to remove.
     */
    @Override
    public void removeRequest() {
        if (isStreaming) {
            if (marketType == 3) {
                QuoteRequests.removeUSTradeStatus();
            }

            removeCurQuoteRequestTcp(previousCodes);
            this.previousCodes.clear();
        }
    }
}
