package app.quote.detail;

import android.text.TextUtils;
import android.view.View;
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData;
import com.dorravio.android.talrotia.screen.quote.QuoteUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import app.futures.data.AuctionIndicators;
import java.util.Map;

/**
 * 报价明细
 *
 */
public class QuoteDetailPanel {

    /**
     * Empty until a "435" value arrives; while it is empty, "424" to "426" are not formatted. It
     * keeps its value across calls.
     */
    private String casPosFlag = "";
    private String bidRangeLow = "";
    private String bidRangeHigh = "";
    private String askRangeLow = "";
    private String askRangeHigh = "";
    /**
     * Field values below are cached across calls. An update without the key leaves the earlier
     * value in place.
     */
    private String field500Text;
    private double field499Value;
    private String exchangeText;
    private double field501Value;
    private boolean isEtf = false;
    private boolean flagT1Set = false;
    private String field9Text;
    private String field10Text;
    private String field11Text;
    private String field12Text;
    private TalroTiaListedIpoData listedIpoData;
    private TransTextView dateView;
    private TransTextView closeText;
    private TransTextView changeView;
    private TransTextView changeTextView;
    private TransTextView boardLotLabel;
    private View containerView;
    /**
     * The default -1 is neither 0 nor 1, so it takes the last branch of formatListedFields.
     */
    private int codeType = -1;
    
    /**
     * Copies and formats only the keys present in data into newData, so a partial update yields a
     * partial result. Most keys present with a null value are written as "" rather than skipped.
     * Keys cast to Long or Double throw ClassCastException if the value has another type.
     */
    private void formatListedFields(Map<String, Object> data,
                                    Map<String, Object> newData) {
        if (data.containsKey("217"))
            newData.put("217", QuoteUtils.getStringFromMap(data, "217"));
        if (data.containsKey("223"))
            newData.put("223", QuoteUtils.getStringFromMap(data, "223"));
        if (data.containsKey("286"))
            newData.put("286", QuoteUtils.getStringFromMap(data, "286"));

        if (data.containsKey("85")) {

            String currency = QuoteUtils.getCurrencyFromMap(data, "85");

            if (!TextUtils.isEmpty(currency)) {
                // The trailing space is added only to a non-empty currency, so an absent currency
                // does not leave a stray space before the price.
                currency += " ";
            }

            newData.put("85", currency);
        }
        if (data.containsKey("34")) {

            String value = StringUtil.formatStockNominal(data.get("34"),
                    3);
            newData.put("34", value);
            // With listed IPO data that has a list price, change and change percent are derived
            // from the formatted nominal and the list price. The feed's "40" and "36" are not
            // used. Example: nominal 10.500 and list price 10.000 give a change of 0.5 and a
            // percent of 5.0.
            if (!TextUtils.isEmpty(value) && listedIpoData != null && !TextUtils.isEmpty(listedIpoData.getListPrice())) {

                String listPrice = listedIpoData.getListPrice();

                Double chgValue = null;

                // A parse failure leaves chgValue null, so neither "40" nor "36" is written for
                // this update.
                try {
                    chgValue = StringUtil.parseDouble(value) - StringUtil.parseDouble(listPrice);
                } catch (Exception e) {
                }

                Double chgPer = null;

                try {
                    // The throw only skips the percentage step; it is caught right below.
                    if (chgValue == null) {
                        throw new Exception("Failed to calculate change");
                    }

                    // A list price of zero with no change gives 0/0 = NaN, which the checks below
                    // keep out of newData.
                    chgPer = (chgValue / StringUtil.parseDouble(listPrice) * 100);
                } catch (Exception e) {
                }

                if (chgValue != null && !Double.isNaN(chgValue)) {
                    newData.put("40", StringUtil.formateChg(chgValue.toString(), 3, true));
                }

                if (chgPer != null && !Double.isNaN(chgPer)) {
                    newData.put("36", StringUtil.formatChgPer(chgPer.toString(), 2, true));
                }
            }
        }
        // The feed's change values are used only without IPO data. When IPO data is set but has no
        // list price, or the nominal is empty, neither the derived nor the feed values are
        // written.
        if (data.containsKey("40") && listedIpoData == null) {

            newData.put("40", StringUtil.formateChg(data.get("40"),
                    3, true));
        }
        if (data.containsKey("36") && listedIpoData == null) {

            newData.put("36", StringUtil.formatChgPer(data.get("36"),
                    2, true));
        }
        if (data.containsKey("41"))
            newData.put("41", StringUtil.formatStockNominal(data.get("41"),
                    3));
        if (data.containsKey("42"))
            newData.put("42", StringUtil.formatStockNominal(data.get("42"),
                    3));
        if (data.containsKey("54"))
            newData.put("54", StringUtil.formatStockNominal(data.get("54"),
                    3));
        // With IPO data, "49" always comes from the list price and the feed's "49" is ignored. An
        // empty list price writes nothing.
        if (listedIpoData != null) {
            if (!TextUtils.isEmpty(listedIpoData.getListPrice())) {
                newData.put("49", StringUtil.formatStockNominal(StringUtil.parseDouble(listedIpoData.getListPrice()), 3));
            }
        } else if (data.containsKey("49")) {
            newData.put("49", StringUtil.formatStockNominal(data.get("49"),
                    3));
        }

        if (data.containsKey("9"))
            newData.put("9", StringUtil.formatStockNominal(data.get("9"),
                    3));
        if (data.containsKey("10"))
            newData.put("10", StringUtil.formatStockNominal(data.get("10"),
                    3));
        if (data.containsKey("11"))
            newData.put("11", StringUtil.formatStockNominal(data.get("11"),
                    3));
        if (data.containsKey("12"))
            newData.put("12", StringUtil.formatStockNominal(data.get("12"),
                    3));
        if (data.containsKey("53"))
            newData.put("53", StringUtil.formatStockNominal(data.get("53"),
                    3));
        if (data.containsKey("52"))
            newData.put("52", StringUtil.formatStockNominal(data.get("52"),
                    3));
        if (data.containsKey("37"))
            newData.put("37",
                    data.get("37") == null ? "" : StringUtil.formatToKBM((Long) data.get("37"),
                            2));

        if (data.containsKey("38")) {
            newData.put(
                    "38",
                    StringUtil.formatToKBMVolume((Long) data.get("38"),
                            2));
        }
        if (data.containsKey("39"))
            newData.put("39", data.get("39") == null ? "" : data.get("39").toString());
        if (data.containsKey("84"))
            newData.put("84", data.get("84") == null ? "" : data.get("84").toString());
        // "86" holds two numbers joined by "|" or "/". Two parts are written in reverse order,
        // each rounded to 3 places, so "a|b" becomes "b/a". String.split drops trailing empty
        // parts, so "5|" gives one part and is shown as "/5". Three or more parts are shown
        // unrounded, with "|" turned into "/".
        if (data.containsKey("86")) {
            String format;
            if (data.get("86") != null) {
                String tmpString = (String) data.get("86");
                String[] strs = tmpString.replace("|", "/").split("/");
                if (strs.length == 2) {
                    format = StringUtil.formatRoundNumber(strs[1], 3) + "/" + StringUtil.formatRoundNumber(strs[0], 3);
                } else if (strs.length == 1) {
                    format = "/" + StringUtil.formatRoundNumber(strs[0], 3);
                } else {
                    format = tmpString.replace("|", "/");
                }
            } else
                format = "";
            newData.put("86", format);
        }
        // codeType 0 has its own field set. Any other value, including the default -1, takes the
        // else branch, where 1 adds a further split on flagT1Set.
        if (codeType == 0) {
            if (data.containsKey("227"))
                newData.put("227", QuoteUtils.getStringFromMap(data, "227"));
            if (data.containsKey("78"))
                newData.put("78", QuoteUtils.getStringFromMap(data, "78"));
            if (data.containsKey("420"))
                newData.put("420", QuoteUtils.getStringFromMap(data, "420"));
            if (data.containsKey("18")) {
                newData.put(
                        "18",
                        data.get("18") == null ? ""
                                : StringUtil.formatToKBM(
                                (Double) data.get("18"), 2));
            }


            if (data.containsKey("418"))
                newData.put("418",
                        data.get("418") == null ? "" : StringUtil.formatRoundNumber(data.get("418"),3));
            if (data.containsKey("419"))
                newData.put("419", QuoteUtils.getStringFromMap(data, "419"));

            if (data.containsKey("5"))
                newData.put("5",
                        data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"),3));

            if (data.containsKey("6"))
                newData.put("6",
                        data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"),3));

            if (data.containsKey("7"))
                newData.put("7",
                        data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"),3));

            if (data.containsKey("8"))
                newData.put("8",
                        data.get("8") == null ? "" : StringUtil.formatRoundNumber(data.get("8"),3));


            if (data.containsKey("55"))
                newData.put("55",
                        data.get("55") == null ? "" : StringUtil.formatRoundNumber(data.get("55"),2) + "%");
            if (data.containsKey("56"))
                newData.put("56",
                        data.get("56") == null ? "" : StringUtil.formatRoundNumber(data.get("56"),2) + "%");

            if (data.containsKey("210")) {

                String newPrice = QuoteUtils.getStringFromMap(data, "210");

                if (!TextUtils.isEmpty(newPrice)) {
                    newPrice += " ";
                }

                newData.put("210", newPrice);
            }

            // ETF and non-ETF quotes fill different keys. "248" to "250" are passed through
            // unformatted.
            if (isEtf) {

                if (data.containsKey("289"))
                    newData.put("289", StringUtil.formatStockNominal(data.get("289"),
                            3));
                if (data.containsKey("421"))
                    newData.put("421",
                            data.get("421") == null ? "" : StringUtil.formatRoundNumber(data.get("421"),2,true) + "%");
                if (data.containsKey("436"))
                    newData.put("436",
                            data.get("436") == null ? "" : StringUtil.formatRoundNumber(data.get("436"),2));

                if (data.containsKey("248"))
                    newData.put("248",
                            data.get("248"));

                if (data.containsKey("249"))
                    newData.put("249",
                            data.get("249"));

                if (data.containsKey("250"))
                    newData.put("250",
                            data.get("250"));
            } else {
                if (data.containsKey("43")) {
                    newData.put("43",
                            data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"),2));
                }

                if (data.containsKey("57")) {
                    newData.put("57",
                            data.get("57") == null ? "" : StringUtil.formatRoundNumber(data.get("57"),2));
                }

                if (data.containsKey("209")) {
                    newData.put(
                            "209",
                            StringUtil.formatStockNominal(data.get("209"),
                                    3));
                }

                if (data.containsKey("44")) {
                    newData.put("44",
                            data.get("44") == null ? "" : StringUtil.formatRoundNumber(data.get("44"),3));
                }
                if (data.containsKey("91")) {
                    newData.put(
                            "91",
                            data.get("91") == null ? ""
                                    : "("
                                    + StringUtil.formatRoundNumber(data.get("91"),2, true)
                                    + "%)");
                }
                if (data.containsKey("90")) {
                    newData.put("90", StringUtil.formatStockNominal(data.get("90"),
                            3));
                }
            }
        } else {

            if (data.containsKey("20"))
                newData.put("20",
                        data.get("20") == null ? "" : StringUtil.formatRoundNumber(data.get("20"),3));
            if (data.containsKey("79"))
                newData.put("79",
                        data.get("79") == null ? "" : StringUtil.formatRoundNumber(data.get("79"),2,true) + "%");
            if (data.containsKey("75")) {
                newData.put(
                        "75",
                        data.get("75") == null ? ""
                                : StringUtil.formatToKBM((Long) data.get("75"),
                                2));
            }
            if (data.containsKey("76")) {
                newData.put("76",
                        data.get("76") == null ? "" : StringUtil.formatRoundNumber(data.get("76"),2) + "%");
            }
            if (data.containsKey("22"))
                newData.put("22",
                        data.get("22") == null ? "" : StringUtil.formatRoundNumber(data.get("22"),0));
            if (data.containsKey("80"))
                newData.put("80", data.get("80") == null ? "" : data.get("80")
                        .toString());
            if (data.containsKey("70"))
                newData.put("70", data.get("70") == null ? "" : data.get("70")
                        .toString());
            if (data.containsKey("21"))
                newData.put("21", data.get("21") == null ? "" : data.get("21")
                        .toString());
            if (data.containsKey("417"))
                newData.put("417",
                        data.get("417") == null ? "" : StringUtil.formatRoundNumber(data.get("417"),3));
            if (data.containsKey("5"))
                newData.put("5",
                        data.get("5") == null ? "" : StringUtil.formatRoundNumber(data.get("5"),3));
            if (data.containsKey("6"))
                newData.put("6",
                        data.get("6") == null ? "" : StringUtil.formatRoundNumber(data.get("6"),3));
            if (data.containsKey("7"))
                newData.put("7",
                        data.get("7") == null ? "" : StringUtil.formatRoundNumber(data.get("7"),3));
            if (codeType == 1) {
                if (flagT1Set) {
                    if (data.containsKey("495"))
                        newData.put("495",
                                StringUtil.formatRoundNumber(data.get("495"), 3));
                    if (data.containsKey("494"))
                        newData.put("494",
                                StringUtil.formatRoundNumber(data.get("494"), 3));
                    // A null "499" keeps the previous field499Value, or 0.0 before any value,
                    // instead of clearing it. "501" behaves the same way.
                    if (data.containsKey("499")) {
                        if (data.get("499") != null)
                            field499Value = (Double) data.get("499");
                        newData.put("499", field499Value);
                    }
                    // "500" and "502" are overwritten on every update that carries them, including
                    // with the formatter's result for null.
                    if (data.containsKey("500")) {
                        field500Text = StringUtil.formatChgPer(
                                data.get("500"), 2, false);
                        newData.put("500", field500Text);
                    }
                    if (data.containsKey("501")) {
                        if (data.get("501") != null)
                            field501Value = (Double) data.get("501");
                        newData.put("501",
                                field501Value);
                    }
                    if (data.containsKey("502")) {
                        exchangeText = StringUtil.formatChgPer(
                                data.get("502"), 2, false);
                        newData.put("502",
                                exchangeText);
                    }
                    if (data.containsKey("503")) {

                        // A value that is not a Double maps to -1 and goes to the formatter. Only
                        // an exact 0 is shown as the plain text "0".
                        double temp503 = data.get("503") instanceof Double ? (double) data.get("503") : -1;
                        if (temp503 == 0) {
                            newData.put("503", "0");
                        } else
                            newData.put("503",
                                    StringUtil.formatChgPer(
                                            data.get("503"), 2, false, false));
                    }
                    if (data.containsKey("498"))
                        newData.put("498", StringUtil.formatChgPer(
                                data.get("498"), 2,
                                false, false));

                    if (data.containsKey("504"))
                        newData.put("504",
                                QuoteUtils.getStringFromMap(data, "504"));

                    if (data.containsKey("505"))
                        newData.put(
                                "505",
                                StringUtil.formatRoundNumber(data.get("505"),
                                        3));

                } else {
                    if (data.containsKey("64"))
                        newData.put("64", data.get("64") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("64"),2) + "%");
                    if (data.containsKey("200"))
                        newData.put("200", data.get("200") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("200"),2,true) + "%");
                    if (data.containsKey("66"))
                        newData.put("66", data.get("66") == null ? ""
                                : StringUtil.formatRoundNumber(data.get("66"),3, true));
                    if (data.containsKey("68"))
                        newData.put("68",
                                data.get("68") == null ? "" : StringUtil.formatRoundNumber(data.get("68"),3));
                }
            } else {
                if (data.containsKey("28"))
                    newData.put("28",
                            data.get("28") == null ? "" : StringUtil.formatRoundNumber(data.get("28"),3));
                if (data.containsKey("203"))
                    newData.put("203",
                            data.get("203") == null ? "" : StringUtil.formatRoundNumber(data.get("203"),3));
                if (data.containsKey("202")) {
                    newData.put("202", data.get("202") == null ? "" : StringUtil.formatRoundNumber(data.get("202"),2,true) + "%");
                }
                if (data.containsKey("67"))
                    newData.put("67",
                            data.get("67") == null ? "" : StringUtil.formatRoundNumber(data.get("67"),3));
                if (data.containsKey("234"))
                    newData.put("234", QuoteUtils.getStringFromMap(data, "234"));
            }
        }

        // The value is passed on as is; anything other than an AuctionIndicators or null throws
        // ClassCastException.
        if (data.containsKey("422")) {
            newData.put("422", (AuctionIndicators) data.get("422"));
        }
        // This must run before the check below, so a flag arriving in the same update already
        // enables "424" to "426".
        if (data.containsKey("435")) {
            casPosFlag = QuoteUtils.getStringFromMap(data, "435");
            newData.put("435", casPosFlag);
        }
        // The flag is the cached one, so "424" to "426" are formatted whenever the last received
        // "435" was non-empty, even if this update had no "435".
        if (!StringUtil.isEmpty(casPosFlag)) {

            if (data.containsKey("424"))
                newData.put("424", StringUtil.formatStockNominal(data.get("424"),
                        3));
            if (data.containsKey("425"))
                newData.put("425", StringUtil.formatStockNominal(data.get("425"),
                        3));

            if (data.containsKey("426"))
                newData.put("426", StringUtil.formatStockNominal(data.get("426"),
                        3));

        }

        if (data.containsKey("427")) {
            newData.put("427", QuoteUtils.getStringFromMap(data, "427"));
        }

        // A null or negative value is shown as "", for example -1 gives "". A value that cannot be
        // parsed, or a formatter failure, is swallowed and the key is not written.
        if (data.containsKey("428")) {
            try {
                double temp428 = data.get("428") == null ? -1 : Double.valueOf(data.get("428").toString());
                if (temp428 < 0)
                    newData.put("428", "");
                else
                    newData.put("428", StringUtil.formatToKBM(String.valueOf(data.get("428")), 2));
            } catch (Exception ignore) {
            }
        }


        // Passed through unformatted.
        if (data.containsKey("525"))
            newData.put("525", data.get("525"));

        if (data.containsKey("526")) {
            newData.put("526",
                    data.get("526") == null ? "" : StringUtil.formatRoundNumber(data.get("526"),3));
        }
        // The range bounds are also cached in fields, keeping the last received value; a null
        // value caches "".
        if (data.containsKey("527")) {
            newData.put("527",
                    data.get("527") == null ? "" : StringUtil.formatRoundNumber(data.get("527"),3));
            bidRangeHigh = data.get("527") == null ? "" : StringUtil.formatRoundNumber(data.get("527"),3);
        }

        if (data.containsKey("528")) {
            newData.put("528",
                    data.get("528") == null ? "" : StringUtil.formatRoundNumber(data.get("528"),3));
            bidRangeLow = data.get("528") == null ? "" : StringUtil.formatRoundNumber(data.get("528"),3);
        }

        if (data.containsKey("529")) {
            newData.put("529",
                    data.get("529") == null ? "" : StringUtil.formatRoundNumber(data.get("529"),3));
            askRangeHigh = data.get("529") == null ? "" : StringUtil.formatRoundNumber(data.get("529"),3);
        }

        if (data.containsKey("530")) {
            newData.put("530",
                    data.get("530") == null ? "" : StringUtil.formatRoundNumber(data.get("530"),3));
            askRangeLow = data.get("530") == null ? "" : StringUtil.formatRoundNumber(data.get("530"),3);
        }

        if (data.containsKey("201")) {
            newData.put("201", data.get("201") == null ? "" : data.get("201")
                    .toString());
        }

    }

    
    /**
     * Counterpart of formatListedFields for US quotes. Prices go through formatUsQuotePrice
     * instead of a fixed 3 decimals, and only keys present in data are written.
     */
    private void formatUsFields(Map<String, Object> data,
                                Map<String, Object> newData) {
        // There is no null check; the value is cast to Long and handed to the formatter directly,
        // the same as "38" below.
        if (data.containsKey("467")) {
            newData.put("467",
                    StringUtil.formatToKBMVolume((Long) data.get("467"),
                            2));
        }

        if (data.containsKey("477"))
            newData.put("477", QuoteUtils.formatUsQuotePrice(data.get("477")));
        if (data.containsKey("478"))
            newData.put("478", QuoteUtils.formatUsQuoteChg(data.get("478")));
        if (data.containsKey("479"))
            newData.put("479", StringUtil.formatChgPer(data.get("479"), 2, true));

        if (data.containsKey("474"))
            newData.put("474", QuoteUtils.formatUsQuotePrice(data.get("474")));

        if (data.containsKey("475"))
            newData.put("475", QuoteUtils.formatUsQuotePrice(data.get("475")));

        if (data.containsKey("473"))
            newData.put("473", QuoteUtils.formatUsQuotePrice(data.get("473")));

        if (data.containsKey("451"))
            newData.put("451", QuoteUtils.getStringFromMap(data, "451"));

        if (data.containsKey("470"))
            newData.put("470", QuoteUtils.getStringFromMap(data, "470"));

        if (data.containsKey("471"))
            newData.put("471", QuoteUtils.getStringFromMap(data, "471"));

        if (data.containsKey("223"))
            newData.put("223", QuoteUtils.getStringFromMap(data, "223"));
        if (data.containsKey("286"))
            newData.put("286", QuoteUtils.getStringFromMap(data, "286"));

        // Unlike the listed variant, no trailing space is added to the currency.
        if (data.containsKey("85")) {
            String value = QuoteUtils.getCurrencyFromMap(data, "85");
            newData.put("85", value);
        }
        if (data.containsKey("34"))
            newData.put("34", QuoteUtils.formatUsQuotePrice(data.get("34")));
        if (data.containsKey("40"))
            newData.put("40", QuoteUtils.formatUsQuoteChg(data.get("40")));

        if (data.containsKey("36")) {

            String value = StringUtil.formatChgPer(data.get("36"),
                    2, true);
            newData.put("36", value);

        }
        if (data.containsKey("41"))
            newData.put("41", QuoteUtils.formatUsQuotePrice(data.get("41")));
        if (data.containsKey("42"))
            newData.put("42", QuoteUtils.formatUsQuotePrice(data.get("42")));
        if (data.containsKey("54"))
            newData.put("54", QuoteUtils.formatUsQuotePrice(data.get("54")));
        if (data.containsKey("49"))
            newData.put("49", QuoteUtils.formatUsQuotePrice(data.get("49")));

        // "9" to "12" are also cached in field9Text to field12Text, keeping the last received
        // value.
        if (data.containsKey("9")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("9"));
            field9Text = formattedCAPrice;
            newData.put("9", formattedCAPrice);
        }

        if (data.containsKey("10")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("10"));
            field10Text = formattedCAPrice;
            newData.put("10", formattedCAPrice);
        }
        if (data.containsKey("11")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("11"));
            field11Text = formattedCAPrice;
            newData.put("11", formattedCAPrice);
        }
        if (data.containsKey("12")) {
            String formattedCAPrice = QuoteUtils.formatUsQuotePrice(data.get("12"));
            field12Text = formattedCAPrice;
            newData.put("12", formattedCAPrice);
        }

        if (data.containsKey("53"))
            newData.put("53", QuoteUtils.formatUsQuotePrice(data.get("53")));
        if (data.containsKey("52"))
            newData.put("52", QuoteUtils.formatUsQuotePrice(data.get("52")));
        if (data.containsKey("38")) {
            newData.put(
                    "38",
                    StringUtil.formatToKBMVolume((Long) data.get("38"),
                            2));
        }

        if (data.containsKey("43"))
            newData.put("43", data.get("43") == null ? "" : StringUtil.formatRoundNumber(data.get("43"),2));

        if (data.containsKey("55")) {
            newData.put(
                    "55",
                    data.get("55") == null ? "" : StringUtil.formatRoundNumber(data.get("55"),2)
                            + "%");
        }


        if (data.containsKey("5"))
            newData.put("5", QuoteUtils.formatUsQuotePrice(data.get("5")));
        if (data.containsKey("6"))
            newData.put("6", QuoteUtils.formatUsQuotePrice(data.get("6")));
        if (data.containsKey("7"))
            newData.put("7", QuoteUtils.formatUsQuotePrice(data.get("7")));

        // A non-null value must be a Double or the cast throws.
        if (data.containsKey("18")) {
            newData.put(
                    "18",
                    data.get("18") == null ? ""
                            : StringUtil.formatToKBM((Double) data.get("18"),
                            2));
        }
    }
}
