/*
 * Runs an order screen for pre-IPO stocks. It fetches the stock list, fills a name spinner and
 * subscribes a TCP quote stream for the chosen code. It then renders price, change, high/low,
 * order-book and last-trade fields, and when a ticket is shown it collects price, quantity and an
 * optional trigger condition and sends new or modified orders. onCreate reads arguments (a static
 * theme-change snapshot then overrides them), onCreateView builds the views, and sendRequest
 * starts the list request whose response registers the quote callback and clicks the initial
 * stock. Quote lines reach updateQuote as key=value maps that update the shared quoteMap,
 * bidAskLevels and text views. Submission goes validation, confirm dialog, request, then
 * updateNewOrder or updateModifyOrder.
 */
package app.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bottombar.QuoteBottomBar;
import app.fennelix.FenneLixRequests;
import app.core.AppFacade;
import app.core.StatusBarUtil;
import app.futures.data.OrderBookLevel;
import app.futures.data.OrderBookMap;
import app.futures.data.TransRecord;
import app.livechat.PhoneServiceDialog;
import logging.Logger;
import app.quote.DataRequests;
import app.stock.PreIpoStock;
import app.stock.StockListParser;
import app.tcp.TcpSessionManager;
import app.ui.spinner.ValuePicker;

import watchlist.BidAskAdapter;
import watchlist.FlaggedListAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.dorravio.android.talrotia.components.BsMenuIconItemView;
import com.dorravio.android.talrotia.components.BsMenuTextItemView;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeConstants;
import com.dorravio.android.talrotia.screen.trade.TradeFragment;
import com.dorravio.android.talrotia.screen.trade.TradeMainFragment;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.screen.trade.order_book.model.OrderTypeStruct;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.ResponseCallback;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.utilities.NumberDisplayFormatter;
import com.android.volley.Response;

import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the whole screen; it also implements the OrderKeyboard callbacks
 * (keyboardCallback, calTotalMoNey) so the custom keyboard can move focus and refresh the total.
 */
public class PreIpoOrderFragment extends RefreshContentFragment implements OrderKeyboard.Callback2 {

    /**
     * Written by updateNewOrder and updateModifyOrder and read again by their dialog confirm
     * listeners, so a listener sees whatever value the field holds when the user taps confirm.
     */
    private String returnCode = "";
    /**
     * "B" means buy; every place that builds a request maps any value other than "B" to "S".
     */
    private String bidAsk = "B";
    private String queueType = "";
    private String refNo = "";
    private String condition = "";
    private String conditionPrice = "";
    /**
     * Points at the same array as goodTillDateList; element 0 is sent as the good-till value for
     * every order.
     */
    private String[] goodTillDates = null;
    private String transferStockCode = "";
    /**
     * Amount string taken from a reply carrying transferRequest; reset to "0" once that reply has
     * been handled or the transfer prompt is cancelled.
     */
    private String transferRequest = "0";
    private String[] goodTillDateList;
    /**
     * Keyed by "PRE-IPO:" plus the code, as produced by StockListParser; rebuilt on every list
     * response.
     */
    private final HashMap<String, PreIpoStock> ipoMap = new HashMap<>();
    private SpinnerPopup criteriaSpinner;
    private SpinnerPopup priceTypeSpinner;
    /**
     * Static, so the index into codeArray is shared by every instance of this fragment and
     * survives re-creation; the spinner listener and removeRequestsAndTimer use it to find the
     * code currently registered on the quote stream.
     */
    private static int selectedIndex;
    /**
     * Value of argument "type": 1 sets preIpoMode, 2 sets ipoMode, 3 sets showBottomMenu.
     */
    private int requestType;
    private View rootView;
    private FlaggedListAdapter buyOrderBook;
    private FlaggedListAdapter sellOrderBook;
    private LinearLayout contentLayout;
    private TransTextView currencyText;
    private TransTextView nominalText;
    private ImageView arrowImage;
    private TransTextView changeText;
    private TransTextView highText;
    private TransTextView lowText;
    private TransTextView openText;
    private TransTextView offerPriceText;
    private TransTextView volumeText;
    private TransTextView turnoverText;
    private EditText qtyEdit;
    private EditText priceEdit;
    private EditText limitPriceEdit;
    private TransTextView gtdText;
    private TransTextView lotText;
    private TransTextView bidPriceText;
    private TransTextView askPriceText;
    private TransTextView tranValText;
    private TransTextView tranNoText;
    private MyScrollView scrollView;
    private View ticketView;
    private ValuePicker numSelector;
    private View noTradeView;
    private BsMenuTextItemView loanMenuItem;
    private WebLinkDialog helpDialog = null;
    /**
     * Set by updateBonStatus to 0 or 2 and passed to TradeUtil.getPriceUp/getPriceDown, so it
     * changes the step used by the price buttons.
     */
    private int bonStatus = 0;
    private CustomSpinner newsSpinner;
    /**
     * Codes with the "PRE-IPO:" prefix removed, sorted; nameArray holds the product name at the
     * same index, so a spinner position indexes both.
     */
    private final ArrayList<String> codeArray = new ArrayList<String>();
    private final ArrayList<String> nameArray = new ArrayList<String>();

    /**
     * Rewrites a raw queue of "@"-separated entries, each of three comma-separated parts, into
     * "#"-separated segments "volume|part0|side|position|part1" for formatStringFor10T. Empty or
     * null input gives "".
     */
    private String formatOrderQueue(final String orderQueue, final boolean isBid) {
        if (TextUtils.isEmpty(orderQueue)) {
            return "";
        }
        String ret = "";
        String[] items = orderQueue.split("@");
        String B_S;
        if (isBid) {
            // The side letter is fixed per call and written into every segment; formatStringFor10T
            // reads it to choose which fields of a level receive the values.
            B_S = "A";
        } else {
            B_S = "B";
        }

        // The loop index becomes the sequence number, so the first entry lands on level 0, the
        // second on level 1, and so on.
        for (int i = 0; i < items.length; i ++) {
            String[] item = items[i].split(",");
            // Malformed entries are dropped, but they still use up their index, so the following
            // entries keep their original positions.
            if (item.length != 3) {
                continue;
            }
            // The third part may carry a K/M/B suffix; it is expanded to a number, formatted
            // without decimals, and its grouping commas are removed so the value cannot clash with
            // later splitting.
            ret += TradeUtil.getFormattedAmountMoneyNoDec(StringUtil.
                    formatKMBToDouble(item[2])).replace(",", "")
                    + "|" + item[0] + "|" + B_S + "|" + i + "|" + item[1];
            // No separator is written after the last entry; a stray separator left when the last
            // entry is skipped yields an empty segment, which formatStringFor10T drops because it
            // has fewer than four fields.
            if (i != items.length - 1) {
                ret += "#";
            }
        }
        return ret;
    }

    /**
     * Looks up "PRE-IPO:" plus the code formatted to width 5. Non-quabetec codes, and quabetec
     * ones missing from the map, show "--".
     */
    private void updateMarginRatio(String code) {
        boolean isQuabetec = BsQuabetecStockDataUtil.isQuabetec(code);
        String ratio = "--";
        // loanMenuItem exists only when initMenuItems ran (pre-IPO, IPO or bottom-menu mode),
        // hence the null checks in both branches.
        if (isQuabetec) {
            PreIpoStock stock = (PreIpoStock) BsQuabetecStockDataUtil.getQuabetecMapIpo()
                    .get("PRE-IPO:" + StringUtil.formatCode(code, 5));
            if (stock != null) {
                ratio = stock.getMargin_ratio();
            }
            if (loanMenuItem != null) {
                loanMenuItem.setText(ratio);
            }
        } else {
            if (loanMenuItem != null) {
                loanMenuItem.setText("--");
            }
        }

    }

    /**
     * Clears the lot popup, then asks for the maximum quantity twice, once for side "B" and once
     * for "S", using the same code and the current price with commas removed. Each reply fills the
     * popup only when max_qty is above 0, with the lot size from lotText and a flag that is true
     * for the buy reply and false for the sell reply. The two replies may arrive in either order.
     */
    private void sendMaxQtyRequest(String code) {
        lotSelector.clearData();
        String price = priceEdit.getText().toString().replace(",", "");
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double qty = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or non-numeric max_qty becomes 0, and a reply that is not JSON
                    // keeps qty at 0, so in both cases the popup stays empty for that side.
                    qty = TradeUtil.parseDouble(json.optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (qty > 0) {
                    lotSelector.setData(qty, StringUtil.parseToInt(lotText.getText(), 0), true);
                }
            }
        }, null, LoginResultHandler.getValue("sessionId"), "B", "PRE-IPO", code, price, "");

        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double qty = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    qty = TradeUtil.parseDouble(json.optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (qty > 0) {
                    lotSelector.setData(qty, StringUtil.parseToInt(lotText.getText(), 0), false);
                }
            }
        }, null, LoginResultHandler.getValue("sessionId"), "S", "PRE-IPO", code, price, "");
    }

    /**
     * Shared handler for the five menu items bound in initMenuItems, dispatching on the view id.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // No break: the loan ratio item opens the same quabetec list as
                // item_menu_quabetec.
                case R.id.item_menu_loan:
                    // quabetec ratio
                case R.id.item_menu_quabetec:
                    // quabetec stock list, common activity
                    StockViewHelper.startCommonActWithTitle(R.string.quabetec_title_hk, 10051);
                    break;
                case R.id.item_menu_calculator:
                    StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                    StockViewHelper.startCommonAct(1014);
                    break;
                case R.id.item_menu_hotline:
                    // hotline
                    FragmentActivity act = AuxiliaryUtil.getCurActivity();
                    if (act == null) {
                        return;
                    }
                    PhoneServiceDialog.showPhoneServiceDialog(act);
                    break;
                case R.id.item_menu_livechat:
                    PhoneServiceDialog.startOnlineService();
                    break;
            }
        }
    };

    /**
     * Turns the URL-encoded, comma-separated list stored at login into a sorted array. If decoding
     * throws, the raw text is split instead. The sort is plain String order, so element 0, which
     * callers send as the good-till value, is the lexicographically smallest entry; for example
     * "B,A" becomes ["A","B"].
     */
    private String[] parseGoodTillDates(String value) {
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] strs = value.split(",");
        Arrays.sort(strs, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return strs;
    }

    /**
     * Routes all input through OrderKeyboard rather than the system keyboard: the soft input is
     * hidden, touch listeners open the custom keyboard (mode 1 for prices, 2 for quantity), and
     * focus listeners format values when a field loses focus.
     */
    private void setupEditTexts() {
        AuxiliaryUtil.hideSoftInput(priceEdit);
        AuxiliaryUtil.hideSoftInput(qtyEdit);

        priceEdit.setOnTouchListener(new EditTouchListener(1));
        qtyEdit.setOnTouchListener(new EditTouchListener(2));
        limitPriceEdit.setOnTouchListener(new EditTouchListener(1));
        if (keyboard == null) {
            // Created once per fragment and reused; the last argument makes this fragment the
            // callback target for key events and total recalculation.
            keyboard = new OrderKeyboard(getActivity(), false, false, this);
        }
        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the text is reparsed and rewritten through priceFormat, so "1.5"
                // becomes "1.500"; for an auction order the price is cleared instead.
                if (!hasFocus) {
                    String input = priceEdit.getText().toString();
                    if (isAuctionOrder()) {
                        priceEdit.setText("");
                        return;
                    }
                    if ("".equals(input)) {
                        setTextAndCursor(priceEdit, "");
                    } else {
                        setTextAndCursor(priceEdit, priceFormat.format(getPrice(priceEdit)));
                    }
                } else {
                    // Focusing the price switches the price-type spinner back to position 0, so
                    // the typed price no longer follows the current, bid or ask quote.
                    if (!isAuctionOrder()) {
                        priceTypeSpinner.setSelect(0);
                        showKeyboard2((EditText) v, 1);
                        selectAllText();
                    }
                }
            }
        });
        limitPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (TextUtils.isEmpty(limitPriceEdit.getText().toString())) {
                        limitPriceEdit.setText("");
                    } else {
                        // The limit field is reformatted the same way as the price, e.g. "12.3"
                        // becomes "12.300".
                        limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
                    }
                } else {
                    showKeyboard2((EditText) v, 1);
                    selectAllText();
                }
            }
        });

        qtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard2((EditText) v, 2);
                    selectAllText();
                }
            }
        });

        // Both buttons go through BidAskClickListener, which sets the side before validating and
        // opening the confirm dialog.
        bidButton.setOnClickListener(new BidAskClickListener("B"));
        askButton.setOnClickListener(new BidAskClickListener("A"));
        // Only hides the system input method; returning false leaves the default editor action in
        // place.
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    private final int fixedOne = 1;
    private final int fixedZero = 0;

    @SuppressLint("ClickableViewAccessibility")
    private void setupPriceMinus() {
        priceMinusButton.setOnClickListener(view -> {
            priceTypeSpinner.setSelect(0);
            double price = getPrice(priceEdit);
            double minus = TradeUtil.getPriceDown(bonStatus, price);
            setTextAndCursor(priceEdit, priceFormat.format(minus));
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPricePlus() {
        // Same as the minus button but steps up through TradeUtil.getPriceUp.
        pricePlusButton.setOnClickListener(view -> {
            priceTypeSpinner.setSelect(0);
            double price = getPrice(priceEdit);
            double plus = TradeUtil.getPriceUp(bonStatus, price);
            setTextAndCursor(priceEdit, priceFormat.format(plus));
        });
    }

    /**
     * Main-thread handler used by showKeyboard2 to apply padding once the keyboard has been
     * measured.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @SuppressLint("ClickableViewAccessibility")
    private void setupQtyMinus() {
        qtyMinusButton.setOnClickListener(view -> {
            int qty = getQty();
            qty = TradeUtil.getQtyDown(qty, TradeUtil.parseToInt(lotText.getText(), 0));
            setTextAndCursor(qtyEdit, qtyFormat.format(qty));
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupQtyPlus() {
        // Steps the quantity up by the lot size, mirroring setupQtyMinus.
        qtyPlusButton.setOnClickListener(view -> {
            int qty = getQty();
            qty = TradeUtil.getQtyUp(qty, TradeUtil.parseToInt(lotText.getText(), 0));
            setTextAndCursor(qtyEdit, qtyFormat.format(qty));
        });
    }

    /**
     * Binds the header, quote and order-book views and their click handlers. Price-bearing views
     * act in two ways: with a ticket they copy the price into the form, and without one they open
     * a separate order window with the side and price.
     */
    private void initViews() {
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefreshing tells the quote callback and the list callbacks to end the
                // pull-to-refresh animation when data arrives.
                isRefreshing = true;
                sendRequest(false);
            }
        });
        scrollView.setSwipe(swipe);
        newsSpinner = (CustomSpinner) rootView.findViewById(R.id.news_talrotia_spinner);
        newsSpinner.setGravity();
        // When src is 2005 the stock spinner gets no popup and no arrow, so the stock cannot be
        // switched from this screen.
        if (src == 2005) {
            newsSpinner.setNeedshowPop(false);
            newsSpinner.setRightIconVisibility(false);
        } else {
            if (SettingHelper.isDarkTheme()) {
                newsSpinner.setSpinnerIconRight(R.drawable.com_talrotia_dark_future_arrow_down);
            } else {
                newsSpinner.setSpinnerIconRight(R.drawable.com_talrotia_classic_future_arrow_down);
            }
            newsSpinner.setRightIconVisibility(true);
        }
        currencyText = (TransTextView) rootView.findViewById(R.id.currency);
        nominalText = (TransTextView) rootView.findViewById(R.id.nominal);
        arrowImage = (ImageView) rootView.findViewById(R.id.arrow);
        changeText = (TransTextView) rootView.findViewById(R.id.change);
        highText = (TransTextView) rootView.findViewById(R.id.high);
        lowText = (TransTextView) rootView.findViewById(R.id.low);
        openText = (TransTextView) rootView.findViewById(R.id.open);
        offerPriceText = (TransTextView) rootView.findViewById(R.id.offerprice);
        volumeText = (TransTextView) rootView.findViewById(R.id.volume);
        turnoverText = (TransTextView) rootView.findViewById(R.id.turnover);
        lotText = (TransTextView) rootView.findViewById(R.id.lot);
        bidPriceText = (TransTextView) rootView.findViewById(R.id.bid);
        askPriceText = (TransTextView) rootView.findViewById(R.id.ask);
        MyListView buyLV = (MyListView) rootView.findViewById(R.id.buy_listview);
        MyListView sellLV = (MyListView) rootView.findViewById(R.id.sell_listview);
        // Both adapters later receive the same bidAskLevels map, and each shows its own side of
        // it.
        buyOrderBook = new FlaggedListAdapter(true, 5, buyLV, 14);
        buyLV.setAdapter(buyOrderBook);
        sellOrderBook = new FlaggedListAdapter(false, 5, sellLV, 14);
        sellLV.setAdapter(sellOrderBook);
        tranValText = (TransTextView) rootView.findViewById(R.id.tran_val);
        tranNoText = (TransTextView) rootView.findViewById(R.id.tran_no);
        // Picks how many book levels both adapters show from the values 1, 5 and 10; the selector
        // view is hidden when the ticket is shown.
        numSelector = new ValuePicker((TransTextView) rootView.findViewById(R.id.num),
                new int[]{1, 5, 10}, new ValuePicker.ValueListener() {
            @Override
            public void onClick(int value) {
                buyOrderBook.setShowNum(value);
                sellOrderBook.setShowNum(value);
            }
        });
        numSelector.setSelect(1);
        if (needTicket) {
            rootView.findViewById(R.id.num).setVisibility(View.GONE);
        }
        // With a ticket, tapping the price copies it into the price field (and the lot into an
        // empty quantity) and sets the price type to manual; without one it opens a buy window at
        // that price.
        nominalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(nominalText.getText())) {
                    if (needTicket) {
                        setPriceWithLot(nominalText.getText());
                        priceTypeSpinner.setSelect(0);
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(nominalText.getText()), stockCode + "");
                    }
                }
            }
        });
        bidPriceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(bidPriceText.getText())) {
                    if (needTicket) {
                        setPriceWithLot(bidPriceText.getText());
                        priceTypeSpinner.setSelect(0);

                        // When src is 2005 the side given in the arguments is kept; otherwise
                        // tapping the bid price also switches the order to buy.
                        if (src != 2005) {
                            setBID_ASK("B");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(bidPriceText.getText()), stockCode + "");
                    }
                }
            }
        });
        askPriceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(askPriceText.getText())) {
                    if (needTicket) {
                        setPriceWithLot(askPriceText.getText());
                        priceTypeSpinner.setSelect(0);
                        if (src != 2005) {
                            // Tapping the ask price switches the order to side "A", which every
                            // request maps to "S"; the window opened without a ticket uses "S"
                            // directly.
                            setBID_ASK("A");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("S", StringUtil.parseDouble(askPriceText.getText()), stockCode + "");
                    }
                }
            }
        });
        // Tapping a row of either book behaves like tapping the ask or bid price, using the row's
        // price text as data; empty data is ignored.
        sellOrderBook.setOnItemClick(new BidAskAdapter.OnItemClickListener() {

            @Override
            public void onClick(String data) {
                if (!StringUtil.isEmpty(data)) {
                    if (needTicket) {
                        setPriceWithLot(data);
                        priceTypeSpinner.setSelect(0);
                        if (src != 2005) {
                            setBID_ASK("A");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("S", StringUtil.parseDouble(data), stockCode + "");
                    }
                }
            }
        });
        buyOrderBook.setOnItemClick(new BidAskAdapter.OnItemClickListener() {

            @Override
            public void onClick(String data) {
                if (!StringUtil.isEmpty(data)) {
                    if (needTicket) {
                        setPriceWithLot(data);
                        priceTypeSpinner.setSelect(0);
                        if (src != 2005) {
                            setBID_ASK("B");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(data), stockCode + "");
                    }
                }
            }
        });
    }

    /**
     * stockCode, nominal and qty hold the stock, price and quantity to prefill, taken from
     * arguments or setData; nominal and qty are reset to 0 when the user switches stock so the
     * next quote supplies them.
     */
    int stockCode = 0;
    double nominal = 0;
    int qty = 0;

    /**
     * Called only in pre-IPO, IPO or bottom-menu mode; in other modes loanMenuItem stays null.
     */
    private void initMenuItems() {
        rootView.findViewById(R.id.five_menubtn).setVisibility(View.VISIBLE);

        loanMenuItem = (BsMenuTextItemView) rootView.findViewById(R.id.item_menu_loan);

        BsMenuIconItemView quabetecItem = (BsMenuIconItemView) rootView.findViewById(R.id.item_menu_quabetec);
        BsMenuIconItemView calculatorItem = (BsMenuIconItemView) rootView.findViewById(R.id.item_menu_calculator);
        BsMenuIconItemView hotlineItem = (BsMenuIconItemView) rootView.findViewById(R.id.item_menu_hotline);
        BsMenuIconItemView livechatItem = (BsMenuIconItemView) rootView.findViewById(R.id.item_menu_livechat);

        loanMenuItem.setOnClickListener(menuClickListener);
        quabetecItem.setOnClickListener(menuClickListener);
        calculatorItem.setOnClickListener(menuClickListener);
        hotlineItem.setOnClickListener(menuClickListener);
        livechatItem.setOnClickListener(menuClickListener);
    }

    private void setupBottomMenu() {
        LinearLayout menuLayout = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
        menuLayout.setVisibility(View.VISIBLE);
        // The menu bar is resized to height 45 in the units used by reSizeView and gets a
        // TradeClickListener bound to this fragment.
        AuxiliaryUtil.reSizeView(menuLayout, 0, 45);
        QuoteBottomBar bottomBar = new QuoteBottomBar(menuLayout, false);
        bottomBar.setOnBottomListener(new TradeClickListener(PreIpoOrderFragment.this, bottomBar));
    }

    /**
     * Creates a new TCP session whose listener hides loading, ends any pull-to-refresh, and
     * handles only messages that start with the IPO exchange code. Each line of such a message is
     * split on "=": "1=2.50" stores key "1" with value "2.50", and a line with no "=" or with more
     * than one is skipped. quoteMap is replaced before updateQuote runs, so updateQuote and
     * setPriceWithLot read the same message.
     */
    private void registerQuoteCallback() {
        quoteSubscriber = new TcpSessionManager(new TcpSessionManager.DataListener() {
            @Override
            public void dataReceived(String info) {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }

                HashMap<String, String> quoteField = new HashMap<>();
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                if (info.startsWith(BsQuabetecStockDataUtil.ExchangeCode.IPO.getCode())) {
                    List<String> quote = Arrays.asList(info.split("\n"));
                    for (int i = 0; i < quote.size(); i++) {
                        if (quote.get(i).split("=").length == 2) {
                            quoteField.put(quote.get(i).split("=")[0], quote.get(i).split("=")[1]);
                        }
                    }
                    quoteMap.clear();
                    quoteMap.putAll(quoteField);
                    updateQuote(quoteField);
                }
            }
        });
    }

    /**
     * Builds the order ticket: calculator link, keyboard closing on scroll or tap, price, quantity
     * and limit fields, lot popup, good-till dates, side buttons, condition and price-type
     * spinners. It finishes by wiring the fields and buttons and applying the prefilled state.
     */
    private void setupTicket(Context context) {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
            }
        });

        // Scrolling the form or tapping an empty part of the ticket closes the custom keyboard,
        // which also removes the padding added by showKeyboard2.
        scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (keyboard != null && keyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });

        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboard != null && keyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });
        // Read once here and used by sendAPINewOrderRequest; the other request paths read the
        // session id again at send time.
        sessionId = LoginResultHandler.getValue("sessionId");
        priceEdit = (EditText) rootView.findViewById(R.id.EditTextPrice);
        qtyEdit = (EditText) rootView.findViewById(R.id.EditTextQty);
        totalMoneyText = (TransTextView) rootView.findViewById(R.id.total_money);
        lotWithMoneyText = (TransTextView) rootView.findViewById(R.id.lot_with_money);

        // Picking a lot option writes that quantity, selects it and recomputes the total.
        lotSelector = new LotSizePopup(lotWithMoneyText);
        lotSelector.setItemSelectChangeListener(new LotSizePopup.LotSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                setTextAndCursor(qtyEdit, value);
                selectAllText();
                updateTotalMoney();
            }
        });
        lotWithMoneyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a selected stock (stockCode 0) there is nothing to ask the maximum for,
                // so the popup is not shown.
                if (stockCode == 0) {
                    return;
                }
                sendMaxQtyRequest(stockCode + "");
                lotSelector.show();
            }
        });
        lotWithMoneyText.setVisibility(View.GONE);
        limitPriceEdit = (EditText) rootView.findViewById(R.id.EditText_limitPrice);
        // The trigger field stays disabled until a condition other than position 0 is chosen in
        // criteriaSpinner.
        limitPriceEdit.setEnabled(false);

        // Plain text input type; EditTouchListener switches it to TYPE_NULL only while handling a
        // touch, so the system keyboard never opens.
        priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_ordertype);
        orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout),
                AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        // The null branch supplies a one-element array holding an empty string, so
        // goodTillDates[0] can be read when an order is built.
        goodTillDateList = parseGoodTillDates(LoginResultHandler.getValue("goodTillDates"));
        if (goodTillDateList == null) {
            goodTillDateList = new String[1];
            goodTillDateList[0] = "";
            goodTillDates = goodTillDateList;
        } else {
            goodTillDates = goodTillDateList;
        }
        bidButton = (TextView) rootView.findViewById(R.id.bidButton);
        askButton = (TextView) rootView.findViewById(R.id.askButton);

        gtdText = (TransTextView) rootView.findViewById(R.id.sp_ordergtd);
        // The last argument enables the condition popup except when src is 2005, where the arrow
        // is hidden and only the button for the current side is shown.
        criteriaSpinner = new SpinnerPopup(context.getResources().getStringArray(R.array.OrdCriteriaArray), gtdText,
                src != 2005);
        if (src == 2005) {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
            if ("B".equals(bidAsk)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }
        criteriaSpinner.setItemSelectChangeListener(new SpinnerPopup.OnSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                // The API array is read at the same position as the display array, so each shown
                // label maps to the code sent in the order.
                String[] array = context.getResources().getStringArray(R.array.OrdCriteriaArray_API);
                condition = array[position];
                gtdText.setText(value);
                // Position 0 means no condition: the trigger is cleared, disabled and hidden. Any
                // other position enables it and gives the keyboard the current nominal price for
                // its input.
                if (position == 0) {
                    limitPriceEdit.setText("");
                    limitPriceEdit.setEnabled(false);
                    limitPriceEdit.setVisibility(View.INVISIBLE);
                } else {
                    if (keyboard != null) {
                        keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
                    }
                    limitPriceEdit.setEnabled(true);
                    limitPriceEdit.setVisibility(View.VISIBLE);
                }
            }
        });
        orderPriceTypeText = (TransTextView) rootView.findViewById(R.id.sp_orderprice);
        priceTypeSpinner = new SpinnerPopup(context.getResources().getStringArray(R.array.order_price_array), orderPriceTypeText, true);
        priceTypeSpinner.setItemSelectChangeListener(new SpinnerPopup.OnSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                orderPriceTypeText.setText(value);
                // Position 0 leaves the typed price alone; 1, 2 and 3 copy the current, bid or ask
                // price into the field, and an empty source text leaves the field unchanged.
                switch (position) {
                    case 1:// current
                        if (nominalText == null || TradeUtil.isEmpty(nominalText.getText())) {
                            break;
                        }
                        setPriceWithLot(nominalText.getText());
                        break;
                    case 2:// bid
                        if (bidPriceText == null || TradeUtil.isEmpty(bidPriceText.getText())) {
                            break;
                        }
                        setPriceWithLot(bidPriceText.getText());
                        break;
                    case 3:// ask
                        if (askPriceText == null || TradeUtil.isEmpty(askPriceText.getText())) {
                            break;
                        }
                        setPriceWithLot(askPriceText.getText());
                        break;
                }
            }
        });
        priceTypeSpinner.setSelect(0);
        rootView.findViewById(R.id.img_question_mark).setOnClickListener(view -> {
            // A new help dialog is created only when none is showing.
            if ((helpDialog == null || !helpDialog.isShowing()) && context != null) {
                helpDialog = WebLinkDialog.createDialog(context, 4);
                helpDialog.show();
            }
        });
        AuxiliaryUtil.setTextSize(priceEdit, 16);
        AuxiliaryUtil.setTextSize(qtyEdit, 16);
        AuxiliaryUtil.setTextSize(bidButton, 16);
        AuxiliaryUtil.setTextSize(askButton, 16);
        // These calls must follow the lookups above: setupEditTexts binds the price, quantity,
        // limit and side views, setupButtons needs rootView, and applyState writes into priceEdit,
        // qtyEdit, criteriaSpinner and limitPriceEdit.
        setupEditTexts();
        setupButtons();
        applyState();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupButtons() {
        if (SettingHelper.buttonType == 0) {
            pricePlusButton = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusButton = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
        }
        qtyPlusButton.setText("+");
        qtyMinusButton.setText("—");
        pricePlusButton.setText("+");
        priceMinusButton.setText("—");
        setupPricePlus();
        setupPriceMinus();
        setupQtyPlus();
        setupQtyMinus();
    }

    private boolean needTicket = true;
    private boolean ipoMode = false;
    private boolean preIpoMode = false;
    private boolean showBottomMenu = false;

    /**
     * Looks up order-type struct 1 for this activity and reports whether its code is "A". When
     * true, focusing the price clears it, and keyboard key code 3 moves to quantity instead of
     * price.
     */
    private boolean isAuctionOrder() {
        OrderTypeStruct ots = OrderTypeStruct.getOrderTypeStruct(
                1, getActivity());
        if ("A".equals(ots.getOderTypeCode())) {
            return true;
        }
        return false;
    }

    /**
     * Copies the arguments into fields. BID_ASK, STOCK_CODE, QTY, QUEUE_TYPE and REF_NO fall back
     * to defaults when absent, while PRICE, SRC, Condition and ConditionPrice change only when
     * present. Because onCreate can call this twice, the second bundle wins for keys it contains.
     * A negative QTY becomes 0 (e.g. -5 gives 0), and a PRICE at or below 0 becomes 0.
     */
    private void readArguments(Bundle arg) {
        needTicket = arg.getBoolean("needTicket");

        requestType = arg.getInt("type");
        if (requestType == 1) {
            preIpoMode = true;
            // The ad link is updated here only if the fragment is already visible;
            // setUserVisibleHint does the same when it becomes visible later.
            if (isVisible && CommonUtils.getMenuChangedCallback() != null) {
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.PreIPO));
            }
        }
        if (requestType == 2) {
            ipoMode = true;
        }
        if (requestType == 3) {
            showBottomMenu = true;
        }
        if (arg.containsKey("BID_ASK")) {
            bidAsk = arg.getString("BID_ASK");
        } else {
            bidAsk = "B";
        }

        if (arg.containsKey("STOCK_CODE")) {
            stockCode = TradeUtil.parseToInt(arg.getString("STOCK_CODE"));
        } else {
            stockCode = 0;
        }

        arg.containsKey("GTD");
        if (arg.containsKey("QTY")) {
            qty = Math.max(arg.getInt("QTY"), 0);
        } else {
            qty = 0;
        }

        if (arg.containsKey("PRICE")) {
            final double price = arg.getDouble("PRICE");
            nominal = price > 0 ? price : 0D;
        }
        if (arg.containsKey("QUEUE_TYPE")) {
            queueType = arg.getString("QUEUE_TYPE");
        } else {
            queueType = "";
        }
        if (arg.containsKey("REF_NO")) {
            refNo = arg.getString("REF_NO");
        } else {
            refNo = "";
        }
        if (arg.containsKey("SRC")) {
            src = arg.getInt("SRC");
        }
        if (arg.containsKey("Condition")) {
            condition = arg.getString("Condition");
        }
        if (arg.containsKey("ConditionPrice")) {
            conditionPrice = arg.getString("ConditionPrice");
        }
    }

    /**
     * Fetches the list and, on success, rebuilds codes, names and the spinner, then picks the
     * initial stock. The index comes from a pending landing code if one is set, otherwise from
     * stockCode when nonzero, otherwise the previous static selectedIndex is kept. The choice is
     * applied through setSelectionAndClick, which runs the item listener. The landing code is
     * cleared on failure, on an empty list and after use, so it applies once.
     */
    private void requestPreIpoList(Context context) {
        Logger.i("requestPreIpoList landing code = %s", AppFacade.getPreIPOCode());
        FenneLixRequests.requestBSPreIPOList(context, new ResponseCallback<String>() {
            @Override
            public void onFailure(Throwable throwable) {
                if (isRefreshing) {
                    completeRefresh();
                }
                setLoadingVisibility(false);
                AppFacade.setPreIPOCode("");
            }

            @Override
            public void onResponse(String response) {
                ipoMap.clear();
                ipoMap.putAll(StockListParser.parseBSPreIPOList(response));
                if (!ipoMap.isEmpty()) {
                    // The quote session is created on the first non-empty list only; later
                    // refreshes reuse it.
                    if (quoteSubscriber == null) {
                        registerQuoteCallback();
                    }
                    noTradeView.setVisibility(View.GONE);

                    codeArray.clear();
                    nameArray.clear();
                    for (Map.Entry<String, PreIpoStock> entry : ipoMap.entrySet()) {
                        codeArray.add(entry.getKey().replace("PRE-IPO:", ""));
                    }
                    Collections.sort(codeArray);
                    for (int i = 0; i < codeArray.size(); i++) {
                        // Names are added in sorted-code order so nameArray[i] describes
                        // codeArray[i].
                        nameArray.add(ipoMap.get("PRE-IPO:" + codeArray.get(i)).getProduct_name());
                    }

                    CustomSpinner.StringArrayAdapter adapter = new CustomSpinner.StringArrayAdapter(nameArray);
                    newsSpinner.setAdapter(adapter);
                    newsSpinner.setPopupWidth(newsSpinner.getResources().getDisplayMetrics().widthPixels);
                    // Switching stock resets the condition to none, clears the quote views, and
                    // starts a thread that polls every 200 ms until the session connects. It then
                    // unregisters the old code, resets nominal and qty, stores the new index and
                    // registers the new code. Picking index 2 while 0 is selected unregisters
                    // codeArray[0] and registers codeArray[2]; re-picking the same index only
                    // registers. The thread exits early if the fragment is not visible or the
                    // session is cleared.
                    newsSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                        @Override
                        public void onItemClick(final int index) {
                            if (needTicket && criteriaSpinner != null) {
                                criteriaSpinner.setSelect(0);
                            }
                            // Both indexes are checked because the thread reads codeArray at
                            // selectedIndex and at index.
                            if (codeArray.size() <= index || codeArray.size() <= selectedIndex) {
                                return;
                            }
                            // Nothing below runs without a quote session, so stockCode, the
                            // bonStatus request and the margin ratio change only when one exists.
                            if (quoteSubscriber != null) {
                                clearQuoteFields();
                                newsSpinner.setSelection(index);
                                // wait for the quote connection, then move the subscription to the chosen code
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            while (quoteSubscriber != null) {
                                                if (!isVisible) {
                                                    return;
                                                }
                                                if (quoteSubscriber != null && quoteSubscriber.isConnected()) {
                                                    if (selectedIndex != index) {
                                                        nominal = 0;
                                                        qty = 0;
                                                        quoteSubscriber.unRegCode("PRE-IPO:" + codeArray.get(selectedIndex));
                                                        selectedIndex = index;
                                                    }
                                                    quoteSubscriber.regCode("PRE-IPO:" + codeArray.get(index));
                                                    return;
                                                }
                                                Thread.sleep(200);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }.start();
                                stockCode = TradeUtil.parseToInt(codeArray.get(index), 0);
                                subscribeWarrantQuote(String.valueOf(stockCode));
                                if (preIpoMode) {
                                    updateMarginRatio(stockCode + "");
                                }
                            }
                        }
                    });
                    if (!TextUtils.isEmpty(AppFacade.getPreIPOCode())) {
                        // Integer.valueOf drops leading zeros and the code is then formatted to
                        // width 5 to match codeArray; the landing code must be numeric, since a
                        // non-numeric value throws here.
                        String code = TradeUtil.formatCode("" + Integer.valueOf(AppFacade.getPreIPOCode()), 5);
                        selectedIndex = codeArray.indexOf(code);
                        // An unknown code falls back to the first stock.
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        AppFacade.setPreIPOCode("");
                    } else {
                        if (stockCode != 0) {
                            String code = TradeUtil.formatCode(stockCode + "", 5);
                            selectedIndex = codeArray.indexOf(code);
                            if (selectedIndex < 0) {
                                selectedIndex = 0;
                            }
                        }
                    }
                    // Guards the click for an empty list and for a stale static index larger than
                    // the new list.
                    if (selectedIndex < codeArray.size()) {
                        newsSpinner.setSelectionAndClick(selectedIndex);
                    }
                } else {
                    if (isRefreshing) {
                        completeRefresh();
                    }
                    setLoadingVisibility(false);
                    noTradeView.setVisibility(View.VISIBLE);
                    AppFacade.setPreIPOCode("");
                }
            }
        });
    }

    /**
     * Requests a single-code quote and feeds every returned record to updateBonStatus on a new
     * thread; the time and error callbacks do nothing, so bonStatus keeps its last value when the
     * request fails.
     */
    private void subscribeWarrantQuote(String code) {
        List<String> codes = Collections.singletonList(code);
        DataRequests.requestWarrantListQuote(new RefreshContentLibFragment.RefreshCallback() {

            @Override
            public void handleQuoteData(final QuoteQueue quoteData) {
                if (quoteData.size() > 0) {
                    new Thread() {
                        public void run() {
                            for (QuoteStruct info : quoteData.getQueue()) {
                                updateBonStatus(info);
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void handleTime(String[] marketTime) {
            }

            @Override
            public void errorResponse() {
            }
        }, codes);
    }

    /**
     * Sends a modify request for the reference number already given to the confirm dialog; a reply
     * goes to updateModifyOrder, and a network error shows the generic message.
     */
    private void sendModifyOrder(Context context,
                                 String trxType,
                                 String stockCode,
                                 double price,
                                 int qty) {
        TradeOrderRequests.sendAPIModifyOrder(
                response -> updateModifyOrder(context, response),
                error -> TradeUtil.showNetErrorMsg(),
                LoginResultHandler.getValue("sessionId"), trxType, stockCode, price, qty);
    }

    /**
     * Sends a new order with the values chosen in the confirm dialog; the reply goes to
     * updateNewOrder, and a network error shows the generic message.
     */
    private void sendNewOrder(final Context context, String trxType, String stockCode, String orderType, double price,
                              int qty, String gtd, String exchangeCode, String criteria, String triggerPrice) {
        TradeOrderRequests.sendAPINewOrder(
                response -> updateNewOrder(context, response),
                error -> TradeUtil.showNetErrorMsg(),
                LoginResultHandler.getValue("sessionId"), trxType, stockCode, orderType, price, qty, gtd, exchangeCode, criteria, triggerPrice);
    }


    private String sessionId = null;
    private LotSizePopup lotSelector;
    private int src = 0;
    /**
     * Three decimals with grouping and HALF_UP rounding, e.g. 2.0 as "2.000" and 1234.5 as
     * "1,234.500". getPrice parses with the same format, so grouped text reads back correctly.
     */
    private final NumberFormat priceFormat = createDecimalFormat("#,###,##0.000");
    /**
     * Whole numbers with grouping, e.g. 2000 as "2,000"; getQty strips the commas again before
     * parsing.
     */
    private final NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    private TransTextView totalMoneyText;

    private TextView bidButton;
    private TextView askButton;
    /**
     * While true, the next quote carrying field "1" fills the price (and an empty quantity) once
     * and then clears the flag; clearQuoteFields and a successful new order set it again.
     */
    private boolean refreshNominal = true;

    /**
     * Order-book levels keyed by sequence number and merged across updates, so a message carrying
     * only some fields keeps the rest; cleared when the stock changes.
     */
    private final Map<Integer, OrderBookLevel> bidAskLevels = new HashMap<Integer, OrderBookLevel>();
    /**
     * Stays -1 until a quote carries field "3"; it colours the last trade price and is handed to
     * both book adapters.
     */
    private double prvClose = -1;
    private TransTextView pricePlusButton;
    private TransTextView qtyPlusButton;
    private TransTextView qtyMinusButton;
    private TransTextView priceMinusButton;
    private TransTextView lotWithMoneyText;
    private OrderKeyboard keyboard = null;
    private TransTextView orderTypeText;
    private TransTextView orderPriceTypeText;
    /**
     * The latest parsed quote message; setPriceWithLot and updateQuote read the lot size from its
     * key "9".
     */
    private final HashMap<String, String> quoteMap = new HashMap<String, String>();
    private TcpSessionManager quoteSubscriber;
    private Dialog confirmDialog;

    /**
     * When TradeConstants.enabled is set, the focused field's text is selected so the next key
     * replaces it; otherwise the cursor goes to the end. Only the first focused field among
     * quantity, price and limit is touched.
     */
    private void selectAllText() {
        if (TradeConstants.enabled) {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.selectAll();
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.selectAll();
            } else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.selectAll();
            }
        } else {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.setSelection(priceEdit.getText().toString().length());
            } else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
            }
        }
    }

    /**
     * Puts the cursor after the new text and recomputes the total, so every change made through
     * this method keeps the total line current.
     */
    private void setTextAndCursor(EditText editText, String text) {
        int pos = text.length();
        editText.setText(text);
        editText.setSelection(pos, pos);
        updateTotalMoney();
    }

    /**
     * Multiplies price by quantity after removing grouping commas; unparseable parts count as 0.
     * For price "1,234.500" and quantity "2,000" the product is 2,469,000, shown after the
     * currency text and a space. If either field is empty the line is cleared.
     */
    private void updateTotalMoney() {
        if (priceEdit == null || qtyEdit == null || totalMoneyText == null || quoteMap == null) {
            return;
        }
        if (!TextUtils.isEmpty(priceEdit.getText()) && !TextUtils.isEmpty(qtyEdit.getText())) {
            double price = TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0);
            double qty = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0);
            String totalMoneyDisplay = TradeUtil.getFormattedAmountMoney(price * qty);
            String currency = currencyText.getText();
            totalMoneyText.setText(currency + " " + totalMoneyDisplay);

        } else {
            totalMoneyText.setText("");
        }
    }

    /**
     * Opens the custom keyboard for a field (type 1 price, 2 quantity) with the lot size, and
     * disables pull-to-refresh while it is open. The scroll room left below the view is measured
     * first, and 300 ms later, once the keyboard has a height, the content is shifted up by
     * padding.
     */
    private void showKeyboard2(EditText edittext, int keyboardType) {
        if (keyboard != null) {
            PullToRefreshLayout swipe = this.swipe;
            if (swipe != null) {
                swipe.setPullable(false);
            }
            // Example: content 2000 px, scroll view 1500 px, scrollY 300 gives 200 px of content
            // still below the view.
            int height = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
            keyboard.showKeyboard(edittext, keyboardType, 0, TradeUtil.parseToInt(lotText.getText(), 0));
            handler.postDelayed(() -> {
                if (keyboard != null && keyboard.isShowing()) {
                    int keyboardHeight = keyboard.getMeasuredHeight();
                    float total = keyboardHeight + height;
                    // With a 600 px keyboard the total is 800; when src is 0 CommonUtils.menuWidth
                    // is subtracted (say 120, giving 680). Top padding -680 and bottom padding 680
                    // lift the form by 680 px, and closeKeyBoard sets the padding back to 0.
                    int pad = (int) (src == 0 ? total - CommonUtils.menuWidth : total);
                    contentLayout.setPadding(0, pad * -1, 0, pad);
                }
            }, 300);
        }
    }

    /**
     * Blanks the quote views and the book before a new stock's data arrives; setting
     * refreshNominal lets the first quote of the new stock prefill the form.
     */
    private void clearQuoteFields() {
        refreshNominal = true;
        nominalText.setText("");
        offerPriceText.setText("");
        highText.setText("");
        lowText.setText("");
        volumeText.setText("");
        turnoverText.setText("");
        volumeText.setText("");
        volumeText.setText("");
        lotText.setText("");
        bidPriceText.setText("");
        askPriceText.setText("");
        tranValText.setText("");
        tranNoText.setText("");
        bidAskLevels.clear();
        // Passing the emptied map makes both adapters drop the previous stock's levels.
        buyOrderBook.setBidAskMap(bidAskLevels);
        sellOrderBook.setBidAskMap(bidAskLevels);
    }

    /**
     * Merges one level into the map field by field: only non-null values in struct overwrite the
     * stored level. If level 0 holds bid 10.00 and ask 10.20 and the update carries only ask price
     * 10.30, the bid stays 10.00. An unknown level is stored as given, or as an empty level when
     * struct is null.
     */
    private void mergeBidAsk(int level,
                             OrderBookLevel struct,
                             Map<Integer, OrderBookLevel> map) {
        OrderBookLevel old = map.get(level);
        if (old != null) {
            if (struct.getAskNumber() != null) {
                old.setAskNumber(struct.getAskNumber());
            }
            if (struct.getBidNumber() != null) {
                old.setBidNumber(struct.getBidNumber());
            }
            if (struct.getAskPrice() != null) {
                old.setAskPrice(struct.getAskPrice());
            }
            if (struct.getBidPrice() != null) {
                old.setBidPrice(struct.getBidPrice());
            }
            if (struct.getAskVolume() != null) {
                old.setAskVolume(struct.getAskVolume());
            }
            if (struct.getBidVolume() != null) {
                old.setBidVolume(struct.getBidVolume());
            }
        } else {
            map.put(level, struct == null ? new OrderBookLevel() : struct);
        }
    }

    /**
     * Runs on a background thread for each warrant-quote record. The record's code must equal
     * String.valueOf(stockCode) exactly, so stockCode 700 matches "700" and not "00700". If it
     * matches and field "16" equals "BON" ignoring case, bonStatus becomes 2; any other value, a
     * missing field or a code mismatch sets 0 through the catch.
     */
    private void updateBonStatus(QuoteStruct info) {
        final String returnCode = info.getCode();
        final Map dataMap = info.getFieldValueMap();
        try {
            if (TextUtils.isEmpty(returnCode) || !String.valueOf(stockCode).equals(returnCode)) {
                throw new Exception("returnCode not match");
            }
            Logger.w("setReturnData: 16 = " + dataMap.get("16"));
            if (!dataMap.containsKey("16")) {
                throw new Exception("field 16 not found");
            }
            final String bonStatusValue = (String) dataMap.get("16");
            if (TextUtils.isEmpty(bonStatusValue) || (!bonStatusValue.equalsIgnoreCase("BON"))) {
                bonStatus = 0;
            } else {
                bonStatus = 2;
            }
        } catch (Exception e) {
            Logger.w(e, "setReturnData failed");
            bonStatus = 0;
            return;
        }
    }

    /**
     * Applies one quote message to the views. Keys 1 and 3 drive the price and change, 4 to 12 the
     * day figures and best prices, 18 and 19 the order queues, 26 the trades and 28 the currency.
     * Missing keys leave their views untouched, so a partial message updates only what it carries.
     */
    private void updateQuote(HashMap<String, String> quoteFields) {
        if (quoteFields.containsKey("1")) {
            nominalText.setText(quoteFields.get("1"));
            // getCurrentColorArrowInt returns colour, drawable and visibility in slots 0, 1 and 2,
            // which are cast and applied in that order.
            if (quoteFields.containsKey("3")) {
                double prevClose = StringUtil.parseDouble(quoteFields.get("3"));
                double nominalPrice = StringUtil.parseDouble(quoteFields.get("1"));
                double chgDouble = nominalPrice - prevClose;
                Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, chgDouble + "");
                nominalText.setTextColor((Integer) colorArrow[0]);
                CommonUtils.reSizeView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
                arrowImage.setImageDrawable((Drawable) colorArrow[1]);
                int setShow = (Integer) colorArrow[2];
                arrowImage.setVisibility(setShow);
            }
            if (quoteFields.containsKey("3")) {
                double previousClose = StringUtil.parseDouble(quoteFields.get("3"));
                double nominalPrice = StringUtil.parseDouble(quoteFields.get("1"));

                // The change text needs both prices above 0. Example: nominal 10.5 and previous
                // 10.0 give a change of 0.5 and 100 × 0.5 / 10.0 = 5 percent, formatted and
                // appended when the percentage text is not empty.
                if (previousClose > 0 && nominalPrice > 0) {
                    double change = nominalPrice - previousClose;
                    String changeText = StringUtil.formateChg(String.valueOf(change), 3, true);
                    String changePercentage = StringUtil.formatChgPer(Double.valueOf(100.0 * change / previousClose), 2, true);
                    if (!TextUtils.isEmpty(changePercentage)) {
                        changeText = String.format("%s%s", changeText, changePercentage);
                    }
                    if (this.changeText != null) {
                        this.changeText.setText(changeText);
                    }
                    Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, change + "");

                    if (nominalText != null) {
                        nominalText.setTextColor((Integer) colorArrow[0]);
                    }
                    if (this.changeText != null) {
                        this.changeText.setTextColor((Integer) colorArrow[0]);
                    }
                    if (arrowImage != null) {
                        CommonUtils.reSizeView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
                        arrowImage.setImageDrawable((Drawable) colorArrow[1]);
                        int setShow = (Integer) colorArrow[2];
                        arrowImage.setVisibility(setShow);
                    }

                }
            }
            // Runs on the first price after a reset. The price field gets the argument price when
            // nominal is set, otherwise the quoted price. An empty quantity (qty 0) gets field "9"
            // from the same message, since quoteMap was just replaced with it.
            if (refreshNominal) {
                refreshNominal = false;
                if (keyboard != null) {
                    keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
                }
                if (priceEdit != null && !TextUtils.isEmpty(quoteFields.get("1"))) {
                    if (nominal == 0) {
                        setTextAndCursor(priceEdit, priceFormat.format(TradeUtil.parseDouble(quoteFields.get("1"), 0)));
                    } else {
                        setTextAndCursor(priceEdit, priceFormat.format(nominal));
                    }
                    if (quoteMap != null && !TextUtils.isEmpty(quoteMap.get("9"))) {
                        if (qtyEdit != null) {
                            if (qty == 0) {
                                setTextAndCursor(qtyEdit, qtyFormat.format(TradeUtil.parseToInt(quoteFields.get("9"), 0)));
                            }
                            updateTotalMoney();
                        }
                    }
                }
            }
        }
        if (quoteFields.containsKey("3")) {
            offerPriceText.setText(quoteFields.get("3"));
            // Field "3" is also the reference the book adapters and the last-trade colour compare
            // against.
            prvClose = quoteFields.get("3") == null ? -1 : StringUtil.parseDouble(quoteFields.get("3").toString());
            if (buyOrderBook != null) {
                buyOrderBook.setPrvClose(prvClose);
            }
            if (sellOrderBook != null) {
                sellOrderBook.setPrvClose(prvClose);
            }
        }
        if (quoteFields.containsKey("4")) {
            openText.setText(quoteFields.get("4"));
        }
        if (quoteFields.containsKey("5")) {
            highText.setText(quoteFields.get("5"));
        }
        if (quoteFields.containsKey("6")) {
            lowText.setText(quoteFields.get("6"));
        }
        if (quoteFields.containsKey("7")) {
            // Volume and turnover may arrive with K/M/B suffixes; they are expanded to numbers,
            // then formatted by StringUtil.formatToChineseUnit with two decimals.
            volumeText.setText(StringUtil.formatToChineseUnit(StringUtil.formatKMBToDouble(quoteFields.get("7")), 2, false));
        }
        if (quoteFields.containsKey("8")) {
            turnoverText.setText(StringUtil.formatToChineseUnit(StringUtil.formatKMBToDouble(quoteFields.get("8")), 2, false));
        }
        if (quoteFields.containsKey("9")) {
            lotText.setText(quoteFields.get("9"));
        }
        if (quoteFields.containsKey("11")) {
            bidPriceText.setText(quoteFields.get("11"));
        }
        if (quoteFields.containsKey("12")) {
            askPriceText.setText(quoteFields.get("12"));
        }
        // Fields "18" and "19" are each converted by formatOrderQueue and joined with "#" into one
        // string for formatStringFor10T. An absent side contributes an empty part, which is
        // skipped as a short segment. Only levels 0 to 9 are merged into bidAskLevels before the
        // adapters are refreshed.
        if (quoteFields.containsKey("18") || quoteFields.containsKey("19")) {
            String ask = "";
            String bid = "";
            if (quoteFields.containsKey("18")) {
                ask = quoteFields.get("18");
            }
            if (quoteFields.containsKey("19")) {
                bid = quoteFields.get("19");
            }
            bid = formatOrderQueue(bid, true);
            ask = formatOrderQueue(ask, false);
            String queue = bid + "#" + ask;
            OrderBookMap bidAsk = formatStringFor10T(queue);
            for (int i = 0; i < 10; i++) {
                if (bidAsk.containKey(i)) {
                    OrderBookLevel struct = bidAsk.getStruct(i);
                    mergeBidAsk(i, struct, bidAskLevels);
                }
            }

            buyOrderBook.setBidAskMap(bidAskLevels);
            sellOrderBook.setBidAskMap(bidAskLevels);
        }
        // Only the first parsed trade is shown. Its price is white when prvClose is NaN or equal
        // to it, otherwise coloured by whether it is above prvClose.
        if (quoteFields.containsKey("26")) {
            List<TransRecord> list = parseTrades(quoteFields.get("26"));
            if (list.size() > 0) {
                TransRecord item = list.get(0);
                tranValText.setText("" + item.getPrice());
                tranNoText.setText(item.getVolumeStr());
                int trxColor =
                        (Double.isNaN(prvClose) || prvClose == item.getPrice().doubleValue()) ?
                                CommonUtils.getColor(R.color.com_talrotia_white) :
                                CommonUtils.getColorByUpDown(item.getPrice().doubleValue() > prvClose);
                tranValText.setTextColor(trxColor);
            }
        }

        if (quoteFields.containsKey("28")) {
            currencyText.setText(quoteFields.get("28"));
        }
    }

    /**
     * HALF_UP replaces DecimalFormat's default HALF_EVEN rounding for the values formatted with
     * the result.
     */
    private static DecimalFormat createDecimalFormat(String format) {
        DecimalFormat result = new DecimalFormat(format);
        result.setRoundingMode(RoundingMode.HALF_UP);
        return result;
    }

    /**
     * Splits "@"-separated trades of the form "time,price,volume"; "09:30,1.25,2000" becomes a
     * record with price 1.25 and volume text "2000", and entries without exactly three parts are
     * skipped.
     */
    private List<TransRecord> parseTrades(final String transText) {
        List<TransRecord> ret = new ArrayList<TransRecord>();
        String[] transList = transText.split("@");
        for (String s : transList) {
            String[] item = s.split(",");
            if (item.length != 3) {
                continue;
            }
            TransRecord record = new TransRecord();
            record.setTime(item[0]);
            record.setPrice(StringUtil.parseDouble(item[1]));
            record.setVolumeStr(item[2]);
            ret.add(record);
        }
        return ret;
    }

    /**
     * Extras are copied first, so the explicit needTicket and type values override any same-named
     * keys in them.
     */
    public static PreIpoOrderFragment newInstance(boolean needTicket, int type, Bundle extras) {
        Bundle args = new Bundle();
        if (extras != null) {
            args.putAll(extras);
        }
        args.putBoolean("needTicket", needTicket);
        args.putInt("type", type);
        PreIpoOrderFragment fragment = new PreIpoOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false, without a message, when no stock is selected. A price at or below 0 or a
     * quantity that TradeUtil.isValidQty rejects for the lot size shows a toast and returns false.
     * getQty writes "0" into an empty quantity field as a side effect.
     */
    protected boolean validation() {
        if (selectedIndex >= codeArray.size() || codeArray.get(selectedIndex).equals("")) {
            return false;
        }
        if (getPrice(priceEdit) <= 0) {
            TradeUtil.showToast(AuxiliaryUtil
                    .getString(R.string.OrdTicket_invalid_price));
            return false;
        }
        if (!TradeUtil.isValidQty(getQty(), TradeUtil.parseToInt(lotText.getText(), 0))) {
            TradeUtil
                    .showToast(AuxiliaryUtil
                            .getString(R.string.OrdTicket_invalid_qty));
            return false;
        }
        return true;
    }

    /**
     * Builds and shows the confirmation for the current form, and does nothing while one is
     * already showing. Trigger condition and price are included only for a condition position
     * other than 0. The dialog is in modify mode when src is 2005 and sends order type "PL" on
     * exchange "PRE-IPO". Its buttons call sendModifyOrder or sendNewOrder and dismiss it. Any
     * exception is logged and no dialog appears.
     */
    private void displayConfirmDialog() {
        String criteria = "";
        String triggerPrice = "";
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        TradeUtil.dismissProgressDialog();

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            final String trxType = !bidAsk.equals("B") ? "S" : "B";
            String orderType = activity.getString(R.string.order_type_L);
            String currency = currencyText.getText();
            String code = stockCode + "";
            String name = "";
            try {
                // If the static index is out of range for nameArray the name is left empty rather
                // than failing the dialog.
                name = nameArray.get(selectedIndex);
            } catch (Exception ignore) {
            }
            String cashedGoodTillDate = goodTillDates[0];
            double price = getPrice(priceEdit);
            final int quantity = getQty();
            String amount = TradeUtil.getFormattedAmountMoney(quantity * price);
            if (criteriaSpinner != null && limitPriceEdit != null && criteriaSpinner.getSelectedItemPosition() != 0) {
                try {
                    String[] array = activity.getResources().getStringArray(R.array.OrdCriteriaArray_API);
                    criteria = array[criteriaSpinner.getSelectedItemPosition()];
                    triggerPrice = getPrice(limitPriceEdit) + "";
                } catch (Exception e) {
                    Logger.w(e, "displayConfirmDialog get criteria/triggerPrice failed");
                }
            }
            String displayCondition = "";
            if (criteriaSpinner != null) {
                if (criteriaSpinner.getSelectedItemPosition() == 0) {
                    displayCondition = criteriaSpinner.getSelectedItem();
                } else {
                    // Example: position 1 with a trigger of 12.3 shows "<label> >= 12.300"; any
                    // other non-zero position uses "<=".
                    displayCondition = criteriaSpinner.getSelectedItem()
                            + (criteriaSpinner.getSelectedItemPosition() == 1 ? (" >= ") : (" <= "))
                            + priceFormat.format(getPrice(limitPriceEdit));
                }
            } else {
                String[] item = activity.getResources().getStringArray(R.array.OrdCriteriaArray);
                displayCondition = item[0];
            }
            confirmDialog = new PlaceOrderConfirmDialog.Builder(activity)
                    .setActionListener(new PlaceOrderConfirmDialog.ActionListener() {

                        @Override
                        public void onBack() {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSubmitModifyOrder(String bidAsk, String stockCode, double price, int qty) {
                            // Each submit shows the progress dialog, which the reply handlers
                            // dismiss before showing their result.
                            TradeOrderRequests.clickNewOrderButtonHandle();
                            TradeUtil.showProgressDialog();
                            sendModifyOrder(activity, bidAsk, stockCode, price, qty);
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSubmitNewOrder(String bidAsk, String stockCode, String orderType, double price,
                                                     int qty, String gtd, String exchangeCode, String criteria, String triggerPrice) {
                            TradeOrderRequests.clickNewOrderButtonHandle();
                            TradeUtil.showProgressDialog();
                            sendNewOrder(activity, bidAsk, stockCode, orderType, price, qty, gtd, exchangeCode, criteria, triggerPrice);
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }
                    })
                    .setModify(src == 2005)
                    .setExchangeCode("PRE-IPO")
                    .setModifyRefNumber(refNo)
                    .setOrderType("PL")
                    .setDisplayOrderType(orderType)
                    .setBidAsk(trxType)
                    .setCode(code)
                    .setDisplayCode(code)
                    .setName(name)
                    .setCurrency(currency)
                    .setPrice(price)
                    .setDisplayPrice(priceFormat.format(price))
                    .setQuantity(quantity)
                    .setDisplayQuantity(qtyFormat.format(quantity))
                    .setCondition(criteria)
                    .setTriggerPrice(triggerPrice)
                    .setDisplayCondition(displayCondition)
                    .setGoodTilDate(cashedGoodTillDate)
                    .setDisplayAmount(amount)
                    .build();
            StatusBarUtil.setDialogColor(confirmDialog);
            confirmDialog.show();
        } catch (Exception e) {
            Logger.w(e, "displayConfirmDialog failed");
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Called by OrderKeyboard after it edits a field, so typed digits keep the total current.
     */
    @Override
    public void calTotalMoNey() {
        updateTotalMoney();
    }

    /**
     * Undoes what showKeyboard2 set up: pull-to-refresh is enabled again, the keyboard is closed
     * and the padding is reset to 0.
     */
    public void closeKeyBoard() {
        PullToRefreshLayout swipe = this.swipe;
        if (swipe != null) {
            swipe.setPullable(true);
        }
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }
    }


    // state kept across a theme change
    private static Bundle savedArguments;

    /**
     * Writes the live form state under the same keys readArguments reads, so the fragment
     * re-created after a theme change shows the same stock, side, price, quantity and condition.
     * ConditionPrice is stored as a double's string, e.g. "12.3".
     */
    @Override
    public void configChangeByThemeSavaData() {
        savedArguments = new Bundle();
        savedArguments.putString("STOCK_CODE", stockCode + "");
        savedArguments.putString("BID_ASK", bidAsk);
        savedArguments.putInt("QTY", getQty());
        savedArguments.putDouble("PRICE", getPrice(priceEdit));
        savedArguments.putInt("SRC", src);
        savedArguments.putString("REF_NO", refNo);
        savedArguments.putString("QUEUE_TYPE", queueType);
        savedArguments.putBoolean("needTicket", needTicket);
        savedArguments.putInt("type", requestType);
        savedArguments.putString("Condition", condition);
        savedArguments.putString("ConditionPrice", getPrice(limitPriceEdit) + "");
    }

    /**
     * The saved snapshot is read after the arguments so its values win, then cleared so a later
     * fragment does not reuse it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }
        if (savedArguments != null) {
            readArguments(savedArguments);
            // clear it
            savedArguments = null;
        }
    }

    /**
     * contentLayout and noTradeView must be found before initViews and the list callbacks use
     * them. Menu items are bound only in the pre-IPO, IPO or bottom-menu modes. The ticket is
     * built only when needTicket is set, so without it the ticket fields and spinners stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_preipo, container, false);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_ll);
        noTradeView = rootView.findViewById(R.id.no_trade);
        initViews();
        if (preIpoMode || ipoMode || showBottomMenu) {
            initMenuItems();
            if (showBottomMenu) {
                setupBottomMenu();
            }
        }
        ticketView = rootView.findViewById(R.id.ticket_ll);
        if (needTicket) {
            ticketView.setVisibility(View.VISIBLE);
            setupTicket(inflater.getContext());
        } else {
            ticketView.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    /**
     * Destroying the session and nulling the field also ends any polling thread started by a stock
     * switch, since its loop checks the field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (quoteSubscriber != null) {
            quoteSubscriber.destroy();
            quoteSubscriber = null;
        }
    }

    /**
     * Dismisses the keyboard, confirm dialog and level selector so they do not outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        numSelector.dismiss();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads SettingHelper.buttonType in case the plus/minus layout setting changed while
        // paused.
        setupButtons();
        if (isVisible) {
            // The refresh control is offered only in pre-IPO mode and only when
            // ConfigurationUtils.isHkQuoteTypeSs() is false.
            setRefreshVisibility(!ConfigurationUtils.isHkQuoteTypeSs() && preIpoMode);
        }
    }

    @Override
    protected void removeRequestsAndTimer() {
        // Unregisters the code at the static selectedIndex, the one last registered by the spinner
        // thread, if the list is long enough.
        super.removeRequestsAndTimer();
        if (quoteSubscriber != null && codeArray.size() > selectedIndex) {
            quoteSubscriber.unRegCode("PRE-IPO:" + codeArray.get(selectedIndex));

        }
    }

    /**
     * Re-sends a new order from the current form without a confirm dialog; used after the user
     * accepts a transfer prompt in updateNewOrder. It uses the session id cached in setupTicket,
     * order type "PL" and exchange "PRE-IPO". If reading the condition fails, the order goes out
     * with no condition.
     */
    protected void sendAPINewOrderRequest(final Context context) {
        final String trxType = !bidAsk.equals("B") ? "S" : "B";
        String gtd = "";
        String criteria = "";
        String triggerPrice = "";
        OrderTypeStruct.getOrderTypeStruct(1, getActivity()).getOderTypeCode();
        gtd = goodTillDates[0];

        if (criteriaSpinner != null && limitPriceEdit != null && criteriaSpinner.getSelectedItemPosition() != 0) {
            try {
                String[] array = context.getResources().getStringArray(R.array.OrdCriteriaArray_API);
                criteria = array[criteriaSpinner.getSelectedItemPosition()];
                triggerPrice = getPrice(limitPriceEdit) + "";
            } catch (Exception e) {
                Logger.w(e, "sendAPINewOrderRequest failed");
                criteria = "";
                triggerPrice = "";
            }
        }
        TradeOrderRequests.sendAPINewOrder(
                response -> updateNewOrder(context, response),
                error -> TradeUtil.showNetErrorMsg(),
                sessionId, trxType, stockCode + "", "PL", getPrice(priceEdit), getQty(), gtd, "PRE-IPO", criteria, triggerPrice);
    }

    /**
     * Back first closes an open custom keyboard and consumes the event; otherwise the superclass
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        if (keyboard != null && keyboard.isShowing()) {
            closeKeyBoard();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Skipped when the fragment has no context; otherwise it reloads the list, which in turn
     * re-selects a stock.
     */
    @Override
    public void sendRequest(boolean showDialog) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        requestPreIpoList(context);
    }

    // Public API
    public void setBID_ASK(String value) {
        bidAsk = value;
    }

    /**
     * Prefills a sell order from a holding: its code, its nominal price and its stock on hand with
     * commas removed ("1,000" gives 1000), then writes them into the ticket through applyState,
     * which needs the ticket views to exist.
     */
    public void setData(ClientPortfolioStruct holding) {
        if (holding != null) {
            String spStockCodeTemp = holding.getStockCode();
            String tmp_BS = "S";
            setBID_ASK(tmp_BS);
            stockCode = TradeUtil.parseToInt(spStockCodeTemp);
            nominal = TradeUtil.parseDouble(holding.getNominal(), 0);
            qty = TradeUtil.parseToInt(holding.getStockOnHand().replaceAll(",", ""));
            applyState();
        }
    }

    /**
     * Writes the stored price and quantity into the form only when they are non-zero, clears focus
     * from both fields, and restores the condition. Condition "UT" selects position 1 and "DT"
     * position 2, both with the stored trigger. An empty condition or trigger selects position 0;
     * any other code leaves the spinner as it was.
     */
    private void applyState() {
        setBID_ASK(bidAsk);
        if (nominal != 0) {
            setTextAndCursor(priceEdit, priceFormat.format(nominal));
        }
        if (qty != 0) {
            setTextAndCursor(qtyEdit, qtyFormat.format(qty));
        }
        priceEdit.clearFocus();
        qtyEdit.clearFocus();

        if (TradeUtil.isEmpty(condition) || TradeUtil.isEmpty(conditionPrice)) {
            criteriaSpinner.setSelect(0);
        } else {
            if ("UT".equals(condition)) {
                criteriaSpinner.setSelect(1);
                limitPriceEdit.setText(conditionPrice);
            }
            if ("DT".equals(condition)) {
                criteriaSpinner.setSelect(2);
                limitPriceEdit.setText(conditionPrice);
            }
        }
    }

    /**
     * Sets the source that decides spinner lock, side switching, modify mode and navigation after
     * a successful order.
     */
    public void setFromSrc(int value) {
        src = value;
    }

    /**
     * Puts a tapped or quoted price into the field and, when the quantity parses to 0 (an empty
     * field does), fills it with the lot size from quoteMap key "9". Nothing beyond the price
     * changes when no lot size is known.
     */
    protected void setPriceWithLot(String _price) {
        if (priceEdit == null || TextUtils.isEmpty(_price)) {
            return;
        }
        setTextAndCursor(priceEdit, priceFormat.format(TradeUtil.parseDouble(_price, 0)));
        if (quoteMap == null || TextUtils.isEmpty(quoteMap.get("9"))) {
            return;
        }
        if (qtyEdit != null && 0 == TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0)) {
            setTextAndCursor(qtyEdit, quoteMap.get("9"));
            updateTotalMoney();
        }
    }

    @Override
    public void setRefreshVisibility(final boolean visibility) {
        // Posted to mHandler so the shared refresh view is changed on its thread. Inside
        // TradeMainFragment the flag is ignored: the view is hidden when tab 0 is current and left
        // alone otherwise. Elsewhere the view follows the flag.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseLibFragment fragment = CommonUtils.mainFragment;
                if (fragment != null && fragment.refresh != null) {
                    if (fragment instanceof TradeMainFragment) {
                        if (TradeMainFragment.currentTabIndex == 0) {
                            CommonUtils.mainFragment.refresh.setVisibility(View.GONE);
                        }
                    } else {
                        fragment.refresh.setVisibility(visibility ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Becoming visible with a loaded list creates a quote session; becoming hidden, or visible
     * before any list, destroys it. Hiding also closes the keyboard. The refresh control is
     * updated only when the parent is visible too, and the ad link follows the mode.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && codeArray.size() > 0) {
            registerQuoteCallback();
        } else {
            if (quoteSubscriber != null) {
                quoteSubscriber.destroy();
                quoteSubscriber = null;
            }
        }
        if (!isVisibleToUser) {// not in view
            closeKeyBoard();
        } else {// in view
            CommonUtils.hideSideBar();
        }
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && isVisibleToUser) {
            setRefreshVisibility(isVisibleToUser && !ConfigurationUtils.isHkQuoteTypeSs() && preIpoMode);
        }
        if (isVisibleToUser && preIpoMode && CommonUtils.getMenuChangedCallback() != null) {
            CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.PreIPO));
        }
        if (isVisibleToUser && ipoMode && CommonUtils.getMenuChangedCallback() != null) {
            CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.IpoIpo));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reduces the modify reply to a return code and message, then shows the result. A
     * frequency-limited reply is first rewritten to errorCode "RTN00001". JSON with returnCode and
     * refNum uses both; returnCode without refNum, or JSON with neither key, gives "RTN00002";
     * otherwise errorCode is used. Other text is split by TradeUtil.getDELIMData into code, then
     * optional reference.
     */
    public void updateModifyOrder(final Context context, String response) {
        boolean ignoreFreqMsg = TradeUtil.isIgnoreFreqMsg(response);
        if (ignoreFreqMsg) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }
        returnCode = "RTN00001";
        String refNum = refNo;
        String messgae = "";
        // A reply that is exactly "RTN00001" skips parsing and keeps the default code.
        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map data = TradeUtil.getJSONData(response);
                if (data.containsKey("returnCode")) {
                    if (data.containsKey("refNum")) {
                        returnCode = (String) data.get("returnCode");
                        refNum = (String) data.get("refNum");
                    } else {
                        returnCode = "RTN00002";
                    }
                } else if (data.containsKey("errorCode")) {
                    returnCode = (String) data.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }

                if (data.containsKey("errorMessage")) {
                    messgae = (String) data.get("errorMessage");
                }
            } else {
                String[] data = TradeUtil.getDELIMData(response);
                if (data.length == 1) {
                    returnCode = data[0];

                } else {
                    returnCode = data[0];
                    refNum = data[1];
                }
            }
        }

        String mytitle = "";
        String mymessage = "";

        if ("RTN00000".equals(returnCode)) {
            mytitle = context.getText(R.string.modOrd_change_success).toString();
        } else {
            mytitle = context.getText(R.string.modOrd_change_fail).toString();
            // The failure message is the reply's errorMessage after unicode conversion, or the
            // text mapped from the return code when errorMessage is empty.
            try {
                mymessage = TradeUtil.turnUnicode(messgae);
            } catch (Exception e) {
                mymessage = messgae;
            }
            if (TradeUtil.isEmpty(messgae)) {
                mymessage = TalroTiaGatewayReturnCodeMapping.getString(context, returnCode);
            }
        }

        // The reference is appended only when the code is "RTN00000"; without a reference in the
        // reply it is the refNo the screen was opened with.
        if (refNum != null && returnCode.equals("RTN00000")) {
            mymessage += String.format("%s: %s", context.getText(R.string.OrdTicket_RefNo), refNum);
        }
        // For "RTN00003" the session-expired message replaces the result dialog; after "RTN00000"
        // confirming the dialog finishes the activity.
        if (returnCode.equals("RTN00003")) {
            TradeUtil.showSessionExpiredMsg();
        } else {
            final TradeMsgDialog dd = new TradeMsgDialog(0);

            dd.setTitle(mytitle);
            TradeUtil.dismissProgressDialog();
            dd.showMsg(mymessage);
            dd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

                @Override
                public void doConfirm() {
                    if (returnCode.equals("RTN00000")) {
                        final Activity act = getActivity();
                        if (act != null) {
                            act.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses a new-order reply the same way as updateModifyOrder, but also reads dtdcStockCode and
     * transferRequest, and treats a delimited reply with more than two parts as "RTN00002".
     * "RTN00221" opens the transfer prompt and returns; other codes show a result dialog.
     */
    protected void updateNewOrder(final Context context, String response) {
        boolean ignoreFreqMsg = TradeUtil.isIgnoreFreqMsg(response);
        if (ignoreFreqMsg) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }
        returnCode = "RTN00001";
        String refNum = "";
        String messgae = "";
        String stockCode = "";
        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map data = TradeUtil.getJSONData(response);
                if (data.containsKey("returnCode")) {
                    if (data.containsKey("refNum")) {
                        returnCode = (String) data.get("returnCode");
                        refNum = (String) data.get("refNum");
                    } else {
                        returnCode = "RTN00002";
                    }

                    if (data.containsKey("dtdcStockCode")) {
                        stockCode = (String) data.get("dtdcStockCode");
                    }

                    if (data.containsKey("transferRequest")) {
                        transferRequest = (String) data.get("transferRequest");
                    }
                } else if (data.containsKey("errorCode")) {
                    returnCode = (String) data.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }

                if (data.containsKey("errorMessage")) {
                    messgae = (String) data.get("errorMessage");
                }
            } else {
                String[] data = TradeUtil.getDELIMData(response);
                if (data.length == 1) {
                    returnCode = data[0];
                } else if (data.length == 2) {
                    returnCode = data[0];
                    refNum = data[1];
                } else {
                    returnCode = "RTN00002";
                }
            }
        }

        if ("RTN00221".equals(returnCode)) { // dtdc request
            // When there is a decimal point, trims trailing zeros and then a trailing dot. For
            // example, "1500.50" becomes "1500.5" and "1500.00" becomes "1500".
            String transferAmount = transferRequest.contains(".")
                    ? transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "") : transferRequest;
            // The outer field is used here because the local stockCode holds the dtdcStockCode
            // from the reply.
            transferStockCode = String.valueOf(this.stockCode);
            // Literal placeholder words in the string resource are replaced with the amount and
            // both codes, and every "/" becomes a space.
            String msg = context.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferAmount)
                    .replace("dtdcStockCode", stockCode)
                    .replace("stockCode", TradeUtil.formatCode(transferStockCode, 5))
                    .replaceAll("/", " ");
            final TradeMsgDialog confirmDialog = new TradeMsgDialog(1);
            confirmDialog.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
            TradeUtil.dismissProgressDialog();
            confirmDialog.showMsg(msg);
            confirmDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // Accepting re-sends the order through sendAPINewOrderRequest while
                    // transferRequest still holds the amount; cancelling only resets it.
                    TradeOrderRequests.clickNewOrderButtonHandle();
                    TradeUtil.showProgressDialog();
                    sendAPINewOrderRequest(context);
                }
            });
            confirmDialog.setCancelListener(new TradeMsgDialog.CancelListener() {
                @Override
                public void doCancel() {
                    transferRequest = "0";
                }
            });

            return;
        }

        // Cleared here so an amount read from a transfer reply does not linger after any other
        // outcome.
        transferRequest = "0";

        String mytitle;
        String mymessage;

        if ("RTN00000".equals(returnCode)) {
            mytitle = context.getText(R.string.new_order_success).toString();
            mymessage = "";
        } else {
            mytitle = context.getText(R.string.new_order_remind).toString();
            Logger.w("updateNewOrder errorMsg %s", response);
            try {
                messgae = TradeUtil.turnUnicode(messgae);
            } catch (Exception ignore) {
            }
            // The message comes from errorMessage, or from the return-code mapping when that is
            // empty, and TradeUtil.turnNewline is applied to it.
            mymessage = TradeUtil.turnNewline(TradeUtil.isEmpty(messgae)
                    ? TalroTiaGatewayReturnCodeMapping.getString(context, returnCode) : messgae);
        }

        if (!TextUtils.isEmpty(refNum)) {
            mymessage += String.format("%s : %s", context.getText(R.string.OrdTicket_RefNo), refNum);
        }

        final TradeMsgDialog dd = new TradeMsgDialog(0);

        dd.setTitle(mytitle);
        TradeUtil.dismissProgressDialog();
        dd.showMsg(mymessage);
        dd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

            @Override
            public void doConfirm() {
                // Confirming a "RTN00003" result logs the user out.
                if (returnCode.equals("RTN00003")) {
                    AppFacade.goToLogout();
                }

                // After a successful order the form is reset to the current nominal and lot, the
                // next quote may refill the price, and both spinners return to position 0. The
                // screen then moves by src: 0 (outside IPO mode) switches the main menu and shows
                // the today-order tab, 2001 does the same inside TradeFragment, and 2005 closes
                // the activity.
                if (returnCode.equals("RTN00000")) {
                    setTextAndCursor(priceEdit, nominalText.getText());
                    setTextAndCursor(qtyEdit, lotText.getText());
                    updateTotalMoney();
                    refreshNominal = true;
                    priceTypeSpinner.setSelect(0);
                    criteriaSpinner.setSelect(0);

                    selectAllText();
                    if (src == 0 && !ipoMode) {
                        if (CommonUtils.getMenuChangedCallback() != null) {
                            CommonUtils.getMenuChangedCallback().changeMainMenu(0);
                        }
                        if (CommonUtils.mainFragment instanceof TradeMainFragment) {
                            CommonUtils.mainFragment.changeMenu(2);
                            ((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                    if (src == 2001 && !ipoMode) {
                        if (CommonUtils.mainFragment instanceof TradeFragment) {
                            CommonUtils.mainFragment.changeMenu(2);
                            ((TradeFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                    if (src == 2005) {
                        final Activity act = getActivity();
                        if (act != null) {
                            act.finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses "#"-separated segments of "volume|count|side|sequence[|price]" into levels keyed by
     * sequence. Example: "2000|3|B|0|1.250" sets level 0's bid count from "3", bid volume from
     * "2000" and bid price "1.250". Side "A" fills the ask fields instead, and any other side
     * stores a level with only its sequence number. Segments with fewer than four fields or a
     * blank sequence are skipped, and a non-numeric sequence throws from parseInt.
     */
    public OrderBookMap formatStringFor10T(String s) {
        String[] queueArr = s.split("#");
        OrderBookMap structArr = new OrderBookMap();
        for (int index = 0; index < queueArr.length; index++) {
            String[] info = queueArr[index].split("\\|");
            if (info.length < 4) {
                continue;
            }
            OrderBookLevel struct = new OrderBookLevel();
            String queueSequence = info[3];
            if (queueSequence == null || queueSequence.trim().equals("")) {
                continue;
            }

            String qty = info[0];
            String transactions = info[1];
            String askAsk = info[2].trim();
            if (askAsk.equals("B")) {
                struct.setBidNumber(NumberDisplayFormatter.getNumberOfOrderDisplay(transactions));
                struct.setBidVolume(NumberDisplayFormatter.getNumberOfShareDisplay(qty));
                if (info.length == 5) {
                    struct.setBidPrice(info[4]);
                }
            } else if (askAsk.equals("A")) {
                struct.setAskNumber(NumberDisplayFormatter.getNumberOfOrderDisplay(transactions));
                struct.setAskVolume(NumberDisplayFormatter.getNumberOfShareDisplay(qty));
                if (info.length == 5) {
                    struct.setAskPrice(info[4]);
                }
            }
            Integer sequenceId = Integer.parseInt(info[3]);

            struct.setSpreadNo(sequenceId);
            structArr.updateMap(sequenceId, struct);
        }

        return structArr;
    }

    /**
     * Parses with priceFormat, so "1,234.500" gives 1234.5. A null field gives 0, and an empty one
     * is parsed as "0.0". Text that does not start with a number is logged and gives 0;
     * DecimalFormat.parse reads a leading numeric prefix, so "12x" gives 12.
     */
    protected double getPrice(EditText et) {
        double price = 0.0D;
        if (et == null) {
            return price;
        }
        String priceStr = et.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.0";
        }
        try {
            price = priceFormat.parse(priceStr).doubleValue();
        } catch (ParseException e) {
            Logger.w(e, "getPrice failed");
        }

        return price;
    }


    /**
     * Removes grouping commas and parses the quantity, giving 0 when that fails. An empty field is
     * rewritten to "0", which also recomputes the total.
     */
    protected int getQty() {
        if (qtyEdit == null) {
            return 0;
        }
        String qty = qtyEdit.getText().toString().replaceAll(",", "");
        if (qty.equals("")) {
            setTextAndCursor(qtyEdit, "0");
        }
        return TradeUtil.parseToInt(qty, 0);
    }

    /**
     * Same parsing as getPrice but always reads limitPriceEdit, which must already be bound.
     */
    protected double getlimitPrice() {
        String priceStr = limitPriceEdit.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.0";
        }
        double price = 0.0D;
        try {
            price = priceFormat.parse(priceStr).doubleValue();
        } catch (ParseException e) {
            Logger.w(e, "getlimitPrice failed");
        }
        return price;
    }

    /**
     * On close the padding is reset and the focused field loses focus, which triggers its
     * focus-loss formatting. Otherwise key code 3 moves focus to the price (to the quantity for an
     * auction order) and code 1 moves it to the quantity; other codes change nothing.
     */
    @Override
    public void keyboardCallback(int returnKeyCode, boolean isClose) {
        if (isClose) {
            if (contentLayout != null) {
                contentLayout.setPadding(0, 0, 0, 0);
            }
            try {
                View focusView = rootView.findFocus();
                if (focusView != null) {
                    focusView.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (isAuctionOrder()) {
                if (returnKeyCode == 3) {
                    qtyEdit.requestFocus();
                }
            } else {
                if (returnKeyCode == 3) {
                    priceEdit.requestFocus();
                } else if (returnKeyCode == 1) {
                    qtyEdit.requestFocus();
                }
            }
        }
    }

    /**
     * Side button handler: it records its side, closes the keyboard so focus-loss formatting
     * settles the fields, then shows the confirm dialog only if validation passes and none is
     * showing.
     */
    class BidAskClickListener implements View.OnClickListener {

        private String bidAsk;

        public BidAskClickListener(String bidAsk) {
            this.bidAsk = bidAsk;
        }

        @Override
        public void onClick(View v) {
            setBID_ASK(this.bidAsk);
            closeKeyBoard();
            if (validation()) {
                if (confirmDialog == null || !confirmDialog.isShowing()) {
                    displayConfirmDialog();
                }
            }
        }
    }

    /**
     * Lets a touch place the cursor without raising the system keyboard, then opens the custom
     * keyboard in this listener's mode (1 price, 2 quantity).
     */
    class EditTouchListener implements View.OnTouchListener {
        int mode;

        public EditTouchListener(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText edittext = (EditText) v;
            int inType = edittext.getInputType(); // backup the input type
            // With TYPE_NULL set only for this dispatch, onTouchEvent moves the cursor but does
            // not show the system keyboard; the stored type is restored right after.
            edittext.setInputType(InputType.TYPE_NULL); // disable soft input
            edittext.onTouchEvent(event); // call native handler
            edittext.setInputType(inType);
            v.requestFocus();
            if (mode == 1) {
                // A price touch also drops the price type back to position 0, matching the price
                // field's focus handler.
                priceTypeSpinner.setSelect(0);
            }
            showKeyboard2((EditText) v, mode);
            // Returning true consumes the touch, so the view's default handling does not run a
            // second time.
            return true;
        }

    }
}
