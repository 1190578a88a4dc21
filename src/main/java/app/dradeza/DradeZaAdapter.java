/*
 * Feeds a pinned-header list with research reports grouped into sections. Each section key in
 * sectionKeys looks up its rows in itemsBySection. Each row is a map whose first "relresreport"
 * entry supplies the broker code, firm, target price, rating label and numeric rating. setData and
 * setNameMap replace the backing collections and redraw the list, and nameMap turns a raw broker
 * code into a display name. The numeric rating picks one of three colours for the target price
 * text and background, set up once in the constructor.
 */
package app.dradeza;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DradeZaAdapter extends PinnedHeaderAdapter {
    private final Context context;
    public List<String> sectionKeys = new ArrayList<>();
    public Map<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<>();
    public ArrayList<HashMap<String, Object>> reports = new ArrayList<>();
    private int buyColor;
    private int sellColor;
    private int holdColor;
    public HashMap<String, String> nameMap = new HashMap<String, String>();

    public DradeZaAdapter(Context context) {
        super();
        this.context = context;
        // Theme attributes are read through CommonUtils.currentActivity rather than the passed
        // context, so that activity must already be set. Indexes 0, 1 and 2 below follow the order
        // of this array, and -1 is the fallback when an attribute is absent.
        TypedArray a = CommonUtils.currentActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_broker_buy,
                R.attr.com_talrotia_broker_sell,
                R.attr.com_talrotia_broker_hold
        });
        buyColor = a.getColor(0, -1);
        sellColor = a.getColor(1, -1);

        // Only holdColor keeps its theme value, because buyColor and sellColor are overwritten
        // after the array is recycled.
        holdColor = a.getColor(2, -1);
        a.recycle();
        // Buy and sell colours follow the up/down colour setting.
        sellColor = CommonUtils.getColorByUpDown(false);
        buyColor = CommonUtils.getColorByUpDown(true);
    }

    @Override
    public int getCountForSection(int section) {
        // Every section key needs an entry in itemsBySection, or this throws. getItemView, by
        // contrast, catches a failed lookup.
        return itemsBySection.get(sectionKeys.get(section)).size();
    }

    @Override
    public Object getItem(int section, int row) {
        return itemsBySection.get(sectionKeys.get(section)).get(row);
    }

    @Override
    public long getItemId(int section, int row) {
        // The id is the row's position in the flattened list: the sizes of all earlier sections
        // plus the row. For example, with sections of sizes 3 and 4, section 1 row 2 gives 3 + 2 =
        // 5. The size check keeps the loop from reading past the last key.
        long count = 0;
        for (int i = 0; i < section && i < sectionKeys.size(); i++) {
            count += itemsBySection.get(sectionKeys.get(i)).size();
        }
        return count + row;
    }

    @Override
    public View getItemView(int section, int row, View view, ViewGroup parent) {
        ItemViewHolder holder;

        // A recycled view without a tag is inflated again, so holder is never null below.
        if (view == null || view.getTag() == null) {

            holder = new ItemViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_news_dradeza_listitem, parent, false);
            holder.brokerCodeView = view.findViewById(R.id.tv_broker_code);
            holder.newsView = view.findViewById(R.id.tv_broker_news);
            holder.brokersView = view.findViewById(R.id.tv_broker_brokers);
            holder.targetPriceLayout = view.findViewById(R.id.ll_target_price);
            holder.labelView = view.findViewById(R.id.tv_broker_label);
            holder.priceView = view.findViewById(R.id.tv_broker_price);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        HashMap<String, Object> item = null;
        // Any failed lookup, such as a missing key or an index out of range, leaves item null. The
        // view is then returned still showing whatever a recycled row held before.
        try {
            item = itemsBySection.get(sectionKeys.get(section)).get(row);
        } catch (Exception e) {
        }

        if (item != null) {
            String headline = (String) item.get("headline");
            // Only the first report in this list is shown. An empty list leaves every field blank
            // and res at 0.
            ArrayList<HashMap<String, Object>> reslist = (ArrayList) item.get("relresreport");
            String brokerCode = "";
            String brokerCodeName = "";
            String firm = "";
            String targetPrice = "";
            String label = "";
            int res = 0;
            if (reslist.size() > 0) {
                HashMap<String, Object> relresreport = reslist.get(0);
                firm = (String) relresreport.get("resfirmname");
                targetPrice = (String) relresreport.get("targetprice");
                label = (String) relresreport.get("rating");
                brokerCode = (String) relresreport.get("code");
                // The name is looked up with the raw code, before it is formatted on the next
                // line.
                brokerCodeName = StringUtil.isEmpty(nameMap.get(brokerCode)) ? "" : nameMap.get(brokerCode);
                // An empty code or "0" shows no code at all. Any other code goes through
                // StringUtil.formatCode with length 5.
                brokerCode = StringUtil.isEmpty(brokerCode) || "0".equals(brokerCode) ? "" : StringUtil.formatCode(brokerCode, 5);
                res = StringUtil.parseToInt((String) reslist.get(0).get("ratingval"));
            }
            // The broker name appears only beside a non-empty code, separated by a space.
            holder.brokerCodeView.setText(StringUtil.isEmpty(brokerCode) ? "" : brokerCode + " " + brokerCodeName);
            holder.newsView.setText(headline);
            holder.brokersView.setText(firm);
            // "--" is shown when the report has no target price.
            holder.priceView.setText(StringUtil.isEmpty(targetPrice) ? "--" : targetPrice);
            holder.labelView.setText(label);
            // Ratings 1 and 2 use the buy colour and ratings 4 and 5 the sell colour. Rating 3,
            // and any other value including the 0 left by an empty report list, use the hold
            // colour.
            switch (res) {
                case 1:
                case 2:
                    holder.priceView.setTextColor(buyColor);
                    holder.targetPriceLayout.setBackgroundColor(buyColor);
                    break;
                case 3:
                    holder.priceView.setTextColor(holdColor);
                    holder.targetPriceLayout.setBackgroundColor(holdColor);

                    break;
                case 4:
                case 5:
                    holder.priceView.setTextColor(sellColor);
                    holder.targetPriceLayout.setBackgroundColor(sellColor);

                    break;
                default:
                    holder.priceView.setTextColor(holdColor);
                    holder.targetPriceLayout.setBackgroundColor(holdColor);

                    break;
            }
        }

        return view;
    }

    @Override
    public int getSectionCount() {
        return sectionKeys.size();
    }

    @Override
    public View getSectionHeaderView(int section, View view, ViewGroup parent) {
        HeaderViewHolder holder;
        // Unlike item views, a given header view is always reused, and its tag is assumed to be a
        // HeaderViewHolder.
        if (view == null) {
            holder = new HeaderViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_common_news_item_header, parent, false);
            holder.headerView = view.findViewById(R.id.header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }

        // The section key is shown as the header title.
        if (section < sectionKeys.size()) {
            holder.headerView.setText((sectionKeys.get(section)));
        }

        return view;
    }

    /**
     * The collections are kept by reference, not copied. list must hold exactly the keys that data
     * maps, or getCountForSection fails.
     */
    public void setData(List<String> list, Map<String, ArrayList<HashMap<String, Object>>> data, ArrayList<HashMap<String, Object>> reports) {
        sectionKeys = list;
        itemsBySection = data;
        this.reports = reports;
        notifyDataSetChanged();
    }

    /**
     * Keys are raw broker codes as they appear in the reports, before formatting.
     */
    public void setNameMap(HashMap<String, String> nameMap) {
        this.nameMap = nameMap;
        notifyDataSetChanged();
    }

    /**
     * Caches the six child views of an item row, so recycled rows skip findViewById.
     */
    private static class ItemViewHolder {
        TextView brokerCodeView;
        TextView newsView;
        TextView brokersView;
        LinearLayout targetPriceLayout;
        TextView labelView;
        TextView priceView;
    }

    private static class HeaderViewHolder {
        TextView headerView;
    }
}
