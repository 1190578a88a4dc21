/*
 * Builds a withdrawal form as a FrameLayout. setData filters the status object's cash balances by
 * client account on a background thread, fills the ccy spinner and prefers an "HKD" entry. Spinner
 * selections, text edits and taps on the balance figures all lead to updateDetails. That method
 * switches between the local and oversea panels, fills payee, bank and balance fields from the
 * selected CashBal, and enables the next button through isViewDataValid. Listeners are bound only
 * after the view is attached, so setData may run before any of them exist, and a blocker view
 * replaces the scroll area while no status object is available.
 */
package app.tormetor.transfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.AccountType;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.WithdrawStatusObject;
import com.dorravio.android.talrotia.screen.cash_in_out.view.TormeTorInputBlockerView;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.bs.BSWebAPILanding;

import app.tormetor.WithdrawFragment;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import logging.Logger2;
import torlevan.CashBalSpinnerAdapter;
import torlevan.WithdrawMethodSpinnerAdapter;
import async.BackgroundTask;
import async.Threads;

import java.util.ArrayList;

/**
 * Form state lives mostly in the widgets themselves; besides the listeners, the only model state
 * is statusObject and the two adapters, so every getter reads its answer back from the views.
 */
public class WithdrawView extends FrameLayout {
    /**
     * Holds the TT-allowed flag as well as the method list; setTTAllowed and isTTAllowed delegate
     * to it, and the four TT getters consult it.
     */
    private final WithdrawMethodSpinnerAdapter methodAdapter;
    /**
     * Shown and hidden opposite blockerView by showBlocker and hideBlocker, so only one of the two
     * is visible at a time.
     */
    private final View scrollView;
    /**
     * Its selected position drives the form: position 2 shows the oversea panel and requires the
     * four oversea fields, while positions 0 and 1 fill the local fields from the selected
     * CashBal.
     */
    private AppCompatSpinner methodSpinner;
    private AppCompatTextView localAccName;
    private AppCompatTextView localAccNumber;
    private AppCompatTextView localBankName;
    private AppCompatEditText overseaBankName;
    private AppCompatEditText overseaBankAccount;
    private AppCompatEditText overseaBankAddress;
    private AppCompatEditText overseaBankCode;
    private AppCompatTextView withdrawTitle;
    //ccy spinner of my assets part
    private AppCompatSpinner ccySpinner;
    //withdraw amount
    private CurrencyTextView amountText;
    //acc value of my assets
    private AppCompatTextView accValue;
    //ledger bal of my assets
    private AppCompatTextView ledgerBal;
    //max transfer of my assets
    private AppCompatTextView maxTransferText;
    //get amount of my assets
    private AppCompatTextView maxOutText;
    //next step button
    private AppCompatButton nextButton;
    //add bank button
    private AppCompatButton addBankButton;
    //switches between local and oversea bank details
    private ViewFlipper flipper;
    //client account code
    private AppCompatTextView accNumberText;
    /**
     * Renders the status object's description as HTML; its default font size is set to 14 in the
     * constructor.
     */
    private final WebView remarkWebView;
    private final TormeTorInputBlockerView blockerView;
    /**
     * One shared watcher for the amount field and all four oversea fields, so any edit in them
     * reruns updateDetails.
     */
    private final InputWatcher textWatcher = new InputWatcher();
    /**
     * Shared by both spinners, so a selection change in either reruns updateDetails.
     */
    private final SelectionListener selectionListener = new SelectionListener();
    /**
     * Supplied by the host through setOnNextButtonClickedListener and called with this view as its
     * argument, but only when the data validates at click time.
     */
    private View.OnClickListener nextStepListener;
    /**
     * Last object passed to setData, null until then or after a null call; updateDetails reads its
     * bank-add button texts and description.
     */
    private WithdrawStatusObject statusObject = null;
    /**
     * Kept in a field so a second tap on the question mark does nothing while the dialog is still
     * showing.
     */
    private TradeMsgDialog msgDialog;
    //ccy spinner data adapter of my assets part
    private final CashBalSpinnerAdapter accountAdapter = new CashBalSpinnerAdapter();
    //listen to my assets accValue/ledgerBal/maxTransferText/maxOutText text view click to set amount for withdraw
    private final View.OnClickListener fieldFillListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears whichever child holds focus before the amount is overwritten, so the amount
            // field receives fresh focus afterwards.
            View focus = findFocus();
            if (focus != null) {
                focus.clearFocus();
            }
            if (amountText != null && v instanceof AppCompatTextView) {
                amountText.requestFocus();
                amountText.requestFocusFromTouch();
                try {
                    String value = ((AppCompatTextView) v).getText().toString();
                    // Strips letters, spaces and thousands separators before formatting, e.g.
                    // "1,234.50 HKD" becomes "1,234.50" and then "1234.50"; if formatting throws,
                    // the amount is left unchanged.
                    value = value.replaceAll("[a-zA-Z ]", "")
                            .replace(",", "");
                    amountText.setText(TradeUtil.getFormattedIpoPercent(value));
                } catch (Exception ignore) {
                }

                // Recomputes the details and the next-button state; once listeners are bound, the
                // text change itself also reaches updateDetails through the watcher.
                WithdrawView.this.updateDetails();
            }
        }
    };

    public WithdrawView(Context context) {
        this(context, null);
    }

    public WithdrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every child lookup may return null when the layout lacks that id, hence the null checks
     * throughout. Adapters are attached here, but the selection and text listeners wait for
     * bindListeners.
     */
    public WithdrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        methodAdapter = new WithdrawMethodSpinnerAdapter(context);
        // Inflates with attachToRoot set to true, so the returned view is this FrameLayout itself
        // and the lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_tormetor_withdraw_layout, this, true);
        scrollView = view.findViewById(R.id.scroll_view);
        methodSpinner = view.findViewById(R.id.sp_withdraw_method);
        localAccName = view.findViewById(R.id.local_transfer_acc_name);
        localAccNumber = view.findViewById(R.id.local_transfer_acc_number);
        localBankName = view.findViewById(R.id.local_transfer_acc_bank_name);
        overseaBankName = view.findViewById(R.id.oversea_bank_of_transfer_to);
        overseaBankAccount = view.findViewById(R.id.oversea_bank_acc_of_transfer_to);
        overseaBankAddress = view.findViewById(R.id.oversea_bank_adds_of_transfer_to);
        overseaBankCode = view.findViewById(R.id.oversea_international_bank_code_of_transfer_to);
        withdrawTitle = view.findViewById(R.id.withdraw_title);
        ccySpinner = view.findViewById(R.id.sp_ccy);
        amountText = view.findViewById(R.id.et_value);
        accValue = view.findViewById(R.id.tv_acc_value);
        ledgerBal = view.findViewById(R.id.tv_ledger_bal);
        maxTransferText = view.findViewById(R.id.tv_exchange);
        maxOutText = view.findViewById(R.id.tv_get);
        nextButton = view.findViewById(R.id.next_step_btn);
        addBankButton = view.findViewById(R.id.add_bank_btn);
        flipper = view.findViewById(R.id.flipper);
        accNumberText = view.findViewById(R.id.tv_acc_number);
        remarkWebView = view.findViewById(R.id.webview_remark);
        blockerView = view.findViewById(R.id.disable_blocker);
        if (remarkWebView != null) {
            remarkWebView.getSettings().setDefaultFontSize(14);
        }
        View qustionMarkImg = view.findViewById(R.id.img_question_mark);
        if (qustionMarkImg != null) {
            // Shows the max-withdraw remark in a dialog with only a confirm button, and that
            // button just dismisses it.
            qustionMarkImg.setOnClickListener(arg -> {
                if (msgDialog != null && msgDialog.isShowing()) {
                    return;
                }
                msgDialog = new TradeMsgDialog(TradeMsgDialog.ONLY_CONFIRM_BTN);
                msgDialog.setMsg(AuxiliaryUtil.getString(R.string.withdraw_max_remark));
                msgDialog.setConfirmListener(() -> {
                    msgDialog.dismiss();
                });
                msgDialog.show();
            });
        }
        // The form starts visible; setData(null) later switches to the blocker.
        hideBlocker();
        if (ccySpinner != null) {
            ccySpinner.setAdapter(accountAdapter);
        }
        if (methodSpinner != null) {
            methodSpinner.setAdapter(methodAdapter);
        }
    }

    /**
     * Static indirection used by the listeners and by the background callback; it only calls
     * updateDetails.
     */
    private static void refreshState(WithdrawView withdrawView) {
        withdrawView.updateDetails();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (withdrawTitle != null) {
            // Raises the title above its FrameLayout siblings so overlapping children are drawn
            // beneath it.
            withdrawTitle.bringToFront();
        }
        // Binding is posted to the UI message queue so it runs after attach completes; every
        // attach posts it again.
        post(() -> {
            bindListeners();
        });
    }

    /**
     * it will be call when data refresh .
     *
     * @param activity       activity
     * @param clientAccId    clientAccId
     * @param statusObject   statusObject
     */
    public void setData(Activity activity, String clientAccId, WithdrawStatusObject statusObject) {
        // Stored before the null check, so a null call also clears the object that updateDetails
        // reads.
        this.statusObject = statusObject;
        if (statusObject == null) {
            // With no status object the blocker shows the network-error text and no other field is
            // touched.
            showBlocker();
            return;
        }
        hideBlocker();

        // An empty account id blanks the local and balance fields and empties the ccy spinner, but
        // leaves the account code and the remark as they were.
        if (TextUtils.isEmpty(clientAccId)) {
            resetFields();
            return;
        }

        if (accNumberText != null && !TextUtils.isEmpty(statusObject.getClientAccCode())) {
            accNumberText.setText(statusObject.getClientAccCode());
        }
        if (remarkWebView != null) {
            String desc = statusObject.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                try {
                    // Loads the HTML with no base URL; a failure is only logged and the rest of
                    // setData continues.
                    remarkWebView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    Logger2.w(e, "set description failed");
                }
            }
        }

        // Finds the first account whose id matches the client account code ignoring case and has a
        // non-empty type, then stores that type in the static WithdrawFragment.accType; if none
        // matches, the earlier value stays.
        if (!statusObject.getAllAccounts().isEmpty() && !TextUtils.isEmpty(statusObject.getClientAccCode())) {
            for (AccountType account : statusObject.getAllAccounts()) {
                if (statusObject.getClientAccCode().equalsIgnoreCase(account.getClientAccId())) {
                    if (!TextUtils.isEmpty(account.getAccType())) {
                        WithdrawFragment.accType = account.getAccType();
                        break;
                    }
                }
            }
        }
        // Filtering runs off the UI thread; the resulting list is handed to thenDoUiRelatedWork,
        // the only place in this task that touches widgets.
        Threads.onBackgroundThread().execute(new BackgroundTask<ArrayList<CashBal>>() {
            @Override
            public ArrayList<CashBal> doWork() {
                ArrayList<CashBal> list = new ArrayList<CashBal>();
                for (CashBal cash : statusObject.getAllCashBal()) {
                    String acc = cash.getClientAccId();
                    // Exact, case-sensitive match on clientAccId, unlike the case-insensitive
                    // account lookup above; a null acc simply fails to match.
                    if (clientAccId.equals(acc)) {
                        list.add(cash);
                    }
                }
                return list;
            }

            @Override
            public void thenDoUiRelatedWork(ArrayList<CashBal> result) {
                if (ccySpinner != null) {
                    accountAdapter.updateDataChanged(result);
                    for (int i = 0; i < accountAdapter.getCount(); i++) {
                        CashBal item = accountAdapter.getItem(i);
                        // Selects the first entry whose ccy is "HKD" ignoring case; with none, the
                        // spinner keeps its current position.
                        if (item != null && "HKD".equalsIgnoreCase(item.getCcy())) {
                            ccySpinner.setSelection(i);
                            break;
                        }
                    }
                }
                if (addBankButton != null) {
                    // The listener is replaced on every setData and uses the bank-add URL of this
                    // call's status object.
                    addBankButton.setOnClickListener(arg -> {
                        if (activity != null) {
                            // The deep-link handler is invoked only when an activity was passed
                            // in.
                            BSWebAPILanding.deepLinkLandingHandle(activity, statusObject.getBankAddBtnUrl());
                        }
                    });
                }
                // Refreshes the details after the new list is in place, so the fields reflect it
                // even when setSelection leaves the position unchanged.
                refreshState(WithdrawView.this);
            }
        });
    }

    /**
     * reset data
     */
    public void resetFields() {
        // Clears the local and balance text but not the amount, the oversea fields or the account
        // code, then empties the ccy adapter.
        if (localAccName != null) {
            localAccName.setText("");
        }
        if (localAccNumber != null) {
            localAccNumber.setText("");
        }
        if (localBankName != null) {
            localBankName.setText("");
        }
        if (accValue != null) {
            accValue.setText("");
        }
        if (ledgerBal != null) {
            ledgerBal.setText("");
        }
        if (maxTransferText != null) {
            maxTransferText.setText("");
        }
        if (maxOutText != null) {
            maxOutText.setText("");
        }
        accountAdapter.updateDataChanged(new ArrayList<CashBal>());
    }

    /**
     * bind listener when view attached
     */
    private void bindListeners() {
        // Both spinners share one listener, so a change in either reruns updateDetails.
        if (methodSpinner != null) {
            methodSpinner.setOnItemSelectedListener(selectionListener);
        }
        if (ccySpinner != null) {
            ccySpinner.setOnItemSelectedListener(selectionListener);
        }
        if (amountText != null) {
            amountText.addTextChangedListener(textWatcher);
            amountText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus loss the amount is parsed without commas and rewritten through the
                    // formatter, e.g. "1,000" parses to 1000.0 before formatting; text that does
                    // not parse is left as typed.
                    if (!hasFocus) {
                        try {
                            double d = Double.valueOf(amountText.getText().toString().replace(",", ""));
                            amountText.setText(String.valueOf(TradeUtil.getFormattedIpoPercent(d)));
                        } catch (Exception e) {//do nothing
                        }
                    }
                }
            });
        }
        if (overseaBankName != null) {
            overseaBankName.addTextChangedListener(textWatcher);
        }
        if (overseaBankAccount != null) {
            overseaBankAccount.addTextChangedListener(textWatcher);
        }
        if (overseaBankAddress != null) {
            overseaBankAddress.addTextChangedListener(textWatcher);
        }
        if (overseaBankCode != null) {
            overseaBankCode.addTextChangedListener(textWatcher);
        }

        //my assets part item click listener
        if (accValue != null) {
            // Tapping any of the four balance figures copies its value into the amount field
            // through fieldFillListener.
            accValue.setOnClickListener(fieldFillListener);
        }
        if (ledgerBal != null) {
            ledgerBal.setOnClickListener(fieldFillListener);
        }
        if (maxTransferText != null) {
            maxTransferText.setOnClickListener(fieldFillListener);
        }
        if (maxOutText != null) {
            maxOutText.setOnClickListener(fieldFillListener);
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until a listener is set, and they are dropped when
                    // validation fails at click time, on top of updateDetails disabling the
                    // button.
                    if (nextStepListener != null) {
                        if (isViewDataValid()) {
                            nextStepListener.onClick(WithdrawView.this);
                        }
                    }
                }
            });
        }
    }

    /**
     * Update others info according to spinner state.
     */
    private void updateDetails() {
        // Defaults to position 0, the local panel, when there is no method spinner.
        int choosePosition = 0;
        if (methodSpinner != null) {
            choosePosition = methodSpinner.getSelectedItemPosition();
        }
        if (flipper != null) {
            // Position 2 shows flipper child 1, the oversea fields; any other position, including
            // -1 with nothing selected, shows child 0. The comparison avoids resetting a child
            // that is already shown.
            if (choosePosition == 2) {
                if (flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);
                }
            } else {
                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
            }
        }

        // Local and balance fields are refilled only for positions 0 and 1; at position 2 they
        // keep their last values.
        if (choosePosition == 0 || choosePosition == 1) {
            int ccyPos = 0;
            if (ccySpinner != null) {
                ccyPos = ccySpinner.getSelectedItemPosition();
            }
            // Keeps the ccy position inside the list, e.g. with 3 items only positions 0 to 2
            // pass.
            if (accountAdapter.getCount() > ccyPos) {

                CashBal cash = accountAdapter.getItem(ccyPos);
                if (cash != null) {
                    if (localAccName != null) {
                        String payeeName = cash.getPayeeName();
                        localAccName.setText(payeeName == null ? "" : payeeName);
                    }
                    if (localAccNumber != null) {
                        String accNo = cash.getPayeeBankAcc();
                        // With a payee bank account the number is shown in black and the add-bank
                        // button is hidden; otherwise the status object's HTML description takes
                        // the number's place.
                        if (!TextUtils.isEmpty(accNo) || getWithdrawTypeSelectedPosition() == 2) {
                            localAccNumber.setText(accNo == null ? "" : accNo);
                            localAccNumber.setTextColor(Color.BLACK);
                            if (addBankButton != null) {
                                addBankButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (statusObject != null) {
                                try {
                                    String desc = statusObject.getBankAddBtnDesc();
                                    // The description is parsed as legacy-mode HTML; if parsing
                                    // throws, the field is blanked instead.
                                    Spanned htmlSpanned = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY);
                                    localAccNumber.setText(htmlSpanned);
                                } catch (Exception ignored) {
                                    localAccNumber.setText("");
                                }
                                if (addBankButton != null) {
                                    // The add-bank button is shown only when the status object
                                    // does not hide it and its label text is non-empty.
                                    if (statusObject.isHideBankAddBtn()) {
                                        addBankButton.setVisibility(View.GONE);
                                    } else {
                                        String text = statusObject.getBankAddBtnText();
                                        if (!TextUtils.isEmpty(text)) {
                                            addBankButton.setText(text);
                                            addBankButton.setVisibility(View.VISIBLE);
                                        } else {
                                            addBankButton.setText("");
                                            addBankButton.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                // Without a status object there is no description or button text
                                // to offer, so both are cleared.
                                localAccNumber.setText("");
                                if (addBankButton != null) {
                                    addBankButton.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    if (localBankName != null) {
                        String bankName = null;
                        // GB bank name is preferred only when SettingLibHelper.checkLan(SettingLibHelper.SC) holds
                        // and the name is present. Otherwise the order is Big5, then English, then
                        // blank.
                        if (SettingLibHelper.checkLan(SettingLibHelper.SC)
                                && !TextUtils.isEmpty(cash.getBankNameGB())) {
                            bankName = cash.getBankNameGB();
                        } else if (!TextUtils.isEmpty(cash.getBankNameBig5())) {
                            bankName = cash.getBankNameBig5();
                        } else if (!TextUtils.isEmpty(cash.getBankNameEng())) {
                            bankName = cash.getBankNameEng();
                        }
                        localBankName.setText(bankName == null ? "" : bankName);
                    }
                    if (accValue != null) {

                        // Each balance figure is formatted on its own; a null value or a
                        // formatting failure blanks just that field.
                        String accountValue = null;
                        try {
                            accountValue = TradeUtil.getFormattedIpoPercent(cash.getBal().doubleValue());
                        } catch (Exception e) {
                            // do nothing
                        }
                        accValue.setText(accountValue == null ? "" : accountValue);
                    }
                    if (ledgerBal != null) {
                        String ledger = null;
                        try {
                            ledger = TradeUtil.getFormattedIpoPercent(cash.getLedgerBal().doubleValue());
                        } catch (Exception e) {
                            // do nothing
                        }
                        ledgerBal.setText(ledger == null ? "" : ledger);
                    }
                    if (maxTransferText != null) {
                        String maxTransfer = null;
                        try {
                            maxTransfer = TradeUtil.getFormattedIpoPercent(cash.getMaxTransfer().doubleValue());
                        } catch (Exception e) {
                            // do nothing
                        }
                        maxTransferText.setText(maxTransfer == null ? "" : maxTransfer);
                    }
                    if (maxOutText != null) {
                        String amount = null;
                        try {
                            amount = TradeUtil.getFormattedIpoPercent(cash.getMaxOut().doubleValue());
                        } catch (Exception e) {
                            // do nothing
                        }
                        maxOutText.setText(amount == null ? "" : amount);
                    }
                }
            }
        }

        // Next is enabled only when isViewDataValid passes for the current amount and method.
        if (nextButton != null) {
            nextButton.setEnabled(isViewDataValid());
        }
    }

    /**
     * checks the amount and a selected withdraw method; for spinner position 2
     * the oversea bank details must be filled in as well.
     *
     * @return true if data is valid
     */
    public boolean isViewDataValid() {
        // An empty or unparsable amount reads as 0 and fails here, as does any negative value.
        if (getTransferAmount() <= 0) {
            return false;
        }

        if (methodSpinner != null) {
            // The adapter item at the selected position must be non-null for any method to count
            // as chosen.
            Object object = methodSpinner.getAdapter().getItem(methodSpinner.getSelectedItemPosition());
            if (object == null) {
                return false;
            }
            if (methodSpinner.getSelectedItemPosition() == 2) {
                // These getters return null unless TT is allowed, which also fails the check;
                // getTTBankName further needs flipper child 1 shown, which updateDetails sets for
                // position 2.
                if (TextUtils.isEmpty(getTTBankName())) {
                    return false;
                }
                if (TextUtils.isEmpty(getTTBankAccount())) {
                    return false;
                }
                if (TextUtils.isEmpty(getTTBankAddress())) {
                    return false;
                }
                if (TextUtils.isEmpty(getTTBankCode())) {
                    return false;
                }
            }
        } else {
            // Without a method spinner the data is never valid.
            return false;
        }
        return true;
    }

    public void setOnNextButtonClickedListener(View.OnClickListener listener) {
        this.nextStepListener = listener;
    }

    /**
     * get withdraw type from spinner.
     *
     * @return 0, 1, 2
     */
    public int getWithdrawTypeSelectedPosition() {
        // Returns 0 rather than -1 when the spinner is missing, matching the default in
        // updateDetails.
        if (methodSpinner == null) {
            return 0;
        }
        return methodSpinner.getSelectedItemPosition();
    }

    /**
     * tt.
     *
     * @param allowed tt permition
     */
    public void setTTAllowed(boolean allowed) {
        // Only changes the adapter's flag; validation picks it up on the next check.
        methodAdapter.setTTAllowed(allowed);
    }

    public boolean isTTAllowed() {
        return methodAdapter.isTTAllowed();
    }

    /**
     * get ccy bank account.
     *
     * @return selected cash balance, or null
     */
    public CashBal getBankAccountFrom() {
        // With no selection this returns null; otherwise it returns the adapter's item at the
        // selected position.
        if (ccySpinner == null || ccySpinner.getSelectedItemPosition() == -1) {
            //no bank account available
            return null;
        } else {
            return accountAdapter.getItem(ccySpinner.getSelectedItemPosition());
        }
    }

    /**
     * get transfer amount data.
     *
     * @return transfer amount
     */
    public double getTransferAmount() {
        // Commas are removed before parsing, e.g. "2,500.75" gives 2500.75; a missing field, empty
        // text or non-numeric text all give 0.
        try {
            if (amountText != null) {
                CharSequence transfer = amountText.getText();
                return Double.parseDouble(String.valueOf(transfer).replace(",", ""));
            }
        } catch (Exception ignored) {

        }
        return 0d;
    }

    public String getTTBankName() {
        // Unlike the other three TT getters, this one tests the flipper's shown child rather than
        // the spinner position; the two line up after updateDetails runs.
        if (isTTAllowed() && flipper != null && flipper.getDisplayedChild() == 1) {
            if (overseaBankName != null) {
                return overseaBankName.getText().toString();
            }
        }
        return null;
    }

    public String getTTBankAccount() {
        // Null unless TT is allowed and position 2 is selected, so the oversea text is not
        // reported for any other method; getTTBankAddress and getTTBankCode use the same gate.
        if (isTTAllowed() && getWithdrawTypeSelectedPosition() == 2
                && overseaBankAccount != null) {
            return overseaBankAccount.getText().toString();
        }
        return null;
    }

    public String getTTBankAddress() {
        if (isTTAllowed() && getWithdrawTypeSelectedPosition() == 2
                && overseaBankAddress != null) {
            return overseaBankAddress.getText().toString();
        }
        return null;
    }

    public String getTTBankCode() {
        if (isTTAllowed() && getWithdrawTypeSelectedPosition() == 2
                && overseaBankCode != null) {
            return overseaBankCode.getText().toString();
        }
        return null;
    }

    /**
     * show blocker with message.
     *
     * @param text messages
     */
    public void showBlocker(String text) {
        if (blockerView != null) {
            blockerView.setVisibility(View.VISIBLE);
            // An empty message is replaced with the network-error string.
            if (TextUtils.isEmpty(text)) {
                text = AuxiliaryUtil.getString(R.string.cash_in_out_network_error);
            }
            blockerView.setBlockerMessage(text);
        }
        if (scrollView != null) {
            // The form is removed from layout while the blocker shows, so no input can be made.
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * show blocker with networks error.
     */
    public void showBlocker() {
        showBlocker(AuxiliaryUtil.getString(R.string.cash_in_out_network_error));
    }

    /**
     * hide blocker.
     */
    public void hideBlocker() {
        // Reverses showBlocker; called by the constructor and by setData once a status object
        // arrives.
        if (blockerView != null) {
            blockerView.setVisibility(View.GONE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only afterTextChanged acts, so each completed edit of the amount or an oversea field
     * refreshes the details and the next button.
     */
    class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshState(WithdrawView.this);
        }
    }

    class SelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            refreshState(WithdrawView.this);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // With nothing selected, the spinner is reset to its first item instead of leaving the
            // form without a choice.
            parent.setSelection(0);
        }
    }
}
