/*
 * Renders one row per map of monthly northbound quota figures, using the items, context and
 * background colour from BaseQuotaAdapter. Each row shows the 'date' value, then either the
 * formatted 'tt' and 'att' amounts or, when the total is zero or less, the no-quota view with both
 * figures blanked. Row views are recycled through a holder kept in the view's tag.
 */
package quota.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.Map;

public class NorthboundQuotaAdapter extends BaseQuotaAdapter {
    public NorthboundQuotaAdapter(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NorthboundHolder holder;
        // A row is inflated only when no recycled view is passed in. Its views are looked up once
        // and cached in the tag, so later calls skip findViewById.
        if (convertView == null) {
            holder = new NorthboundHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.com_talrotia_ashare_quota_history_northbound_12m_list_item, null);
            holder.month = convertView.findViewById(R.id.quota_month);
            holder.tt = convertView.findViewById(R.id.quota_tt);
            holder.att = convertView.findViewById(R.id.quota_att);
            holder.noQuota = convertView.findViewById(R.id.no_quota_tv);
            convertView.setTag(holder);
        } else {
            holder = (NorthboundHolder) convertView.getTag();
        }
        //set background color
        if (position % 2 == 0) {
            convertView.setBackgroundColor(backgroundColor);
        } else {
            convertView.setBackgroundColor(0xFFFFFF);
        }

        Map<String, String> map = items.get(position);
        if (null != map) {
            holder.month.setText(map.get("date"));

            double totalQuota = StringUtil.parseDouble(map.get("tt"));

            // Zero or negative totals show the no-quota message, and the figure texts are
            // cleared.
            if (totalQuota <= 0.0) {
                holder.noQuota.setVisibility(View.VISIBLE);
                holder.tt.setText("");
                holder.att.setText("");
            } else {
                // The message is hidden here because a recycled row may still show it from an
                // earlier no-quota month.
                holder.noQuota.setVisibility(View.GONE);
                String tt = map.get("tt");
                String att = map.get("att");

                String sTt = StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(tt, 0)), 2);
                String sAtt = StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(att, 0)), 2);
                holder.tt.setText(sTt);
                holder.att.setText(sAtt);
            }
        }
        return convertView;
    }

    /**
     * Caches one row's text views so that a recycled row needs no fresh lookups.
     */
    private static class NorthboundHolder {
        TransTextView month;
        TransTextView noQuota;
        TransTextView tt;
        TransTextView att;
    }
}
