/*
 * Shows dividend records as rows of an Android list, where each record is a map from string keys
 * to values. setData copies the incoming list, then posts the swap of the backing list and the
 * change notification to the main thread, where getView also runs. setCodeType chooses which keys
 * getView reads, which date formatter it applies, and whether the financial-year cells are shown.
 * setCodeType does not notify, so call it before setData or before a redraw if new rows are to use
 * it.
 */
package app.dividend2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DividendAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<HashMap<String,Object>> items = new ArrayList<>();
    /**
     * This is static, so every adapter shares one main-thread handler, and tasks posted from
     * setData run on the UI thread in the order they were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Type 0 reads releasedate, bkclsfrm, bkclsto, payabledate and finyear; 3 reads anndate and
     * recorddate through formatDividendTime; any other value reads those same keys through
     * formatTime2.
     */
    private int codeType=0;
    public DividendAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id changes whenever setData replaces or reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DividendViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored as its tag.
        if (convertView == null){
            holder = new DividendViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_dividend_listitem, parent, false);
            holder.particulars = convertView.findViewById(R.id.particulars);
            holder.anndate = convertView.findViewById(R.id.anndate);
            holder.exdate = convertView.findViewById(R.id.exdate);
            holder.paydate = convertView.findViewById(R.id.paydate);
            holder.bclsdate = convertView.findViewById(R.id.bclsdate);
            holder.finYear = convertView.findViewById(R.id.finyear);
            holder.finYearText = convertView.findViewById(R.id.finyear_txt);
            convertView.setTag(holder);
        }else{
            holder = (DividendViewHolder) convertView.getTag();
        }
        // INVISIBLE, unlike GONE, keeps the space of the two cells, so the row layout stays the
        // same across code types.
        if(codeType==0){
            holder.finYearText.setVisibility(View.VISIBLE);
            holder.finYear.setVisibility(View.VISIBLE);
        }else{
            holder.finYearText.setVisibility(View.INVISIBLE);
            holder.finYear.setVisibility(View.INVISIBLE);
        }
        // A missing key or a non-String value throws here and is only logged. Fields are cleared
        // first, so fields not yet set stay blank rather than keeping a recycled row's text.
        holder.anndate.setText("");
        holder.bclsdate.setText("");
        holder.paydate.setText("");
        holder.particulars.setText("");
        holder.exdate.setText("");
        holder.finYear.setText("");
        try {
            HashMap<String, Object> item = items.get(position);
            if (codeType==0){
                holder.anndate.setText(QuoteUtils.formatTime2((String)item.get("releasedate")));
                String bclsfrm =  QuoteUtils.formatTime2((String) item.get("bkclsfrm"));
                String bclsto = QuoteUtils.formatTime2((String) item.get("bkclsto"));
                // The book-close cell joins the two formatted ends with " - ": if bkclsfrm formats
                // to A and bkclsto to B, the cell shows "A - B".
                holder.bclsdate.setText(bclsfrm + " - " + bclsto);
                holder.paydate.setText(QuoteUtils.formatTime2((String)item.get("payabledate")));
                holder.particulars.setText(QuoteUtils.formatTime2((String)item.get("particulars")));
                holder.exdate.setText(QuoteUtils.formatTime2((String)item.get("exdate")));
                // replaceAll takes a regex, and "/" matches a literal slash, so a value "x/y" is
                // shown as "x-y".
                holder.finYear.setText(((String)item.get("finyear")).replaceAll("/","-"));
            }else if(codeType==3){
                holder.anndate.setText(QuoteUtils.formatDividendTime((String)item.get("anndate")));
                // For code types other than 0, the bclsdate cell holds the record date instead of
                // a book-close range.
                holder.bclsdate.setText(QuoteUtils.formatDividendTime((String)item.get("recorddate")));
                holder.paydate.setText(QuoteUtils.formatDividendTime((String)item.get("paydate")));
                holder.particulars.setText(QuoteUtils.formatDividendTime((String)item.get("particulars")));
                holder.exdate.setText(QuoteUtils.formatDividendTime((String)item.get("exdate")));
            }else{
                holder.anndate.setText(QuoteUtils.formatTime2((String)item.get("anndate")));
                holder.bclsdate.setText(QuoteUtils.formatTime2((String)item.get("recorddate")));
                holder.paydate.setText(QuoteUtils.formatTime2((String)item.get("paydate")));
                holder.particulars.setText(QuoteUtils.formatTime2((String)item.get("particulars")));
                holder.exdate.setText(QuoteUtils.formatTime2((String)item.get("exdate")));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return convertView;
    }

    private static class DividendViewHolder{
        TextView particulars;
        TextView anndate;
        TextView exdate;
        TextView paydate;
        TextView bclsdate;
        TextView finYear;
        TextView finYearText;
    }

    /**
     * Only stores the value; rows pick it up at their next getView, for example after setData.
     */
    public void setCodeType(int codeType){
        this.codeType = codeType;
    }

    public void setData(ArrayList<HashMap<String,Object>> list){
        // The copy is taken on the caller's thread, so later changes to the caller's list do not
        // reach the adapter; the maps inside are shared, not copied.
        final ArrayList<HashMap<String,Object>> copy = new ArrayList<>(list);
        mainHandler.post(() -> {
            // Clearing, refilling and notifying run as one main-thread task, so getCount always
            // agrees with the latest notification.
            items.clear();
            items.addAll(copy);
            notifyDataSetChanged();
        });
    }
}
