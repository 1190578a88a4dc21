/*
 * Drives an order ticket for SH/SZ shares. It loads a quote snapshot through DataRequests or, for
 * codes that BsCcogCache reports as CCOG, a TCP stream, then shows last price, change, range and
 * best bid/ask. The user fills price and quantity with a custom numeric keyboard, step buttons or
 * by tapping quote values. Both quote paths turn their data into one map keyed by numeric field
 * ids, and updateQuoteFields renders that map. The snapshot's lot size and price tick drive the
 * steppers and the keyboard. A buy or sell tap validates the input, opens a confirm dialog and
 * sends a new or modify order, and the response is parsed into a result dialog.
 */
package app.trade.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.dorravio.android.talrotia.screen.quote.parts.chart.QuoteDralaNixFrag;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeConstants;
import com.dorravio.android.talrotia.screen.trade.TradeFragment;
import com.dorravio.android.talrotia.screen.trade.TradeMainFragment;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.util.CodeSearchLauncher;
import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StreamingAnimationUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.quote.DataRequests;
import app.core.AppFacade;
import app.core.StatusBarUtil;
import app.futures.data.BidAskPercent;
import app.futures.data.OrderBookLevel;
import app.futures.data.OrderBookMap;
import app.tcp.TcpSessionManager;

import app.stock.StockInfo;

import logging.Logger;

import app.sensor.OrientationListener;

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
 * The numeric keyboard created in bindInputListeners receives this fragment as its callback, which
 * is how keyboardCallback and calTotalMoNey get invoked.
 */
public class OrderTicketFragment2 extends RefreshContentFragment implements OrderKeyboard.Callback2 {
    /**
     * Bid/Ask String
     */
    protected String bidAsk = "B";

    /**
     * Static, so it outlives the instance during a theme-driven recreation.
     * configChangeByThemeSavaData fills it, and onCreate reads it once and then clears it to null.
     */
    private static Bundle pendingArgs;
    protected String sessionId = null;
    /**
     * Shared between the response parsers and the confirm listeners of their dialogs. The
     * listeners read it later, so it must keep the result of the last response.
     */
    protected String orderResult = "";
    protected StockInfo stockInfo = new StockInfo();

    private View rootView;
    protected EditText priceInput, limitPriceEdit;
    protected EditText qtyInput;
    protected TransTextView totalMoneyText, lotWithMoneyText;
    private TransTextView orderPriceText;
    private SpinnerPopup priceOrderSpinner;
    protected TextView bidButton, askButton;
    private TransTextView goodTillText;
    private TransTextView orderTypeText;
    /**
     * After initTradeTicket, goodTillDisplay and goodTillValues point at the same array, and
     * goodTillValues[goodTillIndex] is the expiry sent with the order.
     */
    protected String[] goodTillDisplay;
    private SpinnerPopup criteriaSpinner;
    private OrderKeyboard numericKeyboard = null;
    protected int goodTillIndex = 0;
    private String[] goodTillValues = null;

    private PlaceOrderConfirmDialog confirmDialog;
    private WebLinkDialog helpDialog = null;
    View noOfLayout;
    ImageView arrowImage;
    private TextView codeText, codeNameText;
    private LinearLayout remarkLayout;
    int highlightColor;
    private TransTextView timeText, chartRemarkText;
    LinearLayout layoutRoot;
    private MyScrollView scrollView;
    private TransTextView nominalText, currencyText;
    private TransTextView changeText, highText, lowText, openText, closeText, volumeText, turnoverText;
    private TransTextView noOfText;
    private TransTextView highLabel, lowLabel, closeLabel, volumeLabel, turnoverLabel, bidLabel, askLabel;
    int labelColor, neutralColor;
    private TransTextView bidPriceText, askPriceText, bidVolumeText, askVolumeText;
    /**
     * Starts at two decimals with HALF_UP, so 0.125 formats as "0.13". setReturnData replaces it
     * with a format sized to the instrument's spread digits.
     */
    private NumberFormat priceFormat = createFormat("#,###,##0.00");
    private NumberFormat qtyFormat = new DecimalFormat("#,###,###");
    protected String stockCode = "";
    public QuoteDralaNixFrag dralaNix;
    protected TransTextView priceMinusButton, pricePlusButton;
    protected TransTextView qtyMinusButton, qtyPlusButton;
    private TransTextView remarkTimeText;
    ImageView connectIcon;
    FrameLayout dralaNixLayout;
    private boolean chartShown = false;
    private TcpSessionManager tcpClient;
    private OrientationEventListener orientationListener;
    /**
     * Order book levels keyed by spread number. Only level 0 is written and read in this class.
     */
    private Map<Integer, OrderBookLevel> quoteBookMap = new HashMap<>();
    /**
     * Kept between TCP packets so that change and change percent can still be computed when a
     * packet carries only the last price or only the close.
     */
    double latestNominal, previousCloseTcp;
    String previousClose;
    private double price = 0;
    private int qty = 0;
    /**
     * Not used to build the order. It is only carried through pendingArgs across recreation.
     */
    private String queueType = "L";
    /**
     * Selects the host behaviour. 2004 is modify mode, because it sets setModify(true), locks the
     * code and the criteria and hides the other side's button. 0 and 2001 decide where the user is
     * sent after a successful new order.
     */
    private int source = 0;
    private String refNumber = "";//modify order
    /**
     * The "0" default is restored after each non-transfer response and when the transfer dialog is
     * cancelled. It is only overwritten from a response that carries transferRequest.
     */
    private String transferRequest = "0";
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private View noTradeView, ticketLayout;
    private String exchangeCode = "SH-A";
    /**
     * One-shot latch: the first streamed last price fills an empty price field once. resetFields
     * and a successful order re-arm it.
     */
    boolean priceAutoFill = true;

    /**
     * condition holds the API code of the chosen criterion. applyPendingValues maps "UT" to
     * spinner position 1 and "DT" to position 2.
     */
    private String condition = "", conditionPrice = "";

    String previousCode = "";

    private void unregisterCode(String code) {
        if (tcpClient != null) {
            tcpClient.unRegCode(code);
        }
    }

    /**
     * Merges a level field by field, copying only non-null values. A partial TCP update, such as
     * one that carries only a bid price, then leaves the earlier ask price and volumes in place.
     * The first book seen for a spread is stored as it is.
     */
    private void updateQuote(int spread, OrderBookLevel quoteBook) {
        OrderBookLevel currentQuoteBook = quoteBookMap.get(spread);
        if (currentQuoteBook != null) {
            if (quoteBook.getAskNumber() != null) {
                currentQuoteBook.setAskNumber(quoteBook.getAskNumber());
            }
            if (quoteBook.getBidNumber() != null) {
                currentQuoteBook.setBidNumber(quoteBook.getBidNumber());
            }
            if (quoteBook.getAskPrice() != null) {
                currentQuoteBook.setAskPrice(quoteBook.getAskPrice());
            }
            if (quoteBook.getBidPrice() != null) {
                currentQuoteBook.setBidPrice(quoteBook.getBidPrice());
            }
            if (quoteBook.getAskVolume() != null) {
                currentQuoteBook.setAskVolume(quoteBook.getAskVolume());
            }
            if (quoteBook.getBidVolume() != null) {
                currentQuoteBook.setBidVolume(quoteBook.getBidVolume());
            }
            if (quoteBook.getAskVolumePlain() != null) {
                currentQuoteBook.setAskVolumePlain(quoteBook.getAskVolumePlain());
            }
            if (quoteBook.getBidVolumePlain() != null) {
                currentQuoteBook.setBidVolumePlain(quoteBook.getBidVolumePlain());
            }


        } else {
            // A null book on first insert is stored as an empty level, so quoteBookMap.get(spread)
            // is non-null from then on.
            if (quoteBook == null) {
                quoteBook = new OrderBookLevel();
            }
            quoteBookMap.put(spread, quoteBook);
        }
    }

    /**
     * Posted so the height is read after layout. Pixels are divided by density and the resize
     * factor, e.g. 600 px / 3.0 / 1.0 = 200 chart units.
     */
    private void updateChartHeight() {
        if (dralaNixLayout != null) {
            dralaNixLayout.post(() -> {
                int height = (int) (dralaNixLayout.getHeight() /
                        AuxiliaryUtil.getDensity() / AuxiliaryUtil.getResize());
                if (dralaNix != null) {
                    dralaNix.updateChartHeight(height);
                }
            });
        }

    }

    /**
     * Runs only when changeCode receives a different code. It restores the defaults, including the
     * 100 lot size, and re-arms priceAutoFill so the new stock's first quote fills the price.
     */
    private void resetFields() {
        priceAutoFill = true;
        price = 0;
        qty = 0;
        stockInfo.clear();
        quoteBookMap.clear();
        lotSize = 100;
        previousClose = null;
        previousCloseTcp = 0;
        latestNominal = 0;
        changeValue = "";
        nominalText.setText("");
        changeText.setText("");
        bidPriceText.setText("");
        bidVolumeText.setText("");
        askPriceText.setText("");
        askVolumeText.setText("");
        priceInput.setText("");
        limitPriceEdit.setText("");
        qtyInput.setText("");
        totalMoneyText.setText("");
        criteriaSpinner.setSelect(0);
    }


    /**
     * HALF_UP replaces DecimalFormat's default HALF_EVEN, so a tie such as 0.125 at two digits
     * becomes 0.13 instead of 0.12.
     */
    private DecimalFormat createFormat(String pattern) {
        DecimalFormat newFormat = new DecimalFormat(pattern);
        newFormat.setRoundingMode(RoundingMode.HALF_UP);
        return newFormat;
    }

    private void showConfirmDialog() {
        // Skips the build if a confirm dialog is already showing, so a double tap cannot stack two
        // dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            TradeUtil.dismissProgressDialog();
            Activity activity = getActivity();
            if (activity == null) return;
            try {
                String bidAskLabel = (bidAsk.equals("B")) ? "B" : "S";
                String bsRT = activity.getString(R.string.order_type_L);
                // Strips the market prefix because the order API takes the bare code, e.g.
                // "SH.600000" becomes "600000".
                String code = stockCode.replace("SH.", "").replace("SZ.", "");
                String name = codeText.getText().toString();
                String nameA = (codeNameText != null) ? codeNameText.getText().toString() : null;
                String goodTillDate = goodTillValues[goodTillIndex];
                // Reads the raw text with the commas removed through Double.valueOf, not through
                // priceFormat, so the dialog shows the exact typed price.
                double price = getPriceNoFormat(priceInput);
                int qtyInt = getQty();
                String amount = TradeUtil.getFormattedAmountMoney(qtyInt * (price));
                String strGoodTill = "", strCriteria = "", triggerPrice = "";
                // A condition and trigger price are sent only when a criterion other than position
                // 0 is chosen. Its API code is taken from OrdCriteriaArray_API at the same
                // position as the display item.
                if (criteriaSpinner != null && limitPriceEdit != null && criteriaSpinner.getSelectedItemPosition() != 0) {
                    try {
                        String[] goodTillArray = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                        strGoodTill = goodTillArray[criteriaSpinner
                                .getSelectedItemPosition()];
                        triggerPrice = getPrice(limitPriceEdit) + "";
                    } catch (Exception e) {
                        Logger.w(e, "displayConfirmDialog get condition failed");
                        strGoodTill = "";
                        triggerPrice = "";
                    }
                }
                if (criteriaSpinner != null) {
                    if (criteriaSpinner.getSelectedItemPosition() == 0) {
                        strCriteria = criteriaSpinner.getSelectedItem();
                    } else {
                        // Builds the display text, using ">=" for position 1 and "<=" for any
                        // other non-zero position, e.g. the item text followed by " >= 10.50".
                        strCriteria = criteriaSpinner.getSelectedItem()
                                + ((criteriaSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= "))
                                + priceFormat.format(getPrice(limitPriceEdit));
                    }
                } else {
                    strCriteria = activity.getResources().getStringArray(R.array.OrdCriteriaArray)[0];
                }
                // setModify decides which listener callback the dialog fires. In modify mode the
                // original refNumber goes with the request, and price and quantity are the only
                // changed fields.
                confirmDialog = new PlaceOrderConfirmDialog.Builder(activity)
                        .setActionListener(new PlaceOrderConfirmDialog.ActionListener() {
                            @Override
                            public void onBack() {
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSubmitNewOrder(String bidAsk, String stockCode, String orderType, double orderPrice, int orderQuantity, String expiryDate, String securitiesExchCode, String orderCondition, String orderConditionPrice) {
                                // The click handler runs before the progress dialog is shown and
                                // the request is sent. The dialog is dismissed only after the
                                // request is queued.
                                TradeOrderRequests.clickNewOrderButtonHandle();
                                TradeUtil.showProgressDialog();
                                sendNewOrder(bidAsk, stockCode, orderType, orderPrice, orderQuantity, expiryDate, securitiesExchCode, orderCondition, orderConditionPrice);
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSubmitModifyOrder(String refNumber, String stockCode, double price, int qty) {
                                TradeOrderRequests.clickNewOrderButtonHandle();
                                TradeUtil.showProgressDialog();
                                sendAPIModifyOrderRequest(refNumber, stockCode, price, qty);
                                if (confirmDialog != null) {
                                    confirmDialog.dismiss();
                                }
                            }
                        })
                        .setModify(source == 2004)
                        .setExchangeCode(exchangeCode).setModifyRefNumber(refNumber).setOrderType("PL").setDisplayOrderType(bsRT)
                        .setBidAsk(bidAskLabel).setCode(code).setDisplayCode(name).setName(nameA).setCurrency("CNY")
                        .setPrice(price).setDisplayPrice(String.valueOf(price)).setQuantity(qtyInt)
                        .setDisplayQuantity(qtyFormat.format(qtyInt)).setCondition(strGoodTill).setTriggerPrice(triggerPrice)
                        .setDisplayCondition(strCriteria).setGoodTilDate(goodTillDate).setDisplayAmount(amount).build();
                StatusBarUtil.setDialogColor(confirmDialog);
                confirmDialog.show();

            } catch (Exception e) {
                Logger.w(e, "displayConfirmDialog failed");
            }
        }
    }

    /**
     * Sends two max-quantity requests for the current price, one for the buy side and one for the
     * sell side. Each answer fills its own side of lotPicker, with true for buy and false for
     * sell. clearData runs first so values from an earlier stock or price do not linger.
     */
    private void requestMaxQty(String stockCode) {
        lotPicker.clearData();
        String priceStr = priceInput.getText().toString().replace(",", "");
        //buy
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                double maxQty = 0;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    maxQty = TradeUtil.parseDouble(jsonObject.optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A max_qty that is missing, zero or unparsable stays 0, so that side of the
                // picker is left empty. A zero lot size is skipped too.
                if (maxQty > 0 && stockInfo != null && stockInfo.getLotSize() != 0) {
                    lotPicker.setData(maxQty, stockInfo.getLotSize(), true);
                }
            }
        }, null, LoginResultHandler.getValue("sessionId"), "B",
                exchangeCode, stockCode.replace("SH.", "")
                        .replace("SZ.", ""), priceStr, "");
        //sell
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                double maxQty = 0;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    maxQty = TradeUtil.parseDouble(jsonObject.optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (maxQty > 0 && stockInfo != null && stockInfo.getLotSize() != 0) {
                    lotPicker.setData(maxQty, stockInfo.getLotSize(), false);
                }
            }
        }, null, LoginResultHandler.getValue("sessionId"), "S",
                exchangeCode, stockCode.replace("SH.", "")
                        .replace("SZ.", ""), priceStr, "");

    }


    /**
     * Colours a price against the previous close: higher gets the up colour, lower the down
     * colour, and equal, empty or a lastPrice of -1 gets neutralColor. Example: a close of 10.00
     * and a bid of 10.05 give the up colour.
     */
    private int getPriceColor(String price, double lastPrice) {
        int color = neutralColor;
        if (!TextUtils.isEmpty(price) && lastPrice != -1) {
            double doublePrice = StringUtil.parseDouble(price);
            if (doublePrice > lastPrice) {
                color = CommonUtils.getColorByUpDown(true);
            } else if (doublePrice < lastPrice) {
                color = CommonUtils.getColorByUpDown(false);
            }
        }
        return color;
    }


    /**
     * Creates the TCP session only when BsCcogCache holds a valid map, so tcpClient can stay null
     * and every caller null-checks it.
     */
    private void startTcpClient() {
        if (!BsCcogCache.isValidCCOGMap()) return;
        tcpClient = new TcpSessionManager(new TcpSessionManager.DataListener() {
            @Override
            public void dataReceived(String commandLine) {
                HashMap<String, String> tcpMap = new HashMap<>();
                if (!TextUtils.isEmpty(commandLine)) {
                    // Each payload line must be exactly "key=value". A line with no '=' or with
                    // several is dropped, so "1=10.52\n3=10.40" gives {1:10.52, 3:10.40}.
                    String[] dataArray = commandLine.split("\n");
                    List<String> list = Arrays.asList(dataArray);
                    for (String data : list) {
                        if (data.split("=").length == 2) {
                            tcpMap.put(data.split("=")[0], data.split("=")[1]);
                        }
                    }
                    setTCPData(tcpMap);
                }
            }
        });
    }

    /**
     * Removes the commas and parses with Double.valueOf, so "1,234.50" gives 1234.5. Empty text
     * counts as 0.0, and text that cannot be parsed is logged and returns 0.
     */
    private double getPriceNoFormat(EditText et) {
        if (et == null) return 0;
        String priceStr = et.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.0";
        }
        try {
            return Double.valueOf(priceStr.replace(",", ""));
        } catch (Exception e) {
            Logger.w(e, "getPriceNoFormat failed");
        }
        return 0;
    }

    /**
     * URL-decodes a comma-separated list and sorts it as plain strings. If decoding fails, the raw
     * text is split instead. String order is date order only when all entries share one
     * fixed-width numeric form.
     */
    private String[] parseSortedDates(String dates) {
        String decodeStr = dates;
        try {
            decodeStr = URLDecoder.decode(dates, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] goodTill = decodeStr.split(",");
        Arrays.sort(goodTill, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        return goodTill;
    }

    /**
     * The system soft input is hidden because every field uses OrderKeyboard. TouchListener type 1
     * means a price field and type 2 the quantity field, and the same type is passed on to
     * showKeyboard3.
     */
    private void bindInputListeners() {
        AuxiliaryUtil.hideSoftInput(priceInput);
        AuxiliaryUtil.hideSoftInput(qtyInput);
        priceInput.setOnTouchListener(new TouchListener(1));
        qtyInput.setOnTouchListener(new TouchListener(2));
        limitPriceEdit.setOnTouchListener(new TouchListener(1));
        if (numericKeyboard == null) {
            numericKeyboard = new OrderKeyboard(getActivity(), true, false, this);
        }
        // Focusing the price field sets the price spinner back to position 0, the manual choice,
        // so streamed quotes stop overwriting what the user is about to type.
        priceInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (("").equals(priceInput.getText().toString())) {
                    setTextAndCursor(priceInput, (""));
                }
                return;
            }
            priceOrderSpinner.setSelect(0);
            showKeyboard3((EditText) v, 1);
            selectAllText();
        });
        // On blur an empty limit price becomes "0", and any other value is reformatted through
        // priceFormat, e.g. "10.5" becomes "10.50" with two digits.
        limitPriceEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (("").equals(limitPriceEdit.getText().toString())) {
                    limitPriceEdit.setText("0");
                    return;
                }
                limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
                return;
            }
            showKeyboard3((EditText) v, 1);
            selectAllText();
        });
        qtyInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard3((EditText) v, 2);
                selectAllText();
            }
        });
        // In modify mode only the button for the order's original side is shown, so the side
        // cannot be flipped.
        if (source == 2004) {
            if ("B".equals(bidAsk)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        }
        bidButton.setOnClickListener(new ClickListener("B"));
        // The sell button is tagged "A", which the order builders later map to "S".
        askButton.setOnClickListener(new ClickListener("A"));
        // Returning false lets the editor action continue its default handling after the IME is
        // hidden.
        qtyInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Stepping means a manual price, so the spinner goes back to position 0. The next price comes
     * from TradeUtil using the current priceTick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindPriceDownButton() {
        priceMinusButton.setOnClickListener(v -> {
            if (StringUtil.isEmpty(stockCode)) {
                return;
            }
            priceOrderSpinner.setSelect(0);
            double price = getPrice(priceInput);
            double down = TradeUtil.getASharePriceDown(priceTick, price);
            setTextAndCursor(priceInput, priceFormat.format(down));
        });
    }

    /**
     * Same as the down button but upward. priceTick is set from the spread field in setReturnData,
     * and is 0.01 until then.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindPriceUpButton() {
        pricePlusButton.setOnClickListener(v -> {
            if (StringUtil.isEmpty(stockCode)) {
                return;
            }
            priceOrderSpinner.setSelect(0);
            double price = getPrice(priceInput);
            double up = TradeUtil.getASharePriceUp(priceTick, price);
            setTextAndCursor(priceInput, priceFormat.format(up));
        });
    }

    /**
     * Quantity steps by the current lot size held in stockInfo, which setReturnData and
     * updateStockInfo keep in sync with lotSize.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindQtyDownButton() {
        qtyMinusButton.setOnClickListener(v -> {
            if (StringUtil.isEmpty(stockCode)) {
                return;
            }
            int currentQty = getQty();
            int qty = TradeUtil.getQtyDown(currentQty, stockInfo.getLotSize());
            setTextAndCursor(qtyInput, qtyFormat.format(qty));
        });
    }

    /**
     * Guarded like the other steppers: with no stock chosen there is no lot size or tick to step
     * by.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindQtyUpButton() {
        qtyPlusButton.setOnClickListener(v -> {
            if (StringUtil.isEmpty(stockCode)) {
                return;
            }

            int currentQty = getQty();
            int qty = TradeUtil.getQtyUp(currentQty, stockInfo.getLotSize());
            setTextAndCursor(qtyInput, qtyFormat.format(qty));
        });
    }


    /**
     * Binds the quote panel. Theme attributes give the label and neutral colours, with white as
     * the fallback. Tapping the last price, bid or ask copies that value into the price field
     * through setPriceWithLot.
     */
    private void bindViews() {
        highlightColor = Color.rgb(255, 255, 0);
        TypedArray types1 = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.trade_quote_filed, R.attr.com_talrotia_txt01});
        labelColor = types1.getColor(0, 0xffffffff);
        neutralColor = types1.getColor(1, 0xffffffff);
        types1.recycle();
        codeText = (TextView) rootView.findViewById(R.id.search_code);
        if (!StringUtil.isEmpty(stockCode)) {
            codeText.setText(StringUtil.formatAShareAndHkCode(stockCode, 6));
        }
        // In modify mode the code is fixed, so it only gets the disabled look. Otherwise a tap
        // opens code search with the parent fragment as the result target.
        if (source == 2004) {
            AuxiliaryUtil.setBackgroundDrawable(codeText, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        } else {
            codeText.setOnClickListener(v -> {
                new CodeSearchLauncher.CodeSearchIntentBuilder(getActivity())
                        .isTrade(true)
                        .setType(2)
                        .isFromQuoteOrRefresh(true)
                        .setTitleText(AuxiliaryUtil.getString(R.string.com_talrotia_trade_place_order))
                        .build(getParentFragment());
            });
        }
        codeNameText = (TextView) rootView.findViewById(R.id.code_name);
        connectIcon = (ImageView) rootView.findViewById(R.id.connect_icon);
        connectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a different common screen for each exchange. Codes on neither exchange do
                // nothing.
                if (exchangeCode.equals("SH-A")) {
                    StockViewHelper.commonActTitle= CommonUtils.getString(R.string.com_talrotia_ashare_sh);
                    StockViewHelper.startCommonAct(42);
                }
                if (exchangeCode.equals("SZ-A")) {
                    StockViewHelper.commonActTitle= CommonUtils.getString(R.string.com_talrotia_ashare_sz);
                    StockViewHelper.startCommonAct(43);
                }
            }
        });
        remarkTimeText = (TransTextView) rootView.findViewById(R.id.remark_time);
        timeText = (TransTextView) rootView.findViewById(com.qualevik.fidosdklib.R.id.time);
        remarkLayout = (LinearLayout) rootView.findViewById(R.id.remark);
        chartRemarkText = (TransTextView) rootView.findViewById(R.id.chart_remark);
        currencyText = (TransTextView) rootView.findViewById(R.id.currency);
        nominalText = (TransTextView) rootView.findViewById(R.id.nominal);
        nominalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(nominalText.getText());
                priceOrderSpinner.setSelect(0);
            }
        });
        arrowImage = (ImageView) rootView.findViewById(R.id.arrow);
        changeText = (TransTextView) rootView.findViewById(R.id.change);
        highText = (TransTextView) rootView.findViewById(R.id.high);
        lowText = (TransTextView) rootView.findViewById(R.id.low);
        openText = (TransTextView) rootView.findViewById(R.id.open);
        closeText = (TransTextView) rootView.findViewById(R.id.close);
        volumeText = (TransTextView) rootView.findViewById(R.id.volume);
        turnoverText = (TransTextView) rootView.findViewById(R.id.turnover);
        noOfText = (TransTextView) rootView.findViewById(R.id.no_of);
        noOfLayout = rootView.findViewById(R.id.no_of_ll);
        noOfLayout.setVisibility(View.GONE);
        highLabel = (TransTextView) rootView.findViewById(R.id.high_text);
        lowLabel = (TransTextView) rootView.findViewById(R.id.low_text);
        closeLabel = (TransTextView) rootView.findViewById(R.id.close_text);
        volumeLabel = (TransTextView) rootView.findViewById(R.id.volume_text);
        turnoverLabel = (TransTextView) rootView.findViewById(R.id.turnover_text);
        bidLabel = (TransTextView) rootView.findViewById(R.id.bid_text);
        askLabel = (TransTextView) rootView.findViewById(R.id.ask_text);
        bidPriceText = (TransTextView) rootView.findViewById(R.id.bid_price);
        bidPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(bidPriceText.getText());
                priceOrderSpinner.setSelect(0);
            }
        });
        bidVolumeText = (TransTextView) rootView.findViewById(R.id.bid_volume);
        askPriceText = (TransTextView) rootView.findViewById(R.id.ask_price);
        askPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPriceWithLot(askPriceText.getText());
                priceOrderSpinner.setSelect(0);
            }
        });
        askVolumeText = (TransTextView) rootView.findViewById(R.id.ask_volume);

        dralaNixLayout = (FrameLayout) rootView.findViewById(R.id.small_chart_ly);
        dralaNixLayout.setVisibility(View.VISIBLE);
        updateChartHeight();
        // The chart fragment is always created, but it is attached only when a code is already
        // known. Otherwise changeCode attaches it the first time a code arrives, with chartShown
        // guarding against a second attach.
        dralaNix = QuoteDralaNixFrag.newInstance(true);
        dralaNix.setNeedPullToRefresh(false, null);
        if (!StringUtil.isEmpty(stockCode)) {
            chartShown = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly,
                    dralaNix);
        }


    }


    /**
     * When SettingHelper.buttonType is not 0, the plus and minus roles are swapped between the two
     * layout buttons. onResume calls this again so a changed setting takes effect.
     */
    private void bindButtons() {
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
        pricePlusButton.setText("+");
        priceMinusButton.setText("—");
        qtyPlusButton.setText("+");
        qtyMinusButton.setText("—");
        bindPriceUpButton();
        bindPriceDownButton();
        bindQtyUpButton();
        bindQtyDownButton();
    }


    /**
     * On API 24 and up, Math.toIntExact throws for a lot size outside the int range; the exception
     * is caught and 100 is returned, so 3,000,000,000 gives 100. Older APIs use a narrowing cast
     * instead.
     */
    private int getLotSizeInt() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Math.toIntExact(lotSize);
            } else {
                return (int) lotSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 100;
    }


    /**
     * Declared long because the feed's value is cast to long in setReturnData. It starts at 100
     * until the snapshot supplies one.
     */
    private long lotSize = 100;

    /**
     * Every key is optional. A negative QTY is clamped to 0 and a non-positive PRICE becomes 0,
     * and both are later read as "not supplied". A code with neither prefix keeps the current
     * exchangeCode.
     */
    private void readArguments(Bundle bundle) {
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
            qty = Math.max(bundle.getInt("QTY"), 0);
        }
        if (bundle.containsKey("PRICE")) {
            price = bundle.getDouble("PRICE") > 0 ? bundle.getDouble("PRICE") : 0;
        }
        if (bundle.containsKey("QUEUE_TYPE")) {
            queueType = bundle.getString("QUEUE_TYPE");
        }
        if (bundle.containsKey("REF_NO")) {
            refNumber = bundle.getString("REF_NO");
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

    private void registerTcpCode(String code) {
        if (tcpClient != null) {
            tcpClient.regCode(code);
        }
    }

    /**
     * A successful response goes to updateNewOrder. A network error only shows the net error
     * message, so the progress dialog is left for TradeUtil to handle.
     */
    private void sendNewOrder(String b_s, String stockCode, String orderType, double price, int qty,
                              String expiryDate, String securitiesExchCode, String orderCondition,
                              String orderConditionPrice) {
        TradeOrderRequests.sendAPINewOrder(this::updateNewOrder, error -> {
            TradeUtil.showNetErrorMsg();
        }, LoginResultHandler.getValue("sessionId"),
                b_s, stockCode, orderType, price, qty, expiryDate, securitiesExchCode,
                orderCondition, orderConditionPrice);
    }

    /**
     * Zero means "not passed in", so only non-zero values are written. Clearing focus keeps the
     * focus listeners from opening the keyboard on entry.
     */
    private void applyPendingValues() {
        // Apply passed-in values (qty, price, etc.)
        if (price != 0) {
            setTextAndCursor(priceInput, (priceFormat.format(price)));
        }
        if (qty != 0) {
            setTextAndCursor(qtyInput, (qtyFormat.format(qty)));
        }
        priceInput.clearFocus();
        qtyInput.clearFocus();
        // Without both a condition and its price the criteria spinner goes to position 0. A
        // condition other than UT or DT leaves the spinner where it is.
        if (TradeUtil.isEmpty(condition) || TradeUtil.isEmpty(conditionPrice)) {
            criteriaSpinner.setSelect(0);
            return;
        }

        if ("UT".equals(condition)) {
            criteriaSpinner.setSelect(1);
            limitPriceEdit.setText(conditionPrice);
        }
        if ("DT".equals(condition)) {
            criteriaSpinner.setSelect(2);
            limitPriceEdit.setText(conditionPrice);
        }
    }

    /**
     * Fields 2, 3 and 4 together make the display name, 54 fills the open price and 39 the no-of
     * text. This runs for CCOG codes as well, unlike updateQuoteFields.
     */
    private void updateCodeInfo(Map<String, Object> hm) {
        if (hm.containsKey("2") || hm.containsKey("3") || hm.containsKey("4")) {
            String name = CommonUtils.processCodeName(hm.get("2"), hm.get("3"), hm.get("4"));
            codeNameText.setText(name);
        }
        if (hm.containsKey("54")) {
            openText.setText(hm.get("54").toString());
        }
        if (hm.containsKey("39")) {
            noOfText.setText(hm.get("39").toString());
        }
    }

    /**
     * Acts on the first focused field in the order quantity, price, limit price. When
     * TradeConstants.enabled is set it selects all the text; otherwise it puts the caret at the
     * end.
     */
    private void selectAllText() {
        if (TradeConstants.enabled) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            } else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.selectAll();
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            } else if (limitPriceEdit != null && limitPriceEdit.isFocused()) {
                limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
            }
        }
    }

    /**
     * The cursor is computed from the new text so it lands at the end. Every programmatic write
     * goes through updateTotalAmount, which keeps the total in step.
     */
    private void setTextAndCursor(EditText editText, String text) {
        int cursor = text.length();
        editText.setText(text);
        editText.setSelection(cursor, cursor);
        updateTotalAmount();
    }

    /**
     * Multiplies price by quantity with commas removed, and an unparsable part counts as 0.
     * Example: "10.50" and "1,000" give 10500, shown as "CNY " plus the formatted amount.
     */
    private void updateTotalAmount() {
        if (priceInput != null && qtyInput != null && totalMoneyText != null) {
            if (!TextUtils.isEmpty(priceInput.getText()) && !TextUtils.isEmpty(qtyInput.getText())) {
                String amount = TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble
                        (priceInput.getText().toString().replace(",", ""), 0)
                        * TradeUtil.parseDouble(qtyInput.getText().toString().replace(",", ""), 0));
                totalMoneyText.setText("CNY" + " " + amount);
            } else {
                totalMoneyText.setText("");
            }
        }
    }

    /**
     * Renders a normalised field map coming from either _refreshUI or setTCPData. Missing keys
     * leave the existing text alone, so partial updates are safe.
     */
    private void updateQuoteFields(HashMap<String, Object> hm) {
        // The close is read before the last price so that getNominalText and the colour logic use
        // the close from the same update.
        if (hm.containsKey("49")) {//cl
            previousClose = hm.get("49").toString();
            closeText.setText(hm.get("49") != null ? hm.get("49").toString() : "");
        }
        if (hm.containsKey("34")) {//lp
            String nominal = hm.get("34").toString();
            if (StreamingAnimationUtil.checkNeedAnimation(nominalText.getText(), nominal)) {
                StreamingAnimationUtil.startStreamingFieldAnimation(nominalText);
            }

            nominalText.setText(QuoteUtils.getNominalText(nominal, previousClose));
            if (priceInput != null && !TextUtils.isEmpty(QuoteUtils.getNominalText(nominal, previousClose))) {
                // Fills the price only when no price was passed in and the latch is still armed.
                // The keyboard is also seeded with the last price.
                if (price == 0 && priceAutoFill) {
                    priceAutoFill = false;
                    if (numericKeyboard != null) {
                        numericKeyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
                    }
                    setTextAndCursor(priceInput, QuoteUtils.getNominalText(nominal, previousClose));
                    updateTotalAmount();
                }
            }
            // The change value is cached in changeValue because a later update may carry only the
            // change percent and must join it with the last known change.
            if (hm.containsKey("40")) {
                changeValue = hm.get("40").toString();
                String change = hm.containsKey("36") ? hm.get("36").toString() : "";
                String formatChange = TextUtils.isEmpty(change) ? changeValue : String.format("%s%s", changeValue, change);
                if (changeText != null)
                    changeText.setText(formatChange);
                Object[] data = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,
                        changeValue);
                if (nominalText != null)
                    nominalText.setTextColor((Integer) data[0]);
                if (changeText != null)
                    changeText.setTextColor((Integer) data[0]);
                if (arrowImage != null) {
                    CommonUtils.reSizeView(arrowImage, -2, 8);
                    arrowImage.setImageDrawable((Drawable) data[1]);
                    arrowImage.setVisibility((Integer) data[2]);
                }

            }
            // Spinner position 1 means "follow last price", so every new last price rewrites the
            // price field.
            if (priceOrderSpinner.getSelectedItemPosition() == 1) {
                setPriceWithLot(nominalText.getText());
            }

        }
        if (hm.containsKey("41")) {//h
            highText.setText(hm.get("41").toString());
        }
        if (hm.containsKey("42")) {//l
            lowText.setText(hm.get("42").toString());
        }
        if (hm.containsKey("36")) {//ch%
            String chPer = hm.get("36").toString();
            String formatChange = TextUtils.isEmpty(chPer) ? changeValue : String.format("%s%s", changeValue, chPer);
            if (changeText != null) {
                changeText.setText(formatChange);
            }
        }
        // Read again after the other fields. This has no effect when the map also held 49, since
        // the same value is written.
        if (hm.containsKey("49")) {//cl
            previousClose = hm.get("49").toString();
            closeText.setText(hm.get("49") != null ? hm.get("49").toString() : "");
        }
        if (hm.containsKey("37")) {//t
            turnoverText.setText(hm.get("37").toString());
        }
        if (hm.containsKey("38")) {//v
            volumeText.setText(hm.get("38").toString());
        }
        // Key 318 only signals that level 0 of quoteBookMap changed; the prices come from the map,
        // not from the key's value. Spinner positions 2 and 3 make the price field follow the bid
        // or the ask.
        if (hm.containsKey("318") && quoteBookMap.get(0) != null) {
            OrderBookLevel quoteBook = quoteBookMap.get(0);
            String bidPrice = StringUtil.formatStockNominal(quoteBook.getBidPrice(), 3);
            bidPriceText.setText(bidPrice);
            if (priceOrderSpinner.getSelectedItemPosition() == 2) {
                setPriceWithLot(bidPriceText.getText());
            }
            bidPriceText.setTextColor(getPriceColor(bidPrice, StringUtil.parseDouble(previousClose)));
            bidVolumeText.setText(quoteBook.getBidVolumePlain());
            String askPrice = StringUtil.formatStockNominal(quoteBook.getAskPrice(), 3);
            askPriceText.setText(askPrice);
            if (priceOrderSpinner.getSelectedItemPosition() == 3) {
                setPriceWithLot(askPriceText.getText());
            }
            askPriceText.setTextColor(getPriceColor(askPrice, StringUtil.parseDouble(previousClose)));
            askVolumeText.setText(quoteBook.getAskVolumePlain());
        }
    }


    private String changeValue = "";

    /**
     * Pull-to-refresh and spinner clicks are blocked while the keyboard is up. The offset is the
     * space below the visible scroll area, taken before the keyboard shows.
     */
    private void showKeyboard3(EditText et, int type) {
        if (numericKeyboard == null) {
            return;
        }
        if (swipe != null) {
            swipe.setPullable(false);
        }
        if (priceOrderSpinner != null) {
            priceOrderSpinner.setBlockClick(true);
        }
        int offset = layoutRoot.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
        numericKeyboard.showKeyboard(et, type, 1, priceTick, priceDigits, stockInfo.getLotSize());
        // Waits 300 ms so the keyboard has a measured height, then shifts the content up with
        // negative top padding. Example: height 600 and offset 100 give 700 in modify mode; with
        // source 0 and a menu height of 150 the padding is (0, -550, 0, 550).
        uiHandler.postDelayed(() -> {
            if (numericKeyboard != null && numericKeyboard.isShowing()) {
                int height = numericKeyboard.getMeasuredHeight();
                float total = height + offset;
                // opened from the main trade tab: leave room for the bottom menu
                int finalHeight = (int) (source == 0 ? total - CommonUtils.bottomMenuHeight : total);
                layoutRoot.setPadding(0, finalHeight * -1, 0, finalHeight);
            }
        }, 300);
    }

    /**
     * 5555 is the message code sent by handleQuoteData. Quote fields are skipped for CCOG codes,
     * which get them from TCP instead.
     */
    @Override
    public void _refreshUI(Message msg) {
        if (msg.what == 5555) {
            completeRefresh();
            setLoadingVisibility(false);
            HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
            updateCodeInfo(hm);
            if (!BsCcogCache.isCCOG(stockCode)) {
                updateQuoteFields(hm);
            }
            if (stockInfo != null && stockInfo.getLotSize() != 0 && qtyInput != null) {
                // With no quantity passed in, an empty quantity field defaults to one lot, e.g.
                // "100".
                if (qty == 0) {
                    if (TradeUtil.isEmpty(qtyInput.getText().toString())) {
                        setTextAndCursor(qtyInput, qtyFormat.format(stockInfo.getLotSize()));
                    }
                }
                updateTotalAmount();
            }
        }
    }


    @Override
    public void calTotalMoNey() {
        updateTotalAmount();
    }

    /**
     * An empty code is ignored. Fields are reset only when the code really changes, and the
     * exchange follows the prefix.
     */
    public void changeCode(String code) {
        if (StringUtil.isEmpty(code)) return;
        previousCode = stockCode;
        this.stockCode = code;
        if (!previousCode.equals(code)) {
            resetFields();
        }
        if (stockCode.startsWith("SH.")) {
            exchangeCode = "SH-A";
        } else if (stockCode.startsWith("SZ.")) {
            exchangeCode = "SZ-A";
        }
        codeText.setText(StringUtil.formatAShareAndHkCode(code, 6));
        // pendingArgs is replaced only when it already exists, so a pending recreation picks up
        // the new code.
        if (pendingArgs != null) {
            pendingArgs = new Bundle();
            pendingArgs.putString("STOCK_CODE", stockCode);
            pendingArgs.putInt("SRC", source);
        }
        if (!chartShown) {
            chartShown = true;
            AuxiliaryUtil.switchFragment(this, R.id.small_chart_ly,
                    dralaNix);
        }
        if (tcpClient == null && BsCcogCache.isCCOG(stockCode)) {
            startTcpClient();
        }
    }

    /**
     * Snapshot written before a theme recreation. Price and ConditionPrice are stored as parsed
     * numbers, e.g. "10.50" in the field becomes 10.5 and then "10.5".
     */
    @Override
    public void configChangeByThemeSavaData() {
        pendingArgs = new Bundle();
        pendingArgs.putString("STOCK_CODE", stockCode);
        pendingArgs.putString("BID_ASK", bidAsk);
        pendingArgs.putInt("QTY", getQty());
        pendingArgs.putDouble("PRICE", getPrice(priceInput));
        pendingArgs.putInt("SRC", source);
        pendingArgs.putString("REF_NO", refNumber);
        pendingArgs.putString("QUEUE_TYPE", queueType);
        pendingArgs.putString("Condition", condition);
        pendingArgs.putString("ConditionPrice", "" + getPrice(limitPriceEdit));
    }

    /**
     * Undoes showKeyboard3: pull-to-refresh returns, the padding shift is cleared and spinner
     * clicks are unblocked.
     */
    public void closeKeyBoard() {
        if (swipe != null) {
            swipe.setPullable(true);
        }
        if (numericKeyboard != null) {
            numericKeyboard.closeKeyBoard();
        }
        if (layoutRoot != null) {
            layoutRoot.setPadding(0, 0, 0, 0);
        }
        if (priceOrderSpinner != null) {
            priceOrderSpinner.setBlockClick(false);
        }
    }

    /**
     * Parses with the current priceFormat, which accepts grouping such as "1,234.56". Empty text
     * counts as 0.0, and text with no leading number hits ParseException and returns 0.
     */
    protected double getPrice(EditText et) {
        if (et == null) return 0;
        String priceStr = et.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.0";
        }
        try {
            return priceFormat.parse(priceStr).doubleValue();
        } catch (ParseException e) {
            Logger.w(e, "getPrice failed");
        }
        return 0;
    }

    /**
     * An empty field is written back as "0", which also recomputes the total. The value returned
     * still comes from the text read before that write, so it is 0.
     */
    protected int getQty() {
        String qty = qtyInput.getText().toString().replaceAll(",", "");
        if (qty.equals("")) {
            setTextAndCursor(qtyInput, "0");
        }
        return TradeUtil.parseToInt(qty, 0);
    }

    /**
     * Same parsing as getPrice, but always reads limitPriceEdit.
     */
    protected double getlimitPrice() {
        String priceStr = limitPriceEdit.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.0";
        }
        try {
            return priceFormat.parse(priceStr).doubleValue();
        } catch (ParseException e) {
            Logger.w(e, "getlimitPrice failed");
        }
        return 0;
    }

    /**
     * Index 0 is manual entry and leaves the price alone. Indexes 1 to 3 copy the last price, bid
     * or ask once now, and updateQuoteFields keeps following it afterwards. An empty source text
     * changes nothing.
     */
    final SpinnerPopup.OnSelectListener onSelectListener = new SpinnerPopup.OnSelectListener() {
        @Override
        public void changeSelect(int index, String selectItem) {
            orderPriceText.setText(selectItem);
            switch (index) {
                case 0:
                    break;
                case 1:// nominal
                    if (nominalText != null && !TradeUtil.isEmpty(nominalText.getText())) {
                        setPriceWithLot(nominalText.getText());
                    }
                    break;
                case 2:
                    if (bidPriceText != null && !TradeUtil.isEmpty(bidPriceText.getText())) {
                        setPriceWithLot(bidPriceText.getText());
                    }
                    break;
                case 3:
                    if (askPriceText != null && !TradeUtil.isEmpty(askPriceText.getText())) {
                        setPriceWithLot(askPriceText.getText());
                    }
                    break;
            }
        }
    };
    private LotSizePopup lotPicker;
    /**
     * priceTick and priceDigits are replaced from the spread field in setReturnData and passed to
     * the keyboard and the steppers.
     */
    private double priceTick = 0.01; // default tick
    private int priceDigits = 2;

    /**
     * Must run before bindViews and applyPendingValues in onCreateView, because those use the
     * spinners and inputs created here.
     */
    protected void initTradeTicket() {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.commonActTitle= CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
            }
        });


        scrollView = ((MyScrollView) rootView.findViewById(R.id.scrollview));
        // Any scroll closes the keyboard, which also clears the padding shift that would otherwise
        // sit over the moved content.
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (numericKeyboard != null && numericKeyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });
        swipe = ((PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout));
        // With no code registered there is nothing to reload, so the refresh finishes at once.
        swipe.setOnRefreshListener(() -> {
            isRefreshing = true;
            if (codes.size() == 0) {
                completeRefresh();
            } else {
                performRequest(false);
            }
        });
        scrollView.setSwipe(swipe);
        rootView.findViewById(R.id.layout_ll).setOnClickListener(v -> {
            if (numericKeyboard != null && numericKeyboard.isShowing()) {
                closeKeyBoard();
            }
        });
        sessionId = LoginResultHandler.getValue("sessionId");
        priceInput = (EditText) rootView.findViewById(R.id.EditTextPrice);
        qtyInput = (EditText) rootView.findViewById(R.id.EditTextQty);
        totalMoneyText = (TransTextView) rootView.findViewById(R.id.total_money);
        lotWithMoneyText = (TransTextView) rootView.findViewById(R.id.lot_with_money);
        lotWithMoneyText.setVisibility(View.GONE);
        lotPicker = new LotSizePopup(lotWithMoneyText);
        // A chosen lot value is written directly, without setTextAndCursor, so the total is
        // recomputed explicitly afterwards.
        lotPicker.setItemSelectChangeListener((index, value) -> {
            qtyInput.setText(value);
            selectAllText();
            updateTotalAmount();
        });
        lotWithMoneyText.setOnClickListener(v -> {
            if (StringUtil.isEmpty(stockCode)) return;
            requestMaxQty(stockCode);
            lotPicker.show();
        });
        limitPriceEdit = (EditText) rootView.findViewById(R.id.EditText_limitPrice);
        // The limit price stays disabled until a criterion is chosen in the criteria spinner.
        limitPriceEdit.setEnabled(false);
        // A text input type is used, but TouchListener blanks the type during touches, so the
        // system keyboard does not open.
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        orderTypeText = (TransTextView) rootView
                .findViewById(R.id.tv_ordertype);
        orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        AuxiliaryUtil.setBackgroundDrawable(
                rootView.findViewById(R.id.ordtype_LinearLayout),
                AuxiliaryUtil
                        .getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        goodTillDisplay = parseSortedDates(LoginResultHandler.getValue("goodTillDates"));
        if (goodTillDisplay == null) {
            goodTillDisplay = new String[1];
            goodTillDisplay[0] = "";
            goodTillValues = goodTillDisplay;
        } else {
            goodTillValues = goodTillDisplay;
        }
        bidButton = (TextView) rootView.findViewById(R.id.bidButton);
        askButton = (TextView) rootView.findViewById(R.id.askButton);

        // Order price spinner
        orderPriceText = rootView
                .findViewById(R.id.sp_orderprice);
        priceOrderSpinner = new SpinnerPopup(getResources().getStringArray(R.array.order_price_array), orderPriceText, true);
        priceOrderSpinner.setItemSelectChangeListener(onSelectListener);
        priceOrderSpinner.setSelect(0);

        // Criteria spinner
        goodTillText =  rootView
                .findViewById(R.id.sp_ordergtd);
        // The criteria spinner is clickable except in modify mode, where the original condition is
        // shown as fixed.
        criteriaSpinner = new SpinnerPopup(getResources().getStringArray(R.array.OrdCriteriaArray), goodTillText,
                source == 2004 ? false : true);
        if (source == 2004) {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(
                    View.VISIBLE);
        }

        criteriaSpinner.setItemSelectChangeListener(new SpinnerPopup.OnSelectListener() {
            @Override
            public void changeSelect(int pos, String text) {
                String[] goodTill = getResources().getStringArray(
                        R.array.OrdCriteriaArray_API);

                // condition takes the API code at the same index as the display item. Position 0
                // clears and hides the limit price; other positions show it and seed the keyboard
                // with the last price.
                condition = goodTill[pos];
                goodTillText.setText(text);
                if (pos == 0) {
                    limitPriceEdit.setText("");
                    limitPriceEdit.setEnabled(false);
                    limitPriceEdit.setVisibility(View.INVISIBLE);
                } else {
                    if (numericKeyboard != null) {
                        numericKeyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
                    }
                    limitPriceEdit
                            .setEnabled(source != 2004);
                    limitPriceEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.findViewById(R.id.img_question_mark).setOnClickListener(v -> {
            if (helpDialog == null || !helpDialog.isShowing()) {
                Context context = getContext();
                if (context == null) return;
                helpDialog = WebLinkDialog.createDialog(context, 2);
                helpDialog.show();
            }
        });


        AuxiliaryUtil.setTextSize(priceInput, 16f);
        AuxiliaryUtil.setTextSize(qtyInput, 16f);
        AuxiliaryUtil.setTextSize(bidButton, 16f);
        AuxiliaryUtil.setTextSize(askButton, 16f);
        bindInputListeners();
        bindButtons();
        noTradeView = rootView.findViewById(R.id.no_trade);
        ticketLayout = rootView.findViewById(R.id.ticket_ll);
        // Posted so the ticket's measured height is available. The no-trade view then covers
        // exactly the same area.
        ticketLayout.post(new Runnable() {
            @Override
            public void run() {
                noTradeView.getLayoutParams().height = ticketLayout.getHeight();
            }
        });

    }

    /**
     * On close, the padding is reset only if the keyboard is really hidden, and focus is cleared
     * so the blur formatting runs. Otherwise type 3 moves focus to price and type 1 to quantity.
     */
    @Override
    public void keyboardCallback(int type, boolean keyBoardClose) {
        if (keyBoardClose) {
            if (numericKeyboard != null && !numericKeyboard.isShowing()) {
                if (layoutRoot != null) {
                    layoutRoot.setPadding(0, 0, 0, 0);
                }
            }
            try {
                View v = rootView.findFocus();
                if (v != null) {
                    v.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (type == 3) {
                priceInput.requestFocus();
            } else if (type == 1) {
                qtyInput.requestFocus();
            }
        }
    }

    /**
     * Back closes an open keyboard first and consumes the event, so the screen is not left.
     */
    @Override
    public boolean onBackPressed() {
        if (numericKeyboard != null && numericKeyboard.isShowing()) {
            closeKeyBoard();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * pendingArgs is read after the arguments, so state saved before a recreation overrides the
     * original arguments. Clearing it stops a later instance from applying it again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }
        if (pendingArgs != null) {
            readArguments(pendingArgs);
            pendingArgs = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_ashare, container, false);
        layoutRoot = (LinearLayout) rootView.findViewById(R.id.layout_ll);
        initTradeTicket();
        bindViews();
        applyPendingValues();
        return rootView;
    }

    /**
     * The TCP session lives until onDestroy, unless setUserVisibleHint tears it down earlier.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tcpClient != null) {
            tcpClient.destroy();
            tcpClient = null;
        }
    }

    /**
     * Closes the keyboard and the confirm dialog, whose windows belong to the view being
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (numericKeyboard != null) {
            if (numericKeyboard.isShowing()) {
                numericKeyboard.dismiss();
            }
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * orientationListener is only created in onResume or setUserVisibleHint, and this disables it
     * only while visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isVisible) {
            orientationListener.disable();
        }
    }

    /**
     * The TCP client for a CCOG code is started before super.onResume runs. The buttons are
     * rebound so a changed button-order setting applies.
     */
    @Override
    public void onResume() {
        if (isVisible && tcpClient == null && BsCcogCache.isCCOG(stockCode)) {
            startTcpClient();
        }
        if (orientationListener == null) {
            orientationListener = new OrientationListener(AuxiliaryUtil.getGlobalContext());
        }
        if (isVisible) {
            orientationListener.enable();
        }
        super.onResume();
        bindButtons();
        updateChartHeight();
    }

    /**
     * Remembers the code registered with TCP so removeRequestsAndTimer can unregister it and clear
     * it.
     */
    private String pendingCcogCode = "";

    @Override
    protected void removeRequestsAndTimer() {
        super.removeRequestsAndTimer();
        if (!TextUtils.isEmpty(pendingCcogCode)) {
            unregisterCode(pendingCcogCode);
            pendingCcogCode = "";
        }
    }

    /**
     * A null reference number is sent as an empty string.
     */
    protected void sendAPIModifyOrderRequest(String refNumber, String stockCode, double price, int qty) {
        TradeOrderRequests.sendAPIModifyOrder(this::updateModifyOrder, error -> {
            TradeUtil.showNetErrorMsg();
        }, LoginResultHandler.getValue("sessionId"),
                (String) (refNumber == null ? "" : refNumber), stockCode, price, qty);
    }

    /**
     * Rebuilds the order from the current fields instead of the confirmed values. It is used when
     * the stock-transfer dialog confirms a resend, and it sends the sessionId cached in
     * initTradeTicket.
     */
    protected void sendAPINewOrderRequest() {
        String bidAskLabel = (bidAsk.equals("B")) ? "B" : "S";
        String orderType = "PL";
        String code = stockCode.replace("SH.", "").replace("SZ.", "");
        String strGoodTill = "", strSetPrice = "";

        String goodTill = goodTillValues[goodTillIndex];
        if (criteriaSpinner != null && limitPriceEdit != null && criteriaSpinner.getSelectedItemPosition() != 0) {
            try {
                String[] goodTills = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                strGoodTill = goodTills[criteriaSpinner
                        .getSelectedItemPosition()];
                strSetPrice = getPrice(limitPriceEdit) + "";
            } catch (Exception e) {
                Logger.w(e, "sendAPINewOrderRequest get condition failed");
                strGoodTill = "";
                strSetPrice = "";
            }
        }
        TradeOrderRequests.sendAPINewOrder(new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                updateNewOrder(str);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TradeUtil.showNetErrorMsg();
            }
        }, sessionId, bidAskLabel, code, orderType, getPriceNoFormat(priceInput), getQty(), goodTill, exchangeCode, strGoodTill, strSetPrice);

    }

    @Override
    public void sendRequest(boolean showDialog) {
        // With no code there is nothing to request, so only the loading indicator is hidden.
        if (StringUtil.isEmpty(stockCode)) {
            setLoadingVisibility(false);
            return;
        }
        // A background thread polls every 200 ms until the TCP client connects, then registers the
        // code once. It stops without registering if the fragment turns invisible, the client is
        // dropped or an exception occurs.
        if (!showDialog && BsCcogCache.isCCOG(stockCode)) {
            pendingCcogCode = BsCcogCache.getBSCCOGCode(stockCode);
            new Thread() {
                @Override
                public void run() {
                    while (isVisible && tcpClient != null) {
                        try {
                            if (tcpClient.isConnected()) {
                                registerTcpCode(pendingCcogCode);
                                break;
                            }
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }.start();

        }
        // Posted to mHandler because it changes views. CCOG codes get the exchange icon and the RT
        // labels; other codes hide the icon and get the DL labels.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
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
        codes.clear();
        codes.add(stockCode);
        if (dralaNix != null && chartShown) {
            Context context = getContext();
            if (context != null) {
                dralaNix.requestChartData(context, "" + stockCode,
                        ChartCommand.ReqTypeOfChart.Stock);
            }
        }
        DataRequests.requestAShareTradeStock(new RefreshContentLibFragment.RefreshCallback() {
            @Override
            public void errorResponse() {
            }

            @Override
            public void handleQuoteData(QuoteQueue quoteData) {
                // Merges every entry into one hmRet map, so if two entries carry the same key the
                // later one wins, then hands it to _refreshUI as message 5555. An empty result
                // sends nothing.
                if (quoteData.size() > 0) {
                    HashMap<String, Object> hmRet = new HashMap<String, Object>();
                    for (QuoteStruct entry : quoteData.getQueue()) {
                        updateStockInfo(entry.getCode(), entry.getFieldValueMap());
                        setReturnData(entry.getFieldValueMap(), hmRet);
                        if (dralaNix != null && chartShown) {
                            if (entry.getFieldValueMap().containsKey("49")) {
                                dralaNix.handleClose(entry.getCode(),
                                        entry.getFieldValueMap());
                            }
                        }
                    }

                    if (hmRet.size() > 0) {
                        Message msg = Message.obtain();
                        msg.what = 5555;
                        msg.obj = hmRet;
                        mHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void handleTime(String[] time) {
                if (!BsCcogCache.isCCOG(stockCode)) {
                    remarkTimeText.setVisibility(View.VISIBLE);
                    remarkTimeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
                    timeText.setVisibility(View.VISIBLE);
                    timeText.setText(QuoteUtils.getAllRefreshTime(time, stockCode.startsWith("SH") ? "SH" : "SZ"));
                    remarkLayout.setVisibility(View.VISIBLE);
                }
            }
        }, QuoteUtils.convertToString(codes));
    }

    /**
     * Lets a host set the source after creation, which changes modify-mode checks and post-order
     * navigation.
     */
    public void setBundleFromSrc(int source) {
        this.source = source;
    }

    /**
     * Labels for the non-CCOG path, with the theme's label colour and white bid/ask labels.
     * setRTText does not restore these colours.
     */
    public void setDLText() {
        chartRemarkText.setVisibility(View.GONE);
        currencyText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_DL));
        updateChartHeight();
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_short));
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_short));
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_short));
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_short));
        turnoverLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover_short));
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_bid));
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_ask));
        currencyText.setTextColor(labelColor);
        highLabel.setTextColor(labelColor);
        lowLabel.setTextColor(labelColor);
        closeLabel.setTextColor(labelColor);
        volumeLabel.setTextColor(labelColor);
        turnoverLabel.setTextColor(labelColor);
        bidLabel.setTextColor(Color.WHITE);
        askLabel.setTextColor(Color.WHITE);
    }

    /**
     * Writes the price only if it is non-empty. A zero or empty quantity is set to one lot, e.g.
     * lot size 100 gives "100".
     */
    protected void setPriceWithLot(String price) {
        if (priceInput != null && !TextUtils.isEmpty(price)) {
            setTextAndCursor(priceInput, price);
        }
        if (stockInfo != null && stockInfo.getLotSize() != 0 && qtyInput != null) {
            if (0 == TradeUtil.parseDouble(qtyInput.getText().toString().replace(",", ""), 0)) {
                setTextAndCursor(qtyInput, qtyFormat.format(stockInfo.getLotSize()));
                updateTotalAmount();
            }
        }
    }

    public void setRTText() {
        chartRemarkText.setVisibility(View.VISIBLE);
        remarkTimeText.setVisibility(View.VISIBLE);
        timeText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_tip_ccog));
        remarkLayout.setVisibility(View.VISIBLE);
        currencyText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_RT));
        updateChartHeight();
        highLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_high_shortRT));
        lowLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_low_shortRT));
        closeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_close_shortRT));
        volumeLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_volume_shortRT));
        turnoverLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_fid_turnover_shortRT));
        bidLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_bidRT));
        askLabel.setText(AuxiliaryUtil.getString(R.string.com_talrotia_askRT));
    }

    /**
     * Normalises a snapshot entry into result under the same keys updateQuoteFields reads. Key 86
     * resets tick, digits and priceFormat, and key 84 sets lotSize; a non-Long value fails the
     * cast and the old lot size stays.
     */
    public void setReturnData(Map<String, Object> hm, Map<String, Object> result) {
        if (hm.containsKey("86") && hm.get("86") != null) {
            String spread = (String) hm.get("86");
            priceTick = StringUtil.getMaximumAShareSpread(spread);
            priceDigits = StringUtil.getMaximumSpreadDigit(spread);
            priceFormat = new DecimalFormat(StringUtil.createDecimalFormatString(priceDigits));
        }
        if (hm.containsKey("84") && hm.get("84") != null) {
            try {
                lotSize = (long) hm.get("84");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on every call so stockInfo's lot size matches lotSize even when this entry lacked
        // key 84.
        if (stockInfo != null) {
            stockInfo.setLotSize(getLotSizeInt());
        }

        if (hm.containsKey("2") || hm.containsKey("3") || hm.containsKey("4")) {
            if (hm.containsKey("2")) {
                result.put("2", hm.get("2"));
            }
            if (hm.containsKey("3")) {
                result.put("3", hm.get("3"));
            }
            if (hm.containsKey("4")) {
                result.put("4", hm.get("4"));
            }
        }
        if (hm.containsKey("85")) {
            String currency = QuoteUtils.getCurrencyFromMap(hm, "85");
            if (!TextUtils.isEmpty(currency)) {
                currency += " ";
            }
            result.put("85", currency);
        }
        if (hm.containsKey("34")) {
            result.put("34", StringUtil.formatStockNominal(hm.get("34"), 3));//lp
        }

        if (hm.containsKey("40")) {
            result.put("40", StringUtil.formateChg(hm.get("40"), 3, true));//ch
        }
        if (hm.containsKey("36")) {
            result.put("36", StringUtil.formatChgPer(hm.get("36"), 2, true));//ch%
        }
        if (hm.containsKey("41")) {
            result.put("41", StringUtil.formatStockNominal(hm.get("41"), 3));//h
        }
        if (hm.containsKey("42")) {
            result.put("42", StringUtil.formatStockNominal(hm.get("42"), 3));//l
        }
        if (hm.containsKey("54")) {//op
            result.put("54", StringUtil.formatStockNominal(hm.get("54"), 3));
        }
        if (hm.containsKey("49")) {//cl
            result.put("49", StringUtil.formatStockNominal(hm.get("49"), 3));
        }
        if (hm.containsKey("37")) {//t
            result.put("37", hm.get("37") == null ? "" : StringUtil.formatToKBM((Long) hm.get("37"), 2));
        }
        if (hm.containsKey("38")) {//v
            result.put("38", hm.get("38") == null ? "" : StringUtil.formatToKBM((Long) hm.get("38"), 2));
        }
        if (hm.containsKey("39")) {//n
            result.put("39", hm.get("39") == null ? "" : hm.get("39").toString());
        }

        if (hm.containsKey("87") && hm.get("87") != null && hm.get("87") instanceof BidAskPercent) {
            result.put("87", (BidAskPercent) hm.get("87"));
        }
        // Level 0 of the incoming book is merged into quoteBookMap, and 318 is placed in result
        // with an empty value only as a marker.
        if (hm.containsKey("318") && hm.get("318") != null && hm.get("318") instanceof OrderBookMap) {
            OrderBookMap ssMap = (OrderBookMap) hm.get("318");
            if (ssMap.containKey(0)) {
                OrderBookLevel quoteBook = ssMap.getStruct(0);
                updateQuote(0, quoteBook);
            }
            result.put("318", "");
        }
    }

    /**
     * Maps TCP keys onto the snapshot ids so updateQuoteFields can render either source: 1 to 34,
     * 3 to 49, 5 to 41, 6 to 42, 7 to 38, 8 to 37, 11 to 53, 12 to 52. A price at or below zero is
     * dropped.
     */
    public void setTCPData(HashMap<String, String> tcpMap) {
        Map<String, Object> result = new HashMap<>();
        if (tcpMap.containsKey("1")) {//lp
            latestNominal = QuoteUtils.checkData(tcpMap.get("1"));
            if (latestNominal > 0) {
                result.put("34", StringUtil.formatStockNominal(latestNominal, 3));
            }
        }
        if (tcpMap.containsKey("3")) {//cl
            previousCloseTcp = QuoteUtils.checkData(tcpMap.get("3"));
            if (previousCloseTcp > 0) {
                result.put("49", StringUtil.formatStockNominal(previousCloseTcp, 3));
            }
        }
        if (tcpMap.containsKey("5")) {//h
            double h = QuoteUtils.checkData(tcpMap.get("5"));
            if (h > 0) {
                result.put("41", StringUtil.formatStockNominal(h, 3));
            }
        }
        if (tcpMap.containsKey("6")) {//l
            double l = QuoteUtils.checkData(tcpMap.get("6"));
            if (l > 0) {
                result.put("42", StringUtil.formatStockNominal(l, 3));
            }
        }
        if (tcpMap.containsKey("7")) {//v
            result.put("38", tcpMap.get("7") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(tcpMap.get("7")), 2));
        }
        if (tcpMap.containsKey("8")) {//t
            result.put("37", tcpMap.get("8") == null ? "" : StringUtil.formatToKBM(StringUtil.formatKMBToDouble(tcpMap.get("8")), 2));

        }
        if (tcpMap.containsKey("11")) {
            double bid = QuoteUtils.checkData(tcpMap.get("11"));
            if (bid > 0) {
                result.put("53", StringUtil.formatStockNominal(bid, 3));
            }
        }
        if (tcpMap.containsKey("12")) {
            double ask = QuoteUtils.checkData(tcpMap.get("12"));
            if (ask > 0) {
                result.put("52", StringUtil.formatStockNominal(ask, 3));
            }
        }
        // Change is derived only when both cached values are positive. Example: last 10.52 and
        // close 10.40 give a change of 0.12 and a percent of 0.12 × 100 / 10.40 ≈ 1.15.
        if (result.containsKey("34") || result.containsKey("49")) {
            if (latestNominal > 0 && previousCloseTcp > 0) {
                result.put("40", StringUtil.formateChg(latestNominal - previousCloseTcp, 3, true));//ch
                result.put("36", StringUtil.formatChgPer(Double.valueOf((latestNominal - previousCloseTcp) * 100 / previousCloseTcp), 2, true));//ch%
            }
        }

        // Builds a level-0 book from bid/ask prices 11 and 12 and volumes 24 and 25. The volume is
        // kept both as a parsed long and as the raw text, and updateQuote merges it so absent
        // fields keep their old values.
        if (tcpMap.containsKey("11") || tcpMap.containsKey("12") || tcpMap.containsKey("24") || tcpMap.containsKey("25")) {
            OrderBookLevel quoteBook = new OrderBookLevel();
            quoteBook.setSpreadNo(0);
            double bp = QuoteUtils.checkData(tcpMap.get("11"));
            if (bp > 0) {
                quoteBook.setBidPrice(StringUtil.formatStockNominal(bp, 3));
            }
            double ap = QuoteUtils.checkData(tcpMap.get("12"));
            if (ap > 0) {
                quoteBook.setAskPrice(StringUtil.formatStockNominal(ap, 3));
            }
            Double bv = StringUtil.formatKMBToDouble(tcpMap.get("24"));
            if (bv != null) {
                quoteBook.setBidVolume("" + bv.longValue());
            }
            String bvp = tcpMap.get("24");
            if (bvp != null) {
                quoteBook.setBidVolumePlain(bvp);
            }
            Double av = StringUtil.formatKMBToDouble(tcpMap.get("25"));
            if (av != null) {
                quoteBook.setAskVolume("" + av.longValue());
            }
            String avp = tcpMap.get("25");
            if (avp != null) {
                quoteBook.setAskVolumePlain(avp);
            }
            updateQuote(0, quoteBook);
            result.put("318", "");
        }
        updateQuoteFields((HashMap<String, Object>) result);
    }

    /**
     * When hidden, the keyboard closes, orientation sensing stops and any TCP session is
     * destroyed. When visible, a CCOG code gets a TCP session if none exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            closeKeyBoard();
        }
        if (orientationListener == null) {
            orientationListener = new OrientationListener(AuxiliaryUtil.getGlobalContext());
        }
        if (isVisibleToUser) {
            setRefreshVisibility(true);
            StockViewHelper.lastChartInterval = stockCode;
            orientationListener.enable();
            CommonUtils.hideSideBar();
        } else {
            orientationListener.disable();
        }
        if (isVisibleToUser && BsCcogCache.isCCOG(stockCode)) {
            if (tcpClient == null) {
                startTcpClient();
            }
        } else if (tcpClient != null) {
            tcpClient.destroy();
            tcpClient = null;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A response that TradeUtil says to ignore becomes an RTN00001 error. JSON with returnCode but
     * no refNum counts as RTN00002, and so does JSON with neither code. Delimited text gives the
     * result and then the reference number.
     */
    public void updateModifyOrder(String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }
        Resources r = rootView.getResources();
        String refNum = "";
        orderResult = "RTN00001";
        refNum = refNumber;
        String errorMsg = "";
        if (!response.equals("RTN00001")) {
            boolean isJSON = TradeUtil.isJSON(response);
            if (isJSON) {
                Map jsonData = TradeUtil.getJSONData(response);
                if (jsonData.containsKey("returnCode")) {
                    if (jsonData.containsKey("refNum")) {
                        orderResult = (String) jsonData.get("returnCode");
                        refNum = (String) jsonData.get("refNum");
                    } else
                        orderResult = "RTN00002";
                } else if (jsonData.containsKey("errorCode")) {
                    orderResult = (String) jsonData.get("errorCode");
                } else
                    orderResult = "RTN00002";
                if (jsonData.containsKey("errorMessage"))
                    errorMsg = (String) jsonData.get("errorMessage");
            } else {
                String[] resultArray = TradeUtil.getDELIMData(response);
                if (resultArray.length == 1)
                    orderResult = resultArray[0];
                else {
                    orderResult = resultArray[0];
                    refNum = resultArray[1];
                }
            }
        }

        String message = "";
        String messageT = "";
        // Only RTN00000 is success. For any other result the server's message is decoded and, if
        // empty, replaced by the text mapped from the return code.
        if (orderResult.equals("RTN00000")) {
            messageT = r.getText(R.string.modOrd_change_success).toString();
        } else {
            messageT = r.getText(R.string.modOrd_change_fail).toString();
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception ex) {
            }

            if (TradeUtil.isEmpty(errorMsg))
                errorMsg = TalroTiaGatewayReturnCodeMapping.getString(r, orderResult);
            message = errorMsg;
        }

        if (refNum != null
                && orderResult.equals("RTN00000"))
            message += r.getText(R.string.OrdTicket_RefNo)
                    + ": " + refNum;


        // RTN00003 shows the session-expired message instead of the result dialog. On success,
        // confirming finishes the activity.
        if (orderResult.equals("RTN00003")) {
            TradeUtil.showSessionExpiredMsg();
        } else {
            TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
            tradeMsgDialog.setTitle(messageT);
            TradeUtil.dismissProgressDialog();
            tradeMsgDialog.showMsg(message);
            tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

                @Override
                public void doConfirm() {
                    if (orderResult
                            .equals("RTN00000")) {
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
     * Parses like updateModifyOrder but also reads dtdcStockCode and transferRequest. Delimited
     * text with more than two fields counts as RTN00002.
     */
    protected void updateNewOrder(String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }
        Resources r = AuxiliaryUtil.getGlobalResources();
        String refNum = "";
        String dtdcStockCode = "";
        orderResult = "RTN00001";
        String errorMsg = "";
        if (!response.equals("RTN00001")) {
            boolean isJSON = TradeUtil.isJSON(response);
            if (isJSON) {
                Map jsonData = TradeUtil.getJSONData(response);
                if (jsonData.containsKey("returnCode")) {
                    if (jsonData.containsKey("refNum")) {
                        orderResult = (String) jsonData.get("returnCode");
                        refNum = (String) jsonData.get("refNum");
                    } else {
                        orderResult = "RTN00002";
                    }
                    if (jsonData.containsKey("dtdcStockCode"))
                        dtdcStockCode = (String) jsonData.get("dtdcStockCode");
                    if (jsonData.containsKey("transferRequest")) {
                        transferRequest = (String) jsonData.get("transferRequest");
                    }
                } else if (jsonData.containsKey("errorCode")) {
                    orderResult = (String) jsonData.get("errorCode");
                } else {
                    orderResult = "RTN00002";
                }
                if (jsonData.containsKey("errorMessage")) {
                    errorMsg = (String) jsonData.get("errorMessage");
                }
            } else {
                String[] resultArray = TradeUtil.getDELIMData(response);
                if (resultArray.length == 1) {
                    orderResult = resultArray[0];
                } else if (resultArray.length == 2) {
                    orderResult = resultArray[0];
                    refNum = resultArray[1];
                } else {
                    orderResult = "RTN00002";
                }
            }
        }

        //Dtdc stock transfer confirm dialog
        if (orderResult.equals("RTN00221")) {
            // Trailing zeros are trimmed only when there is a decimal point, so "100.00" becomes
            // "100" and "100.50" becomes "100.5". The template's placeholder words are then
            // replaced, and "/" becomes a space.
            String transferRequestReplace = transferRequest.contains(".")
                    ? transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "") : transferRequest;
            String message = r.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferRequestReplace)
                    .replace("dtdcStockCode", dtdcStockCode).replace("stockCode", TradeUtil.formatCode(stockCode, 6)).replaceAll("/", " ");

            String messageT = AuxiliaryUtil.getString(R.string.stock_transfer);
            TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(1);
            tradeMsgDialog.setTitle(messageT);
            TradeUtil.dismissProgressDialog();
            tradeMsgDialog.showMsg(message);
            tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

                // Confirming resends through sendAPINewOrderRequest with the current fields.
                // transferRequest keeps the value from this response until the next response
                // resets it.
                @Override
                public void doConfirm() {
                    //continue submit new order
                    TradeOrderRequests.clickNewOrderButtonHandle();
                    TradeUtil.showProgressDialog();
                    sendAPINewOrderRequest();
                }
            });
            tradeMsgDialog.setCancelListener(new TradeMsgDialog.CancelListener() {

                @Override
                public void doCancel() {
                    //reset transferRequest status
                    transferRequest = "0";
                }
            });

            return;
        }

        // Any non-transfer result clears the transfer flag, so a later resend does not carry it.
        transferRequest = "0";

        String message = "";
        String messageT = "";
        if (orderResult.equals("RTN00000")) {
            messageT = r.getText(R.string.new_order_success).toString();
        } else {
            messageT = r.getText(R.string.new_order_remind).toString();
            Logger.w("updateNewOrder failed %s", response);
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception ex) {
            }

            if (TradeUtil.isEmpty(errorMsg))
                errorMsg = TalroTiaGatewayReturnCodeMapping.getString(r, orderResult);
            message = errorMsg;

            message = TradeUtil.turnNewline(message);
        }

        if (!refNum.equals(""))
            message += r.getText(R.string.OrdTicket_RefNo)
                    + " : " + refNum;

        TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(0);
        tradeMsgDialog.setTitle(messageT);
        TradeUtil.dismissProgressDialog();
        tradeMsgDialog.showMsg(message);
        tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {

            // On confirm, RTN00003 logs out. On success the ticket is cleared and re-armed, and
            // the host depends on source: 0 and 2001 switch the host's menu and 2004 finishes the
            // activity.
            @Override
            public void doConfirm() {
                if (orderResult.equals("RTN00003")) {
                    AppFacade.goToLogout();
                }
                if (orderResult.equals("RTN00000")) {
                    // reset field
                    priceInput.setText("");
                    qtyInput.setText("");
                    totalMoneyText.setText("");
                    priceAutoFill = true;
                    price = 0;
                    qty = 0;
                    priceOrderSpinner.setSelect(0);
                    criteriaSpinner.setSelect(0);
                    selectAllText();

                    if (source == 0) {
                        if (CommonUtils.mainFragment instanceof TradeMainFragment) {
                            ((TradeMainFragment) CommonUtils.mainFragment).changeMenu(2);
                            ((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }

                    if (source == 2004) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                    if (source == 2001) {
                        if (CommonUtils.mainFragment instanceof TradeFragment) {
                            ((TradeFragment) CommonUtils.mainFragment).changeMenu(2);
                            ((TradeFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * handleQuoteData calls this before setReturnData, so the lot size here comes from the
     * previous lotSize. setReturnData sets it again once key 84 is parsed.
     */
    protected void updateStockInfo(String code, Map<String, Object> hm) {
        if (stockInfo != null) {
            stockInfo.setStockCode(code);
            stockInfo.setLotSize(getLotSizeInt());
            if (hm.containsKey("85")) {
                String currency = QuoteUtils.getCurrencyFromMap(hm, "85");
                if (!TextUtils.isEmpty(currency)) {
                    currency += " ";
                }
                stockInfo.setCurrency(currency);
            }
        }
    }

    /**
     * An empty code fails without a message. A price or quantity at or below zero shows a toast
     * and fails.
     */
    protected boolean validation() {

        if (stockCode.equals("")) {
            return false;
        }
        double price = getPrice(priceInput);
        if (price <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return false;
        }
        int inputQty = getQty();
        if (inputQty <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }
        return true;
    }

    /**
     * The input type is blanked while the touch is handled, so the EditText places its cursor
     * without opening the system keyboard. The type is then restored and OrderKeyboard opened.
     * Returning true consumes the event.
     */
    class TouchListener implements View.OnTouchListener {
        int t;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            EditText edit = ((EditText) view);
            int inType = edit.getInputType(); //backup
            edit.setInputType(InputType.TYPE_NULL);
            edit.onTouchEvent(event);
            edit.setInputType(inType);
            view.requestFocus();
            if (t == 1) { //for price fields
                priceOrderSpinner.setSelect(0);
            }
            showKeyboard3((EditText) view, t);
            return true;

        }

        public TouchListener(int id) {
            t = id;
        }
    }


    /**
     * The side is stored before validation, so it stays even when validation fails. Closing the
     * keyboard and clearing focus first runs the limit-price blur formatting before the values are
     * read.
     */
    class ClickListener implements View.OnClickListener {
        private String tag;

        public ClickListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            bidAsk = tag;
            closeKeyBoard();
            View v2 = rootView.findFocus();
            if (v2 != null) {
                v2.clearFocus();
            }
            if (!validation()) {
                return;
            }

            if (confirmDialog == null || !confirmDialog.isShowing()) {
                showConfirmDialog();
            }

        }
    }

}
