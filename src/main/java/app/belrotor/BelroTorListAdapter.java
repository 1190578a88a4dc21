/*
 * Shows index rows for the codes in codeList, filling each row's texts and background from the
 * quote mapped to its code. A tap on a row does one of two things. When futures are enabled, a tap
 * on the third row opens screen 11 under the futures menu title. Any other tap hands the code list
 * and the tapped code to QuoteDataUtils.initIndexData and opens screen 7.
 */
package app.belrotor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.market.global.QuoteDataUtils;
import app.market.model.IndexQuote;
import watchlist.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for HK index list
 */
public class BelroTorListAdapter extends BaseListAdapter {

    /**
     * Row backgrounds for up, down and flat changes, read once when the adapter is built.
     */
    int upBgColor = AuxiliaryUtil.getColor(R.color.hk_index_red_bg);
    int downBgColor = AuxiliaryUtil.getColor(R.color.hk_index_green_bg);
    int flatBgColor = AuxiliaryUtil.getColor(R.color.hk_index_unchange_bg);
    private final Context context;
    private boolean futuresEnabled;
    private HashMap<String, IndexQuote> quoteMap;

    /**
     * codes is copied, so setList clearing codeList leaves the caller's list intact. quoteMap is
     * kept by reference, so later changes to it show on the next redraw.
     */
    public BelroTorListAdapter(Context context, boolean futuresEnabled, HashMap<String, IndexQuote> quoteMap, List<String> codes) {
        this.context = context;
        this.futuresEnabled = futuresEnabled;
        this.quoteMap = quoteMap;
        codeList = new ArrayList<>(codes);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BelroTorItemHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_index_item, viewGroup, false);
            holder = new BelroTorItemHolder(view);
            view.setTag(holder);
        } else {
            holder = (BelroTorItemHolder) view.getTag();
        }
        final IndexQuote quote;
        // A position past codeList, or a code with no quote, leaves the recycled row's texts and
        // background as they were.
        if (codeList != null && codeList.size() > position) {
            quote = quoteMap.get(codeList.get(position));
        } else {
            quote = null;
        }
        if (quote != null) {
            holder.nameText.setText(quote.getName());
            holder.nominalText.setText(quote.getNominal());
            holder.chgText.setText(quote.getChange());
            holder.chgPerText.setText(quote.getPerChg());
            // getUpDownColor receives the change text and the three backgrounds and returns the
            // one painted on the row.
            view.setBackgroundColor(StockViewHelper.getUpDownColor(quote.getChange(), upBgColor, downBgColor, flatBgColor));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // opens the futures screen
                if (futuresEnabled && position == 2) {
                    StockViewHelper.commonActTitle = CommonUtils.getString(R.string.com_talrotia_menu_futures);
                    CommonUtils.defaultIndex = 0;
                    StockViewHelper.startCommonAct(11);
                } else {
                    // Example with futures enabled and codeList [A, B, C]: tapping row 0 passes
                    // [A, B] and A, so the last code is left out. Row 2 never reaches this branch.
                    String clickCode = codeList.get(position);
                    List<String> codes;
                    if (futuresEnabled) // leave out the last code when the futures entry is shown
                        codes = codeList.subList(0, codeList.size() - 1);
                    else
                        codes = codeList;
                    QuoteDataUtils.initIndexData(new ArrayList<>(codes), clickCode);
                    StockViewHelper.startCommonAct(7);
                }
            }
        });
        return view;
    }

    @Override
    public int getCount() {
        // Always three rows, whatever the size of codeList.
        return 3;
    }

    @Override
    public void setList(List<String> codes) {
        // A null list empties the adapter, and the redraw follows either way.
        codeList.clear();
        if (codes != null)
            codeList.addAll(codes);
        notifyDataSetChanged();
    }
}
