/*
 * Binds a fixed grid of three index tiles, each showing the quote that a shared code-to-quote map
 * holds for the code at the same position in codeList. Tiles with no code or no quote are blanked
 * and painted with the unchanged color. With futures enabled, a tap on the third tile opens the
 * futures screen. Any other tap stores the code list and the tapped code in QuoteDataUtils and
 * then opens the index screen. setList swaps the codes in place and redraws.
 */
package app.belrotor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.market.global.QuoteDataUtils;
import watchlist.BaseListAdapter;
import quote.QuoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BelroTorAdapter extends BaseListAdapter {
    public final Context context;
    public int upColor = AuxiliaryUtil.getColor(R.color.hk_index_red_bg);
    public int downColor = AuxiliaryUtil.getColor(R.color.hk_index_green_bg);
    public int unchangedColor = AuxiliaryUtil.getColor(R.color.hk_index_unchange_bg);
    public boolean futuresEnabled;
    public HashMap<String, QuoteItem> quotesByCode;

    public BelroTorAdapter(Context context, boolean futuresEnabled, HashMap<String, QuoteItem> quotesByCode, List<String> items) {
        this.context = context;
        this.futuresEnabled = futuresEnabled;
        this.quotesByCode = quotesByCode;
        // The adapter keeps its own copy, so later changes to the caller's list are not seen here;
        // setList clears and refills this copy.
        this.codeList = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        // Always three tiles, whatever the size of codeList.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BelroTorViewHolder viewHolder;
        if (null != convertView) {
            viewHolder = (BelroTorViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_hk_index_item, parent, false);
            viewHolder = new BelroTorViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        QuoteItem item = null;

        // A tile past the end of codeList gets no quote: with two codes, the third tile is
        // blanked.
        if (codeList != null && codeList.size() > position)
            item = quotesByCode.get(codeList.get(position));

        if (item != null) {
            viewHolder.nameText.setText(item.getName());
            viewHolder.nominalText.setText(item.getNominal());
            viewHolder.chgText.setText(item.getChange());
            viewHolder.chgPerText.setText(item.getPerChg());
            convertView.setBackgroundColor(StockViewHelper.getUpDownColor(item.getChange(), upColor, downColor, unchangedColor));
        } else {
            // Recycled views still hold the previous tile's text, so every field is cleared here
            // and not just left alone.
            viewHolder.nameText.setText("");
            viewHolder.nominalText.setText("");
            viewHolder.chgText.setText("");
            viewHolder.chgPerText.setText("");
            convertView.setBackgroundColor(unchangedColor);
        }
        // The listener is set again on every bind so that it captures this tile's position and not
        // the one the recycled view last showed.
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With futures enabled the third tile is the futures entry; it opens screen 11
                // without looking at codeList.
                if (futuresEnabled && position == 2) {
                    StockViewHelper.menuTitle = CommonUtils.getString(R.string.com_talrotia_menu_futures);
                    CommonUtils.selectedTabIndex = 0;
                    StockViewHelper.startCommonAct(11);
                    return;
                }
                if (codeList == null || codeList.size() <= position)
                    return;
                String code = codeList.get(position);
                // With futures enabled the last code is left out of the list handed on, e.g. [A,
                // B, F] becomes [A, B]; the subList view is copied before it is passed.
                List<String> subList = futuresEnabled ? codeList.subList(0, codeList.size() - 1) : codeList;
                QuoteDataUtils.initIndexData(new ArrayList<>(subList), code);
                StockViewHelper.startCommonAct(7);
            }
        });
        return convertView;
    }

    @Override
    public void setList(List<String> codes) {
        codeList.clear();
        // A null list leaves codeList empty, so all three tiles are drawn blank.
        if (codes != null)
            codeList.addAll(codes);
        notifyDataSetChanged();
    }
}
