/*
 * A vertical form block for a personal bank account, made of a bank spinner, an account number
 * field and a second spinner for another bank. The other-bank row is shown only while the chosen
 * bank's code is "other". Both spinners take their rows from two option lists held by this box,
 * through OptionAdapter subclasses that read those lists on each call. update and
 * updateOtherBankOption find the row to preselect on a background thread, then post back to the UI
 * thread to refill the list, refresh the adapter and set the selection. The getters, isEmpty and
 * isViewDataValid read the live widget state.
 */
package com.talrotia.library.mq.bs.openacc.OpenedAccount.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.mq.bs.openacc.Object.AccRegFormOptionObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonalBankAccountInfoBox extends LinearLayoutCompat {

    /**
     * A one-entry attribute array, so android:text is read at index 0 in readTextAttributes.
     */
    private static final int[] TEXT_ATTRS = {android.R.attr.text};

    private AppCompatTextView titleView;

    private AppCompatEditText accountNumberInput;
    private AppCompatSpinner bankSpinner;

    private View otherBankLayout;
    private AppCompatSpinner otherBankSpinner;

    /**
     * Backing list for bankAdapter; it is only cleared and refilled in place, inside update's
     * posted runnable, and never reassigned.
     */
    private final List<AccRegFormOptionObject> bankOptions = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so both adapters exist by the time
     * initViews attaches them.
     */
    private final OptionAdapter bankAdapter = new BankOptionAdapter(this);
    /**
     * Incremented by each update call; a posted result whose captured generation no longer matches
     * is dropped, so only the latest update's list and selection are applied.
     */
    private int bankUpdateGeneration;

    private final List<AccRegFormOptionObject> otherBankOptions = new ArrayList<>();
    private final OptionAdapter otherBankAdapter = new OtherBankOptionAdapter(this);

    public PersonalBankAccountInfoBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run first, because readTextAttributes writes into titleView, which is
        // only found after inflation.
        initViews(context);
        readTextAttributes(context, attrs);
    }

    static List<AccRegFormOptionObject> getBankOptions(PersonalBankAccountInfoBox box) {
        return box.bankOptions;
    }

    static List<AccRegFormOptionObject> getOtherBankOptions(PersonalBankAccountInfoBox box) {
        return box.otherBankOptions;
    }

    private void initViews(Context context) {
        // Inflates into this view with attachToRoot true, so the lookups below search the inflated
        // children; an id missing from the layout leaves its field null, and every later use
        // checks for that.
        LayoutInflater.from(context).inflate(R.layout.bs_accreg_step3_bank_account_block, this, true);
        setOrientation(LinearLayoutCompat.VERTICAL);
        bankSpinner = findViewById(R.id.sp_bank_option);
        otherBankLayout = findViewById(R.id.ll_other_account_bank_name);
        otherBankSpinner = findViewById(R.id.sp_other_bank_option);
        accountNumberInput = findViewById(R.id.et_bank_acc_num);
        titleView = findViewById(R.id.title);
        if (bankSpinner != null) {
            bankSpinner.setAdapter(bankAdapter);
            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Shows the other-bank row only when the newly selected bank code is "other",
                    // ignoring case.
                    if (otherBankLayout != null) {
                        otherBankLayout.setVisibility(isOtherBankOptionPicked() ? VISIBLE : GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        if (otherBankSpinner != null) {
            otherBankSpinner.setAdapter(otherBankAdapter);
        }
    }

    private void readTextAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        try {
            // Null when the XML gave no android:text, in which case the layout's own title text
            // stays.
            CharSequence sequence = typedArray.getText(0);
            if (sequence != null && titleView != null) {
                titleView.setText(sequence);
            }
        } catch (Exception ignored) {
            // Do nothing
        } finally {
            // A TypedArray must be recycled even when reading fails, so this sits in finally.
            typedArray.recycle();
        }
    }

    private void setAccountNumber(String accountNumber) {
        if (accountNumberInput != null) {
            accountNumberInput.setText(accountNumber);
        }
    }

    public String getAccountNumber() {
        return accountNumberInput != null ? accountNumberInput.getText().toString() : "";
    }

    public String getSelectedBankCode() {
        String value = "";
        try {
            if (bankSpinner != null) {
                // getItem returns null for any out-of-range position, such as INVALID_POSITION
                // when nothing is selected, so this yields an empty code instead of throwing.
                AccRegFormOptionObject option = bankAdapter.getItem(bankSpinner.getSelectedItemPosition());
                value = option == null ? "" : option.getVal();
            }
        } catch (Exception ignored) {
            // Do nothing
        }
        return value;
    }

    public int getSelectedItemPosition() {
        return bankSpinner != null ? bankSpinner.getSelectedItemPosition() : AdapterView.INVALID_POSITION;
    }

    public String getSelectedOtherBankValue() {
        String value = "";
        // Returns an empty string while a regular bank is picked, even if the other-bank spinner
        // still holds a selection.
        if (isOtherBankOptionPicked() && otherBankSpinner != null) {
            AccRegFormOptionObject option = otherBankAdapter.getItem(otherBankSpinner.getSelectedItemPosition());
            value = option == null ? "" : option.getVal();
        }
        return value;
    }

    public boolean isEmpty() {
        // Row 0 counts as no bank chosen; the block is empty only when the bank spinner sits
        // there, no account number is typed and no other-bank value applies.
        return getSelectedItemPosition() == 0 &&
                TextUtils.isEmpty(getAccountNumber()) &&
                TextUtils.isEmpty(getSelectedOtherBankValue());
    }

    public boolean isOtherBankOptionPicked() {
        return "other".equalsIgnoreCase(getSelectedBankCode());
    }

    public boolean isViewDataValid() {
        // With no real bank chosen (row 0 or no selection) the block is valid only if the account
        // number is blank too, so a number without a bank fails.
        if (getSelectedItemPosition() <= 0) {
            return TextUtils.isEmpty(getAccountNumber());
        }
        // Example: bank "other" with number "12345" but an empty other-bank value returns false.
        if (isOtherBankOptionPicked()) {
            return !TextUtils.isEmpty(getAccountNumber()) && !TextUtils.isEmpty(getSelectedOtherBankValue());
        }
        return !TextUtils.isEmpty(getAccountNumber());
    }

    public void setSelection(int position) {
        if (bankSpinner != null) {
            bankSpinner.setSelection(position);
        }
    }

    public void update(final String accountNumber, final List<AccRegFormOptionObject> options, final String value) {
        setAccountNumber(accountNumber);
        // Captures this call's generation before the work goes off-thread; see
        // bankUpdateGeneration.
        final int generation = ++bankUpdateGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AtomicInteger integer = new AtomicInteger(0);
                // Runs off the UI thread; the last non-null option whose value matches, ignoring
                // case, sets the index, which stays 0 when none match. Example: values "", "001",
                // "OTHER" with value "other" give index 2.
                for (AccRegFormOptionObject option : options) {
                    if (option == null) {
                        continue;
                    }
                    if (value.equalsIgnoreCase(option.getVal())) {
                        integer.set(options.indexOf(option));
                    }
                }
                // List and widget changes happen inside post so that they run on the UI thread
                // that owns the spinner.
                PersonalBankAccountInfoBox.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != bankUpdateGeneration) {
                            return;
                        }
                        // The list is refilled in place because bankAdapter reads this same list;
                        // notifyDataSetChanged then makes the spinner redraw with the new rows.
                        synchronized (bankOptions) {
                            bankOptions.clear();
                            bankOptions.addAll(options);
                            bankAdapter.notifyDataSetChanged();
                        }
                        if (bankSpinner != null) {
                            bankSpinner.setSelection(integer.get());
                        }
                        // Re-evaluated directly against the new selection rather than left to the
                        // spinner's listener.
                        if (otherBankLayout != null) {
                            otherBankLayout.setVisibility(isOtherBankOptionPicked() ? VISIBLE : GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same background search and UI-thread refill as update, applied to the other-bank list and
     * spinner.
     */
    public void updateOtherBankOption(final List<AccRegFormOptionObject> options, final String value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AtomicInteger integer = new AtomicInteger(0);
                for (AccRegFormOptionObject option : options) {
                    if (option == null) {
                        continue;
                    }
                    if (value.equalsIgnoreCase(option.getVal())) {
                        integer.set(options.indexOf(option));
                    }
                }
                PersonalBankAccountInfoBox.this.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (otherBankOptions) {
                            otherBankOptions.clear();
                            otherBankOptions.addAll(options);
                            otherBankAdapter.notifyDataSetChanged();
                        }
                        if (otherBankSpinner != null) {
                            otherBankSpinner.setSelection(integer.get());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Base for both spinner adapters: subclasses supply getOptions, and every row, drop-down rows
     * included, shows its option's text in simple_spinner_item_layout.
     */
    abstract class OptionAdapter extends BaseAdapter {

        abstract List<AccRegFormOptionObject> getOptions();

        @Override
        public int getCount() {
            return getOptions().size();
        }

        @Override
        public AccRegFormOptionObject getItem(int position) {
            AccRegFormOptionObject object = null;
            try {
                // Any position outside the list throws inside the try and yields null, so callers
                // get null instead of an exception.
                if (getOptions().size() != 0 || getOptions().size() > position) {
                    object = getOptions().get(position);
                }
            } catch (Exception ignored) {
                // Do nothing
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; this class reads selections by position only.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A supplied convertView is reused; a new row is inflated only when none is given.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_item_layout, parent, false);
            }
            // Only a TextView root gets text, and a null option shows as blank.
            if (convertView instanceof TextView) {
                AccRegFormOptionObject object = getItem(position);
                ((TextView) convertView).setText(object == null ? "" : object.getText());
            }
            return convertView;
        }
    }
}
