/*
 * Renders daily quota rows for one direction, fixed by the southbound flag, from maps of string
 * figures, with its own background lookup and setData rather than BaseQuotaAdapter's. Each row
 * shows the date, then either a direction-specific no-quota message, or the 'dq' figure with its
 * share of 'dl' (or the available layout), the 'tt' total with its share of 'trv', and, for
 * southbound only, the net buy-minus-sell flow coloured by sign. Views are inflated from the
 * current activity and cached in a QuotaRowHolder.
 */
package quota.history;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotaHistoryAdapter extends BaseAdapter {
    private List<HashMap<String, String>> items = new ArrayList<>();
    private int backgroundColor;
    /**
     * Set once in the constructor. It chooses the no-quota message and whether the net flow column
     * is shown.
     */
    private boolean southbound = false;
    /**
     * Text colour of the first inflated capFlow view, shared by all rows, so that a zero flow can
     * restore it after a recycled row was tinted.
     */
    private Integer capFlowDefaultColor;

    public QuotaHistoryAdapter(boolean southbound) {
        this.southbound = southbound;
        TypedArray ta = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_bg});
        backgroundColor = ta.getColor(0, Color.GRAY);
        ta.recycle();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuotaRowHolder holder;
        if (convertView == null) {
            holder = new QuotaRowHolder();
            convertView = LayoutInflater.from(CommonUtils.currentActivity).inflate(R.layout.com_talrotia_ashare_quota_history_list_item, null);
            holder.date = convertView.findViewById(R.id.quota_date);
            holder.dq = convertView.findViewById(R.id.quota_dq);
            holder.ofTotal = convertView.findViewById(R.id.quota_of_total);
            holder.availableLayout = convertView.findViewById(R.id.layout_available);
            holder.quotaLayout = convertView.findViewById(R.id.layout_quota);
            holder.capFlow = convertView.findViewById(R.id.quota_cap_flow);
            // Only the first inflated row records the colour, before any row has been tinted, so
            // it holds the layout's own default.
            if (capFlowDefaultColor == null) {
                capFlowDefaultColor = holder.capFlow.getTextColor();
            }
            holder.tt = convertView.findViewById(R.id.quota_tt);
            holder.ofMarket = convertView.findViewById(R.id.quota_of_market);
            holder.noQuota = convertView.findViewById(R.id.no_quota_tv);
            convertView.setTag(holder);
        } else {
            holder = (QuotaRowHolder) convertView.getTag();
        }
        //set background color
        if (position % 2 == 0) {
            convertView.setBackgroundColor(backgroundColor);
        } else {
            convertView.setBackgroundColor(0xFFFFFF);
        }

        Map<String, String> map = items.get(position);
        if (null != map) {
            holder.date.setText(map.get("date"));

            double totalQuota = StringUtil.parseDouble(map.get("tt"));

            // A total of zero or less shows only the no-quota message, clears the figure texts
            // and returns before any other field is set.
            if (totalQuota <= 0.0) {
                holder.noQuota.setVisibility(View.VISIBLE);
                holder.dq.setText("");
                holder.ofTotal.setText("");
                holder.capFlow.setText("");
                holder.tt.setText("");
                holder.ofMarket.setText("");
                if (southbound) {
                    holder.noQuota.setText(CommonUtils.getString(R.string.com_talrotia_connect_quota_no_south_tr));
                } else {
                    holder.noQuota.setText(CommonUtils.getString(R.string.com_talrotia_connect_quota_no_north_tr));
                }
                return convertView;
            } else {
                // Recycled rows may still show the message from an earlier item, so it is hidden
                // again here.
                holder.noQuota.setVisibility(View.GONE);
            }

            String dq = map.get("dq");
            String dl = map.get("dl");
            String bt = map.get("bt");
            String st = map.get("st");
            String tt = map.get("tt");
            String trv = map.get("trv");
            // a dq of -1 shows the available layout instead of the quota figures
            if (StringUtil.parseDouble(dq) == -1) {
                holder.availableLayout.setVisibility(View.VISIBLE);
                holder.quotaLayout.setVisibility(View.GONE);
            } else {
                holder.availableLayout.setVisibility(View.GONE);
                holder.quotaLayout.setVisibility(View.VISIBLE);

                String sDq = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(dq, 0), 2);
                // Share of the limit: dq 250 over dl 1000 gives 0.25, which is scaled to 25 before
                // rounding. A dl of 0 yields infinity, or NaN when dq is also 0, and both show as
                // (0%).
                Double d = StringUtil.parseDouble(dq, 0) / StringUtil.parseDouble(dl, 0);
                String ofTotal = (d.isInfinite() || d.isNaN()) ? "(0%)" : "(" + StringUtil.formatRoundNumber(Double.valueOf(d * 100), 2) + "%)";
                holder.dq.setText(sDq);
                holder.ofTotal.setText(ofTotal);
            }
            //bt,st
            String sTt = StringUtil.format2KBMIncludeLan(StringUtil.parseDouble(tt, 0), 2);
            if(southbound) {
                // Visibility is set in both branches, so a recycled row never keeps the column
                // state of another direction.
                holder.capFlow.setVisibility(View.VISIBLE);
                // Net flow is buy minus sell, e.g. bt 300 and st 120 give 180. A zero result
                // uses the layout's default text colour.
                double capFlowData = (StringUtil.parseDouble(bt, 0) - StringUtil.parseDouble(st, 0));
                String sCapFlow = StringUtil.format2KBMIncludeLan(capFlowData, 2, true);
                holder.capFlow.setText(sCapFlow);

                if (capFlowData != 0) {
                    holder.capFlow.setTextColor(CommonUtils.getColorByUpDown(capFlowData > 0));
                } else {
                    holder.capFlow.setTextColor(capFlowDefaultColor);
                }
            } else {
                holder.capFlow.setVisibility(View.GONE);
            }

            holder.tt.setText(sTt);
            // A 'trv' that parses to zero shows (--%) rather than dividing. Otherwise tt 50 over
            // trv 200 gives 25 after scaling by 100.
            if(StringUtil.parseDouble(trv,0) == 0.0){
                holder.ofMarket.setText("(--%)");
            }else {
                holder.ofMarket.setText("(" + StringUtil.formatRoundNumber(Double.valueOf((StringUtil.parseDouble(tt, 0) / StringUtil.parseDouble(trv, 0)) * 100), 2) + "%)");
            }
        }
        return convertView;
    }

    /**
     * Replaces every row with the given list's entries and asks the list to redraw; a null list
     * makes addAll throw.
     */
    public void setData(List<HashMap<String, String>> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }
}
