package trade.ticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.bs_data.BsCcogCache;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteDralaNixFrag;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import app.futures.data.BidAskPercent;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.chart.QuoteAnimations;
import app.quote.DataRequests;
import app.sort.MarketCodes;
import app.sort.TradeMainFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import logging.Logger2;

import app.core.StatusBarUtil;
import app.core.AppFacade;

import orientation.OrientationChangeListener;

import tcp.ConnectionManager;

import app.stock.StockInfo;

import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A-share (SH/SZ) order ticket fragment with quote panel and small chart.
 */
public class OrderTicketFragment3 extends RefreshContentFragment implements OrderKeypad.KeypadCallback {

    // ── Content ──────────────────────────────────────────────
    public View rootView;
    /**
     * Same view as R.id.layout_ll. openKeyboard gives it a negative top padding and an equal
     * bottom padding to lift the form above the keypad, and closeKeyBoard and keyboardCallback set
     * the padding back to zero.
     */
    public LinearLayout contentLayout;
    /**
     * Any scroll closes an open keypad. Its height and scroll offset also feed the lift that
     * openKeyboard computes.
     */
    public MyScrollView scrollView;

    // ── Order Ticket ─────────────────────────────────────────
    public EditText priceEdit;
    public EditText qtyEdit;
    /**
     * Trigger price for a conditional order. It stays disabled and invisible while criteria index
     * 0 is selected, and it is read through getlimitPrice or getPrice(limitPriceEdit).
     */
    public EditText limitPriceEdit;
    /**
     * Shows "CNY " followed by price times quantity. updateTotalMoney rewrites it after every
     * setTextAndCursor call and clears it when either input is empty.
     */
    public TransTextView totalMoneyView;
    /**
     * Hidden when the ticket is built. It serves as the anchor for lotPicker, and a click on it
     * requests both maximum quantities before showing the picker.
     */
    public TransTextView lotWithMoneyView;
    public TransTextView orderTypeView;
    /**
     * In modify mode (sourceType 2004) only the button matching the incoming bidAsk side stays
     * visible. The other one is set to GONE in setupInputListeners.
     */
    public TextView bidButton;
    public TextView askButton;
    public TransTextView orderPriceView;
    /**
     * Positions 1, 2 and 3 copy the nominal, bid or ask text into the price field, and
     * updateQuoteView re-copies on each quote while that position stays selected. Any manual price
     * action sets position 0.
     */
    public SpinnerPopup priceSpinner;
    /**
     * Depending on SettingHelper.buttonType, this may hold the layout view that has the minus id.
     * setupPlusMinusButtons swaps the bindings and sets the labels.
     */
    public TransTextView pricePlusView;
    public TransTextView priceMinusView;
    public TransTextView qtyPlusView;
    public TransTextView qtyMinusView;
    public TransTextView orderCriteriaView;
    /**
     * Index 0 means no condition. The selected position also indexes R.array.OrdCriteriaArray_API
     * to obtain the condition code that is sent with the order.
     */
    public SpinnerPopup criteriaSpinner;
    /**
     * Rebuilt each time displayConfirmDialog runs. A showing instance blocks a second one, and
     * onDestroyView dismisses it.
     */
    public PlaceOrderConfirmDialog confirmDialog;

    // ── Quote views ──────────────────────────────────────────
    public TextView codeView;
    public TextView nameView;
    public LinearLayout remarkLayout;
    public TransTextView remarkTimeView;
    public TransTextView chartRemarkView;
    public TransTextView timeView;
    public TransTextView currencyView;
    public TransTextView nominalView;
    public ImageView arrowIcon;
    public TransTextView changeView;
    public TransTextView openView;
    public TransTextView highView;
    public TransTextView lowView;
    public TransTextView closeView;
    public TransTextView volumeView;
    public TransTextView turnoverView2;
    public TransTextView noOfView;
    /**
     * Hidden in initQuoteViews. noOfView under it is still filled from key 39 by
     * updateQuoteFields.
     */
    public View noOfLayout;
    public TransTextView highLabel;
    public TransTextView lowLabel;
    public TransTextView closeLabel;
    public TransTextView volumeLabel;
    public TransTextView turnoverView;
    public TransTextView bidLabel;
    public TransTextView askLabel;
    public TransTextView bidPriceView;
    public TransTextView bidVolumeView;
    public TransTextView askPriceView;
    public TransTextView askVolumeView;
    /**
     * Made visible only for codes that BsCcogCache flags, showing the SH or SZ image. A click
     * opens the common activity chosen by exchangeCode.
     */
    public android.widget.ImageView connectIcon;

    // ── No-trade overlay ─────────────────────────────────────
    public View noTradeView;
    public View ticketLayout;

    // ── Quote state ──────────────────────────────────────────
    public String referencePrice;
    /**
     * Last key 40 text. It is kept so that a later key 36 arriving on its own can still be shown
     * as change followed by percentage.
     */
    public String changeText = "";
    public int highlightColor;
    /**
     * Last values from TCP keys 1 and 3. They persist across messages, so a message carrying only
     * one of them can still produce change and percentage once both are positive.
     */
    public double tcpNominal;
    public double tcpReferencePrice;

    // ── Shared infrastructure ────────────────────────────────
    public OrderKeypad keyboard = null;
    /**
     * Filled by requestMaxQty's two responses, one for the buy side and one for the sell side. A
     * selection writes its text into qtyEdit.
     */
    public LotSizePopup lotPicker;
    /**
     * Kept so that a second tap on the question mark does not stack dialogs while one is showing.
     */
    public WebLinkDialog helpDialog = null;
    /**
     * Null whenever no stream runs. startCcogClient creates it, and hiding the page or onDestroy
     * destroys it; sendRequest's polling thread stops when it becomes null.
     */
    public ConnectionManager ccogClient;
    /**
     * Created lazily in onResume or setUserVisibleHint. It is enabled while the page is visible
     * and disabled on pause or hide.
     */
    public OrientationEventListener orientationListener;
    /**
     * Hosts dralaNixFrag. updateChartHeight converts its measured height into the unit the chart
     * fragment receives.
     */
    public FrameLayout dralaNixContainer;
    /**
     * Created in initQuoteViews but attached only once a code is known, through the chartShown
     * flag, either there or in changeCode.
     */
    public QuoteDralaNixFrag dralaNixFrag;

    // ── State ────────────────────────────────────────────────
    public String resultCode = "";
    /**
     * Captured once in initTradeTicket and used by sendAPINewOrderRequest. The other request
     * methods read LoginUtil at call time instead.
     */
    public String sessionId = null;
    /**
     * "B" for buy. SideClickListener stores "A" for the ask side, and every sender maps any value
     * other than "B" to "S".
     */
    public String bidAsk = "B";
    /**
     * Holds the code, lot size and currency taken from quotes. resetForm clears it, so its lot
     * size reads 0 until the next quote arrives.
     */
    public StockInfo lotInfo = new StockInfo();
    /**
     * Starts at two decimals with HALF_UP rounding. setReturnData replaces it with a format built
     * from spreadDigits, and getPrice parses input with whichever format is current.
     */
    public NumberFormat priceFormat = createDecimalFormat("#,###,##0.00");
    /**
     * Grouped integers without decimals, e.g. 1500 formats to "1,500". Inputs are read back after
     * stripping the commas.
     */
    public NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    /**
     * Bound to the main looper. openKeyboard uses it for the delayed padding step that runs after
     * the keypad has been measured.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays "0" unless a new-order JSON reply carries transferRequest. It is reset once the reply
     * has been handled, or when the transfer prompt is cancelled.
     */
    public String transferRequest = "0";
    /**
     * Derived from the code prefix, "SH." giving "SH-A" and "SZ." giving "SZ-A". A code with
     * neither prefix keeps the previous value.
     */
    public String exchangeCode = "SH-A";
    /**
     * Index into goodTillDates that picks the date string sent with an order.
     */
    public int selectedGtdIndex = 0;
    /**
     * The list that order building indexes. initTradeTicket sets it to the parsed array, or to a
     * one-element array if parsing gives null.
     */
    public String[] goodTillDates = null;
    public String[] goodTillDatesArray;

    /**
     * Full code including the "SH." or "SZ." prefix. The prefix is stripped before the code goes
     * into an order or a max-quantity request.
     */
    public String stockCode = "";
    /**
     * Set once the chart fragment has been attached. Chart data requests and close-price
     * forwarding are skipped while it is false.
     */
    public boolean chartShown = false;
    public int quoteTextColor;
    public int defaultTextColor;
    /**
     * Depth levels keyed by level index. Entries are merged field by field through mergeDepthEntry
     * rather than replaced.
     */
    public Map<Integer, OrderBookLevel> depthMap = new HashMap<>();

    /**
     * Values taken from arguments. A non-zero initialPrice stops updateQuoteView from auto-filling
     * the price from the first nominal.
     */
    public double initialPrice = 0.0;
    public int initialQty = 0;
    /**
     * Read from arguments and written back in configChangeByThemeSavaData.
     */
    public String queueType = "L";
    /**
     * Selects behaviour: 2004 turns on modify mode in the confirm dialog and locks several
     * controls, while 0 and 2001 decide which menu opens after a successful order.
     */
    public int sourceType = 0;
    /**
     * Reference of the order being modified. It is passed to the confirm dialog and is the default
     * refNum in updateModifyOrder.
     */
    public String refNo = "";
    /**
     * True until the first non-empty nominal fills the price field. resetForm and a successful
     * order set it back to true.
     */
    public boolean priceNeedsInit = true;
    /**
     * Condition code and trigger text from arguments. applyInitialValues maps "UT" to criteria
     * index 1 and "DT" to index 2.
     */
    public String condition = "";
    public String conditionPrice = "";
    /**
     * Code shown before the latest changeCode call, compared there to decide whether to reset the
     * form.
     */
    public String previousCode = "";

    /**
     * Price tick and its number of decimals, both taken from key 86. The plus/minus buttons and
     * the keypad step prices by this tick.
     */
    public double spread = 0.01;
    public int spreadDigits = 2;
    /**
     * Raw lot size from key 84. getLotSizeValue narrows it to an int, falling back to 100.
     */
    public long lotSize = 100L;
    /**
     * Code registered on the stream by sendRequest's thread. removeRequestsAndTimer unregisters it
     * and clears it.
     */
    public String pendingCcogCode = "";

    // ── Config change state ──────────────────────────────────
    public static Bundle pendingArgs = null;

    /**
     * Clears inputs, quotes and lot info so a newly chosen code starts from an empty ticket.
     * Setting priceNeedsInit lets the next nominal refill the price, and criteria returns to index
     * 0.
     */
    private void resetForm() {
        priceNeedsInit = true;
        initialPrice = 0.0;
        initialQty = 0;
        lotInfo.clear();
        bidPriceView.setText("");
        bidVolumeView.setText("");
        askPriceView.setText("");
        askVolumeView.setText("");
        priceEdit.setText("");
        limitPriceEdit.setText("");
        qtyEdit.setText("");
        totalMoneyView.setText("");
        criteriaSpinner.setSelect(0);
    }

    /**
     * Parses without priceFormat: commas are stripped and Double.valueOf is used, so "1,234.5"
     * gives 1234.5. An empty field reads as 0.0, and unparsable text is logged and also gives 0.0.
     */
    private double getPriceNoFormat(EditText editText) {
        if (editText == null)
            return 0.0;
        String strPrice = editText.getText().toString();
        if (strPrice.equals(""))
            strPrice = "0.0";
        try {
            return Double.valueOf(strPrice.replace(",", ""));
        } catch (Exception e) {
            Logger2.w(e, "getPriceNoFormat failed");
            return 0.0;
        }
    }

    // ══════════════════════════════════════════════════════════
    //  CCOG / TCP data handling
    // ══════════════════════════════════════════════════════════

    public final void unregisterCode(String code) {
        // No-op when no stream client exists.
        if (ccogClient != null) ccogClient.unRegCode(code);
    }

    /**
     * Overlays only the non-null fields of incoming onto the stored level. A TCP message carrying
     * only key 24, for example, updates the bid volume and keeps the earlier bid price. A first
     * entry for an index is stored as it is.
     */
    public final void mergeDepthEntry(int index, OrderBookLevel incoming) {
        OrderBookLevel existing = depthMap.get(index);
        if (existing != null) {
            if (incoming.getAskNumber() != null) {
                existing.setAskNumber(incoming.getAskNumber());
            }
            if (incoming.getBidNumber() != null) {
                existing.setBidNumber(incoming.getBidNumber());
            }
            if (incoming.getAskPrice() != null) {
                existing.setAskPrice(incoming.getAskPrice());
            }
            if (incoming.getBidPrice() != null) {
                existing.setBidPrice(incoming.getBidPrice());
            }
            if (incoming.getAskVolume() != null) {
                existing.setAskVolume(incoming.getAskVolume());
            }
            if (incoming.getBidVolume() != null) {
                existing.setBidVolume(incoming.getBidVolume());
            }
            if (incoming.getAskVolumePlain() != null) {
                existing.setAskVolumePlain(incoming.getAskVolumePlain());
            }
            if (incoming.getBidVolumePlain() != null) {
                existing.setBidVolumePlain(incoming.getBidVolumePlain());
            }
        } else {
            depthMap.put(index, incoming != null ? incoming : new OrderBookLevel());
        }
    }

    /**
     * Posted so the container has been laid out before its height is read. The pixel height is
     * divided by density and then by the resize factor, e.g. 600 px at density 3 and resize 1
     * gives 200.
     */
    public final void updateChartHeight() {
        if (dralaNixContainer != null) {
            dralaNixContainer.post(() -> {
                int height = (int) (dralaNixContainer.getHeight() / AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (dralaNixFrag != null) dralaNixFrag.updateChartHeight(height);
            });
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 5555 is posted by sendRequest's quote callback, carrying the map that
        // setReturnData built.
        if (msg.what == 5555) {
            completeRefresh();
            setLoadingVisibility(false);

            @SuppressWarnings("unchecked")
            HashMap<String, Object> dataMap = (HashMap<String, Object>) msg.obj;

            updateQuoteFields(dataMap);
            // For stream-backed codes, the price, depth and change views come from setTCPData, so
            // this path only updates name, open and count.
            if (!BsCcogCache.isCCOG(stockCode)) {
                updateQuoteView(dataMap);
            }

            // Puts one lot into an empty quantity field when no quantity came from arguments. The
            // lot-size guard skips this until a quote has set a non-zero lot size.
            if (lotInfo != null && lotInfo.getLotSize() != 0 && qtyEdit != null) {
                if (initialQty == 0 && TradeUtil.isEmpty(qtyEdit.getText().toString())) {
                    setTextAndCursor(qtyEdit, qtyFormat.format(lotInfo.getLotSize()));
                }
                updateTotalMoney();
            }
        }
    }

    /**
     * Uses HALF_UP, so with "#,###,##0.00" the exact value 0.125 formats as "0.13".
     */
    public final DecimalFormat createDecimalFormat(String sFormat) {
        DecimalFormat df = new DecimalFormat(sFormat);
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df;
    }

    @Override
    public void calTotalMoNey() {
        // Entry point called by the superclass or keypad. It delegates to updateTotalMoney.
        updateTotalMoney();
    }

    // ══════════════════════════════════════════════════════════
    //  Change Code
    // ══════════════════════════════════════════════════════════

    public void changeCode(String code) {
        // An empty code is ignored, so previousCode and the form are left untouched.
        if (StringUtil.isEmpty(code)) return;
        previousCode = stockCode;
        stockCode = code;

        // Re-selecting the same code keeps the entered price and quantity. Only a different code
        // clears the ticket.
        if (!previousCode.equals(stockCode)) {
            resetForm();
        }

        if (stockCode.startsWith("SH.")) {
            exchangeCode = "SH-A";
        } else if (stockCode.startsWith("SZ.")) {
            exchangeCode = "SZ-A";
        }
        codeView.setText(StringUtil.formatAShareAndHkCode(code, 6));

        // Acts only when a theme-change snapshot is waiting. The replacement holds just code and
        // source, so onCreate restores no price, quantity or condition for the new code.
        if (pendingArgs != null) {
            pendingArgs = new Bundle();
            pendingArgs.putString("STOCK_CODE", stockCode);
            pendingArgs.putInt("SRC", sourceType);
        }

        // The chart fragment is attached the first time a code appears. Later changes reuse it and
        // get data through sendRequest.
        if (!chartShown) {
            chartShown = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, dralaNixFrag);
        }

        // Start the CCOG client for the new stock if needed
        if (ccogClient == null && BsCcogCache.isCCOG(stockCode)) {
            startCcogClient();
        }
    }

    // ══════════════════════════════════════════════════════════
    //  Keyboard
    // ══════════════════════════════════════════════════════════

    public void closeKeyBoard() {
        // Undoes openKeyboard: pull-to-refresh is re-enabled, the content padding is removed and
        // the price spinner accepts clicks again.
        if (swipe != null) swipe.setPullable(true);
        if (keyboard != null) keyboard.closeKeyBoard();
        if (contentLayout != null) contentLayout.setPadding(0, 0, 0, 0);
        if (priceSpinner != null) priceSpinner.setBlockClick(false);
    }

    @Override
    public void configChangeByThemeSavaData() {
        // Snapshot read by onCreate after a theme change. The price is parsed with the current
        // priceFormat, and the condition price is stored as the text of a double, e.g. "10.5".
        pendingArgs = new Bundle();
        pendingArgs.putString("STOCK_CODE", stockCode);
        pendingArgs.putString("BID_ASK", bidAsk);
        pendingArgs.putInt("QTY", getQty());
        pendingArgs.putDouble("PRICE", getPrice(priceEdit));
        pendingArgs.putInt("SRC", sourceType);
        pendingArgs.putString("REF_NO", refNo);
        pendingArgs.putString("QUEUE_TYPE", queueType);
        pendingArgs.putString("Condition", condition);
        pendingArgs.putString("ConditionPrice", getPrice(limitPriceEdit) + "");
    }

    // ══════════════════════════════════════════════════════════
    //  Confirm Dialog
    // ══════════════════════════════════════════════════════════

    public final void displayConfirmDialog() {
        // Returns early while a dialog is showing, so repeated taps build no second dialog. Any
        // open progress dialog is dismissed first.
        if (confirmDialog != null && confirmDialog.isShowing()) return;
        TradeUtil.dismissProgressDialog();

        final Context context = getActivity();
        if (context == null) return;

        try {
            // Any side other than "B", such as "A" from the ask button, becomes "S".
            String nBidAsk = bidAsk.equals("B") ? "B" : "S";
            String displayOrderType = context.getString(R.string.order_type_L);
            // "SH.123456" becomes "123456" for the request. The display code keeps the formatted
            // text of codeView.
            String simpleCode = stockCode.replace("SH.", "").replace("SZ.", "");
            String displayCode = codeView.getText().toString();
            String name = (null != nameView) ? nameView.getText().toString() : null;
            // Splitting a string always yields at least one element, so index 0 is valid whenever
            // goodTillDates was set in initTradeTicket.
            String nGTD = goodTillDates[selectedGtdIndex];
            double displayPrice = getPriceNoFormat(priceEdit);
            int qty = getQty();
            // The amount is quantity times the comma-free price, e.g. 200 × 10.5 = 2100, then
            // formatted by TradeUtil.
            String amount = TradeUtil.getFormattedAmountMoney(qty * displayPrice);
            String nCondition = "";
            String nConditionPrice = "";
            String displayCondition = "";

            // A condition code and trigger price are sent only for a non-zero criteria. Failure to
            // read the API array is logged and leaves both empty.
            if (null != criteriaSpinner && null != limitPriceEdit && criteriaSpinner.getSelectedItemPosition() != 0) {
                try {
                    nCondition = getResources().getStringArray(R.array.OrdCriteriaArray_API)[criteriaSpinner.getSelectedItemPosition()];
                    nConditionPrice = getPrice(limitPriceEdit) + "";
                } catch (Exception e) {
                    Logger2.w(e, "displayConfirmDialog get condition failed");
                }
            }
            // Position 1 shows " >= " and any other non-zero position shows " <= ", e.g. position
            // 1 with trigger 10.5 becomes the item text, " >= " and "10.50".
            if (null != criteriaSpinner) {
                if (criteriaSpinner.getSelectedItemPosition() == 0) {
                    displayCondition = criteriaSpinner.getSelectedItem();
                } else {
                    displayCondition = criteriaSpinner.getSelectedItem()
                            + (criteriaSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= ")
                            + priceFormat.format(getPrice(limitPriceEdit));
                }
            } else {
                displayCondition = context.getResources().getStringArray(R.array.OrdCriteriaArray)[0];
            }

            // Each submit callback first calls clickNewOrderButtonHandle, then shows progress,
            // sends the request and dismisses the dialog. Modify mode follows sourceType 2004, and
            // the order type is fixed to "PL" with currency "CNY".
            confirmDialog = new PlaceOrderConfirmDialog.Builder(context)
                    .setActionListener(new PlaceOrderConfirmDialog.OrderActionListener() {
                        @Override
                        public void onSubmitNewOrder(String bidAsk, String code, String orderType, double price,
                                                     int quantity, String goodTillDate, String exchangeCode, String condition, String triggerPrice) {
                            TradeOrderRequests.clickNewOrderButtonHandle();
                            TradeUtil.showProgressDialog();
                            sendNewOrder(bidAsk, code, orderType, price, quantity, goodTillDate, exchangeCode, condition, triggerPrice);
                            if (confirmDialog != null) confirmDialog.dismiss();
                        }

                        @Override
                        public void onSubmitModifyOrder(String origOrdNo, String code, double price, int quantity) {
                            TradeOrderRequests.clickNewOrderButtonHandle();
                            TradeUtil.showProgressDialog();
                            sendAPIModifyOrderRequest(origOrdNo, code, price, quantity);
                            if (confirmDialog != null) confirmDialog.dismiss();
                        }

                        @Override
                        public void onBack() {
                            if (confirmDialog != null) confirmDialog.dismiss();
                        }
                    })
                    .setModify(sourceType == 2004)
                    .setExchangeCode(exchangeCode)
                    .setModifyRefNumber(refNo)
                    .setOrderType("PL")
                    .setDisplayOrderType(displayOrderType)
                    .setBidAsk(nBidAsk)
                    .setCode(simpleCode)
                    .setDisplayCode(displayCode)
                    .setName(name)
                    .setCurrency("CNY")
                    .setPrice(displayPrice)
                    .setDisplayPrice(displayPrice + "")
                    .setQuantity(qty)
                    .setDisplayQuantity(qtyFormat.format(qty))
                    .setCondition(nCondition)
                    .setTriggerPrice(nConditionPrice)
                    .setDisplayCondition(displayCondition)
                    .setGoodTilDate(nGTD)
                    .setDisplayAmount(amount)
                    .build();
            // Applies status-bar colouring to the dialog before it is shown.
            StatusBarUtil.setDialogColor(confirmDialog);
            confirmDialog.show();
        } catch (Exception e) {
            Logger2.w(e, "displayConfirmDialog failed");
        }
    }

    /**
     * Clears the picker, then sends two requests, one for side "B" and one for "S", with the
     * comma-free price and an empty regPrice. Each reply fills only its own side of lotPicker.
     */
    public final void requestMaxQty(String stockCode) {
        lotPicker.clearData();

        String price = priceEdit.getText().toString().replace(",", "");
        String regPrice = "";

        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String returnStr) {
                // A missing or unparsable max_qty leaves the value at 0.0. The buy side then stays
                // empty, since data is set only for a positive maximum and a known lot size.
                double max_buy_qty = 0.0;
                try {
                    JSONObject jsonObject = new JSONObject(returnStr);
                    String theMaxBuyQty = jsonObject.optString("max_qty");
                    max_buy_qty = TradeUtil.parseDouble(theMaxBuyQty, 0.0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (max_buy_qty > 0 && lotInfo != null && lotInfo.getLotSize() != 0) {
                    lotPicker.setData(max_buy_qty, lotInfo.getLotSize(), true);
                }
            }
        }, null,
                LoginUtil.getValue("sessionId"),
                "B",
                exchangeCode,
                stockCode.replace("SH.", "").replace("SZ.", ""),
                price,
                regPrice);

        // Same request for the sell side. Its reply fills the picker with the false flag.
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
                                       @Override
                                       public void onResponse(String returnStr) {
                                           double max_sell_qty = 0.0;

                                           try {
                                               JSONObject jsonObject = new JSONObject(returnStr);
                                               String theMaxSellQty = jsonObject.optString("max_qty");
                                               max_sell_qty = TradeUtil.parseDouble(theMaxSellQty, 0.0);
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }

                                           if (max_sell_qty > 0 && lotInfo != null && lotInfo.getLotSize() != 0) {
                                               lotPicker.setData(max_sell_qty, lotInfo.getLotSize(), false);
                                           }
                                       }
                                   }, null,
                LoginUtil.getValue("sessionId"),
                "S",
                exchangeCode,
                stockCode.replace("SH.", "").replace("SZ.", ""),
                price,
                regPrice);
    }

    // ══════════════════════════════════════════════════════════
    //  Quote color helpers
    // ══════════════════════════════════════════════════════════

    public final int getPriceColor(String price, double refPrice) {
        // An empty price or a reference of -1 gives defaultTextColor, and so does a price equal to
        // the reference. For example, 10.52 against 10.50 gives the up colour and 10.48 gives the
        // down colour.
        int color = defaultTextColor;
        if (TextUtils.isEmpty(price) || refPrice == -1)
            return color;
        double price_f = StringUtil.parseDouble(price);
        if (price_f > refPrice)
            color = CommonUtils.getColorByUpDown(true);
        else if (price_f < refPrice)
            color = CommonUtils.getColorByUpDown(false);
        return color;
    }

    // ══════════════════════════════════════════════════════════
    //  CCOG Client
    // ══════════════════════════════════════════════════════════

    public final void startCcogClient() {
        // Returns without creating a client when the cache map is invalid. Each payload is split
        // on newlines into a map, e.g. "1=10.52\n3=10.40" gives {1: "10.52", 3: "10.40"}, which is
        // passed to setTCPData.
        if (!BsCcogCache.isValidCCOGMap()) return;
        ccogClient = new ConnectionManager(new ConnectionManager.DataListener() {
            @Override
            public void dataReceived(String data) {
                HashMap<String, String> requestData = new HashMap<>();
                if (!TextUtils.isEmpty(data)) {
                    String[] dataList = data.split("\n");
                    List<String> strList = Arrays.asList(dataList);
                    for (String line : strList) {
                        // A line with no "=" or with more than one is dropped, so a value that
                        // itself contains "=" never reaches setTCPData.
                        if (line.split("=").length == 2)
                            requestData.put(line.split("=")[0], line.split("=")[1]);
                    }
                    setTCPData(requestData);
                }
            }
        });
    }

    // ══════════════════════════════════════════════════════════
    //  Utility
    // ══════════════════════════════════════════════════════════

    public double getPrice(EditText priceEdit) {
        // Parses with the current priceFormat, so grouped text such as "1,234.50" reads as 1234.5.
        // An empty field reads 0.0, and a ParseException is logged and gives 0.0.
        if (priceEdit == null)
            return 0.0;
        String strPrice = priceEdit.getText().toString();
        if (strPrice.equals(""))
            strPrice = "0.0";
        try {
            return priceFormat.parse(strPrice).doubleValue();
        } catch (ParseException e) {
            Logger2.w(e, "getPrice failed");
            return 0.0;
        }
    }

    /**
     * Strips commas before parsing, with 0 as the fallback. An empty field is rewritten to "0",
     * and because that goes through setTextAndCursor the total is recomputed as a side effect of
     * reading.
     */
    public int getQty() {
        String strQty = qtyEdit.getText().toString();
        strQty = strQty.replaceAll(",", "");
        if (strQty.equals(""))
            setTextAndCursor(qtyEdit, "0");
        return TradeUtil.parseToInt(strQty, 0);
    }

    /**
     * Same parsing as getPrice, applied to limitPriceEdit. The field must already be bound.
     */
    public double getlimitPrice() {
        String strPrice = limitPriceEdit.getText().toString();
        if (strPrice.equals(""))
            strPrice = "0.0";
        try {
            return priceFormat.parse(strPrice).doubleValue();
        } catch (ParseException e) {
            Logger2.w(e, "getlimitPrice failed");
            return 0.0;
        }
    }

    /**
     * Decodes as UTF-8 URL text, keeping the raw string if decoding throws, then splits on commas
     * and sorts by string order. For example "B,A" gives ["A","B"], and "10" sorts before "9".
     */
    public final String[] parseGoodTillDates(String items) {
        try {
            items = URLDecoder.decode(items, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] goodTillDays = items.split(",");
        Arrays.sort(goodTillDays, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        return goodTillDays;
    }

    // ══════════════════════════════════════════════════════════
    //  Initialization — Order Ticket
    // ══════════════════════════════════════════════════════════

    public final void setupInputListeners() {
        // The system soft keyboard is suppressed on all three inputs. Touches open the custom
        // keypad with mode 1 for prices and mode 2 for quantity.
        AuxiliaryUtil.hideSoftInput(priceEdit);
        AuxiliaryUtil.hideSoftInput(qtyEdit);
        priceEdit.setOnTouchListener(new InputTouchListener(1));
        qtyEdit.setOnTouchListener(new InputTouchListener(2));
        limitPriceEdit.setOnTouchListener(new InputTouchListener(1));

        // Kept across calls, so any later call reuses the existing keypad.
        if (null == keyboard) {
            keyboard = new OrderKeypad(getActivity(), true, false, this);
        }
        // Focusing the price switches the price spinner back to manual before opening the keypad.
        // On blur, an empty field goes through setTextAndCursor so the total is cleared.
        priceEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                priceSpinner.setSelect(0);
                openKeyboard((EditText) v, 1);
                selectFieldText();
            } else {
                if ("".equals(priceEdit.getText().toString())) {
                    setTextAndCursor(priceEdit, "");
                }
            }
        });
        // On blur an empty trigger becomes "0", and any other text is reformatted, e.g. "10.5"
        // becomes "10.50" under a two-digit format.
        limitPriceEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                openKeyboard((EditText) v, 1);
                selectFieldText();
            } else {
                if ("".equals(limitPriceEdit.getText().toString())) {
                    limitPriceEdit.setText("0");
                } else {
                    limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
                }
            }
        });
        qtyEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                openKeyboard((EditText) v, 2);
                selectFieldText();
            }
        });
        // In modify mode the side is fixed, so the button for the other side is hidden.
        if (sourceType == 2004) {
            if ("B".equals(bidAsk)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        }
        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));
        // Hides the system keyboard on the editor action. Returning false lets the default action
        // handling still run.
        qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Binds the ticket views and their listeners. It must run before initQuoteViews and
     * applyInitialValues, which use the spinners and edit fields bound here.
     */
    public void initTradeTicket() {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
            }
        });
        scrollView = rootView.findViewById(R.id.scrollview);
        // Scrolling the form dismisses the keypad along with the padding it added.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

            @Override
            public void onScroll(int scrollY) {
                if (keyboard != null && keyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });
        // A refresh with no subscribed codes completes at once. Otherwise performRequest(false)
        // runs, which leads to a non-clean sendRequest.
        swipe = rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            if (codes.size() == 0) {
                completeRefresh();
                return;
            }
            performRequest(false);
        });
        scrollView.setSwipe(swipe);
        rootView.findViewById(R.id.layout_ll).setOnClickListener(v -> {
            if (keyboard != null && keyboard.isShowing()) {
                closeKeyBoard();
            }
        });

        sessionId = LoginUtil.getValue("sessionId");
        priceEdit = rootView.findViewById(R.id.EditTextPrice);
        qtyEdit = rootView.findViewById(R.id.EditTextQty);
        totalMoneyView = rootView.findViewById(R.id.total_money);

        lotWithMoneyView = rootView.findViewById(R.id.lot_with_money);
        lotWithMoneyView.setVisibility(View.GONE);
        // A picked lot line replaces the quantity text, then reselects the field text and
        // recomputes the total.
        lotPicker = new LotSizePopup(lotWithMoneyView);
        lotPicker.setItemSelectChangeListener(new LotSizePopup.OnLotSelectListener() {
            @Override
            public void changeSelect(int position, String content) {
                qtyEdit.setText(content);
                selectFieldText();
                updateTotalMoney();
            }
        });

        // Does nothing until a code is set. Otherwise it refreshes both maximum quantities and
        // opens the picker.
        lotWithMoneyView.setOnClickListener(v -> {
            if (!StringUtil.isEmpty(stockCode)) {
                requestMaxQty(stockCode);
                lotPicker.show();
            }
        });

        limitPriceEdit = rootView.findViewById(R.id.EditText_limitPrice);
        // Disabled until a criteria other than index 0 is chosen.
        limitPriceEdit.setEnabled(false);

        // Plain text input types are set; touches are handled by InputTouchListener and the custom
        // keypad.
        priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        orderTypeView = rootView.findViewById(R.id.tv_ordertype);
        orderTypeView.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        // The order type is fixed to the string for type L, and its row uses the disabled
        // background.
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        // A null result falls back to a single empty entry, so order building can always read
        // index 0.
        goodTillDatesArray = parseGoodTillDates(LoginUtil.getValue("goodTillDates"));
        if (null == goodTillDatesArray) {
            goodTillDatesArray = new String[1];
            goodTillDatesArray[0] = "";
            goodTillDates = goodTillDatesArray;
        } else {
            goodTillDates = goodTillDatesArray;
        }

        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);
        orderPriceView = rootView.findViewById(R.id.sp_orderprice);
        priceSpinner = new SpinnerPopup(getResources().getStringArray(R.array.order_price_array), orderPriceView, true);
        priceSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
            @Override
            public void changeSelect(int position, String content) {
                orderPriceView.setText(content);
                // Positions 1 to 3 copy the nominal, bid or ask text only when that view is
                // non-empty. Position 0 leaves the current price untouched.
                switch (position) {
                    case 1:
                        if ((null != nominalView) && !TradeUtil.isEmpty(nominalView.getText())) {
                            setPriceWithLot(nominalView.getText());
                        }
                        break;
                    case 2:
                        if ((null != bidPriceView) && !TradeUtil.isEmpty(bidPriceView.getText())) {
                            setPriceWithLot(bidPriceView.getText());
                        }
                        break;
                    case 3:
                        if ((null != askPriceView) && !TradeUtil.isEmpty(askPriceView.getText())) {
                            setPriceWithLot(askPriceView.getText());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts in manual price mode.
        priceSpinner.setSelect(0);

        orderCriteriaView = rootView.findViewById(R.id.sp_ordergtd);
        // In modify mode the criteria spinner is built disabled (third argument false) and its
        // arrow image is hidden.
        criteriaSpinner = new SpinnerPopup(getResources().getStringArray(R.array.OrdCriteriaArray), orderCriteriaView, sourceType == 2004 ? false : true);
        if (sourceType == 2004) {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }
        criteriaSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
            @Override
            public void changeSelect(int position, String content) {
                // The API array must stay parallel to OrdCriteriaArray, since the same position
                // indexes both arrays.
                String[] sAPIArray = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                condition = sAPIArray[position];
                orderCriteriaView.setText(content);
                if (position == 0) {
                    limitPriceEdit.setText("");
                    limitPriceEdit.setEnabled(false);
                    limitPriceEdit.setVisibility(View.INVISIBLE);
                } else {
                    // Before a trigger price is typed, the keypad is given the current nominal, or
                    // 0.0 if it does not parse.
                    if (null != keyboard) {
                        keyboard.setNominal(TradeUtil.parseDouble(nominalView.getText(), 0.0));
                    }
                    // The trigger field becomes visible for any condition but stays read-only in
                    // modify mode.
                    limitPriceEdit.setEnabled(sourceType != 2004);
                    limitPriceEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shows the help dialog only when none is showing and a context is available.
        rootView.findViewById(R.id.img_question_mark).setOnClickListener(v -> {
            if (helpDialog == null || !helpDialog.isShowing()) {
                Context context = getContext();
                if (context == null) return;
                helpDialog = WebLinkDialog.createDialog(context, 2);
                helpDialog.show();
            }
        });

        AuxiliaryUtil.setTextSize(priceEdit, 16);
        AuxiliaryUtil.setTextSize(qtyEdit, 16);
        AuxiliaryUtil.setTextSize(bidButton, 16);
        AuxiliaryUtil.setTextSize(askButton, 16);
        // Listeners are attached only after every edit field and button above has been bound,
        // since they reference those views.
        setupInputListeners();
        setupPlusMinusButtons();

        // No-trade overlay
        noTradeView = rootView.findViewById(R.id.no_trade);
        ticketLayout = rootView.findViewById(R.id.ticket_ll);
        // Posted so that ticketLayout already has a measured height when the overlay copies it.
        ticketLayout.post(new Runnable() {
            @Override
            public void run() {
                noTradeView.getLayoutParams().height = ticketLayout.getHeight();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupPriceDownButton() {
        priceMinusView.setOnClickListener(view -> {
            if (StringUtil.isEmpty(stockCode)) return;
            priceSpinner.setSelect(0);
            double price = getPrice(priceEdit);
            double newPrice = TradeUtil.getASharePriceDown(spread, price);
            setTextAndCursor(priceEdit, priceFormat.format(newPrice));
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupPriceUpButton() {
        // Mirror of the down button, stepping the price up by one tick.
        pricePlusView.setOnClickListener(view -> {
            if (StringUtil.isEmpty(stockCode)) return;
            priceSpinner.setSelect(0);
            double price = getPrice(priceEdit);
            double newPrice = TradeUtil.getASharePriceUp(spread, price);
            setTextAndCursor(priceEdit, priceFormat.format(newPrice));
        });
    }

    // ── KeypadCallback ───────────────────────────────────────

    @Override
    public void keyboardCallback(int type, boolean showLotSize) {
        // With showLotSize, the padding is reset if the keypad has already closed and the focused
        // view loses focus. Otherwise type 3 moves focus to the price field and type 1 to the
        // quantity field.
        if (showLotSize) {
            if (keyboard != null && !keyboard.isShowing()) {
                if (contentLayout != null) {
                    contentLayout.setPadding(0, 0, 0, 0);
                }
            }
            try {
                View itemView = rootView.findFocus();
                if (itemView != null) {
                    itemView.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (type == 3) {
                priceEdit.requestFocus();
            } else if (type == 1) {
                qtyEdit.requestFocus();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupQtyDownButton() {
        // Ignored until a code is set. The quantity steps down through TradeUtil using the current
        // lot size, which reads 0 right after resetForm.
        qtyMinusView.setOnClickListener(view -> {
            if (StringUtil.isEmpty(stockCode)) return;
            int currentQty = getQty();
            int newQty = TradeUtil.getQtyDown(currentQty, lotInfo.getLotSize());
            setTextAndCursor(qtyEdit, qtyFormat.format(newQty));
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupQtyUpButton() {
        // Mirror of the down button, stepping the quantity up by the lot size.
        qtyPlusView.setOnClickListener(view -> {
            if (StringUtil.isEmpty(stockCode)) return;
            int currentQty = getQty();
            int newQty = TradeUtil.getQtyUp(currentQty, lotInfo.getLotSize());
            setTextAndCursor(qtyEdit, qtyFormat.format(newQty));
        });
    }

    // ══════════════════════════════════════════════════════════
    //  Quote Views
    // ══════════════════════════════════════════════════════════

    public final void initQuoteViews() {
        // Reads two theme colours with white as fallback, index 0 for quote labels and index 1 as
        // the default price colour. The TypedArray is recycled after use.
        int quoteFieldColor = Color.rgb(255, 255, 0);
        highlightColor = quoteFieldColor;
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{
                R.attr.trade_quote_filed,
                R.attr.com_talrotia_txt01
        });
        quoteTextColor = a.getColor(0, Color.WHITE);
        defaultTextColor = a.getColor(1, Color.WHITE);
        a.recycle();

        codeView = rootView.findViewById(R.id.search_code);
        if (!StringUtil.isEmpty(stockCode)) {
            codeView.setText(StringUtil.formatAShareAndHkCode(stockCode, 6));
        }

        // In modify mode the code cannot be changed, so the code view gets a disabled look instead
        // of opening code search.
        if (sourceType == 2004) {
            AuxiliaryUtil.setBackgroundDrawable(codeView, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        } else {
            codeView.setOnClickListener(v -> new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
                    .isTrade(true).setType(2)
                    .isFromQuoteOrRefresh(true)
                    .setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
                    .build(getParentFragment()));
        }

        nameView = rootView.findViewById(R.id.code_name);

        // Opens the common activity for the exchange in exchangeCode. Any other exchange value
        // does nothing.
        connectIcon = (android.widget.ImageView) rootView.findViewById(R.id.connect_icon);
        connectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeCode.equals("SH-A")) {
                    StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_ashare_sh);
                    StockViewHelper.startCommonAct(42);
                }
                if (exchangeCode.equals("SZ-A")) {
                    StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_ashare_sz);
                    StockViewHelper.startCommonAct(43);
                }
            }
        });
        remarkTimeView = rootView.findViewById(R.id.remark_time);
        timeView = rootView.findViewById(com.qualevik.fidosdklib.R.id.time);
        remarkLayout = rootView.findViewById(R.id.remark);

        chartRemarkView = rootView.findViewById(R.id.chart_remark);

        currencyView = rootView.findViewById(R.id.currency);
        nominalView = rootView.findViewById(R.id.nominal);
        // Tapping the nominal copies it into the price, filling one lot if the quantity is zero,
        // then sets the spinner to manual.
        nominalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(nominalView.getText());
                priceSpinner.setSelect(0);
            }
        });
        arrowIcon = rootView.findViewById(R.id.arrow);
        changeView = rootView.findViewById(R.id.change);
        highView = rootView.findViewById(R.id.high);
        lowView = rootView.findViewById(R.id.low);
        openView = rootView.findViewById(R.id.open);
        closeView = rootView.findViewById(R.id.close);
        volumeView = rootView.findViewById(R.id.volume);
        turnoverView2 = rootView.findViewById(R.id.turnover);

        noOfView = rootView.findViewById(R.id.no_of);
        noOfLayout = rootView.findViewById(R.id.no_of_ll);
        noOfLayout.setVisibility(View.GONE);

        highLabel = rootView.findViewById(R.id.high_text);
        lowLabel = rootView.findViewById(R.id.low_text);
        closeLabel = rootView.findViewById(R.id.close_text);
        volumeLabel = rootView.findViewById(R.id.volume_text);
        turnoverView = rootView.findViewById(R.id.turnover_text);
        bidLabel = rootView.findViewById(R.id.bid_text);
        askLabel = rootView.findViewById(R.id.ask_text);
        bidPriceView = rootView.findViewById(R.id.bid_price);
        // Tapping the bid price copies it the same way as the nominal.
        bidPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(bidPriceView.getText());
                priceSpinner.setSelect(0);
            }
        });
        bidVolumeView = rootView.findViewById(R.id.bid_volume);
        askPriceView = rootView.findViewById(R.id.ask_price);
        // Tapping the ask price copies it the same way as the nominal.
        askPriceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(askPriceView.getText());
                priceSpinner.setSelect(0);
            }
        });
        askVolumeView = rootView.findViewById(R.id.ask_volume);

        dralaNixContainer = rootView.findViewById(R.id.small_chart_ly);
        dralaNixContainer.setVisibility(View.VISIBLE);
        updateChartHeight();

        // Created without its own pull-to-refresh and attached now only if a code already came
        // from arguments. Otherwise changeCode attaches it later.
        dralaNixFrag = QuoteDralaNixFrag.newInstance(true);
        dralaNixFrag.setNeedPullToRefresh(false, null);
        if (!StringUtil.isEmpty(stockCode)) {
            chartShown = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly, dralaNixFrag);
        }
    }

    // ── Plus/Minus Buttons ───────────────────────────────────

    public final void setupPlusMinusButtons() {
        // A non-zero buttonType swaps which layout views act as plus and minus. Labels and click
        // listeners are then set on both views, replacing any set by an earlier call.
        if (SettingHelper.buttonType == 0) {
            pricePlusView = rootView.findViewById(R.id.Btn_PricePlus);
            priceMinusView = rootView.findViewById(R.id.Btn_PriceMinus);
            qtyPlusView = rootView.findViewById(R.id.Btn_QtyPlus);
            qtyMinusView = rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            pricePlusView = rootView.findViewById(R.id.Btn_PriceMinus);
            priceMinusView = rootView.findViewById(R.id.Btn_PricePlus);
            qtyPlusView = rootView.findViewById(R.id.Btn_QtyMinus);
            qtyMinusView = rootView.findViewById(R.id.Btn_QtyPlus);
        }
        pricePlusView.setText("+");
        priceMinusView.setText("\u2014");
        qtyPlusView.setText("+");
        qtyMinusView.setText("\u2014");
        setupPriceUpButton();
        setupPriceDownButton();
        setupQtyUpButton();
        setupQtyDownButton();
    }

    // ══════════════════════════════════════════════════════════
    //  Lifecycle
    // ══════════════════════════════════════════════════════════

    @Override
    public boolean onBackPressed() {
        // Back first closes an open keypad and consumes the event.
        if (keyboard != null && keyboard.isShowing()) {
            closeKeyBoard();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read first and a pending theme snapshot then overrides them. The snapshot
        // is nulled so that only one fragment instance consumes it.
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (null != args) {
            readArguments(args);
        }
        if (null != pendingArgs) {
            readArguments(pendingArgs);
            pendingArgs = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the init calls matters: the ticket views must exist before initQuoteViews,
        // and applyInitialValues writes into fields and spinners that both earlier calls created.
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_ashare, container, false);
        contentLayout = rootView.findViewById(R.id.layout_ll);
        initTradeTicket();
        initQuoteViews();
        applyInitialValues();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Tears down the stream client if one is still running.
        super.onDestroy();
        if (ccogClient != null) {
            ccogClient.destroy();
            ccogClient = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses an open keypad or confirm dialog along with the view.
        super.onDestroyView();
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isVisible comes from the superclass. The listener was enabled under the same condition
        // in onResume.
        if (isVisible) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        // Restarts the stream for a visible, stream-backed code that has no client.
        // setupPlusMinusButtons runs again so a changed buttonType takes effect.
        if (getUserVisibleHint() && ccogClient == null && BsCcogCache.isCCOG(stockCode)) {
            startCcogClient();
        }
        if (orientationListener == null) {
            orientationListener = new OrientationChangeListener(AuxiliaryUtil.getGlobalContext());
        }
        if (isVisible) {
            orientationListener.enable();
        }
        super.onResume();
        setupPlusMinusButtons();
        updateChartHeight();
    }

    /**
     * toIntExact throws for values outside the int range, and the fallback then returns 100. A
     * normal value like 100L simply becomes 100.
     */
    public final int getLotSizeValue() {
        try {
            return Math.toIntExact(lotSize);
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        }
    }

    /**
     * Keys that are absent keep the current field values. A negative QTY is clamped to 0 and a
     * PRICE of 0 or less becomes 0, and STOCK_CODE also sets exchangeCode from its prefix.
     */
    public final void readArguments(Bundle bundle) {
        if (bundle.containsKey("BID_ASK")) {
            bidAsk = bundle.getString("BID_ASK");
        }
        if (bundle.containsKey("STOCK_CODE")) {
            stockCode = bundle.getString("STOCK_CODE");
            if (stockCode.startsWith("SH.")) {
                exchangeCode = "SH-A";
            }
            if (stockCode.startsWith("SZ.")) {
                exchangeCode = "SZ-A";
            }
        }
        if (bundle.containsKey("QTY")) {
            initialQty = Math.max(bundle.getInt("QTY"), 0);
        }
        if (bundle.containsKey("PRICE")) {
            initialPrice = (bundle.getDouble("PRICE") > 0) ? bundle.getDouble("PRICE") : 0;
        }
        if (bundle.containsKey("QUEUE_TYPE")) {
            queueType = bundle.getString("QUEUE_TYPE");
        }
        if (bundle.containsKey("REF_NO")) {
            refNo = bundle.getString("REF_NO");
        }
        if (bundle.containsKey("SRC")) {
            sourceType = bundle.getInt("SRC");
        }
        if (bundle.containsKey("Condition")) {
            condition = bundle.getString("Condition");
        }
        if (bundle.containsKey("ConditionPrice")) {
            conditionPrice = bundle.getString("ConditionPrice");
        }
    }

    /**
     * No-op without a client. sendRequest's thread calls it only once the client reports a
     * connection.
     */
    public final void registerCcogCode(String code) {
        if (ccogClient != null) {
            ccogClient.regCode(code);
        }
    }

    @Override
    public void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        if (!TextUtils.isEmpty(pendingCcogCode)) {
            unregisterCode(pendingCcogCode);
            pendingCcogCode = "";
        }
    }

    // ══════════════════════════════════════════════════════════
    //  API Requests
    // ══════════════════════════════════════════════════════════

    public final void sendNewOrder(String bidAsk, String code, String orderType, double price,
                                   int qty, String goodTillDate, String exchangeCode, String condition, String triggerPrice) {
        // Replies go to updateNewOrder, and network errors show the generic network message.
        TradeOrderRequests.sendAPINewOrder(
                this::updateNewOrder,
                error -> TradeUtil.showNetErrorMsg(),
                LoginUtil.getValue("sessionId"),
                bidAsk, code, orderType, price, qty, goodTillDate, exchangeCode, condition, triggerPrice);
    }

    /**
     * A null original order number is sent as an empty string. Replies go to updateModifyOrder.
     */
    public void sendAPIModifyOrderRequest(String origOrdNo, String ordNo, double price, int qty) {
        TradeOrderRequests.sendAPIModifyOrder(
                this::updateModifyOrder,
                error -> TradeUtil.showNetErrorMsg(),
                LoginUtil.getValue("sessionId"),
                origOrdNo != null ? origOrdNo : "", ordNo, price, qty);
    }

    /**
     * Rebuilds a new order from the current form rather than from dialog values, using the
     * sessionId stored at init. updateNewOrder's transfer prompt calls it on confirm.
     */
    public void sendAPINewOrderRequest() {
        String nBidAsk = bidAsk.equals("B") ? "B" : "S";
        String simpleOrdNo = stockCode.replace("SH.", "").replace("SZ.", "");
        String orderType = "PL";
        double d_price = getPriceNoFormat(priceEdit);
        int qty = getQty();
        String nGTD = goodTillDates[selectedGtdIndex];
        String nCondition = "";
        String nConditionPrice = "";
        if (null != criteriaSpinner && null != limitPriceEdit && criteriaSpinner.getSelectedItemPosition() != 0) {
            try {
                nCondition = getResources().getStringArray(R.array.OrdCriteriaArray_API)[criteriaSpinner.getSelectedItemPosition()];
                nConditionPrice = getPrice(limitPriceEdit) + "";
            } catch (Exception e) {
                Logger2.w(e, "sendAPINewOrderRequest get condition failed");
            }
        }

        TradeOrderRequests.sendAPINewOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                updateNewOrder(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorMsg();
            }
        }, sessionId, nBidAsk, simpleOrdNo, orderType, d_price, qty, nGTD, exchangeCode, nCondition, nConditionPrice);
    }

    // ══════════════════════════════════════════════════════════
    //  Network Requests
    // ══════════════════════════════════════════════════════════

    @Override
    public void sendRequest(boolean isCleanRequest) {
        // Without a code, the loader is hidden and no request is made.
        if (StringUtil.isEmpty(stockCode)) {
            setLoadingVisibility(false);
            return;
        }

        // Only non-clean requests register on the stream. The thread polls every 200 ms until the
        // client connects, then registers once, and it exits if the page is hidden, the client
        // becomes null or an exception occurs.
        if (!isCleanRequest && BsCcogCache.isCCOG(stockCode)) {
            pendingCcogCode = BsCcogCache.getBSCCOGCode(stockCode);
            new Thread() {
                @Override
                public void run() {
                    while (isVisible && ccogClient != null) {
                        try {
                            if (ccogClient.isConnected()) {
                                registerCcogCode(pendingCcogCode);
                                return;
                            }
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }.start();
        }

        // Connection icon / disclaimer
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stream-backed codes show the exchange icon and the RT labels, while other codes
                // hide the icon and show the DL labels.
                if (BsCcogCache.isCCOG(stockCode)) {
                    connectIcon.setVisibility(View.VISIBLE);
                    if (exchangeCode.equals("SH-A")) {
                        connectIcon.setImageResource(R.drawable.com_talrotia_hk_sh);
                    }
                    if (exchangeCode.equals("SZ-A")) {
                        connectIcon.setImageResource(R.drawable.com_talrotia_hk_sz);
                    }
                    setRTText();
                } else {
                    connectIcon.setVisibility(View.GONE);
                    setDLText();
                }
            }
        });

        // Quote streaming
        codes.clear();
        codes.add(stockCode);
        // Chart data is requested only after the chart fragment has been attached.
        if (dralaNixFrag != null && chartShown) {
            Context ctx = getContext();
            if (ctx != null) {
                dralaNixFrag.requestChartData(ctx, stockCode + "", ChartCommand.ReqTypeOfChart.Stock);
            }
        }
        // Each QuoteStruct updates lotInfo and is folded into one display map. A non-empty map is
        // posted as message 5555, so the views are updated in _refreshUI.
        DataRequests.requestAShareTradeStock(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {}

            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    HashMap<String, Object> dataMap = new HashMap<String, Object>();
                    for (QuoteStruct data : quoteQueue.getQueue()) {
                        // updateStockInfo runs before setReturnData has read key 84 from the same
                        // struct. setReturnData then sets lotInfo's lot size again, so the newest
                        // value wins.
                        updateStockInfo(data.getCode(), data.getFieldValueMap());
                        setReturnData(data.getFieldValueMap(), dataMap);
                        if (dralaNixFrag != null && chartShown) {
                            // Structs carrying key 49 are also forwarded to the chart fragment.
                            if (data.getFieldValueMap().containsKey("49")) {
                                dralaNixFrag.handleClose(data.getCode(), data.getFieldValueMap());
                            }
                        }
                    }

                    if (dataMap.size() > 0) {
                        Message quoteMsg = Message.obtain();
                        quoteMsg.what = 5555;
                        quoteMsg.obj = dataMap;
                        mHandler.sendMessage(quoteMsg);
                    }
                }
            }

            @Override
            public void handleTime(String[] strings) {
                // The refresh-time remark is shown only for codes that are not stream-backed.
                // setRTText sets the time text for the others.
                if (!BsCcogCache.isCCOG(stockCode)) {
                    remarkTimeView.setVisibility(View.VISIBLE);
                    remarkTimeView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
                    timeView.setVisibility(View.VISIBLE);
                    // Any code not starting with "SH" is timed as "SZ".
                    timeView.setText(QuoteUtils.getAllRefreshTime(strings, !stockCode.startsWith("SH") ? "SZ" : "SH"));
                    remarkLayout.setVisibility(View.VISIBLE);
                }
            }

        }, QuoteUtils.convertToString(codes));
    }

    /**
     * Must be called before onCreateView, since the views read sourceType while they are built.
     */
    public void setBundleFromSrc(int src) {
        sourceType = src;
    }

    /**
     * Labels for the delayed quote set. Since the remark visibility changes the space left for the
     * chart, its height is recomputed.
     */
    public void setDLText() {
        chartRemarkView.setVisibility(View.GONE);
        currencyView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_DL));
        updateChartHeight();
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_short));
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_short));
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short));
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_short));
        turnoverView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover_short));
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_bid));
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ask));
        currencyView.setTextColor(quoteTextColor);
        highLabel.setTextColor(quoteTextColor);
        lowLabel.setTextColor(quoteTextColor);
        closeLabel.setTextColor(quoteTextColor);
        volumeLabel.setTextColor(quoteTextColor);
        turnoverView.setTextColor(quoteTextColor);
        bidLabel.setTextColor(Color.WHITE);
        askLabel.setTextColor(Color.WHITE);
    }

    /**
     * Copies a non-empty price into the price field. If a lot size is known and the quantity
     * parses to zero, whether empty or "0", one lot is filled in, e.g. "100" for lot 100.
     */
    public void setPriceWithLot(String price) {
        if (null != priceEdit && !TextUtils.isEmpty(price)) {
            setTextAndCursor(priceEdit, price);
        }

        if (lotInfo != null && lotInfo.getLotSize() != 0 && qtyEdit != null) {
            double qtyF = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0.0);
            if (0 == qtyF) {
                setTextAndCursor(qtyEdit, qtyFormat.format(lotInfo.getLotSize()));
                updateTotalMoney();
            }
        }
    }

    /**
     * Labels and tip for the real-time stream. The chart height is recomputed after the remark is
     * shown.
     */
    public void setRTText() {
        chartRemarkView.setVisibility(View.VISIBLE);
        remarkTimeView.setVisibility(View.VISIBLE);
        timeView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_ccog));
        remarkLayout.setVisibility(View.VISIBLE);
        currencyView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_RT));
        updateChartHeight();
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_shortRT));
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_shortRT));
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_shortRT));
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_shortRT));
        turnoverView.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover_shortRT));
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_bidRT));
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_askRT));
    }

    /**
     * Updates spread, decimals, priceFormat and lot size from keys 86 and 84, then copies or
     * formats display keys into output. A key 84 value that is not a Long is logged and the
     * previous lotSize kept.
     */
    public void setReturnData(Map<String, Object> input, Map<String, Object> output) {
        if (input.containsKey("86") && null != input.get("86")) {
            String spreadText = (String) input.get("86");
            spread = StringUtil.getMaximumAShareSpread(spreadText);
            spreadDigits = StringUtil.getMaximumSpreadDigit(spreadText);
            priceFormat = new DecimalFormat(StringUtil.createDecimalFormatString(spreadDigits));
        }
        if (input.containsKey("84") && (null != input.get("84"))) {
            try {
                lotSize = (Long) input.get("84");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != lotInfo) {
            lotInfo.setLotSize(getLotSizeValue());
        }
        // Name parts pass through unchanged. updateQuoteFields combines them into the name.
        if (input.containsKey("2") || input.containsKey("3") || input.containsKey("4")) {
            if (input.containsKey("2")) {
                output.put("2", input.get("2"));
            }
            if (input.containsKey("3")) {
                output.put("3", input.get("3"));
            }
            if (input.containsKey("4")) {
                output.put("4", input.get("4"));
            }
        }
        if (input.containsKey("85")) {
            String currency = QuoteUtils.getCurrencyFromMap(input, "85");
            // A non-empty currency gets a trailing space so it can sit before a number.
            output.put("85", (!TextUtils.isEmpty(currency)) ? currency + " " : currency);
        }
        if (input.containsKey("34")) {
            output.put("34", StringUtil.formatStockNominal(input.get("34"), 3));
        }
        if (input.containsKey("40")) {
            output.put("40", StringUtil.formateChg(input.get("40"), 3, true));
        }
        if (input.containsKey("36")) {
            output.put("36", StringUtil.formatChgPer(input.get("36"), 2, true));
        }
        if (input.containsKey("41")) {
            output.put("41", StringUtil.formatStockNominal(input.get("41"), 3));
        }
        if (input.containsKey("42")) {
            output.put("42", StringUtil.formatStockNominal(input.get("42"), 3));
        }
        if (input.containsKey("54")) {
            output.put("54", StringUtil.formatStockNominal(input.get("54"), 3));
        }
        if (input.containsKey("49")) {
            output.put("49", StringUtil.formatStockNominal(input.get("49"), 3));
        }
        if (input.containsKey("37")) {
            // Keys 37 and 38 are cast to Long and shortened by formatToKBM with 2 decimals. A null
            // value becomes an empty string.
            output.put("37", (input.get("37") == null) ? "" : StringUtil.formatToKBM((Long) input.get("37"), 2));
        }
        if (input.containsKey("38")) {
            output.put("38", (input.get("38") == null) ? "" : StringUtil.formatToKBM((Long) input.get("38"), 2));
        }
        if (input.containsKey("39")) {
            output.put("39", (input.get("39") == null) ? "" : input.get("39").toString());
        }
        if (input.containsKey("87")
                && (null != input.get("87"))
                && (input.get("87") instanceof BidAskPercent)) {
            output.put("87", (BidAskPercent) input.get("87"));
        }
        if (input.containsKey("318")
                && null != input.get("318")
                && input.get("318") instanceof OrderBookMap) {
            // Only level 0 of the incoming book is merged. The empty "318" entry tells
            // updateQuoteView to redraw bid and ask from depthMap.
            OrderBookMap depth = (OrderBookMap) input.get("318");
            if (depth.containKey(Integer.valueOf(0)))
                mergeDepthEntry(0, depth.getStruct(Integer.valueOf(0)));
            output.put("318", "");
        }
    }

    /**
     * Maps stream keys to display keys: 1 to 34, 3 to 49, 5 to 41, 6 to 42, 7 to 38, 8 to 37, 11
     * to 53 and 12 to 52. Prices that are not positive are dropped.
     */
    public void setTCPData(HashMap<String, String> data) {
        HashMap<String, Object> recdataMap = new HashMap<String, Object>();
        if (data.containsKey("1")) {
            tcpNominal = QuoteUtils.checkData(data.get("1"));
            if (tcpNominal > 0) {
                recdataMap.put("34", StringUtil.formatStockNominal(tcpNominal, 3));
            }
        }
        if (data.containsKey("3")) {
            tcpReferencePrice = QuoteUtils.checkData(data.get("3"));
            if (tcpReferencePrice > 0) {
                recdataMap.put("49", StringUtil.formatStockNominal(tcpReferencePrice, 3));
            }
        }
        if (data.containsKey("5")) {
            double tcpHigh = QuoteUtils.checkData(data.get("5"));
            if (tcpHigh > 0) {
                recdataMap.put("41", StringUtil.formatStockNominal(tcpHigh, 3));
            }
        }
        if (data.containsKey("6")) {
            double tcpLow = QuoteUtils.checkData(data.get("6"));
            if (tcpLow > 0) {
                recdataMap.put("42", StringUtil.formatStockNominal(tcpLow, 3));
            }
        }
        if (data.containsKey("7")) {
            recdataMap.put("38", (data.get("7") == null) ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(data.get("7")), 2));
        }
        if (data.containsKey("8")) {
            recdataMap.put("37", (data.get("8") == null) ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(data.get("8")), 2));
        }
        if (data.containsKey("11")) {
            double nominal = QuoteUtils.checkData(data.get("11"));
            if (nominal > 0) {
                recdataMap.put("53", StringUtil.formatStockNominal(nominal, 3));
            }
        }
        if (data.containsKey("12")) {
            double refPrice = QuoteUtils.checkData(data.get("12"));
            if (refPrice > 0) {
                recdataMap.put("52", StringUtil.formatStockNominal(refPrice, 3));
            }
        }
        // Change is computed from the kept TCP values, e.g. nominal 10.52 and reference 10.40 give
        // a change of 0.12 and a percentage of 0.12 × 100 / 10.40 ≈ 1.15.
        if (recdataMap.containsKey("34") || recdataMap.containsKey("49")) {
            if (tcpNominal > 0 && tcpReferencePrice > 0) {
                recdataMap.put("40", StringUtil.formateChg(tcpNominal - tcpReferencePrice, 3, true));
                recdataMap.put("36", StringUtil.formatChgPer(Double.valueOf(((tcpNominal - tcpReferencePrice) * 100) / (tcpReferencePrice)), 2, true));
            }
        }
        if (data.containsKey("11")
                || data.containsKey("12")
                || data.containsKey("24")
                || data.containsKey("25")) {
            // single depth level from TCP
            OrderBookLevel level = new OrderBookLevel();
            level.setSpreadNo(0);
            Double volume;
            double price;
            String plain;

            // Prices that are not positive are left unset on the level, so mergeDepthEntry keeps
            // the earlier bid or ask price.
            price = QuoteUtils.checkData(data.get("11"));
            if (price > 0.0) {
                level.setBidPrice(StringUtil.formatStockNominal(price, 3));
            }
            price = QuoteUtils.checkData(data.get("12"));
            if (price > 0.0) {
                level.setAskPrice(StringUtil.formatStockNominal(price, 3));
            }
            // The numeric volume is set only when formatKMBToDouble returns a value. The raw text
            // goes into the plain field that the volume views show.
            volume = StringUtil.formatKMBToDouble(data.get("24"));
            if (volume != null) {
                level.setBidVolume(volume.longValue() + "");
            }
            plain = data.get("24");
            if (plain != null) {
                level.setBidVolumePlain(plain);
            }
            volume = StringUtil.formatKMBToDouble(data.get("25"));
            if (volume != null) {
                level.setAskVolume(volume.longValue() + "");
            }
            plain = data.get("25");
            if (plain != null) {
                level.setAskVolumePlain(plain);
            }

            mergeDepthEntry(0, level);
            recdataMap.put("318", "");
        }
        // Called even when the map is empty, in which case updateQuoteView changes nothing.
        updateQuoteView(recdataMap);
    }

    // ══════════════════════════════════════════════════════════
    //  User Visible Hint
    // ══════════════════════════════════════════════════════════

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hiding the page closes the keypad before the stream and orientation listener are
        // stopped.
        if (!isVisibleToUser) {
            closeKeyBoard();
        }

        if (orientationListener == null) {
            orientationListener = new OrientationChangeListener(AuxiliaryUtil.getGlobalContext());
        }

        if (isVisibleToUser) {
            // When the page becomes visible it enables refresh, publishes its code to
            // StockViewHelper and hides the side bar.
            setRefreshVisibility(true);
            StockViewHelper.currentCode = stockCode;
            orientationListener.enable();
            CommonUtils.hideSideBar();
        } else {
            orientationListener.disable();
        }

        // The client is started when the page becomes visible with a CCOG code and none runs yet.
        // Any other change destroys it, so no stream runs for a hidden page.
        if (isVisibleToUser && BsCcogCache.isCCOG(stockCode)) {
            if (ccogClient == null) {
                startCcogClient();
            }
        } else {
            if (ccogClient != null) {
                ccogClient.destroy();
                ccogClient = null;
            }
        }

        // The superclass is told last, after this fragment's own state has been switched.
        super.setUserVisibleHint(isVisibleToUser);
    }

    // ══════════════════════════════════════════════════════════
    //  Private Helpers
    // ══════════════════════════════════════════════════════════

    public final void applyInitialValues() {
        // Zero values from arguments leave the fields empty, so the quote path can fill them
        // instead.
        if (initialPrice != 0.0) {
            setTextAndCursor(priceEdit, priceFormat.format(initialPrice));
        }
        if (initialQty != 0) {
            setTextAndCursor(qtyEdit, qtyFormat.format(initialQty));
        }
        // Both fields lose focus so no keypad opens at start. The price blur handler still runs.
        priceEdit.clearFocus();
        qtyEdit.clearFocus();
        // "UT" selects criteria 1 and "DT" selects 2, each with the trigger text. Any other
        // non-empty pair leaves the spinner as it is, and an empty condition or price selects
        // index 0.
        if (!TradeUtil.isEmpty(condition) && !TradeUtil.isEmpty(conditionPrice)) {
            if ("UT".equals(condition)) {
                criteriaSpinner.setSelect(1);
                limitPriceEdit.setText(conditionPrice);
            }
            if ("DT".equals(condition)) {
                criteriaSpinner.setSelect(2);
                limitPriceEdit.setText(conditionPrice);
            }
        } else {
            criteriaSpinner.setSelect(0);
        }
    }

    /**
     * Only the name, open and count views are set here. updateQuoteView handles the rest.
     */
    public final void updateQuoteFields(Map<String, Object> data) {
        if (data.containsKey("2") || data.containsKey("3") || data.containsKey("4")) {
            String codeName = CommonUtils.processCodeName(data.get("2"), data.get("3"), data.get("4"));
            nameView.setText(codeName);
        }
        if (data.containsKey("54")) {
            openView.setText(data.get("54").toString());
        }
        if (data.containsKey("39")) {
            noOfView.setText(data.get("39").toString());
        }
    }

    /**
     * A frequency-ignore reply is rewritten as an error JSON with RTN00001. The raw reply
     * "RTN00001" keeps the defaults: code RTN00001 and refNum from refNo.
     */
    public void updateModifyOrder(String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }

        Resources resources = rootView.getResources();
        String returnCode;
        String refNum;
        String errorMsg = "";
        returnCode = "RTN00001";
        refNum = refNo;

        // JSON replies need both returnCode and refNum, otherwise RTN00002; errorCode is taken
        // when returnCode is absent. Delimited replies give the code in field 0 and the reference
        // in field 1.
        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map map = TradeUtil.getJSONData(response);
                if (map.containsKey("returnCode")) {
                    if (map.containsKey("refNum")) {
                        returnCode = (String) map.get("returnCode");
                        refNum = (String) map.get("refNum");
                    } else {
                        returnCode = "RTN00002";
                    }
                } else if (map.containsKey("errorCode")) {
                    returnCode = (String) map.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
                errorMsg = (String) ((map.containsKey("errorMessage")) ? map.get("errorMessage") : "");
            } else {
                String[] params = TradeUtil.getDELIMData(response);
                if (params.length == 1) {
                    returnCode = params[0];
                } else {
                    returnCode = params[0];
                    refNum = params[1];
                }
            }
        }

        resultCode = returnCode;
        String title;
        // Success clears the message. Failures decode unicode escapes and fall back to the mapped
        // text for the code when the reply carries no message.
        if (returnCode.equals("RTN00000")) {
            title = resources.getText(R.string.modOrd_change_success).toString();
            errorMsg = "";
        } else {
            title = resources.getText(R.string.modOrd_change_fail).toString();
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception e) {}

            if (TradeUtil.isEmpty(errorMsg)) {
                errorMsg = TalroTiaGatewayReturnCodeMapping.getString(resources, returnCode);
            }
        }

        if (null != refNum && returnCode.equals("RTN00000")) {
            errorMsg += resources.getText(R.string.OrdTicket_RefNo) + ": " + refNum;
        }

        // RTN00003 shows the session-expired message. Any other code opens a result dialog, and
        // confirming a success finishes the activity.
        if (returnCode.equals("RTN00003")) {
            TradeUtil.showSessionExpiredMsg();
        } else {
            TradeMsgDialog msgDialog = new TradeMsgDialog(0);
            msgDialog.setTitle(title);
            TradeUtil.dismissProgressDialog();

            msgDialog.showMsg(errorMsg);
            msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (resultCode.equals("RTN00000")) {
                        Activity act = getActivity();
                        if (act != null) act.finish();
                    }
                }
            });
        }
    }

    /**
     * Parses like updateModifyOrder but starts with an empty refNum. A delimited reply with more
     * than two fields gives RTN00002, and JSON replies may also carry dtdcStockCode and
     * transferRequest.
     */
    public void updateNewOrder(String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }

        Resources resources = AuxiliaryUtil.getGlobalResources();
        String returnCode = "RTN00001";
        String errorMsg = "";
        String refNum = "";
        String dtdcStockCode = "";

        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map map = TradeUtil.getJSONData(response);
                if (map.containsKey("returnCode")) {
                    if (map.containsKey("refNum")) {
                        returnCode = (String) map.get("returnCode");
                        refNum = (String) map.get("refNum");
                    } else {
                        returnCode = "RTN00002";
                    }
                    if (map.containsKey("dtdcStockCode")) {
                        dtdcStockCode = (String) map.get("dtdcStockCode");
                    }
                    // transfer required info
                    if (map.containsKey("transferRequest")) {
                        transferRequest = (String) map.get("transferRequest");
                    }
                } else if (map.containsKey("errorCode")) {
                    returnCode = (String) map.get("errorCode");
                } else {
                    returnCode = "RTN00002";
                }
                errorMsg = (String) ((map.containsKey("errorMessage")) ? map.get("errorMessage") : "");
            } else {
                String[] params = TradeUtil.getDELIMData(response);
                if (params.length == 1) {
                    returnCode = params[0];
                } else if (params.length == 2) {
                    returnCode = params[0];
                    refNum = params[1];
                } else {
                    returnCode = "RTN00002";
                }
            }
        }

        resultCode = returnCode;

        if ("RTN00221".equals(returnCode)) {
            // Trailing zeros of a decimal are trimmed, then a dangling dot. Example: "200.00" becomes "200."
            // and then "200", and "1500.50" becomes "1500.5".
            String description = transferRequest.contains(".")
                    ? transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "") : transferRequest;
            // The resource text holds the literal words transferRequest, dtdcStockCode and
            // stockCode as placeholders. The code is formatted to 6 digits, and every slash
            // becomes a space.
            String dtdcagreePromptMsg = resources.getString(R.string.dtdcagree_prompt_msg)
                    .replace("transferRequest", description)
                    .replace("dtdcStockCode", dtdcStockCode)
                    .replace("stockCode", TradeUtil.formatCode(stockCode, 6))
                    .replaceAll("/", " ");

            // Confirming re-sends the order from the current form with transferRequest still set,
            // while cancelling resets it to "0". The early return skips the normal result dialog.
            TradeMsgDialog msgDialog = new TradeMsgDialog(1);
            msgDialog.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
            TradeUtil.dismissProgressDialog();
            msgDialog.showMsg(dtdcagreePromptMsg);
            msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    TradeOrderRequests.clickNewOrderButtonHandle();
                    TradeUtil.showProgressDialog();
                    sendAPINewOrderRequest();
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

        // Any other reply ends the transfer round, so the next order starts without a transfer
        // value.
        transferRequest = "0";
        String title;
        String promptMsg = "";

        if (returnCode.equals("RTN00000")) {
            promptMsg = "";
            title = resources.getText(R.string.new_order_success).toString();
        } else {
            title = resources.getText(R.string.new_order_remind).toString();
            Logger2.w("updateNewOrder failed %s", response);
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception e) {}

            promptMsg = TradeUtil.isEmpty(errorMsg) ? TalroTiaGatewayReturnCodeMapping.getString(resources, returnCode) : errorMsg;
            promptMsg = TradeUtil.turnNewline(promptMsg);
        }

        // A non-empty reference is appended to the message, e.g. the RefNo label, " : " and the
        // reference.
        promptMsg += ((refNum.equals("")) ? "" : resources.getText(R.string.OrdTicket_RefNo) + " : " + refNum);
        String finalPromptMsg = promptMsg;
        TradeMsgDialog msgDialog = new TradeMsgDialog(0);
        msgDialog.setTitle(title);
        TradeUtil.dismissProgressDialog();
        msgDialog.showMsg(finalPromptMsg);
        // RTN00003 logs out on confirm. Success clears the form and spinners, then opens today's
        // orders for sourceType 0 or 2001, or finishes the activity for 2004.
        msgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                if (resultCode.equals("RTN00003")) {
                    AppFacade.goToLogout();
                }
                if (resultCode.equals("RTN00000")) {
                    priceEdit.setText("");
                    qtyEdit.setText("");
                    totalMoneyView.setText("");
                    priceNeedsInit = true;
                    initialPrice = 0.0;
                    initialQty = 0;
                    priceSpinner.setSelect(0);
                    criteriaSpinner.setSelect(0);
                    selectFieldText();
                    if (sourceType == 0) {
                        BaseLibFragment fragment = CommonUtils.mainFragment;
                        if (fragment instanceof TradeMainFragment) {
                            fragment.changeMenu(2);
                            ((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }

                    if (sourceType == 2004) {
                        Activity act = getActivity();
                        if (act != null) act.finish();
                    }
                    if (sourceType == 2001) {
                        BaseLibFragment fragment = CommonUtils.mainFragment;
                        if (fragment instanceof TradeRestorableFragment) {
                            fragment.changeMenu(2);
                            ((TradeRestorableFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lot size comes from the field already stored, not from this map. A non-empty currency gets a
     * trailing space, as in setReturnData.
     */
    public void updateStockInfo(String stock_code, Map<String, Object> dataMap) {
        if (null != lotInfo) {
            lotInfo.setStockCode(stock_code);
            lotInfo.setLotSize(getLotSizeValue());
            if (dataMap.containsKey("85")) {
                String currency = QuoteUtils.getCurrencyFromMap(dataMap, "85");
                currency = (!TextUtils.isEmpty(currency)) ? currency + " " : currency;
                lotInfo.setCurrency(currency);
            }
        }
    }

    /**
     * Checks qty, then price, then limit, and acts on the first focused field. When
     * MarketCodes.enabled is set the text is selected, otherwise the caret moves to the end.
     */
    public final void selectFieldText() {
        if (MarketCodes.enabled) {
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
     * An empty code fails without a toast. The price must parse above 0 and the quantity above 0,
     * and the quantity check may rewrite an empty field to "0".
     */
    public boolean validation() {
        if (stockCode.equals(""))
            return false;
        if (getPrice(priceEdit) <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return false;
        }
        if (getQty() <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }
        return true;
    }

    /**
     * Caret goes to the end. Because every programmatic write passes through here, the total stays
     * in step with the inputs.
     */
    public final void setTextAndCursor(EditText editText, String text) {
        int length = text.length();
        editText.setText(text);
        editText.setSelection(length, length);
        updateTotalMoney();
    }

    /**
     * Parses both inputs without commas, e.g. "10.50" and "1,000" give 10500, shown as "CNY "
     * followed by TradeUtil's formatting. Empty inputs clear the total.
     */
    public final void updateTotalMoney() {
        if (null == priceEdit || null == qtyEdit || null == totalMoneyView) {
            return;
        }
        if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
            totalMoneyView.setText("");
            return;
        }

        double priceValue = TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0.0);
        double qtyValue = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0.0);
        String total = TradeUtil.getFormattedAmountMoney(priceValue * qtyValue);
        totalMoneyView.setText("CNY " + total);
    }

    public final void updateQuoteView(HashMap<String, Object> data) {
        String returnStr = "";
        // The reference is set before the nominal is handled, so colour and nominal text use the
        // value from the same update.
        if (data.containsKey("49")) {
            referencePrice = data.get("49").toString();
            closeView.setText((data.get("49") == null) ? "" : data.get("49").toString());
        }
        if (data.containsKey("34")) {
            String nominal = data.get("34").toString();
            if (QuoteAnimations.checkNeedAnimation(nominalView.getText(), nominal)) {
                QuoteAnimations.startStreamingFieldAnimation(nominalView);
            }
            nominalView.setText(QuoteUtils.getNominalText(nominal, referencePrice));
            // The first non-empty nominal fills the price once, unless an initial price was given.
            // The keypad is given the same nominal as its base.
            if (priceEdit != null && !TextUtils.isEmpty(QuoteUtils.getNominalText(nominal, referencePrice)) && initialPrice == 0.0 && priceNeedsInit) {
                priceNeedsInit = false;
                if (null != keyboard) {
                    keyboard.setNominal(TradeUtil.parseDouble(nominalView.getText(), 0.0));
                }
                setTextAndCursor(priceEdit, QuoteUtils.getNominalText(nominal, referencePrice));
                updateTotalMoney();
            }
            // Change and percentage are drawn here only when key 40 arrives together with key 34.
            // The colour and arrow follow the sign of the change text.
            if (data.containsKey("40")) {
                changeText = data.get("40").toString();
                returnStr = data.containsKey("36") ? data.get("36").toString() : "";
                returnStr = TextUtils.isEmpty(returnStr) ? changeText : String.format("%s%s", changeText, returnStr);
                if (null != changeView) {
                    changeView.setText(returnStr);
                }

                // The array holds a colour int, a drawable and a visibility value, read by those
                // casts in that order.
                Object[] array = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, changeText);
                if (null != nominalView) {
                    nominalView.setTextColor(((Integer) array[0]).intValue());
                }
                if (null != changeView) {
                    changeView.setTextColor(((Integer) array[0]).intValue());
                }
                if (null != arrowIcon) {
                    CommonUtils.reSizeView(arrowIcon, -2, 8);
                    arrowIcon.setImageDrawable((Drawable) array[1]);
                    arrowIcon.setVisibility(((Integer) array[2]).intValue());
                }
            }
            // Nominal mode keeps the price field following every new nominal.
            if (priceSpinner.getSelectedItemPosition() == 1) {
                setPriceWithLot(nominalView.getText());
            }
        }

        if (data.containsKey("41"))
            highView.setText(data.get("41").toString());
        if (data.containsKey("42"))
            lowView.setText(data.get("42").toString());
        // A percentage arriving on its own is shown after the last stored change text.
        if (data.containsKey("36")) {
            returnStr = data.get("36").toString();
            returnStr = TextUtils.isEmpty(returnStr) ? changeText : String.format("%s%s", changeText, returnStr);
            if (null != changeView) {
                changeView.setText(returnStr);
            }
        }
        if (data.containsKey("49")) {
            referencePrice = data.get("49").toString();
            closeView.setText((data.get("49") == null) ? "" : data.get("49").toString());
        }
        if (data.containsKey("37"))
            turnoverView2.setText(data.get("37").toString());
        if (data.containsKey("38"))
            volumeView.setText(data.get("38").toString());

        if (data.containsKey("318") && depthMap.get(0) != null) {
            // Only depth level 0 is ever merged into depthMap, by setReturnData and setTCPData.
            // Key "318" may come before any level 0 has been merged, so an absent level 0 is skipped.
            OrderBookLevel level0 = depthMap.get(0);
            // Bid and ask are formatted to 3 decimals and coloured against the reference. Bid or
            // ask spinner modes copy the new price into the ticket.
            String temp = StringUtil.formatStockNominal(level0.getBidPrice(), 3);
            bidPriceView.setText(temp);
            if (priceSpinner.getSelectedItemPosition() == 2) {
                setPriceWithLot(bidPriceView.getText());
            }
            bidPriceView.setTextColor(getPriceColor(temp, StringUtil.parseDouble(referencePrice)));
            bidVolumeView.setText(level0.getBidVolumePlain());
            temp = StringUtil.formatStockNominal(level0.getAskPrice(), 3);
            askPriceView.setText(temp);
            if (priceSpinner.getSelectedItemPosition() == 3) {
                setPriceWithLot(askPriceView.getText());
            }
            askPriceView.setTextColor(getPriceColor(temp, StringUtil.parseDouble(referencePrice)));
            askVolumeView.setText(level0.getAskVolumePlain());
        }

    }

    /**
     * Shared by both order buttons. The side is stored, focus and keypad are cleared so typed
     * values settle, then validation gates the confirm dialog.
     */
    public class SideClickListener implements View.OnClickListener {
        public String side;

        public SideClickListener(String side) {
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            // The side is stored before validation, so a failed check still leaves the chosen side
            // in bidAsk.
            bidAsk = side;
            closeKeyBoard();
            View itemView = rootView.findFocus();
            if (null != itemView) itemView.clearFocus();

            if (!validation())
                return;
            if (confirmDialog != null && confirmDialog.isShowing())
                return;
            displayConfirmDialog();
        }
    }

    /**
     * Mode 1 is for prices and mode 2 for quantity, passed through to openKeyboard.
     */
    public class InputTouchListener implements View.OnTouchListener {
        public int mode;

        public InputTouchListener(int mode) {
            this.mode = mode;
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // The input type is cleared for the duration of the native handler, so the touch
            // places the caret without raising the system keyboard. Returning true consumes the
            // event.
            EditText edittext = (EditText) v;
            int inType = edittext.getInputType(); // backup the input type
            edittext.setInputType(InputType.TYPE_NULL); // disable soft input
            edittext.onTouchEvent(event); // call native handler
            edittext.setInputType(inType); // restore input type
            v.requestFocus();
            // Touching a price field switches the price spinner back to manual.
            if (mode == 1) {
                priceSpinner.setSelect(0);
            }
            openKeyboard((EditText) v, mode);
            return true;
        }
    }

    // ══════════════════════════════════════════════════════════
    //  Custom keyboard
    // ══════════════════════════════════════════════════════════

    public final void openKeyboard(EditText e, int mode) {
        // Blocks pull-to-refresh and spinner clicks while the keypad is up. closeKeyBoard restores
        // both.
        if (keyboard != null) {
            if (swipe != null)
                swipe.setPullable(false);
            if (priceSpinner != null)
                priceSpinner.setBlockClick(true);
            // Content height left below the visible part of the scroll view, computed as
            // contentLayout height minus scroll view height minus scroll offset.
            int swipeHeight = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
            keyboard.showKeyboard(e, mode, 1, spread, spreadDigits, lotInfo.getLotSize());
            // After 300 ms the keypad has been measured. Padding is keypad height plus
            // swipeHeight, minus menuWidth when sourceType is 0; e.g. 600 + 100 − 150 = 550 gives
            // top −550 and bottom 550.
            mainHandler.postDelayed(() -> {
                if (keyboard != null && keyboard.isShowing()) {
                    int height = keyboard.getMeasuredHeight();
                    float total = height + swipeHeight;
                    int padding = (int) (sourceType == 0 ? (total - CommonUtils.menuWidth) : total);
                    contentLayout.setPadding(0, padding * -1, 0, padding);
                }
            }, 300);
        }
    }
}
