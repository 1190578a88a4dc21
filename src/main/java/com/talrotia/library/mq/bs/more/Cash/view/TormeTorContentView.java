/*
 * Builds a deposit form from a DepositStatusObject and reports after each change whether every
 * required field is filled. updateData hands the status to a background thread, where applyStatus
 * groups bank accounts by currency and channels by transaction type into maps guarded by their own
 * locks, then posts adapter refills to the UI thread. Once the view is attached, setUpListeners
 * chains the spinners: a currency choice refills bank accounts, a bank account choice enables or
 * disables the method and channel spinners, a method choice refills channels, and a channel choice
 * shows or hides the check number. Every such step ends in notifyDataUpdated, which passes
 * isViewDataValid to the registered listener, and the public getters read the current selections
 * for the caller.
 */
package com.talrotia.library.mq.bs.more.Cash.view;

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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.components.UploadImageBoxLayout;
import com.talrotia.android.iq.trade.TradeUtil;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.bs.BSWebAPILinkMovementMethod;
import com.talrotia.library.mq.bs.BankInfo;
import com.talrotia.library.mq.bs.more.Cash.Model.AccountType;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositChannel;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositCurrencyBankAccount;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.DepositStatusObject;
import com.talrotia.library.mq.bs.more.Cash.Model.deposit.TranType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import currency.CurrencyItem;

import depositadapter.BankAccountSpinnerAdapter;
import depositadapter.DepositChannelSpinnerAdapter;
import depositadapter.TranTypeSpinnerAdapter;

import editor.EditorActionHandler;

import formatter.DateFormatHelper;

import org.joda.time.DateTime;

import spinner.BaseSpinnerAdapter;

/**
 * Only the two inflation constructors exist, so the view is created from layout XML or with an
 * AttributeSet; the layout it inflates must contain every id looked up below, and date_time and
 * upload_record_img_container are used without a null check.
 */
public class TormeTorContentView extends FrameLayout {
    /**
     * Receives the result of isViewDataValid each time data, a selection or a watched text field
     * changes.
     */
    public interface ViewDataUpdateListener {
        void onUpdated(boolean allFilled);
    }

    /**
     * Gets the uploadBox itself when the image container is tapped; the view picks no image on its
     * own, and updateStatementImage shows whatever Uri is passed back.
     */
    public interface UploadImageClickListener {
        void onClicked(UploadImageBoxLayout clickedLayout);
    }

    /**
     * Set from the status client account code, or to an empty string for a null status;
     * isViewDataValid needs it non-empty.
     */
    private String account = null;
    /**
     * Written on the background thread in applyStatus and read on the UI thread through
     * getAccountType; it stays null until an account with client type "SEC" is found, and a later
     * status without one leaves the earlier value in place.
     */
    private final AtomicReference<AccountType> accountType = new AtomicReference<>();
    private ViewDataUpdateListener viewDataUpdateListener = null;
    private UploadImageClickListener uploadClickListener = null;

    // Time & Date
    private DateTime dateTime = DateTime.now();
    /**
     * The time picker opens in 12-hour mode, but the text is written in 24-hour form, so 2:05 PM
     * shows as 14:05.
     */
    private final SimpleDateFormat timeFormat = DateFormatHelper.getSimpleDateFormat("HH:mm");
    private final SimpleDateFormat dateFormat = DateFormatHelper.getSimpleDateFormat("yyyy-MM-dd");

    // View Adapters
    private final Map<TranType, List<DepositChannel>> channelsByTranType = new LinkedHashMap<>();
    /**
     * Like channelsByTranType above, this map is replaced as a whole in applyStatus under its own
     * monitor and read under the same monitor by a spinner listener; insertion order follows the
     * status.
     */
    private final Map<String, List<DepositCurrencyBankAccount>> bankAccountsByCcy = new LinkedHashMap<>();
    private final TranTypeSpinnerAdapter tranTypeAdapter = new TranTypeSpinnerAdapter();
    private final DepositChannelSpinnerAdapter channelAdapter = new DepositChannelSpinnerAdapter();
    private final BankAccountSpinnerAdapter bankAccountAdapter = new BankAccountSpinnerAdapter();
    /**
     * Dropdown rows show the display name and fall back to the base text when it is empty; the
     * collapsed spinner shows only the currency code, or empty text when the code is empty.
     */
    private final BaseSpinnerAdapter<CurrencyItem> currencyAdapter = new BaseSpinnerAdapter<CurrencyItem>() {
        @Override
        protected boolean shouldNothingSelectEnable() {
            return false;
        }

        @Override
        protected String onCreateTextForDropDownView(CurrencyItem item) {
            String name = super.onCreateTextForDropDownView(item);
            return !TextUtils.isEmpty(item.getDisplayName()) ? item.getDisplayName() : name;
        }

        @Override
        protected String onCreateTextForView(CurrencyItem item) {
            return !TextUtils.isEmpty(item.getCode()) ? item.getCode() : "";
        }
    };
    private final AppCompatTextView usernameView;
    private final AppCompatSpinner bankOptionSpinner;
    private final AppCompatSpinner methodSpinner;
    private final AppCompatSpinner channelSpinner;
    private final Spinner currencySpinner;
    private final CurrencyTextView depositValueView;
    private final AppCompatTextView timeView;
    private final AppCompatTextView dateView;
    private final UploadImageBoxLayout uploadBox;
    private final AppCompatImageView statementImage;
    private final AppCompatTextView bankAccountNumberView;
    private final Group checkNumberGroup;
    private final AppCompatEditText checkNumberView;
    private final AppCompatEditText remarkView;
    /**
     * Both dialogs are built on first click and then reused, so their starting values come from
     * dateTime at that first open.
     */
    private TimePickerDialog timePickerDialog = null;
    private DatePickerDialog datePickerDialog = null;
    /**
     * Guards setUpListeners so it runs once, even though onAttachedToWindow runs again on every
     * re-attach.
     */
    private boolean listenersSetUp = false;

    /**
     * Delegates with defStyleAttr 0.
     */
    public TormeTorContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TormeTorContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the inflated children belong to this FrameLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.bs_tormetor_deposits, this, true);

        usernameView = findViewById(R.id.tv_username);
        bankOptionSpinner = findViewById(R.id.sp_bank_option);
        methodSpinner = findViewById(R.id.sp_deposits_method);
        channelSpinner = findViewById(R.id.sp_deposits_way);
        currencySpinner = findViewById(R.id.sp_ccy);
        depositValueView = findViewById(R.id.et_deposits_value);
        timeView = findViewById(R.id.dp_deposits_time);
        dateView = findViewById(R.id.dp_deposits_date);
        uploadBox = findViewById(R.id.tv_upload_record);
        statementImage = findViewById(R.id.tv_upload_record_img);
        bankAccountNumberView = findViewById(R.id.deposits_bank_account_number);
        checkNumberGroup = findViewById(R.id.et_deposits_check_number_container);
        checkNumberView = findViewById(R.id.et_deposits_check_number);
        remarkView = findViewById(R.id.deposits_remark);

        findViewById(R.id.date_time).setEnabled(false);

        // The amount field keeps at most two decimal places.
        if (null != depositValueView) depositValueView.setMaxDecimal(2);
        if (null != currencySpinner) currencySpinner.setAdapter(currencyAdapter);
        if (null != bankOptionSpinner) bankOptionSpinner.setAdapter(bankAccountAdapter);
        if (null != methodSpinner) methodSpinner.setAdapter(tranTypeAdapter);
        if (null != channelSpinner) channelSpinner.setAdapter(channelAdapter);
        // getDepositDate treats this placeholder text as no time chosen; the date view keeps
        // whatever text the layout gives it.
        if (null != timeView) timeView.setText(AuxiliaryUtil.getString(R.string.please_select));

        TextView remark4View = findViewById(R.id.tv_remark_4);
        // Lets links in this text be handled by the shared movement method.
        if (null != remark4View) remark4View.setMovementMethod(BSWebAPILinkMovementMethod.getInstance());
    }

    /**
     * DatePicker months run from 0 while Joda months run from 1, so picker month 0 becomes January
     * (1); the time of day in dateTime is kept.
     */
    private void onDateSelected(DatePicker datePicker, int year, int month, int day) {
        dateTime = dateTime.withYear(year).withMonthOfYear(month + 1).withDayOfMonth(day);
        if (null != dateView) dateView.setText(dateFormat.format(dateTime.toDate()));
    }

    /**
     * Seconds and millis are zeroed so the stored instant matches the minute shown; the date part
     * is left as it was.
     */
    private void onTimeSelected(TimePicker timePicker, int hour, int minute) {
        dateTime = dateTime.withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(0).withMillisOfSecond(0);
        if (null != timeView) timeView.setText(timeFormat.format(dateTime.toDate()));
    }

    /**
     * Runs through usernameView.post, and applyStatus posts it only when usernameView is non-null.
     */
    private void updateAccountText() {
        usernameView.setText(account);
    }

    /**
     * Only a positive index is applied, so -1 (null status) and 0 leave the spinner where it is. A
     * changed selection fires the currency listener, which refills the bank accounts.
     */
    private void selectHkdCurrency(DepositStatusObject status) {
        final int hkdCurrencyPos = null == status ? -1 : status.getIndexForHkdCurrency();
        if (null != currencySpinner && hkdCurrencyPos > 0) {
            currencySpinner.setSelection(hkdCurrencyPos);
        }
    }

    /**
     * Runs on the UI thread. The currencies are loaded first, the currency selection is applied
     * 200 ms later rather than at once, the transaction types are loaded next, and the listener
     * then gets the current validity.
     */
    private void applyDataUpdate(List<CurrencyItem> currencies, DepositStatusObject status, ArrayList<TranType> tranTypes) {
        currencyAdapter.updateDataChanged(currencies);
        postDelayed(() -> selectHkdCurrency(status), 200L);
        tranTypeAdapter.updateDataChanged(tranTypes);
        notifyDataUpdated();
    }

    /**
     * Runs on a background thread from updateData; it builds every list from the status and leaves
     * the view changes to posted runnables.
     */
    private void applyStatus(DepositStatusObject status) {
        // A null status gives an empty account, which makes isViewDataValid false.
        account = null == status ? "" : status.getClientAccCode();
        if (null != usernameView) usernameView.post(this::updateAccountText);

        // The search for a "SEC" account runs only when the first account has a non-empty client
        // type; if the first one's type is empty, accountType is left unchanged even if a later
        // account is "SEC".
        if (null != status && !status.getAllAccounts().isEmpty()) {
            final String cType = status.getAllAccounts().get(0).getClientType();
            if (!TextUtils.isEmpty(cType)) {
                for (AccountType accountType : status.getAllAccounts()) {
                    if ("SEC".equals(accountType.getClientType())) {
                        synchronized (this.accountType) {
                            this.accountType.set(accountType);
                        }
                        break;
                    }
                }
            }
        }

        // A null status yields an empty map, which clears the bank accounts of any earlier status.
        final Map<String, List<DepositCurrencyBankAccount>> groupedBankAccounts =
                null == status ? Collections.emptyMap() : status.getGroupedCurrencyBankAccount();
        // Clear and putAll happen under the same monitor the currency listener uses, so a lookup
        // sees either all of the old entries or all of the new ones.
        synchronized (bankAccountsByCcy) {
            bankAccountsByCcy.clear();
            bankAccountsByCcy.putAll(groupedBankAccounts);
        }

        final List<CurrencyItem> currencies = null == status ? Collections.emptyList() : status.getCurrencies();
        // Keeps only "SEC" transaction types, in status order; this list feeds both the method
        // adapter and the channel map keys.
        final ArrayList<TranType> tranTypes = new ArrayList<>();
        if (null != status && !status.getTranType().isEmpty()) {
            for (TranType tranType : status.getTranType()) {
                if ("SEC".equals(tranType.getClientType())) tranTypes.add(tranType);
            }
        }
        // Each kept transaction type gets a list, possibly empty, of "SEC" channels with the same
        // tran type string. For example, types A and B with channels (SEC,A), (X,A) and (SEC,B)
        // give A→[first] and B→[third]; if the status has no channels, the map stays empty.
        final Map<TranType, List<DepositChannel>> depositsMap = new LinkedHashMap<>();
        if (null != status && !status.getDepositChannel().isEmpty()) {
            for (TranType type : tranTypes) {
                List<DepositChannel> list = new ArrayList<>();
                depositsMap.put(type, list);
                for (DepositChannel channel : status.getDepositChannel()) {
                    if ("SEC".equals(channel.getClientType())
                            && type.getTranType().equals(channel.getTranType())) list.add(channel);
                }
            }
        }
        synchronized (channelsByTranType) {
            channelsByTranType.clear();
            channelsByTranType.putAll(depositsMap);
        }

        // The captured lists are local to this call, so the UI thread reads them without a lock.
        post(() -> applyDataUpdate(currencies, status, tranTypes));
    }

    /**
     * Does nothing until a listener is set; otherwise it re-runs the full isViewDataValid check on
     * every call.
     */
    private void notifyDataUpdated() {
        if (null != viewDataUpdateListener) {
            viewDataUpdateListener.onUpdated(isViewDataValid());
        }
    }

    /**
     * The month is lowered by one to fit the picker's 0-based months.
     */
    private DatePickerDialog getDatePickerDialog() {
        if (null == datePickerDialog) {
            datePickerDialog = new DatePickerDialog(
                    getContext(),
                    R.style.MySpinnerDatePickerStyle,
                    this::onDateSelected,
                    dateTime.getYear(),
                    dateTime.getMonthOfYear() - 1,
                    dateTime.getDayOfMonth()
            );
        }
        return datePickerDialog;
    }

    /**
     * The final false opens the picker in 12-hour mode.
     */
    private TimePickerDialog getTimePickerDialog() {
        if (null == timePickerDialog) {
            timePickerDialog = new TimePickerDialog(
                    getContext(),
                    R.style.MySpinnerTimePickerStyle,
                    this::onTimeSelected,
                    dateTime.getHourOfDay(),
                    dateTime.getMinuteOfHour(),
                    false
            );
        }
        return timePickerDialog;
    }

    /**
     * Called once from onAttachedToWindow. It wires the cascade currency → bank account →
     * method/channel state and method → channel → check number; the shared watcher re-validates
     * after edits to the time, date, amount and check number fields, while remark edits trigger no
     * check.
     */
    private void setUpListeners() {
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s)  {
                notifyDataUpdated();
            }
        };

        // Missing currency codes or codes with no entry give an empty account list rather than
        // null.
        if (null != currencySpinner) currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final CurrencyItem item = currencyAdapter.getItem(position);
                final String ccy = null == item ? null : item.getCode();
                final List<DepositCurrencyBankAccount> accounts;
                synchronized (bankAccountsByCcy) {
                    accounts = null == ccy ? null : bankAccountsByCcy.get(ccy);
                }
                final List<DepositCurrencyBankAccount> real =
                        null == accounts ? new ArrayList<>() : accounts;
                bankAccountAdapter.updateDataChanged(real);

                // Spinner fires no callback when setSelection is given the position it already
                // holds, so when it is already at 0 the bank listener is called directly; the
                // bank-dependent state is then still refreshed for the new list.
                if (null != bankOptionSpinner) {
                    if (0 != bankOptionSpinner.getSelectedItemPosition()) {
                        bankOptionSpinner.setSelection(0);
                    } else {
                        final AdapterView.OnItemSelectedListener listener =
                                bankOptionSpinner.getOnItemSelectedListener();
                        if (null != listener) {
                            listener.onItemSelected(bankOptionSpinner,
                                    bankOptionSpinner.getSelectedView(), 0,
                                    bankAccountAdapter.getItemId(0));
                        }
                    }
                }

                notifyDataUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (null != bankOptionSpinner) bankOptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No account at the position gives BankInfo.None; otherwise the lookup by bank
                // code and currency may return null, which the checks below allow for.
                final BankInfo bankInfo;
                final DepositCurrencyBankAccount account = bankAccountAdapter.getItem(position);
                if (null == account)
                    bankInfo = BankInfo.None;
                else
                    bankInfo = BankInfo.getBankInfoByBankCodeAndCurrency(account.getBankCode(), account.getCcy());

                if (null != bankAccountNumberView) {
                    if (bankInfo == null) {
                        bankAccountNumberView.setText("");
                    } else {
                        bankAccountNumberView.setText(bankInfo.getBankAccountNumber());
                    }
                }

                // A bank code starting with "FPS_", in any case (for example "fps_x"), resets the
                // method and channel spinners to position 0, disables them and dims them to half
                // alpha; a null info, an empty code or any other code enables them again at full
                // alpha.
                if (bankInfo == null || TextUtils.isEmpty(bankInfo.getBankCode()) || !bankInfo.getBankCode().toUpperCase().startsWith("FPS_")) {
                    if (null != methodSpinner) {
                        methodSpinner.setEnabled(true);
                        methodSpinner.setAlpha(1.0f);
                    }

                    if (null != channelSpinner) {
                        channelSpinner.setEnabled(true);
                        channelSpinner.setAlpha(1.0f);
                    }
                } else {
                    if (null != methodSpinner) {
                        // Setting position 0 can fire the method listener, which refills the
                        // channel list.
                        methodSpinner.setSelection(0);
                        methodSpinner.setEnabled(false);
                        methodSpinner.setAlpha(0.5f);
                    }

                    if (null != channelSpinner) {
                        channelSpinner.setSelection(0);
                        channelSpinner.setEnabled(false);
                        channelSpinner.setAlpha(0.5f);
                    }
                }

                notifyDataUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (null != methodSpinner) methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null transaction type, or one missing from the map, leaves the channel adapter
                // with an empty list.
                final TranType tranType = tranTypeAdapter.getItem(position);
                List<DepositChannel> channels = null;
                if (null != tranType) {
                    synchronized (channelsByTranType) {
                        channels = channelsByTranType.get(tranType);
                    }
                }

                final List<DepositChannel> real =
                        null == channels ? new ArrayList<>() : channels;
                channelAdapter.updateDataChanged(real);

                if (null != channelSpinner) {
                    if (0 != channelSpinner.getSelectedItemPosition()) {
                        channelSpinner.setSelection(0);
                    } else {
                        final AdapterView.OnItemSelectedListener listener =
                                channelSpinner.getOnItemSelectedListener();
                        if (null != listener) {
                            // Force invoke onItemSelected method
                            listener.onItemSelected(channelSpinner,
                                    channelSpinner.getSelectedView(), 0,
                                    channelAdapter.getItemId(0));
                        }
                    }
                }

                notifyDataUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (null != channelSpinner) channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's own position instead of the argument. The check number group
                // shows only for tran type "IN_CHQ", in any case; otherwise the group is hidden
                // and the field is cleared, so getCheckNumber then returns an empty string.
                DepositChannel tranType = channelAdapter.getItem(channelSpinner.getSelectedItemPosition());
                if (null != checkNumberGroup) {
                    if (tranType != null && "IN_CHQ".equalsIgnoreCase(tranType.getTranType())) {
                        checkNumberGroup.setVisibility(VISIBLE);
                    } else {
                        checkNumberGroup.setVisibility(GONE);
                        if (null != checkNumberView) checkNumberView.setText("");
                    }
                }
                notifyDataUpdated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The watcher fires when onTimeSelected writes the new text, so picking a time re-runs
        // validation.
        if (null != timeView) {
            timeView.addTextChangedListener(watcher);
            timeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getTimePickerDialog().show();
                }
            });
        }

        if (null != dateView) {
            dateView.addTextChangedListener(watcher);
            dateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDatePickerDialog().show();
                }
            });
        }

        if (null != depositValueView) {
            depositValueView.addTextChangedListener(watcher);
            depositValueView.setOnEditorActionListener(new EditorActionHandler());
            // On losing focus, commas are removed and the text is parsed and reformatted through
            // TradeUtil; for example "1,000" is parsed as 1000.0. If parsing fails, the text is
            // left as typed.
            depositValueView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        try {
                            depositValueView.setText(String.valueOf(TradeUtil.getFormattedIpoPercent(Double.valueOf(depositValueView.getText().toString().replace(",", "")))));
                        } catch (Exception exception) {
                            // intentionally left blank
                        }
                    }
                }
            });
        }

        if (null != checkNumberView) checkNumberView.addTextChangedListener(watcher);

        findViewById(R.id.upload_record_img_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != uploadClickListener) {
                    uploadClickListener.onClicked(uploadBox);
                }
            }
        });
    }

    public String getAccount() {
        return account;
    }

    public AccountType getAccountType() {
        return accountType.get();
    }

    /**
     * Gives BankInfo.None when the spinner is missing or no account sits at the selected position;
     * otherwise it returns whatever the lookup returns, which may be null.
     */
    public BankInfo getBankInfo() {
        final DepositCurrencyBankAccount account =
                bankOptionSpinner == null ? null : bankAccountAdapter.getItem(
                        bankOptionSpinner.getSelectedItemPosition()
                );
        return account == null ? BankInfo.None :
                BankInfo.getBankInfoByBankCodeAndCurrency(account.getBankCode(), account.getCcy());
    }

    public DepositCurrencyBankAccount getCcyBankAcc() {
        return bankOptionSpinner == null ? null : bankAccountAdapter.getItem(
                bankOptionSpinner.getSelectedItemPosition()
        );
    }

    /**
     * Returns null only when the view or its text is missing; an empty field gives an empty
     * string.
     */
    public String getCheckNumber() {
        return null == checkNumberView || null == checkNumberView.getText() ?
                null : checkNumberView.getText().toString();
    }

    /**
     * Returns an immutable copy in the same config, so the caller does not share the bitmap held
     * by the ImageView. Any drawable that is not a BitmapDrawable, including none at all, gives
     * null.
     */
    public Bitmap getDepositBitmap() {
        final Drawable drawable = null == statementImage ? null : statementImage.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            final Bitmap bitmap = bitmapDrawable.getBitmap();
            return null == bitmap ? null : bitmap.copy(bitmap.getConfig(), false);
        }
        return null;
    }

    public DepositChannel getDepositChannel() {
        return channelSpinner == null ? null : channelAdapter.getItem(
                channelSpinner.getSelectedItemPosition()
        );
    }

    /**
     * A time must have been picked (text neither empty nor the placeholder) and the date text must
     * be non-empty; the date part is the construction-time date unless a date was picked.
     */
    public Date getDepositDate() {
        if (null == timeView || TextUtils.isEmpty(timeView.getText()) || AuxiliaryUtil.getString(R.string.please_select).equals(timeView.getText().toString())) {
            return null;
        }
        if (null == dateView || TextUtils.isEmpty(dateView.getText())) {
            return null;
        }
        return dateTime.toDate();
    }

    /**
     * Commas are removed and the value goes through Double, so "1,234.5" becomes "1234.5" and "10"
     * becomes "10.0"; empty or unparseable text gives null.
     */
    public String getDepositValue() {
        if (depositValueView != null && depositValueView.getText() != null) {
            String value = depositValueView.getText().toString().replace(",", "");
            try {
                return String.valueOf(Double.valueOf(Double.parseDouble(value)));
            } catch (Exception exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String getRemark() {
        return null == remarkView || null == remarkView.getText() ?
                null : remarkView.getText().toString();
    }

    /**
     * An empty or non-positive amount ends the check at once; the account, account type, bank
     * account, bank info and time must also be set, and the method and channel selections are
     * required only for banks outside the FPS_ prefix.
     */
    public boolean isViewDataValid() {
        boolean result = true;
        result = result && !TextUtils.isEmpty(getAccount());
        result = result && getAccountType() != null;
        String deposit = getDepositValue();
        if (!TextUtils.isEmpty(deposit)) {
            try {
                result = result && Double.parseDouble(deposit) > 0;
            } catch (Exception exception) {
                return false;
            }
        } else
            return false;

        result = result && getCcyBankAcc() != null;
        result = result && getBankInfo() != BankInfo.None;
        // FPS banks need no deposit method or channel
        if (getBankInfo() == BankInfo.None || TextUtils.isEmpty(getBankInfo().getBankCode()) || !getBankInfo().getBankCode().toUpperCase().startsWith("FPS_")) {
            result = result && methodSpinner != null &&
                    tranTypeAdapter.getItem(methodSpinner.getSelectedItemPosition()) != null;
            result = result && channelSpinner != null &&
                    channelAdapter.getItem(channelSpinner.getSelectedItemPosition()) != null;
            result = result && getDepositChannel() != null;
        }
        result = result && getDepositDate() != null;
        return result;
    }

    /**
     * Setup is posted so it runs after the attach pass finishes; the flag keeps it from repeating
     * on later attaches.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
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
     * Holds a single listener; a new call replaces the previous one.
     */
    public void setOnUploadImageBoxLayoutClickedListener(UploadImageClickListener listener) {
        uploadClickListener = listener;
    }

    /**
     * Holds a single listener; a new call replaces it, and null stops notifications.
     */
    public void setOnViewDataUpdateListener(ViewDataUpdateListener listener) {
        this.viewDataUpdateListener = listener;
    }

    /**
     * May be called from any thread; the results appear later through posted UI work, and a null
     * status empties the lists.
     */
    public void updateData(final DepositStatusObject status) {
        executor.BackgroundExecutors.onBackgroundThread().execute(() -> applyStatus(status));
    }

    /**
     * A non-null Uri swaps the upload box for the image; null restores the box and clears the
     * drawable, so getDepositBitmap then returns null. The listener is notified even when either
     * view is missing.
     */
    public void updateStatementImage(Uri imageUri) {
        if (null != statementImage && null != uploadBox) {
            if (null != imageUri) {
                uploadBox.setVisibility(GONE);
                statementImage.setVisibility(VISIBLE);
                statementImage.setImageURI(imageUri);
            } else {
                uploadBox.setVisibility(VISIBLE);
                statementImage.setVisibility(GONE);
                statementImage.setImageDrawable(null);
            }
        }
        notifyDataUpdated();
    }
}
