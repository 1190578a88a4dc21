package app.quote.detail;

import app.futures.data.AuctionIndicators;
import app.futures.data.OrderRatioInfo;
import app.futures.data.VolumeStats;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChartView;
import com.talrotia.library.components.TransTextView;
import java.util.Map;

public class QuoteDetailPanel {
    
    private String casPosFlag = "";
    private String bidPriceRange = "";
    private String askPriceRange = "";
    private boolean ccog = false;
    
    // Last formatted values of fields 9 to 12
    private String currencyText;
    private String field10Text;
    private String field11Text;
    private String field12Text;
    
    private TransTextView priceTextView;
    private TransTextView changeTextView;
    private PieChartView pieChart;
    
    /**
     * Copies each quote key found in map into fillmap as display text. Absent keys leave fillmap's
     * old entry in place; most present-but-null keys become "".
     */
    private void formatQuoteFields(Map<String, Object> map, Map<String, Object> fillmap) {
        if (map.containsKey("438")) {
            fillmap.put("438", QuoteUtils.getStringFromMap(map, "438"));
        }
        
        if (map.containsKey("315")) {
            fillmap.put("315", QuoteUtils.getAEventFromMap(map));
        }
        
        if (map.containsKey("286")) {
            fillmap.put("286", QuoteUtils.getStringFromMap(map, "286"));
        }
        
        if (map.containsKey("9")) {
            currencyText = map.get("9") == null ? "" : StringUtil.formatStockNominal(map.get("9"), 3);
            fillmap.put("9", currencyText);
        }
        if (map.containsKey("10")) {
            field10Text = map.get("10") == null ? "" : StringUtil.formatStockNominal(map.get("10"), 3);
            fillmap.put("10", field10Text);
        }
        if (map.containsKey("11")) {
            field11Text = map.get("11") == null ? "" : StringUtil.formatStockNominal(map.get("11"), 3);
            fillmap.put("11", field11Text);
        }
        if (map.containsKey("12")) {
            field12Text = map.get("12") == null ? "" : StringUtil.formatStockNominal(map.get("12"), 3);
            fillmap.put("12", field12Text);
        }
        
        // While ccog is true these keys are skipped, so fillmap keeps whatever values it already
        // held for them.
        if (!ccog) {
            if (map.containsKey("41")) {
                fillmap.put("41", map.get("41") == null ? "" : StringUtil.formatStockNominal(map.get("41"), 3));
            }
            if (map.containsKey("42")) {
                fillmap.put("42", map.get("42") == null ? "" : StringUtil.formatStockNominal(map.get("42"), 3));
            }
            if (map.containsKey("49")) {
                fillmap.put("49", map.get("49") == null ? "" : StringUtil.formatStockNominal(map.get("49"), 3));
            }
            if (map.containsKey("38")) {
                fillmap.put("38", StringUtil.formatToKBMVolume((Long) map.get("38"), 2));
            }
            if (map.containsKey("37")) {
                fillmap.put("37", map.get("37") == null ? "" : StringUtil.formatToKBM((Long) map.get("37"), 2));
            }
            if (map.containsKey("53")) {
                fillmap.put("53", map.get("53") == null ? "" : StringUtil.formatStockNominal(map.get("53"), 3));
            }
            if (map.containsKey("52")) {
                fillmap.put("52", map.get("52") == null ? "" : StringUtil.formatStockNominal(map.get("52"), 3));
            }
            if (map.containsKey("34")) {
                fillmap.put("34", map.get("34") == null ? "" : StringUtil.formatStockNominal(map.get("34"), 3));
            }
            if (map.containsKey("40")) {
                fillmap.put("40", StringUtil.formateChg(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                fillmap.put("36", StringUtil.formatChgPer(map.get("36"), 2, true));
            }
            
        }
        
        if (map.containsKey("54")) {
            
            fillmap.put("54", map.get("54") == null ? "" : StringUtil.formatStockNominal(map.get("54"), 3));
        }
        if (map.containsKey("327")) {
            fillmap.put("327", map.get("327") == null ? "" : map.get("327").toString());
        }
        if (map.containsKey("43")) {
            fillmap.put("43", map.get("43") == null ? "" : StringUtil.formatRoundNumber(map.get("43"), 2));
        }
        if (map.containsKey("84")) {
            fillmap.put("84", map.get("84") == null ? "" : map.get("84").toString());
        }
        if (map.containsKey("86")) {
            String s = "";
            if (map.get("86") != null) {
                s = (String) map.get("86");
                int digit = StringUtil.getMaximumSpreadDigit(s);
                // The digit count is taken from the raw string before "|" is swapped for "/".
                // Example: "1|2" splits into ["1","2"] and is shown as "2/1". A single part "5" is
                // shown as "/5". Three or more parts are stored joined by "/" and not rounded.
                s = s.replace("|", "/");
                // the two parts are written in reverse order
                String[] numArr = s.split("/");
                if (numArr.length == 2) {
                    s = StringUtil.formatRoundNumber(numArr[1], digit) + "/" + StringUtil.formatRoundNumber(numArr[0], digit);
                } else if (numArr.length == 1) {
                    s = "/" + StringUtil.formatRoundNumber(numArr[0], digit);
                }
            }
            fillmap.put("86", s);
        }
        
        if (map.containsKey("5")) {
            fillmap.put("5", map.get("5") == null ? "" : StringUtil.formatRoundNumber(map.get("5"), 3));
        }
        if (map.containsKey("6")) {
            fillmap.put("6", map.get("6") == null ? "" : StringUtil.formatRoundNumber(map.get("6"), 3));
        }
        if (map.containsKey("7")) {
            fillmap.put("7", map.get("7") == null ? "" : StringUtil.formatRoundNumber(map.get("7"), 3));
        }
        if (map.containsKey("8")) {
            fillmap.put("8", map.get("8") == null ? "" : StringUtil.formatRoundNumber(map.get("8"), 3));
        }
        if (map.containsKey("237")) {
            // "%" is appended only to non-null values, so a null shows "" rather than a bare "%".
            fillmap.put("237", map.get("237") == null ? "" : StringUtil.formatRoundNumber(map.get("237"), 2) + "%");
        }
        if (map.containsKey("323")) {
            fillmap.put("323", map.get("323") == null ? "" : StringUtil.formatRoundNumber(map.get("323"), 2) + "%");
        }
        if (map.containsKey("238")) {
            fillmap.put("238", map.get("238") == null ? "" : StringUtil.formatRoundNumber(map.get("238"), 2) + "%");
        }
        if (map.containsKey("239")) {
            fillmap.put("239", map.get("239") == null ? "" : StringUtil.formatRoundNumber(map.get("239"), 2) + "%");
        }
        if (map.containsKey("325")) {
            fillmap.put("325", map.get("325") == null ? "" : StringUtil.formatRoundNumber(map.get("325"), 3));
        }
        if (map.containsKey("326")) {
            fillmap.put("326", map.get("326") == null ? "" : StringUtil.formatRoundNumber(map.get("326"), 3));
        }
        if (map.containsKey("59")) {
            fillmap.put("59", map.get("59") == null ? "" : StringUtil.formatRoundNumber(map.get("59"), 2));
        }
        // A null ratio is skipped entirely, so the previous OrderRatioAH text stays.
        if (map.containsKey("OrderRatioAH") && map.get("OrderRatioAH") != null) {
            fillmap.put("OrderRatioAH", StringUtil.formatRoundNumber(((OrderRatioInfo) map.get("OrderRatioAH")).getOrderRatio(), 2, true));
        }
        if (map.containsKey("324S1")) {
            // A null VolumeStats leaves the 324S1 entry untouched rather than blanking it.
            VolumeStats volumeStats = (VolumeStats) map.get("324S1");
            
            if (volumeStats != null)
                fillmap.put("324S1", StringUtil.formatRoundNumber(Double.valueOf(volumeStats.getTurnOverRate().doubleValue() * 100.0), 3) + "%");
        }
        if (map.containsKey("18")) {
            fillmap.put("18", map.get("18") == null ? "" : StringUtil.formatToKBM((Double) map.get("18"), 2));
        }
        
        if (map.containsKey("422")) {
            // Stored as the object itself, not as text. Any other type here throws
            // ClassCastException.
            fillmap.put("422", (AuctionIndicators) map.get("422"));
        }
        
        if (map.containsKey("435")) {
            // casPosFlag lives on the instance. Once a non-empty 435 has arrived, later maps
            // without 435 still have 424 to 428 processed. Until then, those keys are ignored.
            fillmap.put("435", casPosFlag = QuoteUtils.getStringFromMap(map, "435"));
        }
        
        // Keys 424 to 428 are copied only while casPosFlag is non-empty.
        if (!StringUtil.isEmpty(casPosFlag)) {
            if (map.containsKey("424")) {
                fillmap.put("424", map.get("424") == null ? "" : StringUtil.formatRoundNumber(map.get("424"), 3));
            }
            
            if (map.containsKey("425")) {
                // The ask and bid ranges are also kept on the instance, not only in fillmap.
                askPriceRange = map.get("425") == null ? "" : StringUtil.formatRoundNumber(map.get("425"), 3);
                fillmap.put("425", askPriceRange);
            }
            if (map.containsKey("426")) {
                bidPriceRange = map.get("426") == null ? "" : StringUtil.formatRoundNumber(map.get("426"), 3);
                fillmap.put("426", bidPriceRange);
            }
            if (map.containsKey("427")) {
                fillmap.put("427", QuoteUtils.getStringFromMap(map, "427"));
            }
            if (map.containsKey("428")) {
                try {
                    // Null or negative values become "". A value that does not parse as a number
                    // throws inside the try, so fillmap keeps its previous 428 entry.
                    double ct = map.get("428") == null ? -1.0 : Double.valueOf(map.get("428").toString());
                    fillmap.put("428", ct < 0.0 ? "" : StringUtil.formatToKBM(String.valueOf(map.get("428")), 2));
                } catch (Exception e) {
                }
            }
        }
    }
}
