/*
 * Shows a list of QuoteData listing entries as rows with code, name, prices, date, rates and
 * colour-coded changes, and reports row clicks by stock code. getView inflates each row once,
 * caches its child views in a holder stored as the view's tag, and rebinds every field on each
 * call. setList replaces the backing list at once and posts the change notification to the main
 * looper through a handler shared by all instances.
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

import java.util.ArrayList;

import app.quote.model.QuoteData;

public class IpoListedAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Static, so every instance of this adapter posts through one handler bound to the main
     * looper.
     */
    private static final  Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Held by reference, not copied: the list the caller passes is the one getCount and getView
     * read.
     */
    private ArrayList<QuoteData> items;

    private final  ItemClickListener clickListener;

    public IpoListedAdapter(Context context, ArrayList<QuoteData> items, ItemClickListener listener) {
        this.context = context;this.items = items;
        this.clickListener = listener;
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
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        IpoListViewHolder vh;
        // Views are inflated and looked up only when no recycled view is supplied; a recycled view
        // brings its holder in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_calendar_ipo_listed_item, parent, false);
            vh = new IpoListViewHolder();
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

        vh = (IpoListViewHolder) view.getTag();


         // A null entry skips all binding, so a recycled view keeps the texts, colours and click
         // listener of the row it showed before.
         QuoteData rtq = items.get(index);
        if(rtq != null) {
            final String code = rtq.getCode();
            vh.arrow.setVisibility(View.VISIBLE);
            // The displayed code goes through StringUtil.formatCode with 5, while the click
            // reports the unformatted code.
            vh.code.setText(StringUtil.formatCode(code, 5));
            vh.name.setText(rtq.getName());
            vh.nominal.setText(rtq.getNominal());
            vh.mktPrice.setText(rtq.getListprice());
            vh.openPrice.setText(rtq.getOpenPrice());
            // getDate must not return null here; each slash in it becomes a dash.
            vh.date.setText(rtq.getDate().replaceAll("/", "-"));
            vh.preChg.setText(rtq.getPreChg());
            vh.upDown.setText(rtq.getUpdown());
            vh.subRate.setText(rtq.getSubRate());
            vh.lotSuccess.setText(rtq.getLotSuc());

            // Appending an empty string turns a null change into the text "null" before the
            // lookup. Per the casts below, index 0 is the text colour, index 1 the arrow drawable
            // and index 2 the arrow's visibility.
            Object[] preChgColorArrow = StockViewHelper.getCurrentColorArrowInt(context, rtq.getPreChg() + "");
            Object[] upDownColorArrow = StockViewHelper.getCurrentColorArrowInt(context, rtq.getUpdown() + "");
            // The previous-change colour tints both nominal and preChg and sets the arrow; the
            // up/down colour is applied only to its own text. A null array leaves the earlier
            // styling of a recycled row.
            if (preChgColorArrow != null) {
                vh.nominal.setTextColor((Integer) preChgColorArrow[0]);
                vh.preChg.setTextColor((Integer) preChgColorArrow[0]);
                vh.imgArrow.setImageDrawable((Drawable) preChgColorArrow[1]);
                vh.imgArrow.setVisibility((Integer) preChgColorArrow[2]);
            }
            if (upDownColorArrow != null) {
                vh.upDown.setTextColor((Integer) upDownColorArrow[0]);
            }
            view.setOnClickListener(v -> clickListener.onItemClick(code));
        }
        return view;
    }

    private static class IpoListViewHolder {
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

    /**
     * The reference is swapped immediately on the calling thread, while notifyDataSetChanged runs
     * later on the main thread.
     */
    public void setList(ArrayList<QuoteData> rows){
        this.items = rows;
        handler.post(this::notifyDataSetChanged);
    }

    public interface ItemClickListener{
        void onItemClick(String code);
    }
}
