/*
 * Renders monthly southbound quota rows from maps of string figures, using the items, context and
 * background colour from BaseQuotaAdapter. Each row shows the date, then either blank figures
 * under the no-quota view, or the 'bt', 'st' and 'tt' amounts, the bracketed 'abt', 'ast' and
 * 'att' amounts, and the net flow of 'bt' minus 'st', coloured by its sign. Each recycled row
 * keeps its own default flow colour in its holder.
 */
package quota.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.Map;

public class SouthboundQuotaAdapter extends BaseQuotaAdapter {
    public SouthboundQuotaAdapter(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SouthboundHolder holder;
        if (convertView == null) {
            holder = new SouthboundHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.com_talrotia_ashare_quota_history_southbound_12m_list_item, null);
            holder.month = convertView.findViewById(R.id.quota_month);
            holder.capFlow = convertView.findViewById(R.id.quota_cap_flow);
            // Captured straight after inflation, before any tint, so that each holder keeps the
            // layout's default colour for a zero flow.
            holder.capFlowColor = holder.capFlow.getTextColor();
            holder.bt = convertView.findViewById(R.id.quota_bt);
            holder.st = convertView.findViewById(R.id.quota_st);
            holder.tt = convertView.findViewById(R.id.quota_tt);
            holder.abt = convertView.findViewById(R.id.quota_abt);
            holder.ast = convertView.findViewById(R.id.quota_ast);
            holder.att = convertView.findViewById(R.id.quota_att);
            holder.noQuota = convertView.findViewById(R.id.no_quota_tv);
            convertView.setTag(holder);
        } else {
            holder = (SouthboundHolder) convertView.getTag();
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

            // A total of zero or less shows only the no-quota message, and the figure texts are
            // cleared for that row.
            if (totalQuota <= 0.0) {
                // This branch sets no message text, so the layout's own text for the no-quota view
                // is shown.
                holder.noQuota.setVisibility(View.VISIBLE);
                holder.capFlow.setText("");
                holder.bt.setText("");
                holder.st.setText("");
                holder.tt.setText("");
                holder.abt.setText("");
                holder.ast.setText("");
                holder.att.setText("");
            } else {
                String bt = map.get("bt");
                String st = map.get("st");
                String tt = map.get("tt");
                String abt = map.get("abt");
                String ast = map.get("ast");
                String att = map.get("att");
                // Net flow: bt 500 and st 650 give -150, which later picks the down colour. A flow
                // of exactly zero keeps the default colour.
                double capFlowData = (StringUtil.parseDouble(bt, 0) - StringUtil.parseDouble(st, 0));

                String sCapFlow = StringUtil.format2KBMIncludeLan(capFlowData, 2, true);
                String sBt = StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(bt, 0)), 2);
                String sSt = StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(st, 0)), 2);
                String sTt = StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(tt, 0)), 2);
                // Only the abt, ast and att texts get surrounding brackets; bt, st, tt and the
                // flow are shown bare.
                String sAbt = "(" + StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(abt, 0)), 2) + ")";
                String sAst = "(" + StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(ast, 0)), 2) + ")";
                String sAtt = "(" + StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(att, 0)), 2) + ")";

                // Hiding the message is needed because a recycled row may have shown it for an
                // earlier no-quota month.
                holder.noQuota.setVisibility(View.GONE);
                holder.capFlow.setText(sCapFlow);
                holder.bt.setText(sBt);
                holder.st.setText(sSt);
                holder.tt.setText(sTt);
                holder.abt.setText(sAbt);
                holder.ast.setText(sAst);
                holder.att.setText(sAtt);

                // The up or down colour is only set for a non-zero flow. A zero flow uses the
                // layout's original colour.
                if (capFlowData != 0) {
                    holder.capFlow.setTextColor(CommonUtils.getColorByUpDown(capFlowData > 0));
                } else {
                    holder.capFlow.setTextColor(holder.capFlowColor);
                }
            }
        }
        return convertView;
    }

    /**
     * Per-row view cache. It stores the default flow colour in each holder, whereas
     * QuotaHistoryAdapter keeps one colour in the adapter.
     */
    private static class SouthboundHolder {
        TransTextView month;
        TransTextView capFlow;
        int capFlowColor;
        TransTextView noQuota;
        TransTextView bt;
        TransTextView st;
        TransTextView tt;
        TransTextView abt;
        TransTextView ast;
        TransTextView att;
    }
}
