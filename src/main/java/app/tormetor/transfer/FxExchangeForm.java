/*
 * Drives a currency-exchange entry form. A status object fills the "from" spinner with currencies
 * that have a cash balance, the chosen "from" currency narrows the "to" spinner, and the pair's
 * rates link the two amount fields. Typing in either amount field recomputes the other through the
 * shared fromRate/toRate pair, with the text listener detached while writing so the write does not
 * echo back. refreshDisplay ties it together by recomputing amounts, the rate line and the balance
 * labels, then notifying the FormListener. update must supply a status before the spinners hold
 * any currencies; a null or disabled status swaps the form for a blocker message.
 */
package app.tormetor.transfer;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.cash_in_out.model.forex.FXCurrency;
import com.dorravio.android.talrotia.screen.cash_in_out.model.forex.FxStatusObject;
import com.dorravio.android.talrotia.screen.cash_in_out.model.withdraw.CashBal;
import com.dorravio.android.talrotia.screen.cash_in_out.view.TormeTorInputBlockerView;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import logging.Logger;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import torlevan.FxCurrencySpinnerAdapter;

public class FxExchangeForm implements
        AdapterView.OnItemSelectedListener,
        TextWatcher,
        View.OnFocusChangeListener {

    /**
     * Both adapters are created once and only have their lists replaced; the "to" list is rebuilt
     * on each "from" selection.
     */
    private final FxCurrencySpinnerAdapter fromAdapter = new FxCurrencySpinnerAdapter();
    private final FxCurrencySpinnerAdapter toAdapter = new FxCurrencySpinnerAdapter();
    private AppCompatTextView accountNumberView;
    private AppCompatEditText fxFromEdit;
    private AppCompatEditText fxToEdit;
    private AppCompatEditText remarkEdit;
    private AppCompatTextView rateText;
    private AppCompatTextView accValueText, ledgerBalText;
    private WebView remarkWebView;
    private NestedScrollView scrollView;
    private AppCompatSpinner fromSpinner, toSpinner;
    private TormeTorInputBlockerView blocker;
    private AppCompatButton nextButton;
    /**
     * Rates of the selected pair, set only by onRefreshRate; amounts convert through toRate /
     * fromRate. Both start at 0, so isUIDataValid rejects the form until both are positive.
     */
    private float fromRate = 0f, toRate = 0f;
    /**
     * Set by onRefreshRate when the "to" currency is JPY; converted "to" amounts then drop
     * everything after the decimal point.
     */
    private boolean toIsJpy = false;
    /**
     * The amount field that last gained focus; refreshDisplay uses it to choose which field to
     * recompute, treating null or the "from" field as "recompute to".
     */
    private WeakReference<AppCompatEditText> focusedField;

    private FormListener formListener;
    /**
     * Latest status passed to update; onItemSelected rebuilds the "to" list only while it is
     * non-null.
     */
    private FxStatusObject fxStatus;
    /**
     * Focus is moved here on each spinner selection so neither amount field keeps focus while
     * rates change.
     */
    private View focusRequestView;

    public FxExchangeForm(View view) {
        focusRequestView = view.findViewById(R.id.focus_request_view);
        scrollView = view.findViewById(R.id.scroll_view);
        accountNumberView = view.findViewById(R.id.tv_acc_number);
        fxFromEdit = view.findViewById(R.id.et_fx_from);
        fxToEdit = view.findViewById(R.id.et_fx_to);
        rateText = view.findViewById(R.id.tv_fx_rate);

        remarkEdit = view.findViewById(R.id.et_fx_remark);
        accValueText = view.findViewById(R.id.tv_acc_value);
        ledgerBalText = view.findViewById(R.id.tv_ledger_bal);

        nextButton = view.findViewById(R.id.next_step_btn);

        this.remarkWebView = view.findViewById(R.id.webview_remark);
        this.fromSpinner = view.findViewById(R.id.sp_from_ccy);
        this.toSpinner = view.findViewById(R.id.sp_to_ccy);
        this.blocker = view.findViewById(R.id.disable_blocker);
        if (remarkWebView != null) {
            remarkWebView.getSettings().setDefaultFontSize(14);
        }
        // Listeners and adapters are attached in a task posted to the view, so they take effect
        // only after the constructor returns and the queue reaches the task; the blocker is hidden
        // at the same time.
        view.post(new Runnable() {
            @Override
            public void run() {
                hideBlocker();
                fxToEdit.setOnFocusChangeListener(FxExchangeForm.this);
                fxFromEdit.setOnFocusChangeListener(FxExchangeForm.this);
                fxToEdit.addTextChangedListener(FxExchangeForm.this);
                fxFromEdit.addTextChangedListener(FxExchangeForm.this);
                fromSpinner.setAdapter(fromAdapter);
                toSpinner.setAdapter(toAdapter);
                fromSpinner.setOnItemSelectedListener(FxExchangeForm.this);
                toSpinner.setOnItemSelectedListener(FxExchangeForm.this);
                accValueText.setOnClickListener(clickListener);
                ledgerBalText.setOnClickListener(clickListener);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (formListener != null) {
                            formListener.onNextButtonClicked();
                        }
                    }
                });
            }
        });
    }

    // Copies the tapped balance amount into the "from" field.
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the current focus first lets the "from" field take focus afresh, so
            // onFocusChange records it as focusedField and refreshDisplay then recomputes the "to"
            // amount.
            if (scrollView != null) {
                View view = scrollView.findFocus();
                if (view != null) {
                    view.clearFocus();
                }
            }
            if (fxFromEdit != null && v instanceof AppCompatTextView) {

                fxFromEdit.requestFocus();
                fxFromEdit.requestFocusFromTouch();
                try {
                    String clickedValue = ((AppCompatTextView) v).getText().toString();
                    // Strips letters, spaces and commas, so "HKD 1,234.50" leaves "1234.50"; any
                    // failure while reading or formatting is ignored and the field keeps its text.
                    clickedValue = clickedValue.replaceAll("[a-zA-Z ]", "").replace(",", "");
                    fxFromEdit.setText(TradeUtil.getFormattedIpoPercent(clickedValue));
                } catch (Exception e) {
                }
                refreshDisplay();
            }
        }
    };

    /**
     * Recomputes the counterpart amount, the rate line and the balance labels from the current
     * selections, rates and status. The finally block notifies the listener even when a step
     * throws, though the exception still propagates.
     */
    private void refreshDisplay() {
        try {
            EditText editText = focusedField == null ? null : focusedField.get();
            // If the "to" field was last focused, the "from" amount follows it; otherwise,
            // including when nothing was focused, the "to" amount follows the "from" amount.
            if (editText == fxToEdit) {
                updateFromAmount();
            } else {
                updateToAmount();
            }

            FXCurrency from = fromAdapter.getItem(fromSpinner.getSelectedItemPosition());
            FXCurrency to = toAdapter.getItem(toSpinner.getSelectedItemPosition());
            if (rateText != null) {
                // The rate line is shown only when one side of the pair is HKD; any other pair
                // gets the red warning text.
                if ((from != null && "HKD".equalsIgnoreCase(from.getCcy())) ||
                        (to != null && "HKD".equalsIgnoreCase(to.getCcy()))) {
                    String textTo = to == null ? "" : to.getCcy();
                    String textFrom = from == null ? "" : from.getCcy();
                    // Decimals come from the float's own string: the HKD side shows none, the
                    // other side as many digits as follow its point. With "from" HKD at rate 1 and
                    // "to" USD at 7.8, the format is "%s %.0f = %s %.1f", giving "USD 1 = HKD
                    // 7.8".
                    String[] toRateParts = String.valueOf(toRate).split("\\.", 2);
                    int toDecimal = to != null && "HKD".equalsIgnoreCase(to.getCcy())
                            ? 0 : toRateParts.length > 1 ? toRateParts[1].length() : 0;
                    String[] fromRateParts = String.valueOf(fromRate).split("\\.", 2);
                    int fromDecimal = from != null && "HKD".equalsIgnoreCase(from.getCcy())
                            ? 0 : fromRateParts.length > 1 ? fromRateParts[1].length() : 0;
                    String format = "%s %." + fromDecimal + "f = %s %." + toDecimal + "f";
                    rateText.setText(String.format(Locale.getDefault(), format, textTo, fromRate, textFrom, toRate));
                    rateText.setTextColor(Color.BLACK);
                } else {
                    rateText.setText(R.string.fx_warning);
                    rateText.setTextColor(Color.RED);
                }
            }

            // The balance is matched on the currency code, ignoring letter case.
            CashBal balance = null;
            if (fxStatus != null) {
                for (CashBal cashBal : fxStatus.getCashBal()) {
                    String fromCcy = from == null ? "" : from.getCcy();
                    if (fromCcy != null && fromCcy.equalsIgnoreCase(cashBal.getCcy())) {
                        balance = cashBal;
                        break;
                    }
                }
            }
            // With a balance for the "from" currency the fields are enabled and the labels show
            // its balance and ledger balance; without one the fields are disabled and cleared and
            // both labels read the code followed by " 0.00".
            if (balance != null) {
                fxFromEdit.setEnabled(true);
                fxToEdit.setEnabled(true);
                String currency = balance.getCcy();
                if (currency == null) {
                    currency = "";
                }
                accValueText.setText(currency + " " + TradeUtil.getFormattedIpoPercent(balance.getBal().doubleValue()));
                ledgerBalText.setText(currency + " " + TradeUtil.getFormattedIpoPercent(balance.getLedgerBal().doubleValue()));

            } else {
                fxFromEdit.setEnabled(false);
                fxToEdit.setEnabled(false);

                fxFromEdit.setText("");
                fxToEdit.setText("");

                String currency = from != null ? from.getCcy() : "";
                accValueText.setText(currency.concat(" 0.00"));
                ledgerBalText.setText(currency.concat(" 0.00"));
            }
        } finally {
            if (formListener != null) {
                formListener.onUpdated(this);
            }
        }
    }

    /**
     * Sets the "from" field to the "to" amount times toRate / fromRate. With toRate 7.8 and
     * fromRate 1, a "to" value of 100 gives "780.00". An unparseable "to" field counts as 0.
     */
    private void updateFromAmount() {
        float rate = toRate / fromRate;
        float toValue = 0;
        try {
            toValue = Float.parseFloat(fxToEdit.getText().toString().replace(",", ""));
        } catch (Exception e) {
        }

        if (fxFromEdit != null) {
            // Detaching the listener keeps this write from reaching afterTextChanged, which would
            // recompute the field being typed in.
            fxFromEdit.removeTextChangedListener(this);
            try {
                // The US currency format rounds to two decimals and adds grouping commas; removing
                // "$" leaves text such as "1,234.50", which the parsers here read back after
                // stripping commas.
                String format = NumberFormat.getCurrencyInstance(Locale.US).format(toValue * rate);
                fxFromEdit.setText(format.replace("$", ""));
            } catch (Exception e) {
            }
            fxFromEdit.addTextChangedListener(this);
        }
    }

    /**
     * Inverse of updateFromAmount: the "to" field becomes the "from" amount divided by toRate /
     * fromRate, so 780 at rate 7.8 gives "100.00".
     */
    private void updateToAmount() {
        float rate = toRate / fromRate;
        float fromValue = 0;
        try {
            fromValue = Float.parseFloat(fxFromEdit.getText().toString().replace(",", ""));
        } catch (Exception e) {
        }

        if (fxToEdit != null) {
            fxToEdit.removeTextChangedListener(this);
            try {
                String format = NumberFormat.getCurrencyInstance(Locale.US).format(fromValue / rate);
                String textToShow = format.replace("$", "");
                // For JPY only the whole part is kept, so "1,235.00" becomes "1,235".
                if (toIsJpy) {
                    textToShow = textToShow.split("\\.", 2)[0];
                }
                fxToEdit.setText(textToShow);
            } catch (Exception e) {
            }
            fxToEdit.addTextChangedListener(this);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only the field holding focus drives the other, so a write to a field without focus does
        // not recompute its partner.
        if (fxFromEdit.hasFocus()) {
            updateToAmount();
        } else if (fxToEdit.hasFocus()) {
            updateFromAmount();
        }
        if (nextButton != null) {
            nextButton.setEnabled(isUIDataValid());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public float getFromRate() {
        return fromRate;
    }

    /**
     * Commas are removed before parsing; empty or unparseable text yields 0.
     */
    public double getFxFromValue() {
        try {
            return Double.parseDouble(fxFromEdit.getText().toString().replace(",", ""));
        } catch (Exception e) {
        }
        return 0d;
    }

    public double getFxToValue() {
        try {
            return Double.parseDouble(fxToEdit.getText().toString().replace(",", ""));
        } catch (Exception e) {
        }
        return 0d;
    }

    public String getRemark() {
        return remarkEdit != null && remarkEdit.getText() != null ? remarkEdit.getText().toString() : null;
    }

    public String getSelectFxFrom() {
        FXCurrency item = fromSpinner == null ? null : fromAdapter.getItem(fromSpinner.getSelectedItemPosition());
        return item == null ? null : item.getCcy();
    }

    public String getSelectFxTo() {
        FXCurrency item = toSpinner == null ? null : toAdapter.getItem(toSpinner.getSelectedItemPosition());
        return item == null ? null : item.getCcy();
    }

    public float getToRate() {
        return toRate;
    }

    public void hideBlocker() {
        if (blocker != null) {
            blocker.setVisibility(View.GONE);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Valid only when both currencies are chosen, both rates are positive and both amounts parse
     * to positive numbers; empty fields read as 0 and fail.
     */
    public boolean isUIDataValid() {
        String fxFrom = getSelectFxFrom();
        String fxTo = getSelectFxTo();
        float rateFrom = getFromRate();
        float rateTo = getToRate();
        double fxToValue = getFxToValue();
        double fxFromValue = getFxFromValue();

        return !TextUtils.isEmpty(fxFrom) && !TextUtils.isEmpty(fxTo)
                && rateFrom > 0 && rateTo > 0 && fxToValue > 0d && fxFromValue > 0d;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Gaining focus records the field as focusedField; losing focus rewrites its text in
        // grouped two-decimal form, e.g. "1234.5" becomes "1,234.50".
        if (v != null && fxToEdit == v) {
            if (hasFocus) {
                focusedField = new WeakReference<AppCompatEditText>(fxToEdit);
            } else {
                fxToEdit.removeTextChangedListener(this);
                // Before reformatting, the "to" amount is recomputed from the "from" field, so the
                // converted value is what gets shown; JPY again keeps only the whole part.
                updateToAmount();
                try {
                    String format = NumberFormat.getCurrencyInstance(Locale.US).format(getFxToValue());
                    String textToShow = format.replace("$", "");
                    if (toIsJpy) {
                        textToShow = textToShow.split("\\.", 2)[0];
                    }
                    fxToEdit.setText(textToShow);
                } catch (Exception e) {
                }
                fxToEdit.addTextChangedListener(this);

            }
        } else if (v != null && fxFromEdit == v) {
            if (hasFocus) {
                focusedField = new WeakReference<AppCompatEditText>(fxFromEdit);
            } else {
                fxFromEdit.removeTextChangedListener(this);
                try {
                    String format = NumberFormat.getCurrencyInstance(Locale.US).format(getFxFromValue());
                    fxFromEdit.setText(format.replace("$", ""));
                } catch (Exception e) {
                }
                fxFromEdit.addTextChangedListener(this);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (focusRequestView != null) {
            focusRequestView.requestFocus();
            focusRequestView.requestFocusFromTouch();
        }
        // Choosing a "from" currency rebuilds the "to" list from the status's target currencies
        // minus any with the same code, ignoring case. A "to" selection skips this and only
        // refreshes rates and display.
        if (parent == fromSpinner && fxStatus != null) {
            FXCurrency item = fromAdapter.getItem(position);
            if (item != null) {
                List<FXCurrency> remove = new ArrayList<FXCurrency>();
                List<FXCurrency> toFxCcy = new ArrayList<FXCurrency>(fxStatus.getToFxCcy());
                FXCurrency usd = null;
                for (FXCurrency currency : toFxCcy) {
                    if ("USD".equalsIgnoreCase(currency.getCcy())) {
                        usd = currency;
                    }
                    if (item.getCcy().equalsIgnoreCase(currency.getCcy())) {
                        remove.add(currency);
                    }
                }
                toFxCcy.removeAll(remove);
                // Only when the "to" list was empty before does the first fill select USD; if USD
                // is absent or equals the "from" currency, indexOf gives -1 and the selection is
                // left alone.
                boolean firstTime = toAdapter.getModelList().isEmpty();
                toAdapter.updateDataChanged(toFxCcy);
                if (firstTime) {
                    int i = toFxCcy.indexOf(usd);
                    if (i >= 0 && toSpinner != null) {
                        toSpinner.setSelection(i);
                    }
                }
            } else {
                toAdapter.updateDataChanged(new ArrayList<FXCurrency>());
            }
        }
        // Rates are refreshed before refreshDisplay because it reads them for both the amounts and
        // the rate line.
        onRefreshRate();
        refreshDisplay();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        parent.setSelection(0);
    }

    /**
     * With "from" HKD, toRate is the target's ask rate; with "to" HKD, fromRate is the source's
     * bid rate; otherwise both use getRate. A missing side counts as 1.
     */
    protected void onRefreshRate() {
        FXCurrency from = fromAdapter.getItem(fromSpinner.getSelectedItemPosition());
        FXCurrency to = toAdapter.getItem(toSpinner.getSelectedItemPosition());

        if (from != null && "HKD".equalsIgnoreCase(from.getCcy())) {
            toRate = to != null ? (float) (to.getAskRate().doubleValue() * 1d) : 1f;
            fromRate = (float) (from.getRate() * 1d);
        } else if (to != null && "HKD".equalsIgnoreCase(to.getCcy())) {
            toRate = (float) (to.getRate() * 1d);
            fromRate = from != null ? (float) (from.getBidRate().doubleValue() * 1d) : 1f;
        } else {
            toRate = to == null ? 1f : (float) (to.getRate() * 1d);
            fromRate = from != null ? (float) (from.getRate() * 1d) : 1f;
        }
        toIsJpy = to != null && "JPY".equalsIgnoreCase(to.getCcy());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The button state is set from the current data before the listener is stored.
     */
    public void setOnUIDataUpdateListener(FormListener formListener) {
        if (nextButton != null) {
            nextButton.setEnabled(isUIDataValid());
        }
        this.formListener = formListener;
    }

    public void showBlocker() {
        String errorMessage = AuxiliaryUtil.getString(R.string.cash_in_out_network_error);
        showBlocker(errorMessage);
    }

    /**
     * A null status shows the network-error blocker and a disabled one shows the transfer blocker
     * text; both return before the spinners are touched.
     */
    public void update(Context context, FxStatusObject fxStatus) {
        this.fxStatus = fxStatus;
        if (fxStatus == null) {
            showBlocker();
            return;
        }
        if (!fxStatus.isEnabled()) {
            showBlocker(context.getString(R.string.trans_blocker_text));
            return;
        }
        hideBlocker();
        // Update the account number.
        if (!TextUtils.isEmpty(fxStatus.getClientAccCode())) {
            accountNumberView.setText(fxStatus.getClientAccCode());
        }
        List<FXCurrency> data = new ArrayList<FXCurrency>();
        List<FXCurrency> fromFxCcy = fxStatus.getFromFxCcy();
        List<CashBal> cashBals = fxStatus.getCashBal();
        // Keeps each offered source currency that has a matching cash balance, in offered order
        // and at most once.
        for (FXCurrency fxCurrency : fromFxCcy) {
            for (CashBal cashBal : cashBals) {
                if (fxCurrency.getCcy().equalsIgnoreCase(cashBal.getCcy())) {
                    data.add(fxCurrency);
                    break;
                }
            }
        }
        fromAdapter.updateDataChanged(data);

        // HKD is preselected when offered; otherwise index 0.
        int defaultIndex = 0;
        for (FXCurrency currency : data) {
            if ("HKD".equalsIgnoreCase(currency.getCcy())) {
                defaultIndex = data.indexOf(currency);
                break;
            }
        }

        if (fromSpinner != null) {
            // A Spinner reports a selection only when it changes, so when the default is already
            // selected the listener is called directly to rebuild the "to" list and refresh the
            // display.
            if (fromSpinner.getSelectedItemPosition() != defaultIndex) {
                fromSpinner.setSelection(defaultIndex);
            } else {
                AdapterView.OnItemSelectedListener itemSelectedListener = fromSpinner.getOnItemSelectedListener();
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(fromSpinner, fromSpinner.getSelectedView(), fromSpinner.getSelectedItemPosition(),
                            fromSpinner.getSelectedItemId());
                }
            }
        }
        // The description is loaded as HTML; a missing web view or empty description ends the
        // update here, and load errors are only logged.
        String description = fxStatus.getDescription();
        if (remarkWebView == null || TextUtils.isEmpty(description)) {
            return;
        }
        try {
            remarkWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
        } catch (Exception e) {
            Logger.w(e, "set description failed");
        }
    }

    /**
     * Shows the blocker and hides the scroll view, the reverse of hideBlocker; an empty message
     * falls back to the network-error text.
     */
    public void showBlocker(String message) {
        if (blocker != null) {
            blocker.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(message)) {
                message = AuxiliaryUtil.getString(R.string.cash_in_out_network_error);
            }
            blocker.setBlockerMessage(message);
        }
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }


    /**
     * Callbacks for the form's owner: onUpdated after each refreshDisplay, onNextButtonClicked
     * when the next button is tapped.
     */
    public interface FormListener {

        void onUpdated(FxExchangeForm fxExchangeForm);

        void onNextButtonClicked();
    }

}
