/*
 * Feeds a pinned-header list with three sections of broker rows, where each row is a string map
 * with keys such as name, turnover, flow, average, buyShares and sellShares. setData replaces one
 * section's rows and its placeholder text, then triggers a redraw. The list then calls
 * getSectionCount, getCountForSection, getSectionHeaderView and getItemView to build the screen.
 * Each row's bar length is scaled against the first row of its section, and section 0 also draws a
 * buy/sell percentage split. An empty section still reports one row, which is drawn as a
 * placeholder showing the text given to setData.
 */
package app.broker;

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

import java.util.ArrayList;
import java.util.Map;

class BrokerListAdapter extends PinnedHeaderAdapter {
    /**
     * Placeholder text per section, indexed like sectionData; an entry stays null until setData is
     * called for that section.
     */
    private final String[] sectionNames = new String[3];
    /**
     * Outer index is the section number (0 to 2); each inner list holds that section's rows in
     * display order.
     */
    private final ArrayList<ArrayList<Map<String, String>>> sectionData;
    private final Context context;
    /**
     * Static, so it is shared by every adapter instance; getItemView resets it on each data row
     * before use, so no value carries over between rows.
     */
    private static float maxAmount;

    BrokerListAdapter(Context context) {
        this.context = context;
        // The constructor fills exactly three inner lists, which fixes getSectionCount at 3 and
        // makes section indexes 0 to 2 valid for setData.
        sectionData = new ArrayList<>();

        // one list per section
        for (int i = 0; i < 3; i++) {
            sectionData.add(new ArrayList<Map<String, String>>());
        }
    }

    @Override
    public int getCountForSection(int section) {
        // An empty section reports one row instead of zero, so the list still shows a placeholder
        // row drawn by the else branch of getItemView.
        if (sectionData.get(section).size() > 0) {
            return sectionData.get(section).size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int section, int position) {
        return sectionData.get(section).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // The id is only the position within the section, so ids repeat across sections.
        return position;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // A recycled convertView may still carry the visibility and layout values of whatever row
        // it last showed, so every branch below sets them again.
        View v = convertView;
        ItemHolder vHolder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_listitem, parent, false);

            vHolder = new ItemHolder();
            vHolder.setNoDataView(v.findViewById(R.id.nodata));

            vHolder.setFromView(v.findViewById(R.id.from));
            vHolder.setNameView(v.findViewById(R.id.name));
            vHolder.setAvgPriceView((TransTextView) v.findViewById(R.id.avgprice));
            vHolder.setFundFlowView((TransTextView) v.findViewById(R.id.fundflow));

            vHolder.setRateBuyValueView(v.findViewById(R.id.rate_buy_value));
            vHolder.setRateSellValueView(v.findViewById(R.id.rate_sell_value));
            vHolder.setRateBarLayout(v.findViewById(R.id.rate_bar));
            vHolder.setRateBarLayout2(v.findViewById(R.id.rate_bar2));
            vHolder.setRateBuyView(v.findViewById(R.id.rate_buy));
            vHolder.setRateSellView(v.findViewById(R.id.rate_sell));

            v.setTag(vHolder);
        }

        // Reading the tag after the branch gives the holder for both newly inflated and recycled
        // views.
        vHolder = (ItemHolder) v.getTag();

        if (sectionData.get(section).size() != 0) {
            // The first row of the section supplies the reference value that every bar in the
            // section is scaled against.
            Map<String, String> dataTemp = sectionData.get(section).get(0);
            String howToSortTurnover = dataTemp.get("turnover"); //main
            String howToSortFlow = dataTemp.get("flow"); //main
            Map<String, String> data = sectionData.get(section).get(position);

            String turnoverTemp = data.get("turnover");
            String flowTemp = data.get("flow");
            String buyShares = data.get("buyShares");
            String sellShares = data.get("sellShares");
            String value;
            // Section 0 shows the turnover amount; sections 1 and 2 show the flow amount.
            if (section == 0) {
                value = "$" + StringUtil.formatToKBM(StringUtil.parseDouble(data.get("turnover")), 3);
            } else {
                value = "$" + StringUtil.formatToKBM(StringUtil.parseDouble(data.get("flow")), 3);
            }

            // The from icon is hidden in data rows but is not touched in the placeholder branch.
            vHolder.getFromView().setVisibility(View.GONE);
            vHolder.getNameView().setText(data.get("name"));
            vHolder.getFundFlowView().setText(value);
            vHolder.getAvgPriceView().setText("$" + data.get("average"));
            CommonUtils.reSizeView(vHolder.getFundFlowView(), 80, LinearLayout.LayoutParams.WRAP_CONTENT);

            // These two weights share one bar row: the first is the filled part and the second is
            // the rest, and they always add up to 10.
            LinearLayout.LayoutParams rateBarParams = (LinearLayout.LayoutParams) vHolder.getRateBarLayout().getLayoutParams();
            LinearLayout.LayoutParams rateBarParams2 = (LinearLayout.LayoutParams) vHolder.getRateBarLayout2().getLayoutParams();

            String howToSortTemp = (section == 0 ? howToSortTurnover : howToSortFlow);
            // Despite its name, firstPrice holds the current row's value, while maxAmount holds
            // the first row's value.
            float firstPrice = 0;
            maxAmount = 0;
            // A value that does not parse is only logged; the affected variable stays at 0.
            try {
                // If the reference value fails to parse, firstPrice is never assigned either,
                // because both parses sit in the same try; Float.valueOf throws
                // NumberFormatException on bad text and NullPointerException on null, and the
                // catch covers both.
                maxAmount = Float.valueOf(howToSortTemp);
                firstPrice = Float.valueOf((section == 0 ? turnoverTemp : flowTemp));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first row is its own reference, so it always gets the fullest bar: 9 of 10.
            if (position == 0) {
                maxAmount = firstPrice;
                rateBarParams.weight = 9;
                rateBarParams2.weight = 1;
            } else {
                // bar length relative to the first row of the section
                if (maxAmount != 0) {
                    // For example, with a first row of 200 and this row at 100, the weight is 9 *
                    // 100 / 200 = 4.5 and the rest is 5.5.
                    rateBarParams.weight = (9 * firstPrice / maxAmount);
                } else {
                    rateBarParams.weight = 0;
                }
                rateBarParams2.weight = 10 - rateBarParams.weight;

                // A row at 1 against a first row of 200 gets weight 0.045, which falls below 0.05,
                // so its bar is given a fixed width of 3.
                if (rateBarParams.weight < 0.05) {
                    rateBarParams.width = 3;
                }
            }

            vHolder.getRateBarLayout().setLayoutParams(rateBarParams);
            vHolder.getRateBarLayout2().setLayoutParams(rateBarParams2);

            LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams) vHolder.getRateBuyView().getLayoutParams();
            LinearLayout.LayoutParams sellParams = (LinearLayout.LayoutParams) vHolder.getRateSellView().getLayoutParams();
            // Both bar heights scale a base of 15 by CommonUtils' resize factor and screen scale.
            buyParams.height = (int) (CommonUtils.getResize() * 15 * CommonUtils.screenScale);
            sellParams.height = (int) (CommonUtils.getResize() * 15 * CommonUtils.screenScale);
            int buyPercent;
            switch (section) {
                case 0:
                    // Without a buyShares value, the whole buy/sell split and its labels are
                    // hidden.
                    if (buyShares != null && !buyShares.equals("")) {
                        // If buyShares and sellShares are both 0, avoid dividing by zero
                        double buy = StringUtil.parseDouble(buyShares);
                        double sell = StringUtil.parseDouble(sellShares);
                        double buyRatio = 0;
                        if (!(buy == 0 && sell == 0)) {
                            // For example, buy 300 and sell 100 give 75.0. When both are 0, the
                            // ratio stays 0, so the row shows 0% buy and 100% sell.
                            buyRatio = 100 * buy / (buy + sell);
                        }
                        // Adding 0.5 before truncating rounds to the nearest whole number, so
                        // 66.67 becomes 67 and sell shows 33; the two labels always add up to 100.
                        buyPercent = (int) (buyRatio + 0.5);

                        buyParams.weight = buyPercent;
                        vHolder.getRateBuyView().setLayoutParams(buyParams);
                        vHolder.getRateBuyView().setVisibility(View.VISIBLE);

                        vHolder.getRateBuyValueView().setText(buyPercent + "%");
                        vHolder.getRateBuyValueView().setVisibility(View.VISIBLE);

                        sellParams.weight = 100 - buyPercent;
                        vHolder.getRateSellView().setLayoutParams(sellParams);
                        vHolder.getRateSellView().setVisibility(View.VISIBLE);
                        vHolder.getRateSellValueView().setText(100 - buyPercent + "%");
                        vHolder.getRateSellValueView().setVisibility(View.VISIBLE);
                    } else {
                        vHolder.getRateBuyView().setVisibility(View.GONE);
                        vHolder.getRateSellView().setVisibility(View.GONE);
                        vHolder.getRateBuyValueView().setVisibility(View.GONE);
                        vHolder.getRateSellValueView().setVisibility(View.GONE);
                    }
                    break;
                case 1: //buy broker
                    // Sections 1 and 2 show only one full-weight bar, in buy or sell form, and no
                    // percentage labels.
                    vHolder.getRateBuyView().setVisibility(View.VISIBLE);
                    vHolder.getRateSellView().setVisibility(View.GONE);
                    buyParams.weight = 1;
                    vHolder.getRateBuyView().setLayoutParams(buyParams);
                    vHolder.getRateBuyValueView().setVisibility(View.GONE);
                    vHolder.getRateSellValueView().setVisibility(View.GONE);

                    break;
                case 2: //sale broker
                    vHolder.getRateSellView().setVisibility(View.VISIBLE);
                    vHolder.getRateBuyView().setVisibility(View.GONE);
                    sellParams.weight = 1;
                    vHolder.getRateSellView().setLayoutParams(sellParams);
                    vHolder.getRateBuyValueView().setVisibility(View.GONE);
                    vHolder.getRateSellValueView().setVisibility(View.GONE);
                    break;
            }

            CommonUtils.reSizeView(vHolder.getRateBuyValueView(), 30, LinearLayout.LayoutParams.WRAP_CONTENT);
            CommonUtils.reSizeView(vHolder.getRateSellValueView(), 30, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These views may have been hidden when this recycled view last served as a
            // placeholder row, so they are shown again here.
            vHolder.getNoDataView().setVisibility(View.GONE);
            vHolder.getNameView().setVisibility(View.VISIBLE);
            vHolder.getAvgPriceView().setVisibility(View.VISIBLE);
            vHolder.getFundFlowView().setVisibility(View.VISIBLE);
            v.setClickable(false);

            // A row whose formatted amount contains "-" is hidden, but it still counts toward
            // getCountForSection and keeps its position.
            if (value.contains("-")) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }

        } else {
            // Placeholder row: all data views are hidden and the section's setData text is shown
            // instead; this row is clickable, unlike data rows.
            v.setVisibility(View.VISIBLE);
            vHolder.getNameView().setVisibility(View.GONE);
            vHolder.getAvgPriceView().setVisibility(View.GONE);
            vHolder.getFundFlowView().setVisibility(View.GONE);
            vHolder.getRateBuyView().setVisibility(View.GONE);
            vHolder.getRateSellView().setVisibility(View.GONE);
            vHolder.getRateBuyValueView().setVisibility(View.GONE);
            vHolder.getRateSellValueView().setVisibility(View.GONE);
            vHolder.getNoDataView().setVisibility(View.VISIBLE);
            vHolder.getNoDataView().setText(sectionNames[section]);
            v.setClickable(true);
        }
        return v;
    }

    @Override
    public int getSectionCount() {
        // Always 3, the number of lists created in the constructor.
        return sectionData.size();
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        View v = convertView;
        SectionHeaderHolder vHolder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.com_talrotia_broker_list_sectionheader, parent, false);

            vHolder = new SectionHeaderHolder();
            // The top view id comes from another library's R class, while the other ids come from
            // the app's R.
            vHolder.setTopView(v.findViewById(com.qualevik.fidosdklib.R.id.top));
            vHolder.setFundFlowView((TransTextView) v.findViewById(R.id.fundflow));
            vHolder.setAvgPriceView((TransTextView) v.findViewById(R.id.avgprice));

            v.setTag(vHolder);
        }
        vHolder = (SectionHeaderHolder) v.getTag();
        // Each of the three sections gets its own title and column labels; section 0's last column
        // covers average price together with the buy/sell ratio.
        switch (section) {
            case 0: //top brokers
                vHolder.getTopView().setText(CommonUtils.getString(R.string.com_talrotia_broker_top5_broker));
                vHolder.getFundFlowView().setText(CommonUtils.getString(R.string.com_talrotia_broker_turnover_broker));
                vHolder.getAvgPriceView().setText(CommonUtils.getString(R.string.com_talrotia_broker_avgpri_buysellrotio));
                break;
            case 1: //top buyer
                vHolder.getTopView().setText(CommonUtils.getString(R.string.com_talrotia_broker_top5_buy_broker));
                vHolder.getFundFlowView().setText(CommonUtils.getString(R.string.com_talrotia_broker_buy_turnover_broker));
                vHolder.getAvgPriceView().setText(CommonUtils.getString(R.string.com_talrotia_broker_avgpri));
                break;
            case 2: //top seller
                vHolder.getTopView().setText(CommonUtils.getString(R.string.com_talrotia_broker_top5_sale_broker));
                vHolder.getFundFlowView().setText(CommonUtils.getString(R.string.com_talrotia_broker_sale_turnover_broker));
                vHolder.getAvgPriceView().setText(CommonUtils.getString(R.string.com_talrotia_broker_avgpri));
                break;
        }
        return v;
    }

    /**
     * sectionNo must be 0 to 2. addAll copies the map references into the adapter's own list, so
     * later changes to the sectionRecords list itself do not reach the adapter, but the maps
     * themselves are shared. sectionName becomes the placeholder text shown while the section is
     * empty.
     */
    public void setData(ArrayList<Map<String, String>> sectionRecords, int sectionNo, String sectionName) {
        sectionData.get(sectionNo).clear();
        sectionData.get(sectionNo).addAll(sectionRecords);
        sectionNames[sectionNo] = sectionName;
        notifyDataSetChanged();
    }

    /**
     * Stored as the row view's tag, so that findViewById runs only when a row is inflated, not
     * each time a recycled row is rebound.
     */
    private static class ItemHolder {
        private TransTextView nameView;
        private ImageView fromView;
        private TransTextView fundFlowView;
        private TransTextView avgPriceView;
        private TransTextView noDataView;

        private LinearLayout rateBarLayout;
        private LinearLayout rateBarLayout2;
        private View rateBuyView;
        private View rateSellView;
        private TransTextView buyValueView;
        private TransTextView sellValueView;


        private TransTextView getAvgPriceView() {
            return this.avgPriceView;
        }

        private ImageView getFromView() {
            return this.fromView;
        }

        private TransTextView getFundFlowView() {
            return this.fundFlowView;
        }

        private TransTextView getNameView() {
            return this.nameView;
        }

        private TransTextView getNoDataView() {
            return this.noDataView;
        }

        private LinearLayout getRateBarLayout() {
            return this.rateBarLayout;
        }

        private LinearLayout getRateBarLayout2() {
            return this.rateBarLayout2;
        }

        private View getRateBuyView() {
            return this.rateBuyView;
        }

        private TransTextView getRateBuyValueView() {
            return this.buyValueView;
        }

        private View getRateSellView() {
            return this.rateSellView;
        }

        private TransTextView getRateSellValueView() {
            return this.sellValueView;
        }

        private void setAvgPriceView(TransTextView avgPriceView) {
            this.avgPriceView = avgPriceView;
        }

        private void setFromView(ImageView fromView) {
            this.fromView = fromView;
        }

        private void setFundFlowView(TransTextView fundFlowView) {
            this.fundFlowView = fundFlowView;
        }

        private void setNameView(TransTextView nameView) {
            this.nameView = nameView;
        }

        private void setNoDataView(TransTextView noDataView) {
            this.noDataView = noDataView;
        }

        private void setRateBarLayout(LinearLayout rateBarLayout) {
            this.rateBarLayout = rateBarLayout;
        }

        private void setRateBarLayout2(LinearLayout rateBarLayout) {
            this.rateBarLayout2 = rateBarLayout;
        }

        private void setRateBuyView(View rateBuyView) {
            this.rateBuyView = rateBuyView;
        }

        private void setRateBuyValueView(TransTextView buyValueView) {
            this.buyValueView = buyValueView;
        }

        private void setRateSellView(View view) {
            this.rateSellView = view;
        }

        private void setRateSellValueView(TransTextView sellValueView) {
            this.sellValueView = sellValueView;
        }
    }

    /**
     * Header counterpart of ItemHolder, stored as the header view's tag.
     */
    private static class SectionHeaderHolder {
        private TransTextView topView;
        private TransTextView fundFlowView;
        private TransTextView avgPriceView;

        private TransTextView getAvgPriceView() {
            return this.avgPriceView;
        }

        private TransTextView getFundFlowView() {
            return this.fundFlowView;
        }

        private TransTextView getTopView() {
            return this.topView;
        }

        private void setAvgPriceView(TransTextView avgPriceView) {
            this.avgPriceView = avgPriceView;
        }

        private void setFundFlowView(TransTextView fundFlowView) {
            this.fundFlowView = fundFlowView;
        }

        private void setTopView(TransTextView topView) {
            this.topView = topView;
        }
    }
}
