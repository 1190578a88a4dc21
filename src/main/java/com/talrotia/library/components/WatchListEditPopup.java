/*
 * A full-screen dialog for picking a stock code and, in portfolio mode, entering a holding
 * (shares, average price, fee, date). When the user confirms, the popup either hands off to an
 * AddListener for the watch list or saves the entry to a portfolio. Text typed into the code field
 * goes into a one-slot queue. CodeSearchThread takes codes from that queue, requests matching
 * stocks and posts them to the main-thread uiHandler, which refreshes the suggestion list. A
 * portfolio save runs through uiHandler: the portfolio is synced, the add is tried, and the result
 * code picks add, a full-portfolio message or an overwrite/accumulate choice. savePortfolio then
 * queues a PortfolioSaveTask, which updates the shared WatchlistManager maps at once and rolls
 * them back if the server call fails. dismiss resets every field so the same instance can be shown
 * again, and show starts a fresh search thread.
 */
package com.talrotia.library.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.futures.cache.MarketDataCache;
import app.portfolio2.PortfolioDialog;
import logging.Logger;
import app.quote2.QuoteData;
import app.watchlist3.WatchlistManager;
import app.quote.DataRequests;
import app.watchlist4.WatchListEditFragment;
import app.futures.data.StockStruct;
import watchlist.StockListAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StockSearchUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalroTiaCustomToast;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class WatchListEditPopup extends Dialog implements DetectsSoftKeypadLinearLayout.OnSoftKeyboardListener {

    /**
     * Assigned only in setCodeEdit(true) and stays null otherwise, which is why many paths test it
     * before use.
     */
    public EditText codeEdit;
    public TransTextView codeNameText, codeErrorText, hintText;
    private TransTextView titleText;

    private View rootView;

    /**
     * Used only to force the system keyboard up or down for the code field. The number fields use
     * the on-screen keypad built from the key buttons below.
     */
    InputMethodManager inputMethodManager;
    private Button closePadButton;

    private PortfolioDialog porDialog;
    private ListView popupList;
    private LinearLayout listLayout;
    private RefreshContentFragment fragment;

    private StockListAdapter stockAdapter;
    private AddListener addListener;
    private CloseListener closeListener;
    private WatchlistManager.PortfolioChangeListener callback;

    private DatePickerPopup datePicker;

    private PortfolioPickerDialog porSelectDialog;

    public LinearLayout porSelectLayout;

    LinearLayout addToPorLayout;
    LinearLayout topLayout;
    LinearLayout keypadLayout;

    private TransTextView porText;
    private TransTextView saveButton;
    private EditText sharesEdit, avgPriceEdit, feeEdit, dateEdit;

    Button key0Button, key1Button, key2Button, key3Button,
            key4Button, key5Button, key6Button, key7Button, key8Button,
            key9Button, key00Button;
    /**
     * The field the on-screen keypad types into. It is updated by the focus listeners, the next
     * key, suggestion clicks and show, and dismiss sets it back to codeEdit.
     */
    public EditText focusedEdit;
    LinearLayout backKey;
    Button searchButton;
    /**
     * Set by checkValidCode, checkValidUSCode and suggestion clicks. A value of -1 marks an
     * unusable code, 1 and 2 get the SH. and SZ. prefixes, and 3 is used for US codes.
     */
    public int codeType;
    public String code, stockName;
    public String sharesText, avgPriceText, feeText, dateText;
    private ImageView selectImage;//por spinner

    /**
     * Values below 6 are labelled as ordinary portfolio numbers and values above 6 as US
     * portfolios. Value 6 gets its own label in the full-portfolio message and disables the picker
     * in setPorSelected.
     */
    private int porIndex;//porfolio index
    private boolean usMode = false;

    /**
     * modifyMode is set by setPortfolioData and cleared by dismiss. codeInvalid is set by each
     * validation path and blocks saving. dismissed stops both background loops.
     */
    private boolean porEnabled, portfolioMode, modifyMode, codeInvalid, dismissed;

    /**
     * MSG_ADD, the literal 2 and MSG_SELECT must stay equal to the result codes of
     * tryToAddToPortfolio, because that result is sent on as the message code. MSG_SAVE_PORTFOLIO
     * and MSG_REFRESH_LIST sit outside 1 to 3 so they cannot clash with those codes.
     */
    private final int MSG_SAVE_PORTFOLIO = 10003;
    private final int MSG_ADD = 1;
    private final int MSG_EDIT = 2;
    private final int MSG_SELECT = 3;

    // 1, 2 and 3 are the result codes passed on from tryToAddToPortfolio
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so network callbacks and the worker threads
            // post here before they touch any view.
            switch (msg.what) {
                case MSG_ADD:
                    savePortfolio(1);
                    break;
                // When the portfolio is full, the label depends on porIndex. Below 6 the text
                // includes the portfolio number, above 6 it uses the US label, and exactly 6 uses
                // the third label.
                case 2:
                    // the portfolio is full
                    if (porIndex < 6)
                        setErrMsg(CommonUtils.getString(R.string.com_talrotia_portfolio) + " " + porIndex + CommonUtils.getString(R.string.com_talrotia_portfolio_full));
                    else if (porIndex > 6)
                        setErrMsg(CommonUtils.getString(R.string.com_talrotia_us_portfolio) + CommonUtils.getString(R.string.com_talrotia_portfolio_full));
                    else
                        setErrMsg(CommonUtils.getString(R.string.com_talrotia_ashare_portfolio) + CommonUtils.getString(R.string.com_talrotia_portfolio_full));
                    break;
                // The choice dialog is built once and reused, and setData refreshes it on each
                // show. Overwrite maps to savePortfolio(2) and Accumulate to savePortfolio(3).
                // Cancel does nothing, so the popup stays open with its values.
                case MSG_SELECT:
                    if (porDialog == null) {
                        porDialog = new PortfolioDialog();
                        porDialog.setOnPorDialogListener(new PortfolioDialog.PortfolioDialogListener() {
                            @Override
                            public void Overwrite() {
                                savePortfolio(2);
                            }

                            @Override
                            public void Cancel() {
                            }

                            @Override
                            public void Accumulate() {
                                savePortfolio(3);
                            }
                        });
                    }
                    porDialog.setData(porIndex, code, stockName);
                    porDialog.show();
                    break;
                case MSG_SAVE_PORTFOLIO:
                    // The loading indicator goes up before the sync. Only a sync result of 0 goes
                    // on to tryToAddToPortfolio, whose result is sent back into this switch as
                    // case 1, 2 or 3. Any other sync result hides the indicator and shows the
                    // save-failed hint.
                    fragment.setLoadingVisibility(true);
                    WatchlistManager.getSyncPortfolio(porIndex, new PortfolioCallback() {
                        @Override
                        public void showMessage(int res) {
                            if (res == 0) {
                                WatchlistManager.tryToAddToPortfolio(porIndex, code, new PortfolioCallback() {
                                    @Override
                                    public void showMessage(int res) {
                                        fragment.setLoadingVisibility(false);
                                        uiHandler.sendEmptyMessage(res);
                                    }
                                });
                            } else {
                                fragment.setLoadingVisibility(false);
                                setErrMsg(CommonUtils.getString(R.string.com_talrotia_save_failed));
                            }
                        }
                    });

                    break;
                // stockList is filled by the search callback off the main thread, and only this
                // case hands it to the adapter.
                case MSG_REFRESH_LIST:
                    stockAdapter.setStockList(stockList);
                    break;
            }
        }
    };

    // type 1: add, 2: overwrite, 3: accumulate onto the existing holding
    private void savePortfolio(int type) {
        // Action 1001 creates a new entry. Action 1002 replaces an existing one and is used for
        // both overwrite and accumulate.
        int action = type == 1 ? 1001 : 1002;
        // Add and overwrite only normalise the numbers: shares "0100" becomes "100" and a price of
        // "12" becomes "12.0". Empty strings stay empty.
        if (type == 1 || type == 2) {
            sharesText = sharesText.equals("") ? sharesText : Long.valueOf(sharesText).toString();
            avgPriceText = avgPriceText.equals("") ? avgPriceText : Double.valueOf(avgPriceText).toString();
            feeText = feeText.equals("") ? feeText : Double.valueOf(feeText).toString();
        } else if (type == 3) {
            // Accumulate needs an existing holding for code in the chosen portfolio. It merges the
            // new values into that holding, with empty values counted as zero.
            QuoteData por = (QuoteData) WatchlistManager.getPorMap(porIndex).get(code);
            long shares = sharesText.equals("") ? 0 : Long.valueOf(sharesText);
            double price = avgPriceText.equals("") ? 0 : Double.valueOf(avgPriceText);
            double fee = feeText.equals("") ? 0 : Double.valueOf(feeText);
            long pastShares = por.getShrHld().equals("") ? 0 : Long.valueOf(por.getShrHld());
            double pastPrice = por.getPriceAvg().equals("") ? 0 : Double.valueOf(por.getPriceAvg());
            double pastFee = por.getHandingfee().equals("") ? 0 : Double.valueOf(por.getHandingfee());
            long totalShares = shares + pastShares;
            sharesText = totalShares == 0 ? "" : totalShares + "";
            // Worked example: holding 100 shares at 10.0 with fee 5, adding 50 at 13.0 with fee 2.
            // This gives 150 shares, a total cost of 1650, an average of 11.0 and a fee of 7.
            double totalPrice = price * shares + pastPrice * pastShares;
            // When the combined cost is zero, the average is left empty. This also skips a 0/0
            // division when both share counts are zero.
            avgPriceText = totalPrice == 0 ? "" : totalPrice / totalShares + "";
            double totalFee = fee + pastFee;
            feeText = totalFee == 0 ? "" : totalFee + "";
        }
        // The work goes to a single-thread pool, so saves run in the order they are queued. The
        // popup closes at once and the task's callback hides the loading indicator later. Clearing
        // stockName afterwards means the next non-US save must wait for a fresh name lookup.
        fragment.setLoadingVisibility(true);
        CommonUtils.singleThreadPool.execute(new PortfolioSaveTask(callback, porIndex, code, stockName, sharesText, avgPriceText, feeText, dateText, action, fragment));
        dismiss();
        if (closeListener != null) closeListener.close();
        stockName = null;
    }

    /**
     * Holds one save request as final fields so it can run on the pool thread after the popup's
     * own fields are reset by dismiss.
     */
    public static class PortfolioSaveTask implements Runnable {
        private final WatchlistManager.PortfolioChangeListener callback;
        private final String code;
        private final String name;
        private final String shares;
        private final String avgPrice;
        private final String fee;
        private final String date;
        private final int action;
        private final int portIndex;
        private final RefreshContentFragment fragment;

        public PortfolioSaveTask(WatchlistManager.PortfolioChangeListener callback, int index, String code, String name, String shares, String avgPrice, String fee, String date, int action, RefreshContentFragment fragment) {
            this.callback = callback;
            this.code = code;
            this.name = name;
            this.shares = shares;
            this.avgPrice = avgPrice;
            this.fee = fee;
            this.date = date;
            this.action = action;
            this.portIndex = index;
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // A new entry is put into the portfolio map, and its code goes to the front of the
            // code list before the server call, so listeners can show it through preAddPortfolio.
            // Cost, P/L, P/L percent and market value are derived with the WatchlistManager
            // helpers. If the server call fails, both the map entry and the list entry are
            // removed.
            if (action == 1001) {
                QuoteData por = new QuoteData();
                por.setCode(code);
                por.setName(name);
                por.setShrHld(shares);
                por.setPriceAvg(avgPrice);
                por.setHandingfee(fee);
                por.setDate(date);

                por.setCost(WatchlistManager.getCost(por.getShrHld(), por.getPriceAvg()));
                por.setLpl(WatchlistManager.getPL(por.getNominal(), por.getCost(), por.getShrHld(), por.getHandingfee()));
                por.setLplPre(WatchlistManager.getPL_Per(por.getLpl(), por.getCost()));
                por.setMv(WatchlistManager.getRealPresentValue(por.getNominal(), por.getShrHld()));

                WatchlistManager.getPorMap(portIndex).put(code, por);
                WatchlistManager.getPorCodes(portIndex).add(0, code);
                if (callback != null)
                    callback.preAddPortfolio(code, portIndex);

                WatchlistManager.add2Portfolio(portIndex, code, shares, avgPrice, fee, date, new PortfolioCallback() {
                    @Override
                    public void showMessage(int res) {
                        fragment.setLoadingVisibility(false);
                        if (res == 0) {
                            if (callback != null)
                                callback.addPortfolio(code, portIndex);
                        } else {
                            WatchlistManager.getPorMap(portIndex).remove(code);
                            WatchlistManager.getPorCodes(portIndex).remove(code);
                            if (callback != null)
                                callback.failedSave(code);
                        }
                    }
                });
            } else if (action == 1002) {
                // The previous entry is kept only to restore it if the update fails. The
                // replacement is built from the code alone, with no setName call. The code list is
                // not touched because the code is already listed.
                QuoteData previousPor = (QuoteData) WatchlistManager.getPorMap(portIndex).get(code);
                QuoteData por = new QuoteData(code);
                por.setShrHld(shares);
                por.setPriceAvg(avgPrice);
                por.setHandingfee(fee);
                por.setDate(date);

                por.setCost(WatchlistManager.getCost(por.getShrHld(), por.getPriceAvg()));
                por.setLpl(WatchlistManager.getPL(por.getNominal(), por.getCost(), por.getShrHld(), por.getHandingfee()));
                por.setLplPre(WatchlistManager.getPL_Per(por.getLpl(), por.getCost()));
                por.setMv(WatchlistManager.getRealPresentValue(por.getNominal(), por.getShrHld()));

                WatchlistManager.getPorMap(portIndex).put(code, por);
                if (callback != null)
                    callback.preUpdatePortfolio(code, portIndex);

                WatchlistManager.update2Portfolio(portIndex, code, shares, avgPrice, fee, date, new PortfolioCallback() {
                    @Override
                    public void showMessage(int res) {
                        fragment.setLoadingVisibility(false);
                        if (res == 0) {
                            if (callback != null)
                                callback.updatePortfolio(code, portIndex);
                        } else {
                            // On failure the earlier QuoteData goes back into the map before
                            // listeners hear failedSave.
                            WatchlistManager.getPorMap(portIndex).put(code, previousPor);
                            if (callback != null)
                                callback.failedSave(code);
                        }
                    }
                });

            }

        }

    }
    /**
     * Called when a code is confirmed outside the portfolio flow: by the add key, a suggestion
     * tap, or the enter or search key of the code field.
     */
    public interface AddListener {
        public void add2WatchList();
    }

    /**
     * Called only from savePortfolio after the popup dismisses itself. A plain dismiss does not
     * call it.
     */
    public interface CloseListener {
        public void close();
    }

    /**
     * The picker is created on first use and then reused. In US mode the chosen index is shifted
     * by 6 while the label keeps the picked number. For example, picking 2 stores porIndex 8 and
     * shows "2".
     */
    private void showPorSelector() {
        if (porSelectDialog == null) {
            porSelectDialog = new PortfolioPickerDialog(CommonUtils.currentActivity);
            porSelectDialog.setOnSelectListener(new PortfolioPickerDialog.OnSelectListener() {
                @Override
                public void onSelect(int index) {
                    String type;
                    if (usMode) {
                        type = CommonUtils.getString(R.string.com_talrotia_us_portfolio);
                        porIndex = index + 6;
                    } else {
                        type = CommonUtils.getString(R.string.com_talrotia_portfolio);
                        porIndex = index;
                    }
                    porText.setText(type + " " + index);
                }
            });
        }
        if (!porSelectDialog.isShowing()) porSelectDialog.show();
    }

    /**
     * Writes the calendar as yyyy-MM-dd. dismiss calls this without resetting calendar, so the
     * last picked date carries over to the next show.
     */
    private void updateDateField() {
        Date date = calendar.getTime();
        DateFormat dateFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
        dateEdit.setText(dateFormat.format(date));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // This key doubles as the decimal point. The focus listener sets its label to "00" for
            // shares and "." for price and fee, and a "." is only appended when the text has none
            // yet.
            if (id == R.id.keyboard_00) {
                String string = key00Button.getText().toString();
                if (string.equals("00") && focusedEdit != null) {
                    focusedEdit.append(string);
                    if (focusedEdit == codeEdit && !focusedEdit.hasFocus())
                        focusedEdit.requestFocus();
                } else if (string.equals(".") && !focusedEdit.getText().toString().contains(".") && focusedEdit != null) {
                    focusedEdit.append(string);
                    if (focusedEdit == codeEdit && !focusedEdit.hasFocus())
                        focusedEdit.requestFocus();
                }
            } else if (id == R.id.keyboard_back) {
                // Deletes the selection if there is one, or else the character before the cursor.
                // With the cursor at position 0 nothing happens.
                if (focusedEdit != null) {
                    int start = focusedEdit.getSelectionStart();
                    int end = focusedEdit.getSelectionEnd();
                    if (start != end) {
                        focusedEdit.getText().delete(start, end);
                    } else if (start > 0) {
                        focusedEdit.getText().delete(start - 1, end);
                    }
                }
            } else if (id == R.id.keyboard_search) {
                // In portfolio mode this key acts as "next", moving code to shares to price to
                // fee, and stays on fee at the end. Clearing focus first matters for edit action
                // 3: the code field's focus-loss handler validates the code and sets codeInvalid,
                // which the check below reads.
                if (portfolioMode) {
                    if (focusedEdit != null) {
                        focusedEdit.clearFocus();
                    }
                    if (focusedEdit == codeEdit) {
                        if (!codeInvalid) {
                            focusedEdit = sharesEdit;
                        }

                    } else if (focusedEdit == sharesEdit) {
                        focusedEdit = avgPriceEdit;
                    } else if (focusedEdit == avgPriceEdit) {
                        focusedEdit = feeEdit;
                    }
                    focusedEdit.requestFocus();
                } else {
                    // Outside portfolio mode the key confirms straight away and does no validation
                    // here.
                    if (addListener != null) addListener.add2WatchList();
                }
            } else if (id == R.id.save) {
                // An editable code field is checked by clearing its focus, which runs its
                // focus-loss validation. A disabled field holds a fixed code and is checked here
                // with editAction.
                if (codeEdit != null) {
                    if (codeEdit.isEnabled()) {
                        if (focusedEdit == codeEdit)
                            focusedEdit.clearFocus();
                    } else {
                        String errorMsg = checkValidCode(editAction);
                        if (errorMsg != null) {
                            codeInvalid = true;
                            setErrMsg(CommonUtils.getString(R.string.com_talrotia_invalid_cannot_add));
                        }
                    }
                }
                // A rejected code stops the save and puts focus back on the code field.
                if (codeInvalid) {
                    if (focusedEdit != codeEdit)
                        focusedEdit.clearFocus();
                    codeEdit.requestFocus();
                    return;
                }
                sharesText = sharesEdit.getText().toString().trim();
                avgPriceText = avgPriceEdit.getText().toString().trim();
                feeText = feeEdit.getText().toString().trim();
                dateText = dateEdit.getText().toString().trim();
                // If only some of shares, price and fee are filled, a missing share count is
                // reported first and then a missing price. A missing fee alone leaves msg empty,
                // so the save goes on. If all three are empty, the code is saved with no holding
                // details.
                if ((!sharesText.equals("") || !avgPriceText.equals("") || !feeText.equals(""))
                        && (sharesText.equals("") || avgPriceText.equals("") || feeText.equals(""))) {
                    String msg = "";
                    if (sharesText.equals("") && (
                            (!avgPriceText.equals("")) || !feeText.equals(""))) {
                        sharesEdit.requestFocus();
                        msg = CommonUtils.getString(R.string.com_talrotia_hld_empty);
                    } else if (avgPriceText.equals("") && (!sharesText.equals("") || !feeText.equals(""))) {
                        avgPriceEdit.requestFocus();
                        msg = CommonUtils.getString(R.string.com_talrotia_avg_empty);
                    } else if (!feeEdit.equals("") || !sharesText.equals("") || !avgPriceText.equals("")) {
                    }
                    if (!msg.equals("")) {
                        setErrMsg(msg);
                        return;
                    }
                }

                // These range checks run only when shares and price are both given. Zero shares or
                // a zero price is rejected, as is a price above 9999999.999 or a fee above
                // 99999999.99. For example, a price of 10000000 gets the too-big message.
                if (!sharesText.equals("") && !avgPriceText.equals("")) {
                    String msg = "";
                    if (Double.valueOf(sharesText) == 0 || Double.valueOf(avgPriceText) == 0) {
                        if (Double.valueOf(sharesText) == 0) {
                            sharesEdit.requestFocus();
                            msg = CommonUtils.getString(R.string.com_talrotia_hld_0);
                        } else if (Double.valueOf(avgPriceText) == 0) {
                            avgPriceEdit.requestFocus();
                            msg = CommonUtils.getString(R.string.com_talrotia_avg_0);
                        }
                    } else if (Double.valueOf(avgPriceText) > 9999999.999) {
                        avgPriceEdit.requestFocus();
                        msg = CommonUtils.getString(R.string.com_talrotia_avg_big);
                    } else if (!feeText.equals("") && Double.valueOf(feeText) > 99999999.99) {
                        feeEdit.requestFocus();
                        msg = CommonUtils.getString(R.string.com_talrotia_fee_big);
                    }
                    if (!msg.equals("")) {
                        setErrMsg(msg);
                        return;
                    }
                }

                // In modify mode the entry is overwritten directly. US mode starts the
                // sync-and-add flow at once. Otherwise the save waits below until a stock name is
                // known.
                if (modifyMode) {
                    savePortfolio(2);
                } else if (usMode) {
                    uiHandler.sendEmptyMessage(MSG_SAVE_PORTFOLIO);
                } else {
                    saveButton.setEnabled(false);
                    // wait until the stock name has been looked up, the code turned invalid or the code changed
                    new Thread() {
                        // Polls every 500 ms until getName sets stockName, the code becomes
                        // invalid, or the code text changes. The button is then re-enabled on the
                        // main thread. The save goes ahead only if the popup is still open, the
                        // code is valid and a name was found. A changed code exits the loop with
                        // no name, so nothing is saved.
                        public void run() {
                            String beforeCode = null;
                            if (codeEdit != null) {
                                beforeCode = codeEdit.getText().toString().trim();
                            }
                            // With no code field, beforeCode stays null and the loop waits only
                            // for a name or an invalid code.
                            while (!codeInvalid && TextUtils.isEmpty(stockName) && (beforeCode == null || beforeCode.equals(codeEdit.getText().toString().trim()))) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    saveButton.setEnabled(true);
                                }
                            });
                            if (codeInvalid || dismissed || TextUtils.isEmpty(stockName)) return;
                            uiHandler.sendEmptyMessage(MSG_SAVE_PORTFOLIO);
                        }
                    }.start();
                }

            } else if (id == R.id.date) {
                showDatePicker();
            } else if (id == R.id.por_text || id == R.id.img_select) {
                showPorSelector();
            }
        }
    };
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus shows the keypad and puts the cursor at the end of the text. It clears
            // the code field's focus so only one field takes keypad input, and sets the
            // dual-purpose key's label for the new field.
            if (hasFocus) {
                if (keypadLayout.getVisibility() != View.VISIBLE) {
                    keypadLayout.setVisibility(View.VISIBLE);
                }
                ((EditText) v).setSelection(((EditText) v).getText().length());
                if (codeEdit != null && focusedEdit == codeEdit) {
                    focusedEdit.clearFocus();
                }
                focusedEdit = (EditText) v;

                if (focusedEdit == sharesEdit) {
                    key00Button.setText("00");

                } else if (focusedEdit == avgPriceEdit) {
                    key00Button.setText(".");
                } else if (focusedEdit == feeEdit) {
                    key00Button.setText(".");

                }
            }
        }
    };
    /**
     * Holds the chosen holding date. It starts from StringUtil.getCalendar(false) and is changed
     * only by the date picker.
     */
    private Calendar calendar = StringUtil.getCalendar(false);
    private DatePickerDialog.OnDateSetListener dateSetLister = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateField();
        }
    };

    /**
     * A capacity of 1 together with clear-then-add means only the newest code text waits for the
     * search thread. dismiss also puts an empty string here, which wakes a blocked take() so the
     * thread can see dismissed.
     */
    private final BlockingQueue<String> codeQueue = new ArrayBlockingQueue<>(1);

    private final int MSG_REFRESH_LIST = 11;
    /**
     * Shared between the search callback, which clears and refills it, and the main thread, which
     * hands it to the adapter.
     */
    private final Vector<StockStruct> stockList = new Vector<>();

    public WatchListEditPopup(RefreshContentFragment fragment, boolean portfolioMode, boolean usMode, CloseListener closeListener) {
        super(CommonUtils.currentActivity);

        this.usMode = usMode;
        // The stock type passed to StockSearchUtil is 1 in US mode. Otherwise it is 0 when
        // marketType is 0, and 2 for any other market type.
        stockType = usMode ? 1 : WatchListEditFragment.marketType == 0 ? 0 : 2;
        inputMethodManager = (InputMethodManager) CommonUtils.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.portfolioMode = portfolioMode;
        this.fragment = fragment;
        this.closeListener = closeListener;

        rootView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_portfolio_keyboard, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        ((DetectsSoftKeypadLinearLayout) rootView.findViewById(R.id.main)).setListener(this);

        // The window uses the full screen with a transparent background and 0.6 dim. Adjust-resize
        // lets the layout shrink when the system keyboard appears, and
        // DetectsSoftKeypadLinearLayout reports that through onSoftKeyboardShown.
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = .6F;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setCanceledOnTouchOutside(false);

        rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleText = rootView.findViewById(com.qualevik.fidosdklib.R.id.title);
        titleText.setText(StockViewHelper.commonActTitle);

        addToPorLayout = rootView.findViewById(R.id.add2por);
        topLayout = rootView.findViewById(R.id.top_ll);
        keypadLayout = rootView.findViewById(R.id.keypad);
        listLayout = rootView.findViewById(R.id.listview_layout);
        TransTextView resultStr = rootView.findViewById(R.id.resultStr);

        popupList = rootView.findViewById(R.id.popup_listview);
        stockAdapter = new StockListAdapter();
        popupList.setEmptyView(resultStr);
        resultStr.setVisibility(View.GONE);
        popupList.setAdapter(stockAdapter);
        // Taking a suggestion sets code, stockName and codeType from the tapped row. Outside
        // portfolio mode an invalid code shows a toast and stops. In portfolio mode the code is
        // accepted either way, focus moves to shares, and the list hides after 200 ms. Any
        // exception is only logged.
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    StockStruct stockStruct = (StockStruct) stockAdapter.getStockList().get(position);
                    code = stockStruct.getCode();
                    stockName = stockStruct.getName();

                    codeType = CommonUtils.checkCodeValid(code);
                    String error = WatchlistManager.checkCode(code, codeType);

                    if (!portfolioMode && error != null) {
                        new TalroTiaCustomToast(CommonUtils.currentActivity).setText(error).setDrawable(CommonUtils.getDrawable(R.drawable.com_talrotia_error_sign)).setTint(Color.WHITE).show();
                        return;
                    }

                    if (codeEdit != null)
                        codeEdit.setText(StringUtil.formatCodeByRealCode(stockStruct.getCode()));

                    if (codeNameText != null) {
                        codeNameText.setText(stockName + "");
                    }
                    if (portfolioMode) {
                        hideSoftInput();
                        if (keypadLayout != null)
                            keypadLayout.setVisibility(View.VISIBLE);

                        if (focusedEdit != null) {
                            focusedEdit.clearFocus();
                            focusedEdit = sharesEdit;
                            focusedEdit.requestFocus();
                        }
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listLayout != null)
                                    listLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 200L);
                    } else {
                        if (addListener != null) addListener.add2WatchList();
                        dismiss();
                    }
                } catch (Exception e) {
                    Logger.w(e, "stockResult OnItemClick error");
                }
            }
        });
        popupList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than 0 (idle) hides the system keyboard so the list can
                // be browsed.
                if (scrollState != 0) hideSoftInput();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // The keypad is sized to a third of the screen's shorter side.
        keypadLayout.getLayoutParams().height = CommonUtils.screenShortSide / 3;


        key1Button = rootView.findViewById(R.id.keyboard_1);
        key2Button = rootView.findViewById(R.id.keyboard_2);
        key3Button = rootView.findViewById(R.id.keyboard_3);
        key4Button = rootView.findViewById(R.id.keyboard_4);
        key5Button = rootView.findViewById(R.id.keyboard_5);
        key6Button = rootView.findViewById(R.id.keyboard_6);
        key7Button = rootView.findViewById(R.id.keyboard_7);
        key8Button = rootView.findViewById(R.id.keyboard_8);
        key9Button = rootView.findViewById(R.id.keyboard_9);
        key0Button = rootView.findViewById(R.id.keyboard_0);
        key00Button = rootView.findViewById(R.id.keyboard_00);

        CommonUtils.setTextSize(key1Button, 18);
        CommonUtils.setTextSize(key2Button, 18);
        CommonUtils.setTextSize(key3Button, 18);
        CommonUtils.setTextSize(key4Button, 18);
        CommonUtils.setTextSize(key5Button, 18);
        CommonUtils.setTextSize(key6Button, 18);
        CommonUtils.setTextSize(key7Button, 18);
        CommonUtils.setTextSize(key8Button, 18);
        CommonUtils.setTextSize(key9Button, 18);
        CommonUtils.setTextSize(key0Button, 18);
        CommonUtils.setTextSize(key00Button, 18);

        backKey = rootView.findViewById(R.id.keyboard_back);
        searchButton = rootView.findViewById(R.id.keyboard_search);
        CommonUtils.setTextSize(searchButton, 20);

        // The array index equals the digit, so each listener appends its own digit. A tap while
        // the code field is the target but unfocused gives it focus back.
        final Button[] keys = new Button[]{key0Button, key1Button, key2Button, key3Button, key4Button, key5Button, key6Button, key7Button, key8Button, key9Button};

        for (int i = 0; i < 10; i++) {
            final int key = i;
            keys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focusedEdit != null) {
                        focusedEdit.append(key + "");
                        if (focusedEdit == codeEdit && !focusedEdit.hasFocus()) {
                            focusedEdit.requestFocus();
                        }
                    }
                }
            });
        }

        // The 00/dot key, backspace and search key share clickListener, while the digit keys use
        // their own listeners above.
        key00Button.setOnClickListener(clickListener);
        backKey.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        // Portfolio mode relabels the search key as "next" and wires up the holding fields.
        // Otherwise the holding section is hidden.
        if (portfolioMode) {
            searchButton.setText(CommonUtils.getString(R.string.com_talrotia_next));
            initPortfolioViews(rootView);
        } else {
            searchButton.setText(CommonUtils.getString(R.string.com_talrotia_add));
            addToPorLayout.setVisibility(View.GONE);
        }
        // The keypad stays hidden until a number field takes focus or show reveals it.
        keypadLayout.setVisibility(View.GONE);
    }

    /**
     * Uses the code field's window token, so nothing is hidden when there is no code field.
     */
    private void hideSoftInput() {
        if (codeEdit != null)
            inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
    }

    private void initPortfolioViews(View view) {
        addToPorLayout.setVisibility(View.VISIBLE);

        // The date field opens the picker through clickListener. The three number fields use
        // focusListener, so the on-screen keypad drives them.
        porSelectLayout = view.findViewById(R.id.por_select_ll);
        porText = view.findViewById(R.id.por_text);
        selectImage = view.findViewById(R.id.img_select);
        sharesEdit = view.findViewById(R.id.holdingshares);
        avgPriceEdit = view.findViewById(R.id.avgprice);
        feeEdit = view.findViewById(R.id.fee);
        dateEdit = view.findViewById(R.id.date);

        CommonUtils.setTextSize(sharesEdit, 16);
        CommonUtils.setTextSize(avgPriceEdit, 16);
        CommonUtils.setTextSize(feeEdit, 16);
        CommonUtils.setTextSize(dateEdit, 16);

        saveButton = view.findViewById(R.id.save);
        saveButton.setOnClickListener(clickListener);

        dateEdit.setOnClickListener(clickListener);
        hintText = view.findViewById(R.id.hint);

        updateDateField();

        CommonUtils.hideSoftInput(sharesEdit);
        CommonUtils.hideSoftInput(avgPriceEdit);
        CommonUtils.hideSoftInput(feeEdit);

        sharesEdit.setOnFocusChangeListener(focusListener);
        avgPriceEdit.setOnFocusChangeListener(focusListener);
        feeEdit.setOnFocusChangeListener(focusListener);
        // Shares is the default keypad target until another field takes focus.
        focusedEdit = sharesEdit;

        sharesEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps shares at 10 characters. The setText call re-enters this watcher, which
                // then sees exactly 10 and stops.
                if (s.length() > 10) {
                    sharesEdit.setText(s.subSequence(0, 10));
                    sharesEdit.setSelection(10);
                }
            }
        });
        avgPriceEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Normalises the price as it is typed: "00" becomes "0", a leading "." becomes
                // "0.", and a leading zero before a digit is dropped ("05" becomes "5"). Each
                // setText re-enters this watcher with the corrected text.
                String avePriceStr = s.toString();
                if (avePriceStr.startsWith("00")) {
                    avgPriceEdit.setText("0");
                    avgPriceEdit.setSelection(1);
                } else if (avePriceStr.startsWith(".")) {
                    avgPriceEdit.setText("0" + ".");
                    avgPriceEdit.setSelection(2);
                } else if (avePriceStr.startsWith("0") && avePriceStr.length() >= 2 && !avePriceStr.startsWith("0.")) {
                    String newStr = avePriceStr.substring(1, avePriceStr.length());
                    avgPriceEdit.setText(newStr);
                    avgPriceEdit.setSelection(newStr.length());
                } else {
                    int dotIndex = avePriceStr.indexOf(".");
                    if (dotIndex != -1) {
                        // at most three decimal places
                        if (avePriceStr.substring(dotIndex, avePriceStr.length()).length() > 4) {
                            // For example, "1.23456" is cut to "1.234".
                            String newStr = avePriceStr.substring(0, dotIndex + 4);
                            avgPriceEdit.setText(newStr);
                            avgPriceEdit.setSelection(newStr.length());
                            return;
                        }
                    }
                    // Length caps: 10 characters ending in "." lose the dot, 11 characters with no
                    // dot or a trailing dot drop to 10, and 12 characters with a dot drop to 11.
                    // For example, typing an 11th digit into "1234567890" leaves "1234567890".
                    switch (avePriceStr.length()) {
                        case 10:
                            if (avePriceStr.endsWith(".")) {
                                String newStr = s.subSequence(0, 9).toString();
                                avgPriceEdit.setText(newStr);
                                avgPriceEdit.setSelection(newStr.length());
                            }
                            break;
                        case 11:
                            if (avePriceStr.endsWith(".") || dotIndex == -1) {
                                String newStr = s.subSequence(0, 10).toString();
                                avgPriceEdit.setText(newStr);
                                avgPriceEdit.setSelection(newStr.length());
                            }
                            break;
                        case 12:
                            if (dotIndex != -1) {
                                String newStr = s.subSequence(0, 11).toString();
                                avgPriceEdit.setText(newStr);
                                avgPriceEdit.setSelection(newStr.length());
                            }
                            break;
                    }
                }
            }
        });
        feeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same leading-zero and leading-dot rules as the price field, but with
                // two decimals and a lower length limit.
                String feeStr = s.toString();
                if (feeStr.startsWith("00")) {
                    feeEdit.setText("0");
                    feeEdit.setSelection(1);
                } else if (feeStr.startsWith(".")) {
                    feeEdit.setText("0" + ".");
                    feeEdit.setSelection(2);
                } else if (feeStr.startsWith("0") && feeStr.length() >= 2 && !feeStr.startsWith("0.")) {
                    String newStr = feeStr.substring(1, feeStr.length());
                    feeEdit.setText(newStr);
                    feeEdit.setSelection(newStr.length());
                } else {

                    int dotIndex = feeStr.indexOf(".");
                    if (dotIndex != -1) {
                        // at most two decimal places
                        if (feeStr.substring(dotIndex, feeStr.length()).length() > 3) {
                            // A third decimal after ".00" turns the result into ".01", so "5.003"
                            // becomes "5.01". Otherwise the extra digits are cut, so "5.129"
                            // becomes "5.12".
                            String newStr = null;
                            if (feeStr.substring(dotIndex, dotIndex + 3).equals(".00")) {
                                newStr = feeStr.substring(0, dotIndex + 2) + "1";
                            } else {
                                newStr = feeStr.substring(0, dotIndex + 3);
                            }
                            feeEdit.setText(newStr);
                            feeEdit.setSelection(newStr.length());
                            return;
                        }
                    }
                    // A 10-character value ending in "." drops the dot, and an 11-character value
                    // with no dot or a trailing dot drops to 10 characters.
                    switch (feeStr.length()) {
                        case 10:
                            if (feeStr.endsWith(".")) {
                                String newStr = s.subSequence(0, 9).toString();
                                feeEdit.setText(newStr);
                                feeEdit.setSelection(newStr.length());
                            }
                            break;
                        case 11:
                            if (feeStr.endsWith(".") || dotIndex == -1) {
                                String newStr = s.subSequence(0, 10).toString();
                                feeEdit.setText(newStr);
                                feeEdit.setSelection(newStr.length());
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Clears stockName and requests the name for typedCode. Each reply entry is "code|name". Only
     * a first entry with exactly two parts whose code equals the current code field is accepted,
     * so a late reply for an earlier code is ignored. In US mode the list first goes through
     * RequestCommand.retrieveName.
     */
    public void getName(final String typedCode) {
        stockName = null;

        Response.Listener listener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> stock) {
                if (stock.size() > 0) {
                    if (usMode)
                        stock = RequestCommand.retrieveName(stock);
                    String stockName = stock.get(0);
                    String[] stockArray = stockName.split("\\|");
                    if (stockArray.length == 2 && stockArray[0].equals(code)) {
                        WatchListEditPopup.this.stockName = stockArray[1];
                        setNameOrError(false, WatchListEditPopup.this.stockName);
                    }
                }
            }
        };
        if (usMode)
            DataRequests.requestUSStockName(listener, typedCode);
        else
            DataRequests.requestStockName(listener, typedCode);
    }

    @Override
    public void onSoftKeyboardShown(boolean flag) {
        // The keypad hides while the system keyboard is up. It comes back when the keyboard
        // closes, but only when a code field exists and does not have focus.
        if (flag) {
            keypadLayout.setVisibility(View.GONE);
        } else if (!flag) {
            if (codeEdit != null && !codeEdit.hasFocus()) keypadLayout.setVisibility(View.VISIBLE);
        }
    }

    private int stockType;
    private int editAction;

    /**
     * When the top row is visible and the code field is editable, the code field gets focus and
     * the system keyboard. Otherwise the keyboard stays hidden and the keypad is shown. In modify
     * mode focus then moves from the code field to shares and the list hides. With no code field,
     * portfolio mode starts on shares.
     */
    public void show(final View datePickerTv) {
        if (focusedEdit != null) {
            focusedEdit.requestFocus();
            if (topLayout.getVisibility() == View.VISIBLE) {
                if (codeEdit.isEnabled()) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    focusedEdit = codeEdit;
                    focusedEdit.requestFocus();
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    keypadLayout.setVisibility(View.VISIBLE);
                }
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                keypadLayout.setVisibility(View.VISIBLE);
            }

            if (focusedEdit == codeEdit && modifyMode) {
                focusedEdit = sharesEdit;
                if (keypadLayout.getVisibility() != View.VISIBLE)
                    keypadLayout.setVisibility(View.VISIBLE);

                focusedEdit.requestFocus();
                listLayout.setVisibility(View.INVISIBLE);
            }
        } else if (codeEdit == null && portfolioMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            focusedEdit = sharesEdit;
            keypadLayout.setVisibility(View.VISIBLE);
            focusedEdit.requestFocus();
        }
        // The flags are reset before the search thread starts, because its loop ends as soon as
        // dismissed is true.
        dismissed = false;
        codeInvalid = false;
        startCodeThread();
        show();
    }

    /**
     * Hides the title row and its divider, then shows the popup as usual.
     */
    public void showNotitle(final View datePickerTv) {
        if (rootView != null) {
            rootView.findViewById(R.id.keyboard_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.keyboard_title_line).setVisibility(View.GONE);
        }
        this.show(datePickerTv);
    }

    @Override
    public void dismiss() {
        // Setting dismissed stops the save wait loop and CodeSearchThread. Clearing the code text
        // fires the text watcher, which puts an empty string in codeQueue and wakes the thread.
        // Without a code field the empty string is queued directly. Portfolio fields, modify mode,
        // the button label, the hint and any child dialogs are all reset.
        super.dismiss();
        dismissed = true;
        if (focusedEdit != null) {
            focusedEdit.clearFocus();
            focusedEdit = codeEdit;
        }
        if (codeEdit != null) {
            codeEdit.setText("");
            setNameOrError(false, "");
        } else {
            codeQueue.clear();
            codeQueue.add("");
        }
        if (portfolioMode) {
            updateDateField();
            sharesEdit.setText("");
            avgPriceEdit.setText("");
            feeEdit.setText("");

            modifyMode = false;
            codeInvalid = false;

            saveButton.setText(CommonUtils.getString(R.string.com_talrotia_add));
            setErrMsg("");
            if (porSelectDialog != null && porSelectDialog.isShowing())
                porSelectDialog.dismiss();
            if (datePicker != null && datePicker.isShowing())
                datePicker.dismiss();
            if (porDialog != null && porDialog.isShowing())
                porDialog.dismiss();
        }

    }

    class DatePickerPopup extends DatePickerDialog {

        /**
         * Passes the calendar's date to the platform picker and reports the chosen date to
         * dateSetLister.
         */
        public DatePickerPopup(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
        }

    }

    /**
     * type is stored as editAction for the save path and also drives validation here. Type 3
     * validates whenever the code field loses focus. Enter and the IME search action behave the
     * same: they take the first visible suggestion, validate, and show an inline error on failure.
     * On success they hand off to AddListener and dismiss, or in portfolio mode move on to shares.
     */
    public void setCodeEdit(boolean showCodeEdit, final DragListView dataListView, final int type) {
        this.editAction = type;
        if (showCodeEdit) {
            topLayout.setVisibility(View.VISIBLE);
            CommonUtils.reSizeView(topLayout, -1, 40);
            codeEdit = rootView.findViewById(R.id.code_edittext);
            CommonUtils.reSizeView(codeEdit, 120, -2);
            codeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) {
                        if (listLayout.getVisibility() == View.VISIBLE && stockAdapter.getStockList() != null && stockAdapter.getStockList().size() > 0) {
                            StockStruct stockStruct = (StockStruct) stockAdapter.getStockList().get(0);
                            codeEdit.setText(StringUtil.formatCodeByRealCode(stockStruct.getCode()));
                            codeNameText.setText(stockStruct.getName());
                        }
                        String errorMsg = checkValidCode(type);
                        if (errorMsg != null) {
                            codeInvalid = true;
                            setNameOrError(true, errorMsg);
                            return true;
                        }
                        if (addListener != null) {
                            addListener.add2WatchList();
                            dismiss();
                        } else if (portfolioMode) {
                            if (focusedEdit != null) focusedEdit.clearFocus();
                            focusedEdit = sharesEdit;
                            focusedEdit.requestFocus();
                        }
                        return true;
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (listLayout.getVisibility() == View.VISIBLE && stockAdapter.getStockList() != null && stockAdapter.getStockList().size() > 0) {
                            StockStruct stockStruct = (StockStruct) stockAdapter.getStockList().get(0);
                            codeEdit.setText(StringUtil.formatCodeByRealCode(stockStruct.getCode()));
                            codeNameText.setText(stockStruct.getName());
                        }
                        String errorMsg = checkValidCode(type);
                        if (errorMsg != null) {
                            codeInvalid = true;
                            setNameOrError(true, errorMsg);
                            return true;
                        }
                        if (addListener != null) {
                            addListener.add2WatchList();
                            dismiss();
                        } else if (portfolioMode) {
                            if (focusedEdit != null) focusedEdit.clearFocus();
                            focusedEdit = sharesEdit;
                            focusedEdit.requestFocus();
                        }
                    }

                    return true;

                }
            });
            // A text input type lets letters be typed as well as digits, since US codes are looked
            // up by text.
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            codeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change replaces whatever is waiting, so the search thread only ever
                    // picks up the latest text.
                    codeQueue.clear();
                    codeQueue.add(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field clears the suggestions and hides the list. Any other text
                    // shows the list for incoming results.
                    if ("".equals(codeEdit.getText().toString())) {
                        stockList.clear();
                        uiHandler.sendEmptyMessage(MSG_REFRESH_LIST);
                        listLayout.setVisibility(View.INVISIBLE);
                    } else {
                        listLayout.setVisibility(View.VISIBLE);

                    }
                }
            });
            CommonUtils.setTextSize(codeEdit, 15);
            codeNameText = rootView.findViewById(R.id.code_name);
            codeErrorText = rootView.findViewById(R.id.code_error);
            closePadButton = rootView.findViewById(R.id.close_pad);
            CommonUtils.reSizeView(closePadButton, 25, 25);
            focusedEdit = codeEdit;
            codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus forces the system keyboard up. Losing focus hides it, and for
                    // type 3 it validates the code while the field is editable and the popup is
                    // showing. A valid code starts a name lookup, and the result is shown as
                    // either an error or a cleared name.
                    if (hasFocus) {
                        focusedEdit = codeEdit;
                        inputMethodManager.showSoftInput(focusedEdit, InputMethodManager.SHOW_FORCED);
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                        if (type == 3) {
                            setErrMsg("");
                            if (codeEdit.isEnabled() && isShowing()) {
                                String errorMsg = checkValidCode(type);
                                if (errorMsg != null) {
                                    codeInvalid = true;
                                } else {
                                    getName(code);
                                    codeInvalid = false;
                                }
                                setNameOrError(codeInvalid, codeInvalid ? errorMsg : "");
                            }
                        }
                    }
                }
            });
            // Closing the pad dismisses the popup, then re-enables the code field and unlocks the
            // list passed in.
            closePadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    codeEdit.clearFocus();
                    dismiss();
                    codeEdit.setEnabled(true);
                    dataListView.setLock(false);
                }
            });
            key00Button.setText("00");
        } else {
            // Without a code field, tapping the result area closes the popup.
            rootView.findViewById(R.id.result_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Setting a non-empty name lets the non-US save wait loop finish at once instead of waiting
     * for getName.
     */
    public void setCodeName(String code, String name) {
        this.code = code;
        this.stockName = name;
    }

    public void setEnableEditText(EditText editText, boolean flag) {
        // Reads two theme drawables, the first for an editable box and the second for a fixed one,
        // and applies the one matching flag.
        final TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_pop_up_editbox, R.attr.com_talrotia_pop_up_fix_editbox});
        Drawable enableDrawable = typedArray.getDrawable(0);
        Drawable disableDrawable = typedArray.getDrawable(1);
        typedArray.recycle();
        editText.setEnabled(flag);
        CommonUtils.setBackgroundDrawable(editText, flag ? enableDrawable : disableDrawable);

    }

    /**
     * Null or empty text hides the hint. The call does nothing when the hint view was never found,
     * as outside portfolio mode.
     */
    public void setErrMsg(String msg) {
        if (hintText != null) {
            if (TextUtils.isEmpty(msg)) {
                hintText.setVisibility(View.GONE);
            } else {
                hintText.setVisibility(View.VISIBLE);
            }
            hintText.setText(msg);
        }
    }

    /**
     * An error shows the error text and clears both the name and the hint. Otherwise the message
     * is shown as the stock name. This needs the views set up by setCodeEdit(true).
     */
    public void setNameOrError(boolean isError, String message) {
        if (isError) {
            codeErrorText.setVisibility(View.VISIBLE);
            codeErrorText.setText(message);
            setErrMsg("");
            codeNameText.setText("");
        } else {
            codeErrorText.setVisibility(View.GONE);
            codeErrorText.setText("");
            codeNameText.setText(message);
        }
    }

    public void setOnAddListener(AddListener listener, WatchlistManager.PortfolioChangeListener callback) {
        addListener = listener;
        this.callback = callback;
    }

    /**
     * The label reads "portfolio N" below 6, and above 6 it shows the US label with index minus 6,
     * so 8 shows 2. At exactly 6 the label is left unchanged. The picker is enabled only when flag
     * is true and the index is not 6.
     */
    public void setPorSelected(int index, boolean flag) {
        TypedArray typedArray = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_pop_up_editbox, R.attr.com_talrotia_pop_up_fix_editbox});
        Drawable enableDrawable = typedArray.getDrawable(0);
        Drawable disableDrawable = typedArray.getDrawable(1);
        typedArray.recycle();

        porIndex = index;
        porEnabled = flag;

        if (porIndex < 6) {
            porText.setText(CommonUtils.getString(R.string.com_talrotia_portfolio) + " " + porIndex);
        } else if (porIndex > 6) {
            porText.setText(CommonUtils.getString(R.string.com_talrotia_us_portfolio) + " " + (porIndex - 6));
        }
        if (flag && porIndex != 6) {
            porText.setEnabled(true);
            selectImage.setEnabled(true);
            selectImage.setVisibility(View.VISIBLE);
            CommonUtils.setBackgroundDrawable(porSelectLayout, enableDrawable);
            porText.setOnClickListener(this.clickListener);
            selectImage.setOnClickListener(this.clickListener);
        } else {
            porText.setEnabled(false);
            selectImage.setEnabled(false);
            selectImage.setVisibility(View.INVISIBLE);
            CommonUtils.setBackgroundDrawable(porSelectLayout, disableDrawable);
        }
    }

    public void setPortfolioData(String sharesStr, String avePriceStr, String feeStr, String date) {
        // set String for input box
        sharesEdit.setText(TextUtils.isEmpty(sharesStr) ? "" : sharesStr);
        avgPriceEdit.setText(TextUtils.isEmpty(avePriceStr) ? "" : avePriceStr);
        feeEdit.setText(TextUtils.isEmpty(feeStr) ? "" : feeStr);

        // The date arrives as dd/MM/yyyy and is turned into the yyyy-MM-dd form the date field
        // uses. If it cannot be parsed, it is shown as given.
        if (!TextUtils.isEmpty(date)) {
            try {
                Date dateTemp = displayDateFormat.parse(date);
                date = apiDateFormat.format(dateTemp);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dateEdit.setText(StringUtil.isEmpty(date) ? "" : date);

        // Switches the popup into modify mode, so save overwrites directly and the button reads
        // "modify" until dismiss.
        modifyMode = true;
        codeInvalid = false;
        saveButton.setText(CommonUtils.getString(R.string.com_talrotia_modify));
    }

    /**
     * Each show starts a new search thread. The previous thread ends once it wakes and sees
     * dismissed.
     */
    private void startCodeThread() {
        dismissed = false;
        new CodeSearchThread(this).start();
    }

    void showDatePicker() {
        // The picker is created once with the calendar's date at that time, then only re-shown.
        if (datePicker == null)
            datePicker = new DatePickerPopup(CommonUtils.currentActivity, dateSetLister, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (!datePicker.isShowing()) datePicker.show();
    }

    public String checkValidCode(int action) {
        // Rebuilds code from the field text and also sets codeType. When marketType is 0, the
        // parsed number is used as is, so a parsed 700 gives "700". Otherwise the code is padded
        // to six places with formatCode. A parsed value that is not above zero gives codeType -1.
        // The method returns null when the code is acceptable.
        code = codeEdit.getText().toString().trim();
        if (code == null || code.length() == 0) {
            return CommonUtils.getString(R.string.com_talrotia_code_empty);
        } else if (usMode)
            return checkValidUSCode(code);
        else {
            int codeInt = StringUtil.parseToInt(code);
            if (codeInt > 0) {
                if (WatchListEditFragment.marketType == 0) {
                    code = codeInt + "";
                } else
                    code = StringUtil.formatCode(code, 6);
                codeType = CommonUtils.checkCodeValid(code);
            } else {
                codeType = -1;
            }

            // code types 1 and 2 are Shanghai and Shenzhen codes
            if (codeType == 1) {
                code = "SH." + code;
            } else if (codeType == 2) {
                code = "SZ." + code;
            }
            // For action 3 an unusable code gets a message chosen by marketType and the quote-type
            // settings. Type 1 is rejected when isShQuoteTypeSs is false and isSzQuoteTypeSs is
            // true, and type 2 in the mirror case. Other actions reject only codeType -1.
            if (action == 3) {
                if (codeType == -1) {
                    if (WatchListEditFragment.marketType != 0) {
                        if (ConfigurationUtils.isShQuoteTypeSs() && ConfigurationUtils.isSzQuoteTypeSs())
                            return CommonUtils.getString(R.string.com_talrotia_a_code_error);
                        if (ConfigurationUtils.isShQuoteTypeSs())
                            return CommonUtils.getString(R.string.com_talrotia_sh_code_error);
                        if (ConfigurationUtils.isSzQuoteTypeSs())
                            return CommonUtils.getString(R.string.com_talrotia_sz_code_error);
                        return CommonUtils.getString(R.string.com_talrotia_a_code_error);
                    }
                    return CommonUtils.getString(R.string.com_talrotia_hk_code_error);
                } else if (codeType == 1) {
                    if (!ConfigurationUtils.isShQuoteTypeSs() && ConfigurationUtils.isSzQuoteTypeSs())
                        return CommonUtils.getString(R.string.com_talrotia_sz_code_error);
                } else if (codeType == 2) {
                    if (ConfigurationUtils.isShQuoteTypeSs() && !ConfigurationUtils.isSzQuoteTypeSs())
                        return CommonUtils.getString(R.string.com_talrotia_sh_code_error);
                }
            } else if (codeType == -1) {
                return WatchListEditFragment.marketType == 0 ? CommonUtils.getString(R.string.com_talrotia_hk_code_error) : CommonUtils.getString(R.string.com_talrotia_a_code_error);
            }
        }
        return null;
    }

    /**
     * A code that already starts with "US." is kept as is. Anything else is mapped through
     * MarketDataCache. The code is accepted only when the cache knows the result.
     */
    public String checkValidUSCode(String code) {
        if (code.startsWith("US.")) {
            this.code = code;
        } else {
            this.code = MarketDataCache.getUSMSCode(code);
        }
        codeType = 3;
        if (MarketDataCache.isContainMsCode(this.code)) {
            return null;
        } else {
            return CommonUtils.getString(R.string.com_talrotia_us_code_error);
        }
    }

    /**
     * Date strings arrive in the first format and are stored in the second, which is also the
     * format updateDateField writes.
     */
    private final DateFormat displayDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
    private final DateFormat apiDateFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
    /**
     * Used only by CodeSearchThread: lastRequestCode skips a repeated code, and requestCode lets
     * stale results be dropped.
     */
    private String requestCode = "";
    private String lastRequestCode = "";

    // searches stocks for each new code typed until the popup is dismissed
    static class CodeSearchThread extends Thread {

        final WatchListEditPopup popup;

        CodeSearchThread(WatchListEditPopup pop) {
            super();
            popup = pop;
        }

        @Override
        public void run() {
            // take() blocks until new code text arrives. Empty text and a repeat of the previous
            // code send no request. The loop ends on interrupt, or once it wakes after dismiss and
            // sees dismissed.
            while (!popup.dismissed) {
                try {
                    popup.lastRequestCode = popup.requestCode;
                    popup.requestCode = popup.codeQueue.take();
                    if (!popup.lastRequestCode.equals(popup.requestCode) && !TextUtils.isEmpty(popup.requestCode)) {
                        StockSearchUtil.request(popup.requestCode, popup.stockType, (requestCode, stockList) -> {
                            // A result is applied only if its code is still the newest one. For
                            // example, results for "70" that arrive after "700" was taken are
                            // ignored.
                            if (requestCode.equals(popup.requestCode)) {
                                popup.stockList.clear();
                                popup.stockList.addAll(stockList);
                                popup.uiHandler.sendEmptyMessage(popup.MSG_REFRESH_LIST);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

    }
}
