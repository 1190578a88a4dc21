/*
 * Binds listing rows held as maps of named values to list items showing code, name, prices, date,
 * rates and colour-coded changes. setList copies the given rows, builds a parallel list of
 * normalised codes in the same order, and posts the replacement of both lists plus the change
 * notification to the main looper. getCount and getView therefore read lists that this class
 * changes only on the main thread. A row click hands the listener the row's displayed code
 * together with the adapter's code list.
 */
package calendar.ipo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IpoListedMapAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Static, so every instance of this adapter posts through one handler bound to the main
     * looper.
     */
    private static final  Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Within this class both lists change only in the runnable posted by setList, which keeps rows
     * and codes the same length and order.
     */
    private final  ArrayList<Map<String, Object>> rows=new ArrayList<>();
    private final  ArrayList<String> codes=new ArrayList<>();
    private final  MapItemClickListener clickListener;

    public IpoListedMapAdapter(Context context, MapItemClickListener listener) {
        this.context = context;this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        // Views are inflated and cached only when no recycled view is supplied; every field is
        // rebound on each call so a recycled row shows the current map.
        IpoListedViewHolder vh;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_calendar_ipo_listed_item, parent, false);
            vh = new IpoListedViewHolder();
            vh.code = view.findViewById(R.id.code);
            vh.name = view.findViewById(R.id.name);
            vh.nominal = view.findViewById(R.id.nominal);
            vh.mktPrice = view.findViewById(R.id.mktprice);
            vh.openPrice = view.findViewById(R.id.open_price);
            vh.upDown = view.findViewById(R.id.updown);
            vh.preChg = view.findViewById(R.id.preChg);
            vh.date = view.findViewById(R.id.date);
            vh.subRate = view.findViewById(R.id.subrate);
            vh.lotSuccess =  view.findViewById(R.id.lotsuccess);

            vh.arrow = view.findViewById(R.id.arrow);
            vh.imgArrow = view.findViewById(R.id.img_arrow);
            view.setTag(vh);
        }

        vh = (IpoListedViewHolder) view.getTag();


        Map<String, Object> row = rows.get(index);
        // String.valueOf shows a missing code as the text "null" instead of failing; the displayed
        // code is the raw value, not the normalised one kept in codes.
        String code = ""+String.valueOf(row.get("code"));

        vh.arrow.setVisibility(View.VISIBLE);
        vh.code.setText(code);

        // checkLan(2) prefers nameeng and falls back to namechi when it is empty; any other
        // setting prefers namechi and falls back to nameeng.
        if(SettingLibHelper.checkLan(2)){
            vh.name.setText(StringUtil.isEmpty((String)row.get("nameeng"))?(String)row.get("namechi"):(String)row.get("nameeng"));
        }else {
            vh.name.setText(StringUtil.isEmpty((String)row.get("namechi"))?(String)row.get("nameeng"):(String)row.get("namechi"));
        }
        // Concatenating with an empty string shows a missing value as "null" rather than throwing.
        vh.nominal.setText(""+row.get("nominal"));
        vh.mktPrice.setText(""+row.get("listprice"));
        vh.openPrice.setText(""+row.get("openlistdate"));
        // listdate must be present because toString is called on it directly; each slash becomes a
        // dash.
        vh.date.setText(row.get("listdate").toString().replaceAll("/","-"));
        vh.subRate.setText(""+row.get("oversubscribtionrate"));
        vh.lotSuccess.setText(""+row.get("onelotsuccessrate"));

        // the arrow colour uses the unformatted change, the text shows the formatted one
        String preChg="",preChgText,updown="";
        // For "1.25%", preChg becomes "1.25" and is passed to formatChgPer with 2 and the flags
        // shown. Any exception, such as a missing changepct, leaves the text empty while preChg
        // keeps whatever was assigned before the failure.
        try {
            preChg = row.get("changepct").toString().replace("%", "");
            preChgText = StringUtil.formatChgPer(preChg, 2, true, false);
        } catch (Exception e) {
            e.printStackTrace();
            preChgText = "";
        }

        try {
            // Only the formatted accchg is kept, and that formatted text is also what the up/down
            // colour lookup receives; on failure updown stays empty.
            updown = StringUtil.formatChgPer(row.get("accchg").toString().replace("%", ""), 2, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }



        vh.preChg.setText(preChgText);
        vh.upDown.setText(updown);
        // Per the casts below, index 0 is the text colour, index 1 the arrow drawable and index 2
        // its visibility; a null array leaves the previous styling of a recycled row in place.
        Object[] preChgColorArrow = StockViewHelper.getCurrentColorArrowInt(context, preChg);
        Object[] upDownColorArrow = StockViewHelper.getCurrentColorArrowInt(context, updown);
        if (preChgColorArrow != null) {
            vh.nominal.setTextColor((Integer) preChgColorArrow[0]);
            vh.preChg.setTextColor((Integer) preChgColorArrow[0]);
            vh.imgArrow.setImageDrawable((Drawable) preChgColorArrow[1]);
            vh.imgArrow.setVisibility((Integer) preChgColorArrow[2]);
        }
        if (upDownColorArrow != null) {
            vh.upDown.setTextColor((Integer) upDownColorArrow[0]);
        }
        final String findCode = code;
        // The listener receives the adapter's own codes list, which the next setList clears and
        // refills in place.
        view.setOnClickListener(v -> clickListener.onItemClick(findCode, codes));
        return view;
    }

    private static class IpoListedViewHolder {
        TextView code;
        TextView name;
        TextView nominal;
        TextView date;
        TextView mktPrice;
        TextView openPrice;
        TextView upDown;
        TextView preChg;
        TextView subRate;
        TextView lotSuccess;
        ImageView arrow;
        ImageView imgArrow;
    }

    public void setList(List<Map<String, Object>> rows) {
        // Copying lets the caller change or reuse its list after this call without affecting what
        // is shown.
        final ArrayList<Map<String, Object>> newRows = new ArrayList<>(rows);
        final ArrayList<String> newCodes = new ArrayList<>();
        for (int i = 0; i < newRows.size(); i++) {
            Map<String, Object> row = newRows.get(i);
            // Each code must be a String or the cast throws; it is run through
            // StringUtil.parseToInt and stored as text at the same index as its row.
            String code = (String) row.get("code");

            newCodes.add(""+ StringUtil.parseToInt(code));
        }
        // The lists are replaced on the main thread, just before notifying.
        handler.post(() -> {
            this.rows.clear();
            this.rows.addAll(newRows);
            this.codes.clear();
            this.codes.addAll(newCodes);
            notifyDataSetChanged();
        });
    }

    public interface MapItemClickListener{
        void onItemClick(String code, List<String> codes);
    }
}
