/*
 * Binds a list of paired quotes in which each row shows a Hong Kong security on the left and a
 * linked quote on the right; marketType decides how the link is found and how the row is labelled.
 * setList fixes the row order and rebuilds the code lists used for navigation, while setData
 * supplies the QuoteData map that getView reads by code for both sides of each row. A tap on
 * either side reads the code stored as that view's tag and opens the quote screen with the
 * matching code list: codes for the left side and linkCodes for the right.
 */
package app.marketlist;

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

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.StockViewHelper;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.quote2.QuoteData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import app.futures.cache.MarketDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * marketType is expected to be "AH", "ADR", "DCM" or "DTDC". Any other value leaves the per-type
 * captions and the linked side unbound, and a null value throws in the string switches.
 */
public class MarketListAdapter extends BaseAdapter {
    /**
     * Shared main-looper handler that setList uses to run notifyDataSetChanged on the UI thread.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;
    public List<QuoteData> quotes = new ArrayList<>();
    /**
     * Latest quote per code, keyed by the plain code for the left side and by the cache-mapped
     * linked code for the right side.
     */
    public HashMap<String, Object> dataByCode = new HashMap<>();
    /**
     * codes holds exactly one entry per row, but linkCodes can hold more or fewer entries, as
     * setList shows, so linkCodes cannot be indexed by row position.
     */
    public List<String> codes = new ArrayList<>();
    public List<String> linkCodes = new ArrayList<>();
    public String marketType;

    public MarketListAdapter(Context context, String marketType) {
        this.context = context;
        this.marketType = marketType;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The caption and listener setup below runs only when a row is inflated, and recycled
            // rows keep it, so marketType must not change once rows exist.
            convertView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_market_dtdc_listitem, parent,
                    false);
            holder = new ViewHolder();
            holder.code = convertView.findViewById(R.id.code);
            holder.name = convertView.findViewById(R.id.name);

            holder.premiumType = convertView.findViewById(R.id.prem_type);
            holder.premium = convertView.findViewById(R.id.prem);

            holder.titleLayout = convertView.findViewById(R.id.ll_title);
            holder.leftLayout = convertView.findViewById(R.id.left_hk);
            holder.rightLayout = convertView.findViewById(R.id.right_dtdc);

            holder.hkCode = convertView.findViewById(R.id.hk_code);
            holder.linkedCode = convertView.findViewById(R.id.dtdc_code);
            holder.hkNominal = convertView.findViewById(R.id.hk_nominal);
            holder.linkedNominal = convertView.findViewById(R.id.dtdc_nominal);
            holder.hkUpDown = convertView.findViewById(R.id.hk_updown);
            holder.linkedUpDown = convertView.findViewById(R.id.dtdc_updown);
            holder.hkChg = convertView.findViewById(R.id.hk_chg);
            holder.linkedChg = convertView.findViewById(R.id.dtdc_chg);

            holder.hkCodeTitle = convertView.findViewById(R.id.hk_code_t);
            holder.aCodeTitle = convertView.findViewById(R.id.a_code_t);
            holder.hkNominalTitle = convertView.findViewById(R.id.hk_nominal_t);
            holder.aNominalTitle = convertView.findViewById(R.id.a_nominal_t);


            holder.adrTitle = convertView.findViewById(R.id.a_adr_t);
            holder.adrPrice = convertView.findViewById(R.id.adr_price);

            // Sets the static column captions and which code fields are shown for this market
            // type.
            switch (marketType) {
                case "AH":
                    holder.premiumType.setText(CommonUtils.getString(R.string.com_talrotia_prem_ah));
                    break;
                case "ADR":
                    holder.hkCodeTitle.setVisibility(View.GONE);
                    holder.aCodeTitle.setVisibility(View.GONE);
                    holder.hkCode.setVisibility(View.GONE);
                    holder.linkedCode.setVisibility(View.GONE);
                    holder.aNominalTitle.setText("HKD");
                    holder.adrTitle.setVisibility(View.VISIBLE);
                    holder.premiumType.setText(CommonUtils.getString(R.string.com_talrotia_prem_adr));
                    holder.rightLayout.setBackgroundColor(CommonUtils.getColor(R.color.com_talrotia_transparent));
                    // Only ADR rows make the title clickable; binding tags it with the Hong Kong
                    // code.
                    holder.titleLayout.setOnClickListener(codeClickListener);
                    break;
                case "DTDC":
                case "DCM":
                    holder.hkCodeTitle.setText("HKD");
                    holder.aCodeTitle.setText("CNY");
                    holder.hkNominalTitle.setText("");
                    holder.aNominalTitle.setText("");
                    holder.premiumType.setText(CommonUtils.getString(R.string.com_talrotia_prem_dtdc));
                    break;
            }
            // The left side opens with the row codes and the right side with the linked codes; the
            // tag set during binding decides which security is opened.
            holder.leftLayout.setOnClickListener(codeClickListener);
            holder.rightLayout.setOnClickListener(dtdcClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The arrow size is applied on every bind, not only at inflation.
        CommonUtils.reSizeView(holder.hkUpDown, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
        CommonUtils.reSizeView(holder.linkedUpDown, CommonUtils.arrowWidth, CommonUtils.arrowHeight);
        // Row content comes from dataByCode, not from the QuoteData in quotes, which only supplies
        // the code. If the map has no entry for that code, none of the fields are rebound.
        QuoteData data = (QuoteData) dataByCode.get(quotes.get(position).getCode());
        if (data != null) {
            holder.name.setText(data.getName());
            if (marketType.equals("AH") || marketType.equals("ADR")) {
                holder.premium.setText(data.getS_Premium());
            }
            holder.hkCode.setText(StringUtil.formatCode(data.getCode(), 5));
            holder.hkNominal.setText(QuoteUtils.getNominalText(data.getNominal(), data.getPrvClose()));
            holder.hkChg.setText(data.getChg() + data.getChgPercent());
            // Returns the text color at index 0, the arrow drawable at index 1 and the visibility
            // at index 2, all derived from the change string.
            Object[] objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,data.getChg());
            holder.hkNominal.setTextColor((int) objs[0]);
            holder.hkChg.setTextColor((int) objs[0]);
            holder.hkUpDown.setImageDrawable((Drawable) objs[1]);
            holder.hkUpDown.setVisibility((int) objs[2]);
            switch (marketType) {
                case "AH":
                    // The linked quote is looked up under the code that MarketDataCache maps this
                    // row to.
                    QuoteData qd = (QuoteData) dataByCode.get(MarketDataCache.getAHCode(quotes.get(position).getCode()));
                    if (qd != null) {
                        String ahCode;
                        // The displayed code drops the first two characters and adds a short label
                        // when checkCodeValid returns 1 or 2. For example, A.123456 shows as
                        // 123456 plus the label for result 1, and an empty or two-character code
                        // shows nothing.
                        if (TextUtils.isEmpty(qd.getCode()) || qd.getCode().length() <= 2) {
                            ahCode = "";
                        } else {
                            ahCode = qd.getCode().substring(2);
                            if (CommonUtils.checkCodeValid(ahCode) == 1) {
                                ahCode = CommonUtils.getString(R.string.com_talrotia_sh_short) + ahCode;
                            } else if (CommonUtils.checkCodeValid(ahCode) == 2) {
                                ahCode = CommonUtils.getString(R.string.com_talrotia_sz_short) + ahCode;
                            }
                        }
                        holder.linkedCode.setText(ahCode);
                        holder.linkedNominal.setText(qd.getNominal());
                        holder.linkedChg.setText(qd.getChg() + qd.getChgPercent());
                        objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,qd.getChg());
                        holder.linkedNominal.setTextColor((int) objs[0]);
                        holder.linkedChg.setTextColor((int) objs[0]);
                        holder.linkedUpDown.setImageDrawable((Drawable) objs[1]);
                        holder.linkedUpDown.setVisibility((int) objs[2]);
                        holder.leftLayout.setTag(data.getCode());
                        // The tag uses a different form from the displayed text: "A." is removed
                        // and "SH." or "SZ." is prefixed for results 1 and 2, so A.123456 becomes
                        // SH.123456 when the result is 1. Other results keep the stripped code.
                        String acode = qd.getCode().replace("A.", "");
                        int market = CommonUtils.checkCodeValid(acode);
                        switch (market) {
                            case 1:
                                acode = "SH." + acode;
                                break;
                            case 2:
                                acode = "SZ." + acode;
                                break;
                        }
                        holder.rightLayout.setTag(acode);
                    }
                    break;
                case "ADR":
                    String sc = data.getCode();
                    holder.code.setText(StringUtil.formatCode(sc, 5));
                    // ADR rows show only the percent change and color the left side by it,
                    // replacing the color set from the absolute change above.
                    holder.hkChg.setText(data.getChgPercent());
                    objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,data.getChgPercent());
                    holder.hkNominal.setTextColor((int) objs[0]);
                    holder.hkChg.setTextColor((int) objs[0]);
                    holder.hkUpDown.setImageDrawable((Drawable) objs[1]);
                    holder.hkUpDown.setVisibility((int) objs[2]);

                    // The right side shows the ADR previous close and ADR percent change from the
                    // same QuoteData; no linked quote is looked up.
                    holder.linkedNominal.setText(data.getAdrPrvClose());
                    String ac = data.getAdrChgPercent();
                    holder.linkedChg.setText(ac);
                    objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,data.getAdrChgPercent());
                    holder.linkedNominal.setTextColor((int) objs[0]);
                    holder.linkedChg.setTextColor((int) objs[0]);
                    holder.linkedUpDown.setImageDrawable((Drawable) objs[1]);
                    holder.linkedUpDown.setVisibility((int) objs[2]);
                    holder.leftLayout.setTag(data.getCode());
                    holder.titleLayout.setTag(data.getCode());
                    // An empty tag makes a tap on the right side do nothing.
                    holder.rightLayout.setTag("");
                    break;
                case "DCM":
                    // DCM and DTDC rows take their premium from the linked quote rather than from
                    // the row quote.
                    qd = (QuoteData) dataByCode.get(MarketDataCache.getDCMCode(quotes.get(position).getCode()));
                    if (qd != null) {
                        holder.premium.setText(qd.getS_Premium());
                        holder.linkedCode.setText(qd.getCode());
                        holder.linkedNominal.setText(QuoteUtils.getNominalText(qd.getNominal(), qd.getPrvClose()));
                        holder.linkedChg.setText(qd.getChg() + qd.getChgPercent());
                        objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,qd.getChg());
                        holder.linkedNominal.setTextColor((int) objs[0]);
                        holder.linkedChg.setTextColor((int) objs[0]);
                        holder.linkedUpDown.setImageDrawable((Drawable) objs[1]);
                        holder.linkedUpDown.setVisibility((int) objs[2]);
                        holder.leftLayout.setTag(data.getCode());
                        holder.rightLayout.setTag(qd.getCode());

                    }
                    break;
                case "DTDC":
                    qd = (QuoteData) dataByCode.get(MarketDataCache.getDTDCCode(quotes.get(position).getCode()));
                    if (qd != null) {
                        holder.premium.setText(qd.getS_Premium());
                        holder.linkedCode.setText(qd.getCode());
                        holder.linkedNominal.setText(QuoteUtils.getNominalText(qd.getNominal(), qd.getPrvClose()));
                        holder.linkedChg.setText(qd.getChg() + qd.getChgPercent());
                        objs = StockViewHelper.getCurrentColorArrowInt(CommonUtils.context,qd.getChg());
                        holder.linkedNominal.setTextColor((int) objs[0]);
                        holder.linkedChg.setTextColor((int) objs[0]);
                        holder.linkedUpDown.setImageDrawable((Drawable) objs[1]);
                        holder.linkedUpDown.setVisibility((int) objs[2]);
                        holder.leftLayout.setTag(data.getCode());
                        holder.rightLayout.setTag(qd.getCode());
                    }
                    break;

            }
        }
        return convertView;
    }

    public void setData(Map<String, Object> dataItems) {
        // Shallow copy: later changes to the caller's map are not seen until setData is called
        // again, and no redraw is requested here.
        this.dataByCode = new HashMap<>(dataItems);
    }

    public void setList(final List<QuoteData> list) {
        // Copies the list, so later edits by the caller do not change the rows until the next
        // setList.
        this.quotes = new ArrayList<>(list);
        codes.clear();
        linkCodes.clear();
        for (QuoteData qd:this.quotes) {
            codes.add(qd.getCode());
            String ahCode;
            String dcmCode;
            switch (marketType) {
                // There is no break, so DCM rows fall through to the AH branch: each DCM row adds
                // its DCM code and then, if valid, its A-share code. Three such rows give six link
                // codes.
                case "DCM":
                    dcmCode = MarketDataCache.getDCMCode(qd.getCode());
                    linkCodes.add(dcmCode);
                    // DCM rows also add the A-share link code below
                case "AH":
                    ahCode = MarketDataCache.getAHCode(qd.getCode());
                    // AH codes that are null or at most two characters long are skipped, so
                    // linkCodes can end up shorter than codes.
                    if (ahCode != null && ahCode.length() > 2) {
                        // Strips the first two characters and prefixes "SH." or "SZ." for results
                        // 1 and 2. Any other result keeps the code unchanged, including its
                        // leading characters.
                        int sort = CommonUtils.checkCodeValid(ahCode.substring(2));
                            switch (sort){
                                case 1:
                                    ahCode = "SH." + ahCode.substring(2);
                                    break;
                                case 2:
                                    ahCode = "SZ." + ahCode.substring(2);
                                    break;

                            }
                        linkCodes.add(ahCode);
                    }
                    break;
                case "ADR":
                    // ADR links reuse the row code, since the right side has no separate security.
                    linkCodes.add(qd.getCode());
                    break;
                case "DTDC":
                    dcmCode = MarketDataCache.getDTDCCode(qd.getCode());
                    linkCodes.add(dcmCode);
                    break;
            }
        }
        // Posted to the main thread, so the list redraws only after both code lists are complete.
        mainHandler.post(MarketListAdapter.this::notifyDataSetChanged);
    }

    //click listener
    public final View.OnClickListener codeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is set to a code string during binding; a null or empty tag, as on ADR right
            // sides, makes the tap do nothing.
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                // Passes the whole row code list along with the tapped code, then opens the quote
                // screen.
                QuoteUtils.InitQuoteData(codes, code);
                StockViewHelper.startCommonAct(1);
            }
        }
    };
    public final View.OnClickListener dtdcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String) v.getTag();
            if (!TextUtils.isEmpty(code)) {
                // Same flow as the left listener, but linkCodes is the list handed to the quote
                // screen.
                QuoteUtils.InitQuoteData(linkCodes, code);
                StockViewHelper.startCommonAct(1);
            }
        }
    };

    //view holder
    public static class ViewHolder {

        // 標題結構
        public TransTextView name; //name
        public TransTextView premium; //prem
        public TransTextView premiumType; //prem type
        public LinearLayout titleLayout; //ll_title
        public TransTextView hkCode; //hk_code
        public TransTextView hkNominal; //hk_nominal
        public TransTextView hkChg; //hk_chg
        public ImageView hkUpDown;//hk_updown
        public LinearLayout leftLayout; //竖線左邊所在的LinearLayout
        public LinearLayout rightLayout; //竖線右边所在的LinearLayout
        public TransTextView linkedCode; //dtdc_code
        public TransTextView linkedNominal; //dtdc_nominal
        public TransTextView linkedChg; //dtdc_chg
        public TransTextView code; //code ADR
        public ImageView linkedUpDown;//dtdc_updown
        public TransTextView adrTitle; //a_adr_t
        public TransTextView adrPrice; //adr price
        public TransTextView hkCodeTitle; //hk_code_t
        public TransTextView aCodeTitle; //a_code_t
        public TransTextView hkNominalTitle; //hk_nominal_t
        public TransTextView aNominalTitle; //a_nominal_t
    }
}
