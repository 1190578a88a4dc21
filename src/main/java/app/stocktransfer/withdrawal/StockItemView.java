/*
 * A single editable row for a physical stock withdrawal: it inflates its own layout, lets the user
 * pick a product from a spinner, and reads a paper count and a quantity from two number fields.
 * All of this goes into one info object, and the product of the two numbers is shown as the
 * on-hold figure. Each change calls the abstract onInfoChanged so that the owner can re-check its
 * form: an edit to either field, a product selection, a delete, and the constructor itself.
 * isValid reports whether the row is complete, and a product is only recorded after setAdapter has
 * wired the spinner.
 */
package app.stocktransfer.withdrawal;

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

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.Product;
import com.dorravio.android.talrotia.screen.stocks_transfer.withdrawal.phy.StocksTransferWithdrawPhyFragmentInfo;
import com.talrotia.library.components.CurrencyTextView;

import java.util.Locale;

public abstract class StockItemView extends FrameLayout {

    /**
     * Each row owns exactly one info object. The owner reads it through
     * getStocksTransferWithdrawPhyInfo, so the values written here are the ones that get
     * submitted.
     */
    private final StocksTransferWithdrawPhyFragmentInfo stockInfo = new StocksTransferWithdrawPhyFragmentInfo();

    /**
     * This one watcher is attached to both the paper-number field and the quantity field, so an
     * edit to either field re-reads both.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            int paperNumber = 0;
            if (paperNumView != null && paperNumView.getText() != null) {
                try {
                    // Commas are stripped first so that grouped text such as "1,200" parses as
                    // 1200. Empty text or a value too large for an int fails to parse and leaves
                    // the number at 0.
                    paperNumber = Integer.parseInt(paperNumView.getText().toString().replace(",", ""));
                } catch (Exception e) {
                }
            }

            int qty = 0;
            if (qtyView != null) {
                try {
                    qty = Integer.parseInt(qtyView.getText().toString().replace(",", ""));
                } catch (Exception e) {
                }
            }

            // Both values are written on every edit, so the info always mirrors what the two
            // fields currently show.
            stockInfo.setNumberOfPaper(paperNumber);
            stockInfo.setQty(qty);

            // This runs later on the view's message queue, not inside the text-change callback.
            post(new Runnable() {
                @Override
                public void run() {
                    float onHold = 0;
                    synchronized (stockInfo) {
                        // For example, 3 papers with a quantity of 500 gives 1500, which "%.0f"
                        // shows as "1500" with no decimals.
                        onHold = stockInfo.getNumberOfPaper() * stockInfo.getQty();
                    }

                    if (onholdView != null) {
                        onholdView.setText(String.format(Locale.getDefault(), "%.0f", onHold));
                    }

                    onInfoChanged(stockInfo);
                }
            });
        }
    };

    private Spinner branchSpinner;
    private CurrencyTextView paperNumView;
    private CurrencyTextView qtyView;
    private CurrencyTextView onholdView;

    public StockItemView(final Context context) {
        this(context, null);
    }

    public StockItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every layout id looked up here must exist in the inflated row layout, because the calls
     * below use the results without null checks.
     */
    public StockItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.com_talrotia_stock_transfer_phy_stock_item, this);

        branchSpinner = findViewById(R.id.sp_stock_code);
        paperNumView = findViewById(R.id.et_paper_num);
        qtyView = findViewById(R.id.et_num);
        onholdView = findViewById(R.id.et_stock_onhold);

        // Zero decimals keeps all three fields whole, which matches the integer parsing in the
        // watcher.
        paperNumView.setMaxDecimal(0);
        qtyView.setMaxDecimal(0);
        onholdView.setMaxDecimal(0);

        paperNumView.addTextChangedListener(textWatcher);
        qtyView.addTextChangedListener(textWatcher);

        findViewById(R.id.delete_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The row detaches itself from whatever ViewGroup holds it, then notifies so the
                // owner re-validates against the rows that remain.
                final ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(StockItemView.this);
                }
                onInfoChanged(stockInfo);
            }
        });

        // This is called from the constructor, so a subclass override runs before that subclass's
        // own fields are initialised.
        onInfoChanged(stockInfo);
    }

    /**
     * Returns the live info object itself, so any later edits to the row show up in it.
     */
    public StocksTransferWithdrawPhyFragmentInfo getStocksTransferWithdrawPhyInfo() {
        return stockInfo;
    }

    abstract void onInfoChanged(final StocksTransferWithdrawPhyFragmentInfo info);

    /**
     * A parse failure leaves qty or paper count at 0, which makes the row invalid, as does an
     * empty product id.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(stockInfo.getProductID()) && stockInfo.getQty() > 0 && stockInfo.getNumberOfPaper() > 0;
    }

    public void setAdapter(final StockWithdrawPhyFragment.ProductAdapter adapter) {
        branchSpinner.setAdapter(adapter);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 is the adapter's placeholder and yields null. That clears the product
                // id to "", so isValid then returns false.
                final Product product = adapter.getItem(position);
                if (product != null) {
                    stockInfo.setProductID(product.getProductId());
                } else {
                    stockInfo.setProductID("");
                }
                onInfoChanged(stockInfo);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
    }
}
