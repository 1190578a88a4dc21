/*
 * Drives an order ticket for stocks listed under the PRE-IPO exchange code. It loads the list of
 * available codes, lets the user pick one in a spinner, subscribes to that code's live quote and
 * fills the quote, depth and last-trade views from the pushed key=value data. When needTicket is
 * set, it also shows a ticket with price, quantity, side buttons and an optional UT/DT trigger
 * condition, and all input goes through a custom OrderKeypad instead of the system keyboard. A
 * side button validates the ticket and opens a confirmation dialog, which sends a new order, or a
 * modify order when source is 2005. updateNewOrder or updateModifyOrder then parses the gateway
 * reply into a result dialog. Shared fields carry state between these steps: stockCodeNum, bidAsk,
 * the parallel codes and names lists, lastQuoteMap, spreadMap, and the static selectedIndex and
 * savedArguments.
 */
package trade.ticket;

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

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsQuabetecStockDataUtil;
import com.dorravio.android.talrotia.components.BsMenuIconItemView;
import com.dorravio.android.talrotia.components.BsMenuTextItemView;
import com.dorravio.android.talrotia.components.ads.BSAdAPI;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.order_book.model.OrderTypeStruct;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.utilities.NumberDisplayFormatter;
import com.android.volley.Response;

import app.bottombar.QuoteBottomBar;
import app.fennelix.BsStockObject;
import app.fennelix.StockListParser;
import app.core.StatusBarUtil;
import app.core.AppFacade;
import logging.Logger2;
import app.network.ResultCallback;
import app.ui.spinner.ValuePicker;
import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import app.quote.TransQueueEntry;
import app.quote.DataRequests;
import tcp.ConnectionManager;
import fennelix.request.FenneLixRequests;
import app.phone.PhoneServiceDialog;
import app.sort.MarketCodes;
import app.sort.TradeMainFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import app.watchlist3.BidAskAdapter;
import app.watchlist3.EditableWatchlistAdapter;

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

public class PreIpoOrderFragment extends RefreshContentFragment implements OrderKeypad.KeypadCallback {
    /**
     * Static, so it outlives the instance. configChangeByThemeSavaData fills it, and the next
     * onCreate reads it after the normal arguments so its values win. onCreate then sets it back
     * to null, so it is applied only once.
     */
    public static Bundle savedArguments;
    /**
     * Index into codes of the row currently subscribed. Being static, it is shared by every
     * instance and survives recreation, so a new fragment starts from the last pick.
     * requestPreIpoList falls back to 0 when a looked-up code is not in the list.
     */
    public static int selectedIndex = 0;
    public String sessionId = null;
    /**
     * Result code of the latest order reply. updateNewOrder and updateModifyOrder set it, and
     * their result dialogs' confirm listeners read it again when the user presses confirm.
     */
    public String resultCode = "";

    /**
     * Price-step flag passed to TradeUtil.getPriceUp and getPriceDown. updateFromQuote sets it to
     * 2 or 0 from the quote of the selected code.
     */
    public int  returnFlag = 0;

    /**
     * Order side. "B" means buy; the ask button and sell-side rows set "A", and setData sets "S".
     * Any value other than "B" is sent and displayed as a sell.
     */
    public String bidAsk = "B";
    public ImageView arrowImage;

    public EditableWatchlistAdapter sellAdapter;
    public EditableWatchlistAdapter buyAdapter;

    /**
     * Grouped, three decimals, rounding half up, so 1234.5 is shown as "1,234.500". getPrice and
     * getlimitPrice use the same format to parse, so the group commas it writes parse back.
     */
    public final NumberFormat priceFormat = createRoundingFormat("#,###,##0.000");
    /**
     * Whole-number quantity with grouping, so 12000 is shown as "12,000".
     */
    public final NumberFormat qtyFormat = new DecimalFormat("#,###,###");

    /**
     * Main-looper handler that runs the delayed layout shift in showKeyboard2.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EditText priceEdit,qtyEdit,limitPriceEdit;
    public TransTextView lotWithMoneyView,orderTypeView,gtdView,orderPriceView,
        tranValView,tranNoView,bidPriceView,askPriceView,offerPriceView,nominalView,
        changeView,highView,lowView,openView,volumeView,turnoverView,lotView,currencyView,totalMoneyView;
    public TextView bidButton,askButton;

    /**
     * Good-till-date options as sorted by parseGoodTillDates. Only element 0 is ever sent or shown
     * in the confirmation.
     */
    public String[] gtdValues = null;
    public SpinnerPopup conditionSpinner,orderPriceSpinner;
    public LotSizePopup lotSelector;

    public LinearLayout contentLayout;
    public View ticketView,noTradeView;
    public String stockCode = "";

    public ConnectionManager quoteSubscriber;
    public ValuePicker numSelector;
    public Dialog confirmDialog;
    /**
     * Amount taken from an RTN00221 reply and placed in the transfer prompt. It is reset to "0"
     * when that prompt is cancelled and when any other reply arrives.
     */
    public String transferRequest = "0";

    public OrderKeypad keyboard = null;

    public TransTextView qtyPlusButton,qtyMinusButton,pricePlusButton,priceMinusButton;

    public View rootView;
    public MyScrollView scrollView;
    public BsMenuTextItemView loanMenuItem;
    public CustomSpinner preIpoSpinner;

    public WebLinkDialog helpDialog = null;
    /**
     * Selected stock code as an int, so leading zeros are dropped: "00123" is held as 123. It is
     * re-padded with formatCode(..., 5) wherever codes or map keys need five characters.
     */
    public int stockCodeNum = 0;
    public String[] goodTillDateOptions;
    public double nominal = 0,prevClose = -1.0;
    public int quantity = 0;
    public int orderType;
    /**
     * Keypad mode used for price fields. It is also passed to isOrderTypeA and compared with
     * keyboardCallback's status; the quantity field uses mode 2.
     */
    public final int defaultMode = 1;
    public final int fallbackMode = 0;
    public String queueType = "";
    public String condition = "";
    public String conditionPrice = "";
    public String refNo = "";
    /**
     * Caller context, set by setFromSrc or the SRC argument. 2005 builds the ticket in modify mode
     * with the side fixed. 0 and 2001 choose where a successful new order navigates, and 0 also
     * reduces the keypad shift by the menu width.
     */
    public int source = 0;
    /**
     * isPreIpo, isIpo and isThirdType are set from type 1, 2 or 3 in readArguments, and nothing
     * here sets them back to false.
     */
    public boolean needTicket = true,isIpo = false,isPreIpo = false,isThirdType = false;

    /**
     * When true, the next quote carrying field "1" fills the price and quantity fields. That quote
     * clears the flag; clearFields and a successful order set it again.
     */
    public boolean initialFill = true;

    /**
     * Extras are copied first, so the needTicket and type values given here override keys of the
     * same name in extras.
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
     * Snapshots the ticket into the static savedArguments under the keys readArguments reads, so
     * the next instance resumes with the same code, side, price, quantity, source and condition.
     * The stock code is saved as a string, and the trigger price as the text of a double, such as
     * "2.5". Calling getQty writes "0" into an empty quantity field.
     */
    @Override
    public void configChangeByThemeSavaData() {
        savedArguments = new Bundle();
        savedArguments.putString("STOCK_CODE", stockCodeNum + "");
        savedArguments.putString("BID_ASK", bidAsk);
        savedArguments.putInt("QTY", getQty());
        savedArguments.putDouble("PRICE", getPrice(priceEdit));
        savedArguments.putInt("SRC", source);
        savedArguments.putString("REF_NO", refNo);
        savedArguments.putString("QUEUE_TYPE", queueType);
        savedArguments.putBoolean("needTicket", needTicket);
        savedArguments.putInt("type", orderType);
        savedArguments.putString("Condition", condition);
        savedArguments.putString("ConditionPrice", getPrice(limitPriceEdit) + "");
    }

    /**
     * Shows the keypad for a field, then lifts the content with padding so the field stays in
     * view. offset is the height of content below the visible scroll area: content 2000 px, scroll
     * view 1200 px and scrollY 500 give 300. Pull-to-refresh stays disabled until closeKeyBoard
     * turns it back on.
     */
    private void showKeyboard2(EditText editText, final int fragment) {
        if(keyboard != null){
            if (swipe != null) {
                swipe.setPullable(false);
            }
            final int offset = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
            keyboard.showKeyboard(editText, fragment, 0,  TradeUtil.parseToInt(lotView.getText(),0));
            // Runs 300 ms later and reads the keypad's measured height at that point; if the
            // keypad has closed in the meantime, nothing moves. A 600 px keypad with offset 300
            // gives top padding -900 and bottom padding 900, less CommonUtils.menuWidth when
            // source is 0.
            mainHandler.postDelayed(() -> {
            if (keyboard == null || !keyboard.isShowing()) return;
            int viewHeight = keyboard.getMeasuredHeight();
            int keyboardHeight = viewHeight + offset;
            if (source == 0) {
                keyboardHeight -= CommonUtils.menuWidth;
            }
            contentLayout.setPadding(0, keyboardHeight * -1, 0, keyboardHeight);
            }, 300);
        }
    }

    /**
     * Undoes showKeyboard2 by re-enabling pull-to-refresh, closing the keypad and setting the
     * padding back to zero. Each step is null-checked, so it can run before the views exist, for
     * example from setUserVisibleHint.
     */
    public void closeKeyBoard() {
        if (swipe != null) {
            swipe.setPullable(true);
        }
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if(contentLayout != null)
            contentLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Destroys the quote connection when the fragment itself is destroyed, not only when its view
     * is.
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
     * numSelector is created in initViews, which onCreateView always runs, so it is dismissed
     * without a null check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != keyboard && keyboard.isShowing()) {
            keyboard.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        numSelector.dismiss();
    }

    /**
     * initViews builds the quote area and the swipe layout first. Menu rows are added only for the
     * three typed modes, and the bottom bar only for type 3. The ticket is built only when
     * needTicket is set; otherwise its container is hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_preipo, container, false);
        contentLayout = rootView.findViewById(R.id.layout_ll);
        noTradeView = rootView.findViewById(R.id.no_trade);
        initViews();
        if(isPreIpo || isIpo || isThirdType){
            initMenuItems();
            if(isThirdType){
                initBottomMenu();
            }
        }
        if (needTicket) {
            ticketView = rootView.findViewById(R.id.ticket_ll);
            ticketView.setVisibility(View.VISIBLE);
            initTicketViews(inflater.getContext());
        } else {
            ticketView = rootView.findViewById(R.id.ticket_ll);
            ticketView.setVisibility(View.GONE);
        }
        return createView(rootView);
    }

    /**
     * Puts a tapped price into the ticket with three decimals, so "3.2" becomes "3.200". If the
     * quote carries a lot size in field "9" and the quantity field parses to 0, the quantity is
     * set to one lot. It does nothing before the ticket exists.
     */
    public void setPriceWithLot(String lastPrice) {
        if (priceEdit == null) return;
        if (!TextUtils.isEmpty(lastPrice)) {
            setTextSelectEnd(priceEdit, priceFormat.format(TradeUtil.parseDouble(lastPrice, 0.0)));
            if (lastQuoteMap != null && !TextUtils.isEmpty(lastQuoteMap.get("9"))) {
                if (qtyEdit != null) {
                    if (0 == TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""),0.0)) {
                        setTextSelectEnd(qtyEdit, lastQuoteMap.get("9"));
                        updateTotalMoney();
                    }
                }
            }
        }
    }
    /**
     * Pushes the values read by readArguments or setData into the ticket; a zero nominal or
     * quantity leaves that field untouched. Condition "UT" selects row 1 and "DT" row 2, each with
     * the saved trigger price. If either the condition or its price is empty, row 0 is selected;
     * any other condition leaves the spinner unchanged. It needs the spinners built by
     * initTicketViews.
     */
    private void fillInitialValues() {
        setBID_ASK(bidAsk);
        if (nominal != 0) {
            setTextSelectEnd(priceEdit, priceFormat.format(nominal));
        }
        if (quantity != 0) {
            setTextSelectEnd(qtyEdit, qtyFormat.format(quantity));
        }
        priceEdit.clearFocus();
        qtyEdit.clearFocus();

        if (!TradeUtil.isEmpty(condition) && !TradeUtil.isEmpty(conditionPrice)) {
            if ("UT".equals(condition)) {
                conditionSpinner.setSelect(1);
                limitPriceEdit.setText(conditionPrice);
            }
            if ("DT".equals(condition)) {
                conditionSpinner.setSelect(2);
                limitPriceEdit.setText(conditionPrice);
            }
        } else {
            conditionSpinner.setSelect(0);
        }
    }
    /**
     * Reads launch arguments, and later savedArguments, into fields. A missing key resets the
     * side, stock code, quantity, queue type and ref number, but leaves price, source and
     * condition as they were. A negative quantity becomes 0 and a non-positive price becomes 0.
     * Type 1 also pushes the pre-IPO ad link when the fragment is visible.
     */
    private void readArguments(Bundle bundle) {
        needTicket = bundle.getBoolean("needTicket");
        orderType = bundle.getInt("type");
        if(orderType == 1){
            isPreIpo = true;
            if(isVisible && CommonUtils.getMenuChangedCallback() != null){
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.PreIPO));
            }
        }
        if(orderType == 2){
            isIpo = true;
        }
        if(orderType == 3){
            isThirdType = true;
        }
        if (bundle.containsKey("BID_ASK")) {
            bidAsk = bundle.getString("BID_ASK");
        } else {
            setBID_ASK("B");
        }
        if (bundle.containsKey("STOCK_CODE")) {
            stockCodeNum = TradeUtil.parseToInt(bundle.getString("STOCK_CODE"));
        } else {
            stockCodeNum = 0;
        }
        bundle.containsKey("GTD");
        if (bundle.containsKey("QTY")) {
            quantity = Math.max(bundle.getInt("QTY"), 0);
        } else {
            quantity = 0;
        }
        if (bundle.containsKey("PRICE")) {
            nominal = bundle.getDouble("PRICE") > 0 ? bundle.getDouble("PRICE") : 0;
        }
        if (bundle.containsKey("QUEUE_TYPE")) {
            queueType = bundle.getString("QUEUE_TYPE");
        } else {
            queueType = "";
        }
        if (bundle.containsKey("REF_NO")) {
            refNo = bundle.getString("REF_NO");
        } else {
            refNo = "";
        }
        if (bundle.containsKey("SRC")) {
            source = bundle.getInt("SRC");
        }
        if (bundle.containsKey("Condition")) {
            condition = bundle.getString("Condition");
        }
        if (bundle.containsKey("ConditionPrice")) {
            conditionPrice = bundle.getString("ConditionPrice");
        }
    }

    /**
     * Wires the quote part of the screen, which exists with or without the ticket. Pull-to-refresh
     * sets isRefreshing and reloads the list, and the data callbacks end the refresh.
     */
    private void initViews() {
        scrollView = rootView.findViewById(R.id.scrollview);
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                sendRequest(false);
            }
        });
        scrollView.setSwipe(swipe);


        preIpoSpinner = rootView.findViewById(R.id.news_talrotia_spinner);
        preIpoSpinner.setGravity();
        // In modify mode (2005) the stock picker shows no popup and no arrow, so the code under
        // modification cannot be changed.
        if(source == 2005){
            preIpoSpinner.setNeedshowPop(false);
            preIpoSpinner.setRightIconVisibility(false);
        }else{
            if (SettingHelper.isDarkTheme()) {
                preIpoSpinner.setSpinnerIconRight(R.drawable.com_talrotia_dark_future_arrow_down);
            } else {
                preIpoSpinner.setSpinnerIconRight(R.drawable.com_talrotia_classic_future_arrow_down);
            }
            preIpoSpinner.setRightIconVisibility(true);
        }
        currencyView = rootView.findViewById(R.id.currency);
        nominalView = rootView.findViewById(R.id.nominal);
        arrowImage = rootView.findViewById(R.id.arrow);
        changeView = rootView.findViewById(R.id.change);
        highView = rootView.findViewById(R.id.high);
        lowView = rootView.findViewById(R.id.low);
        openView = rootView.findViewById(R.id.open);
        offerPriceView = rootView.findViewById(R.id.offerprice);

        volumeView = rootView.findViewById(R.id.volume);
        turnoverView = rootView.findViewById(R.id.turnover);

        lotView = rootView.findViewById(R.id.lot);
        bidPriceView = rootView.findViewById(R.id.bid);
        askPriceView = rootView.findViewById(R.id.ask);
        MyListView buyListview = rootView.findViewById(R.id.buy_listview);
        MyListView sellListview = rootView.findViewById(R.id.sell_listview);
        buyAdapter = new EditableWatchlistAdapter(true,5,buyListview,14);
        sellAdapter = new EditableWatchlistAdapter(false,5,sellListview,14);
        buyListview.setAdapter(buyAdapter);
        sellListview.setAdapter(sellAdapter);

        tranValView = rootView.findViewById(R.id.tran_val);
        tranNoView = rootView.findViewById(R.id.tran_no);

        // Offers 1, 5 or 10 and passes the choice to setShowNum on both depth lists. The picker is
        // hidden when the ticket is shown.
        numSelector = new ValuePicker(rootView.findViewById(R.id.num), new int[]{1, 5, 10}, new ValuePicker.ValueListener() {
            @Override
            public void onClick(int number) {
                buyAdapter.setShowNum(number);
                sellAdapter.setShowNum(number);
            }
        });
        numSelector.setSelect(1);
        if(needTicket)
            rootView.findViewById(R.id.num).setVisibility(View.GONE);
        // With a ticket, tapping a price fills the price field and sets the price spinner to row
        // 0, the manual row. Without a ticket it opens a new order window instead. A tap on the
        // nominal price always opens a buy.
        nominalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(nominalView.getText()))
                    if (needTicket) {
                        setPriceWithLot(nominalView.getText());
                        orderPriceSpinner.setSelect(0);
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(nominalView.getText()), stockCodeNum + "");
                    }
            }
        });
        // The bid price and buy-side rows make the ticket a buy; the ask price and sell-side rows
        // make it a sell ("A" in the ticket, "S" for a new window). In modify mode the side is
        // left unchanged.
        bidPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(bidPriceView.getText()))
                    if (needTicket) {
                        setPriceWithLot(bidPriceView.getText());
                        orderPriceSpinner.setSelect(0);
                        if (source != 2005) {
                            setBID_ASK("B");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(bidPriceView.getText()), stockCodeNum + "");
                    }
            }
        });

        askPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(askPriceView.getText()))
                    if (needTicket) {
                        setPriceWithLot(askPriceView.getText());
                        orderPriceSpinner.setSelect(0);
                        if (source != 2005) {
                            setBID_ASK("A");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("S", StringUtil.parseDouble(askPriceView.getText()), stockCodeNum + "");
                    }
            }
        });
        sellAdapter.setOnItemClick(new BidAskAdapter.ItemClickListener() {
            @Override
            public void onClick(String price) {
                if (!StringUtil.isEmpty(price))
                    if (needTicket) {
                        setPriceWithLot(price);
                        orderPriceSpinner.setSelect(0);
                        if (source != 2005) {
                            setBID_ASK("A");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("S", StringUtil.parseDouble(price), stockCodeNum + "");
                    }
            }
        });
        buyAdapter.setOnItemClick(new BidAskAdapter.ItemClickListener() {
            @Override
            public void onClick(String price) {
                if (!StringUtil.isEmpty(price))
                    if (needTicket) {
                        setPriceWithLot(price);
                        orderPriceSpinner.setSelect(0);
                        if (source != 2005) {
                            setBID_ASK("B");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(price), stockCodeNum + "");
                    }
            }
        });
    }
    /**
     * When SettingHelper.buttonType is not 0, the plus and minus roles swap between the two views
     * of each pair, mirroring their positions. The labels are set after the lookup, so each view
     * shows the sign of its new role. This runs from initTicketViews and again on every onResume.
     */
    private void setupButtons() {
        if (SettingHelper.buttonType == 0) {
            pricePlusButton = rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusButton = rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusButton = rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusButton = rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusButton = rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusButton = rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusButton = rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusButton = rootView.findViewById(R.id.Btn_QtyPlus);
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
    /**
     * Moves the price one step down with TradeUtil.getPriceDown and returnFlag. It first sets the
     * price spinner to row 0, because the price is now entered by hand.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPriceMinus() {
        priceMinusButton.setOnClickListener(view -> {
            orderPriceSpinner.setSelect(0);
            double currentPrice = getPrice(priceEdit);
            double newPrice = TradeUtil.getPriceDown(returnFlag,currentPrice);
            setTextSelectEnd(priceEdit, priceFormat.format(newPrice));
        });
    }

    /**
     * Moves the price one step up with TradeUtil.getPriceUp, also switching the price spinner to
     * the manual row.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPricePlus() {
        pricePlusButton.setOnClickListener(view -> {
            orderPriceSpinner.setSelect(0);
            double currentPrice = getPrice(priceEdit);
            double newPrice = TradeUtil.getPriceUp(returnFlag,currentPrice);
            setTextSelectEnd(priceEdit, priceFormat.format(newPrice));
        });
    }

    /**
     * Steps the quantity down by the lot size shown in lotView (0 when blank) through
     * TradeUtil.getQtyDown, then writes the result with grouping.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupQtyMinus() {
        qtyMinusButton.setOnClickListener(view -> {
            int newQty = TradeUtil.getQtyDown(getQty(),TradeUtil.parseToInt(lotView.getText(),0));
            setTextSelectEnd(qtyEdit, qtyFormat.format(newQty));
        });
    }

    /**
     * Steps the quantity up by one lot through TradeUtil.getQtyUp. The total follows, because
     * setTextSelectEnd recomputes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupQtyPlus() {
        qtyPlusButton.setOnClickListener(view -> {
            int newQty = TradeUtil.getQtyUp(getQty(),TradeUtil.parseToInt(lotView.getText(),0));
            setTextSelectEnd(qtyEdit, qtyFormat.format(newQty));
        });
    }
    /**
     * Routes all ticket input to the OrderKeypad. The system keyboard is hidden, and each field's
     * touch listener opens the keypad in mode 1 for the two price fields and mode 2 for quantity.
     * The keypad is created once and reused on later calls.
     */
    private void setupEditListeners() {
        AuxiliaryUtil.hideSoftInput(priceEdit);
        AuxiliaryUtil.hideSoftInput(qtyEdit);
        priceEdit.setOnTouchListener(new SoftKeyboardTouchListener(1));
        qtyEdit.setOnTouchListener(new SoftKeyboardTouchListener(2));
        limitPriceEdit.setOnTouchListener(new SoftKeyboardTouchListener(1));
        if (null == keyboard) {
            keyboard = new OrderKeypad(getActivity(), false, false, this);
        }
        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the price field gains focus, it opens the keypad only if the current order
                // type is not "A", and switches the price spinner to the manual row.
                if (hasFocus) {
                    if (!isOrderTypeA()) {
                        orderPriceSpinner.setSelect(0);
                        showKeyboard2((EditText) v, defaultMode);
                        selectAllText();
                    }
                } else {
                    // On focus loss, order type "A" clears the price and an empty price stays
                    // empty. Anything else is parsed and re-formatted, so "1.2" becomes "1.200".
                    String priceText = priceEdit.getText().toString();
                    if (isOrderTypeA()) {
                        priceEdit.setText("");
                    } else if ("".equals(priceText)) {
                        setTextSelectEnd(priceEdit, "");
                    } else {
                        setTextSelectEnd(priceEdit, priceFormat.format(getPrice(priceEdit)));
                    }
                }
            }
        });
        limitPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard2((EditText) v, defaultMode);
                    selectAllText();
                } else {
                    // An empty trigger price stays empty; anything else is parsed and re-formatted
                    // to three decimals.
                    if (TextUtils.isEmpty(limitPriceEdit.getText().toString())) {
                        limitPriceEdit.setText("");
                    } else {
                        limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
                    }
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
        // Both side buttons go through SideClickListener, which stores the side before it
        // validates and confirms.
        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));
        // The Done action on the quantity field only hides the system keyboard. Returning false
        // leaves the default editor-action handling in place.
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Reloads the pre-IPO list; the call is skipped when there is no context.
     */
    @Override
    public void sendRequest(boolean needShow) {
        Context ctx = getContext();
        if (ctx == null) return;
        requestPreIpoList(ctx);
    }
    /**
     * The total is price times quantity after group commas are removed: "1.250" and "2,000" give
     * 2500.0, shown as the currency text, a space and the formatted amount. An empty price or
     * quantity clears the total. It returns early before the ticket views exist.
     */
    private void updateTotalMoney() {
        if (priceEdit == null || qtyEdit == null || totalMoneyView==null || lastQuoteMap == null )
            return;
        if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
            totalMoneyView.setText("");
        } else {
            double priceD = TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0.0);
            double qtyD = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0.0);
            String tmv = TradeUtil.getFormattedAmountMoney(priceD * qtyD);
            String currency = currencyView.getText();
            totalMoneyView.setText(currency +" "+ tmv);
        }
    }

    /**
     * With MarketCodes.enabled, the whole text of the focused field is selected, so typing
     * replaces it; otherwise the caret moves to the end. Fields are checked in the order quantity,
     * price, trigger price, and only the first focused one is handled.
     */
    private void selectAllText() {
        if (MarketCodes.enabled) {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.selectAll();
                return;
            }
            if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.selectAll();
                return;
            }
            if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.selectAll();
                return;
            }
        } else {
            if (qtyEdit != null && qtyEdit.isFocused()) {

                qtyEdit.setSelection(qtyEdit.getText().toString().length());
                return;
            }
            if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.setSelection(priceEdit.getText().toString().length());
                return;
            }
            if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
            }
        }
    }

    /**
     * Launch arguments are read first and savedArguments second, so the saved values override
     * them; the static is then cleared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            readArguments(bundle);
        }
        if (null != savedArguments) {
            readArguments(savedArguments);
            savedArguments = null;
        }
    }

    /**
     * Re-binds the step buttons on each resume, so a changed SettingHelper.buttonType takes
     * effect. The refresh button is shown only for pre-IPO and only when isHkQuoteTypeSs() is
     * false.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupButtons();
        if(isVisible){
            setRefreshVisibility(!ConfigurationUtils.isHkQuoteTypeSs() && isPreIpo);
        }
    }

    /**
     * Back first closes an open keypad and consumes the event. Only when no keypad is showing does
     * the base class handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (null != keyboard && keyboard.isShowing()) {
            closeKeyBoard();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * readArguments overwrites this value when the arguments contain SRC. initViews and
     * initTicketViews read it, so it must be set before onCreateView to affect the views.
     */
    public void setFromSrc(int source) {
        this.source = source;
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Becoming visible with codes loaded opens a quote connection; in every other case, whether
     * hidden or with no codes yet, any connection is destroyed. Hiding also closes the keypad. The
     * ad banner switches to the pre-IPO or IPO page to match the type. The refresh button changes
     * only when the parent fragment is also visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(isVisibleToUser && codes.size() > 0){
            startQuoteSubscription();
        }else{
            if (quoteSubscriber != null) {
                quoteSubscriber.destroy();
                quoteSubscriber = null;
            }
        }
        if (isVisibleToUser) {
            CommonUtils.hideSideBar();
        } else {
            closeKeyBoard();
        }
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && isVisibleToUser) {
            setRefreshVisibility(isVisibleToUser && !ConfigurationUtils.isHkQuoteTypeSs() && isPreIpo);
        }
        if(isVisibleToUser && isPreIpo){
            if(CommonUtils.getMenuChangedCallback() != null)
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.PreIPO));
        }
        if(isVisibleToUser && isIpo){
            if(CommonUtils.getMenuChangedCallback() != null)
                CommonUtils.getMenuChangedCallback().updateAD(BSAdAPI.getAd1Link(getContext(), BSAdAPI.Ad1LinkPage.IpoIpo));
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Posted to mHandler. Under TradeMainFragment the refresh button is only ever hidden, and only
     * when its currentPage is 0. Under any other main fragment it follows isNeedShow.
     */
    @Override
    public void setRefreshVisibility(final boolean isNeedShow) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils.mainFragment != null && CommonUtils.mainFragment.refresh != null) {
                    if (CommonUtils.mainFragment instanceof TradeMainFragment) {
                        if (TradeMainFragment.currentPage == 0) {
                            CommonUtils.mainFragment.refresh.setVisibility(View.GONE);
                        }
                    } else {
                        CommonUtils.mainFragment.refresh.setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }
    /**
     * Sends a pre-IPO limit order ("PL") built from the ticket's current fields; the transfer
     * prompt's confirm calls it. Any side other than "B" goes out as "S". The condition code comes
     * from OrdCriteriaArray_API at the spinner row, and the trigger price from the limit field. If
     * reading either throws, the order still goes out with both empty. It uses the session id
     * captured in initTicketViews.
     */
    public void sendAPINewOrderRequest(Context context) {
        String buyOrSell = "S";
        if (bidAsk.equals("B")) {
            buyOrSell = "B";
        }
        OrderTypeStruct.getOrderTypeStruct(1, getActivity()).getOderTypeCode();
        String gtdString = gtdValues[0];

        String condition = "";
        String conditionPrice = "";
        try {
            if (null != conditionSpinner && null != limitPriceEdit)
                if (conditionSpinner.getSelectedItemPosition() != 0) {
                    condition = context.getResources().getStringArray(R.array.OrdCriteriaArray_API)[conditionSpinner.getSelectedItemPosition()];
                    conditionPrice = getPrice(limitPriceEdit) + "";
                }
        } catch (Exception e) {
            Logger2.w(e, "sendAPINewOrderRequest failed");
        }

        TradeOrderRequests.sendAPINewOrder(
            nullableBody -> updateNewOrder(context, nullableBody),
            error -> TradeUtil.showNetErrorMsg(), sessionId, buyOrSell, /*stockCode*/ stockCodeNum + "", "PL", getPrice(priceEdit), getQty(), gtdString, "PRE-IPO", condition, conditionPrice);
    }

    /**
     * Turns a new-order reply into a result dialog. A throttled reply is replaced with an RTN00001
     * error JSON, and a bare "RTN00001" reply keeps that code. In JSON, returnCode counts only
     * when refNum is present, otherwise RTN00002 is used; next comes errorCode, else RTN00002. In
     * delimited text, one field is the code, two fields are the code and ref number, and any other
     * count gives RTN00002.
     */
    public void updateNewOrder(Context context, String response) {
        if(TradeUtil.isIgnoreFreqMsg(response))
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        resultCode = "RTN00001";
        String errorMsg = "", refNum = "", dtdcStockCode = "";
        if (!response.equals(resultCode)) {
            if (TradeUtil.isJSON(response)) {
                Map<String, String> orderMap = TradeUtil.getJSONData(response);
                if (orderMap.containsKey("returnCode")) {
                    if (orderMap.containsKey("refNum")) {
                        resultCode = orderMap.get("returnCode");
                        refNum = orderMap.get("refNum");
                    } else {
                        resultCode = "RTN00002";
                    }
                    if (orderMap.containsKey("dtdcStockCode"))
                        dtdcStockCode = orderMap.get("dtdcStockCode");
                    if (orderMap.containsKey("transferRequest"))
                        transferRequest = orderMap.get("transferRequest");
                } else if (orderMap.containsKey("errorCode")) {
                    resultCode = orderMap.get("errorCode");
                } else {
                    resultCode = "RTN00002";
                }
                if (orderMap.containsKey("errorMessage")) {
                    errorMsg = orderMap.get("errorMessage");
                }
            } else {
                String[] delimitatedData = TradeUtil.getDELIMData(response);
                if (delimitatedData.length == 1) {
                    resultCode = delimitatedData[0];
                } else if (delimitatedData.length == 2) {
                    resultCode = delimitatedData[0];
                    refNum = delimitatedData[1];
                } else {
                    resultCode = "RTN00002";
                }
            }
        }
        // RTN00221 asks the user to confirm a stock transfer first. The prompt's placeholders are
        // replaced with the amount, the transfer code and the five-digit stock code, and slashes
        // become spaces. Confirm resends the ticket, cancel resets transferRequest, and the normal
        // result dialog below is skipped.
        if ("RTN00221".equals(resultCode)) {
            // Trailing zeros of a decimal and then a bare trailing dot are removed for display. For example,
            // "2.500" becomes "2.5" and "3.000" becomes "3".
            String transferRequestStr = transferRequest.contains(".") ? transferRequest.replaceAll("0+$", "") : transferRequest;//去掉多会的0
            transferRequestStr = transferRequestStr.replaceAll("[.]$", "");
            String msg = context.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferRequestStr).replace("dtdcStockCode", dtdcStockCode).replace("stockCode", TradeUtil.formatCode(stockCodeNum + "", 5)).replaceAll("/", " ");
            TradeMsgDialog msgDialog = new TradeMsgDialog(0x01);
            msgDialog.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
            TradeUtil.dismissProgressDialog();
            msgDialog.showMsg(msg);
            msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    TradeOrderRequests.clickNewOrderButtonHandle();
                    TradeUtil.showProgressDialog();
                    sendAPINewOrderRequest(context);
                }
            });
            msgDialog.setCancelListener(new TradeMsgDialog.CancelListener() {
                @Override
                public void doCancel() {
                    transferRequest = "0";
                }
            });
            return;
        }
        // Every other code ends the transfer step. RTN00000 gets the success title and no message.
        // Other codes use the reply's errorMessage with escaped unicode decoded, keeping the raw
        // text if decoding throws. If that message is empty, the text mapped from the result code
        // is used, and the result goes through turnNewline.
        transferRequest = "0";
        String title;
        if ("RTN00000".equals(resultCode)) {
            title = context.getText(R.string.new_order_success).toString();
            errorMsg = "";
        } else {
            title = context.getText(R.string.new_order_remind).toString();
            Logger2.w("updateNewOrder errorMsg %s",response);
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception e) {
            }
            if (TradeUtil.isEmpty(errorMsg)) {
                errorMsg = TalroTiaGatewayReturnCodeMapping.getString(context, resultCode);
            }
            errorMsg = TradeUtil.turnNewline(errorMsg);
        }
        // The ref number is appended straight after the message, with no separator.
        if (!TextUtils.isEmpty(refNum)) {
            errorMsg += String.format("%s : %s", context.getText(R.string.OrdTicket_RefNo), refNum);
        }
        TradeMsgDialog msgDialog = new TradeMsgDialog(0x00);
        msgDialog.setTitle(title);
        TradeUtil.dismissProgressDialog();
        msgDialog.showMsg(errorMsg);
        // On confirm, RTN00003 logs out. RTN00000 resets the ticket to the nominal price and one
        // lot, sets initialFill so the next quote refills it, and resets both spinners. It then
        // navigates by source: 0 (not IPO) switches to main menu 0 and trade page 2 with today's
        // orders highlighted, 2001 (not IPO) does the same inside TradeRestorableFragment, and
        // 2005 closes the activity.
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                if (resultCode.equals("RTN00003"))
                    AppFacade.goToLogout();
                if (resultCode.equals("RTN00000")) {
                    setTextSelectEnd(priceEdit, nominalView.getText());
                    setTextSelectEnd(qtyEdit, lotView.getText());
                    updateTotalMoney();
                    initialFill = true;
                    orderPriceSpinner.setSelect(0);
                    conditionSpinner.setSelect(0);
                    selectAllText();
                    if (source == 0 && !isIpo) {
                        if (CommonUtils.getMenuChangedCallback() != null) {
                            CommonUtils.getMenuChangedCallback().changeMainMenu(0);
                        }
                        if (CommonUtils.mainFragment instanceof TradeMainFragment) {
                            CommonUtils.mainFragment.changeMenu(2);
                            ((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                    if (source == 2001 && !isIpo) {
                        if (CommonUtils.mainFragment instanceof TradeRestorableFragment) {
                            CommonUtils.mainFragment.changeMenu(2);
                            ((TradeRestorableFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                    if (source == 2005) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            }
        });
    }
    /**
     * Parses a modify reply the same way as updateNewOrder, with these differences. refNum starts
     * as the order's own refNo, any delimited reply with two or more fields takes its second field
     * as the ref number, and the ref is appended only on success. RTN00003 shows the
     * session-expired message instead of a dialog. Confirm closes the activity only when the code
     * is RTN00000.
     */
    public void updateModifyOrder(Context context, String response) {
        if(TradeUtil.isIgnoreFreqMsg(response))
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        resultCode = "RTN00001";
        String refNum = refNo, errorMsg = "";
        if (!response.equals(resultCode)) {
            if (TradeUtil.isJSON(response)) {
                Map<String, String> orderMap = TradeUtil.getJSONData(response);
                if (orderMap.containsKey("returnCode")) {
                    if (orderMap.containsKey("refNum")) {
                        resultCode = orderMap.get("returnCode");
                        refNum = orderMap.get("refNum");
                    } else {
                        resultCode = "RTN00002";
                    }
                } else if (orderMap.containsKey("errorCode")) {
                    resultCode = orderMap.get("errorCode");
                } else {
                    resultCode = "RTN00002";
                }
                if (orderMap.containsKey("errorMessage")) {
                    errorMsg = orderMap.get("errorMessage");
                }
            } else {
                String[] delimitatedData = TradeUtil.getDELIMData(response);
                if (delimitatedData.length == 1) {
                    resultCode = delimitatedData[0];
                } else {
                    resultCode = delimitatedData[0];
                    refNum = delimitatedData[1];
                }
            }
        }
        String result;
        String title;
        if ("RTN00000".equals(resultCode)) {
            result = "RTN00000";
            title = context.getText(R.string.modOrd_change_success).toString();
            errorMsg = "";
        } else {
            result = "RTN00000";
            title = context.getText(R.string.modOrd_change_fail).toString();
            String rawMsg = errorMsg;
            try {
                errorMsg = TradeUtil.turnUnicode(rawMsg);
            } catch (Exception e) {
            }
            if (TradeUtil.isEmpty(rawMsg)) {
                errorMsg = TalroTiaGatewayReturnCodeMapping.getString(context, resultCode);
            }
        }
        if (refNum != null && resultCode.equals("RTN00000")) {
            errorMsg += String.format("%s: %s", context.getText(R.string.OrdTicket_RefNo), refNum);
        }
        if (resultCode.equals("RTN00003")) {//session expired
            TradeUtil.showSessionExpiredMsg();
        } else {
            TradeMsgDialog msgDialog = new TradeMsgDialog(0x00);
            msgDialog.setTitle(title);
            TradeUtil.dismissProgressDialog();
            msgDialog.showMsg(errorMsg);
            msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (resultCode.equals(result)) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the order confirmation from the ticket; a call while one is already showing does
     * nothing. The amount is quantity times price, so 2000 at 1.25 gives 2500. The condition is
     * shown as the row label, or for row 1 or 2 as the label, " >= " or " <= ", and the trigger
     * price, such as "label >= 2.500". Any exception is only logged, and no dialog appears.
     */
    private void displayConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        TradeUtil.dismissProgressDialog();
        Activity activity = getActivity();
        if (activity != null) {
            try {
                String bidOrAsk = "B";
                if (!bidAsk.equals("B")) {
                    bidOrAsk = "S";
                }
                String displayOrdType = activity.getString(R.string.order_type_L);
                String currency = currencyView.getText();
                String display_stockCode = stockCodeNum + "";
                String display_stockName = "";
                // names is filled asynchronously. If it does not yet hold the current code, the
                // exception is swallowed and the dialog shows an empty name.
                try {
                    display_stockName = names.get(codes.indexOf(TradeUtil.formatCode(stockCodeNum + "", 5)));
                } catch (Exception e) {
                }
                String gtd = gtdValues[0];
                double price = getPrice(priceEdit);
                int qty = getQty();

                String amount = TradeUtil.getFormattedAmountMoney(qty * price);
                String criteria = "", triggerPrice = "";
                if (null != conditionSpinner && null != limitPriceEdit) {
                    if (conditionSpinner.getSelectedItemPosition() != 0) {
                        try {
                            criteria = activity.getResources().getStringArray(R.array.OrdCriteriaArray_API)[conditionSpinner.getSelectedItemPosition()];
                            triggerPrice = getPrice(limitPriceEdit) + "";

                        } catch (Exception e) {
                            Logger2.w(e,"displayConfirmDialog get criteria/triggerPrice failed");
                        }
                    }
                }
                String displayCriteria = "";
                if (null != conditionSpinner) {
                    if (conditionSpinner.getSelectedItemPosition() == 0) {
                        displayCriteria = conditionSpinner.getSelectedItem();
                    } else {
                        displayCriteria = conditionSpinner.getSelectedItem() + (conditionSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= ") + priceFormat.format(getPrice(limitPriceEdit));
                    }
                } else {
                    displayCriteria = activity.getResources().getStringArray(R.array.OrdCriteriaArray)[0];
                }
                // The dialog reports the final values through this listener: a modify goes to
                // sendModifyOrder with the code, ref number, price and quantity, and a new order
                // goes to sendNewOrder. Each one marks the button click, shows progress and
                // dismisses the dialog right after sending. The reply is handled later by the
                // matching update method.
                confirmDialog = new PlaceOrderConfirmDialog.Builder(activity)
                    .setActionListener(new PlaceOrderConfirmDialog.OrderActionListener() {
                        @Override
                        public void onBack() {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSubmitModifyOrder(String stockCode, String refNumber, double price, int qty) {
                            TradeOrderRequests.clickNewOrderButtonHandle();
                            TradeUtil.showProgressDialog();
                            sendModifyOrder(activity, stockCode, refNumber, price, qty);
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSubmitNewOrder(String side, String code, String orderTypeCode, double price, int qty, String gtd, String exchangeCode, String criteria, String triggerPrice) {
                            TradeOrderRequests.clickNewOrderButtonHandle();
                            TradeUtil.showProgressDialog();
                            sendNewOrder(activity, side, code, orderTypeCode, price, qty, gtd, exchangeCode, criteria, triggerPrice);
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }
                    }).setModify(source == 2005)
                    .setExchangeCode("PRE-IPO")
                    .setModifyRefNumber(refNo)
                    .setOrderType("PL")
                    .setDisplayOrderType(displayOrdType)
                    .setBidAsk(bidOrAsk)
                    .setCode(display_stockCode)
                    .setDisplayCode(display_stockCode)
                    .setName(display_stockName)
                    .setCurrency(currency)
                    .setPrice(price)
                    .setDisplayPrice(priceFormat.format(price))
                    .setQuantity(qty)
                    .setDisplayQuantity(qtyFormat.format(qty))
                    .setCondition(criteria)
                    .setTriggerPrice(triggerPrice)
                    .setDisplayCondition(displayCriteria)
                    .setGoodTilDate(gtd)
                    .setDisplayAmount(amount)
                    .build();
                StatusBarUtil.setDialogColor(confirmDialog);
                confirmDialog.show();
            } catch (Exception e) {
                Logger2.w(e,"displayConfirmDialog failed");
            }
        }
    }
    /**
     * Unlike sendAPINewOrderRequest, both senders read the session id from LoginUtil at send time.
     * A reply body goes to updateModifyOrder or updateNewOrder, and a failure shows the network
     * error message.
     */
    public final void sendModifyOrder(Context context, String code, String refNumber, double price, int qty) {
        TradeOrderRequests.sendAPIModifyOrder(body -> updateModifyOrder(context, body),
            error -> TradeUtil.showNetErrorMsg(), LoginUtil.getValue("sessionId"), code, refNumber, price, qty);
    }
    public final void sendNewOrder(Context context, String side, String code, String orderTypeCode, double price, int qty,
            String gtd, String exchangeCode, String criteria, String triggerPrice) {
        TradeOrderRequests.sendAPINewOrder(body -> updateNewOrder(context, body),
            error -> TradeUtil.showNetErrorMsg(), LoginUtil.getValue("sessionId"), side, code, orderTypeCode, price, qty,
            gtd, exchangeCode, criteria, triggerPrice);
    }
    /**
     * Opens the quote connection; codes are registered later by the spinner's background thread.
     * Each push hides loading and ends a pending refresh, and only data starting with the IPO
     * exchange code is parsed. Lines are "key=value", and lines that do not split into exactly two
     * parts, such as "a=b=c" or "x=", are dropped. lastQuoteMap is replaced, not merged, before
     * updateQuoteFields runs, so that method sees this same push there.
     */
    public final void startQuoteSubscription() {
        quoteSubscriber = new ConnectionManager(new ConnectionManager.DataListener() {
            @Override
            public void dataReceived(String data) {
                setLoadingVisibility(false);
                if (isRefreshing) {
                    completeRefresh();
                }
                HashMap<String, String> qMap = new HashMap<>();
                if (!TextUtils.isEmpty(data) && data.startsWith(BsQuabetecStockDataUtil.ExchangeCode.IPO.getCode())) {
                    List<String> dataList = Arrays.asList(data.split("\n"));
                    for (String str : dataList) {
                        if (str.split("=").length == 2)
                            qMap.put(str.split("=")[0], str.split("=")[1]);
                    }
                    lastQuoteMap.clear();
                    lastQuoteMap.putAll(qMap);
                    updateQuoteFields(qMap);
                }
            }
        });
    }
    /**
     * Asks for the largest buy and sell quantity at the ticket price with commas removed. Each
     * reply's max_qty goes to lotSelector, with true for buy and false for sell. A zero, missing
     * or unparsable value leaves that side empty after clearData, and errors have no listener.
     */
    private void requestMaxQty(String code) {
        lotSelector.clearData();
        String price = priceEdit.getText().toString().replace(",", "");
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty;
                try {
                    maxQty = TradeUtil.parseDouble(new JSONObject(response).optString("max_qty"), 0.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    maxQty = 0.0;
                }
                if (maxQty > 0.0) {
                    lotSelector.setData(maxQty, StringUtil.parseToInt(lotView.getText(), 0), true);
                }
            }
        }, null, LoginUtil.getValue("sessionId"), "B", "PRE-IPO", code, price, "");
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty;
                try {
                    maxQty = TradeUtil.parseDouble(new JSONObject(response).optString("max_qty"), 0.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    maxQty = 0.0;
                }
                if (maxQty > 0.0) {
                    lotSelector.setData(maxQty, StringUtil.parseToInt(lotView.getText(), 0), false);
                }
            }
        }, null, LoginUtil.getValue("sessionId"), "S", "PRE-IPO", code, price, "");
    }
    /**
     * Builds the ticket. Scrolling, or tapping the ticket, closes the keypad, and the session id
     * is captured for sendAPINewOrderRequest. Fields take TYPE_CLASS_TEXT because all entry comes
     * from the keypad, and the order type is fixed to limit. The last three calls must stay in
     * this order: the listeners need the keypad and fields, and fillInitialValues needs the
     * spinners built above.
     */
    public final void initTicketViews(Context ctx) {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.activityTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
            }
        });
        scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (null != keyboard && keyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });
        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != keyboard && keyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });
        sessionId = LoginUtil.getValue("sessionId");
        priceEdit = rootView.findViewById(R.id.EditTextPrice);
        qtyEdit = rootView.findViewById(R.id.EditTextQty);
        totalMoneyView = rootView.findViewById(R.id.total_money);
        lotWithMoneyView = rootView.findViewById(R.id.lot_with_money);
        lotSelector = new LotSizePopup(lotWithMoneyView);
        lotSelector.setItemSelectChangeListener(new LotSizePopup.OnLotSelectListener() {
            @Override
            public void changeSelect(int position, String lot) {
                setTextSelectEnd(qtyEdit, lot);
                selectAllText();
                updateTotalMoney();
            }
        });
        lotWithMoneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stockCodeNum != 0) {
                    requestMaxQty(stockCodeNum + "");
                    lotSelector.show();
                }
            }
        });
        lotWithMoneyView.setVisibility(View.GONE);// hide this lot size button
        limitPriceEdit = rootView.findViewById(R.id.EditText_limitPrice);
        limitPriceEdit.setEnabled(false);
        priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        orderTypeView = rootView.findViewById(R.id.tv_ordertype);
        orderTypeView.setText(AuxiliaryUtil.getString(R.string.order_type_L));//limit
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        // The stored goodTillDates login value is decoded, split and sorted by parseGoodTillDates;
        // a null result falls back to a single empty option.
        String goodTillDatesString = LoginUtil.getValue("goodTillDates");
        goodTillDateOptions = parseGoodTillDates(goodTillDatesString);
        if (null == goodTillDateOptions) {
            goodTillDateOptions = new String[1];
            goodTillDateOptions[0] = "";
            gtdValues = goodTillDateOptions;
        }else{
            gtdValues = goodTillDateOptions;
        }

        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);
        gtdView = rootView.findViewById(R.id.sp_ordergtd);

        // The condition spinner shows its label in gtdView. In modify mode its arrow is hidden,
        // and only the button for the order's existing side is shown.
        conditionSpinner = new SpinnerPopup(ctx.getResources().getStringArray(R.array.OrdCriteriaArray), gtdView, source != 2005);
        if (source == 2005) {//modify
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
            if ("B".equals(bidAsk)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {//"S"
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }
        // condition takes the API code of the chosen row. Row 0 means no condition: the trigger
        // field is cleared, disabled and hidden. Other rows give the keypad the nominal price as a
        // reference and enable the trigger field.
        conditionSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                String[] options = ctx.getResources().getStringArray(R.array.OrdCriteriaArray_API);
                condition = options[position];
                gtdView.setText(value);
                if (position == 0) {
                    limitPriceEdit.setText("");
                    limitPriceEdit.setEnabled(false);
                    limitPriceEdit.setVisibility(View.INVISIBLE);
                } else {
                    if (null != keyboard) {
                        keyboard.setNominal(TradeUtil.parseDouble(nominalView.getText(), 0.0));
                    }
                    limitPriceEdit.setEnabled(true);
                    limitPriceEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        orderPriceView = rootView.findViewById(R.id.sp_orderprice);
        orderPriceSpinner = new SpinnerPopup(ctx.getResources().getStringArray(R.array.order_price_array), orderPriceView, true);
        // Row 0 is the manual price, and every hand edit or step of the price returns the spinner
        // to it. Rows 1, 2 and 3 copy the nominal, bid or ask price into the ticket when that view
        // is not empty.
        orderPriceSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
            @Override
            public void changeSelect(int position, String value) {
                orderPriceView.setText(value);
                switch (position) {
                    case 1:
                        if (null != nominalView)
                            if (!TradeUtil.isEmpty(nominalView.getText()))
                                setPriceWithLot(nominalView.getText());
                        break;
                    case 2:
                        if (null != bidPriceView)
                            if (!TradeUtil.isEmpty(bidPriceView.getText()))
                                setPriceWithLot(bidPriceView.getText());
                        break;
                    case 3:
                        if (null != askPriceView)
                            if (!TradeUtil.isEmpty(askPriceView.getText()))
                                setPriceWithLot(askPriceView.getText());
                        break;
                }
            }
        });
        orderPriceSpinner.setSelect(0);
        // Opens the help dialog only when none is already showing.
        rootView.findViewById(R.id.img_question_mark).setOnClickListener((v) -> {
            if (helpDialog != null && helpDialog.isShowing() || ctx == null) {
                return;
            }
            helpDialog = WebLinkDialog.createDialog(ctx, 4);
            helpDialog.show();
        });
        AuxiliaryUtil.setTextSize(priceEdit, 16.0F);
        AuxiliaryUtil.setTextSize(qtyEdit, 16.0F);
        AuxiliaryUtil.setTextSize(bidButton, 16.0F);
        AuxiliaryUtil.setTextSize(askButton, 16.0F);
        setupEditListeners();
        setupButtons();
        fillInitialValues();
    }
    /**
     * Clears the quote views and the merged depth before another code's quote arrives, and sets
     * initialFill so that quote fills the ticket. The emptied spreadMap is passed to both
     * adapters, so old levels do not mix with new ones.
     */
    public final void clearFields() {
        initialFill = true;
        nominalView.setText("");
        offerPriceView.setText("");
        highView.setText("");
        lowView.setText("");
        volumeView.setText("");
        turnoverView.setText("");
        openView.setText("");
        changeView.setText("");
        lotView.setText("");
        bidPriceView.setText("");
        askPriceView.setText("");
        tranValView.setText("");
        tranNoView.setText("");
        spreadMap.clear();
        buyAdapter.setBidAskMap(spreadMap);
        sellAdapter.setBidAskMap(spreadMap);
    }
    public void setBID_ASK(String B_S) {
        bidAsk = B_S;
    }
    /**
     * Prefills a sell of a portfolio holding: side "S", the holding's nominal as price, and its
     * stock on hand (commas removed) as quantity. A null holding does nothing, and the ticket
     * views must already exist.
     */
    public void setData(ClientPortfolioStruct stock) {
        if (null != stock) {
            String code = stock.getStockCode();
            setBID_ASK("S");
            stockCodeNum = TradeUtil.parseToInt(code);
            nominal = TradeUtil.parseDouble(stock.getNominal(),0.0);
            quantity = TradeUtil.parseToInt(stock.getStockOnHand().replaceAll(",", ""));
            fillInitialValues();

        }
    }

    /**
     * Shows the bottom bar at height 45, and its events go to an IpoTradeListener that holds this
     * fragment.
     */
    public final void initBottomMenu(){
        LinearLayout bottomMenu = rootView.findViewById(R.id.bottom_menu);
        bottomMenu.setVisibility(View.VISIBLE);
        AuxiliaryUtil.reSizeView(bottomMenu, 0, 45);
        QuoteBottomBar shareHost = new QuoteBottomBar(bottomMenu, false);
        shareHost.setOnBottomListener(new IpoTradeListener(this,shareHost));
    }
    public final void initMenuItems() {
        rootView.findViewById(R.id.five_menubtn).setVisibility(View.VISIBLE);
        loanMenuItem = rootView.findViewById(R.id.item_menu_loan);
        BsMenuIconItemView quabetec = rootView.findViewById(R.id.item_menu_quabetec);
        BsMenuIconItemView calculator = rootView.findViewById(R.id.item_menu_calculator);
        BsMenuIconItemView hotline = rootView.findViewById(R.id.item_menu_hotline);
        BsMenuIconItemView livechat = rootView.findViewById(R.id.item_menu_livechat);
        loanMenuItem.setOnClickListener(menuClickListener);
        quabetec.setOnClickListener(menuClickListener);
        calculator.setOnClickListener(menuClickListener);
        hotline.setOnClickListener(menuClickListener);
        livechat.setOnClickListener(menuClickListener);
    }

    /**
     * The loan item and the quabetec item open the same screen with the quabetec_title_hk title.
     * The calculator item opens the trade_portfolio_comm_cal screen. Hotline shows the phone
     * dialog, but only when there is a current activity, and live chat starts the online service.
     */
    public final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.item_menu_loan || i == R.id.item_menu_quabetec) {
                int title = R.string.quabetec_title_hk;
                StockViewHelper.startCommonActWithTitle(title, 10051);
            } else if (i == R.id.item_menu_calculator) {
                StockViewHelper.activityTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
            } else if (i == R.id.item_menu_hotline) {
                FragmentActivity activity = AuxiliaryUtil.getCurActivity();
                if (activity == null) return;
                PhoneServiceDialog.showPhoneServiceDialog(activity);
            } else if (i == R.id.item_menu_livechat) {
                PhoneServiceDialog.startOnlineService();
            }
        }
    };
    /**
     * Loads the pre-IPO list and drives the first selection. On failure, or when the list is
     * empty, it ends the refresh and loading and clears the landing code; an empty list also shows
     * the no-trade view. On success it rebuilds the spinner and picks a starting row.
     */
    public final void requestPreIpoList(final Context ctx) {
        Logger2.i("requestPreIpoList landing code = %s",AppFacade.getPreIPOCode());
        FenneLixRequests.requestBSPreIPOList(ctx, new ResultCallback<String>() {
            @Override
            public void onFailure(Throwable error) {
                if (isRefreshing) {
                    completeRefresh();
                }
                setLoadingVisibility(false);
                AppFacade.setPreIPOCode("");
            }

            @Override
            public void onResponse(String response) {
                // codes holds the map keys without "PRE-IPO:", sorted as strings, so "00123" comes
                // before "01234". names is filled in the same order, so names.get(i) belongs to
                // codes.get(i).
                preIpoMap.clear();
                preIpoMap.putAll(StockListParser.parseBSPreIPOList(response));
                if (!preIpoMap.isEmpty()) {
                    if(quoteSubscriber == null){
                        startQuoteSubscription();
                    }
                    noTradeView.setVisibility(View.GONE);
                    codes.clear();
                    names.clear();
                    for (Map.Entry<String, BsStockObject> entry : preIpoMap.entrySet()) {
                        codes.add(entry.getKey().replace("PRE-IPO:", ""));
                    }
                    Collections.sort(codes);
                    for (int i = 0; i < codes.size(); i++) {
                        names.add(preIpoMap.get("PRE-IPO:" + codes.get(i)).getProduct_name());
                    }
                    CustomSpinner.StringSpinnerAdapter adapter = new CustomSpinner.StringSpinnerAdapter(names);
                    preIpoSpinner.setAdapter(adapter);
                    preIpoSpinner.setPopupWidth(CommonUtils.screenWidth);
                    // Picking a row resets the condition. The subscription switches only when both
                    // the new row and the old selectedIndex are in range and a connection exists.
                    preIpoSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
                        @Override
                        public void onItemClick(final int position) {
                            if (needTicket) {
                                if (conditionSpinner != null) {
                                    conditionSpinner.setSelect(0);
                                }
                            }
                            if (codes.size() > position && codes.size() > selectedIndex) {
                                if (quoteSubscriber != null) {
                                    clearFields();
                                    preIpoSpinner.setSelection(position);
                                    // While a connection exists and the fragment is visible, this
                                    // thread waits in 200 ms steps until it connects. It then
                                    // unregisters the old code once, if the row changed, and
                                    // registers the new one. A changed row also clears the preset
                                    // nominal and quantity, so the new quote fills the ticket. An
                                    // exception is printed and ends the loop as well.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            while (quoteSubscriber != null && isVisible) {
                                                try {
                                                    if (quoteSubscriber != null && quoteSubscriber.isConnected()) {
                                                        if(selectedIndex != position){
                                                            nominal = 0;
                                                            quantity = 0;

                                                            quoteSubscriber.unRegCode("PRE-IPO:" + codes.get(selectedIndex));
                                                            selectedIndex = position;
                                                        }
                                                        quoteSubscriber.regCode("PRE-IPO:" + codes.get(position));
                                                    } else {
                                                        Thread.sleep(200);
                                                        continue;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }.start();
                                    // The calling thread does not wait for the registration. It
                                    // stores the new code, requests its quote for returnFlag, and
                                    // refreshes the margin ratio for pre-IPO.
                                    stockCodeNum = TradeUtil.parseToInt(codes.get(position), 0);
                                    requestWarrantQuote(String.valueOf(stockCodeNum));
                                    if(isPreIpo){
                                        updateMarginRatio(stockCodeNum + "");
                                    }
                                }

                            }
                        }
                    });
                    // The starting row is a pending landing code from AppFacade, padded to five
                    // digits ("123" becomes "00123") and then consumed. Without one, the current
                    // stockCodeNum is used; without that, the previous static selectedIndex. A
                    // code not found in the list selects row 0. setSelectionAndClick runs the
                    // listener above.
                    if (!TextUtils.isEmpty(AppFacade.getPreIPOCode())) {
                        selectedIndex = codes.indexOf(TradeUtil.formatCode("" + Integer.valueOf(AppFacade.getPreIPOCode()), 5));
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        AppFacade.setPreIPOCode("");
                    } else if (stockCodeNum != 0){
                        selectedIndex = codes.indexOf(TradeUtil.formatCode("" + stockCodeNum, 5));
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                    }
                    if (selectedIndex < codes.size()) {
                        preIpoSpinner.setSelectionAndClick(selectedIndex);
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
     * Fetches a quote for the code and passes each struct to updateFromQuote on a background
     * thread; that method only sets returnFlag. Errors and time updates are ignored.
     */
    public final void requestWarrantQuote(String stockcode) {
        DataRequests.requestWarrantListQuote(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void handleQuoteData(final QuoteQueue lq) {
                if (lq.size() > 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            for (QuoteStruct struct : lq.getQueue()) {
                                updateFromQuote(struct);
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void errorResponse() {

            }

            @Override
            public void handleTime(String[] timeArr) {

            }
        }, stockcode);
    }
    /**
     * The code is compared with String.valueOf(stockCodeNum), which has no padding, such as "123".
     * A different code or a missing field 16 is logged and sets returnFlag to 0.
     */
    public final void updateFromQuote(QuoteStruct struct) {
        String code = struct.getCode();
        Map fieldValueMap = struct.getFieldValueMap();
        try {
            if (TextUtils.isEmpty(code) || !String.valueOf(stockCodeNum).equals(code)) {
                throw new Exception("returnCode not match");
            }
            Logger2.w("setReturnData: 16 = " + fieldValueMap.get("16"));
            if (!fieldValueMap.containsKey("16")) {
                throw new Exception("field 16 not found");
            }
            String sessionFlag = (String) fieldValueMap.get("16");
            // "BON" in field 16 sets returnFlag to 2, and the price step buttons pass that flag to
            // TradeUtil.
            if (!TextUtils.isEmpty(sessionFlag) && sessionFlag.equalsIgnoreCase("BON")) {
                returnFlag = 2;
                return;
            }
            returnFlag = 0;
        } catch (Exception e) {
            Logger2.w(e, "setReturnData failed");
            returnFlag = 0;
        }
    }
    /**
     * The ratio is looked up under "PRE-IPO:" plus the five-character code. "--" is shown when the
     * stock is not quabetec or has no entry.
     */
    public final void updateMarginRatio(String stockCode) {
        if (BsQuabetecStockDataUtil.isQuabetec(stockCode)) {
            BsStockObject pre_ipo_stock = (BsStockObject) BsQuabetecStockDataUtil
                .getQuabetecMapIpo().get("PRE-IPO" + ":" + StringUtil.formatCode(stockCode, 5));

            String marginRatio = "--";
            if (pre_ipo_stock != null) {
                marginRatio = pre_ipo_stock.getMargin_ratio();
            }
            if (loanMenuItem != null) {
                loanMenuItem.setText(marginRatio);
            }
        } else {
            if (loanMenuItem != null) {
                loanMenuItem.setText("--");
            }
        }
    }

    /**
     * Also unregisters the selected code, if selectedIndex is inside codes.
     */
    @Override
    public void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        if (quoteSubscriber != null && codes.size()>selectedIndex){
            quoteSubscriber.unRegCode("PRE-IPO:" + codes.get(selectedIndex));
        }
    }
    /**
     * Codes without the "PRE-IPO:" prefix, sorted; names and preIpoMap (keyed by "PRE-IPO:" plus
     * code) are filled from the same list response.
     */
    public final ArrayList<String> codes = new ArrayList<>();
    public final ArrayList<String> names = new ArrayList<>();
    public final HashMap<String,BsStockObject> preIpoMap = new HashMap<>();
    /**
     * Fields of the latest quote push only, replaced as a whole on each push.
     */
    public final HashMap<String, String> lastQuoteMap = new HashMap<>();
    /**
     * Order-book levels keyed by level number, merged across pushes and shared with both depth
     * adapters.
     */
    public final Map<Integer, OrderBookLevel> spreadMap = new HashMap<>();

    /**
     * Updates the quote views from a map of field id to value.
     */
    public final void updateQuoteFields(HashMap<String, String> quoteMap) {
        // Field "1" is the last price, shown in nominalView. When "3" is also present, its colour
        // and arrow follow the sign of last minus prevClose.
        if (quoteMap.containsKey("1")) {
            nominalView.setText(quoteMap.get("1"));
            if (quoteMap.containsKey("3")) {
                double preClose = StringUtil.parseDouble(quoteMap.get("3"));
                double lastPrice = StringUtil.parseDouble(quoteMap.get("1"));
                Object[] arr = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, lastPrice-preClose+"");
                nominalView.setTextColor((Integer) arr[0]);
                CommonUtils.reSizeView(arrowImage, -2, 8);
                arrowImage.setImageDrawable((Drawable) arr[1]);
                arrowImage.setVisibility((Integer) arr[2]);
            }
            // Last 2.2 and previous close 2.0 give change "0.20000000000000018", formatted to
            // three decimals, with a two-decimal percentage of about 10 appended. The update is
            // skipped unless both prices are above 0.
            if (quoteMap.containsKey("3")) {
                String change, per = "", finChg;
                double prevClose = StringUtil.parseDouble(quoteMap.get("3"));
                double last = StringUtil.parseDouble(quoteMap.get("1"));
                if (prevClose > 0 && last > 0) {
                    change = String.valueOf(last - prevClose);
                    finChg = StringUtil.formateChg(change, 3, true);
                    per = StringUtil.formatChgPer(Double.valueOf(100 * (last - prevClose) / prevClose), 2, true);
                    if (!TextUtils.isEmpty(per)) {
                        finChg = String.format("%s%s", finChg, per);
                    }
                    if (changeView != null) {
                        changeView.setText(finChg);
                    }
                    Object[] arr = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, change);
                    if (nominalView != null)
                        nominalView.setTextColor((Integer) arr[0]);
                    if (changeView != null)
                        changeView.setTextColor((Integer) arr[0]);
                    if (arrowImage != null) {
                        CommonUtils.reSizeView(arrowImage, -2, 8);
                        arrowImage.setImageDrawable((Drawable) arr[1]);
                        arrowImage.setVisibility((Integer) arr[2]);
                    }
                }
            }
            // On the first quote after load, clearFields or a successful order, the keypad gets
            // the nominal price. The price field takes the quote's price unless a preset nominal
            // exists, and the quantity takes one lot from "9" unless a quantity was preset.
            // lastQuoteMap here already holds this same push.
            if (initialFill) {
                initialFill = false;
                if (null != keyboard) {
                    keyboard.setNominal(TradeUtil.parseDouble(nominalView.getText(), 0.0));
                }
                if (null != priceEdit && !TextUtils.isEmpty(quoteMap.get("1"))) {
                    if(nominal == 0){
                        setTextSelectEnd(priceEdit, priceFormat.format(TradeUtil.parseDouble(quoteMap.get("1"), 0.0)));
                    }else{
                        setTextSelectEnd(priceEdit, priceFormat.format(nominal));
                    }
                    if (lastQuoteMap != null && !TextUtils.isEmpty(lastQuoteMap.get("9"))) {
                        if (qtyEdit != null) {
                            if(quantity == 0){
                                setTextSelectEnd(qtyEdit, qtyFormat.format(TradeUtil.parseToInt(quoteMap.get("9"), 0)));
                            }
                            updateTotalMoney();
                        }
                    }
                }
            }
        }
        // A null previous close is stored as -1 and passed to both adapters.
        if (quoteMap.containsKey("3")) {
            offerPriceView.setText(quoteMap.get("3"));
            prevClose = (quoteMap.get("3") == null ? -1 : StringUtil.parseDouble(quoteMap.get("3").toString()));
            if(buyAdapter != null)
                buyAdapter.setPrvClose(prevClose);
            if(sellAdapter != null)
                sellAdapter.setPrvClose(prevClose);
        }
        if (quoteMap.containsKey("4")) {
            openView.setText(quoteMap.get("4"));
        }
        if (quoteMap.containsKey("5")) {
            highView.setText(quoteMap.get("5"));
        }
        if (quoteMap.containsKey("6")) {
            lowView.setText(quoteMap.get("6"));
        }
        if (quoteMap.containsKey("7")) {
            volumeView.setText(StringUtil.formatToChineseUnit(StringUtil.formatKMBToDouble(quoteMap.get("7")), 2, false));
        }
        if (quoteMap.containsKey("8")) {
            turnoverView.setText(StringUtil.formatToChineseUnit(StringUtil.formatKMBToDouble(quoteMap.get("8")), 2, false));
        }
        if (quoteMap.containsKey("9")) {
            lotView.setText(quoteMap.get("9"));
        }

        if (quoteMap.containsKey("11")) {
            bidPriceView.setText(quoteMap.get("11"));
        }
        if (quoteMap.containsKey("12")) {
            askPriceView.setText(quoteMap.get("12"));
        }
        // Field "19" is formatted as the ask side and "18" as the bid side, joined with "#" and
        // parsed. Levels 0 to 9 present in this push are merged into spreadMap, and the other
        // levels keep their earlier values.
        if (quoteMap.containsKey("18") || quoteMap.containsKey("19")) {
            OrderBookMap perSpreadMap = formatStringFor10T((formatDepthData(quoteMap.containsKey("19") ? quoteMap.get("19") : "", true)) +
                "#" + (formatDepthData(quoteMap.containsKey("18") ? quoteMap.get("18") : "", false)));
            for (int k = 0; k < 10; k++) {
                if (perSpreadMap.containKey(k))
                    mergeSpread(k, perSpreadMap.getStruct(k), spreadMap);
            }
            buyAdapter.setBidAskMap(spreadMap);
            sellAdapter.setBidAskMap(spreadMap);
        }
        // Only the first trade record is shown. Its price is white when it equals prevClose,
        // otherwise it takes the up or down colour.
        if (quoteMap.containsKey("26")) {
            List<TransQueueEntry> transactionRecords = parseTransactions(quoteMap.get("26"));
            if (transactionRecords.size() > 0) {
                TransQueueEntry firstTransactionRecord = transactionRecords.get(0);
                tranValView.setText(firstTransactionRecord.getPrice() + "");
                tranNoView.setText(firstTransactionRecord.getVolumeStr());
                int color = CommonUtils.getColor(R.color.com_talrotia_white);
                if (!Double.isNaN(prevClose) && prevClose != firstTransactionRecord.getPrice().doubleValue()) {
                    color = CommonUtils.getColorByUpDown(firstTransactionRecord.getPrice().doubleValue() > prevClose);
                }
                tranValView.setTextColor(color);
            }
        }
        if (quoteMap.containsKey("28")) {
            currencyView.setText(quoteMap.get("28"));
        }
    }

    /**
     * Updates an existing level only with the new level's non-null values, so a push that carries
     * just the bid side keeps the ask values already stored. A level not seen before is stored as
     * given, or as an empty OrderBookLevel when null.
     */
    public final void mergeSpread(int position, OrderBookLevel newStruct, Map<Integer, OrderBookLevel> dest) {
        OrderBookLevel struct = dest.get(position);
        if (struct != null) {
            if (newStruct.getAskNumber() != null) {
                struct.setAskNumber(newStruct.getAskNumber());
            }
            if (newStruct.getBidNumber() != null) {
                struct.setBidNumber(newStruct.getBidNumber());
            }
            if (newStruct.getAskPrice() != null) {
                struct.setAskPrice(newStruct.getAskPrice());
            }
            if (newStruct.getBidPrice() != null) {
                struct.setBidPrice(newStruct.getBidPrice());
            }
            if (newStruct.getAskVolume() != null) {
                struct.setAskVolume(newStruct.getAskVolume());
            }
            if (newStruct.getBidVolume() != null) {
                struct.setBidVolume(newStruct.getBidVolume());
            }
        } else {
            dest.put(position, newStruct == null ? new OrderBookLevel() : newStruct);
        }
    }
    @Override
    public void calTotalMoNey() {
        updateTotalMoney();
    }
    /**
     * Passes only when selectedIndex is inside codes with a non-empty code, the price is above 0,
     * and TradeUtil.isValidQty accepts the quantity against the lot size. The first check fails
     * silently; the other two show a toast.
     */
    public boolean validation() {
        if (selectedIndex >= codes.size() || codes.get(selectedIndex).equals("")) {
            return false;
        }
        if (getPrice(priceEdit) <= 0.000) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return false;
        }
        if (!TradeUtil.isValidQty(getQty(),TradeUtil.parseToInt(lotView.getText(),0))) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }
        return true;
    }
    /**
     * Sets HALF_UP instead of DecimalFormat's HALF_EVEN default, so 0.0625 to three decimals gives
     * "0.063" rather than "0.062".
     */
    private static DecimalFormat createRoundingFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
    /**
     * Parses with priceFormat, so "1,234.5" reads as 1234.5. A null field, empty text, or text
     * that fails to parse gives 0.0, and a parse failure is also logged.
     */
    public double getPrice(EditText myPrice) {
        if (myPrice == null) {
            return 0.0;
        }
        String price = myPrice.getText().toString();
        if (price.equals("")) {
            price = "0.0";
        }
        try {
            return priceFormat.parse(price).doubleValue();
        } catch (ParseException e) {
            Logger2.w(e,"getPrice failed");
            return 0.0;
        }
    }
    /**
     * Removes commas, so "12,000" gives 12000. An empty field is rewritten to "0", and the parse
     * falls back to 0.
     */
    public int getQty() {
        if (qtyEdit == null) {
            return 0;
        }
        String quantity = qtyEdit.getText().toString().replaceAll(",", "");
        if (quantity.equals("")) {
            setTextSelectEnd(qtyEdit, "0");
        }
        return TradeUtil.parseToInt(quantity, 0);
    }
    /**
     * Parses the trigger field like getPrice, but without a null check, so it needs
     * initTicketViews to have run.
     */
    public double getlimitPrice() {

        String limitPrice = limitPriceEdit.getText().toString();
        if (limitPrice.equals("")) {
            limitPrice = "0.0";
        }
        try {
            return priceFormat.parse(limitPrice).doubleValue();
        } catch (ParseException e) {
            Logger2.w(e,"getlimitPrice failed");
            return 0.0;
        }
    }
    /**
     * Puts the caret after the new text, then recomputes the total, so each programmatic change to
     * price or quantity refreshes it.
     */
    private void setTextSelectEnd(EditText editText, String text) {
        int end = text.length();
        editText.setText(text);
        editText.setSelection(end, end);
        updateTotalMoney();
    }
    /**
     * Records are "@"-separated "time,price,volume" triples. A record that does not split into
     * exactly three parts is skipped, so "09:30,2.5,1000@bad" yields one record.
     */
    public final List<TransQueueEntry> parseTransactions(final String quote) {
        final List<TransQueueEntry> transactionRecords = new ArrayList<>();
        final String[] transactionData = quote.split("@");
        for (final String one : transactionData) {
            final String[] details = one.split(",");
            if (details.length == 3) {
                TransQueueEntry record = new TransQueueEntry();
                record.setTime(details[0]);
                record.setPrice(StringUtil.parseDouble(details[1]));
                record.setVolumeStr(details[2]);
                transactionRecords.add(record);
            }
        }
        return transactionRecords;
    }
    /**
     * Reads "#"-separated levels in "volume|count|side|level|price" form. A level needs at least
     * four parts and a non-blank level number. Side "B" fills the bid fields and "A" the ask
     * fields, and the price is set only when a fifth part is present. Each level goes into the map
     * under its parsed level number.
     */
    public OrderBookMap formatStringFor10T(String data) {
        String[] temp = data.split("#");
        OrderBookMap map = new OrderBookMap();
        for (int i = 0; i < temp.length; i++) {
            String[] perStr = temp[i].split("\\|");
            if (perStr.length >= 4) {
                OrderBookLevel perStruct = new OrderBookLevel();
                String index = perStr[3];//spread

                if (index != null && !index.trim().equals("")) {
                    String price = perStr[0];
                    String num = perStr[1];
                    String side = perStr[2].trim();
                    if (side.equals("B")) {
                        perStruct.setBidNumber(NumberDisplayFormatter.getNumberOfOrderDisplay(num));
                        perStruct.setBidVolume(NumberDisplayFormatter.getNumberOfShareDisplay(price));
                        if (perStr.length == 5) {
                            perStruct.setBidPrice(perStr[4]);
                        }
                    } else if (side.equals("A")) {
                        perStruct.setAskNumber(NumberDisplayFormatter.getNumberOfOrderDisplay(num));
                        perStruct.setAskVolume(NumberDisplayFormatter.getNumberOfShareDisplay(price));
                        if (perStr.length == 5) {
                            perStruct.setAskPrice(perStr[4]);
                        }
                    }
                    Integer _spread = Integer.parseInt(perStr[3]);
                    perStruct.setSpreadNo(_spread);
                    map.updateMap(_spread, perStruct);
                }
            }
        }
        return map;
    }
    /**
     * Turns "@"-separated "count,price,volume" entries into the "#"-joined form read by
     * formatStringFor10T. "3,2.500,1000" on the ask side becomes "V|3|A|0|2.500", where V is the
     * volume after formatKMBToDouble and whole-number formatting with commas removed. An entry
     * without three parts is skipped, but the level number still follows the entry's position.
     */
    public final String formatDepthData(String data, boolean isAsk) {
        if (TextUtils.isEmpty(data)) return "";
        String[] single = data.split("@");
        String BS = "B";
        String finStr = "";
        if (isAsk) BS = "A";
        for (int i = 0; i < single.length; i++) {
            String[] temp = single[i].split(",");
            if (temp.length == 3) {
                finStr += (TradeUtil.getFormattedAmountMoneyNoDec(StringUtil.formatKMBToDouble(temp[2])).replace(",", "") + "|" + temp[0] + "|" + BS + "|" + i + "|" + temp[1]);
                if ( i != single.length - 1)
                    finStr += "#";
            }
        }
        return finStr;
    }
    /**
     * True when the OrderTypeStruct for defaultMode reports order type code "A".
     */
    public final boolean isOrderTypeA() {
        boolean b = false;
        OrderTypeStruct orderTypeStruct = OrderTypeStruct.getOrderTypeStruct(defaultMode, getActivity());
        if("A".equals(orderTypeStruct.getOderTypeCode())){
            b = true;
        }
        return b;
    }
    /**
     * URL-decodes the value, keeping the raw text if decoding throws, then splits on commas and
     * sorts in natural string order, so "b,a" gives ["a", "b"].
     */
    private String[] parseGoodTillDates(String _goodTillDatesString) {
        String goodTillDateString = _goodTillDatesString;
        try {
            goodTillDateString = URLDecoder.decode(_goodTillDatesString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] goodTillDatesString = goodTillDateString.split(",");
        Arrays.sort(goodTillDatesString, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        return goodTillDatesString;
    }
    /**
     * Stores the side before validating, so validation and the dialog use the side just tapped. It
     * closes the keypad and shows the confirmation only when validation passes and no confirmation
     * is already showing.
     */
    public class SideClickListener implements View.OnClickListener {
        public String side;

        public SideClickListener(String _side) {
            this.side = _side;
        }

        @Override
        public void onClick(View v) {
            setBID_ASK(side);
            closeKeyBoard();
            if (!validation() || ((confirmDialog != null && confirmDialog.isShowing())))
                return;
            displayConfirmDialog();

        }
    }
    /**
     * Opens the OrderKeypad in the given mode when a field is touched; mode 1 also switches the
     * price spinner to the manual row. Returning true consumes the touch.
     */
    public class SoftKeyboardTouchListener implements View.OnTouchListener {
        public int mode;

        public SoftKeyboardTouchListener(int _mode) {
            this.mode = _mode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText edittext = (EditText) v;
            int inType = edittext.getInputType();
            // The touch is passed on while the input type is TYPE_NULL, so the field handles it
            // without bringing up the system keyboard; the original type is then restored.
            edittext.setInputType(InputType.TYPE_NULL);
            edittext.onTouchEvent(event);
            edittext.setInputType(inType);
            v.requestFocus();
            if (this.mode == 1) {
                orderPriceSpinner.setSelect(0);
            }
            showKeyboard2((EditText) v, this.mode);
            return true;
        }
    }

    /**
     * A close by the user removes the content shift and clears focus. Otherwise the keypad's
     * status moves focus. With order type "A", status 3 moves to quantity. Without it, status 3
     * moves to price and a status equal to defaultMode moves to quantity.
     */
    @Override
    public void keyboardCallback(int status, boolean byUser) {
        if (byUser) {
            if (contentLayout != null)
                contentLayout.setPadding(0, 0, 0, 0);
            try {
                View fView = rootView.findFocus();
                if (fView != null) {
                    fView.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (isOrderTypeA()) {
                if (status == 3) {
                    qtyEdit.requestFocus();
                }
            } else {
                if (status == 3) {
                    priceEdit.requestFocus();
                } else if (status == defaultMode) {
                    qtyEdit.requestFocus();
                }
            }
        }
    }
}
