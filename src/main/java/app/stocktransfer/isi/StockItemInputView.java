/*
 * A row widget for one stock in the withdrawal form: a product spinner and an on-hold quantity
 * field. Both write into one info object that the row owns and exposes through its getter. After
 * each change the row calls onInfoChanged, which the subclass fills in to react. Product selection
 * only works after setAdapter has been called. The delete button detaches the row from its parent.
 */
package app.stocktransfer.isi;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.Product;
import com.dorravio.android.talrotia.screen.stocks_transfer.withdrawal.isi.StocksTransferWithdrawISIFragmentInfo;
import com.talrotia.library.components.CurrencyTextView;

public abstract class StockItemInputView extends FrameLayout {
    private Spinner stockCodeSpinner;
    private CurrencyTextView onHoldQtyView;

    /**
     * One info object per row whose reference never changes, so a caller holding it from the
     * getter sees every later edit.
     */
    private final StocksTransferWithdrawISIFragmentInfo info = new StocksTransferWithdrawISIFragmentInfo();

    public StocksTransferWithdrawISIFragmentInfo getStocksTransferWithdrawISIFragmentInfo() {
        return info;
    }

    /**
     * A row is valid only with a non-empty product ID and a quantity above zero; the placeholder
     * spinner entry stores "" and 0, so it fails here.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(info.getProductID()) && info.getQty() > 0;
    }

    /**
     * Called after each quantity edit and each spinner selection, with this row's info object.
     */
    abstract void onInfoChanged(StocksTransferWithdrawISIFragmentInfo info);

    public StockItemInputView(@NonNull Context context) {
        this(context, null);
    }

    public StockItemInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockItemInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children to the FrameLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.com_talrotia_stock_transfer_withdraw_stock_item_input, this);
        stockCodeSpinner = findViewById(R.id.sp_stock_code);
        onHoldQtyView = findViewById(R.id.et_stock_onhold);
        onHoldQtyView.setMaxDecimal(0);
        onHoldQtyView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int qty = 0;
                try {
                    // Commas are stripped before parsing, so "1,200" gives 1200; anything that
                    // cannot be parsed, or falls outside int range, leaves qty at 0 and the row
                    // then fails isValid.
                    qty = s == null ? 0 : Integer.parseInt(s.toString().replace(",", ""));
                } catch (Exception ignore) {
                    // unparsable input counts as 0
                }
                synchronized (info) {
                    info.setQty(qty);
                }
                onInfoChanged(info);
            }
        });
        findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row removes itself only when its parent is a ViewGroup; otherwise the click
                // does nothing.
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(StockItemInputView.this);
                }
            }
        });
    }

    public void setAdapter(final StocksTransferWithdrawISIFragment.ProductAdapter adapter) {
        stockCodeSpinner.setAdapter(adapter);
        stockCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the adapter's placeholder, for which getItem returns null, so
                // choosing it takes the else branch and clears the row.
                Product product = adapter.getItem(position);
                if (product != null) {
                    info.setProductID(product.getProductId());
                    info.setQty(product.getQty());
                    // Setting the text also fires the quantity watcher, which parses the same
                    // number back into info and calls onInfoChanged a second time.
                    onHoldQtyView.setText(String.valueOf(product.getQty()));
                } else {
                    info.setProductID("");
                    info.setQty(0);
                    onHoldQtyView.setText(String.valueOf(0));
                }
                onInfoChanged(info);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // ignore.
            }
        });
    }
}
