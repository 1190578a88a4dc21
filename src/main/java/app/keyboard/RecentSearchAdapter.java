/*
 * Shows up to nine recently searched stocks as tappable cells and passes the tapped code to
 * OnCodeChangeListener. setData replaces the list and posts a redraw to the main thread. getView
 * labels codes by their "SH." or "SZ." prefix. onClick, handled by the adapter itself, logs an
 * analytics event and reads the code back from the row tag before notifying.
 */
package app.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;

import java.util.ArrayList;

import app.quote2.QuoteData;

public class RecentSearchAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Shared main-thread handler, so setData can be called from any thread and still refresh on
     * the UI thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final OnCodeChangeListener listener;
    private final ArrayList<QuoteData> stocks = new ArrayList<>();

    private static class RecentSearchViewHolder {
        String code;
        ImageView iconView;
        TextView nameView;
        View view;
    }

    public interface OnCodeChangeListener {
        void handleChangeCode(String code);
    }

    public RecentSearchAdapter(final Context context, final OnCodeChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Caps the cells at nine: 12 stocks give 9 cells and 4 stocks give 4; entries past the
        // ninth are kept but never shown.
        return Math.min(stocks.size(), 9);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are read from stocks directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        RecentSearchViewHolder holder;
        if (convertView == null) {
            holder = new RecentSearchViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_keyboard_recentsearch_gv_item, parent, false);
            holder.iconView = convertView.findViewById(R.id.icon);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.view = convertView;
            // The adapter is the click listener for every cell and identifies the cell through the
            // tag set below.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (RecentSearchViewHolder) convertView.getTag();
        }

        final QuoteData item = stocks.get(position);
        // A null entry only hides the tag icon.
        if (item != null) {
            holder.code = item.getCode();
            // The label comes from the code's prefix; other codes get an INVISIBLE icon so names
            // stay aligned.
            if (item.getCode().startsWith("SH.")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.com_talrotia_label_sh);
            } else if (item.getCode().startsWith("SZ.")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.com_talrotia_label_sz);
            } else {
                holder.iconView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(stocks.get(position).getName());
        } else {
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(final View v) {
        // The event is logged on every tap, even when the holder has no code and no listener call
        // follows.
        StockViewHelper.setGAevent("Quote", "Search_Option_RecentSearchShortcut");
        final RecentSearchViewHolder holder = (RecentSearchViewHolder) v.getTag();
        if (holder != null && !TextUtils.isEmpty(holder.code))
            listener.handleChangeCode(holder.code);
    }

    /**
     * Copies the caller's list into stocks, and the redraw is posted rather than run here.
     */
    public void setData(final ArrayList<QuoteData> contentArrayList) {
        stocks.clear();
        stocks.addAll(contentArrayList);
        mainHandler.post(this::notifyDataSetChanged);
    }
}
