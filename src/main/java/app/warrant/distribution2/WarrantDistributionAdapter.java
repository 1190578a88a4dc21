/*
 * Backs a list of price-range groups. Each row shows the range bounds, an outstanding total and a
 * horizontal bar whose width is proportional to that total. setHighest fixes the scale so the
 * largest bull or bear total spans half the screen width, setCurrentNominal picks which range row
 * is highlighted, and setList replaces the groups; all three post notifyDataSetChanged to the main
 * thread. Bull and bear rows get different up/down colours, a row matching its side's highest
 * total is labelled, and a divider marks the first bull row bound after the last setList.
 */
package app.warrant.distribution2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import app.model2.GroupRangeInfo;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class WarrantDistributionAdapter extends BaseAdapter {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private final List<GroupRangeInfo> groups = new ArrayList<>();
    private final Context context;
    private double currentNominal;

    private final int lowColor;
    private final int highColor;
    /**
     * Position of the first bull row bound since the last setList, or -1 before one has been
     * bound; getView reads it back to place the divider.
     */
    private int highlightedIndex = -1;

    /**
     * Pixels per unit of total; 0 until setHighest is called with a non-zero value, and at 0 every
     * bar has zero width.
     */
    private double scale;
    private double bullHighest;
    private double bearHighest;

    public WarrantDistributionAdapter(Context context) {
        this.context = context;

        TypedArray themeColors = context.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_stock_conn_axixs_txt,
                R.attr.com_talrotia_txt01,
        });
        lowColor = themeColors.getColor(0, Color.WHITE);
        highColor = themeColors.getColor(1, androidx.core.content.ContextCompat.getColor(context, R.color.orangeYellow));
        themeColors.recycle();
    }

    private int getChartWidth() {
        return CommonUtils.screenWidth;
    }

    /**
     * Raises tiny positive bars to a minimum of 1/200 of the chart width. With a width of 1080,
     * orig 2 gives 1080/2 = 540 > 200, so the bar is 1080/200 = 5 px by integer division; orig 100
     * gives 10.8, not above 200, so 100 is kept. Zero or negative input is returned unchanged,
     * truncated to int.
     */
    private int getBarWidth(double orig) {
        return (int) (orig > 0 && getChartWidth() / orig > 200 ? getChartWidth() / 200 : orig);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        if (position < groups.size()) {
            return groups.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        RowViewHolder holder;
        if (convertView == null) {
            holder = new RowViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_warrant_distribution_list_item, parent, false);
            CommonUtils.reSizeView(view, 0, 28);
            holder.min = view.findViewById(R.id.min);
            holder.max = view.findViewById(R.id.max);
            holder.separator = view.findViewById(R.id.separator);
            holder.bar = view.findViewById(R.id.outstanding_bar);
            holder.outstanding = view.findViewById(R.id.outstanding_txt);
            holder.range = view.findViewById(R.id.range_ly);
            holder.divider = view.findViewById(R.id.divider);

            view.setTag(holder);
        } else {
            holder = (RowViewHolder) view.getTag();
        }

        int upColor = CommonUtils.getColorByUpDown(true);
        int downColor = CommonUtils.getColorByUpDown(false);

        GroupRangeInfo gr = groups.get(position);

        if (gr != null) {
            Double[] range = gr.getGroupRange();
            // Shows up to three decimals without trailing zeros, e.g. 12.5 as "12.5" and 3.14159
            // as "3.142"; a null bound is left blank.
            Format formatter = new DecimalFormat("###.###");
            String min = range[0] == null ? "" : formatter.format(range[0]);
            String max = range[1] == null ? "" : formatter.format(range[1]);

            holder.min.setText(min);
            holder.max.setText(max);
            // The range is inclusive at both ends and needs both bounds, so a group with a null
            // bound is never highlighted.
            if (range[0] != null && range[1] != null && currentNominal >= range[0] && currentNominal <= range[1]) {
                holder.range.setBackgroundColor(AuxiliaryUtil.getColor(R.color.warrant_distribution_highlight_price));
                holder.separator.setTextColor(highColor);
                holder.max.setTextColor(highColor);
                holder.min.setTextColor(highColor);
            } else {
                holder.range.setBackgroundColor(Color.TRANSPARENT);
                holder.separator.setTextColor(lowColor);
                holder.max.setTextColor(lowColor);
                holder.min.setTextColor(lowColor);
            }

            holder.outstanding.setText(StringUtil.formatDistribution(gr.getTotal()));
            // Bar width is scale × total, so with a 1000 px screen and a highest total of 400 the
            // scale is 1.25 and a total of 400 draws 500 px.
            holder.bar.setWidth(getBarWidth(scale * (gr.getTotal())), LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.bar.getLayoutParams();
            if (layoutParams != null) {
                // The right margin is set again on every bind, not only at inflation.
                layoutParams.rightMargin = 6;
                holder.bar.setLayoutParams(layoutParams);
            }

            double total = 0;
            if (gr.isBull()) {
                // highlightedIndex depends on bind order: it takes whichever bull row getView
                // reaches first after a reset, which is the first bull row in the list only if
                // that row is bound before any later one.
                if (highlightedIndex == -1) {
                    highlightedIndex = position;
                }
                holder.bar.setBackgroundColor(upColor);
                total = bullHighest;
            } else {
                holder.bar.setBackgroundColor(downColor);
                total = bearHighest;
            }

            // Exact double comparison: only a total equal to its side's highest, as passed to
            // setHighest, gets the highest label, and several equal rows would all get it.
            if (total == gr.getTotal()) {
                holder.bar.setText(CommonUtils.getString(R.string.com_talrotia_warrant_distribution_highest));
            } else {
                holder.bar.setText("");
            }

            // No divider is drawn when the first bull row is at position 0, since nothing precedes
            // it.
            if (position == highlightedIndex && position != 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        } else {
            holder.min.setText("");
            holder.max.setText("");
            holder.outstanding.setText("");
            holder.bar.setText("");
            holder.bar.setWidth(0, 0);
        }

        return view;
    }

    public void setCurrentNominal(Double currentNominal) {
        // A null nominal becomes 0, which highlights any range that covers 0.
        this.currentNominal = currentNominal == null ? 0 : currentNominal;
        MAIN_HANDLER.post(this::notifyDataSetChanged);
    }

    public void setHighest(Double nbl, Double nbs) {
        this.bullHighest = nbl == null ? 0 : nbl;
        this.bearHighest = nbs == null ? 0 : nbs;
        double highest = Math.max(bullHighest, bearHighest);
        // Half the chart width divided by the larger of the two highest totals; if both are 0 or
        // null the scale is 0 rather than a division by zero.
        this.scale = highest != 0 ? getChartWidth() * 0.5 / highest : 0;
        MAIN_HANDLER.post(this::notifyDataSetChanged);
    }

    public void setList(List<GroupRangeInfo> groups) {
        // Copied on the calling thread, and a null list clears the groups. The highlight index is
        // reset inside the posted task, so it changes together with the data.
        final List<GroupRangeInfo> copy = groups == null ? null : new ArrayList<>(groups);
        MAIN_HANDLER.post(() -> {
            highlightedIndex = -1;
            this.groups.clear();
            if (copy != null) {
                this.groups.addAll(copy);
            }
            notifyDataSetChanged();
        });
    }

    public class RowViewHolder {

        public TransTextView min;
        public TransTextView max;
        TransTextView bar;
        TransTextView outstanding;
        TransTextView separator;
        View range;
        View divider;
    }
}
