/*
 * A FrameLayout that inflates a summary layout into itself and fills the stockList_ll container
 * with one ProductItemView per product. Each row inflates its own item layout and shows the
 * product ID and a comma-grouped quantity. Rows are only ever appended.
 */
package com.dorravio.android.talrotia.screen.stocks_transfer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.stocks_transfer.model.Product;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class StockSummary extends FrameLayout {
    private LinearLayoutCompat stockListLayout;

    public StockSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StockSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with AuxiliaryUtil.getGlobalContext() rather than the view's own context, and
        // attaches the result directly to this view.
        View v = LayoutInflater.from(AuxiliaryUtil.getGlobalContext()).inflate(R.layout.stock_summary_layout, this);
        stockListLayout = v.findViewById(R.id.stockList_ll);
    }

    /**
     * Adds a row for each product to the stock list.
     * @param product products to show
     */
    public void update(List<Product> product){
        Context context = this.getContext();
        // Nothing removes existing children, so each call appends more rows. Calling update twice
        // with the same list shows every product twice. A null list throws NullPointerException at
        // the loop.
        if(stockListLayout!= null && context !=null){
            for(Product p : product){
                stockListLayout.addView(new ProductItemView(context,p));
            }
        }
    }

    private static class ProductItemView extends FrameLayout{

        private AppCompatTextView stockCodeView;
        private AppCompatTextView onHoldView;
        /**
         * The pattern "#,###,###" uses a grouping size of 3, so 1234567 formats as "1,234,567"
         * with the default locale's grouping separator. Any fraction is dropped by rounding.
         */
        private final NumberFormat quantityFormat= new DecimalFormat("#,###,###");

        ProductItemView(Context context){
            super(context);
            View v = LayoutInflater.from(AuxiliaryUtil.getGlobalContext()).inflate(R.layout.com_talrotia_stock_transfer_withdraw_stock_item,this);
            stockCodeView = v.findViewById(R.id.stock_code);
            onHoldView = v.findViewById(R.id.stock_onhold);
        }

        /**
         * Missing views are skipped silently, but product itself must be non-null.
         */
        void bind(Product product){
            if(stockCodeView != null){
                stockCodeView.setText(product.getProductId());
            }
            if(onHoldView != null){
                onHoldView.setText(quantityFormat.format(product.getQty()));
            }
        }

        /**
         * Inflates the row through the other constructor, then immediately fills it from
         * productDetail.
         */
        ProductItemView(Context context,Product productDetail){
            this(context);
            bind(productDetail);
        }
    }
}
