/*
 * Builds one stock row of the deposit form: an exchange spinner, a stock-code field, an on-hold
 * quantity field and a delete button. All of these write into a single info object owned by the
 * row. After each update, the row calls the abstract onInfoChanged, which the owner implements to
 * react to the change. The delete button detaches the row from its parent, and the parent reads
 * the data through getStockTransferDepositISIFragmentInfo.
 */
package app.deposit.isi;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.isi.StocksTransferDepositISIFragmentInfo;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import spinner.StringSpinnerAdapter;

import java.util.Arrays;

public abstract class StockItemView extends FrameLayout {
    /**
     * The same instance is passed to onInfoChanged and returned by the getter, so the owner always
     * sees the row's current values.
     */
    public final StocksTransferDepositISIFragmentInfo stockTransferInfo = new StocksTransferDepositISIFragmentInfo();
    /**
     * The adapter holds only "HKEX", so the spinner's initial selection of position 0 sets the
     * exchange to that value.
     */
    public final StringSpinnerAdapter exchangeAdapter = new StringSpinnerAdapter(Arrays.asList("HKEX"));
    public AppCompatEditText stockCodeField;
    public CurrencyTextView stockOnHoldField;

    public StockItemView(Context context) {
        this(context, null);
    }

    public StockItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain into this one. It inflates the row layout directly into this
     * FrameLayout before any lookups, because the lookups below depend on it.
     */
    public StockItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_stock_item, this);
        Spinner exchangeSpinner = (Spinner) findViewById(R.id.sp_exchange);
        stockCodeField = (AppCompatEditText) findViewById(R.id.et_stock_code);
        stockOnHoldField = (CurrencyTextView) findViewById(R.id.et_stock_onhold);
        stockOnHoldField.setMaxDecimal(0);

        exchangeSpinner.setAdapter(exchangeAdapter);
        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                stockTransferInfo.setExchange(exchangeAdapter.getItem(position));
                onInfoChanged(stockTransferInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        stockCodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The stock code is copied on every edit, and an empty field stores an empty
                // string.
                if (stockCodeField != null && stockCodeField.getText() != null) {
                    stockTransferInfo.setStockCode(stockCodeField.getText().toString());
                }
                onInfoChanged(stockTransferInfo);
            }
        });
        stockOnHoldField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Commas are removed before parsing, so "1,200" becomes 1200. Empty text, text
                // that is not an integer such as "12.5", or a value outside the int range all
                // store 0.
                int stockOnHold = 0;
                if (stockOnHoldField != null) {
                    CharSequence text = stockOnHoldField.getText();
                    if (text != null && !TextUtils.isEmpty(text)) {
                        try {
                            stockOnHold = Integer.parseInt(text.toString().replace(",", ""));
                        } catch (Exception ignore) {
                        }
                    }
                }
                stockTransferInfo.setStockOnHold(stockOnHold);
                onInfoChanged(stockTransferInfo);
            }
        });

        stockOnHoldField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // For done or unspecified actions, the row hides the keyboard, clears focus and
                // consumes the event; an exception, such as a null current activity, is swallowed.
                // Other actions return false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    try {
                        InputMethodManager imm = (InputMethodManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        v.clearFocus();
                    } catch (Exception e) {
                    }
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row removes itself only when its parent is a ViewGroup.
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(StockItemView.this);
                }
            }
        });
    }

    /**
     * Called after each field update, with the row's own info object.
     */
    public abstract void onInfoChanged(StocksTransferDepositISIFragmentInfo stockTransferInfo);

    public StocksTransferDepositISIFragmentInfo getStockTransferDepositISIFragmentInfo() {
        return stockTransferInfo;
    }
}
