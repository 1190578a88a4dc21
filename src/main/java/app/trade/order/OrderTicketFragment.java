/*
 * Runs an order ticket screen where the user picks a market, stock code, price, quantity and an
 * optional condition with a condition price, then taps buy or sell to validate the inputs and open
 * a confirmation dialog. onCreate reads the arguments and then any static snapshot saved on a
 * theme change. onCreateView builds the market lists from the login exchange list, and initTicket
 * wires the views before restoreInputs writes the starting values. Price and quantity fields use a
 * custom OrderKeyboard instead of the system keyboard, and the root view is shifted with padding
 * while that keyboard is open. Confirmed orders go out through TradeOrderRequests, and
 * updateNewOrder or updateModifyOrder turn the reply into a result dialog, a stock-transfer prompt
 * or the session-expired path.
 */
package app.trade.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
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
import com.dorravio.android.talrotia.login.util.LoginResultHandler;
import com.dorravio.android.talrotia.screen.trade.TalroTiaGatewayReturnCodeMapping;
import com.dorravio.android.talrotia.screen.trade.TradeConstants;
import com.dorravio.android.talrotia.screen.trade.TradeFragment;
import com.dorravio.android.talrotia.screen.trade.TradeMainFragment;
import com.dorravio.android.talrotia.screen.trade.TradeOrderRequests;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.dorravio.android.talrotia.setting.level_two.SettingHelper;
import com.dorravio.android.request.DomainReplaceUtil;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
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

import app.core.AppFacade;
import app.core.StatusBarUtil;
import app.func.Action1;
import app.lang.Unit;
import logging.Logger;
import app.market.global.UsMarketUtils;
import app.serverconfig.ServerConfig;
import app.stock.StockInfo;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed to OrderKeyboard as its callback, so the keyboard reports opening and closing through
 * keyboardCallback.
 */
public class OrderTicketFragment extends RefreshContentFragment implements OrderKeyboard.Callback2 {
    /**
     * Refreshed from the code field before max-quantity lookups and new-order requests, and used
     * in the stock-transfer prompt.
     */
    protected String stockCode = "";
    private MyScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Copy of the login exchange list, cleared and refilled on each onCreateView.
     */
    private final ArrayList<HashMap<String, String>> exchangeList = new ArrayList<>();
    /**
     * Display names and exchange codes are appended together. Index 0 is a placeholder whose code
     * is empty, and setMarket reads both lists at the same index.
     */
    private ArrayList<String> marketNames;
    private ArrayList<String> marketCodes;
    /**
     * Static, so the selected index is shared by every instance of this fragment and survives the
     * view.
     */
    private static int marketIndex;
    private SpinnerPopup marketSpinner;
    private LotSizePopup lotSpinner;
    private View rootView;
    private TransTextView quoteLinkView;
    /**
     * Side chosen by the last side-button tap, "B" or "A". Any value other than "B" is sent to the
     * server as "S".
     */
    private String bidAsk = "B";
    private EditText codeEdit;
    private EditText priceEdit;
    private EditText qtyEdit;
    private EditText limitPriceEdit;
    private TransTextView orderTypeView;
    private TransTextView marketView;
    private TextView bidButton;
    private TextView askButton;

    private TransTextView qtyUpButton;
    private TransTextView qtyDownButton;
    private TransTextView priceUpButton;
    private TransTextView priceDownButton;

    private TransTextView totalMoneyView;
    private TransTextView lotWithMoneyView;
    private SpinnerPopup criteriaSpinner;
    private Dialog confirmDialog;
    /**
     * True while displayConfirmDialog waits for the US market status callback, so repeated taps in
     * that window do not start a second dialog.
     */
    private boolean confirmPending = false;
    /**
     * Set in onCreate when the static snapshot was applied, telling onCreateView not to overwrite
     * its stock code from the arguments.
     */
    private boolean restoredSnapshot = false;

    private final StockInfo stockInfo = new StockInfo();
    /**
     * Three decimals with grouping, used both to display and to parse prices; for example 1234.5
     * shows as "1,234.500".
     */
    private final NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
    private final NumberFormat qtyFormat = new DecimalFormat("#,###,###");

    /**
     * Used to move the US market status replies onto the main thread before the confirm dialog is
     * built.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final static int MODE_PRICE = 1;
    private final static int MODE_QTY = 2;
    private final static int MODE_LIMIT_PRICE = 1;

    /**
     * Snapshot written by configChangeByThemeSavaData. Because it is static, the next onCreate of
     * any instance consumes it and then clears it.
     */
    private static Bundle savedArguments;

    /**
     * Starting price and quantity. Zero means restoreInputs leaves that field blank.
     */
    private double initPrice = 0;
    private int initQty = 0;
    /**
     * Caller identifier from the SRC argument or setBundleFromSrc. A value of 2006 makes the
     * ticket modify an existing order, while 0 and 2001 choose where to navigate after a
     * successful new order.
     */
    private int source = 0;
    private String refNo = "";
    /**
     * API condition code. restoreInputs maps "UT" and "DT" to criteria positions 1 and 2.
     */
    private String condition = "";
    private String conditionPrice = "";
    private String exchangeCodeText = "";
    /**
     * Last parsed return code, kept in a field so the result dialogs' confirm listeners read it
     * when tapped.
     */
    private String returnCode = "";

    private TransTextView criteriaText;
    /**
     * Good-till dates sorted ascending. Both fields refer to the same array, and only element 0 is
     * sent with orders.
     */
    private String[] goodTillDateList;
    private String[] goodTillDateArray = null;

    /**
     * Taken from a new-order reply that carries it; reset to "0" when the transfer prompt is
     * cancelled or the reply needs no transfer.
     */
    private String transferRequest = "0";
    private WebLinkDialog helpDialog = null;

    /**
     * Created once in setupInputListeners and null until then, which is why callers check it.
     */
    private OrderKeyboard keyboard = null;

    /**
     * No message handling; this ticket has nothing to refresh from messages.
     */
    @Override
    public void _refreshUI(Message message) {

    }

    @Override
    public void sendRequest(boolean isFromScroll) {
        setLoadingVisibility(false);
    }

    /**
     * An SRC argument read in a later onCreate replaces this value.
     */
    public void setBundleFromSrc(int src) {
        source = src;
    }

    /**
     * Sends a touch on a price or quantity field to the custom keyboard instead of the system one.
     * Returning true consumes the touch.
     */
    class FieldTouchListener implements View.OnTouchListener {
        int mode;

        public FieldTouchListener(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            closeSystemKeyBoard();
            EditText et = (EditText) v;
            int type = et.getInputType();
            et.setInputType(InputType.TYPE_NULL); // disable soft input
            et.onTouchEvent(event); // 调用原生then事件
            et.setInputType(type); // 恢复输入类型
            v.requestFocus(); // 获取焦点 then光标出现
            // The mode chosen for this field decides how OrderKeyboard treats the input.
            showKeyboardAndScroll((EditText) v, mode, stockCode);
            return true;
        }
    }

    /**
     * Must run after marketNames and marketCodes are built, since the market spinner and setMarket
     * read them. It ends with restoreInputs, which needs every field and spinner found here.
     */
    protected void initTicket() {
        rootView.findViewById(R.id.calculator).setOnClickListener(v -> {
            StockViewHelper.commonActTitle = CommonUtils.getString(R.string.trade_portfolio_comm_cal);
            StockViewHelper.startCommonAct(1014);
        });
        scrollView = rootView.findViewById(R.id.scrollview);
        // Any scroll closes the custom keyboard, which also resets the root view padding.
        scrollView.setOnScrollListener(scrollY -> {
            if (keyboard != null && keyboard.isShowing()) {
                closeKeyBoard();
            }
        });

        contentLayout = rootView.findViewById(R.id.layout_ll);
        // Tapping the empty content area closes both keyboards.
        contentLayout.setOnClickListener(v -> {
            if (keyboard != null && keyboard.isShowing()) {
                closeKeyBoard();
            }
            closeSystemKeyBoard();
        });

        quoteLinkView = rootView.findViewById(R.id.quote_link);
        quoteLinkView.setOnClickListener(v -> openQuoteLink());
        codeEdit = rootView.findViewById(R.id.et_code);
        // The Next action moves focus to the price field, whose focus listener then opens the
        // custom keyboard.
        codeEdit.setOnEditorActionListener((TextView.OnEditorActionListener) (v, actionId, event) -> {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    closeSystemKeyBoard();
                    priceEdit.requestFocus();
                    return true;
                default:
                    return false;
            }
        });
        marketView = rootView.findViewById(R.id.tv_market);
        marketSpinner = new SpinnerPopup(marketNames, marketView);
        // An unknown or empty exchange code gives indexOf -1, which max turns into 0, the
        // placeholder entry.
        marketIndex = Math.max(0, marketCodes.indexOf(exchangeCodeText));
        // In modify mode (2006) market and code are fixed. They get the disabled background, the
        // code field takes no input, and the market picker is never wired.
        if (source == 2006) {
            quoteLinkView.setText(marketNames.get(marketIndex) + AuxiliaryUtil.getString(R.string.trade_global_quote_link));
            marketView.setText(marketNames.get(marketIndex));
            AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.market_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
            AuxiliaryUtil.setBackgroundDrawable(codeEdit, AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));

            codeEdit.setInputType(InputType.TYPE_NULL);

            rootView.findViewById(R.id.img_mkt).setVisibility(View.GONE);

        } else {
            marketView.setOnClickListener(v -> {
                closeSystemKeyBoard();
                marketSpinner.show();
            });
            // Changing market wipes code, price, quantity, total and condition, since the old
            // values belong to another exchange.
            marketSpinner.setItemSelectChangeListener((index, itemSelect) -> {
                setMarket(index, itemSelect);
                clearInputs();
            });
            // Falls back to the first name when the index lies past the name list.
            if (marketIndex < marketNames.size()) {
                setMarket(marketIndex, marketNames.get(marketIndex));
            } else {
                setMarket(marketIndex, marketNames.get(0));
            }
        }

        priceEdit = rootView.findViewById(R.id.EditTextPrice);
        qtyEdit = rootView.findViewById(R.id.EditTextQty);
        totalMoneyView = rootView.findViewById(R.id.total_money);
        lotWithMoneyView = rootView.findViewById(R.id.lot_with_money);
        lotSpinner = new LotSizePopup(lotWithMoneyView);
        // Picking a lot entry writes it as the quantity, reselects the text and updates the total.
        lotSpinner.setItemSelectChangeListener((index, itemSelect) -> {
            qtyEdit.setText(itemSelect);
            selectFocusedText();
            calTotalMoNey();
        });
        // The lot list opens only when a code is entered. It first starts the buy and sell
        // max-quantity lookups for that code.
        lotWithMoneyView.setOnClickListener(v -> {
            String stockCode = codeEdit.getText().toString();
            this.stockCode = stockCode;
            if (!StringUtil.isEmpty(stockCode)) {
                loadMaxQty(stockCode);
                lotSpinner.show();
            }
        });
        limitPriceEdit = rootView.findViewById(R.id.EditText_limitPrice);
        // Stays disabled until the criteria spinner selects a position other than 0.
        limitPriceEdit.setEnabled(false);

        priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

        orderTypeView = rootView.findViewById(R.id.tv_ordertype);
        // The order type is fixed: its label is set once and its row gets the disabled background.
        orderTypeView.setText(AuxiliaryUtil.getString(R.string.order_type_L));
        AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout), AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
        goodTillDateList = parseGoodTillDates( LoginResultHandler.getValue("goodTillDates"));
        if (goodTillDateList == null) {
            goodTillDateList = new String[1];
            goodTillDateList[0] = "";
            goodTillDateArray = goodTillDateList;
        } else {
            goodTillDateArray = goodTillDateList;
        }
        bidButton = rootView.findViewById(R.id.bidButton);
        askButton = rootView.findViewById(R.id.askButton);
        criteriaText = rootView.findViewById(R.id.sp_ordergtd);
        // The third argument is true for new orders and false in modify mode, and the arrow icon
        // is hidden to match.
        criteriaSpinner = new SpinnerPopup(getResources().getStringArray(R.array.OrdCriteriaArray), criteriaText, source != 2006);
        if (source == 2006) {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
        }
        criteriaSpinner.setItemSelectChangeListener((index, itemSelect) -> {
            // The API array is read at the same index as the display array, so both resource
            // arrays must keep the same order.
            final String array[] = OrderTicketFragment.this.getResources().getStringArray(R.array.OrdCriteriaArray_API);
            condition = array[index];
            criteriaText.setText(itemSelect);
            /*
             * UT--condition Greater than. DT--Condition Less than.
             * */

            if (index == 0) {
                // Position 0 means no condition: the limit field is emptied, disabled and hidden.
                limitPriceEdit.setText("");
                limitPriceEdit.setEnabled(false);
                limitPriceEdit.setVisibility(View.INVISIBLE);
            } else {
                // Any other position empties and enables the field for a new condition price.
                limitPriceEdit.setText("");
                limitPriceEdit.setEnabled(true);
                limitPriceEdit.setVisibility(View.VISIBLE);
            }

        });
        rootView.findViewById(R.id.orderprice_ll).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.img_question_mark).setOnClickListener(v -> {
            // A new help dialog is built only when none exists or the previous one is no longer
            // showing.
            Dialog familiarCheck = helpDialog;
            if (familiarCheck == null || !familiarCheck.isShowing()) {
                Context context = getContext();
                if (context != null) {
                    helpDialog = WebLinkDialog.createDialog(
                            context,
                            3
                    );
                    helpDialog.show();
                }
            }

        });

        AuxiliaryUtil.setTextSize(codeEdit, 16);
        AuxiliaryUtil.setTextSize(priceEdit, 16);
        AuxiliaryUtil.setTextSize(qtyEdit, 16);
        AuxiliaryUtil.setTextSize(bidButton, 16);
        AuxiliaryUtil.setTextSize(askButton, 16);

        // These run last and in this order: the listeners and the keyboard must exist before
        // restoreInputs writes values and clears focus.
        setupInputListeners();
        setupStepButtons();
        restoreInputs();
    }

    /**
     * Resets the user-entered order fields and sets the criteria spinner back to no condition;
     * market and side are kept.
     */
    private void clearInputs() {
        codeEdit.setText("");
        priceEdit.setText("");
        qtyEdit.setText("");
        totalMoneyView.setText("");
        criteriaSpinner.setSelect(0);
    }

    /**
     * Builds the confirmation dialog from the current field values once checkUsMarketStatus
     * returns a remark. Nothing happens while an earlier call is still waiting or a dialog is
     * showing.
     */
    private void displayConfirmDialog() {
        if (!confirmPending && (confirmDialog == null || !confirmDialog.isShowing())) {
            TradeUtil.dismissProgressDialog();
            Activity activity = getActivity();
            if (activity != null) {
                // Set before the check and cleared first in the callback, before the try, so a
                // failure while building the dialog cannot leave it stuck.
                confirmPending = true;
                checkUsMarketStatus(exchangeCodeText, remark -> {
                    confirmPending = false;
                    try {
                        final String bidAskStr = bidAsk.equals("B") ? "B" : "S";
                        final String orderType = activity.getString(R.string.order_type_L);
                        final String stockCode = codeEdit.getText().toString();
                        final String name = stockInfo.getStockName();
                        // Element 0 of the sorted good-till list is the date sent with the order.
                        final String gtdDate = goodTillDateArray[0];
                        final double price = getPrice(priceEdit);
                        final int qty = getQty();
                        // The amount shown is price times quantity, for example 12.5 × 2,000 =
                        // 25,000, before TradeUtil formats it.
                        final String amount = TradeUtil.getFormattedAmountMoney(price * qty);
                        String conditionStr = "";
                        String conditionPriceStr = "";
                        // Condition fields stay empty at position 0. A failed lookup is only
                        // logged and leaves the condition price empty.
                        if (criteriaSpinner != null && limitPriceEdit != null) {
                            if (criteriaSpinner.getSelectedItemPosition() != 0) {
                                try {
                                    final String array[] = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                                    conditionStr = array[criteriaSpinner.getSelectedItemPosition()];
                                    // Sent as the parsed double's string, such as "12.5" for a
                                    // field showing "12.500".
                                    conditionPriceStr = getPrice(limitPriceEdit) + "";
                                } catch (Exception e) {
                                    Logger.w(e, "displayConfirmDialog requestTradeStatus get condition failed");
                                    conditionPriceStr = "";
                                }
                            }
                        }
                        final String condition = conditionStr;
                        final String conditionPrice = conditionPriceStr;
                        final boolean isModify = source == 2006;
                        String criteria;
                        if (criteriaSpinner != null) {
                            if (criteriaSpinner.getSelectedItemPosition() == 0) {
                                criteria = (String) criteriaSpinner.getSelectedItem();
                            } else {
                                // The display text joins the chosen item, a direction and the
                                // formatted price. Position 1 gives " >= " and any other non-zero
                                // position " <= ", so position 2 with 9.8 shows "<item> <= 9.800".
                                String direction = criteriaSpinner.getSelectedItemPosition() == 1 ? " >= " : " <= ";
                                criteria = criteriaSpinner.getSelectedItem() + direction + priceFormat.format(getPrice(limitPriceEdit));
                            }
                        } else {
                            criteria = activity.getResources().getStringArray(R.array.OrdCriteriaArray)[0];
                        }

                        // ConfirmDialogListener calls back into sendNewOrder or
                        // sendAPIModifyOrderRequest. The order type sent is "PL", while the dialog
                        // shows the localized type.
                        confirmDialog = new OrderDialog.Builder(activity)
                                .setActionListener(new ConfirmDialogListener(this))
                                .setModify(isModify)
                                .setExchangeCode(exchangeCodeText)
                                .setModifyRefNumber(refNo)
                                .setOrderType("PL")
                                .setDisplayOrderType(orderType)
                                .setBidAsk(bidAskStr)
                                .setCode(stockCode)
                                .setDisplayCode(stockCode)
                                .setName(name)
                                .setPrice(price)
                                .setDisplayPrice(priceFormat.format(price))
                                .setQuantity(qty)
                                .setDisplayQuantity(qtyFormat.format(qty))
                                .setCondition(condition)
                                .setTriggerPrice(conditionPrice)
                                .setDisplayCondition(criteria)
                                .setGoodTilDate(gtdDate)
                                .setDisplayAmount(amount)
                                .setRemark(remark)
                                .build();
                        StatusBarUtil.setDialogColor(confirmDialog);
                        confirmDialog.show();
                    } catch (Exception e) {
                        Logger.w(e, "displayConfirmDialog failed");
                    }
                    // The callback type returns Unit, so Unit.INSTANCE is returned.
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /**
     * Clears the lot list, then sends two max-quantity requests for the same code, exchange and
     * price: one for side "B" and one for "S". Each reply fills the list with its own flag, true
     * for buy and false for sell. A missing or unparsable max_qty counts as 0.
     */
    private void loadMaxQty(String stockCode) {
        lotSpinner.clearData();
        // Commas are stripped, so "1,234.500" is sent as "1234.500".
        String price = priceEdit.getText().toString().replace(",", "");
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0;
                try {
                    maxQty = TradeUtil.parseDouble(new JSONObject(response).optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lotSpinner.setData(maxQty, 0, true);
            }
        }, null, LoginResultHandler.getValue("sessionId"), "B", exchangeCodeText, stockCode, price, "");
        TradeOrderRequests.sendMaxQtyRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                double maxQty = 0;
                try {
                    maxQty = TradeUtil.parseDouble(new JSONObject(response).optString("max_qty"), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                lotSpinner.setData(maxQty, 0, false);
            }
        }, null, LoginResultHandler.getValue("sessionId"), "S", exchangeCodeText, stockCode, price, "");
    }

    /**
     * Decodes the URL-encoded list, splits it on commas and sorts the parts with String.compareTo,
     * so element 0 is the lexicographically smallest. A decode failure is printed and the
     * undecoded text is split instead.
     */
    private String[] parseGoodTillDates(String goodTillDatesStr) {
        try {
            goodTillDatesStr = URLDecoder.decode(goodTillDatesStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] goodTillDateArray = goodTillDatesStr.split(",");
        // sort the goodTillDateArray (ascending)
        Arrays.sort(goodTillDateArray, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        return goodTillDateArray;
    }

    private void setupInputListeners() {
        // Keeps the system keyboard from opening for these fields; FieldTouchListener opens the
        // custom one instead.
        AuxiliaryUtil.hideSoftInput(priceEdit);
        AuxiliaryUtil.hideSoftInput(qtyEdit);

        priceEdit.setOnTouchListener(new FieldTouchListener(MODE_PRICE));
        qtyEdit.setOnTouchListener(new FieldTouchListener(MODE_QTY));
        limitPriceEdit.setOnTouchListener(new FieldTouchListener(MODE_LIMIT_PRICE));

        // The keyboard is created once and reused, with its price and quantity pickers turned off.
        if (keyboard == null) {
            keyboard = new OrderKeyboard(getActivity(), true, false, this);
            keyboard.setShowPriceSpinner(false);
            keyboard.setShowQtySpinner(false);
        }

        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves, a typed price is normalized to three decimals, for example
                // "12.5" becomes "12.500"; an empty field stays empty.
                if (!hasFocus) {
                    String priceStr = priceEdit.getText().toString();
                    if ("".equals(priceStr)) {
                        priceEdit.setText("");
                    } else {
                        //get the str from the priceEdit to format it, and show in the priceEdit
                        priceEdit.setText(priceFormat.format(getPrice(priceEdit)));
                    }
                    closeKeyBoard();
                } else {
                    showKeyboardAndScroll((EditText) v, MODE_PRICE, stockCode);
                    selectFocusedText();
                }
            }
        });
        limitPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String limitPriceStr = limitPriceEdit.getText().toString();
                    // An empty limit price becomes "0" when focus leaves, unlike the order price,
                    // which stays empty.
                    if ("".equals(limitPriceStr)) {
                        limitPriceEdit.setText("0");
                    } else {
                        limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
                    }
                    closeKeyBoard();
                } else {
                    // The limit price field opens the keyboard in price mode.
                    showKeyboardAndScroll((EditText) v, MODE_PRICE, stockCode);
                    selectFocusedText();
                }
            }
        });
        qtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Quantity is not reformatted when focus leaves; only the keyboard is closed.
                if (hasFocus) {
                    showKeyboardAndScroll((EditText) v, MODE_QTY, stockCode);
                    selectFocusedText();
                } else {
                    closeKeyBoard();
                }
            }
        });

        // In modify mode only the button for the order's side is visible, so the side cannot be
        // switched.
        if (source == 2006) {
            if ("B".equals(bidAsk)) {
                bidButton.setVisibility(View.VISIBLE);
                askButton.setVisibility(View.GONE);
            } else {
                bidButton.setVisibility(View.GONE);
                askButton.setVisibility(View.VISIBLE);
            }
        }
        // Each button sets bidAsk to "B" or "A" and then starts validation and confirmation.
        bidButton.setOnClickListener(new SideClickListener("B"));
        askButton.setOnClickListener(new SideClickListener("A"));
        // Hides the system keyboard and returns false, so the default editor action still runs.
        qtyEdit.setOnEditorActionListener((v, actionId, event) -> {
            Activity activity = getActivity();
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
            }
            return false;
        });
    }
    /**
     * With buttonType 0 the plus views step up; any other value swaps the plus and minus views.
     * All four buttons are then hidden.
     */
    private void setupStepButtons() {
        if (SettingHelper.buttonType == 0) {
            priceUpButton = rootView.findViewById(R.id.Btn_PricePlus);
            priceDownButton = rootView.findViewById(R.id.Btn_PriceMinus);
            qtyUpButton = rootView.findViewById(R.id.Btn_QtyPlus);
            qtyDownButton = rootView.findViewById(R.id.Btn_QtyMinus);
        } else {
            priceUpButton = rootView.findViewById(R.id.Btn_PriceMinus);
            priceDownButton = rootView.findViewById(R.id.Btn_PricePlus);
            qtyUpButton = rootView.findViewById(R.id.Btn_QtyMinus);
            qtyDownButton = rootView.findViewById(R.id.Btn_QtyPlus);
        }

        priceUpButton.setVisibility(View.GONE);
        priceDownButton.setVisibility(View.GONE);

        qtyUpButton.setVisibility(View.GONE);
        qtyDownButton.setVisibility(View.GONE);
    }

    /**
     * Opens a quote page in a browser: one page for "SGX", another for every other exchange, after
     * the address passes through DomainReplaceUtil.getReplacedUrl.
     */
    private void openQuoteLink() {
        String link;
        if (exchangeCodeText.equals("SGX")) {
            link = "https://www.broker-site.example/sec/majormarket/singapore/quote/";
        } else {
            link = "https://hk.investing.com/";
        }
        if (!StringUtil.isEmpty(link)) {
            Uri uri = Uri.parse(DomainReplaceUtil.getReplacedUrl(link));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Copies only the keys present, so earlier values remain unless the bundle replaces them;
     * onCreate relies on this to apply a snapshot over the arguments. A QTY or PRICE of zero or
     * below becomes 0, which leaves that field blank.
     */
    private void readArguments(Bundle bundle) {
        if (bundle.containsKey("BID_ASK")) {
            bidAsk = bundle.getString("BID_ASK");
        }
        if (bundle.containsKey("STOCK_CODE")) {
            stockCode = bundle.getString("STOCK_CODE");
        }
        if (bundle.containsKey("QTY")) {
            initQty = bundle.getInt("QTY") > 0 ? bundle.getInt("QTY") : 0;
        }
        if (bundle.containsKey("PRICE")) {
            initPrice = bundle.getDouble("PRICE") > 0 ? bundle.getDouble("PRICE") : 0;
        }
        if (bundle.containsKey("REF_NO")) {
            refNo = bundle.getString("REF_NO");
        }
        if (bundle.containsKey("SRC")) {
            source = bundle.getInt("SRC");
        }

        if (bundle.containsKey("EXChangeCode")) {
            exchangeCodeText = bundle.getString("EXChangeCode");
        }

        if (bundle.containsKey("Condition")) {
            condition = bundle.getString("Condition");
        }

        if (bundle.containsKey("ConditionPrice")) {
            conditionPrice = bundle.getString("ConditionPrice");
        }
    }

    /**
     * Supplies the remark for the confirm dialog. Only a "US" exchange, in any case, asks for the
     * trade status; other exchanges get an empty remark at once, on the calling thread.
     */
    private void checkUsMarketStatus(String exchangeCode, Action1<String, Unit> callback) {
        if ("US".equalsIgnoreCase(exchangeCode)) {
            UsMarketUtils.sendTradeStatusSpecific(new UsMarketUtils.TradeStatusCallback() {
                @Override
                public void onSuccess(String response) {
                    // Replies are posted to the main looper so the callback builds the dialog on
                    // the UI thread. In pre-market the remark depends on the ServerConfig pre/post
                    // flag; otherwise it is empty.
                    mainHandler.post(() -> {
                        if (UsMarketUtils.isPreMarket(response)) {
                            callback.invoke(ServerConfig.isShowUSOrderPrePostRemark() ?
                                    AuxiliaryUtil.getString(R.string.us_order_allow_prepost_remark) :
                                    AuxiliaryUtil.getString(R.string.us_order_core_remark));
                        } else {
                            callback.invoke("");
                        }
                    });
                }

                @Override
                public void onError() {
                    // A failed status request still opens the dialog, with an empty remark.
                    mainHandler.post(() -> callback.invoke(""));
                }
            });
        } else {
            callback.invoke("");
        }
    }

    /**
     * Called from ConfirmDialogListener with the confirmed values. It stores the code because the
     * transfer prompt in updateNewOrder formats it, sends replies to updateNewOrder, and shows the
     * shared network message on errors.
     */
    void sendNewOrder(final String action, final String stockCode, final String orderType, final double price, final int qty, final String goodTillDateEdit, final String exchangeCode,
                              String condition, String conditionPrice) {
        this.stockCode = stockCode;
        TradeOrderRequests.sendAPINewOrder(this::updateNewOrder, error -> TradeUtil.showNetErrorMsg(), LoginResultHandler.getSessionID(), action, stockCode, orderType, price, qty, goodTillDateEdit, exchangeCode, condition, conditionPrice);
    }

    /**
     * Writes stockCode, initPrice, initQty and the condition into the fields, then updates the
     * total.
     */
    private void restoreInputs() {
        codeEdit.setText(stockCode);

        if (initPrice != 0) {
            // Price is shown with priceFormat (12.5 as "12.500") and quantity with grouping (2000
            // as "2,000").
            priceEdit.setText(priceFormat.format(initPrice));
        }

        if (initQty != 0) {
            qtyEdit.setText(qtyFormat.format(initQty));
        }

        calTotalMoNey();

        // If a field had focus, clearing it runs its focus listener, which reformats the price and
        // closes the custom keyboard.
        priceEdit.clearFocus();
        qtyEdit.clearFocus();

        // Only a condition that has a price selects a criterion: "UT" gives position 1 and "DT"
        // position 2. The price is written after setSelect because the selection listener empties
        // the limit field when it runs. Any other code leaves the selection unchanged.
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
     * When TradeConstants.enabled is set, the focused quantity or price text is fully selected;
     * otherwise the cursor moves to its end. Quantity is checked before price.
     */
    private void selectFocusedText() {
        if (TradeConstants.enabled) {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.selectAll();
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.selectAll();
            }
        } else {
            if (qtyEdit != null && qtyEdit.isFocused()) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            } else if (priceEdit != null && priceEdit.isFocused()) {
                priceEdit.setSelection(priceEdit.getText().toString().length());
            }
        }
    }

    @Override
    public void calTotalMoNey() {
        if (priceEdit != null && qtyEdit != null && totalMoneyView != null) {
            if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
                totalMoneyView.setText("");
                return;
            }

            double price = TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0);
            double qty = TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0);
            String total = TradeUtil.getFormattedAmountMoney(price * qty);
            totalMoneyView.setText(total);
        }
    }

    private void showKeyboardAndScroll(EditText editText, int mode, String code) {
        if (keyboard != null) {
            // Measured before the keyboard opens as content height minus visible height minus
            // current scroll, which is how far the content can still scroll down.
            final int offset = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
            keyboard.showKeyboard(editText, mode, 0, 0);
            // Waits 300 ms so the keyboard has a measured height, and subtracts the menu width
            // when source is 0. For example, keyboard 600 and offset 300 with source 2001 give
            // 900, so top padding becomes -900 and bottom padding 900. A result of 0 or less
            // leaves the padding unchanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (keyboard != null && keyboard.isShowing()) {
                        int height = keyboard.getMeasuredHeight();
                        final int offset1 = (int) (source == 0 ? (height + offset - CommonUtils.menuWidth) : (height + offset));
                        if (offset1 > 0) {
                            rootView.setPadding(0, offset1 * -1, 0, offset1);
                        }
                    }
                }
            }, 300);

        }
    }

    /**
     * Keeps marketIndex, the market label, the quote-link text and exchangeCodeText in step for
     * one index. Index 0 is the placeholder: the link shows "--" and the exchange code becomes
     * empty, which validation rejects.
     */
    private void setMarket(int index, String marketName) {
        marketIndex = index;
        if (index == 0) {
            quoteLinkView.setText("--");
        } else {
            quoteLinkView.setText(marketNames.get(index) + AuxiliaryUtil.getString(R.string.trade_global_quote_link));
        }
        marketView.setText(marketName);
        exchangeCodeText = marketCodes.get(index);
    }

    /**
     * Closes the custom keyboard and removes the padding that showKeyboardAndScroll added.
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
     * Works on CommonUtils.currentActivity, not this fragment's activity. It hides the keyboard
     * only when a focused view with a window token exists and the input method is active.
     */
    public void closeSystemKeyBoard() {
        InputMethodManager the_inputManager = (InputMethodManager) CommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (CommonUtils.currentActivity.getCurrentFocus() != null && CommonUtils.currentActivity.getCurrentFocus().getWindowToken() != null
                && the_inputManager.isActive()) {
            the_inputManager.hideSoftInputFromWindow(CommonUtils.currentActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void configChangeByThemeSavaData() {
        savedArguments = new Bundle();
        savedArguments.putString("STOCK_CODE", codeEdit.getText().toString());
        savedArguments.putString("BID_ASK", bidAsk);
        // As a side effect, getQty writes "0" into an empty quantity field.
        savedArguments.putInt("QTY", getQty());
        savedArguments.putDouble("PRICE", getPrice(priceEdit));
        savedArguments.putInt("SRC", source);
        savedArguments.putString("REF_NO", refNo);
        savedArguments.putString("EXChangeCode", exchangeCodeText);
        savedArguments.putString("Condition", condition);
        savedArguments.putString("ConditionPrice", getPrice(limitPriceEdit)+"");
    }

    /**
     * Parses with priceFormat, so grouping commas are accepted and "1,234.5" gives 1234.5. A null
     * field, empty text or unparsable text gives 0. DecimalFormat stops at the first character it
     * cannot read, so "12x" gives 12.
     */
    protected double getPrice(EditText editText) {
        if (editText == null) {
            return 0;
        }
        String priceText = editText.getText().toString();
        if (priceText.equals("")) {
            priceText = "0.0";
        }
        try {
            return priceFormat.parse(priceText).doubleValue();
        } catch (ParseException e) {
            Logger.w(e, "getPrice failed");
            return 0;
        }
    }

    /**
     * Strips commas and parses an int, so "2,000" gives 2000. Empty text is written back as "0"
     * and returns 0. Decimals, other characters or values beyond the int range also return 0.
     */
    protected int getQty() {
        String qtyText = qtyEdit.getText().toString().replaceAll(",", "");
        if (qtyText.equals("")) {
            qtyText = "0";
            qtyEdit.setText(qtyText);
        }
        try {
            return Integer.valueOf(qtyText);
        } catch (Exception e) {
            Logger.w(e, "getQty failed");
            return 0;
        }
    }

    /**
     * Same parsing as getPrice, applied to the limit price field.
     */
    protected double getlimitPrice() {
        String limitPriceText = limitPriceEdit.getText().toString();
        if (limitPriceText.equals("")) {
            limitPriceText = "0.0";
        }
        try {
            return priceFormat.parse(limitPriceText).doubleValue();
        } catch (ParseException e) {
            Logger.w(e, "getlimitPrice failed");
            return 0;
        }
    }

    /**
     * Sends a new order straight from the current fields, without the confirm dialog; it runs when
     * the user accepts the stock-transfer prompt. Side, the "PL" type, the first good-till date
     * and the condition follow displayConfirmDialog. A failed condition lookup sends no condition
     * at all.
     */
    protected void sendAPINewOrderRequest() {
        stockCode = codeEdit.getText().toString();
        final String bidAskStr = bidAsk.equals("B") ? "B" : "S";
        final String orderType = "PL";
        final String goodTillDateEdit = goodTillDateArray[0];
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                updateNewOrder(response);
            }
        };
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TradeUtil.showNetErrorMsg();
            }
        };
        String condition = "";
        String conditionPrice = "";
        if (criteriaSpinner != null && limitPriceEdit != null) {
            if (criteriaSpinner.getSelectedItemPosition() != 0) {
                try {
                    final String array[] = getResources().getStringArray(R.array.OrdCriteriaArray_API);
                    condition = array[criteriaSpinner.getSelectedItemPosition()];
                    conditionPrice = getPrice(limitPriceEdit) + "";
                } catch (Exception e) {
                    Logger.w(e, "sendAPINewOrderRequest get condition failed");
                    condition = "";
                    conditionPrice = "";
                }
            }
        }

        TradeOrderRequests.sendAPINewOrder(listener, errorListener, LoginResultHandler.getSessionID(), bidAskStr, stockCode, orderType, getPrice(priceEdit), getQty(), goodTillDateEdit, exchangeCodeText, condition, conditionPrice);
    }

    /**
     * A null reference number is sent as empty; the reply goes to updateModifyOrder.
     */
    void sendAPIModifyOrderRequest(String refNumber, String exchangeCode, double price, int qty) {
        TradeOrderRequests.sendAPIModifyOrder(this::updateModifyOrder, error -> TradeUtil.showNetErrorMsg(), LoginResultHandler.getValue("sessionId"),
                refNumber == null ? "" : refNumber, exchangeCode, price, qty);
    }

    /**
     * Loads a portfolio row. The holding quantity has its commas removed, so "1,000" gives 1000,
     * and it is written with no price or condition. clearInputs runs first because restoreInputs
     * leaves a zero price blank instead of overwriting the old one.
     */
    public void setData(ClientPortfolioStruct struct) {
        if (struct != null) {
            clearInputs();
            stockCode = struct.getStockCode();
            initQty = TradeUtil.parseToInt(struct.getStockOnHand().replaceAll(",", ""));
            initPrice = 0;
            condition = "";
            conditionPrice = "";
            restoreInputs();
            exchangeCodeText = struct.getExchangeCode();
            // An exchange missing from the list falls back to the placeholder at index 0.
            marketIndex = Math.max(0, marketCodes.indexOf(exchangeCodeText));
            if (marketIndex < marketNames.size()) {
                setMarket(marketIndex, marketNames.get(marketIndex));
            } else {
                setMarket(marketIndex, marketNames.get(0));
            }
        }
    }

    /**
     * Turns a modify-order reply into a return code, reference number and message, then shows a
     * result dialog or the session-expired message.
     */
    public void updateModifyOrder(String response) {
        final Resources res = rootView.getResources();
        String newOrdReturnCode;
        String newOrdRefNo = refNo;
        String newOrdErrorMsg = "";

        if (TradeUtil.isIgnoreFreqMsg(response)) {// treat as undetermined result
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }


        // Starts as RTN00001 and stays so only when the raw reply is exactly "RTN00001".
        newOrdReturnCode = "RTN00001";
        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map map = TradeUtil.getJSONData(response);
                // JSON replies: returnCode with refNum supplies both values; returnCode without
                // refNum, or neither key, gives RTN00002; errorCode alone is taken as the code.
                // errorMessage is read in every JSON case.
                if (map.containsKey("returnCode")) {
                    if (map.containsKey("refNum")) {
                        newOrdReturnCode = (String) map.get("returnCode");
                        newOrdRefNo = (String) map.get("refNum");
                    } else {
                        newOrdReturnCode = "RTN00002";
                    }
                } else if (map.containsKey("errorCode")) {
                    newOrdReturnCode = (String) map.get("errorCode");
                } else {
                    newOrdReturnCode = "RTN00002";
                }
                if (map.containsKey("errorMessage")) {
                    newOrdErrorMsg = (String) map.get("errorMessage");
                }
            } else {
                // Other replies are split by TradeUtil.getDELIMData: one field is the code,
                // otherwise the first two fields are the code and the reference number.
                String[] resStr = TradeUtil.getDELIMData(response);
                if (resStr.length == 1) {
                    newOrdReturnCode = resStr[0];
                } else {
                    newOrdReturnCode = resStr[0];
                    newOrdRefNo = resStr[1];
                }
            }
        }

        String dialogTitle;
        String errMsg = "";
        if (newOrdReturnCode.equals("RTN00000")) { /*RTN00000=success*/
            dialogTitle = res.getText(R.string.modOrd_change_success).toString();
        } else {
            // On failure the received error message is used, converted by turnUnicode when
            // possible. If it is empty, the text mapped from the return code is shown.
            dialogTitle = res.getText(R.string.modOrd_change_fail).toString();
            try {
                newOrdErrorMsg = TradeUtil.turnUnicode(newOrdErrorMsg);
            } catch (Exception e) {
                // keep the message as received
            }
            errMsg = newOrdErrorMsg;
            if (TradeUtil.isEmpty(errMsg)) {
                errMsg = TalroTiaGatewayReturnCodeMapping.getString(res, newOrdReturnCode);
            }
        }

        // The reference number is appended only on success. It defaults to the ticket's refNo when
        // the reply carries none.
        if (newOrdRefNo != null) {
            if (newOrdReturnCode.equals("RTN00000")) {
                errMsg += res.getText(R.string.OrdTicket_RefNo) + ": " + newOrdRefNo;
            }
        }
        // Stored in the field because the confirm listener runs later and reads it from there.
        returnCode= newOrdReturnCode;
        if (newOrdReturnCode.equals("RTN00003")) {   //RTN00003 session expired, login again
            TradeUtil.showSessionExpiredMsg();
        } else {
            final TradeMsgDialog dialog = new TradeMsgDialog(0);
            dialog.setTitle(dialogTitle);
            TradeUtil.dismissProgressDialog();
            dialog.showMsg(errMsg);
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    // Confirming a success finishes the hosting activity; any other code leaves it
                    // open.
                    if (returnCode.equals("RTN00000")) {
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
     * Parses a new-order reply like updateModifyOrder. It then either prompts for a stock transfer
     * or shows the result dialog, whose confirm action logs out, clears the ticket or navigates.
     */
    protected void updateNewOrder(String response) {
        if (TradeUtil.isIgnoreFreqMsg(response)) {// treat as undetermined result
            response = "{\"errorCode\":\"RTN00001\",\"errorMessage\":\"\"}";
        }

        final Resources res = AuxiliaryUtil.getGlobalResources();
        String newOrdReturnCode = "RTN00001";
        String newOrdRefNo = "";
        String newOrdDtdcStockCode = "";
        String newOrdErrorMsg = "";

        if (!response.equals("RTN00001")) {
            if (TradeUtil.isJSON(response)) {
                Map map = TradeUtil.getJSONData(response);
                // Besides returnCode and refNum, a JSON reply may carry dtdcStockCode and
                // transferRequest for the transfer prompt. transferRequest is kept in the field.
                if (map.containsKey("returnCode")) {
                    if (map.containsKey("refNum")) {
                        newOrdReturnCode = (String) map.get("returnCode");
                        newOrdRefNo = (String) map.get("refNum");
                    } else {
                        newOrdReturnCode = "RTN00002";
                    }
                    if (map.containsKey("dtdcStockCode")) {
                        newOrdDtdcStockCode = (String) map.get("dtdcStockCode");
                    }
                    if (map.containsKey("transferRequest")) {
                        transferRequest = (String) map.get("transferRequest");
                    }
                } else if (map.containsKey("errorCode")) {
                    newOrdReturnCode = (String) map.get("errorCode");
                } else {
                    newOrdReturnCode = "RTN00002";
                }
                if (map.containsKey("errorMessage")) {
                    newOrdErrorMsg = (String) map.get("errorMessage");
                }
            } else {
                // Delimited replies with one or two fields give the code and reference; three or
                // more give RTN00002.
                String[] resStr = TradeUtil.getDELIMData(response);
                if (resStr.length == 1) {
                    newOrdReturnCode = resStr[0];
                } else if (resStr.length == 2) {
                    newOrdReturnCode = resStr[0];
                    newOrdRefNo = resStr[1];
                } else {
                    newOrdReturnCode = "RTN00002";
                }
            }

        }
        returnCode = newOrdReturnCode;
        if (newOrdReturnCode.equals("RTN00221")) {   //allow stock transfer
            // Trailing zeros of a decimal and then a dangling dot are trimmed, for example "100.00" becomes
            // "100" and "12.50" becomes "12.5".
            String reqBuffer = transferRequest.contains(".")
                    ? transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "") : transferRequest;
            // The words transferRequest, dtdcStockCode and stockCode in the prompt text are
            // replaced with the values, and every "/" becomes a space.
            String confirmMsg = res.getString(R.string.dtdcagree_prompt_msg);
            confirmMsg = confirmMsg.replace("transferRequest", reqBuffer).replace("dtdcStockCode", newOrdDtdcStockCode).replace("stockCode", TradeUtil.formatCode(stockCode, 6)).replaceAll("/", " ");

            //show Dialog
            final TradeMsgDialog dialog = new TradeMsgDialog(1);
            dialog.setTitle(AuxiliaryUtil.getString(R.string.stock_transfer));
            TradeUtil.dismissProgressDialog();
            dialog.showMsg(confirmMsg);
            // Accepting resends the order from the current fields through sendAPINewOrderRequest,
            // with the progress dialog shown again.
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    TradeOrderRequests.clickNewOrderButtonHandle();
                    TradeUtil.showProgressDialog();
                    sendAPINewOrderRequest();
                }
            });
            dialog.setCancelListener(new TradeMsgDialog.CancelListener() {
                @Override
                public void doCancel() {
                    transferRequest = "0";
                }
            });
        } else { // not allow transfer
            // Any reply other than the transfer code resets transferRequest.
            transferRequest = "0";
            final String dialogMsg;
            final String dialogTitle;
            if (newOrdReturnCode.equals("RTN00000")) {
                dialogTitle = res.getText(R.string.new_order_success).toString();
                dialogMsg = "";
            } else {
                // Failures log the raw reply and show the error message, converted by turnUnicode
                // when possible, or the text mapped from the return code when none was sent.
                // turnNewline is applied to either.
                dialogTitle = res.getText(R.string.new_order_remind).toString();
                Logger.w("updateNewOrder errorMsg %s", response);
                try {
                    newOrdErrorMsg = TradeUtil.turnUnicode(newOrdErrorMsg);
                } catch (Exception e) {
                    // keep the message as received
                }
                dialogMsg = TradeUtil.turnNewline(TradeUtil.isEmpty(newOrdErrorMsg) ? TalroTiaGatewayReturnCodeMapping.getString(res, newOrdReturnCode) : newOrdErrorMsg);
            }
            String newDialogMsg = dialogMsg;

            // The reference number, if any, follows the message. On success the message is only
            // this line, such as "<RefNo label> : 123".
            if (!newOrdRefNo.equals("")) {
                newDialogMsg += res.getText(R.string.OrdTicket_RefNo) + " : " + newOrdRefNo;
            }
            final TradeMsgDialog dialog = new TradeMsgDialog(0);
            dialog.setTitle(dialogTitle);
            TradeUtil.dismissProgressDialog();
            dialog.showMsg(newDialogMsg);
            dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
                @Override
                public void doConfirm() {
                    if (returnCode.equals("RTN00003")) {   //RTN00003 session expired, login again
                        AppFacade.goToLogout();
                    }
                    // On success, price, quantity, total and condition are cleared while code,
                    // market and side stay. Source 0 or 2001 then switches the main trade
                    // fragment's menu to index 2, and source 2006 finishes the activity.
                    if (returnCode.equals("RTN00000")) { //Success
                        priceEdit.setText("");
                        qtyEdit.setText("");
                        totalMoneyView.setText("");
                        criteriaSpinner.setSelect(0);
                        if (source == 0) {

                            if (CommonUtils.mainFragment instanceof TradeMainFragment) {
                                ((TradeMainFragment) CommonUtils.mainFragment).changeMenu(2);
                                (((TradeMainFragment) CommonUtils.mainFragment).todayOrderFragment).setTitleBG(0, true);
                            }
                        }
                        if (source == 2006) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                        if (source == 2001) {

                            if (CommonUtils.mainFragment instanceof TradeFragment) {
                                ((TradeFragment) CommonUtils.mainFragment).changeMenu(2);
                                (((TradeFragment) CommonUtils.mainFragment).todayOrderFragment).setTitleBG(0, true);
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Checks exchange, code, price and quantity in that order and shows a toast for the first
     * failure only. The exchange code is empty when the placeholder market is chosen, price must
     * be above 0, and TradeUtil.isValidQty checks quantity against the stock's lot size.
     */
    protected boolean validation() {
        if (TradeUtil.isEmpty(exchangeCodeText)) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_exchange_code));
            return false;
        }
        if (codeEdit.getText().toString().equals("")) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_code));
            return false;
        }
        if (getPrice(priceEdit) <= 0) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
            return false;
        }
        if (!TradeUtil.isValidQty(getQty(), stockInfo.getLotSize())) {
            TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
            return false;
        }
        return true;
    }

    /**
     * Handles buy and sell taps. The side is stored before validation, so it stays changed even
     * when validation fails and no dialog opens.
     */
    class SideClickListener implements View.OnClickListener {
        private String side;

        public SideClickListener(String side) {
            super();
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            bidAsk = side;
            // Both keyboards are closed before validation and before the dialog opens.
            closeSystemKeyBoard();
            closeKeyBoard();
            closeSystemKeyBoard();

            if (!validation()) {
                return;
            }
            // A dialog already on screen blocks a second one.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                return;
            }
            displayConfirmDialog();
        }
    }

    /**
     * On close, the padding is reset once the keyboard is no longer showing, and focus is cleared,
     * which runs the fields' focus-loss formatting. On open, type 3 focuses the price field and
     * type 1 the quantity field; other types change nothing.
     */
    @Override
    public void keyboardCallback(int keyboardType, boolean isKeyboardClosed) {
        if (isKeyboardClosed) {
            if (keyboard != null && !keyboard.isShowing()) {
                if (rootView != null) {
                    rootView.setPadding(0, 0, 0, 0);
                }
            }
            try {
                View view = rootView.findFocus();
                if (view != null) {
                    view.clearFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (keyboardType == 3) {
                priceEdit.requestFocus();
            } else if (keyboardType == 1) {
                qtyEdit.requestFocus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read first, then any saved theme snapshot overrides them and is cleared so
        // it applies only once.
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
        if (b != null) {
            readArguments(b);
        }
        if (savedArguments != null) {
            readArguments(savedArguments);
            savedArguments = null;
            restoredSnapshot = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_global, container, false);
        Bundle b = this.getArguments();
        if (b != null && !restoredSnapshot) {
            // Unless a saved snapshot was restored in onCreate, this sets the stock code to the
            // argument value, including null when the key is absent.
            stockCode = b.getString("STOCK_CODE");
        }
        // Builds the market lists. Index 0 is the select placeholder with an empty code, followed
        // by each exchange with a non-empty code other than HKEX, SH-A, SZ-A and PRE-IPO, compared
        // in any case.
        exchangeList.clear();
        exchangeList.addAll(LoginResultHandler.getExchangeList());
        marketNames = new ArrayList<>();
        marketCodes = new ArrayList<>();
        marketNames.add(AuxiliaryUtil.getString(R.string.trade_global_select));
        marketCodes.add("");
        if (!exchangeList.isEmpty()) {
            for (int i = 0; i < exchangeList.size(); i++) {
                HashMap<String, String> map = exchangeList.get(i);
                String exchangeCodeTmp = map.get("exchangeCode");
                if (!TextUtils.isEmpty(exchangeCodeTmp)) {
                    if (!(exchangeCodeTmp.equalsIgnoreCase("HKEX") || exchangeCodeTmp.equalsIgnoreCase("SH-A") || exchangeCodeTmp.equalsIgnoreCase("SZ-A") || exchangeCodeTmp.equalsIgnoreCase("PRE-IPO"))) {
                        // SGX uses a fixed resource name; other exchanges use the tc, sc or en
                        // name from the map, as chosen by SettingLibHelper.checkLan.
                        if (exchangeCodeTmp.equalsIgnoreCase("SGX")) {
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
        }

        // initTicket needs rootView and both market lists, so it runs last.
        initTicket();
        return createView(rootView);
    }

    /**
     * Package-private accessor for ConfirmDialogListener; returns null until the first confirm
     * dialog is built.
     */
    Dialog getConfirmDialog() {
        return confirmDialog;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open custom keyboard and is consumed; otherwise the parent class
        // handles it.
        if (keyboard != null && keyboard.isShowing()) {
            closeKeyBoard();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the keyboard and any dialog still showing so their windows do not outlive the
        // view.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the screen closes both keyboards and showing it hides the side bar. When the
        // parent fragment is also visible, the refresh control is hidden.
        if (!isVisibleToUser) {
            closeKeyBoard();
            closeSystemKeyBoard();
        } else {
            CommonUtils.hideSideBar();
        }
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
            if (isVisibleToUser) {
                setRefreshVisibility(false);
            }
        }
    }
}
