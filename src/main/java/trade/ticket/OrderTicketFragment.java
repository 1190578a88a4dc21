/*
 * Builds a global-market order ticket with order type "PL". The market list comes from the login
 * exchange list, and code, price, quantity and an optional trigger condition are taken from fields
 * driven by a custom keypad. A bid or ask tap validates the inputs, asks for US session status
 * when the market is "US", and then shows a confirmation dialog. That dialog's listener calls
 * sendNewOrderRequest or sendAPIModifyOrderRequest, and updateNewOrder and updateModifyOrder turn
 * the responses into result dialogs. A source of 2006 makes the dialog a modify, fixes the market
 * and code and shows only one side button. A theme change saves the inputs in a static bundle that
 * the next instance reads in onCreate.
 */
package trade.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.login.util.LoginUtil;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.talrotia.us.UsMarketStatus;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import logging.Logger2;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import app.market.UsMarketStatusHelper;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import app.core.StatusBarUtil;
import app.core.AppFacade;

import org.json.JSONException;
import org.json.JSONObject;

import app.serverconfig.ServerConfig;

import app.sort.MarketCodes;
import app.sort.TradeMainFragment;
import app.sort.TradeRestorableFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import app.stock.StockInfo;

/**
 * As the keypad's callback, the fragment is told when keypad input is confirmed or moves on, and
 * when the total must be recomputed.
 */
public class OrderTicketFragment extends RefreshContentFragment implements OrderKeypad.KeypadCallback {
    private View rootView;
    private EditText codeInput;
    private EditText priceInput;
    private EditText qtyInput;
    private EditText limitPriceInput;
    private TransTextView totalMoneyText;
    private TransTextView gtdText;
    private TransTextView orderTypeText;
    private TransTextView marketText;
    private TransTextView quoteLinkText;

    /**
     * marketNames and marketCodes are filled together in onCreateView and read by position. Index
     * 0 is the "select" placeholder with an empty code, so choosing it leaves exchangeCode empty
     * and validation refuses the order.
     */
    private ArrayList<String> marketNames;
    private ArrayList<String> marketCodes;
    private LinearLayout contentLayout;

    /**
     * After initTicket, goodTillDates and goodTillDate refer to the same sorted array. Element 0
     * is what every order sends as its good-till date.
     */
    private String[] goodTillDates;

    private Dialog confirmDialog;

    /**
     * Each response handler resets this to RTN00001 before parsing. The result dialogs' confirm
     * listeners read it later, when the user taps confirm, to choose logout, clearing or
     * finishing.
     */
    private String resultCode = "";

    private String[] goodTillDate;
    private final ArrayList<HashMap<String, String>> exchangeList = new ArrayList<>();

    /**
     * Set to "B" or "A" by the side buttons. When an order is built, any value other than "B" is
     * sent as "S".
     */
    private String bidAsk = "B";

    private final StockInfo stockInfo = new StockInfo();

    private SpinnerPopup criteriaSpinner;
    private SpinnerPopup marketSpinner;
    private LotSizePopup lotMoneySpinner;
    private TransTextView lotMoneyText;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so a value set by one ticket instance is seen by the next. It is recomputed from
     * exchangeCode in initTicket and setData.
     */
    private static int selectedMarketIndex = 0;

    /**
     * Written by configChangeByThemeSavaData and consumed by the next onCreate, which sets it back
     * to null so that only one instance reads it.
     */
    private static Bundle savedBundle;
    /**
     * Holds the transferRequest value from a response that carried one. It is reset to "0" for any
     * result other than RTN00221, and also when the transfer prompt is cancelled.
     */
    private String transferRequest = "0";

    private OrderKeypad keyboard = null;

    private MyScrollView scrollView;

    private String exchangeCode = "";

    private WebLinkDialog helpDialog = null;

    private String stockCode = "";

    /**
     * These initial values come from readArguments or setData. applyInitialValues writes price and
     * qty into the fields only when they are non-zero.
     */
    private double price = 0D;
    private int qty = 0;
    private String refNo = "";
    private int source = 0;

    private TextView bidButton;
    private TextView askButton;
    private TransTextView tvPricePlus;
    private TransTextView tvPriceConfirm;
    private TransTextView tvQtyPlus;
    private TransTextView tvQtyConfirm;

    private final NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    private final NumberFormat qtyFormat = new DecimalFormat("#,###,###");

    private String condition = "";
    private String conditionPrice = "";
    /**
     * True when onCreate applied a saved snapshot. This stops onCreateView from replacing the
     * restored code with the argument code.
     */
    private boolean restoredSnapshot = false;

    /**
     * Arguments are read first and the snapshot second, so any key present in the snapshot
     * overrides the argument value.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }
        if (savedBundle != null) {
            readArguments(savedBundle);
            savedBundle = null;
            restoredSnapshot = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_global, container, false);
        // Unless a saved snapshot was restored in onCreate, the argument code is applied again here.
        Bundle bundle = getArguments();
        // getString may return null here when the key is absent, and codeInput later shows that as
        // empty text.
        if (bundle != null && !restoredSnapshot) {
            stockCode = bundle.getString("STOCK_CODE");
        }
        exchangeList.clear();
        exchangeList.addAll(LoginUtil.getExchangeList());

        marketNames = new ArrayList<String>();
        marketCodes = new ArrayList<String>();

        marketNames.add(AuxiliaryUtil.getString(R.string.trade_global_select));
        marketCodes.add("");

        // Entries with an empty code are skipped. HKEX, SH-A, SZ-A and PRE-IPO match empty
        // branches (case-insensitive), so they are not offered as markets. Every other code is
        // appended after the placeholder.
        if (!exchangeList.isEmpty()) {
            for (int i = 0; i < exchangeList.size(); i++) {
                HashMap<String, String> map = exchangeList.get(i);

                String exCode = map.get("exchangeCode");

                if (TextUtils.isEmpty(exCode)) {
                    continue;

                } else if (exCode.equalsIgnoreCase("HKEX")) {
                } else if (exCode.equalsIgnoreCase("SH-A")) {
                } else if (exCode.equalsIgnoreCase("SZ-A")) {
                } else if (exCode.equalsIgnoreCase("PRE-IPO")) {
                } else {
                    // SGX uses a fixed resource name. Other markets take the map name for the
                    // current language: checkLan 0 gives tcName, 1 gives scName and 2 gives
                    // enName.
                    if (exCode.equalsIgnoreCase("SGX")) {
                        marketNames.add(AuxiliaryUtil.getString(R.string.com_talrotia_mkt_sgx));
                    } else {
                        if (SettingLibHelper.checkLan(0)) {
                            marketNames.add(map.get("tcName"));
                        } else if (SettingLibHelper.checkLan(1)) {
                            marketNames.add(map.get("scName"));
                        } else if (SettingLibHelper.checkLan(2)) {
                            marketNames.add(map.get("enName"));
                        }
                    }

                    marketCodes.add(map.get("exchangeCode"));
                }
            }
        }

        // Must run after both market lists are built, because initTicket resolves
        // selectedMarketIndex and the spinner contents from them.
        initTicket();

        return createView(rootView);
    }

    /**
     * Closes the keypad, confirm dialog and help dialog so none stays on screen after the
     * fragment's view is gone.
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
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.dismiss();
        }
    }

    /**
     * Checks run in order: exchange, code, price, quantity. The first failure shows its toast and
     * returns false. Quantity is checked by TradeUtil.isValidQty against the stock's lot size.
     * Note that getQty writes "0" into an empty quantity field.
     */
    public boolean validation() {

        if (TradeUtil.isEmpty(exchangeCode)) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_exchange_code));
            return false;
        } else if (codeInput.getText().toString().equals("")) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_code));
            return false;
        } else if (getPrice(priceInput) <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return false;
        } else if (!TradeUtil.isValidQty(getQty(), stockInfo.getLotSize())) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }

        return true;
    }

    /**
     * Package-private so that OrderActionListener can dismiss the dialog after a submit or back.
     */
    Dialog getConfirmDialog() {
        return confirmDialog;
    }

    /**
     * Returns early when a confirm dialog is already showing. The dialog is built only after
     * checkUsTradeStatus has delivered the remark, which happens at once for non-US markets and
     * later, on the main thread, for US.
     */
    private void displayConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        TradeUtil.dismissProgressDialog();

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        checkUsTradeStatus(exchangeCode, (it) -> {
            // A second tap while the US check was pending finds the first tap's dialog open.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return Unit.INSTANCE;
            }
            try {
                String bidAsk;
                String displayOrderType;
                // Maps the stored side to the wire value: "B" stays "B", and "A" (or anything
                // else) becomes "S".
                if (this.bidAsk.equals("B")) {
                    bidAsk = "B";
                } else {
                    bidAsk = "S";
                }

                displayOrderType = activity.getString(R.string.order_type_L);
                // The first entry of the sorted good-till array is always used; the ticket offers
                // no other choice.
                String goodTillDate = this.goodTillDate[0];

                String code = codeInput.getText().toString();
                String stockname = stockInfo.getStockName();

                double price = getPrice(priceInput);
                int qty = getQty();
                // For example, price 12.5 and quantity 400 give 5000.0, which TradeUtil then
                // formats for display.
                double amount = price * qty;
                String amountStr = TradeUtil.getFormattedAmountMoney(amount);

                String condition = "";
                String triggerPrice = "";
                String displayCondition = "";
                // The API criteria array is read by the same index as the display array. Position
                // 0 means no condition, so condition and triggerPrice stay empty. A failed lookup
                // is logged, and the dialog still opens without a condition.
                if (criteriaSpinner != null && limitPriceInput != null && criteriaSpinner.getSelectedItemPosition() != 0) {
                    try {
                        String[] array = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                        condition = array[criteriaSpinner.getSelectedItemPosition()];
                        triggerPrice = "" + getPrice(limitPriceInput);
                    } catch (Exception ex) {
                        Logger2.w(ex, "displayConfirmDialog requestTradeStatus get condition failed");
                    }
                }

                if (criteriaSpinner != null) {
                    if (criteriaSpinner.getSelectedItemPosition() == 0) {
                        displayCondition = criteriaSpinner.getSelectedItem();
                    } else {
                        displayCondition = criteriaSpinner.getSelectedItem();
                        // With position 1 the text joins with " >= " and otherwise with " <= ".
                        // For example, a limit field of 10.5 shows as "<item> >= 10.500" through
                        // priceFormat.
                        displayCondition = displayCondition + (criteriaSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= ") + priceFormat.format(getPrice(limitPriceInput));
                    }
                } else {
                    String[] array = activity.getResources().getStringArray(R.array.OrdCriteriaArray);
                    displayCondition = array[0];
                }

                // The dialog is marked as a modify only when source is 2006. The remark is the US
                // session text from checkUsTradeStatus, or an empty string.
                confirmDialog = new PlaceOrderConfirmDialog.Builder(activity)
                        .setActionListener(new OrderActionListener(OrderTicketFragment.this))
                        .setModify(source == 2006)
                        .setExchangeCode(exchangeCode)
                        .setModifyRefNumber(refNo)
                        .setOrderType("PL")
                        .setDisplayOrderType(displayOrderType)
                        .setBidAsk(bidAsk)
                        .setCode(code)
                        .setDisplayCode(code)
                        .setName(stockname)
                        .setPrice(price)
                        .setDisplayPrice(priceFormat.format(price))
                        .setQuantity(qty)
                        .setDisplayQuantity(qtyFormat.format(qty))
                        .setCondition(condition)
                        .setTriggerPrice(triggerPrice)
                        .setDisplayCondition(displayCondition)
                        .setGoodTilDate(goodTillDate)
                        .setDisplayAmount(amountStr)
                        .setRemark(it)
                        .build();
                StatusBarUtil.setDialogColor(confirmDialog);
                confirmDialog.show();
            } catch (Exception ex) {
                Logger2.w(ex, "displayConfirmDialog failed");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Stores the submitted code in stockCode, which the RTN00221 prompt later inserts. The
     * response goes to updateNewOrder, and network errors show the generic message.
     */
    void sendNewOrderRequest(String bidAsk, String code, String orderType, double price, int qty, String dateStr, String exchangeCode,
                             String condition, String triggerPrice) {
        stockCode = code;
        TradeOrderRequests.sendAPINewOrder(this::updateNewOrder, error -> TradeUtil.showNetErrorMsg(), LoginUtil.getSessionID(), bidAsk, code, orderType, price, qty, dateStr, exchangeCode, condition, triggerPrice);
    }

    /**
     * Uses the session value read under the key "sessionId", and updateModifyOrder handles the
     * response.
     */
    void sendAPIModifyOrderRequest(String ordno, String exchangeCode, double price, int qty) {
        TradeOrderRequests.sendAPIModifyOrder(this::updateModifyOrder, error -> TradeUtil.showNetErrorMsg(), LoginUtil.getValue("sessionId"), ordno == null ? "" : ordno, exchangeCode, price, qty);
    }

    /**
     * Resets the code, price, quantity and total, and puts the criteria back at position 0. The
     * market selection is kept.
     */
    public final void clearInputs() {
        codeInput.setText("");
        priceInput.setText("");
        qtyInput.setText("");
        totalMoneyText.setText("");
        criteriaSpinner.setSelect(0);
    }

    /**
     * For example, price 12.5 shows as "12.500" and qty 2000 as "2,000". Condition "UT" selects
     * criteria 1 and "DT" selects 2, each filling the trigger field. Any other non-empty condition
     * leaves the spinner as it is.
     */
    private void applyInitialValues() {
        codeInput.setText(stockCode);
        if (price != 0) {
            priceInput.setText(priceFormat.format(price));
        }

        if (qty != 0) {
            qtyInput.setText(qtyFormat.format(qty));
        }

        updateTotalMoney();

        priceInput.clearFocus();
        qtyInput.clearFocus();

        if (TradeUtil.isEmpty(condition) || TradeUtil.isEmpty(conditionPrice)) {
            criteriaSpinner.setSelect(0);
        } else {
            if ("UT".equals(condition)) {
                criteriaSpinner.setSelect(1);
                limitPriceInput.setText(conditionPrice);
            }
            if ("DT".equals(condition)) {
                criteriaSpinner.setSelect(2);
                limitPriceInput.setText(conditionPrice);
            }
        }
    }

    /**
     * Touch listeners open the custom keypad: target 1 for price and trigger price, target 2 for
     * quantity. The keypad is created only once per fragment, so a repeated call reuses it.
     */
    public final void setupListeners() {
        AuxiliaryUtil.hideSoftInput(priceInput);
        AuxiliaryUtil.hideSoftInput(qtyInput);

        priceInput.setOnTouchListener(new FieldTouchListener(1));
        qtyInput.setOnTouchListener(new FieldTouchListener(2));
        limitPriceInput.setOnTouchListener(new FieldTouchListener(1));
        if (keyboard == null) {
            keyboard = new OrderKeypad(getActivity(), true, false, this);
            keyboard.setShowPriceSpinner(false);
            keyboard.setShowQtySpinner(false);
        }

        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, the price is reformatted, so "12.5" becomes
                // "12.500". Empty text stays empty, and the keypad closes.
                if (!hasFocus) {
                    if ("".equals(priceInput.getText().toString())) {
                        priceInput.setText("");
                    } else {
                        priceInput.setText(priceFormat.format(getPrice(priceInput)));
                    }
                    closeKeyBoard();
                } else {
                    showKeyboardFor((EditText) v, 1, stockCode);
                    selectFocusedText();
                }
            }
        });

        limitPriceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty trigger field becomes "0" on losing focus. Otherwise it is reformatted
                // through getlimitPrice, like the price field.
                if (!hasFocus) {
                    if ("".equals(limitPriceInput.getText().toString())) {
                        limitPriceInput.setText("0");
                    } else {
                        limitPriceInput.setText(priceFormat.format(getlimitPrice()));
                    }
                    closeKeyBoard();
                } else {
                    showKeyboardFor((EditText) v, 1, stockCode);
                    selectFocusedText();
                }
            }
        });

        qtyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardFor((EditText) v, 2, stockCode);
                    selectFocusedText();
                } else {
                    closeKeyBoard();
                }
            }
        });
        // In modify mode only the button for the order's existing side is shown, so the side
        // cannot change.
        if (source == 2006) {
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

        // Hides the system keyboard and returns false, so the default editor action still runs.
        qtyInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            final Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
            }
            return false;
        });
    }

    /**
     * Reduces the response to a result code and optional message and reference. RTN00221 leads to
     * the transfer prompt. Every other code shows a result dialog whose confirm acts on the code.
     */
    public void updateNewOrder(String error) {

        // Frequency messages are replaced by a JSON whose errorCode is RTN00001. That text then
        // flows through the JSON branch below like any other error.
        if (TradeUtil.isIgnoreFreqMsg(error)) {
            error = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }

        Resources res = AuxiliaryUtil.getGlobalResources();

        resultCode = "RTN00001";
        String errorMsg = "";
        String transferRequest = "";
        String refNo = "";
        String dtdcStockCode = "";

        // A raw "RTN00001" skips parsing and keeps the default code. For JSON, returnCode is used
        // only together with refNum (without refNum it becomes RTN00002); errorCode is next, and
        // anything else is RTN00002. Non-JSON text is split by TradeUtil into a code, then a code
        // and a reference, and longer results become RTN00002.
        if (!error.equals("RTN00001")) {
            if (TradeUtil.isJSON(error)) {
                Map<String, String> map = TradeUtil.getJSONData(error);
                if (map.containsKey("returnCode")) {
                    if (map.containsKey("refNum")) {
                        resultCode = map.get("returnCode");
                        refNo = map.get("refNum");
                    } else {
                        resultCode = "RTN00002";
                    }
                    if (map.containsKey("dtdcStockCode")) {
                        dtdcStockCode = map.get("dtdcStockCode");
                    }
                    if (map.containsKey("transferRequest")) {
                        this.transferRequest = map.get("transferRequest");
                    }
                } else if (map.containsKey("errorCode")) {
                    resultCode = map.get("errorCode");
                } else {
                    resultCode = "RTN00002";
                }

                if (map.containsKey("errorMessage")) {
                    errorMsg = map.get("errorMessage");
                }
            } else {
                String[] returnData = TradeUtil.getDELIMData(error);
                if (returnData.length == 1)
                    resultCode = returnData[0];
                else if (returnData.length == 2) {
                    resultCode = returnData[0];
                    refNo = returnData[1];
                } else
                    resultCode = "RTN00002";
            }

        }

        // RTN00221 does not show a result. It asks the user to agree to a stock transfer and
        // returns early. Trailing zeros and then a trailing dot are stripped from a decimal amount, so
        // "200.0" becomes "200." and then "200", and "1500.50" becomes "1500.5". The resource text
        // is filled by literal replacement of the words transferRequest, dtdcStockCode and
        // stockCode, and every "/" becomes a space.
        if (resultCode.equals("RTN00221")) {
            transferRequest = transferRequest.contains(".") ? this.transferRequest.replaceAll("0+$", "") : transferRequest;
            transferRequest = transferRequest.replaceAll("[.]$", "");
            String transferPrompt = res.getString(R.string.dtdcagree_prompt_msg).replace("transferRequest", transferRequest).replace("dtdcStockCode", dtdcStockCode).replace("stockCode", TradeUtil.formatCode(stockCode, 6)).replaceAll("/", " ");
            TradeMsgDialog tmd = new TradeMsgDialog(1);
            tmd.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
            TradeUtil.dismissProgressDialog();//dismiss progressDialog
            tmd.showMsg(transferPrompt);
            // Confirming resends the order built from the ticket's current field values, and that
            // response comes back through this method.
            tmd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    TradeOrderRequests.clickNewOrderButtonHandle();
                    TradeUtil.showProgressDialog();
                    sendAPINewOrderRequest();
                }
            });
            tmd.setCancelListener(new TradeMsgDialog.CancelListener() {
                @Override
                public void doCancel() {
                    OrderTicketFragment.this.transferRequest = "0";
                }
            });
            return;
        } else {
            this.transferRequest = "0";
        }


        String title = "";
        String message = "";

        // Only RTN00000 gets the success title. Otherwise the server's message is used after
        // unicode conversion, falling back to the gateway mapping for the code, and newlines are
        // converted.
        if (resultCode.equals("RTN00000")) {
            title = res.getText(R.string.new_order_success).toString();
        } else {
            title = res.getText(R.string.new_order_remind).toString();
            Logger2.w("updateNewOrder errorMsg %s", error);
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception ignored) {

            }
            message = TradeUtil.isEmpty(errorMsg) ? TalroTiaGatewayReturnCodeMapping.getString(res, resultCode) : errorMsg;
            message = TradeUtil.turnNewline(message);
        }

        // When the response carried a reference, it is appended as the RefNo label, " : ", and the
        // number.
        if (!refNo.equals("")) {
            message = message + res.getText(R.string.OrdTicket_RefNo) + " : " + refNo;
        }

        final TradeMsgDialog tmd = new TradeMsgDialog(0);
        tmd.setTitle(title);
        TradeUtil.dismissProgressDialog();//dismiss progressDialog
        tmd.showMsg(message);
        tmd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
            @Override
            public void doConfirm() {
                // RTN00003 logs out. RTN00000 clears price, quantity, total and criteria but keeps
                // the code. It then goes to menu 2 of the main trade fragment for source 0,
                // finishes the activity for 2006, and goes to menu 2 of the restorable fragment
                // for 2001.
                if (resultCode.equals("RTN00003")) {
                    AppFacade.goToLogout();
                }
                if (resultCode.equals("RTN00000")) {
                    priceInput.setText("");
                    qtyInput.setText("");
                    totalMoneyText.setText("");
                    criteriaSpinner.setSelect(0);

                    if (source == 0) {
                        if (CommonUtils.mainFragment instanceof TradeMainFragment) {
                            ((TradeMainFragment) CommonUtils.mainFragment).changeMenu(2);
                            ((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                    if (source == 2006) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                    if (source == 2001) {
                        if (CommonUtils.mainFragment instanceof TradeRestorableFragment) {
                            ((TradeRestorableFragment) CommonUtils.mainFragment).changeMenu(2);
                            ((TradeRestorableFragment) CommonUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses like updateNewOrder, but with no transfer case. The reference defaults to the
     * ticket's own refNo. Non-JSON text with more than one field is read as a code and a
     * reference.
     */
    public void updateModifyOrder(String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }

        Resources res = rootView.getResources();

        resultCode = "RTN00001";
        String refNo = this.refNo;
        String errorMsg = "";
        String message = "";

        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map<String, String> map = TradeUtil.getJSONData(response);
                if (map.containsKey("returnCode")) {
                    if (map.containsKey("refNum")) {
                        resultCode = map.get("returnCode");
                        refNo = map.get("refNum");
                    } else {
                        resultCode = "RTN00002";
                    }
                } else if (map.containsKey("errorCode")) {
                    resultCode = map.get("errorCode");
                } else {
                    resultCode = "RTN00002";
                }

                if (map.containsKey("errorMessage")) {
                    errorMsg = map.get("errorMessage");
                }
            } else {
                String[] returnData = TradeUtil.getDELIMData(response);
                if (returnData.length == 1) {
                    resultCode = returnData[0];
                } else {
                    resultCode = returnData[0];
                    refNo = returnData[1];
                }
            }
        }

        String title;
        if (resultCode.equals("RTN00000")) {
            title = res.getText(R.string.modOrd_change_success).toString();
        } else {
            title = res.getText(R.string.modOrd_change_fail).toString();
            try {
                errorMsg = TradeUtil.turnUnicode(errorMsg);
            } catch (Exception ignored) {

            }
            message = errorMsg;
            if (TradeUtil.isEmpty(message)) {
                message = TalroTiaGatewayReturnCodeMapping.getString(res, resultCode);
            }
        }

        // The reference is appended only on success.
        if (refNo != null && resultCode.equals("RTN00000")) {
            message = message + res.getText(R.string.OrdTicket_RefNo) + ": " + refNo;
        }

        // RTN00003 shows the session-expired message instead of a result dialog. On success,
        // confirming finishes the activity.
        if (resultCode.equals("RTN00003")) {
            TradeUtil.showSessionExpiredMsg();
        } else {
            TradeMsgDialog tmd = new TradeMsgDialog(0);
            tmd.setTitle(title);
            TradeUtil.dismissProgressDialog();//dismiss progressDialog
            tmd.showMsg(message);
            tmd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (resultCode.equals("RTN00000")) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds a new order entirely from the current fields, with order type "PL", good-till entry
     * 0 and the selected criteria. The RTN00221 confirm path uses this. stockCode is refreshed
     * from the code field first.
     */
    public void sendAPINewOrderRequest() {
        String bidAsk;
        String dateStr = "";
        stockCode = codeInput.getText().toString();

        if (this.bidAsk.equals("B")) {
            bidAsk = "B";
        } else {
            bidAsk = "S";
        }

        dateStr = goodTillDate[0];
        String condition = "";
        String triggerPrice = "";
        // Position 0, or a failed lookup, sends an empty condition and trigger. Otherwise the
        // trigger is the parsed field value as a double string, for example "10.5".
        if (criteriaSpinner != null && limitPriceInput != null && criteriaSpinner.getSelectedItemPosition() != 0) {
            try {
                String[] array = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                condition = array[criteriaSpinner.getSelectedItemPosition()];
                triggerPrice = "" + getPrice(limitPriceInput);
            } catch (Exception ex) {
                Logger2.w(ex, "sendAPINewOrderRequest get condition failed");
                condition = "";
                triggerPrice = "";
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
        }, LoginUtil.getSessionID(), bidAsk, stockCode, "PL", getPrice(priceInput), getQty(), dateStr, exchangeCode, condition, triggerPrice);
    }

    /**
     * Works on CommonUtils.currentActivity rather than this fragment's activity. It hides the
     * keyboard only when that activity has a focused view with a window token and the input method
     * is active.
     */
    public void closeSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) CommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (CommonUtils.currentActivity.getCurrentFocus() != null && CommonUtils.currentActivity.getCurrentFocus().getWindowToken() != null) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(CommonUtils.currentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Uses the same keys that readArguments reads. Price, quantity and code come from the fields.
     * The trigger price is saved as a double string, so an empty field is saved as "0.0".
     */
    @Override
    public void configChangeByThemeSavaData() {
        savedBundle = new Bundle();
        savedBundle.putString("STOCK_CODE", codeInput.getText().toString());
        savedBundle.putString("BID_ASK", bidAsk);
        savedBundle.putInt("QTY", getQty());
        savedBundle.putDouble("PRICE", getPrice(priceInput));
        savedBundle.putInt("SRC", source);
        savedBundle.putString("REF_NO", refNo);
        savedBundle.putString("EXChangeCode", exchangeCode);
        savedBundle.putString("Condition", condition);
        savedBundle.putString("ConditionPrice", "" + getPrice(limitPriceInput));
    }

    /**
     * The order matters here. The quote link and market views must exist before setMarket runs.
     * The inputs, side buttons and criteria spinner must exist before setupListeners and
     * applyInitialValues use them.
     */
    public void initTicket() {
        rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
                StockViewHelper.startCommonAct(1014);
            }
        });

        scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                if (keyboard != null && keyboard.isShowing()) {
                    closeKeyBoard();
                }
            }
        });

        contentLayout = rootView.findViewById(R.id.layout_ll);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboard != null && keyboard.isShowing()) {
                    closeKeyBoard();
                }
                closeSystemKeyBoard();
            }
        });

        quoteLinkText = rootView.findViewById(R.id.quote_link);
        quoteLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuoteLink();
            }
        });

        codeInput = rootView.findViewById(R.id.et_code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    closeSystemKeyBoard();
                    priceInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        marketText = rootView.findViewById(R.id.tv_market);
        marketSpinner = new SpinnerPopup(marketNames, marketText);

        // indexOf returns -1 for an unknown or empty code, and Math.max turns that into 0, the
        // placeholder. For example, a code that is not listed selects "select".
        selectedMarketIndex = Math.max(0, marketCodes.indexOf(exchangeCode));

        // In modify mode the market name is shown without calling setMarket. exchangeCode keeps
        // the value from the arguments, and the market cannot be changed.
        if (source == 2006) {
            quoteLinkText.setText(marketNames.get(selectedMarketIndex) + AuxiliaryUtil.getString(R.string.trade_global_quote_link));
            marketText.setText(marketNames.get(selectedMarketIndex));
            AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.market_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            AuxiliaryUtil.setBackgroundDrawable(codeInput, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            codeInput.setInputType(InputType.TYPE_NULL);
            rootView.findViewById(R.id.img_mkt).setVisibility(View.GONE);
        } else {
            marketText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSystemKeyBoard();
                    marketSpinner.show();
                }
            });

            // Choosing a market also clears the code, price, quantity and criteria.
            marketSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
                @Override
                public void changeSelect(int position, String text) {
                    setMarket(position, text);
                    clearInputs();
                }
            });

            // Applies the resolved market so that exchangeCode and the quote link agree with the
            // spinner text.
            if (selectedMarketIndex < marketNames.size()) {
                setMarket(selectedMarketIndex, marketNames.get(selectedMarketIndex));
            } else {
                setMarket(selectedMarketIndex, marketNames.get(0));
            }
        }

        priceInput = rootView.findViewById(R.id.EditTextPrice);
        qtyInput = rootView.findViewById(R.id.EditTextQty);
        totalMoneyText = rootView.findViewById(R.id.total_money);

        lotMoneyText = rootView.findViewById(R.id.lot_with_money);
        lotMoneySpinner = new LotSizePopup(lotMoneyText);
        lotMoneySpinner.setItemSelectChangeListener(new LotSizePopup.OnLotSelectListener() {
            @Override
            public void changeSelect(int position, String text) {
                qtyInput.setText(text);
                selectFocusedText();
                updateTotalMoney();
            }
        });

        // Reads the code again from the field, starts both maximum-quantity requests and shows the
        // popup at once. The popup fills when the responses arrive, and nothing happens for an
        // empty code.
        lotMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockCode = codeInput.getText().toString();
                if (!StringUtil.isEmpty(stockCode)) {
                    requestMaxQuantities(stockCode);
                    lotMoneySpinner.show();
                }
            }
        });

        limitPriceInput = rootView.findViewById(R.id.EditText_limitPrice);
        limitPriceInput.setEnabled(false);
        priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceInput.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);
        orderTypeText = rootView.findViewById(R.id.tv_ordertype);
        orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));

        // The dates come from the login value "goodTillDates". If no array was produced, a
        // one-element array holding "" is used.
        String gtdDates = LoginUtil.getValue("goodTillDates");
        goodTillDates = parseGoodTillDates(gtdDates);
        if (goodTillDates == null) {
            goodTillDates = new String[1];
            goodTillDates[0] = "";
        }
        goodTillDate = goodTillDates;

        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);

        gtdText = rootView.findViewById(R.id.sp_ordergtd);
        // The third argument is false only in modify mode, where the dropdown icon is also hidden.
        criteriaSpinner = new SpinnerPopup(getResources().getStringArray(R.array.OrdCriteriaArray), gtdText, source != 2006);

        if (source == 2006) {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }

        // Each choice stores the API condition for that index and empties the trigger field.
        // Position 0 disables and hides the field, and any other position enables and shows it.
        criteriaSpinner.setItemSelectChangeListener(new SpinnerPopup.OnItemSelectListener() {
            @Override
            public void changeSelect(int position, String text) {
                String[] array = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                condition = array[position];
                gtdText.setText(text);
                if (position == 0) {
                    limitPriceInput.setText("");
                    limitPriceInput.setEnabled(false);
                    limitPriceInput.setVisibility(View.INVISIBLE);
                } else {
                    limitPriceInput.setText("");
                    limitPriceInput.setEnabled(true);
                    limitPriceInput.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.findViewById(R.id.orderprice_ll).setVisibility(View.INVISIBLE);

        // A new help dialog is created on each tap when none is showing.
        rootView.findViewById(R.id.img_question_mark).setOnClickListener(v -> {
            if (helpDialog == null || !helpDialog.isShowing()) {
                Context context = OrderTicketFragment.this.getContext();
                if (context != null) {
                    helpDialog = WebLinkDialog.createDialog(context, 3);
                    helpDialog.show();
                }
            }
        });

        AuxiliaryUtil.setTextSize(codeInput, 16);
        AuxiliaryUtil.setTextSize(priceInput, 16);
        AuxiliaryUtil.setTextSize(qtyInput, 16);
        AuxiliaryUtil.setTextSize(bidButton, 16);
        AuxiliaryUtil.setTextSize(askButton, 16);
        setupListeners();
        setupPlusMinusButtons();
        applyInitialValues();
    }

    /**
     * Which button id serves as plus depends on SettingHelper.buttonType, but all four buttons are
     * then hidden either way.
     */
    private void setupPlusMinusButtons() {
        // the button type setting decides on which side the plus buttons sit
        if (SettingHelper.buttonType == 0) {
            tvPricePlus = rootView.findViewById(R.id.Btn_PricePlus);
            tvPriceConfirm = rootView.findViewById(R.id.Btn_PriceMinus);
            tvQtyPlus = rootView.findViewById(R.id.Btn_QtyPlus);
            tvQtyConfirm = rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            tvPricePlus = rootView.findViewById(R.id.Btn_PriceMinus);
            tvPriceConfirm = rootView.findViewById(R.id.Btn_PricePlus);
            tvQtyPlus = rootView.findViewById(R.id.Btn_QtyMinus);
            tvQtyConfirm = rootView.findViewById(R.id.Btn_QtyPlus);
        }
        tvPricePlus.setVisibility(View.GONE);
        tvPriceConfirm.setVisibility(View.GONE);
        tvQtyPlus.setVisibility(View.GONE);
        tvQtyConfirm.setVisibility(View.GONE);
    }

    /**
     * Only keys present in the bundle change a field, so a snapshot read after the arguments
     * overrides just what it saved. Quantity and price at or below zero become 0.
     */
    private void readArguments(Bundle args) {
        if (args.containsKey("BID_ASK"))
            bidAsk = args.getString("BID_ASK");
        if (args.containsKey("STOCK_CODE"))
            stockCode = args.getString("STOCK_CODE");
        // For example, a QTY of -5 becomes 0, which later leaves the quantity field unset in
        // applyInitialValues.
        if (args.containsKey("QTY"))
            qty = args.getInt("QTY") > 0 ? args.getInt("QTY") : 0;
        if (args.containsKey("PRICE"))
            price = args.getDouble("PRICE") > 0 ? args.getDouble("PRICE") : 0;
        if (args.containsKey("REF_NO"))
            refNo = args.getString("REF_NO");
        if (args.containsKey("SRC"))
            source = args.getInt("SRC");
        if (args.containsKey("EXChangeCode"))
            exchangeCode = args.getString("EXChangeCode");
        if (args.containsKey("Condition"))
            condition = args.getString("Condition");
        if (args.containsKey("ConditionPrice"))
            conditionPrice = args.getString("ConditionPrice");
    }

    /**
     * Loads a holding into the ticket. The code comes from the holding, the quantity is the stock
     * on hand, and price and condition are cleared. A null portfolio changes nothing.
     */
    public void setData(ClientPortfolioStruct portfolio) {
        if (portfolio != null) {
            clearInputs();

            stockCode = portfolio.getStockCode();
            // Commas are removed before parsing, so "1,200" becomes 1200.
            qty = TradeUtil.parseToInt(portfolio.getStockOnHand().replaceAll(",", ""));
            price = 0;
            condition = "";
            conditionPrice = "";

            applyInitialValues();

            // The market is applied after the fields. A code missing from marketCodes falls back
            // to index 0, which sets exchangeCode to the placeholder's empty code.
            exchangeCode = portfolio.getExchangeCode();
            selectedMarketIndex = Math.max(0, marketCodes.indexOf(exchangeCode));
            if (selectedMarketIndex < marketNames.size()) {
                setMarket(selectedMarketIndex, marketNames.get(selectedMarketIndex));
            } else {
                setMarket(selectedMarketIndex, marketNames.get(0));
            }
        }
    }

    /**
     * SGX opens one quote page and every other market opens another. Both pass through
     * DomainReplaceUtil before the VIEW intent starts.
     */
    public final void openQuoteLink() {
        String url = "";
        if (exchangeCode.equals("SGX")) {
            url = "https://www.broker.example/sec/majormarket/singapore/quote/";
        } else {
            url = "https://hk.investing.com/";
        }

        if (!StringUtil.isEmpty(url)) {
            Uri uri = Uri.parse(DomainReplaceUtil.getReplacedUrl(url));
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        }
    }

    /**
     * Replaces the system keyboard with the custom keypad for the touched field. The target is 1
     * for price fields and 2 for quantity.
     */
    private class FieldTouchListener implements View.OnTouchListener {
        private int target;

        public FieldTouchListener(int target) {
            this.target = target;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            OrderTicketFragment.this.closeSystemKeyBoard();
            EditText edit = (EditText) v;
            int inType = edit.getInputType();       // Backup the input type
            edit.setInputType(InputType.TYPE_NULL);   // Disable soft input
            edit.onTouchEvent(event);               // Let the view handle the touch
            edit.setInputType(inType);              // Restore input type
            // Requesting focus also fires the field's focus listener, which shows the keypad too.
            // The touch is consumed by returning true.
            v.requestFocus();
            showKeyboardFor((EditText) v, target, stockCode);

            return true;
        }
    }

    @Override
    public void calTotalMoNey() {
        updateTotalMoney();
    }

    /**
     * On confirm, the content shift is undone once the keypad has closed, and the focused field
     * loses focus, which fires its reformatting and close logic. Otherwise focus moves on: target
     * 3 goes to price and target 1 to quantity.
     */
    @Override
    public void keyboardCallback(int target, boolean confirmed) {
        if (confirmed) {
            if (keyboard != null && !keyboard.isShowing() && rootView != null) {
                rootView.setPadding(0, 0, 0, 0);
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
            if (target == 3) {
                priceInput.requestFocus();
            } else if (target == 1) {
                qtyInput.requestFocus();
            }
        }
    }

    /**
     * Resets the negative top padding that showKeyboardFor applied.
     */
    public void closeKeyBoard() {
        if (keyboard != null) {
            keyboard.closeKeyBoard();
        }
        if (rootView != null) {
            rootView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Always delivers the remark through the given function. Non-US markets get "" at once. For
     * US, the result is posted to the main thread: pre- or post-market gives a remark chosen by
     * ServerConfig, and an error or regular session gives "".
     */
    public final void checkUsTradeStatus(String ex, Function1<String, Unit> it) {
        if ("US".equalsIgnoreCase(ex)) {
            UsMarketStatusHelper.sendTradeStatusSpecific(new UsMarketStatusHelper.MarketStatusCallback() {
                @Override
                public void onError() {
                    uiHandler.post(() -> {
                        it.invoke("");
                    });
                }

                @Override
                public void onSuccess(UsMarketStatus status) {
                    uiHandler.post(() -> {
                        if (status.isPreMarket() || status.isPostMarket()) {
                            String s;
                            if (ServerConfig.isShowUSOrderPrePostRemark()) {
                                s = AuxiliaryUtil.getString(R.string.us_order_allow_prepost_remark);
                            } else {
                                s = AuxiliaryUtil.getString(R.string.us_order_core_remark);
                            }
                            it.invoke(s);
                        } else {
                            it.invoke("");
                        }
                    });
                }
            });
        } else {
            it.invoke("");
        }
    }

    @Override
    public void _refreshUI(android.os.Message msg) {
    }

    /**
     * Parses with priceFormat, so "1,234.5" becomes 1234.5 and an empty field becomes 0. A null
     * field returns 0, and text that does not parse is logged and returns 0.
     */
    public double getPrice(EditText input) {
        if (input == null) {
            return 0;
        }
        String priceStr = input.getText().toString();
        if (priceStr.equals("")) {
            priceStr = "0.0";
        }
        try {
            return priceFormat.parse(priceStr).doubleValue();
        } catch (java.text.ParseException e) {
            Logger2.w(e, "getPrice failed");
            return 0;
        }
    }

    /**
     * Same parsing as getPrice, always on the trigger field.
     */
    public double getlimitPrice() {
        String priceStr = limitPriceInput.getText().toString();
        if (priceStr.equals(""))
            priceStr = "0.0";
        try {
            return priceFormat.parse(priceStr).doubleValue();
        } catch (java.text.ParseException e) {
            Logger2.w(e, "getlimitPrice failed");
            return 0;
        }
    }

    /**
     * Commas are removed, so "2,000" becomes 2000. An empty field is set to "0" as a side effect
     * and returns 0. Text that Integer cannot parse, such as "1.5", is logged and returns 0.
     */
    public int getQty() {
        int qty = 0;
        String qtyStr = qtyInput.getText().toString().replaceAll(",", "");
        if (qtyStr.equals("")) {
            qtyStr = "0";
            qtyInput.setText(qtyStr);
        }
        try {
            qty = Integer.valueOf(qtyStr);
        } catch (Exception e) {
            Logger2.w(e, "getQty failed");
        }
        return qty;
    }

    /**
     * Works only after the views exist, and is blank when either field is empty. For example,
     * "12.500" and "2,000" give 25000.0, which is then formatted; text that cannot be parsed
     * counts as 0.
     */
    private void updateTotalMoney() {
        if (priceInput == null || qtyInput == null || totalMoneyText == null) {
            return;
        }

        if (TextUtils.isEmpty(priceInput.getText()) || TextUtils.isEmpty(qtyInput.getText())) {
            totalMoneyText.setText("");
            return;
        }

        String tmStr = TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble(priceInput.getText().toString().replace(",", ""), 0) * TradeUtil.parseDouble(qtyInput.getText().toString().replace(",", ""), 0));
        totalMoneyText.setText(tmStr);
    }

    /**
     * Clears the popup and sends two maximum-quantity requests with the current price, one as "B"
     * and one as "S". The buy result is stored with flag true and the sell result with flag false.
     * A response that cannot be parsed sets 0.
     */
    private void requestMaxQuantities(String stocCode) {
        lotMoneySpinner.clearData();
        Response.Listener<String> resListener;
        Response.ErrorListener errorListener = null;
        String priceStr = priceInput.getText().toString().replace(",", "");
        String bidAsk = "B";
        String otherExch = "";

        resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    maxQty = TradeUtil.parseDouble(jsonObject.optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lotMoneySpinner.setData(maxQty, 0, true);
            }
        };
        TradeOrderRequests.sendMaxQtyRequest(resListener, errorListener, LoginUtil.getValue("sessionId"), bidAsk, exchangeCode, stocCode, priceStr, otherExch);

        resListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    maxQty = TradeUtil.parseDouble(jsonObject.optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lotMoneySpinner.setData(maxQty, 0, false);
            }
        };
        TradeOrderRequests.sendMaxQtyRequest(resListener, errorListener, LoginUtil.getValue("sessionId"), "S", exchangeCode, stocCode, priceStr, otherExch);
    }

    /**
     * Decodes the comma-separated dates and returns them sorted.
     */
    private String[] parseGoodTillDates(String dates) {
        // If decoding fails, the raw string is used.
        try {
            dates = URLDecoder.decode(dates, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorted by String.compareTo, so "b,a" becomes ["a","b"] and element 0 is the smallest. An
        // empty string yields the single entry "".
        String[] gtds = dates.split(",");
        Arrays.sort(gtds, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        return gtds;
    }

    /**
     * The ticket loads nothing here; it only hides the loading indicator.
     */
    @Override
    public void sendRequest(boolean isReLogin) {
        setLoadingVisibility(false);
    }

    /**
     * When the ticket is hidden, both keyboards close; when it is shown, the side bar is hidden.
     * Refresh is turned off only when the parent fragment is visible as well.
     */
    @Override
    public void setUserVisibleHint(boolean visibleHint) {
        super.setUserVisibleHint(visibleHint);
        if (visibleHint == false) {
            closeKeyBoard();
            closeSystemKeyBoard();
        } else {
            CommonUtils.hideSideBar();
        }

        if (this.getParentFragment() != null && this.getParentFragment().getUserVisibleHint() && visibleHint) {
            setRefreshVisibility(false);
        }

    }

    /**
     * Sets the mode before initTicket reads it. A "SRC" argument read in onCreate would replace
     * this value.
     */
    public void setBundleFromSrc(int source) {
        this.source = source;
    }

    /**
     * With MarketCodes.enabled, the focused quantity or price text is fully selected; otherwise
     * the caret moves to its end.
     */
    private void selectFocusedText() {
        if (MarketCodes.enabled) {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.selectAll();
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.selectAll();
            }
        } else {
            if (qtyInput != null && qtyInput.isFocused()) {
                qtyInput.setSelection(qtyInput.getText().toString().length());
            } else if (priceInput != null && priceInput.isFocused()) {
                priceInput.setSelection(priceInput.getText().toString().length());
            }
        }
    }

    /**
     * The distance still left to scroll is measured before the keypad appears. After 300 ms the
     * root is shifted up by the keypad height plus that distance, less CommonUtils.menuWidth when
     * source is 0.
     */
    public final void showKeyboardFor(EditText editText, int target, String stockCode) {

        if (keyboard != null) {
            // For example, content height 1500, scroll view height 1000 and scrollY 200 give 300.
            // With a keypad of 600 and a source other than 0, the padding is 900.
            int scrollOffset = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();

            keyboard.showKeyboard(editText, target, 0, 0);

            // shift the content up so the focused field stays above the keypad
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (keyboard != null && keyboard.isShowing()) {
                        int padding = keyboard.getMeasuredHeight();
                        if (source == 0) {
                            padding = (int) (padding + scrollOffset - CommonUtils.menuWidth);
                        } else {
                            padding = padding + scrollOffset;
                        }
                        if (padding > 0) {
                            rootView.setPadding(0, padding * -1, 0, padding);
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Position 0 shows "--" as the quote link. The code at the same index in marketCodes becomes
     * exchangeCode, so the two lists must line up.
     */
    public final void setMarket(int position, String text) {
        selectedMarketIndex = position;

        if (position == 0) {
            quoteLinkText.setText("--");
        } else {
            quoteLinkText.setText(marketNames.get(position) + AuxiliaryUtil.getString(R.string.trade_global_quote_link));
        }

        marketText.setText(text);
        exchangeCode = marketCodes.get(position);
    }

    /**
     * Sets the side before validating, so a failed validation still leaves the new side stored.
     * The confirm dialog opens only when none is showing.
     */
    private class SideClickListener implements View.OnClickListener {
        String side;

        public SideClickListener(String side) {
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            bidAsk = this.side;
            closeSystemKeyBoard();
            closeKeyBoard();
            closeSystemKeyBoard();
            if (validation() && (confirmDialog == null || !confirmDialog.isShowing())) {
                displayConfirmDialog();
            }
        }
    }
}
