/*
 * Binds a list of quotes to rows that pair each quote with a second, related quote taken from a
 * shared map. The market string given at construction picks the row layout and the lookup rules.
 * setList copies the row quotes, rebuilds the code lists used when a side of a row is tapped, and
 * posts a refresh to the main thread. setData replaces the map that getView reads each row's live
 * values from, using the row's own code and, by market, a partner code from MarketDataCache. The
 * two click listeners read codes that getView stored as view tags and open a quote screen with the
 * matching code list.
 */
package market.premium;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.futures.cache.MarketDataCache;

import com.dorravio.android.talrotia.R;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote2.QuoteData;

public class PremiumListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Compared only with the exact strings "DTDC", "DCM", "AH" and "ADR" in getView and setList;
     * any other value gets none of the market-specific setup, lookups or lookup codes.
     */
    private String market;

    /**
     * Keyed by quote code and holding both the row quotes' own entries and their partner entries,
     * each cast to QuoteData on read; a missing key leaves that side of the row unset.
     */
    private HashMap<String, Object> quoteMap = new HashMap<>();
    /**
     * Only each element's code is used when binding; the values shown come from quoteMap.
     */
    private List<QuoteData> quotes = new ArrayList<>();
    /**
     * Codes of the row quotes in row order, passed with the tapped code to
     * QuoteUtils.InitQuoteData when a left side or ADR title is tapped.
     */
    private List<String> codes = new ArrayList<>();
    /**
     * Partner codes built by setList with the same MarketDataCache mappings that getView uses,
     * passed to QuoteUtils.InitQuoteData when a right side is tapped.
     */
    private List<String> lookupCodes = new ArrayList<>();

    public PremiumListAdapter(Context context, String market) {
        this.context = context;
        this.market = market;
    }

    @Override
    public int getCount() {
        return quotes.size();
    }

    @Override
    public Object getItem(int position) {
        return quotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id refers to a different quote after setList changes the
        // order.
        return position;
    }


    /**
     * Kept in the inflated row's tag so a recycled row skips the findViewById calls.
     */
    private static class ViewHolder{
        TransTextView adrPrice;

        TransTextView adrTitle;
        LinearLayout titleLayout;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TransTextView name;
        TransTextView premium;
        TransTextView premiumType;
        TransTextView hkCode;
        TransTextView otherCode;
        TransTextView hkNominal;
        TransTextView otherNominal;
        ImageView hkArrow;
        ImageView otherArrow;
        TransTextView hkChange;
        TransTextView otherChange;
        TransTextView code;
        TransTextView hkCodeTitle;
        TransTextView otherCodeTitle;
        TransTextView hkNominalTitle;
        TransTextView otherNominalTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Labels, visibility and click listeners for the market are set only when a row is
        // inflated; recycled rows keep them, which holds because no method here changes market
        // after construction.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_dtdc_listitem, parent, false);
            holder = new ViewHolder();

            holder.code = view.findViewById(R.id.code);

            holder.name = view.findViewById(R.id.name);

            holder.premiumType = view.findViewById(R.id.prem_type);
            holder.premium = view.findViewById(R.id.prem);

            holder.titleLayout = view.findViewById(R.id.ll_title);


            holder.leftLayout = view.findViewById(R.id.left_hk);
            holder.rightLayout = view.findViewById(R.id.right_dtdc);
            holder.hkCode = view.findViewById(R.id.hk_code);
            holder.otherCode = view.findViewById(R.id.dtdc_code);


            holder.hkNominal = view.findViewById(R.id.hk_nominal);
            holder.otherNominal = view.findViewById(R.id.dtdc_nominal);

            holder.hkArrow = view.findViewById(R.id.hk_updown);
            holder.otherArrow = view.findViewById(R.id.dtdc_updown);
            holder.hkChange = view.findViewById(R.id.hk_chg);
            holder.otherChange = view.findViewById(R.id.dtdc_chg);

            holder.hkCodeTitle = view.findViewById(R.id.hk_code_t);
            holder.otherCodeTitle = view.findViewById(R.id.a_code_t);
            holder.hkNominalTitle = view.findViewById(R.id.hk_nominal_t);
            holder.otherNominalTitle = view.findViewById(R.id.a_nominal_t);

            holder.adrTitle = view.findViewById(R.id.a_adr_t);
            holder.adrPrice = view.findViewById(R.id.adr_price);
            switch (market) {
                case "DTDC":
                case "DCM":
                    // DTDC and DCM rows label the two code columns with the literal texts "HKD"
                    // and "CNY" and blank both nominal titles.
                    holder.hkCodeTitle.setText("HKD");
                    holder.otherCodeTitle.setText("CNY");
                    holder.hkNominalTitle.setText("");
                    holder.otherNominalTitle.setText("");
                    holder.premiumType.setText(CommonUtils.getString(R.string.com_talrotia_prem_dtdc));
                    break;
                case "AH":
                    holder.premiumType.setText(CommonUtils.getString(R.string.com_talrotia_prem_ah));
                    break;
                case "ADR":
                    // ADR rows hide both code columns and titles, show the ADR title, and let the
                    // title bar open the row quote like the left side does.
                    holder.hkCodeTitle.setVisibility(View.GONE);
                    holder.otherCodeTitle.setVisibility(View.GONE);
                    holder.hkCode.setVisibility(View.GONE);
                    holder.otherCode.setVisibility(View.GONE);
                    holder.otherNominalTitle.setText("HKD");
                    holder.adrTitle.setVisibility(View.VISIBLE);
                    holder.premiumType.setText(CommonUtils.getString(R.string.com_talrotia_prem_adr));
                    holder.rightLayout.setBackgroundColor(CommonUtils.getColor(R.color.com_talrotia_transparent));
                    holder.titleLayout.setOnClickListener(primaryClickListener);
                    break;
            }

            holder.leftLayout.setOnClickListener(primaryClickListener);
            holder.rightLayout.setOnClickListener(secondaryClickListener);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Arrow resizing runs on every bind, for new and recycled rows alike.
        CommonUtils.reSizeView(holder.hkArrow, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);
        CommonUtils.reSizeView(holder.otherArrow, CommonUtils.defaultSpacing, CommonUtils.defaultPadding);


        // The row's own entry is found by its code; when it is absent none of the row's fields are
        // set in this call.
        QuoteData quoteData = (QuoteData) quoteMap.get(quotes.get(position).getCode());
        if (quoteData != null) {


            holder.name.setText(quoteData.getName());
            // For AH and ADR the premium comes from the row quote itself; for DTDC and DCM it is
            // set from the partner entry below.
            if (market.equals("AH") || market.equals("ADR")) {
                holder.premium.setText(quoteData.getS_Premium());
            }

            holder.hkCode.setText(StringUtil.formatCode(quoteData.getCode(), 5));
            holder.hkNominal.setText(QuoteUtils.getNominalText(quoteData.getNominal(), quoteData.getPrvClose()));
            holder.hkChange.setText(quoteData.getChg() + quoteData.getChgPercent());
            // The returned array is read as text color int, arrow Drawable and View visibility
            // int, chosen from the change value.
            Object[] colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getChg());
            holder.hkNominal.setTextColor((int) colorArrow[0]);
            holder.hkChange.setTextColor((int) colorArrow[0]);
            holder.hkArrow.setImageDrawable((Drawable) colorArrow[1]);
            holder.hkArrow.setVisibility((int) colorArrow[2]);


            switch (market) {
                case "DTDC":
                case "DCM":

                    // The partner key is the row code mapped through getDTDCCode or getDCMCode by
                    // market, and both side tags are set only when the partner entry exists.
                    QuoteData data = (QuoteData) quoteMap.get(market.equals("DTDC") ? MarketDataCache.getDTDCCode(quotes.get(position).getCode()) : MarketDataCache.getDCMCode(quotes.get(position).getCode()));
                    if (data != null) {
                        holder.premium.setText(data.getS_Premium());
                        holder.otherCode.setText(data.getCode());
                        holder.otherNominal.setText(QuoteUtils.getNominalText(data.getNominal(), data.getPrvClose()));
                        holder.otherChange.setText(data.getChg() + data.getChgPercent());

                        colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, data.getChg());
                        holder.otherNominal.setTextColor((int) colorArrow[0]);
                        holder.otherChange.setTextColor((int) colorArrow[0]);
                        holder.otherArrow.setImageDrawable((Drawable) colorArrow[1]);
                        holder.otherArrow.setVisibility((int) colorArrow[2]);
                        holder.leftLayout.setTag(quoteData.getCode());
                        holder.rightLayout.setTag(data.getCode());
                    }
                    break;
                case "AH":
                    QuoteData dta = (QuoteData) quoteMap.get(MarketDataCache.getAHCode(quotes.get(position).getCode()));
                    if (dta != null) {
                        // A-share code shown with its exchange prefix
                        String partAname;
                        // For example, a code "A.123456" gives "123456"; a checkCodeValid result
                        // of 1 prepends the sh_short string, 2 the sz_short string, and any other
                        // result leaves the digits bare, while codes of two characters or fewer
                        // show as empty.
                        if (!TextUtils.isEmpty(dta.getCode()) && dta.getCode().length() > 2) {
                            partAname = dta.getCode().substring(2);
                            if (CommonUtils.checkCodeValid(partAname) == 1) {
                                partAname = CommonUtils.getString(R.string.com_talrotia_sh_short) + partAname;
                            } else if (CommonUtils.checkCodeValid(partAname) == 2) {
                                partAname = CommonUtils.getString(R.string.com_talrotia_sz_short) + partAname;
                            }
                        } else {
                            partAname = "";
                        }
                        holder.otherCode.setText(partAname);
                        // The nominal is shown as given, without the getNominalText formatting
                        // used for DTDC and DCM partners.
                        holder.otherNominal.setText(dta.getNominal());
                        holder.otherChange.setText(dta.getChg() + dta.getChgPercent());
                        colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, dta.getChg());
                        holder.otherNominal.setTextColor((int) colorArrow[0]);
                        holder.otherChange.setTextColor((int) colorArrow[0]);
                        holder.otherArrow.setImageDrawable((Drawable) colorArrow[1]);
                        holder.otherArrow.setVisibility((int) colorArrow[2]);
                        holder.leftLayout.setTag(quoteData.getCode());
                        // The right tag drops "A." and prefixes "SH." or "SZ." by the
                        // checkCodeValid result, so "A.123456" with result 1 becomes "SH.123456",
                        // the same form setList adds to lookupCodes for AH.
                        String partA = dta.getCode().replace("A.", "");
                        int codeType = CommonUtils.checkCodeValid(partA);
                        holder.rightLayout.setTag(codeType == 1 ? "SH." + partA : codeType == 2 ? "SZ." + partA : partA);
                    }
                    break;
                case "ADR":
                    // ADR rows show the code in the title and replace the left change text with
                    // the percent alone, recoloring the left side from that percent and overriding
                    // what was set above.
                    holder.code.setText(StringUtil.formatCode(quoteData.getCode(), 5));
                    holder.hkChange.setText(quoteData.getChgPercent());
                    colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getChgPercent());
                    holder.hkNominal.setTextColor((int) colorArrow[0]);
                    holder.hkChange.setTextColor((int) colorArrow[0]);
                    holder.hkArrow.setImageDrawable((Drawable) colorArrow[1]);
                    holder.hkArrow.setVisibility((int) colorArrow[2]);


                    // The right side shows the ADR previous close and change percent; its tag is
                    // empty, so secondaryClickListener ignores taps there.
                    holder.otherNominal.setText(quoteData.getAdrPrvClose());
                    String temp = quoteData.getAdrChgPercent();
                    holder.otherChange.setText(temp);
                    colorArrow = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context, quoteData.getAdrChgPercent());
                    holder.otherNominal.setTextColor((int) colorArrow[0]);
                    holder.otherChange.setTextColor((int) colorArrow[0]);
                    holder.otherArrow.setImageDrawable((Drawable) colorArrow[1]);
                    holder.otherArrow.setVisibility((int) colorArrow[2]);

                    holder.leftLayout.setTag(quoteData.getCode());
                    holder.titleLayout.setTag(quoteData.getCode());
                    holder.rightLayout.setTag("");
                    break;
            }
        }
        return view;
    }

    /**
     * Opens the quote screen for the code tagged by getView on the left side or ADR title bar,
     * with codes as the list; empty or null tags do nothing.
     */
    private final View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String code = (String) view.getTag();
            if (!TextUtils.isEmpty(code)) {
                QuoteUtils.InitQuoteData(codes, code);
                StockViewHelper.startCommonAct(1);
            }
        }
    };


    /**
     * Same as primaryClickListener but for the right-side tag, with lookupCodes as the list.
     */
    private final View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String code = (String) view.getTag();
            if (!TextUtils.isEmpty(code)) {
                QuoteUtils.InitQuoteData(lookupCodes, code);
                StockViewHelper.startCommonAct(1);
            }
        }
    };


    /**
     * Copies the map but does not notify, so new values show only on the next refresh, such as the
     * one setList posts.
     */
    public void setData(Map<String, Object> quoteMap) {

        this.quoteMap = new HashMap<>(quoteMap);
    }

    public void setList(List<QuoteData> quotes) {

        // Copying detaches the rows from later changes to the caller's list.
        this.quotes = new ArrayList<>(quotes);
        codes.clear();
        lookupCodes.clear();

        // codes gets one entry per quote, while lookupCodes gets none, one or, for DCM, up to two,
        // so the two lists need not line up by index.
        for (QuoteData quoteData: this.quotes) {

            codes.add(quoteData.getCode());

            String lookupCode;
            switch (market) {
                case "DTDC":
                    lookupCodes.add(MarketDataCache.getDTDCCode(quoteData.getCode()));
                    break;
                case "ADR":
                    lookupCodes.add(quoteData.getCode());
                    break;
                case "DCM":
                    lookupCodes.add(MarketDataCache.getDCMCode(quoteData.getCode()));
                    // falls through to the A+H lookup as well
                case "AH":
                    lookupCode = MarketDataCache.getAHCode(quoteData.getCode());
                    // For example, "A.123456" whose digits give checkCodeValid result 2 becomes
                    // "SZ.123456"; any other result keeps "A.123456", and null codes or codes of
                    // two characters or fewer are skipped.
                    if (lookupCode != null && lookupCode.length() > 2) {
                        int temp = CommonUtils.checkCodeValid(lookupCode.substring(2));
                        lookupCode = temp == 1 ? "SH." + lookupCode.substring(2) : temp == 2 ? "SZ." + lookupCode.substring(2) : lookupCode;
                        lookupCodes.add(lookupCode);
                    }
                    break;
            }
        }
        // Posting rather than calling lets setList run off the main thread; the list refreshes
        // later on the main looper.
        mainHandler.post(this::notifyDataSetChanged);
    }

    /**
     * Shared by all instances and bound to the main looper, so posted refreshes run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
