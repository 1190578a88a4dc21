/*
 * Feeds a pinned-header list with three sections of broker rows, each row a string map with keys
 * such as code, turnover, flow, average, buyShares and sellShares. Callers fill a section with
 * setData, which replaces that section's rows and title and then asks the list to redraw. The list
 * then calls getSectionHeaderView and getItemView, which read the stored maps. Each item view
 * looks the broker up in MarketDataCache for a name and a region icon, and sizes a bar against the
 * first row of its section. In section 0 it also splits a second bar by buy and sell share counts,
 * and an empty section still yields one row showing its title.
 */
package app.broker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.Map;

import app.futures.cache.MarketDataCache;
import market.stock.BrokerSrchStruct;

/**
 * Broker
 */
class BrokerListAdapter2 extends PinnedHeaderAdapter {

    /**
     * Always holds exactly three lists, created in the constructor; setData replaces a list's
     * contents but never the list itself, so indexes 0 to 2 stay valid.
     */
    private final ArrayList<ArrayList<Map<String, String>>> sections;
    private final Context context;

    /**
     * Text shown only in the placeholder row of an empty section; an entry stays null until
     * setData is called for that index.
     */
    private final String[] sectionTitles = new String[3];
    /**
     * Static, so every instance of this adapter shares it; getItemView overwrites it for each row
     * before computing that row's bar weight.
     */
    private static float maxValue;//最大值

    /**
     * Header labels cached in the header view's tag, so a recycled header skips the findViewById
     * lookups.
     */
    private static class SectionHolder {
        TransTextView top, fundFlow,avgPrice;
    }
    /**
     * Row views cached in the row's tag; because rows are recycled, each branch of getItemView
     * sets the visibility of every view the other branch may have hidden.
     */
    private static class ItemHolder {
        private ImageView   fromIcon;
        private TransTextView noData, name, fundFlow, avgPrice;

        /**
         * rateBar and rateBar2 are weighted siblings whose weights add up to 10: rateBar is the
         * row's share and rateBar2 the remainder.
         */
        LinearLayout rateBar,rateBar2;
        /**
         * rateBuy and rateSell form the buy/sell split in section 0; sections 1 and 2 show only
         * one of them.
         */
        View rateBuy,rateSell;
        TransTextView rateBuyValue,rateSellValue;
    }

    BrokerListAdapter2(Context context) {
        super();
        sections = new ArrayList<>();
        this.context = context;
        for (int i = 0; i < 3; i++) {
            sections.add(new ArrayList<Map<String, String>>());
        }
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getCountForSection(int section) {
        // An empty section reports one row so that getItemView can draw a placeholder carrying the
        // section title.
        if (sections.get(section).size() > 0) return sections.get(section).size();
        else return 1;
    }

    @Override
    public Object getItem(int section, int position) {
        return sections.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Ids are positions within a section, so the same id appears once in each section.
        return position;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        View view;
        BrokerListAdapter2.ItemHolder holder;
        // Inflate and fill a holder only when no recycled view is offered; otherwise the holder
        // comes from the recycled view's tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_listitem, parent, false);
            holder = new BrokerListAdapter2.ItemHolder();
            holder.noData = view.findViewById(R.id.nodata);
            holder.fromIcon = view.findViewById(R.id.from);
            holder.name = view.findViewById(R.id.name);
            holder.avgPrice = view.findViewById(R.id.avgprice);
            holder.fundFlow = view.findViewById(R.id.fundflow);
            holder.rateBuyValue = view.findViewById(R.id.rate_buy_value);
            holder.rateSellValue = view.findViewById(R.id.rate_sell_value);
            holder.rateBar = view.findViewById(R.id.rate_bar);
            holder.rateBar2 = view.findViewById(R.id.rate_bar2);
            holder.rateBuy = view.findViewById(R.id.rate_buy);
            holder.rateSell = view.findViewById(R.id.rate_sell);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        holder = (BrokerListAdapter2.ItemHolder) view.getTag();
        if (sections.get(section).size() != 0) {
            // The first row of the section supplies the maximum that scales the bar of every other
            // row.
            Map<String, String> itemMap = sections.get(section).get(0);
            String maxTunnoverValue = itemMap.get("turnover");
            String maxFlowValue = itemMap.get("flow");

            Map<String, String> map = sections.get(section).get(position);
            String turnover = map.get("turnover");
            String flow = map.get("flow");
            String flowValue;
            String buyRate = map.get("buyShares");
            String sellRate = map.get("sellShares");
            // Section 0 shows turnover, sections 1 and 2 show flow. If the text does not parse,
            // val stays null and is passed to formatToKBM as it is.
            if(section==0){
                Double val = null;
                try {
                    val = Double.parseDouble(map.get("turnover"));
                } catch (Exception e) {
                }
                flowValue = "$"+StringUtil.formatToKBM(val, 3);
            }else {
                Double val = null;
                try {
                    val = Double.parseDouble(map.get("flow"));
                } catch (Exception e) {
                }
                flowValue = "$"+StringUtil.formatToKBM(val, 3);
            }
            BrokerSrchStruct struct = MarketDataCache.getBrokerStruct(map.get("code"), true);
            String name, locality;
            // checkLan(2) selects getEngName, checkLan(1) selects getScName, and otherwise
            // getTcName is used; a null or empty result falls back to getEngName.
            if (struct != null) {
                if (SettingLibHelper.checkLan(2))
                    name = struct.getEngName();
                else if (SettingLibHelper.checkLan(1))
                    name = struct.getScName();
                else
                    name = struct.getTcName();
                if (name == null || name.equals(""))
                    name = struct.getEngName();
                locality = struct.getRegion();
            } else {
                name = "";
                locality = "";
            }
            // Region codes not listed here, including the empty string used when no struct is
            // cached, clear the icon so that a recycled row does not keep an old one.
            switch (locality) {
                case "HK":
                    holder.fromIcon.setImageResource(R.drawable.com_talrotia_broker_hk);
                    break;
                case "US":
                    holder.fromIcon.setImageResource(R.drawable.com_talrotia_broker_us);

                    break;
                case "CN":
                    holder.fromIcon.setImageResource(R.drawable.com_talrotia_broker_cn);

                    break;
                case "TW":
                    holder.fromIcon.setImageResource(R.drawable.com_talrotia_broker_tw);

                    break;
                case "EU":
                    holder.fromIcon.setImageResource(R.drawable.com_talrotia_broker_eu);

                    break;
                case "OTHERS":
                    holder.fromIcon.setImageResource(R.drawable.com_talrotia_broker_others);

                    break;
                default:
                    holder.fromIcon.setImageDrawable(null);
                    break;
            }
            holder.name.setText(name);
            holder.fundFlow.setText(flowValue);
            holder.avgPrice.setText("$" + map.get("average"));
            CommonUtils.reSizeView(holder.fromIcon, 15, 15);
            CommonUtils.reSizeView(holder.fundFlow, 80, LinearLayout.LayoutParams.WRAP_CONTENT);
            //得到柱状图设置的宽度
            LinearLayout.LayoutParams barParams = (LinearLayout.LayoutParams) holder.rateBar.getLayoutParams();
            LinearLayout.LayoutParams barParams2 = (LinearLayout.LayoutParams) holder.rateBar2.getLayoutParams();
            // This local shadows the static field, which is reached here only through
            // this.maxValue.
            String maxValue = "";
            if (section == 0) maxValue = maxTunnoverValue;
            else maxValue = maxFlowValue;
            // If either number fails to parse, valuez stays 0, so a row after the first gets
            // weight 0 while the first row still gets 9.
            float valuez=0;
            try {
                this.maxValue = Float.valueOf(maxValue);
                if (section == 0) valuez = Float.valueOf(turnover);
                else valuez = Float.valueOf(flow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first row is the scale and always gets 9 of the 10 weight units, leaving 1 for
            // rateBar2.
            if (position == 0) {
                this.maxValue = valuez;
                barParams.weight = 9f;
                barParams2.weight = 1f;
            }else {
                // When the maximum is zero, the bar is left empty.
                if(this.maxValue!=0){
                    // Example: a max of 200 and a row of 50 give 50 * 9 / 200 = 2.25 for rateBar
                    // and 10 - 2.25 = 7.75 for rateBar2.
                    barParams.weight = (valuez * 9f/this.maxValue);
                }else{
                    barParams.weight = 0;
                }
                barParams2.weight = 10f - barParams.weight;
                //比例过小时使用最小宽度
                if(barParams.weight<(0.05*1)){
                    // Example: a row of 1 against a max of 200 gives 0.045, below 0.05, so the bar
                    // is given a width of 3 in pixels.
                    barParams.width = 3;
                }

            }

            holder.rateBar.setLayoutParams(barParams);
            holder.rateBar2.setLayoutParams(barParams2);
            LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams) holder.rateBuy.getLayoutParams();
            LinearLayout.LayoutParams sellParams = (LinearLayout.LayoutParams) holder.rateSell.getLayoutParams();

            // Both split bars get the same height: 30, scaled by CommonUtils.getResize and
            // screenScale, then halved.
            buyParams.height = (int) (30 * CommonUtils.getResize() * CommonUtils.screenScale/2);
            sellParams.height = (int) (30 * CommonUtils.getResize() * CommonUtils.screenScale/2);

            switch (section) {
                case 0:
                    // The split is rounded half up. Buy 2 and sell 1 gives 66.67 + 0.5, cast to
                    // 67%, with sell 33%. When both are zero, buy gets 0% and sell gets 100%. When
                    // buyShares is empty, the bars and percentages are hidden.
                    if (buyRate != null && !buyRate.equals("")) {

                        double buy = StringUtil.parseDouble(buyRate);
                        double sell = StringUtil.parseDouble(sellRate);
                        int buyPercent =  0;
                        // Checking both counts keeps the division from running with a zero
                        // denominator.
                        if (buy != 0 || sell != 0)
                            buyPercent = (int) (100 * buy / (buy + sell)+ 0.5);

                        buyParams.weight = buyPercent;
                        holder.rateBuy.setLayoutParams(buyParams);
                        holder.rateBuy.setVisibility(View.VISIBLE);
                        holder.rateBuyValue.setText(buyPercent + "%");
                        holder.rateBuyValue.setVisibility(View.VISIBLE);

                        // Sell takes the remainder, so the two weights and the two labels always
                        // sum to 100.
                        int sellPercent = 100 - buyPercent;
                        sellParams.weight = sellPercent;
                        holder.rateSell.setLayoutParams(sellParams);
                        holder.rateSell.setVisibility(View.VISIBLE);
                        holder.rateSellValue.setText(sellPercent + "%");
                        holder.rateSellValue.setVisibility(View.VISIBLE);
                    }else{
                        holder.rateBuy.setVisibility(View.GONE);
                        holder.rateSell.setVisibility(View.GONE);
                        holder.rateBuyValue.setVisibility(View.GONE);
                        holder.rateSellValue.setVisibility(View.GONE);
                    }

                    break;
                // Section 1 shows only the buy bar and section 2 only the sell bar, each with
                // weight 1 and no percentage labels.
                case 1:
                    buyParams.weight = 1;
                    holder.rateBuy.setLayoutParams(buyParams);
                    holder.rateBuy.setVisibility(View.VISIBLE);
                    holder.rateSell.setVisibility(View.GONE);
                    holder.rateBuyValue.setVisibility(View.GONE);
                    holder.rateSellValue.setVisibility(View.GONE);
                    break;
                case 2:
                    sellParams.weight = 1;
                    holder.rateSell.setLayoutParams(sellParams);
                    holder.rateSell.setVisibility(View.VISIBLE);
                    holder.rateBuy.setVisibility(View.GONE);
                    holder.rateBuyValue.setVisibility(View.GONE);
                    holder.rateSellValue.setVisibility(View.GONE);
                    break;
            }

            CommonUtils.reSizeView(holder.rateBuyValue,  30, LinearLayout.LayoutParams.WRAP_CONTENT);
            CommonUtils.reSizeView(holder.rateSellValue,  30, LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.noData.setVisibility(View.GONE);
            holder.fromIcon.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.fundFlow.setVisibility(View.VISIBLE);
            holder.avgPrice.setVisibility(View.VISIBLE);
            // Data rows are not clickable while placeholder rows are; the flag is set on every
            // bind because views are recycled.
            view.setClickable(false);
            // A formatted amount containing a minus sign hides the row, yet the row still counts
            // in getCountForSection.
            if(flowValue.contains("-")){
                view.setVisibility(View.GONE);
            }else{
                view.setVisibility(View.VISIBLE);
            }
        } else {
            // Placeholder row for an empty section. It shows only the title passed to setData.
            holder.fromIcon.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.fundFlow.setVisibility(View.GONE);
            holder.avgPrice.setVisibility(View.GONE);
            holder.rateBuy.setVisibility(View.GONE);
            holder.rateSell.setVisibility(View.GONE);
            holder.rateBuyValue.setVisibility(View.GONE);
            holder.rateSellValue.setVisibility(View.GONE);
            holder.noData.setVisibility(View.VISIBLE);
            holder.noData.setText(sectionTitles[section]);
            view.setClickable(true);
            view.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_list_sectionheader, parent, false);
            SectionHolder sectionHolder = new SectionHolder();
            // The id of the top label comes from a different R class than the ids of the other two
            // labels.
            sectionHolder.top = convertView.findViewById(com.qualevik.fidosdklib.R.id.top);
            sectionHolder.fundFlow = convertView.findViewById(R.id.fundflow);
            sectionHolder.avgPrice = convertView.findViewById(R.id.avgprice);
            convertView.setTag(sectionHolder);
        }
        SectionHolder sectionHolder = (SectionHolder)convertView.getTag();
        // Section 0 gets the overall titles, section 1 the buy titles and section 2 the sell
        // titles, matching the bar each section shows in getItemView.
        switch (section) {
            case 0:
                sectionHolder.top.setText(CommonUtils.getString(R.string.com_talrotia_broker_top5_trans));
                sectionHolder.fundFlow.setText(CommonUtils.getString(R.string.com_talrotia_broker_turnover_trans));
                sectionHolder.avgPrice.setText(CommonUtils.getString(R.string.com_talrotia_broker_avgpri_buysellrotio));
               break;
            case 1:
                sectionHolder.top.setText(CommonUtils.getString(R.string.com_talrotia_broker_top5_buy_trans));
                sectionHolder.fundFlow.setText(CommonUtils.getString(R.string.com_talrotia_broker_buy_turnover_trans));
                sectionHolder.avgPrice.setText(CommonUtils.getString(R.string.com_talrotia_broker_avgpri));
                break;
            case 2:
                sectionHolder.top.setText(CommonUtils.getString(R.string.com_talrotia_broker_top5_sale_trans));
                sectionHolder.fundFlow.setText(CommonUtils.getString(R.string.com_talrotia_broker_sale_turnover_trans));
                sectionHolder.avgPrice.setText(CommonUtils.getString(R.string.com_talrotia_broker_avgpri));
                break;
        }
        return convertView;
    }

    /**
     * index must be 0, 1 or 2, the range of both sections and sectionTitles. The entries of result
     * are added to the existing section list, so the list object is not shared but the maps are.
     * name appears only in the row of an empty section.
     */
    public void setData(ArrayList<Map<String, String>> result, int index, String name) {
        sections.get(index).clear();
        sections.get(index).addAll(result);
        sectionTitles[index] = name;
        notifyDataSetChanged();
    }

}
