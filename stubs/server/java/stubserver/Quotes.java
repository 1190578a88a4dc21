/*
 * Stand-in server: the broker's quote and content hosts (quotese/quoteseus/chartse/mcontent):
 * quote pages (*.php text lines), sorted code lists, commonList/stockName, the US code mapping, chart bars
 * (Sec/Index/FutServlet), trades (TransExServlet), news lists, the intraday chart image, index
 * pages, the broker list and the broker transactions. Every answer is built from the data files.
 */
package stubserver;

import stubserver.Http.Answer;
import stubserver.Http.Req;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Quotes {
    private final Data data;
    private final Futures futures;

    Quotes(Data data) {
        this.data = data;
        this.futures = new Futures(data, this);
    }

    /** The index futures (Feeds pushes their quotes). */
    Futures futures() {
        return futures;
    }

    void register(Http.Router r) {
        r.name(this::sorted, "commonSort.php", "commonIndustrySort.php");
        r.name(this::stockName, "stockName.php");
        r.name(this::commonList, "commonList.php");
        r.name(this::startupFull, "startup_full.php");
        r.name(this::chartBars, "SecServlet", "IndexServlet", "FutServlet");
        r.name(this::trades, "TransExServlet");
        r.name(this::tradesByPrice, "quoteTransChart.php");
        r.name(this::marketTurnoverHistory, "turnoverHist.php");
        r.name(this::news, "news_list.php", "us_news_list.php", "news_commentary.php", "news_related.php",
                "news_marking.php");
        r.name(this::newsCollection, "news_multilang.php");
        r.name(this::features, "get_data.php");
        r.name(this::newsDetail, "news_detail.php");
        r.name(this::intradayChart, "intraday_chart.php");
        r.name(this::indexPage, "indexes_main.php", "index_bar_expand.php", "index_bar_collapsed.php");
        r.name(this::industryAdui, "us_industryADUI.php");
        r.name(this::brokers, "BrokerServlet");
        r.name(this::indexJson, "index.json");
        r.name(this::autoComplete, "AutoComplete");
        r.name(this::usCodeMapping, "us_stock_mapping.php");
        r.name(this::popularity, "popularity_list.php");
        futures.register(r);
    }

    /** The two refresh-time lines that head every quote page: "dd/MM/yyyy HH:mm:ss ZONE". */
    List<String> timeLines(Data.Row stock) {
        String t = ZonedDateTime.now(data.zone(stock)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss z", Locale.ENGLISH));
        List<String> l = new ArrayList<>();
        l.add(t);
        l.add(t);
        return l;
    }

    /** US pages sit under "examplebroker" or a "us..." first segment. */
    static boolean isUs(Req r) {
        return r.path.contains("/examplebroker/") || r.path.matches("^/us[^/]*/.*") || "US".equalsIgnoreCase(r.p("market"));
    }

    List<Data.Row> market(Req r) {
        List<Data.Row> out = new ArrayList<>();
        String cat = (r.p("category") + r.p("filters")).toUpperCase(Locale.ROOT);
        boolean us = isUs(r);
        boolean a = !us && (cat.contains("SH") || cat.contains("SZ") || cat.contains("ASHR") || r.name().startsWith("ashr_")
                || r.name().contains("aStock"));
        boolean index = cat.contains("IDX") || cat.contains("INDEX") || r.name().toLowerCase(Locale.ROOT).contains("index");
        // the HK fund pages (SectorEtfFragment): category 4 ETFs, 15 REITs, 16 leveraged and inverse products, the HK
        // rows whose industry names that kind (ETF, REIT, LIP)
        String fund = us ? null : switch (r.p("category")) {
            case "4" -> "ETF";
            case "15" -> "REIT";
            case "16" -> "LIP";
            default -> null;
        };
        // the SH / SZ sorted lists: reqID 15 / 17 (an SH / SZ industry's stocks, AShareIndustryFragment), else the category's market
        String aMarket = "15".equals(r.p("reqID")) ? "SH" : "17".equals(r.p("reqID")) ? "SZ" : sortCategory(r.p("category"));
        for (Data.Row s : data.stocks.values()) {
            String m = s.s("market");
            boolean isIndex = "0".equals(s.s("type"));
            if (index != isIndex) continue;
            if (fund != null) {
                if (m.equals("HK") && fund.equals(s.s("industry"))) out.add(s);
            } else if (aMarket != null) {
                if (m.equals(aMarket)) out.add(s);
            } else if (us ? m.equals("US") : a ? (m.equals("SH") || m.equals("SZ")) : m.equals("HK")) out.add(s);
        }
        return out;
    }

    /** The A-share markets of the sorted lists' categories: 9 / 10 = SH, 11 / 12 = SZ (rankings / industries); null for the others. */
    static String sortCategory(String category) {
        return "9".equals(category) || "10".equals(category) ? "SH" : "11".equals(category) || "12".equals(category) ? "SZ" : null;
    }

    Answer sorted(Req r) {
        if (List.of("7", "10", "12", "18").contains(r.p("category"))) return industries(r);
        List<Data.Row> list = isUs(r) ? market(r) : derivatives(r);
        // an index named by "category" (the index page's constituents): its members (constituents.csv)
        if (data.constituents.containsKey(r.p("category"))) {
            list = new ArrayList<>();
            for (String c : data.constituents.get(r.p("category"))) list.add(data.stock(c));
        }
        if (list == null) list = market(r);
        // a watchlist's own codes ("customCodes"): only those, each answered as asked ("5", "SH.600100")
        Map<Data.Row, String> asked = new LinkedHashMap<>();
        for (String c : codes(r.p("customCodes"))) if (quoteRow(c) != null) asked.put(quoteRow(c), c);
        if (!asked.isEmpty()) list = new ArrayList<>(asked.keySet());
        // reqID 21 / 2 / 15 / 17 (a US / HK / SH / SZ industry's stocks, the industry pages): the market's stocks of the industry named by "category"
        if (List.of("21", "2", "15", "17").contains(r.p("reqID"))) list.removeIf(s -> !s.s("industry").equals(r.p("category")));
        list.removeIf(s -> !passes(f -> data.field(s, f), r.p("filters")));
        String fid = r.p("sortFieldID");
        Comparator<Data.Row> by = Comparator.comparingDouble(s -> parse(data.field(s, fid)));
        list.sort("D".equalsIgnoreCase(r.p("sort")) ? by.reversed() : by);
        int from = intOr(r.p("from"), 0), size = intOr(r.p("size"), list.size());
        List<String> codes = new ArrayList<>();
        for (int i = from; i < Math.min(list.size(), from + size); i++) codes.add(asked.getOrDefault(list.get(i), list.get(i).s("code").replaceFirst("^0+(?=.)", "")));
        List<String> lines = timeLines(list.isEmpty() ? null : list.get(0));
        lines.add(String.join(",", codes));
        return Answer.lines(lines);
    }

    /**
     * HK warrants/CBBC of warrants.csv for the sorted lists that ask for them: reqID 4 (warrants) / 5 (CBBC) of the
     * underlying named by "category" (WarrantCbbcFragment), or the HK rankings' category 3 (warrants) / 2 (CBBC);
     * "16=KIND" terms of "filters" (e.g. "(16=CALL|16=PUT)") keep only those kinds. null for the other lists.
     */
    List<Data.Row> derivatives(Req r) {
        String req = r.p("reqID"), cat = r.p("category");
        boolean byUnderlying = "4".equals(req) || "5".equals(req);
        if (!byUnderlying && !"3".equals(cat) && !"2".equals(cat)) return null;
        List<String> kinds = "4".equals(req) || "3".equals(cat) ? List.of("CALL", "PUT") : List.of("BULL", "BEAR");
        List<String> asked = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("16=([A-Z_]+)").matcher(r.p("filters"));
        while (m.find()) asked.add(m.group(1));
        List<Data.Row> out = new ArrayList<>();
        for (Data.Row w : data.warrants.values()) {
            if (!kinds.contains(w.s("kind")) || (!asked.isEmpty() && !asked.contains(w.s("kind")))) continue;
            if (!byUnderlying || data.stock(w.s("underlying")) == data.stock(cat)) out.add(w);
        }
        return out;
    }

    /**
     * The sorted lists' "filters" conditions, comma-joined "<fid><op><number>" (op &gt;, &lt;, &gt;=, &lt;=, =), e.g.
     * "36>0" (gainers) or "153<0": a stock passes when its field meets every one; other terms (category words) pass.
     */
    static boolean passes(java.util.function.Function<String, String> field, String filters) {
        for (String term : filters.split("[,|()]")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(>=|<=|>|<|=)(-?[\\d.]+)").matcher(term.trim());
            if (!m.matches()) continue;
            String v = field.apply(m.group(1));
            if (v.isEmpty()) return false;
            int c = Double.compare(parse(v), Double.parseDouble(m.group(3)));
            boolean ok = switch (m.group(2)) {
                case ">" -> c > 0;
                case "<" -> c < 0;
                case ">=" -> c >= 0;
                case "<=" -> c <= 0;
                default -> c == 0;
            };
            if (!ok) return false;
        }
        return true;
    }

    /**
     * Industries (category 7 HK, 10 SH, 12 SZ): the market's stocks grouped by stocks.csv's industry column; the
     * industry's code and names (2, 3, 4) are that column, field 153 its stocks' mean change %, 901 / 902 its
     * leading stock (biggest rise / fall). Filtered
     * and sorted on 153 as asked; answered as a record block of the fields named by "customFields" (field-id line
     * "1,153,901", one row an industry).
     */
    Answer industries(Req r) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : industryRows(market(r))) if (passes(row::get, r.p("filters"))) rows.add(row);
        Comparator<Map<String, String>> by = Comparator.comparingDouble(m -> parse(m.get("153")));
        rows.sort("D".equalsIgnoreCase(r.p("sort")) ? by.reversed() : by);
        List<String> ids = new ArrayList<>(List.of("1"));
        // commonIndustrySort.php (US industries, category 18) asks no fields: it answers the industry's own (153, 901, 902)
        String asked = r.p("customFields").isEmpty() && r.name().equals("commonIndustrySort.php") ? "153,901,902" : r.p("customFields");
        for (String f : codes(asked)) if (!ids.contains(f)) ids.add(f);
        List<String> lines = timeLines(null);
        lines.add(String.join(",", ids));
        for (Map<String, String> row : rows) {
            List<String> cells = new ArrayList<>();
            for (String f : ids) cells.add(Data.cell(row.getOrDefault(f, "")));
            lines.add(String.join(",", cells));
        }
        return Answer.lines(lines);
    }

    /** The industries of these stocks (grouped by stocks.csv's industry column) as field id -> value rows (see industries). */
    List<Map<String, String>> industryRows(List<Data.Row> stocks) {
        Map<String, List<Data.Row>> byIndustry = new LinkedHashMap<>();
        for (Data.Row s : stocks) byIndustry.computeIfAbsent(s.s("industry"), k -> new ArrayList<>()).add(s);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Data.Row>> e : byIndustry.entrySet()) {
            Comparator<Data.Row> byChange = Comparator.comparingDouble(s -> parse(data.field(s, "36")));
            double mean = e.getValue().stream().mapToDouble(s -> parse(data.field(s, "36"))).average().orElse(0);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("1", e.getKey());
            for (String name : List.of("2", "3", "4")) row.put(name, e.getKey());
            row.put("153", Data.num(mean));
            row.put("901", e.getValue().stream().max(byChange).get().s("code"));
            row.put("902", e.getValue().stream().min(byChange).get().s("code"));
            rows.add(row);
        }
        return rows;
    }

    /** The HK industry with this code (the feed's industry subscriptions), or null. */
    Map<String, String> hkIndustry(String code) {
        List<Data.Row> hk = new ArrayList<>();
        for (Data.Row s : data.stocks.values()) if ("HK".equals(s.s("market")) && !"0".equals(s.s("type"))) hk.add(s);
        for (Map<String, String> row : industryRows(hk)) if (row.get("1").equals(code)) return row;
        return null;
    }

    static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int intOr(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static List<String> codes(String param) {
        List<String> out = new ArrayList<>();
        for (String c : param.split(",")) {
            if (!c.isBlank()) out.add(c.trim());
        }
        return out;
    }

    /** Field ids a request names ("fid"/"fields"/"fieldID"), else every id of fields.properties. */
    List<String> fieldIds(Req r) {
        for (String k : new String[]{"fid", "fields", "fieldID", "fieldIDs", "col"}) {
            if (!r.p(k).isEmpty() && r.p(k).matches("[0-9,|]+")) return codes(r.p(k).replace('|', ','));
        }
        List<String> ids = new ArrayList<>(data.fields.stringPropertyNames());
        ids.sort(Comparator.comparingInt(Integer::parseInt));
        // the CBBC outstanding (482/483) is the answer of the outstanding-distribution pages alone
        if (!r.name().contains("OutstandingDistribution")) ids.removeAll(List.of("482", "483"));
        // the exchange rate (106) is the answer of the exchange page alone
        if (!r.name().equals("mkt_exchange.php")) ids.remove("106");
        // the HK market's short-selling time and ratio (227 / 419) are the answer of the HK market analysis page alone
        if (r.name().equals("fh_hkMarketAnalysis.php")) ids.addAll(List.of("227", "419"));
        return ids;
    }

    /**
     * The record block (parser.QuoteQueueParser): a header line of field ids "1,<fid>,<fid>..."
     * then one CSV row per stock, cells in header order; field id 1 is the stock code, and it
     * leads every block. The same block is the body of the TCP feed's quote frames.
     */
    List<String> rows(List<Data.Row> stocks, List<String> fids) {
        List<String> ids = new ArrayList<>();
        ids.add("1");
        for (String f : fids) if (!f.equals("1") && !ids.contains(f)) ids.add(f);
        // an exchange rate (106) only in a block that has one: the portfolio takes a record carrying 106 for a rate alone
        if (stocks.stream().allMatch(s -> data.field(s, "106").isEmpty())) ids.remove("106");
        List<String> lines = new ArrayList<>();
        lines.add(String.join(",", ids));
        for (Data.Row s : stocks) {
            List<String> cells = new ArrayList<>();
            for (String f : ids) cells.add(Data.cell(field(s, f)));
            lines.add(String.join(",", cells));
        }
        return lines;
    }

    /**
     * A quote field of a row. The whole HK market (HSIS.AOI, MAIN: the HK tab's market short selling) has its short
     * selling of the day: 78 the turnover of shortsell.csv added up, 419 its share of the market's turnover (37) in %,
     * 227 the figures' time, the trade date's close ("yyyy-MM-dd HH:mm:ss"); the rest as the data has it.
     */
    String field(Data.Row s, String fid) {
        if (s != data.hkMarket || !List.of("78", "419", "227").contains(fid)) return data.field(s, fid);
        double shortTurnover = 0;
        for (Data.Row x : data.shortSell.values()) shortTurnover += x.d("short_turnover");
        return switch (fid) {
            case "78" -> Data.num(shortTurnover);
            case "419" -> s.d("turnover") == 0 ? "" : Data.num(shortTurnover / s.d("turnover") * 100);
            default -> data.tradeDate() + " 16:00:00";
        };
    }

    /** The row a quote page answers for a code: a stock, the US market ("US") or the HK market's main board ("MAIN"). */
    Data.Row quoteRow(String code) {
        return "US".equals(code) ? data.usMarket : "MAIN".equals(code) ? data.hkMarket : data.stock(code);
    }

    List<Data.Row> stocksOf(String codeParam) {
        List<Data.Row> out = new ArrayList<>();
        for (String c : codes(codeParam)) {
            Data.Row s = quoteRow(c);
            if (s != null) out.add(s);
        }
        return out;
    }

    Answer quotePage(Req r) {
        String code = r.p("code");
        if (code.isEmpty() && r.body.startsWith("US,")) code = r.body.substring(3).trim();
        List<Data.Row> stocks = code.isEmpty() ? market(r) : stocksOf(code);
        List<String> lines = timeLines(stocks.isEmpty() ? null : stocks.get(0));
        List<String> block = rows(stocks, fieldIds(r));
        // a code asked with a market prefix the data's code lacks ("US.ORCH"), or an HK code without its leading
        // zeros ("700"), comes back as asked: the app matches the record to its request (the US ticket, the quote page)
        int k = 1;
        for (String c : code.isEmpty() ? List.<String>of() : codes(code)) {
            Data.Row s = quoteRow(c);
            if (s == null) continue;
            if (c.endsWith("." + s.s("code")) || !c.equals(s.s("code")) && (c.matches("\\d+") || c.startsWith("A.") || c.equals("MAIN")))
                block.set(k, c + block.get(k).substring(block.get(k).indexOf(',')));
            k++;
        }
        lines.addAll(block);
        return Answer.lines(lines);
    }

    /** The code cell (field 1) of each row is the code as asked ("5", "US.ORCH"): the app matches names to its codes. */
    Answer stockName(Req r) {
        List<String> asked = new ArrayList<>();
        for (String c : codes(r.p("code"))) if (quoteRow(c) != null) asked.add(c);
        List<String> lines = timeLines(null);
        List<String> block = rows(stocksOf(r.p("code")), List.of("1", "2", "3", "4"));
        for (int k = 1; k < block.size(); k++) block.set(k, Data.cell(asked.get(k - 1)) + block.get(k).substring(block.get(k).indexOf(',')));
        lines.addAll(block);
        return Answer.lines(lines);
    }

    /**
     * us_industryADUI.php?code=&lt;industry&gt;: the record block "1,160", 160 the industry's advances and declines
     * (app.format.CountWithNoTrvFormatter) "up|unchanged|down|not traded" over its US stocks of stocks.csv.
     */
    Answer industryAdui(Req r) {
        long[] n = new long[4];
        for (Data.Row s : data.stocks.values()) {
            if (!s.s("market").equals("US") || !s.s("industry").equals(r.p("code"))) continue;
            double c = parse(data.field(s, "40"));
            n[s.d("volume") == 0 ? 3 : c > 0 ? 0 : c < 0 ? 2 : 1]++;
        }
        List<String> lines = timeLines(null);
        lines.add("1,160");
        if (n[0] + n[1] + n[2] + n[3] > 0) lines.add(Data.cell(r.p("code")) + "," + n[0] + "|" + n[1] + "|" + n[2] + "|" + n[3]);
        return Answer.lines(lines);
    }

    /**
     * commonList.php: codes are stocks (answered with the record block), or static-data list ids
     * (ScreenRefresher.store108 / QuoteCacheLoader): answered under the field-id line "1,108", one
     * row "<list id>,<payload>" each, the payload "|"-separated. US hosts name their lists
     * "<id>_US" (87_US), as the app's list providers do. Served from the data files: 17/65/75/87
     * trade days (yyyyMMdd, ascending: five past days, the trade day, five coming weekdays; the
     * app takes the sixth from the end as today), 5 brokers ("id,en,tc,sc,region,ids"), 60/70
     * the SH/SZ codes ("SH.600100,name"), 77/78/79/90 the HK/SH/SZ/US industry names, 8 the HK security types, 19 the HK ETF codes, 18/37/39/41/43
     * the trading sessions, futures months, after-hours codes, futures underlyings and screen lists (Futures). Other
     * ids get no row.
     */
    Answer commonList(Req r) {
        List<String> lines = timeLines(null);
        List<Data.Row> stocks = new ArrayList<>();
        List<String> lists = new ArrayList<>();
        for (String c : codes(r.p("code"))) {
            if (c.matches("\\d{1,3}")) {
                String payload = staticList(c);
                if (payload != null) lists.add(c + (isUs(r) ? "_US" : "") + "," + Data.cell(payload));
            } else if (data.stock(c) != null) {
                stocks.add(data.stock(c));
            }
        }
        if (!lists.isEmpty()) {
            lines.add("1,108");
            lines.addAll(lists);
        }
        if (!stocks.isEmpty()) lines.addAll(rows(stocks, fieldIds(r)));
        return Answer.lines(lines);
    }

    /**
     * selector/.../startup_full.php (QuoteCacheLoader.requestStartUpFull): blocks opened by "content" and closed by
     * "*****"; the two lines after "content" are skipped, the rest is a 108 record block. A start on a new trade day
     * drops the HK lists and asks for them here only (and "104,5" and indexJson apart), a later start asks
     * commonList.php for those it lacks: so one block holds the app's HK start-up lists (QuoteCacheLoader.hkBmpCodes
     * but 104 and indexJson), each answered as commonList.php answers it (ids it gives no row get none here).
     */
    Answer startupFull(Req r) {
        List<String> lines = new ArrayList<>();
        lines.add("content");
        lines.addAll(timeLines(null));
        lines.add("1,108");
        for (String id : List.of("29", "4", "7", "9", "18", "19", "37", "40", "43", "8", "39", "60", "70", "77", "78", "79", "41", "81")) {
            String payload = staticList(id);
            if (payload != null) lines.add(id + "," + Data.cell(payload));
        }
        lines.add("*****");
        return Answer.lines(lines);
    }

    String staticList(String id) {
        return switch (id) {
            // A+H pairs (AhCache): "hk,A.<A-share number>|...", the H shares of ashare.csv and their A-share listing, HK
            // codes as the app keys them (no leading zeros: the quote page's isAHCode/getAShareCode and the Stock
            // Connect page's A+H rows look the HK code up exactly)
            case "4" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row h : data.ashare.values()) {
                    if (!h.s("a_share").isEmpty()) l.add(h.s("code").replaceFirst("^0+(?=.)", "") + ",A." + h.s("a_share").substring(h.s("a_share").indexOf('.') + 1));
                }
                yield String.join("|", l);
            }
            case "17" -> String.join("|", tradeDays("HK"));
            case "65" -> String.join("|", tradeDays("SH"));
            case "75" -> String.join("|", tradeDays("SZ"));
            case "87" -> String.join("|", tradeDays("US"));
            // HK / SH / SZ / US industry names (IndustryCache list 77, IndustryCache2 78, IndustryLookupCache 79,
            // UsIndustryCache 90): "code,tc,sc,en|...", the market's stocks' industries named by stocks.csv's column
            case "77", "78", "79", "90" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row s : data.stocks.values()) {
                    String k = s.s("industry");
                    if (s.s("market").equals(Map.of("77", "HK", "78", "SH", "79", "SZ", "90", "US").get(id)) && !"0".equals(s.s("type"))
                            && !l.contains(k + "," + k + "," + k + "," + k)) l.add(k + "," + k + "," + k + "," + k);
                }
                yield String.join("|", l);
            }
            case "5" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row b : data.brokers.values()) {
                    l.add(b.s("id") + "," + b.s("name_en") + "," + b.s("name_tc") + "," + b.s("name_sc") + ",HK," + b.s("id"));
                }
                yield String.join("|", l);
            }
            case "60", "70" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row s : data.stocks.values()) {
                    if (s.s("market").equals(id.equals("60") ? "SH" : "SZ")) l.add(s.s("code") + "," + s.s("name_en"));
                }
                yield String.join("|", l);
            }
            // security types (WarrantCache): "underlying,derivative TYPE,...|..."; the HK stocks and funds of
            // stocks.csv (codes as the app keys them, no leading zeros) are underlyings without derivatives
            case "8" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row s : data.stocks.values()) {
                    if (!s.s("market").equals("HK") || "0".equals(s.s("type"))) continue;
                    StringBuilder e = new StringBuilder(s.s("code").replaceFirst("^0+(?=.)", ""));
                    for (Data.Row w : data.warrants.values()) {
                        if (data.stock(w.s("underlying")) == s) e.append(',').append(w.s("code")).append(' ').append(w.s("kind"));
                    }
                    l.add(e.toString());
                }
                yield String.join("|", l);
            }
            // ETF codes (EtfCache, MarketDataCache.isETF): "code|code|...", the HK funds of stocks.csv whose industry is
            // ETF, codes as the app keys them (no leading zeros; isETF matches the code exactly)
            case "19" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row s : data.stocks.values()) {
                    if (s.s("market").equals("HK") && "ETF".equals(s.s("industry"))) l.add(s.s("code").replaceFirst("^0+(?=.)", ""));
                }
                yield String.join("|", l);
            }
            // hot sectors (ListingCache): "level,en,tc,sc,code code ...|...", the HK stocks of stocks.csv grouped by
            // industry (named by it, as the industry lists are), codes as the app keys them (no leading zeros: the
            // sector pages key their quotes and open the quote page by these codes)
            case "81" -> {
                Map<String, List<String>> sectors = new LinkedHashMap<>();
                for (Data.Row s : data.stocks.values()) {
                    if (s.s("market").equals("HK") && !"0".equals(s.s("type"))) {
                        sectors.computeIfAbsent(s.s("industry"), k -> new ArrayList<>()).add(s.s("code").replaceFirst("^0+(?=.)", ""));
                    }
                }
                List<String> l = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : sectors.entrySet()) {
                    String k = e.getKey();
                    l.add("1," + k + "," + k + "," + k + "," + String.join(" ", e.getValue()));
                }
                yield String.join("|", l);
            }
            // spread tables (SpreadCache): "table:,0.01,upto spread|upto spread|..." joined by "$" (the comma entry
            // is the minimum price, a key without a spread)
            case "7" -> {
                Map<String, List<String>> tables = new java.util.LinkedHashMap<>();
                for (Data.Row t : data.spreads) {
                    tables.computeIfAbsent(t.s("table"), k -> new ArrayList<>()).add(t.s("upto") + " " + t.s("spread"));
                }
                List<String> l = new ArrayList<>();
                tables.forEach((t, steps) -> l.add(t + ":,0.01," + String.join("|", steps)));
                yield String.join("$", l);
            }
            // trading sessions (CutOffCache): "cmd,session,amOpen,amClose,cut,pmOpen,pmClose"
            case "18" -> "HSI,T,0915,1200,1630,1300,1630|MHI,T,0915,1200,1630,1300,1630";
            // futures contract months (FutureDataCache): "code:prefix.month|..." joined by "$"
            case "37" -> futures.months();
            // after-hours futures codes (IndexCache) and the futures' underlyings (FutureUnderlyingCache)
            case "39" -> futures.afterHoursCodes();
            case "41" -> futures.underlyings();
            // screen lists (ScreenCache): "id:key@level=pos|code|tc|sc|en,..."; the app reads no "HSI" list (only
            // FuturesQuote, FuturesPriceDepth, ForexList, CommodityList, Chart, ProsticksChart), so its HK codes stay
            // as stocks.csv has them
            case "43" -> {
                List<String> l = new ArrayList<>();
                for (Data.Row s : data.stocks.values()) {
                    if (s.s("market").equals("HK") && !"0".equals(s.s("type"))) {
                        l.add((l.size() + 1) + "|" + s.s("code") + "|" + s.s("name_tc") + "|" + s.s("name_sc") + "|" + s.s("name_en"));
                    }
                }
                // the global markets page's forex and commodity lists (forex.csv, by its list column)
                Map<String, List<String>> global = new LinkedHashMap<>();
                for (Data.Row f : data.forex.values()) {
                    List<String> g = global.computeIfAbsent(f.s("list"), k -> new ArrayList<>());
                    g.add((g.size() + 1) + "|" + f.s("code") + "|" + f.s("name_tc") + "|" + f.s("name_sc") + "|" + f.s("name_en"));
                }
                StringBuilder more = new StringBuilder();
                global.forEach((name, g) -> more.append('#').append(name).append("@1=").append(String.join(",", g)));
                yield "43:HSI@1=" + String.join(",", l) + "#" + futures.screenLists() + more;
            }
            default -> null;
        };
    }

    /**
     * AutoComplete/AutoComplete (StockSearch): {@code lang=TC|SC, exchange=HK|US|AS2, q=} → a JSON array of the
     * stocks (and HK warrants) of that market whose code (HK without leading zeros, A shares without the market) or
     * English name starts with q, or whose Chinese name holds it, case-insensitive: {code, namech, nameen}; US rows
     * also carry mscode.
     */
    Answer autoComplete(Req r) {
        String q = r.p("q").trim().toUpperCase(Locale.ROOT), ex = r.p("exchange");
        List<Object> out = new ArrayList<>();
        if (q.isEmpty()) return Answer.json(out);
        List<Data.Row> all = new ArrayList<>(data.stocks.values());
        all.addAll(data.warrants.values());
        for (Data.Row s : all) {
            String m = s.s("market");
            if ("0".equals(s.s("type")) || !(ex.equals("HK") ? m.equals("HK") : ex.equals("US") ? m.equals("US")
                    : (m.equals("SH") || m.equals("SZ")))) continue;
            String code = m.equals("HK") ? s.s("code").replaceFirst("^0+(?=.)", "") : s.s("code").substring(s.s("code").indexOf('.') + 1);
            String ch = s.s("SC".equalsIgnoreCase(r.p("lang")) ? "name_sc" : "name_tc");
            if (!code.toUpperCase(Locale.ROOT).startsWith(q) && !s.s("name_en").toUpperCase(Locale.ROOT).startsWith(q)
                    && !ch.contains(r.p("q").trim())) continue;
            out.add(m.equals("US") ? Json.obj("code", code, "mscode", code, "namech", ch, "nameen", s.s("name_en"))
                    : Json.obj("code", code, "namech", ch, "nameen", s.s("name_en")));
        }
        return Answer.json(out);
    }

    /**
     * content/trade/us_stock_mapping.php (UsCodeMapper, the US codes the app takes): a JSON object of the US stocks of
     * stocks.csv (no indexes), ms code "US.&lt;code&gt;" → ib code (the code with "." as " ", as UsCodeMapper maps back).
     */
    Answer usCodeMapping(Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Data.Row s : data.stocks.values()) {
            if (s.s("market").equals("US") && !"0".equals(s.s("type"))) m.put("US." + s.s("code"), s.s("code").replace('.', ' '));
        }
        return Answer.json(m);
    }

    /**
     * content/trade/popularity_list.php (code search's HK hot codes): {"stock":[{code,nametc,namesc,nameeng}]}, the HK
     * stocks of stocks.csv (no indexes) by turnover, the highest first.
     */
    Answer popularity(Req r) {
        List<Object> stocks = new ArrayList<>();
        data.stocks.values().stream().filter(s -> s.s("market").equals("HK") && !"0".equals(s.s("type")))
                .sorted(Comparator.comparingDouble((Data.Row s) -> s.d("turnover")).reversed())
                .forEach(s -> stocks.add(Json.obj("code", s.s("code"), "nametc", s.s("name_tc"), "namesc", s.s("name_sc"), "nameeng", s.s("name_en"))));
        return Answer.json(Json.obj("stock", stocks));
    }

    /**
     * cntrade/index.json (IndexDataCache): [{tc|sc|eng: {local|china|global: {items: [index]}}}], indexes of stocks.csv;
     * local starts with the whole market HSIS.AOI (IndexListAdapter's summary row).
     */
    Answer indexJson(Req r) {
        Map<String, Object> langs = new java.util.LinkedHashMap<>();
        for (String lang : List.of("tc", "sc", "eng")) {
            Map<String, Object> types = new java.util.LinkedHashMap<>();
            for (String market : List.of("local", "china", "global")) {
                List<Object> items = new ArrayList<>();
                List<Data.Row> rows = new ArrayList<>(data.stocks.values());
                if (market.equals("local")) rows.add(0, data.hkMarket);
                for (Data.Row s : rows) {
                    if (!"0".equals(s.s("type"))) continue;
                    String m = s.s("market");
                    if (!market.equals(m.equals("HK") ? "local" : m.equals("SH") || m.equals("SZ") ? "china" : "global")) continue;
                    String name = s.s(lang.equals("eng") ? "name_en" : "name_" + lang);
                    // an index with constituents: hasDetail 2 and the title of its constituent list (MarketIndexFragment2)
                    boolean members = data.constituents.containsKey(s.s("code"));
                    items.add(Json.obj("code", s.s("code"), "name", name, "longName", name,
                            "header", members ? (lang.equals("eng") ? "Constituents" : "成份股") : "", "hasDetail", members ? "2" : "Y", "realtime", "Y"));
                }
                types.put(market, Json.obj("items", items));
            }
            langs.put(lang, types);
        }
        return Answer.json(List.of(langs));
    }

    /** Five trade days before the data's trade date (its daily bars), the trade date, five weekdays after. */
    List<String> tradeDays(String market) {
        java.time.LocalDate today = data.tradeDate();
        java.util.TreeSet<String> past = new java.util.TreeSet<>();
        for (Data.Row s : data.stocks.values()) {
            if (!s.s("market").equals(market)) continue;
            for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
                if (b.time().length() == 8 && b.time().compareTo(today.format(DateTimeFormatter.BASIC_ISO_DATE)) < 0) past.add(b.time());
            }
        }
        for (java.time.LocalDate d = today.minusDays(1); past.size() < 5; d = d.minusDays(1)) {
            if (d.getDayOfWeek().getValue() <= 5) past.add(d.format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        List<String> days = new ArrayList<>(past);
        days = new ArrayList<>(days.subList(days.size() - 5, days.size()));
        days.add(today.format(DateTimeFormatter.BASIC_ISO_DATE));
        for (java.time.LocalDate d = today.plusDays(1); days.size() < 11; d = d.plusDays(1)) {
            if (d.getDayOfWeek().getValue() <= 5) days.add(d.format(DateTimeFormatter.BASIC_ISO_DATE));
        }
        return days;
    }

    /** minType 1/3/5/15/30/60 = minutes, 100/103 = day, 101/104 = week, 102/105 = month. */
    Answer chartBars(Req r) {
        Data.Row s = data.stock(r.p("code"));
        if (s == null) return Answer.text("");
        List<Data.Bar> all = data.bars.getOrDefault(s.s("code"), List.of());
        int minType = intOr(r.p("minType"), 100);
        List<Data.Bar> bars = new ArrayList<>();
        for (Data.Bar b : all) {
            if ((minType < 100) == (b.time().length() > 8)) bars.add(b);
        }
        return barLines(s, bucket(bars, minType), r);
    }

    /** Bar lines "epochMillis,<col>...", the request's col columns (all five when none), its last limit bars. */
    Answer barLines(Data.Row s, List<Data.Bar> bars, Req r) {
        int limit = intOr(r.p("limit"), bars.size());
        if (bars.size() > limit) bars = bars.subList(bars.size() - limit, bars.size());
        List<String> cols = r.p("col").isEmpty() ? List.of("OPEN", "HIGH", "LOW", "CLOSE", "VOLUME")
                : codes(r.p("col").toUpperCase(Locale.ROOT).replace("%7C", ",").replace('|', ','));
        List<String> lines = new ArrayList<>();
        for (Data.Bar b : bars) {
            StringBuilder sb = new StringBuilder().append(data.millis(s, b.time()));
            for (String c : cols) {
                sb.append(',').append(switch (c) {
                    case "OPEN" -> Data.num(b.open());
                    case "HIGH" -> Data.num(b.high());
                    case "LOW" -> Data.num(b.low());
                    case "VOL", "VOLUME" -> String.valueOf(b.volume());
                    default -> Data.num(b.close());
                });
            }
            lines.add(sb.toString());
        }
        return Answer.lines(lines);
    }

    /** Merges bars into buckets of n minutes, or weeks/months for minType 101/104 and 102/105. */
    static List<Data.Bar> bucket(List<Data.Bar> bars, int minType) {
        if (minType == 1 || minType == 100 || minType == 103) return bars;
        Map<String, Data.Bar> out = new LinkedHashMap<>();
        for (Data.Bar b : bars) {
            String key;
            if (minType < 100) {
                int mins = Integer.parseInt(b.time().substring(8, 10)) * 60 + Integer.parseInt(b.time().substring(10, 12));
                int start = mins - mins % minType;
                key = b.time().substring(0, 8) + String.format("%02d%02d", start / 60, start % 60);
            } else if (minType == 101 || minType == 104) {
                java.time.LocalDate d = java.time.LocalDate.parse(b.time(), DateTimeFormatter.BASIC_ISO_DATE);
                key = d.minusDays(d.getDayOfWeek().getValue() - 1).format(DateTimeFormatter.BASIC_ISO_DATE);
            } else {
                key = b.time().substring(0, 6) + "01";
            }
            Data.Bar p = out.get(key);
            out.put(key, p == null ? new Data.Bar(key, b.open(), b.high(), b.low(), b.close(), b.volume())
                    : new Data.Bar(key, p.open(), Math.max(p.high(), b.high()), Math.min(p.low(), b.low()), b.close(),
                    p.volume() + b.volume()));
        }
        return new ArrayList<>(out.values());
    }

    /**
     * TransExServlet: one trade a line, oldest first, as the app's trade lists read it (QuoteTransFragment,
     * QuotePanel, QuoteDralaNixFrag): "code,HHmmss,transNo,transType,bidAskFlag,volume,price", from the day's
     * minute bars (a trade at the ask "A" when the price did not fall, else at the bid "B"); the last `limit`
     * trades, or with `transNo` the last `limit` before that one (paging back).
     */
    Answer trades(Req r) {
        Data.Row s = data.stock(r.p("code"));
        if (s == null) return Answer.text("");
        List<String> lines = new ArrayList<>();
        int n = 0;
        int before = intOr(r.p("transNo"), Integer.MAX_VALUE);
        double prev = s.d("prev_close");
        for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
            if (b.time().length() <= 8) continue;
            n++;
            String flag = b.close() >= prev ? "A" : "B";
            prev = b.close();
            if (n >= before) break;
            lines.add(r.p("code") + "," + b.time().substring(8, 12) + "00," + n + ",," + flag + "," + b.volume() + ","
                    + Data.num(b.close()));
        }
        int limit = intOr(r.p("limit"), lines.size());
        if (lines.size() > limit) lines = lines.subList(lines.size() - limit, lines.size());
        return Answer.lines(lines);
    }

    /**
     * quoteTransChart.php: the day's trades (as TransExServlet gives them) by price, one price a line, the most
     * traded first: "count,price,volume at the ask,volume at the bid" (quote.trans.TransChartFragment and the
     * quote page's top five, app.quote.transactions.TransactionAdapter).
     */
    Answer tradesByPrice(Req r) {
        Data.Row s = data.stock(r.p("code"));
        if (s == null) return Answer.text("");
        Map<String, long[]> byPrice = new java.util.LinkedHashMap<>();
        double prev = s.d("prev_close");
        for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
            if (b.time().length() <= 8) continue;
            long[] t = byPrice.computeIfAbsent(Data.num(b.close()), k -> new long[3]);
            t[0]++;
            t[b.close() >= prev ? 1 : 2] += b.volume();
            prev = b.close();
        }
        List<Map.Entry<String, long[]>> rows = new ArrayList<>(byPrice.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue()[1] + b.getValue()[2], a.getValue()[1] + a.getValue()[2]));
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, long[]> e : rows) {
            lines.add(e.getValue()[0] + "," + e.getKey() + "," + e.getValue()[1] + "," + e.getValue()[2]);
        }
        return Answer.lines(lines);
    }

    Map<String, Object> newsItem(Data.Row n) {
        String t = n.s("time");
        String date = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12);
        // timestamp: the date text as newsdate (the Features list and the paged article read it through NewsCommentary.formatTime)
        Map<String, Object> item = Json.obj("newsid", n.s("id"), "headline", n.s("headline"), "hl", n.s("headline"), "newsdate", date,
                "newsdate2", t.substring(6, 8) + "/" + t.substring(4, 6) + " " + t.substring(8, 10) + ":" + t.substring(10, 12),
                "timestamp", date, "topic", "", "cattitle", n.s("category"),
                "catalias", n.s("category"), "refid", n.s("codes").replace('|', ','), "language", n.s("lang"),
                "images", "", "content", n.s("content"));
        Data.Row cat = newsCategory(n.s("category"));
        if (cat != null) item.put("cattitle", cat.s("name"));
        // the topic reads before the headline (the lists join them as given): its category's name in the item's language
        if (cat != null) item.put("topic", "[" + cat.s("tc".equals(n.s("lang")) ? "name_tc" : "name") + "] ");
        // a broker report: its firm, target price and rating on the stock (DradeZaAdapter)
        if (!n.s("firm").isEmpty()) {
            item.put("relresreport", List.of(Json.obj("code", n.s("codes").split("\\|")[0], "resfirmname", n.s("firm"),
                    "targetprice", n.s("target"), "rating", n.s("rating"), "ratingval", n.s("ratingval"))));
        }
        return item;
    }

    /** A news category (news_categories.csv) by the number the category list sends or by its alias. */
    Data.Row newsCategory(String key) {
        for (Data.Row c : data.newsCategories) {
            if (!key.isEmpty() && (key.equals(c.s("no")) || key.equals(c.s("alias")))) return c;
        }
        return null;
    }

    /**
     * News lists (JSON read by app.dividend.NewsFormatter, items under "list"): items newest first,
     * filtered by code, lang (en/tc/sc; sc falls back to tc) and category; paging by newsId/newsDate
     * (older than) and size.
     */
    Answer news(Req r) {
        String code = r.p("code").isEmpty() ? r.p("codes") : r.p("code");
        // one code, or several joined by "|" or "," (the news watchlist tab)
        List<String> stocks = new ArrayList<>();
        for (String c : code.split("[|,]")) {
            if (data.stock(c) != null) stocks.add(data.stock(c).s("code"));
        }
        Data.Row cat = newsCategory(r.p("category"));
        String category = cat == null ? r.p("category") : cat.s("alias");
        String lang = r.p("lang").toLowerCase(Locale.ROOT);
        if (lang.equals("sc") || lang.equals("gb")) lang = "tc";
        if (lang.equals("big5")) lang = "tc";
        List<Data.Row> list = new ArrayList<>(data.news);
        list.sort(Comparator.comparing((Data.Row n) -> n.s("time")).reversed());
        List<Object> items = new ArrayList<>();
        String beforeId = r.p("newsId").isEmpty() ? r.p("newsid") : r.p("newsId");
        boolean older = beforeId.isEmpty();
        int size = intOr(r.p("size").isEmpty() ? r.p("count") : r.p("size"), 20);
        for (Data.Row n : list) {
            if (!older) {
                if (n.s("id").equals(beforeId)) older = true;
                continue;
            }
            if (!stocks.isEmpty() && List.of(n.s("codes").split("\\|")).stream().noneMatch(stocks::contains)) continue;
            if (!lang.isEmpty() && !lang.equals(n.s("lang")) && !(lang.equals("en") && n.s("lang").isEmpty())) continue;
            if (r.name().startsWith("us_") && !"us".equals(n.s("category"))) continue;
            if (r.name().equals("news_commentary.php") && !"commentary".equals(n.s("category"))) continue;
            // category: a number of the category list or an alias ("broker", "rumour"); "latest" is every item
            if (!category.isEmpty() && !category.equals("latest") && !category.equals(n.s("category"))) continue;
            if (items.size() < size) items.add(newsItem(n));
        }
        if (r.name().startsWith("us_")) {
            // the US list (NewsUsFragment, NewsUSFormatter.formatNewsUSLater): "rows", newsDate with seconds
            List<Object> rows = new ArrayList<>();
            for (Object o : items) {
                Map<?, ?> i = (Map<?, ?>) o;
                rows.add(Json.obj("newsId", i.get("newsid"), "newsDate", i.get("newsdate") + ":00", "headline", i.get("headline"),
                        "topic", i.get("topic"), "refId", i.get("refid"), "language", i.get("language")));
            }
            return Answer.json(Json.obj("result", "0", "resultCode", "0", "total", rows.size(), "rows", rows));
        }
        return Answer.json(Json.obj("result", "0", "resultCode", "0", "total", items.size(), "list", items));
    }

    /**
     * Bookmarked news (news_multilang.php, NewsCollectionFragment): newsid = the bookmarks as the article page keeps
     * them, "refid_language|" each; answers those items in the order asked.
     */
    Answer newsCollection(Req r) {
        List<Object> items = new ArrayList<>();
        for (String key : r.p("newsid").split("\\|")) {
            int cut = key.lastIndexOf('_');
            if (cut < 0) continue;
            for (Data.Row n : data.news) {
                if (n.s("codes").replace('|', ',').equals(key.substring(0, cut)) && n.s("lang").equals(key.substring(cut + 1))) {
                    items.add(newsItem(n));
                    break;
                }
            }
        }
        return Answer.json(Json.obj("result", "0", "resultCode", "0", "total", items.size(), "list", items));
    }

    /**
     * Features (apps/tq/api/get_data.php, NewsFeaturesFragment): type=topic the topics (news_categories.csv kind
     * feature) as {"topic_menu":[{name, alias}]}; type=latest every feature item, newest first; type=category the
     * items of catalias; type=topic_detail the item of that id (the paged article, NewsPagerFragment).
     */
    Answer features(Req r) {
        List<Object> topics = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        for (Data.Row c : data.newsCategories) {
            if (!"feature".equals(c.s("kind"))) continue;
            topics.add(Json.obj("name", c.s("name"), "alias", c.s("alias")));
            aliases.add(c.s("alias"));
        }
        if (r.p("type").equals("topic")) return Answer.json(Json.obj("topic_menu", topics));
        List<Data.Row> list = new ArrayList<>(data.news);
        list.sort(Comparator.comparing((Data.Row n) -> n.s("time")).reversed());
        List<Object> items = new ArrayList<>();
        for (Data.Row n : list) {
            boolean wanted = r.p("type").equals("category") ? n.s("category").equals(r.p("catalias"))
                    : r.p("type").equals("topic_detail") ? n.s("id").equals(r.p("id")) : aliases.contains(n.s("category"));
            if (wanted) items.add(newsItem(n));
        }
        return Answer.json(Json.obj("result", "0", "resultCode", "0", "total", items.size(), "list", items));
    }

    Answer newsDetail(Req r) {
        String id = r.p("newsid").isEmpty() ? r.p("newsId") : r.p("newsid");
        // the article page (NewsContentFragment) asks by the list item's refid and language; refid is the item's codes
        for (Data.Row n : data.news) {
            if (!id.isEmpty() && id.equals(n.s("codes").replace('|', ',')) && r.p("lang").equalsIgnoreCase(n.s("lang"))) {
                id = n.s("id");
            }
        }
        for (Data.Row n : data.news) {
            if (n.s("id").equals(id)) return Answer.json(Json.obj("result", "0", "resultCode", "0", "list", List.of(newsItem(n))));
        }
        return Answer.json(Json.obj("result", "-1", "resultCode", "-1", "list", List.of()));
    }

    /** intraday_chart.php: a PNG line of the day's minute closes (width/height from the query). */
    Answer intradayChart(Req r) {
        Data.Row s = data.stock(r.p("code"));
        int w = Math.max(40, intOr(r.p("width"), 320)), h = Math.max(30, intOr(r.p("height"), 160));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (s != null) {
            List<Double> closes = new ArrayList<>();
            for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
                if (b.time().length() > 8) closes.add(b.close());
            }
            double lo = s.d("low"), hi = s.d("high");
            g.setColor(s.d("last") >= s.d("prev_close") ? new Color(0, 140, 60) : new Color(200, 30, 30));
            g.setStroke(new BasicStroke(2f));
            for (int i = 1; i < closes.size(); i++) {
                int x0 = (i - 1) * (w - 1) / Math.max(1, closes.size() - 1), x1 = i * (w - 1) / Math.max(1, closes.size() - 1);
                g.drawLine(x0, y(closes.get(i - 1), lo, hi, h), x1, y(closes.get(i), lo, hi, h));
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Answer(200, "image/png", out.toByteArray());
    }

    private static int y(double v, double lo, double hi, int h) {
        return hi <= lo ? h / 2 : (int) ((hi - v) / (hi - lo) * (h - 4)) + 2;
    }

    /** Index pages (HTML): one line per index with last, change and change %. */
    Answer indexPage(Req r) {
        StringBuilder sb = new StringBuilder("<html><body><table>");
        for (Data.Row s : data.stocks.values()) {
            if (!"0".equals(s.s("type"))) continue;
            sb.append("<tr><td>").append(s.s("name_en")).append("</td><td>").append(s.s("last")).append("</td><td>")
                    .append(data.field(s, "40")).append("</td><td>").append(data.field(s, "36")).append("%</td></tr>");
        }
        return Answer.html(sb.append("</table></body></html>").toString());
    }

    /**
     * turnoverHist.php?code=HSIS.AOI,WAR,CBBC (app.turnover2.TurnoverFragment): the HK market's turnover of the days
     * before the trade date. After the two time lines, one "code,record" line a code asked, the record one
     * "yyyy-MM-dd:value" a day joined by "$": HSIS.AOI all of the day's turnover, WAR "call|put", CBBC "bull|bear".
     * A day's stock turnover is the HK stocks' daily bars' volume x mid price (as quoteTransTurnover.php); a warrant or
     * CBBC trades each day as its underlying does: its turnover of the trade date x the underlying's bar turnover of
     * that day / of the trade date.
     */
    Answer marketTurnoverHistory(Req r) {
        String tradeDay = data.tradeDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        Map<String, long[]> days = new java.util.TreeMap<>(); // day -> stocks, call, put, bull, bear
        for (Data.Row s : data.stocks.values()) {
            if (!"HK".equals(s.s("market")) || "0".equals(s.s("type"))) continue;
            for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
                if (b.time().length() == 8 && b.time().compareTo(tradeDay) < 0) days.computeIfAbsent(b.time(), k -> new long[5])[0] += barTurnover(b);
            }
        }
        for (Data.Row w : data.warrants.values()) {
            int kind = List.of("CALL", "PUT", "BULL", "BEAR").indexOf(w.s("kind")) + 1;
            List<Data.Bar> under = data.bars.getOrDefault(data.stock(w.s("underlying")).s("code"), List.of());
            double onTradeDay = under.stream().filter(b -> b.time().equals(tradeDay)).mapToDouble(Quotes::barTurnover).sum();
            for (Data.Bar b : under) {
                if (kind == 0 || onTradeDay <= 0 || !days.containsKey(b.time())) continue;
                days.get(b.time())[kind] += Math.round(w.d("turnover") * barTurnover(b) / onTradeDay);
            }
        }
        List<String> lines = timeLines(null);
        for (String code : r.p("code").split(",")) {
            List<String> record = new ArrayList<>();
            for (Map.Entry<String, long[]> d : days.entrySet()) {
                long[] v = d.getValue();
                String day = java.time.LocalDate.parse(d.getKey(), DateTimeFormatter.BASIC_ISO_DATE) + ":";
                if (code.equals("HSIS.AOI")) record.add(day + (v[0] + v[1] + v[2] + v[3] + v[4]));
                if (code.equals("WAR")) record.add(day + v[1] + "|" + v[2]);
                if (code.equals("CBBC")) record.add(day + v[3] + "|" + v[4]);
            }
            if (!record.isEmpty()) lines.add(code + "," + String.join("$", record));
        }
        return Answer.lines(lines);
    }

    private static double barTurnover(Data.Bar b) {
        return b.volume() * (b.open() + b.close()) / 2;
    }

    /**
     * BrokerServlet: with `type`, the broker transactions (below); without, "id,name_en,name_tc,name_sc" lines
     * from brokers.csv.
     */
    Answer brokers(Req r) {
        if (!r.p("type").isEmpty()) return brokerTrades(r);
        List<String> lines = new ArrayList<>();
        for (Data.Row b : data.brokers.values()) {
            lines.add(b.s("id") + "," + Data.cell(b.s("name_en")) + "," + Data.cell(b.s("name_tc")) + "," + Data.cell(b.s("name_sc")));
        }
        return Answer.lines(lines);
    }

    /**
     * The broker transactions (app.broker BrokerStockFragment / BrokerListFragment), POST `type=&code=`. The day's
     * trades of a stock (TransExServlet's, its minute bars) are bought by the brokers of its bid queue and sold by
     * those of its ask queue (stocks.csv bid_brokers / ask_brokers), the n-th trade by the n-th broker of each
     * queue in turn. Types 2 / 3 / 4 take `code` a stock and give a row a broker; 9 / 6 / 7 take `code` a broker
     * id and give a row a stock. 2 / 9: every broker (stock) by turnover, descending,
     * "code,turnover,tradedShares,sellShares,buyShares,sellTurnover,buyTurnover,buy-sell turnover,buy-sell shares,
     * average price,yyyyMMdd"; 3 / 6 the net buyers (bought more than sold) and 4 / 7 the net sellers, by the net
     * turnover, descending, "code,net turnover,turnover,tradedShares,average price of that side,share % of the
     * stock's traded shares,turnover % of its turnover,yyyyMMdd,net shares".
     */
    Answer brokerTrades(Req r) {
        String type = r.p("type");
        boolean byStock = List.of("2", "3", "4").contains(type);
        Data.Row stock = byStock ? data.stock(r.p("code")) : null;
        String broker = byStock ? null : brokerId(r.p("code"));
        // per row key (broker id, or stock code): buy shares, buy turnover, sell shares, sell turnover; and the
        // stock's traded shares and turnover of the day
        Map<String, double[]> rows = new LinkedHashMap<>();
        Map<String, double[]> day = new LinkedHashMap<>();
        for (Data.Row s : data.stocks.values()) {
            if (byStock ? s != stock : broker == null) continue;
            String[] buyers = s.s("bid_brokers").split("\\|"), sellers = s.s("ask_brokers").split("\\|");
            int n = 0;
            for (Data.Bar b : data.bars.getOrDefault(s.s("code"), List.of())) {
                if (b.time().length() <= 8) continue;
                double value = b.volume() * b.close();
                double[] d = day.computeIfAbsent(s.s("code"), k -> new double[2]);
                d[0] += b.volume();
                d[1] += value;
                String buyer = buyers[n % buyers.length], seller = sellers[n % sellers.length];
                n++;
                if (!buyer.isEmpty() && (byStock || buyer.equals(broker))) {
                    double[] t = rows.computeIfAbsent(byStock ? buyer : s.s("code"), k -> new double[4]);
                    t[0] += b.volume();
                    t[1] += value;
                }
                if (!seller.isEmpty() && (byStock || seller.equals(broker))) {
                    double[] t = rows.computeIfAbsent(byStock ? seller : s.s("code"), k -> new double[4]);
                    t[2] += b.volume();
                    t[3] += value;
                }
            }
        }
        String date = data.tradeDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        int side = type.equals("3") || type.equals("6") ? 1 : type.equals("4") || type.equals("7") ? -1 : 0;
        List<Map.Entry<String, double[]>> list = new ArrayList<>();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            if (side == 0 || side * (e.getValue()[1] - e.getValue()[3]) > 0) list.add(e);
        }
        java.util.function.ToDoubleFunction<double[]> key = t -> side == 0 ? t[1] + t[3] : side * (t[1] - t[3]);
        list.sort((x, y) -> Double.compare(key.applyAsDouble(y.getValue()), key.applyAsDouble(x.getValue())));
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, double[]> e : list) {
            double[] t = e.getValue();
            double shares = t[0] + t[2], turnover = t[1] + t[3];
            if (side == 0) {
                lines.add(e.getKey() + "," + Math.round(turnover) + "," + Math.round(shares) + "," + Math.round(t[2]) + ","
                        + Math.round(t[0]) + "," + Math.round(t[3]) + "," + Math.round(t[1]) + "," + Math.round(t[1] - t[3]) + ","
                        + Math.round(t[0] - t[2]) + "," + String.format(Locale.ROOT, "%.3f", turnover / shares) + "," + date);
            } else {
                double sideShares = side > 0 ? t[0] : t[2], sideTurnover = side > 0 ? t[1] : t[3];
                double[] d = day.get(byStock ? stock.s("code") : e.getKey());
                lines.add(e.getKey() + "," + Math.round(side * (t[1] - t[3])) + "," + Math.round(turnover) + "," + Math.round(shares)
                        + "," + String.format(Locale.ROOT, "%.3f", sideTurnover / sideShares)
                        + "," + String.format(Locale.ROOT, "%.2f", 100 * shares / d[0])
                        + "," + String.format(Locale.ROOT, "%.2f", 100 * turnover / d[1]) + "," + date
                        + "," + Math.round(side * (t[0] - t[2])));
            }
        }
        return Answer.lines(lines);
    }

    /** The id of brokers.csv a broker code names ("1234", "01234"), else null. */
    private String brokerId(String code) {
        for (String id : data.brokers.keySet()) {
            if (id.equals(code) || code.matches("\\d{1,9}") && id.matches("\\d{1,9}") && Integer.parseInt(id) == Integer.parseInt(code)) return id;
        }
        return null;
    }
}
