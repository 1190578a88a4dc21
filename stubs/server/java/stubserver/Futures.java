/*
 * Stand-in server: index futures (futures.csv) for the futures screens and the futures chart:
 * the futures quote pages (futureQuote.php, futUnderlying.php, futureDaily.php, futMarketStatus.php),
 * the contracts' bars (FutServlet) and the static lists the futures screens wait for (37 months,
 * 39 after-hours codes, 41 underlyings, the futures entries of 43). A contract's bars are its
 * underlying index's bars moved by the contract's premium (last - index last), its volume spread
 * evenly over the day's minute bars.
 */
package stubserver;

import stubserver.Http.Answer;
import stubserver.Http.Req;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Futures {
    private final Data data;
    private final Quotes quotes;
    final Map<String, Data.Row> contracts = new LinkedHashMap<>();

    Futures(Data data, Quotes quotes) {
        this.data = data;
        this.quotes = quotes;
        try {
            for (Data.Row r : Data.csv(data.dir.resolve("futures.csv"))) contracts.put(r.s("code"), r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void register(Http.Router r) {
        r.name(this::quotePage, "futureQuote.php", "futUnderlying.php");
        r.name(this::daily, "futureDaily.php");
        r.name(this::marketStatus, "futMarketStatus.php");
        r.name(this::bars, "FutServlet");
    }

    /** Short codes in file order: HSI, MHI. */
    List<String> shortCodes() {
        List<String> out = new ArrayList<>();
        for (Data.Row c : contracts.values()) if (!out.contains(c.s("short"))) out.add(c.s("short"));
        return out;
    }

    /** 37: "HSI:F.2612|F.2701$MHI:..." (FutureDataCache keeps the part after the dot). */
    String months() {
        List<String> groups = new ArrayList<>();
        for (String s : shortCodes()) {
            List<String> m = new ArrayList<>();
            for (Data.Row c : contracts.values()) if (c.s("short").equals(s)) m.add("F." + month(c));
            groups.add(s + ":" + String.join("|", m));
        }
        return String.join("$", groups);
    }

    /** 39 (IndexCache): each short code and its after-hours code "HSI|HSI1|HSI", joined by "#". */
    String afterHoursCodes() {
        List<String> l = new ArrayList<>();
        for (String s : shortCodes()) l.add(s + "|" + s + "1|" + s);
        return String.join("#", l);
    }

    /** 41 (FutureUnderlyingCache): "HSI:HSI|MHI", the underlying index's short code and its futures. */
    String underlyings() {
        Map<String, List<String>> by = new LinkedHashMap<>();
        for (Data.Row c : contracts.values()) {
            String u = c.s("underlying");
            List<String> l = by.computeIfAbsent(u.substring(u.lastIndexOf('.') + 1), k -> new ArrayList<>());
            if (!l.contains(c.s("short"))) l.add(c.s("short"));
        }
        List<String> g = new ArrayList<>();
        by.forEach((u, l) -> g.add(u + ":" + String.join("|", l)));
        return String.join("$", g);
    }

    /** 43 screen lists of the futures pages: "FuturesQuote@1=pos|code|tc|sc|en,..." and the same for "FuturesPriceDepth". */
    String screenLists() {
        List<String> items = new ArrayList<>();
        for (String s : shortCodes()) {
            Data.Row c = first(s);
            items.add(items.size() + 1 + "0|" + s + "|" + name(c, "name_tc") + "|" + name(c, "name_sc") + "|" + name(c, "name_en"));
        }
        String list = String.join(",", items);
        return "FuturesQuote@1=" + list + "#FuturesPriceDepth@1=" + list;
    }

    private Data.Row first(String shortCode) {
        for (Data.Row c : contracts.values()) if (c.s("short").equals(shortCode)) return c;
        return null;
    }

    private static String name(Data.Row c, String col) {
        return c.s(col);
    }

    private static String month(Data.Row c) {
        String code = c.s("code");
        return code.substring(code.indexOf('.') + 1);
    }

    Data.Row index(Data.Row c) {
        return data.stock(c.s("underlying"));
    }

    double premium(Data.Row c) {
        Data.Row i = index(c);
        return i == null ? 0 : c.d("last") - i.d("last");
    }

    /** A quote field of a contract (the ids FutureDataStruct reads); "" for the others. */
    String field(Data.Row c, String fid, boolean previousDay) {
        double last = c.d("last"), prev = c.d("prev_close");
        if (previousDay) {
            return switch (fid) {
                case "1" -> c.s("code") + "_Pre";
                case "34", "49" -> c.s("prev_close");
                case "38" -> c.s("prev_volume");
                default -> "";
            };
        }
        return switch (fid) {
            case "1" -> c.s("code");
            case "2" -> c.s("name_tc");
            case "3" -> c.s("name_sc");
            case "4" -> c.s("name_en");
            case "34" -> c.s("last");
            case "40" -> Data.num(last - prev);
            case "36" -> Data.num((last - prev) / prev * 100);
            case "54" -> c.s("open");
            case "41" -> c.s("high");
            case "42" -> c.s("low");
            case "49" -> c.s("prev_close");
            case "38" -> c.s("volume");
            case "52" -> c.s("ask");
            case "53" -> c.s("bid");
            case "409" -> Data.num(premium(c));
            case "123" -> c.s("prev_volume");
            case "125" -> c.s("open_interest");
            case "120" -> depth(c);
            default -> "";
        };
    }

    /**
     * 120, the price depth (app.format.DepthFormatter): "<price>|<qty>|A or B|<level>" for levels 0-9 of each
     * side joined by "#": the contract's bid and ask (futures.csv) moving one index point a level, level n
     * holding volume / (1000 * (n + 1)) contracts (at least one).
     */
    static String depth(Data.Row c) {
        List<String> levels = new ArrayList<>();
        for (int n = 0; n < 10; n++) {
            long qty = Math.max(1, (long) c.d("volume") / (1000L * (n + 1)));
            levels.add(Data.num(c.d("ask") + n) + "|" + qty + "|A|" + n);
            levels.add(Data.num(c.d("bid") - n) + "|" + qty + "|B|" + n);
        }
        return String.join("#", levels);
    }

    /** The feed's record block of a contract: the header "1,<fid>..." and its one row. */
    List<String> feedRows(Data.Row c, List<String> fids) {
        List<String> ids = new ArrayList<>(List.of("1"));
        for (String f : fids) if (!ids.contains(f)) ids.add(f);
        List<String> cells = new ArrayList<>();
        for (String f : ids) cells.add(Data.cell(field(c, f, false)));
        return new ArrayList<>(List.of(String.join(",", ids), String.join(",", cells)));
    }

    static final List<String> FIELDS = List.of("1", "2", "3", "4", "34", "36", "38", "40", "41", "42", "49", "52", "53", "54", "123", "125", "409");

    /**
     * futureQuote.php / futUnderlying.php: the record block of the codes asked for; contracts from futures.csv,
     * "<code>_Pre" their previous day, other codes (the underlying index) from stocks.csv.
     */
    Answer quotePage(Req r) {
        List<String> fids = new ArrayList<>(FIELDS);
        List<String> lines = quotes.timeLines(null);
        lines.add(String.join(",", fids));
        List<Data.Row> others = new ArrayList<>();
        for (String code : Quotes.codes(r.p("code"))) {
            boolean pre = code.endsWith("_Pre");
            Data.Row c = contracts.get(pre ? code.substring(0, code.length() - 4) : code);
            if (c != null) {
                List<String> cells = new ArrayList<>();
                for (String f : fids) cells.add(Data.cell(field(c, f, pre)));
                lines.add(String.join(",", cells));
            } else if (data.stock(code) != null) {
                others.add(data.stock(code));
            }
        }
        if (!others.isEmpty()) lines.addAll(quotes.rows(others, fids).subList(1, others.size() + 1));
        return Answer.lines(lines);
    }

    /**
     * futureDaily.php: the day's quote of "<code>,<code>_Pre" (the record block), or with type=hist the day in
     * 15-minute rows "time,open,high,low,close,volume,turnover,openInterest".
     */
    Answer daily(Req r) {
        if (!"hist".equals(r.p("type"))) return quotePage(r);
        Data.Row c = contracts.get(r.p("code"));
        if (c == null) return Answer.text("");
        List<String> lines = new ArrayList<>();
        for (Data.Bar b : bars(c, 15)) {
            lines.add(data.millis(index(c), b.time()) + "," + Data.num(b.open()) + "," + Data.num(b.high()) + ","
                    + Data.num(b.low()) + "," + Data.num(b.close()) + "," + b.volume() + ","
                    + Data.num(b.close() * b.volume()) + "," + c.s("open_interest"));
        }
        return Answer.lines(lines);
    }

    /** futMarketStatus.php: per short code, field 292 = 1 in the night session (setting futures.session=night), else 0. */
    Answer marketStatus(Req r) {
        boolean night = "night".equals(data.setting("futures.session", "day"));
        List<String> lines = quotes.timeLines(null);
        lines.add("1,292");
        for (String code : Quotes.codes(r.p("code"))) {
            if (shortCodes().contains(code)) lines.add(code + "," + (night ? 1 : 0));
        }
        return Answer.lines(lines);
    }

    /** The contract's bars: its index's bars (minute bars for minType 1-60, else daily) plus its premium. */
    List<Data.Bar> bars(Data.Row c, int minType) {
        Data.Row i = index(c);
        if (i == null) return List.of();
        double p = premium(c);
        List<Data.Bar> src = new ArrayList<>();
        for (Data.Bar b : data.bars.getOrDefault(i.s("code"), List.of())) {
            if ((minType < 100) == (b.time().length() > 8)) src.add(b);
        }
        long minutes = src.stream().filter(b -> minType < 100).count();
        long each = minutes == 0 ? 0 : (long) c.d("volume") / minutes;
        List<Data.Bar> moved = new ArrayList<>();
        for (Data.Bar b : src) {
            moved.add(new Data.Bar(b.time(), b.open() + p, b.high() + p, b.low() + p, b.close() + p,
                    minType < 100 ? each : b.volume()));
        }
        return Quotes.bucket(moved, minType);
    }

    /** FutServlet: the bars of a contract ("time,<col>..." as Sec/IndexServlet); other codes as those do. */
    Answer bars(Req r) {
        Data.Row c = contracts.get(r.p("code"));
        if (c == null) return quotes.chartBars(r);
        return quotes.barLines(index(c), bars(c, Quotes.intOr(r.p("minType"), 100)), r);
    }
}
