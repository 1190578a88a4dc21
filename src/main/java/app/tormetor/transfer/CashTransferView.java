/*
 * A form view for moving cash between accounts: it inflates its layout, fills a source-account,
 * target-account and currency-balance spinner from the TransferStatusObject passed to update, and
 * shows balance, maximum-transfer and maximum-out figures for the chosen currency. Adapters and
 * listeners are bound only after the view is attached, in a posted runnable, and each repopulation
 * also runs posted on the UI queue. Spinner selections and amount edits re-run isUIDataValid to
 * enable the next button, whose clicks go to the listener set through
 * setOnNextButtonClickedListener. Callers read the chosen accounts, balance and amount through the
 * getters. A null status hides the form behind a blocker message.
 */
package app.tormetor.transfer;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.transfer.Account;
import com.dorravio.android.talrotia.screen.cash_in_out.model.transfer.TransferStatusObject;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal;
import com.dorravio.android.talrotia.screen.cash_in_out.view.TormeTorInputBlockerView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import logging.Logger2;

import com.dorravio.android.talrotia.screen.trade.TradeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CashTransferView extends FrameLayout {

    /**
     * Tapping one of the figure texts copies that figure into the amount field. Any exception, for
     * example from text that cannot be formatted, is swallowed, so the tap then does nothing.
     */
    public class AmountFormatClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (amountInput != null && v instanceof AppCompatTextView) {
                try {
                    // Letters and spaces are stripped first, then commas, so "HKD 1,234.50"
                    // becomes "1234.50" before formatting; the decimal point is kept.
                    String amountInputValue = ((AppCompatTextView) v).getText().toString().replaceAll("[a-zA-Z ]", "").replace(",", "");
                    amountInput.setText(TradeUtil.getFormattedIpoPercent(amountInputValue));
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Its visibility is always the opposite of the input blocker's: it is shown when the blocker
     * is hidden and gone when the blocker is shown.
     */
    private final View scrollView;
    private AppCompatTextView accountNumberText;
    private AppCompatSpinner fromAccountSpinner;
    private AppCompatSpinner toAccountSpinner;
    private AppCompatSpinner currencySpinner;
    private AppCompatEditText amountInput;
    private AppCompatTextView accountValueText;
    private View exchangeLayout;

    private AppCompatTextView exchangeText;
    private AppCompatTextView receiveText;
    private AppCompatButton nextButton;
    private final WebView remarkWebView;
    private final TormeTorInputBlockerView inputBlocker;

    private View.OnClickListener nextButtonListener;

    private final AmountFormatClickListener formatClickListener = new AmountFormatClickListener();

    /**
     * The three adapters live as long as the view. populateAccounts feeds them data, and the
     * getters read the selected item back through them.
     */
    private final torlevan.AccountSpinnerAdapter fromAccountAdapter = new torlevan.AccountSpinnerAdapter();

    private final torlevan.AccountSpinnerAdapter toAccountAdapter = new torlevan.AccountSpinnerAdapter();

    private final torlevan.CashBalSpinnerAdapter cashBalAdapter = new torlevan.CashBalSpinnerAdapter();

    /**
     * One listener serves all three spinners. A currency change refreshes the figures, an account
     * change rebuilds every list, and either way the next button is re-evaluated against the
     * current state before the posted rebuild runs.
     */
    private final AdapterView.OnItemSelectedListener accountSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent == currencySpinner) {
                updateAmountFields();
            } else if ((parent == toAccountSpinner || parent == fromAccountSpinner)) {
                // Without a status, populateAccounts would show the network-error blocker, so
                // selection events fired before update has ever been called must not reach it.
                if (transferStatus != null) {
                    populateAccounts();
                }
            }
            if (nextButton != null) {
                nextButton.setEnabled(isUIDataValid());
            }


        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Only afterTextChanged does anything. Every edit, including the clearing in
     * updateAmountFields and the reformat on focus loss, re-checks validity.
     */
    private final TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (nextButton != null) {
                nextButton.setEnabled(isUIDataValid());
            }
        }
    };

    /**
     * Holds the latest status passed to update; null means no data has arrived, which
     * populateAccounts turns into the blocker.
     */
    private TransferStatusObject transferStatus = null;

    public CashTransferView(Context context) {
        this(context, null);
    }

    public CashTransferView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any child looked up here can be null if the layout lacks it, which is why every later use is
     * null-checked. The form starts with the blocker hidden.
     */
    public CashTransferView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.com_talrotia_tormetor_transfer_layout, this, true);

        scrollView = findViewById(R.id.scroll_view);

        accountNumberText = findViewById(R.id.tv_acc_number);

        fromAccountSpinner = findViewById(R.id.sp_from_acc);

        toAccountSpinner = findViewById(R.id.sp_to_acc);

        currencySpinner = findViewById(R.id.sp_ccy);

        amountInput = findViewById(R.id.et_value);

        accountValueText = findViewById(R.id.tv_acc_value);

        exchangeLayout = findViewById(R.id.layout_exchange);

        exchangeText = findViewById(R.id.tv_exchange);

        receiveText = findViewById(R.id.tv_get);

        nextButton = findViewById(R.id.next_step_btn);

        remarkWebView = findViewById(R.id.webview_remark);

        inputBlocker = findViewById(R.id.disable_blocker);

        if (remarkWebView != null){
            remarkWebView.getSettings().setDefaultFontSize(14);
        }

        hideBlocker();
    }

    public void setOnNextButtonClickedListener(View.OnClickListener listener) {
        nextButtonListener = listener;
    }

    public void showBlocker() {
        showBlocker(AuxiliaryUtil.getString(R.string.cash_in_out_network_error));
    }

    /**
     * Shows the blocker and hides the form. A null or empty message falls back to the
     * network-error string.
     */
    public void showBlocker(String message) {
        if (inputBlocker != null) {
            inputBlocker.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(message)) {
                message = AuxiliaryUtil.getString(R.string.cash_in_out_network_error);
            }
            inputBlocker.setBlockerMessage(message);
        }
        if (scrollView != null) {
            scrollView.setVisibility(GONE);
        }
    }

    public void hideBlocker() {
        if (inputBlocker != null) {
            inputBlocker.setVisibility(GONE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Can be called before attach, because populateAccounts only posts its work.
     */
    public void update(TransferStatusObject transferStatusObject) {
        transferStatus = transferStatusObject;
        populateAccounts();
    }

    /**
     * The posted runnable reads transferStatus when it runs, not when it is posted, so if update
     * is called twice in a row both runs use the newer status.
     */
    private void populateAccounts() {
        post(()->{
            if (transferStatus == null) {
                showBlocker();
                return;
            } else {
                hideBlocker();
            }
            // toAccounts stays empty unless a source account other than position 0 is selected.
            List<Account>  accounts = new ArrayList<>();
            List<Account>  toAccounts = new ArrayList<>();


            List<CashBal> currencyBals = new ArrayList<>();
            // Defaults to 0, the first balance, when no HKD balance is found.
            AtomicInteger defaultCcyIndex = new AtomicInteger(0);

            String accNumberString = "";
            String description = "";
            if (transferStatus != null) {
                accounts.addAll(transferStatus.getAllAccounts());
                accNumberString = transferStatus.getClientAccCode();
                description = transferStatus.getDescription();
            }

            // The selected position is read against the adapter's previous list, before the new
            // data replaces it. getItem may return null, which the next lines check for.
            int fromSelection = (fromAccountSpinner != null) ? fromAccountSpinner.getSelectedItemPosition() : 0;
            Account selectedFromAccount = fromAccountAdapter.getItem(fromSelection);
            if (selectedFromAccount != null) {
                // The exchange row appears only when the source account's isDisplayMaxValue is
                // true. With no source account, its visibility is left unchanged.
                int visibility = selectedFromAccount.isDisplayMaxValue() ? VISIBLE : GONE;
                if (exchangeLayout != null) {
                    exchangeLayout.setVisibility(visibility);
                }
            }
            // At position 0 the target list stays empty, so there is nothing to pick as a target.
            // Otherwise the target list holds every account except the source; remove(Object)
            // depends on Account.equals to find it.
            if (fromSelection != 0) {
                toAccounts.addAll(accounts);
                if (selectedFromAccount != null) {
                    toAccounts.remove(selectedFromAccount);
                }
            }

            // Only balances whose client account id equals the selected source account's id are
            // offered as currencies.
            if (accounts.size() > 0 && transferStatus != null) {
                if (selectedFromAccount != null) {
                    for (CashBal bal : transferStatus.getAllCashBal()) {
                        if (bal.getClientAccId() != null && bal.getClientAccId().equals(selectedFromAccount.getClientAccId())) {
                            currencyBals.add(bal);
                        }
                    }
                }

                //Set HKD to default
                for (CashBal bal : currencyBals) {
                    // Picks the first HKD balance case-insensitively; for balances [USD, HKD, CNY]
                    // the default index becomes 1.
                    if ("HKD".equalsIgnoreCase(bal.getCcy())) {
                        defaultCcyIndex.set(currencyBals.indexOf(bal));
                        break;
                    }
                }
            }

            if (accountNumberText != null) {
                accountNumberText.setText(accNumberString);
            }
            // The source spinner's selection is not reset here, unlike the currency spinner below.
            fromAccountAdapter.updateDataChanged(accounts);
            toAccountAdapter.updateDataChanged(toAccounts);
            cashBalAdapter.updateDataChanged(currencyBals);
            if (currencySpinner != null) {
                // Every rebuild resets the currency to its default, and updateAmountFields then
                // clears the amount. So choosing a different account also wipes a typed amount.
                currencySpinner.setSelection(Math.max(0, defaultCcyIndex.get()));
                updateAmountFields();
            }
            if (remarkWebView != null){
                try {
                    // The description is rendered as HTML with no base URL. A failure is logged
                    // and the rest of the form stays populated.
                    remarkWebView.loadDataWithBaseURL(null,description, "text/html", "UTF-8",null);
                }catch (Exception e){
                    Logger2.w(e,"set description failed");
                }
            }
        });
    }

    /**
     * Fills the three figures from the selected currency balance, or shows 0 with the fields
     * disabled when there is none. Clearing the amount fires amountWatcher, which disables the
     * next button because an empty amount counts as 0.
     */
    private void updateAmountFields() {
        CashBal currencyBal = cashBalAdapter.getItem(currencySpinner == null ? 0 : currencySpinner.getSelectedItemPosition());
        double balance = currencyBal == null ? 0 : currencyBal.getBal().doubleValue();
        double exchangeAmount = currencyBal == null ? 0 : currencyBal.getMaxTransfer().doubleValue();
        double canReceiveAmount = currencyBal == null ? 0 : currencyBal.getMaxOut();

        if (amountInput != null) {
            amountInput.setEnabled(currencyBal != null);
            amountInput.setText("");
        }
        if (accountValueText != null) {
            accountValueText.setEnabled(currencyBal != null);
            accountValueText.setText(TradeUtil.getFormattedIpoPercent(balance));
        }
        if (exchangeText != null) {
            exchangeText.setEnabled(currencyBal != null);
            exchangeText.setText(TradeUtil.getFormattedIpoPercent(exchangeAmount));
        }
        if (receiveText != null) {
            receiveText.setEnabled(currencyBal != null);
            receiveText.setText(TradeUtil.getFormattedIpoPercent(canReceiveAmount));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding is posted so it runs after attachment finishes. Until then the spinners have no
        // adapters and the next button has no click handler.
        post(this::bindListeners);
    }

    private void bindListeners() {
        if (amountInput != null) {
            amountInput.addTextChangedListener(amountWatcher);
            amountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus loss the amount has its commas removed, is parsed as a double and
                    // is reformatted. Empty or unparsable text throws and is left as typed.
                    if (!hasFocus) {
                        try {
                            amountInput.setText(String.valueOf(TradeUtil.getFormattedIpoPercent(Double.valueOf(amountInput.getText().toString().replace(",", "")).doubleValue())));
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
        }
        if (accountValueText != null) {
            accountValueText.setOnClickListener(formatClickListener);
        }
        if (exchangeText != null) {
            exchangeText.setOnClickListener(formatClickListener);
        }
        if (receiveText != null) {
            receiveText.setOnClickListener(formatClickListener);
        }

        if (fromAccountSpinner != null) {
            fromAccountSpinner.setAdapter(fromAccountAdapter);
            fromAccountSpinner.setOnItemSelectedListener(accountSelectedListener);
        }
        if (toAccountSpinner != null) {
            toAccountSpinner.setAdapter(toAccountAdapter);
            toAccountSpinner.setOnItemSelectedListener(accountSelectedListener);
        }
        if (currencySpinner != null) {
            currencySpinner.setAdapter(cashBalAdapter);
            currencySpinner.setOnItemSelectedListener(accountSelectedListener);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are forwarded only if a listener has been set; otherwise they do
                    // nothing.
                    if (nextButtonListener != null) {
                        nextButtonListener.onClick(v);
                    }
                }
            });
            // The button starts disabled and is enabled only by a later selection or amount edit
            // that passes isUIDataValid.
            nextButton.setEnabled(false);
        }
    }

    /**
     * Returns null without a currency spinner; otherwise returns whatever the adapter gives for
     * the selected position.
     */
    public CashBal getCashBal() {
        return currencySpinner == null ? null : cashBalAdapter.getItem(currencySpinner.getSelectedItemPosition());
    }

    public Account getFromAccount() {
        return fromAccountSpinner == null ? null : fromAccountAdapter.getItem(fromAccountSpinner.getSelectedItemPosition());
    }

    public Account getToAccount() {
        return toAccountSpinner == null ? null : toAccountAdapter.getItem(toAccountSpinner.getSelectedItemPosition());
    }

    /**
     * Commas are removed, so "1,000.5" parses to 1000.5. Empty or unparsable text yields 0, which
     * isUIDataValid rejects.
     */
    public double getTransferAmount() {
        try {
            if (amountInput != null) {
                return Double.parseDouble(amountInput.getText().toString().replace(",", ""));
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * The form is valid only when a source, a target and a currency balance are all selected and
     * the amount is strictly positive. The amount is not compared with the balance or the transfer
     * limits here.
     */
    public boolean isUIDataValid() {
        if (getFromAccount() == null) {
            return false;
        }

        if (getToAccount() == null) {
            return false;
        }

        if (getCashBal() == null) {
            return false;
        }

        if (getTransferAmount() <= 0) {
            return false;
        }

        return true;
    }
}
