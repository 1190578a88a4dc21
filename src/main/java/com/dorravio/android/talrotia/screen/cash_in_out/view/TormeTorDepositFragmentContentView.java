/*
 * Form view for a deposit request: it inflates the deposit layout, fills its spinners from a
 * DepositStatusObject, and reports after each user change whether the form can be submitted. Data
 * flows in through updateData, which builds lookup maps on the executor from
 * Threads.onBackgroundThread() and then posts adapter updates to the UI thread. Spinner choices
 * cascade from currency to bank account, and from deposit method to deposit channel, each step
 * reading the maps under their own locks. Every listener ends in notifyViewDataUpdated, which
 * re-runs isViewDataValid and hands the result to the registered ViewDataUpdateListener. The
 * getters read the current widget state for the caller that submits the deposit.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.UploadImageBoxLayout;
import com.dorravio.android.talrotia.screen.cash_in_out.model.AccountType;
import com.dorravio.android.talrotia.screen.cash_in_out.model.BankInfo;
import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositChannel;
import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositCurrencyBankAccount;
import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.DepositStatusObject;
import com.dorravio.android.talrotia.screen.cash_in_out.model.deposit.TranType;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import torlevan.DepositAccountSpinnerAdapter;
import torlevan.DepositChannelSpinnerAdapter;
import torlevan.TranTypeSpinnerAdapter;
import currency.CurrencyInfo;
import app.ui.ModelSpinnerAdapter;
import logging.Logger2;
import editor.EditorActionHandler;
import com.dorravio.android.talrotia.screen.trade.TradeUtil;
import async.Threads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.joda.time.DateTime;

public class TormeTorDepositFragmentContentView extends FrameLayout {
    /**
     * Client account code from the last updateData call. It is set to an empty string when that
     * call got a null object, which makes isViewDataValid fail.
     */
    @Nullable
    private String account;
    /**
     * Account entry chosen by updateData, the first one whose client type is "SEC". It stays null
     * until such an entry arrives, and isViewDataValid needs it to be non-null.
     */
    private final AtomicReference<AccountType> accountType = new AtomicReference<>();
    @Nullable
    private ViewDataUpdateListener viewDataUpdateListener = null;
    @Nullable
    private UploadImageBoxLayoutClickedListener uploadImageBoxLayoutClickedListener = null;

    /**
     * Deposit moment built in two parts: the date picker replaces year, month and day, and the
     * time picker replaces hour and minute and zeroes seconds and millis. It starts at
     * construction time, so an untouched part keeps that value.
     */
    private DateTime depositDateTime = DateTime.now();

    /**
     * Channels per deposit method, rebuilt by updateData and read by the method spinner listener.
     * Both sides lock on this map itself. Insertion order follows the filtered method list.
     */
    private final Map<TranType, List<DepositChannel>> tranTypeToDepositChannels = new LinkedHashMap<>();

    /**
     * Bank accounts grouped by currency code, copied from the status object in updateData and
     * looked up by the currency spinner listener under this map's lock.
     */
    private final Map<String, List<DepositCurrencyBankAccount>> groupedCurrencyBankAccounts = new LinkedHashMap<>();

    private final AppCompatTextView usernameView;
    private final TranTypeSpinnerAdapter tranTypeAdapter = new TranTypeSpinnerAdapter();
    private final DepositChannelSpinnerAdapter depositChannelAdapter = new DepositChannelSpinnerAdapter();
    private final DepositAccountSpinnerAdapter bankAccountAdapter = new DepositAccountSpinnerAdapter();
    private final AppCompatSpinner bankOptionSpinner;
    private final AppCompatSpinner depositMethodSpinner;
    private final AppCompatSpinner depositChannelSpinner;
    /**
     * Currency adapter whose open drop-down shows the display name when it is non-empty and the
     * superclass text otherwise. The closed spinner shows only the currency code, or an empty
     * string when there is none.
     */
    private final ModelSpinnerAdapter<CurrencyInfo> currencyAdapter = new ModelSpinnerAdapter<CurrencyInfo>() {
        @Override
        public String onCreateTextForDropDownView(CurrencyInfo item) {
            final String ssm = super.onCreateTextForDropDownView(item);
            if (!TextUtils.isEmpty(item.getDisplayName())) {
                return item.getDisplayName();
            }
            return ssm;
        }

        @Override
        public String onCreateTextForView(CurrencyInfo item) {
            if (!TextUtils.isEmpty(item.getCode())) {
                return item.getCode();
            } else {
                return "";
            }

        }

        @Override
        public boolean shouldNothingSelectEnable() {
            return false;
        }
    };

    private final Spinner currencySpinner;
    private final CurrencyTextView depositValueView;
    private final AppCompatTextView depositTimeView;
    private final AppCompatTextView depositDateView;
    private final UploadImageBoxLayout uploadRecordLayout;
    private final AppCompatImageView statementImageView;
    private final AppCompatTextView bankAccountNumberView;
    private final Group checkNumberGroup;
    private final AppCompatEditText checkNumberEdit;

    private final AppCompatEditText remarkEdit;
    private final WebView remarkWebView;

    /**
     * Both picker dialogs are created on first use and then reused, so each later opening keeps
     * the dialog's own state.
     */
    private TimePickerDialog timePickerDialog = null;
    private DatePickerDialog datePickerDialog = null;
    private boolean listenersSetUp = false;

    /**
     * Builds the date dialog once, seeded from depositDateTime as it is at first call. Android
     * reports months from 0 while Joda counts from 1, so picking March gives month 2, which is
     * stored as 3, and the seed subtracts 1 going the other way.
     */
    private DatePickerDialog getDatePickerDialog() {
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(
                    getContext(),
                    R.style.MySpinnerDatePickerStyle,
                    (datePicker, year, month, dayOfMonth) -> {
                        depositDateTime = depositDateTime.withYear(year)
                                .withMonthOfYear(month + 1)
                                .withDayOfMonth(dayOfMonth);
                        // Setting the date label also fires the shared text watcher, so validity
                        // is re-checked after each pick.
                        if (null != depositDateView) {
                            depositDateView.setText(depositDateTime.toString("yyyy-MM-dd"));
                        }

                    },
                    depositDateTime.getYear(),
                    depositDateTime.getMonthOfYear() - 1,
                    depositDateTime.getDayOfMonth()

            );

        }

        return datePickerDialog;
    }


    /**
     * Builds the time dialog once, seeded with the current hour and minute. The false argument
     * asks for a 12-hour dialog, while the label is written as 24-hour "HH:mm", so 2:30 PM shows
     * as "14:30".
     */
    private TimePickerDialog getTimePickerDialog() {
        if (timePickerDialog == null) {
            timePickerDialog = new TimePickerDialog(
                    getContext(),
                    R.style.MySpinnerTimePickerStyle,
                    (timePicker, hourOfDay, minute) -> {
                        depositDateTime = depositDateTime.withHourOfDay(hourOfDay)
                                .withMinuteOfHour(minute)
                                .withSecondOfMinute(0)
                                .withMillisOfSecond(0);
                        if (null != depositTimeView) {
                            depositTimeView.setText(depositDateTime.toString("HH:mm"));
                        }

                    },
                    depositDateTime.getHourOfDay(),
                    depositDateTime.getMinuteOfHour(),
                    false

            );

        }

        return timePickerDialog;
    }

    public TormeTorDepositFragmentContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this frame and looks up the child views. The null checks below let
     * a layout without a given view still inflate, and the matching getters then return null.
     */
    public TormeTorDepositFragmentContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bs_tormetor_deposits, this, true);

        usernameView = findViewById(R.id.tv_username);
        bankOptionSpinner = findViewById(R.id.sp_bank_option);
        depositMethodSpinner = findViewById(R.id.sp_deposits_method);
        depositChannelSpinner = findViewById(R.id.sp_deposits_way);
        currencySpinner = findViewById(R.id.sp_ccy);
        depositValueView = findViewById(R.id.et_deposits_value);
        depositTimeView = findViewById(R.id.dp_deposits_time);
        depositDateView = findViewById(R.id.dp_deposits_date);
        uploadRecordLayout = findViewById(R.id.tv_upload_record);
        statementImageView = findViewById(R.id.tv_upload_record_img);
        bankAccountNumberView = findViewById(R.id.deposits_bank_account_number);
        checkNumberGroup = findViewById(R.id.et_deposits_check_number_container);
        checkNumberEdit = findViewById(R.id.et_deposits_check_number);
        remarkEdit = findViewById(R.id.deposits_remark);
        remarkWebView = findViewById(R.id.webview_remark);
        if (null != remarkWebView) {
            remarkWebView.getSettings().setDefaultFontSize(14);
        }

        final View date_time = findViewById(R.id.date_time);
        // The date_time view is disabled here; the date and time labels get their own click
        // listeners later.
        date_time.setEnabled(false);

        if (null != depositValueView) {
            // The amount field is limited to two decimal places.
            depositValueView.setMaxDecimal(2);
        }
        if (null != currencySpinner) {
            currencySpinner.setAdapter(currencyAdapter);
        }

        if (null != bankOptionSpinner) {
            bankOptionSpinner.setAdapter(bankAccountAdapter);
        }

        if (null != depositMethodSpinner) {
            depositMethodSpinner.setAdapter(tranTypeAdapter);
        }

        if (null != depositChannelSpinner) {
            depositChannelSpinner.setAdapter(depositChannelAdapter);
        }

        if (null != depositTimeView) {
            // The time label starts as the "please select" text, which getDepositDate reads as no
            // time chosen yet.
            depositTimeView.setText(AuxiliaryUtil.getString(R.string.please_select));
        }

    }

    /**
     * Installs all widget listeners. It runs once, from the runnable posted in onAttachedToWindow,
     * so adapter updates that land before then trigger no cascade.
     */
    private void setUpListeners() {
        // One watcher is shared by the time, date, amount and check-number fields, so any edit
        // re-validates the whole form.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                notifyViewDataUpdated();
            }
        };
        if (null != currencySpinner) {
            // Changing currency swaps in that currency's bank accounts, or an empty list when the
            // code is missing or has no group, and then moves the bank spinner back to its first
            // entry.
            currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    final CurrencyInfo currencyInfo = currencyAdapter.getItem(i);
                    String code = currencyInfo == null ? null : currencyInfo.getCode();
                    List<DepositCurrencyBankAccount> accounts = null;
                    if (null != code) {
                        synchronized (groupedCurrencyBankAccounts) {
                            accounts = groupedCurrencyBankAccounts.get(code);
                        }
                    }
                    if (null == accounts) {
                        accounts = new ArrayList<>();
                    }
                    bankAccountAdapter.updateDataChanged(accounts);
                    if (null != bankOptionSpinner) {
                        // A Spinner does not report a selection that is already current, so when
                        // the bank spinner is already at position 0 its listener is called
                        // directly. This keeps the account number and the method and channel
                        // enablement in line with the new account list.
                        if (bankOptionSpinner.getSelectedItemPosition() != 0) {
                            bankOptionSpinner.setSelection(0);
                        } else {
                            final AdapterView.OnItemSelectedListener listener = bankOptionSpinner.getOnItemSelectedListener();
                            if (null != listener) {
                                listener.onItemSelected(bankOptionSpinner, bankOptionSpinner.getSelectedView(), 0, bankAccountAdapter.getItemId(0));
                            }
                        }
                    }
                    notifyViewDataUpdated();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        if (null != bankOptionSpinner) {
            // Picking a bank account shows that bank's account number and decides whether method
            // and channel apply. With no account selected, BankInfo.None is used, and a null
            // lookup result clears the number.
            bankOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    final DepositCurrencyBankAccount depositCurrencyBankAccount = bankAccountAdapter.getItem(i);
                    final BankInfo bankInfo = null == depositCurrencyBankAccount ? BankInfo.None : BankInfo.getBankInfoByBankCodeAndCurrency(depositCurrencyBankAccount.getBankCode(), depositCurrencyBankAccount.getCcy());
                    if (null != bankAccountNumberView) {
                        if (null != bankInfo) {
                            bankAccountNumberView.setText(bankInfo.getBankAccountNumber());
                        } else {
                            bankAccountNumberView.setText("");
                        }
                    }
                    // Bank codes starting with "FPS_", compared in upper case so "fps_x" also
                    // matches, lock the method and channel spinners at their first entry, disable
                    // them and dim them to half opacity. isViewDataValid then skips the method and
                    // channel checks. Any other bank turns both spinners back on.
                    if (null != bankInfo && !TextUtils.isEmpty(bankInfo.getBankCode()) && bankInfo.getBankCode().toUpperCase().startsWith("FPS_")) {
                        if (null != depositMethodSpinner) {
                            depositMethodSpinner.setSelection(0);
                            depositMethodSpinner.setEnabled(false);
                            depositMethodSpinner.setAlpha(0.5f);
                        }
                        if (null != depositChannelSpinner) {
                            depositChannelSpinner.setSelection(0);
                            depositChannelSpinner.setEnabled(false);
                            depositChannelSpinner.setAlpha(0.5f);
                        }

                    } else {
                        if (null != depositMethodSpinner) {
                            depositMethodSpinner.setEnabled(true);
                            depositMethodSpinner.setAlpha(1f);
                        }
                        if (null != depositChannelSpinner) {
                            depositChannelSpinner.setEnabled(true);
                            depositChannelSpinner.setAlpha(1f);
                        }
                    }

                    notifyViewDataUpdated();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        if (null != depositMethodSpinner) {
            // Picking a deposit method loads its channels. The map keys are the same TranType
            // objects handed to tranTypeAdapter in updateData, and a method without an entry gets
            // an empty list.
            depositMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    final TranType tranType = tranTypeAdapter.getItem(i);
                    List<DepositChannel> depositChannels = new ArrayList<>();
                    if (null != tranType) {
                        synchronized (tranTypeToDepositChannels) {
                            depositChannels = tranTypeToDepositChannels.get(tranType);
                        }
                    }
                    if (null == depositChannels) {
                        depositChannels = new ArrayList<>();
                    }
                    depositChannelAdapter.updateDataChanged(depositChannels);
                    if (null != depositChannelSpinner) {
                        // Same forced reselection as the bank spinner: when the channel spinner is
                        // already at 0, its listener is invoked directly so the check-number field
                        // follows the new channel list.
                        if (depositChannelSpinner.getSelectedItemPosition() != 0) {
                            depositChannelSpinner.setSelection(0);
                        } else {
                            final AdapterView.OnItemSelectedListener listener = depositChannelSpinner.getOnItemSelectedListener();
                            if (null != listener) {
                                listener.onItemSelected(depositChannelSpinner, depositChannelSpinner.getSelectedView(), 0, depositChannelAdapter.getItemId(0));
                            }
                        }
                    }
                    notifyViewDataUpdated();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        if (null != depositChannelSpinner) {
            depositChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The channel is read from the spinner's current position rather than the
                    // callback index, which keeps the result correct when this listener is called
                    // directly with position 0.
                    final DepositChannel selectedItem = depositChannelAdapter.getItem(depositChannelSpinner.getSelectedItemPosition());
                    if (null != checkNumberGroup) {
                        // The check-number field shows only for channels whose tran type is
                        // "IN_CHQ", in any case. Hiding it also empties the text, so
                        // getCheckNumber does not return a number left over from an earlier cheque
                        // choice.
                        if (null == selectedItem || !"IN_CHQ".equalsIgnoreCase(selectedItem.getTranType())) {
                            checkNumberGroup.setVisibility(View.GONE);
                            if (null != checkNumberEdit) {
                                checkNumberEdit.setText("");
                            }
                        } else {
                            checkNumberGroup.setVisibility(View.VISIBLE);
                        }
                    }
                    notifyViewDataUpdated();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        if (null != depositTimeView) {
            depositTimeView.addTextChangedListener(textWatcher);
            // Tapping the time or date label opens the matching picker; the chosen value comes
            // back through the label text and the shared watcher.
            depositTimeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTimePickerDialog().show();
                }
            });
        }

        if (null != depositDateView) {
            depositDateView.addTextChangedListener(textWatcher);
            depositDateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDatePickerDialog().show();
                }
            });
        }

        // The amount field re-validates on every keystroke through the shared watcher, and the
        // focus listener below reformats it when focus leaves.
        if (null != depositValueView) {
            depositValueView.addTextChangedListener(textWatcher);
            depositValueView.setOnEditorActionListener(new EditorActionHandler());
            depositValueView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    if(!hasFocus){
                        try {
                            // On focus loss the amount is reformatted through TradeUtil. Empty or
                            // unparsable text throws, the exception is swallowed, and the text
                            // stays as typed.
                            depositValueView.setText(String.valueOf(TradeUtil.getFormattedIpoPercent(Double.valueOf(depositValueView.getText().toString().replace(",", "")))));
                        }catch (Exception e){}
                    }
                }
            });
        }

        if (null != checkNumberEdit) {
            checkNumberEdit.addTextChangedListener(textWatcher);
        }

        final View findViewById = findViewById(R.id.upload_record_img_container);
        // A tap on the upload container passes the upload box layout to the registered listener,
        // and does nothing when none is set.
        findViewById.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != uploadImageBoxLayoutClickedListener) {
                    uploadImageBoxLayoutClickedListener.onClicked(uploadRecordLayout);
                }
            }
        });
    }

    /**
     * Reads the listener into a local once, then computes validity fresh, so each notification
     * reflects the widgets as they stand at that moment.
     */
    private void notifyViewDataUpdated() {
        final ViewDataUpdateListener listener = viewDataUpdateListener;
        if (null != listener) {
            listener.onUpdated(isViewDataValid());
        }
    }

    @Nullable
    public String getAccount() {
        return account;
    }

    @Nullable
    public AccountType getAccountType(){
        return accountType.get();
    }

    /**
     * Resolves bank details from the selected account's bank code and currency. It gives the
     * BankInfo.None sentinel when there is no bank spinner or no item at the selected position.
     */
    @NonNull
    public BankInfo getBankInfo() {
        final DepositCurrencyBankAccount account = null == bankOptionSpinner ? null : bankAccountAdapter.getItem(bankOptionSpinner.getSelectedItemPosition());
        if (null == account) {
            return BankInfo.None;
        }
        return BankInfo.getBankInfoByBankCodeAndCurrency(account.getBankCode(), account.getCcy());
    }

    @Nullable
    public DepositCurrencyBankAccount getCcyBankAcc() {
        final AppCompatSpinner spinner = bankOptionSpinner;
        if (null == spinner) {
            return null;
        }
        return bankAccountAdapter.getItem(spinner.getSelectedItemPosition());
    }

    @Nullable
    public String getCheckNumber() {
        final AppCompatEditText view = checkNumberEdit;
        if (null == view) {
            return null;
        }
        if (null == view.getText()) {
            return null;
        }
        return view.getText().toString();
    }


    /**
     * Returns an immutable copy of the bitmap shown as the deposit statement, so the caller's
     * bitmap is separate from the one the ImageView draws. It returns null when the image view
     * holds no BitmapDrawable, for example after updateStatementImage(null).
     */
    @Nullable
    public Bitmap getDepositBitmap() {
        final AppCompatImageView imageView = statementImageView;
        final Drawable drawable = null == imageView ? null : imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (null != bitmap) {
                return bitmap.copy(bitmap.getConfig(), false);
            }
        }
        return null;
    }

    @Nullable
    public DepositChannel getDepositChannel() {
        final AppCompatSpinner spinner = depositChannelSpinner;
        if (null == spinner) {
            return null;
        }
        return depositChannelAdapter.getItem(spinner.getSelectedItemPosition());
    }

    /**
     * A deposit date counts only once both parts are set: the time label must be non-empty and no
     * longer the "please select" placeholder, and the date label must be non-empty. The returned
     * Date is the combined depositDateTime.
     */
    @Nullable
    public Date getDepositDate() {
        if (null == depositTimeView || TextUtils.isEmpty(depositTimeView.getText()) || AuxiliaryUtil.getString(R.string.please_select).equals(depositTimeView.getText().toString())) {
            return null;
        }
        if (null == depositDateView || TextUtils.isEmpty(depositDateView.getText())) {
            return null;
        }
        return depositDateTime.toDate();
    }

    /**
     * Normalises the amount by dropping commas and round-tripping through a double: "1,234.5"
     * gives "1234.5" and "1,000" gives "1000.0". Empty or non-numeric text makes parseDouble
     * throw, and the method then returns null.
     */
    @Nullable
    public String getDepositValue() {
        final CurrencyTextView textView = depositValueView;
        if (null == textView) {
            return null;
        }
        final CharSequence text = textView.getText();
        if (null == text) {
            return null;
        }

        final String value = text.toString().replace(",","");
        try {
            return String.valueOf(Double.valueOf(Double.parseDouble(value)));
        } catch (Exception e) {
            return null;
        }

    }


    @Nullable
    public String getRemark() {
        final AppCompatEditText editText = remarkEdit;
        if (null == editText) {
            return null;
        }
        if (null == editText.getText()) {
            return null;
        }
        return editText.getText().toString();
    }

    /**
     * Runs every check without returning early, clearing one flag. The form is valid only with a
     * non-empty account, a chosen account type, a parsed amount above zero, a selected bank
     * account that resolves to real bank info, a deposit date and, for non-"FPS_" banks, a
     * selected method and channel. For example, an amount of "0" or "-5" fails even when
     * everything else is filled in.
     */
    public boolean isViewDataValid() {
        boolean isValid = !TextUtils.isEmpty(getAccount());
        if (getAccountType() == null) {
            isValid = false;
        }
        final String depositValue = getDepositValue();

        if (!TextUtils.isEmpty(depositValue)) {
            try {
                if (Double.parseDouble(depositValue) <= 0) {
                    isValid = false;
                }
            } catch (Exception e) {
                isValid = false;
            }
        } else {
            isValid = false;
        }
        if (getCcyBankAcc() == null) {
            isValid = false;
        }
        if (getBankInfo() == BankInfo.None) {
            isValid = false;
        } else {
            // FPS accounts need no deposit method or channel
            if (TextUtils.isEmpty(getBankInfo().getBankCode()) || !getBankInfo().getBankCode().toUpperCase().startsWith("FPS_")) {
                // A method or channel counts as chosen only when the adapter has an item at the
                // spinner's current position, so an empty channel list fails here.
                if (null == depositMethodSpinner || tranTypeAdapter.getItem(depositMethodSpinner.getSelectedItemPosition()) == null) {
                    isValid = false;
                }
                if (null == depositChannelSpinner || depositChannelAdapter.getItem(depositChannelSpinner.getSelectedItemPosition()) == null) {
                    isValid = false;
                }
                if (getDepositChannel() == null) {
                    isValid = false;
                }
            }
        }
        if (getDepositDate() == null) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are installed on a later main-loop pass, so selection and text events before
        // that reach no listener. They are installed once; a later attach keeps them.
        post(new Runnable() {
            @Override
            public void run() {
                if (listenersSetUp) return;
                listenersSetUp = true;
                setUpListeners();
            }
        });
    }

    /**
     * The listener is stored as given and read at click time, so it can be replaced or cleared at
     * any point.
     */
    public void setOnUploadImageBoxLayoutClickedListener(@Nullable UploadImageBoxLayoutClickedListener uploadImageBoxLayoutClickedListener) {
        this.uploadImageBoxLayoutClickedListener = uploadImageBoxLayoutClickedListener;
    }

    /**
     * Replacing this listener takes effect at the next notification; null turns notifications off.
     */
    public void setOnViewDataUpdateListener(@Nullable ViewDataUpdateListener viewDataUpdateListener) {
        this.viewDataUpdateListener = viewDataUpdateListener;
    }

    /**
     * Loads a new status object, and accepts null to reset the form to empty data. The lookup maps
     * and filtered lists are built on the executor from Threads.onBackgroundThread(), and all
     * adapter and view updates are posted back to the UI thread.
     */
    public void updateData(@Nullable DepositStatusObject depositStatusObject) {
        Threads
                .onBackgroundThread()
                .execute(() -> {
                    final String nullOrValueString = null == depositStatusObject ? "" : depositStatusObject.getClientAccCode();
                    account = nullOrValueString;

                    if (null != usernameView) {
                        // The username label is set through post so the text change runs on the UI
                        // thread. It shows the account value written just above.
                        usernameView.post(() -> usernameView.setText(TormeTorDepositFragmentContentView.this.account));
                    }
                    final String description = null == depositStatusObject ? "" : depositStatusObject.getDescription();
                    if (null != remarkWebView) {
                        try {
                            // The description is loaded as HTML with no base URL; a null object
                            // loads an empty string.
                            remarkWebView.post(() -> remarkWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null));
                        } catch (Exception e) {
                            Logger2.w(e,"set description failed");
                        }
                    }

                    // The account list is scanned only when its first entry has a non-empty client
                    // type. It takes the first entry whose client type is "SEC", and when nothing
                    // matches, the earlier accountType stays in place.
                    if (null != depositStatusObject && !depositStatusObject.getAllAccounts().isEmpty()
                            && !TextUtils.isEmpty(depositStatusObject.getAllAccounts().get(0).getClientType())) {
                        for (AccountType accountType : depositStatusObject.getAllAccounts()) {
                            if ("SEC".equals(accountType.getClientType())) {
                                synchronized (this.accountType){
                                    this.accountType.set(accountType);
                                }
                                break;
                            }
                        }
                    }

                    // The grouped accounts are replaced as a whole, clear then putAll, so a
                    // currency that is gone from the new data no longer returns its old accounts.
                    final Map<String, List<DepositCurrencyBankAccount>> groupedAccounts = null == depositStatusObject ? Collections.emptyMap() : depositStatusObject.getGroupedCurrencyBankAccount();
                    synchronized (groupedCurrencyBankAccounts) {
                        groupedCurrencyBankAccounts.clear();
                        groupedCurrencyBankAccounts.putAll(groupedAccounts);
                    }

                    final List<CurrencyInfo> currencyInfos = null == depositStatusObject ? Collections.emptyList() : depositStatusObject.getCurrencies();

                    final ArrayList<TranType> tranTypes = new ArrayList<>();
                    // Only deposit methods with client type "SEC" are kept, in their original
                    // order. This list feeds both the method adapter and the keys of the channel
                    // map.
                    if (null != depositStatusObject && !depositStatusObject.getTranType().isEmpty()) {
                        for (TranType tranType : depositStatusObject.getTranType()) {
                            if ("SEC".equals(tranType.getClientType())) {
                                tranTypes.add(tranType);
                            }
                        }
                    }

                    final Map<TranType, List<DepositChannel>> tranTypeToDepositChannels = new LinkedHashMap<>();
                    // Every kept method gets a list, even an empty one, holding the "SEC" channels
                    // whose tran type equals the method's. When the status object has no channels
                    // at all, the map stays empty and the method listener falls back to empty
                    // lists.
                    if (null != depositStatusObject && !depositStatusObject.getDepositChannel().isEmpty()) {
                        for (final TranType tranType : tranTypes) {
                            final List<DepositChannel> depositChannels = new ArrayList<>();
                            tranTypeToDepositChannels.put(tranType, depositChannels);
                            for (DepositChannel depositChannel : depositStatusObject.getDepositChannel()) {
                                if ("SEC".equals(depositChannel.getClientType()) && tranType.getTranType().equals(depositChannel.getTranType())) {
                                    depositChannels.add(depositChannel);
                                }
                            }
                        }
                    }
                    // The maps are replaced under their own locks here. The spinner listeners read
                    // them on the UI thread under the same locks.
                    synchronized (this.tranTypeToDepositChannels) {
                        this.tranTypeToDepositChannels.clear();
                        this.tranTypeToDepositChannels.putAll(tranTypeToDepositChannels);
                    }

                    // Adapter updates run on the UI thread. The maps above are already replaced by
                    // the time any cascade reads them.
                    post(() -> {
                        //update currency
                        currencyAdapter.updateDataChanged(currencyInfos);
                        // The currency selection is applied 200 ms later. An index of 0 or below,
                        // including -1 for a null object, leaves the spinner at the position it
                        // already has.
                        postDelayed(() -> {
                            final int selectedIndex = null == depositStatusObject ? -1 : depositStatusObject.getIndexForHkdCurrency();
                            if (null != currencySpinner) {
                                if (selectedIndex > 0) {
                                    currencySpinner.setSelection(selectedIndex);
                                }
                            }
                        }, 200L);

                        //update transaction type
                        tranTypeAdapter.updateDataChanged(tranTypes);

                        // Validity is reported here after the new adapters are in place, even when
                        // no selection event follows.
                        notifyViewDataUpdated();
                    });
                });
    }

    /**
     * A non-null uri hides the upload box and shows the picked image. A null uri does the reverse
     * and clears the drawable, so getDepositBitmap returns null. Either way, validity is reported
     * again.
     */
    public void updateStatementImage(@Nullable Uri uri) {
        if (null != statementImageView && null != uploadRecordLayout) {
            if (null != uri) {
                uploadRecordLayout.setVisibility(View.GONE);
                statementImageView.setVisibility(View.VISIBLE);
                statementImageView.setImageURI(uri);
            } else {
                uploadRecordLayout.setVisibility(View.VISIBLE);
                statementImageView.setVisibility(View.GONE);
                statementImageView.setImageDrawable(null);
            }
        }
        notifyViewDataUpdated();
    }

    /**
     * Receives the upload box layout when the user taps the upload area.
     */
    public interface UploadImageBoxLayoutClickedListener {
        void onClicked(@NonNull UploadImageBoxLayout uploadImageBoxLayout);
    }

    /**
     * Receives the freshly computed result of isViewDataValid after every form change and after
     * each updateData pass.
     */
    public interface ViewDataUpdateListener {
        void onUpdated(boolean isViewDataValid);
    }

}
