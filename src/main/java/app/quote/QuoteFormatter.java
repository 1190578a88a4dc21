/*
 * Turns a quote's raw field values into display-ready values by picking a converter for each field
 * ID. The constructor runs once, through getInstance. It builds a table of converter singletons
 * keyed by the names the formatter configuration uses. It then inverts the configuration's lists
 * into two static tables from field ID to converter, one general and one for codes starting with
 * "US". formatStruct reads those tables, converts each field that has a converter, renames it
 * through the alias table, and collects the results into a fresh map that replaces the struct's
 * own.
 */
package app.quote;

import android.text.TextUtils;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.formatter.PriceVolumeMapFormatter;
import app.formatter.IndustryFlowFormatter;
import app.formatter.BrokerVolumeFormatter;
import app.formatter.PositiveFlowFormatter;
import app.formatter.StockVolumeFormatter;
import app.formatter.ValueListFormatter;
import app.core2.FormatterConfig;
import app.format.OrderQueueFormatter;
import app.format.SpreadFormatter;
import app.format.BidAskRatioFormatter;
import app.format.PercentFormatter;
import app.format.BrokerQueueFormatter;
import app.format.AskBidFormatter;
import app.format.ValueFormatter;
import app.format.NumericFormatter;
import app.format.DepthFormatter;
import app.format.LongFormatter;
import app.format.MemoFormatter;
import app.format.OptionFormatter;
import app.format.ShareDetailFormatter;
import app.format.CountWithNoTrvFormatter;
import app.format.UpNoDownFormatter;
import app.format.PassThroughFormatter;
import app.format.TradeRecordFormatter;
import app.format.QueueItemFormatter;
import app.format.TurnoverRatioFormatter;
import app.format.CallPutRatioFormatter;
import app.format.IndicatorFormatter;
import app.formatting.DailyFormatter;
import app.formatting.MinuteFormatter;
import app.formatting.WarrantFormatter;
import logging.Logger;
import app.ranking.FluctuationFormatter;
import app.ranking.LimitDownFormatter;
import app.ranking.LimitUpFormatter;
import app.ranking.OrderRatioAHFormatter;
import app.ranking.OrderRatioFormatter;
import app.ranking.TurnOverRateFormatter;

/**
 * Maps quote field IDs to the ValueFormatter that converts their raw values. Codes starting with
 * "US" use their own table.
 */
public class QuoteFormatter {

    /**
     * Volatile, so a thread that sees it non-null in the unlocked check also sees the tables that
     * its constructor filled.
     */
    private static volatile QuoteFormatter instance;

    /**
     * Field ID to converter for codes that do not start with "US". Only initFormatter fills it, so
     * it stays empty until an instance exists.
     */
    private static final Map<String, ValueFormatter> formatterMap = new HashMap<String, ValueFormatter>();

    /**
     * Same shape as formatterMap but built from the configuration's US lists; for US codes
     * formatStruct uses this table alone.
     */
    private static final Map<String, ValueFormatter> usFormatterMap = new HashMap<String, ValueFormatter>();

    /**
     * Inverts the configuration map (converter name to field IDs) into field ID to converter
     * instance. For example, an entry keyed "LongFormatter" that lists two IDs puts both IDs on
     * the single LongFormatter instance. If a name is absent from formatters, its IDs map to null,
     * and formatStruct skips them. If an ID is listed under two names, the entry the loop reaches
     * last wins.
     */
    private void fillFormatters(Map<String, ValueFormatter> target, Map<String, ValueFormatter> formatters,
                                boolean isUs) {
        // This local shadows the static field of the same name; it holds the configuration's
        // name-to-IDs lists, not converters.
        Map<String, String[]> formatterMap = FormatterConfig.getFormatterMap(isUs);
        for (Map.Entry<String, String[]> entry : formatterMap.entrySet()) {
            ValueFormatter dataFormatter = formatters.get(entry.getKey());
            String[] values = entry.getValue();
            for (int i = 0; i < values.length; i++) {
                target.put(values[i], dataFormatter);
            }
        }
    }

    private QuoteFormatter() {
        initFormatter();
    }

    /**
     * Double-checked locking: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both saw null from each building an instance and
     * refilling the tables.
     */
    public static QuoteFormatter getInstance() {
        if (instance == null) {
            synchronized (QuoteFormatter.class) {
                if (instance == null) {
                    instance = new QuoteFormatter();
                }
            }
        }
        return instance;
    }

    public QuoteStruct formatStruct(String code, QuoteStruct quoteStruct) {
        boolean isUs = (!TextUtils.isEmpty(code) && code.startsWith("US"));
        Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
        Iterator<Map.Entry<String, Object>> it = fieldValueMap.entrySet().iterator();
        // Maps a field ID to the key it is stored under in the returned map; IDs without an entry
        // keep their own key.
        HashMap<String, String> realAliasFieldMap = LockedAccount.getRealAliasFieldMap(isUs);
        Map<String, Object> map = new HashMap<>();
        Map.Entry<String, Object> entry = null;
        String fieldID = null;
        while (it.hasNext()) {
            entry = it.next();
            fieldID = entry.getKey();
            Object rawValue = entry.getValue();
            if (fieldID.startsWith("I") || fieldID.startsWith("i")) {System.err.println("");}
            // For US codes the general lookup is thrown away and only the US table counts, so a
            // field that is in the general table but not the US one gets no converter.
            ValueFormatter dataFormatter = formatterMap.get(fieldID);
            if (isUs)
                dataFormatter = usFormatterMap.get(fieldID);
            if (null != dataFormatter) {
                Object formattedValue;
                // A converter that throws still yields an entry, with a null value, so the field
                // is not dropped.
                try {
                    formattedValue = dataFormatter.formatData(code, fieldID, rawValue);
                } catch (Exception e) {
                    formattedValue = null;
                }
                try {
                    fieldValueMap.put(fieldID, formattedValue);
                    // The alias rename applies only to the new map; if two IDs end up with the
                    // same key, the one visited later overwrites the earlier one.
                    if (realAliasFieldMap.containsKey(fieldID))
                        fieldID = realAliasFieldMap.get(fieldID);
                    map.put(fieldID, formattedValue);
                } catch (Exception e) {
                    Logger.w(e, "formatStruct failed");
                }
            }
        }
        quoteStruct.setFieldValueMap(map);
        return quoteStruct;
    }

    /**
     * Registers one singleton for each converter name the configuration may use. Each key must
     * match the configuration's name, which can differ from the class name, as "StringFormatter"
     * does for PassThroughFormatter. Calling this again re-puts the same entries into both static
     * tables without clearing them first.
     */
    public void initFormatter() {
        Map<String, ValueFormatter> formatterObjMap = new HashMap<String, ValueFormatter>();
        formatterObjMap.put("StringFormatter", PassThroughFormatter.getInstance());
        formatterObjMap.put("DoubleFormatter", NumericFormatter.getInstance());
        formatterObjMap.put("LongFormatter", LongFormatter.getInstance());
        formatterObjMap.put("BidAskFormatter", OrderQueueFormatter.getInstance());
        formatterObjMap.put("BuySellFormatter", AskBidFormatter.getInstance());
        formatterObjMap.put("BidAskSummaryFormatter", PercentFormatter.getInstance());
        formatterObjMap.put("BidAskSummaryAShareFormatter", BidAskRatioFormatter.getInstance());//A_SHARES
        formatterObjMap.put("BrokerFormatter", BrokerQueueFormatter.getInstance());
        formatterObjMap.put("TransQueueFormatter", QueueItemFormatter.getInstance());
        formatterObjMap.put("TransFormatter", TradeRecordFormatter.getInstance());
        formatterObjMap.put("TurnoverCBBCFormatter", TurnoverRatioFormatter.getInstance());
        formatterObjMap.put("TurnoverWarrFormatter", CallPutRatioFormatter.getInstance());
        formatterObjMap.put("OutstandingDistributionFormatter", ShareDetailFormatter.getInstance());
        formatterObjMap.put("PriceUDFormatter", UpNoDownFormatter.getInstance());
        formatterObjMap.put("PriceADUIFormatter", CountWithNoTrvFormatter.getInstance());
        formatterObjMap.put("MemoFormatter", MemoFormatter.getInstance());

        formatterObjMap.put("AnaFormatter", PriceVolumeMapFormatter.getInstance());
        formatterObjMap.put("RegionFormatter", IndustryFlowFormatter.getInstance());
        formatterObjMap.put("SpeBroFormatter", BrokerVolumeFormatter.getInstance());
        formatterObjMap.put("SpeFlowFormatter", PositiveFlowFormatter.getInstance());
        formatterObjMap.put("SpeStkFormatter", StockVolumeFormatter.getInstance());

        formatterObjMap.put("D_ChartFormatter", DailyFormatter.getInstance());
        formatterObjMap.put("M_ChartFormatter", MinuteFormatter.getInstance());
        formatterObjMap.put("BidAskQtyFormatter", SpreadFormatter.getInstance());
        formatterObjMap.put("FutureDepthFormatter", DepthFormatter.getInstance());
        formatterObjMap.put("Top5Formatter", ValueListFormatter.getInstance());
        formatterObjMap.put("OptionFormatter", OptionFormatter.getInstance());
        formatterObjMap.put("LimitUpFormatter", LimitUpFormatter.getInstanc());
        formatterObjMap.put("LimitDownFormatter", LimitDownFormatter.getInstanc());
        formatterObjMap.put("FluctuationFormatter", FluctuationFormatter.getInstanc());
        formatterObjMap.put("OrderRatioFormatter", OrderRatioFormatter.getInstanc());
        formatterObjMap.put("OrderRatioAHFormatter", OrderRatioAHFormatter.getInstanc());
        formatterObjMap.put("TurnOverRateFormatter", TurnOverRateFormatter.getInstanc());
        formatterObjMap.put("WarrantChartFormatter", WarrantFormatter.getInstance());
        formatterObjMap.put("VcmTriggerFormatter", IndicatorFormatter.getInstance());

        fillFormatters(formatterMap, formatterObjMap, false);
        fillFormatters(usFormatterMap, formatterObjMap, true);
    }
}
