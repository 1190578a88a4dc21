/*
 * Binds rows of a horizontally scrolling quote list: each row's code comes from the inherited
 * codeList, its QuoteData is looked up in dataMap, and its columns are filled according to the
 * mode given to the constructor. getView inflates and configures a row once, attaching its scroll
 * view to the shared observer so it starts at the current horizontal offset, then rebinds text,
 * colours and status labels on every call. setItemWidth sizes the scroll columns from the
 * inherited itemWidth and paddingRight. One click listener serves all rows by reading the code
 * that the last bind stored in the row's holder.
 */
package quabetec.us;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import app.futures.cache.MarketDataCache;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;

import java.util.Map;

import app.quote2.QuoteData;
import watchlist.HeaderScrollAdapter;

public class QuabetecUsAdapter extends HeaderScrollAdapter {

    private final Context context;
    /**
     * Chooses both column visibility and which quote values fill which field: 0 fills field2 to
     * field16, 1 and 2 fill field2 to field14, and any other value fills field2 to field9. It is
     * assigned only in the constructor.
     */
    private int mode = 0;

    /**
     * The map goes to HeaderScrollAdapter; mode is stored once and read on every getView.
     */
    public QuabetecUsAdapter(Context context, int mode, Map<String, Object> map) {
        super(map);
        this.context = context;this.mode = mode;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        QuabetecUsViewHolder vh;
        // All per-row setup, including column visibility for the mode, happens only for a new
        // view; recycled views reuse the holder from the tag and keep that setup.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_quabetec_us_item_layout, parent, false);
            vh = new QuabetecUsViewHolder();
            vh.arrowImg = view.findViewById(R.id.arrow_img);
            CommonUtils.reSizeView(vh.arrowImg, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
            // The fixed stock column is sized from the inherited fixedWidth.
            CommonUtils.reSizeView(view.findViewById(R.id.stock_ll), fixedWidth, 0);
            vh.code = view.findViewById(R.id.code);
            vh.name = view.findViewById(R.id.name);
            CommonUtils.setTextSize(vh.name, 16);
            vh.mthHighLow = view.findViewById(R.id.mth_high_low);
            vh.remind = view.findViewById(R.id.remind);
            vh.suspend = view.findViewById(R.id.suspend);
            vh.vcm = view.findViewById(R.id.vcm);
            vh.finStatus = view.findViewById(R.id.fin_status);
            vh.scrollField = view.findViewById(R.id.scroll_field);
            // The row's scroll view is attached to the shared observer, whose getScrollX supplies
            // the offset used just below.
            vh.scrollField.setScrollViewObserver(observer);
            final QuabetecUsViewHolder holder = vh;
            // After the first layout pass the row is scrolled once to the observer's current
            // offset, so a newly inflated row starts at the same horizontal position as rows
            // already shown; the layoutFinished flag and the listener removal stop this from
            // repeating on later layouts.
            vh.scrollField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!holder.isLayoutFinish()) {
                        holder.setLayoutFinish(true);
                        holder.scrollField.scrollTo(observer.getScrollX(), 0);
                        holder.scrollField.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            vh.field4 = view.findViewById(R.id.field4);
            vh.field2 = view.findViewById(R.id.field2);
            vh.field3 = view.findViewById(R.id.field3);
            vh.field5 = view.findViewById(R.id.field5);
            vh.field6 = view.findViewById(R.id.field6);
            vh.field7 = view.findViewById(R.id.field7);
            vh.field8 = view.findViewById(R.id.field8);
            vh.field9 = view.findViewById(R.id.field9);
            vh.field10 = view.findViewById(R.id.field10);
            vh.field11 = view.findViewById(R.id.field11);
            vh.field12 = view.findViewById(R.id.field12);
            vh.field13 = view.findViewById(R.id.field13);
            vh.field14 = view.findViewById(R.id.field14);
            vh.field15 = view.findViewById(R.id.field15);
            vh.field16 = view.findViewById(R.id.field16);
            vh.field17 = view.findViewById(R.id.field17);
            // Mode 3 hides field10 to field17 and keeps the fixed 16 text size on the name; every
            // other mode shows field10 to field14 and switches the name to uniform auto-size from
            // 1 to 16 dip in steps of 1.
            if (mode == 3) {
                vh.field10.setVisibility(View.GONE);
                vh.field11.setVisibility(View.GONE);
                vh.field12.setVisibility(View.GONE);
                vh.field13.setVisibility(View.GONE);
                vh.field14.setVisibility(View.GONE);
                vh.field15.setVisibility(View.GONE);
                vh.field16.setVisibility(View.GONE);
                vh.field17.setVisibility(View.GONE);
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(vh.name, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(vh.name,1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
                vh.field10.setVisibility(View.VISIBLE);
                vh.field11.setVisibility(View.VISIBLE);
                vh.field12.setVisibility(View.VISIBLE);
                vh.field13.setVisibility(View.VISIBLE);
                vh.field14.setVisibility(View.VISIBLE);
                // Mode 0 shows field15 and field16, modes 1 and 2 hide them, and both hide
                // field17; any other mode leaves these three as inflated.
                if (mode == 0) {
                    vh.field15.setVisibility(View.VISIBLE);
                    vh.field16.setVisibility(View.VISIBLE);
                    vh.field17.setVisibility(View.GONE);
                } else if (mode == 1 || mode == 2) {
                    vh.field15.setVisibility(View.GONE);
                    vh.field16.setVisibility(View.GONE);
                    vh.field17.setVisibility(View.GONE);
                }
            }
            // A positive paddingRight adds right padding to the scroll content, the container
            // whose children setItemWidth sizes next.
            if (paddingRight > 0) {
                vh.scrollField.getChildAt(0).setPadding(0, 0, paddingRight, 0);
            }
            setItemWidth(vh.scrollField);

            // One listener is set once per row; it finds the stock through the tag set on the next
            // line, so nothing has to change on rebind.
            view.setOnClickListener(rowClickListener);
            view.setTag(vh);
        } else {
            vh = (QuabetecUsViewHolder) view.getTag();
        }

        // index must be within codeList. stockCode is refreshed on every bind for the click handler.
        String code = codeList.get(index);
        vh.stockCode = code;
        QuoteData quote = null;

        // If there is no quote for the code, the recycled row is cleared of its previous content.
        if (dataMap.get(code) != null) {
            quote = (QuoteData) dataMap.get(code);
        }
        if (quote != null) {
            // The VCM, high/low, suspend and reminder labels are set from the quote first, and
            // checkLabels is called on all five labels after the mode-specific fields are filled.
            StockViewHelper.checkVCM(vh.vcm, quote.getVcmIndicator(), false);
            StockViewHelper.checkMth52HighLow(quote, vh.mthHighLow, false);
            StockViewHelper.checkSuspend(quote.getSuspend(), vh.suspend);
            // The reminder uses the event text that QuoteUtils.getEventHK builds from the quote's
            // event and hk_ip_date.
            StockViewHelper.checkReminder(true, QuoteUtils.getEventHK(quote.getEvent(),quote.getHk_ip_date()), vh.remind, true);

            vh.code.setText(QuoteUtils.formatCodeByRealCode(quote.getCode()));
            vh.name.setText(quote.getName());
            CommonUtils.reSizeView(vh.arrowImg, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
            // Colour and arrow follow the quote's change: index 0 is the text colour for field4,
            // field5 and field6, index 1 the arrow drawable and index 2 its visibility. A null
            // result leaves a recycled row's previous colours and arrow.
            Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quote.getChg());
            // The inherited headerData is overwritten on every bind, so it holds the colour array,
            // possibly null, of whichever row was bound last.
            headerData = colorArrow;
            if (colorArrow != null) {
                vh.field4.setTextColor((Integer) colorArrow[0]);
                vh.field5.setTextColor((Integer) colorArrow[0]);
                vh.field6.setTextColor((Integer) colorArrow[0]);
                vh.arrowImg.setImageDrawable((Drawable) colorArrow[1]);
                vh.arrowImg.setVisibility((Integer) colorArrow[2]);
            }

            // Mode 0 shows the nominal through getNominalText with the previous close and places
            // bid and ask in field9 and field10, so its values run on to field16.
            if (mode == 0) {
                vh.field4.setText(QuoteUtils.getNominalText(quote.getNominal(), quote.getPrvClose()));
                vh.field2.setText(quote.getMargin_ratio());
                vh.field3.setText(quote.getDeposit_ratio());
                vh.field5.setText(quote.getChgPercent());
                vh.field6.setText(quote.getChg());
                vh.field7.setText(quote.getVolume());
                vh.field8.setText(quote.getTurnover());
                vh.field9.setText(quote.getBid());
                vh.field10.setText(quote.getAsk());
                vh.field11.setText(quote.getVwap());
                vh.field12.setText(quote.getPeRatio());
                vh.field13.setText(quote.getFluc());
                vh.field14.setText(quote.getMktCap());
                vh.field15.setText(quote.getVolume_ratio());
                vh.field16.setText(quote.getSpcl_order());
            } else if (mode == 1 || mode == 2) {
                    vh.field4.setText(quote.getNominal());
                    vh.field2.setText(quote.getMargin_ratio());
                    vh.field3.setText(quote.getDeposit_ratio());
                    vh.field5.setText(quote.getChgPercent());
                    vh.field6.setText(quote.getChg());
                    vh.field7.setText(quote.getVolume());
                    vh.field8.setText(quote.getTurnover());
                    vh.field9.setText(quote.getVwap());
                    vh.field10.setText(quote.getPeRatio());
                    vh.field11.setText(quote.getMktCap());
                    vh.field12.setText(quote.getTurnover_rate());
                    vh.field13.setText(quote.getVolume_ratio());
                    vh.field14.setText(quote.getSpcl_order());
            } else {
                vh.code.setText(MarketDataCache.getUSIBCode(quote.getCode()));
                vh.field4.setText(QuoteUtils.getNominalText(quote.getNominal(), quote.getPrvClose()));

                StockViewHelper.checkFinStatus(vh.finStatus, quote.getFin_status(), false);
                vh.field2.setText(quote.getMargin_ratio());
                vh.field3.setText(quote.getDeposit_ratio());
                vh.field5.setText(quote.getChgPercent());
                vh.field6.setText(quote.getChg());
                vh.field7.setText(quote.getVolume());
                vh.field8.setText(quote.getPeRatio());
                vh.field9.setText(quote.getMktCap());
            }
            StockViewHelper.checkLabels(vh.suspend, vh.mthHighLow, vh.remind, vh.vcm, vh.finStatus);
        } else {
            // With no quote the row is blanked: code, name and field2 to field16 are emptied and
            // the arrow, VCM, high/low, suspend and remind labels are hidden, while finStatus and
            // field17 are left unchanged.
            vh.code.setText("");
            vh.name.setText("");
            vh.arrowImg.setVisibility(View.INVISIBLE);
            vh.vcm.setVisibility(View.GONE);
            vh.mthHighLow.setVisibility(View.GONE);
            vh.suspend.setVisibility(View.GONE);
            vh.remind.setVisibility(View.GONE);
            TransTextView[] fields = {vh.field2, vh.field3, vh.field4, vh.field5, vh.field6, vh.field7, vh.field8,
                    vh.field9, vh.field10, vh.field11, vh.field12, vh.field13, vh.field14, vh.field15, vh.field16};
            for (TransTextView field : fields) {
                field.setText("");
            }
        }
        return view;
    }


    @Override
    protected void setItemWidth(MyHScrollView scrollView) {
        ViewGroup container = (ViewGroup) scrollView.getChildAt(0);

        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            int viewWidth;
            if (R.id.placeholder == view.getId()) {
                viewWidth = this.paddingRight;
                view.getLayoutParams().width = viewWidth;
            } else if (this.itemWidth > 0) {
                viewWidth = this.itemWidth;
                view.getLayoutParams().width = viewWidth;
            }
        }
    }

    /**
     * Per-row cache of child views plus the code bound last; stockCode is what the click listener
     * reads, and layoutFinished records that the one-time scroll alignment has run.
     */
    class QuabetecUsViewHolder {

        TextView name;
        String stockCode;
        TransTextView code;
        TransTextView field4;
        TransTextView remind;
        TransTextView suspend;
        TransTextView vcm;
        TransTextView finStatus;
        TransTextView field2;
        TransTextView field3;
        TransTextView field5;
        TransTextView field6;
        TransTextView field7;
        TransTextView field8;
        TransTextView field9;
        TransTextView field10;
        TransTextView field11;
        TransTextView field12;
        TransTextView field13;
        TransTextView field14;
        TransTextView field15;
        TransTextView field16;
        TransTextView field17;
        ImageView arrowImg;

        LinearLayout mthHighLow;
        MyHScrollView scrollField;
        private boolean layoutFinished;

        public boolean isLayoutFinish() {
            return layoutFinished;
        }

        public void setLayoutFinish(boolean layoutFinished) {
            this.layoutFinished = layoutFinished;
        }
    }

    /**
     * Reads the clicked row's holder from its tag; when stockCode is non-empty it passes the whole
     * codeList and that code to QuoteUtils.InitQuoteData and then calls
     * StockViewHelper.startCommonAct(1), otherwise the click does nothing.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuabetecUsViewHolder temp = (QuabetecUsViewHolder) v.getTag();
            if (!TextUtils.isEmpty(temp.stockCode)) {
                QuoteUtils.InitQuoteData(codeList, temp.stockCode);
                StockViewHelper.startCommonAct(1);
            }
        }
    };

}
