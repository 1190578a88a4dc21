/*
 * Provides one editable stock row for the deposit list: an exchange spinner whose only option is
 * "HKEX", a stock code input and a whole-number holding input. Each edit writes into the row's own
 * StocksTransferDepositISIFragmentInfo and then calls the abstract onStockInfoChanged, which the
 * hosting code implements to revalidate. The getter returns that same instance, so the host always
 * reads the row's current values. The delete button removes the row from its parent view.
 */
package app.stocktransfer.isi2;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import app.ui.spinner2.SpinnerItemAdapter;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.isi.StocksTransferDepositISIFragmentInfo;
import com.talrotia.library.components.CurrencyTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.Arrays;

public abstract class StockItemView extends FrameLayout {

    /**
     * Each row owns its info object and updates it in place. The host reads this object through
     * the getter, both to validate the row and to build the request.
     */
    private final StocksTransferDepositISIFragmentInfo stockInfo = new StocksTransferDepositISIFragmentInfo();
    private AppCompatEditText codeInput;
    private CurrencyTextView holdingInput;
    /**
     * A single-item list, so "HKEX" is the only exchange a row can hold.
     */
    private final SpinnerItemAdapter exchangeAdapter = new SpinnerItemAdapter(Arrays.asList("HKEX"));

    /**
     * Both shorter constructors chain down to the three-argument one, so inflation and listener
     * setup happen in one place.
     */
    public StockItemView(@NonNull Context context) {
        this(context, null);
    }

    public StocksTransferDepositISIFragmentInfo getStockTransferDepositISIFragmentInfo() {
        return stockInfo;
    }

    public StockItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children directly to the FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_stock_item, this);
        Spinner exchangeSpinner = findViewById(R.id.sp_exchange);
        codeInput = findViewById(R.id.et_stock_code);
        holdingInput = findViewById(R.id.et_stock_onhold);
        holdingInput.setMaxDecimal(0);

        exchangeSpinner.setAdapter(exchangeAdapter);
        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android spinners normally report their initial selection once laid out, which
                // fills in the exchange without any user action.
                stockInfo.setExchange(exchangeAdapter.getItem(position));
                onStockInfoChanged(stockInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeInput != null) {
                    if (codeInput.getText() != null) {
                        // The code is stored exactly as typed, with no trimming.
                        stockInfo.setStockCode(codeInput.getText().toString());
                    }
                }
                onStockInfoChanged(stockInfo);
            }
        });
        holdingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Commas are stripped before parsing, so "12,500" becomes 12500. Empty text, or
                // text that Integer.parseInt rejects such as "12.5", stores 0.
                int value = 0;
                if (holdingInput != null) {
                    CharSequence text = holdingInput.getText();
                    if (text != null && !TextUtils.isEmpty(text)) {
                        try {
                            value = Integer.parseInt(text.toString().replace(",", ""));
                        } catch (Exception ignored) {
                        }
                    }
                }
                stockInfo.setStockOnHold(value);
                onStockInfoChanged(stockInfo);
            }
        });
        holdingInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and IME_NULL, which covers the Enter key, hide the keyboard and clear
                // focus. The action is consumed even if hiding throws, for example when there is
                // no current activity.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    try {
                        InputMethodManager imm = (InputMethodManager) AuxiliaryUtil.getCurActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        v.clearFocus();
                    } catch (Exception ignored) {
                    }
                    return true;
                }

                return false;
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row removes itself only when its parent is a ViewGroup.
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(StockItemView.this);
                }
            }
        });
    }

    /**
     * Called after each change to the exchange, code or holding, with this row's own info object.
     */
    abstract void onStockInfoChanged(StocksTransferDepositISIFragmentInfo info);
}
