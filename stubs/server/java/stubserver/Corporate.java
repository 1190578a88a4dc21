/*
 * Stand-in server: the content hosts' corporate pages — dividends (dividend.php, compdividend.php,
 * us_/as_market_dividend.php, us_/as_quote_dividend.php: JSON read by formatter.DividendFormatter),
 * IPO lists (upcomingipo.php: JSON array, or type=listed / type=grey objects) and the turnover
 * history (quoteTransTurnover.php: lines read by app.dividend.TransDataParser). From dividends.csv,
 * ipo.csv and bars.csv.
 */
package stubserver;

import stubserver.Http.Answer;
import stubserver.Http.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Corporate {
    private static final int DIVIDEND_PAGE = 20;
    private final Data data;

    Corporate(Data data) {
        this.data = data;
    }

    void register(Http.Router r) {
        r.name(this::latestDividends, "dividend.php", "us_market_dividend.php", "as_market_dividend.php");
        r.name(this::stockDividends, "compdividend.php", "us_quote_dividend.php", "as_quote_dividend.php");
        r.name(this::ipos, "upcomingipo.php");
        r.name(this::turnoverHistory, "quoteTransTurnover.php");
    }

    /** yyyyMMdd -> "dd/MM/yyyy" (QuoteUtils.formatTime2) or, for US rows, "yyyy/MM/dd" (formatDividendTime). */
    static String date(String d, boolean us) {
        if (d.length() != 8) return "";
        return us ? d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6)
                : d.substring(6) + "/" + d.substring(4, 6) + "/" + d.substring(0, 4);
    }

    /** One dividend row with the keys app.dividend2.DividendAdapter reads for its market. */
    Map<String, Object> dividendRow(Data.Row d) {
        Data.Row s = data.stock(d.s("code"));
        boolean hk = s != null && s.s("market").equals("HK"), us = s != null && s.s("market").equals("US");
        Map<String, Object> row = Json.obj("code", d.s("code"), "name", s == null ? "" : s.s("name_en"),
                "particulars", d.s("particulars"), "exdate", date(d.s("ex_date"), us));
        if (hk) {
            row.put("releasedate", date(d.s("announced"), false));
            row.put("bkclsfrm", date(d.s("book_close_from"), false));
            row.put("bkclsto", date(d.s("book_close_to"), false));
            row.put("payabledate", date(d.s("pay_date"), false));
            row.put("finyear", d.s("fin_year"));
        } else {
            row.put("anndate", date(d.s("announced"), us));
            row.put("recorddate", date(d.s("record_date"), us));
            row.put("paydate", date(d.s("pay_date"), us));
        }
        return row;
    }

    String market(Req r) {
        String n = r.name();
        return n.startsWith("us_") ? "US" : n.startsWith("as_") ? "A" : "HK";
    }

    boolean inMarket(Data.Row d, String market) {
        Data.Row s = data.stock(d.s("code"));
        if (s == null) return false;
        String m = s.s("market");
        return market.equals("A") ? m.equals("SH") || m.equals("SZ") : m.equals(market);
    }

    /** The latest dividends of a market, newest announcement first: {page, totalPages, list}. */
    Answer latestDividends(Req r) {
        String market = market(r);
        List<Data.Row> all = new ArrayList<>();
        for (Data.Row d : data.dividends) if (inMarket(d, market)) all.add(d);
        all.sort(Comparator.comparing((Data.Row d) -> d.s("announced")).reversed());
        int pages = Math.max(1, (all.size() + DIVIDEND_PAGE - 1) / DIVIDEND_PAGE);
        int page = Math.min(Math.max(1, Quotes.intOr(r.p("page"), 1)), pages);
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * DIVIDEND_PAGE; i < Math.min(all.size(), page * DIVIDEND_PAGE); i++) list.add(dividendRow(all.get(i)));
        return Answer.json(Json.obj("page", String.valueOf(page), "totalPages", String.valueOf(pages), "list", list));
    }

    /** One stock's dividends, newest first: {code, title, list}; an unknown code gives an empty list. */
    Answer stockDividends(Req r) {
        Data.Row s = data.stock(r.p("code").startsWith("SH.") || r.p("code").startsWith("SZ.") ? r.p("code")
                : market(r).equals("A") ? aShare(r.p("code")) : r.p("code"));
        List<Object> list = new ArrayList<>();
        if (s != null) {
            List<Data.Row> rows = new ArrayList<>();
            for (Data.Row d : data.dividends) if (s == data.stock(d.s("code"))) rows.add(d);
            rows.sort(Comparator.comparing((Data.Row d) -> d.s("announced")).reversed());
            for (Data.Row d : rows) list.add(dividendRow(d));
        }
        return Answer.json(Json.obj("code", s == null ? r.p("code") : s.s("code"),
                "title", s == null ? "" : s.s("name_en") + " dividends", "list", list));
    }

    /** The A-share request sends the bare number ("600100"). */
    String aShare(String number) {
        for (Data.Row s : data.stocks.values()) {
            if (s.s("code").endsWith("." + number)) return s.s("code");
        }
        return number;
    }

    static String dashed(String d) {
        return d.length() == 8 ? d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6) : "";
    }

    Map<String, Object> ipoRow(Data.Row i) {
        return Json.obj("code", i.s("code"), "namechi", i.s("name_tc"), "nameeng", i.s("name_en"), "industry", i.s("industry"),
                "ipotype", i.s("board"), "listmethod", "Public offer", "lot", i.s("lot"), "offerprice", i.s("offer_price"),
                "appstart", dashed(i.s("app_start")), "append", dashed(i.s("app_end")), "resdate", dashed(i.s("result_date")),
                "listdate", dashed(i.s("list_date")), "listprice", i.s("list_price"), "openlistdate", i.s("list_price"), "nominal", i.s("nominal"),
                "high", i.s("high"), "low", i.s("low"), "oversubscribtionrate", i.s("over_subscription"),
                "onelotsuccessrate", i.s("one_lot_success"), "liststatus", i.s("status"),
                "change", change(i, false), "changepct", change(i, true), "accchg", change(i, true), "listingCurrency", "HKD", "tradeCurrency", "HKD");
    }

    static String change(Data.Row i, boolean pct) {
        double nominal = Quotes.parse(i.s("nominal")), offer = Quotes.parse(i.s("offer_price"));
        if (nominal == 0 || offer == 0) return "";
        return Data.num(pct ? (nominal - offer) / offer * 100 : nominal - offer);
    }

    /**
     * upcomingipo.php: without type, a JSON array of the upcoming IPOs (DataRequests.toMaps);
     * type=listed {listed:[…], remark, timestamp} (TalroTiaListedIpoResponse); type=grey
     * {briveto:[{namechi, nameeng, hkexid, board, firstpostingdate, latestpostingdate, liststatus, nature}], remark}.
     */
    Answer ipos(Req r) {
        String type = r.p("type");
        String status = type.isEmpty() ? "upcoming" : type;
        List<Object> list = new ArrayList<>();
        for (Data.Row i : data.ipos) {
            if (!i.s("status").equals(status)) continue;
            if (status.equals("grey")) {
                list.add(Json.obj("namechi", i.s("name_tc"), "nameeng", i.s("name_en"), "hkexid", i.s("code"),
                        "board", i.s("board"), "firstpostingdate", dashed(i.s("app_start")), "latestpostingdate",
                        dashed(i.s("app_start")), "liststatus", "Active", "nature", "Application proof"));
            } else {
                list.add(ipoRow(i));
            }
        }
        String remark = data.tradeDate().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 16:10";
        if (type.isEmpty()) return Answer.json(list);
        if (type.equals("grey")) return Answer.json(Json.obj("briveto", list, "remark", remark));
        return Answer.json(Json.obj("listed", list, "remark", remark, "timestamp", java.time.LocalDateTime.now(data.zone(null)).format(State.STAMP)));
    }

    /**
     * quoteTransTurnover.php: one line a day, newest first,
     * "time,amBuy,pmBuy,amSell,pmSell,cashFlow,blockAmBuy,blockPmBuy,blockAmSell,blockPmSell,blockCashFlow,turnOver"
     * (time in epoch millis). Worked out from the daily bars: turnover = volume × mid price, the buy
     * share rising with the close's place in the day's range, 45% of it in the morning, 20% in block trades.
     */
    Answer turnoverHistory(Req r) {
        Data.Row s = data.stock(r.p("code"));
        List<String> lines = new ArrayList<>();
        if (s != null) {
            for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
                if (b.time().length() != 8) continue;
                double turnover = b.volume() * (b.open() + b.close()) / 2;
                double range = b.high() - b.low();
                double buyShare = range <= 0 ? 0.5 : 0.3 + 0.4 * (b.close() - b.low()) / range;
                double buy = turnover * buyShare, sell = turnover - buy;
                double amBuy = buy * 0.45, pmBuy = buy - amBuy, amSell = sell * 0.45, pmSell = sell - amSell;
                lines.add(0, String.join(",", String.valueOf(data.millis(s, b.time())), r2(amBuy), r2(pmBuy), r2(amSell),
                        r2(pmSell), r2(buy - sell), r2(amBuy * 0.2), r2(pmBuy * 0.2), r2(amSell * 0.2), r2(pmSell * 0.2),
                        r2((buy - sell) * 0.2), r2(turnover)));
            }
        }
        return Answer.lines(lines);
    }

    static String r2(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
