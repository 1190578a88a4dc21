/*
 * Stand-in server: the market data and settings the broker's servers would hold, read from the
 * small data files in stubs/server/data (stocks, bars, brokers, news, one user, server settings).
 */
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class Data {
    /** One row of a CSV data file, by column name. */
    static final class Row extends LinkedHashMap<String, String> {
        String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** A bar: time is yyyyMMdd (daily) or yyyyMMddHHmm (1 minute), exchange local time. */
    record Bar(String time, double open, double high, double low, double close, long volume) {
    }

    final Path dir;
    final Properties settings = new Properties();
    final Properties user = new Properties();
    final Properties fields = new Properties();
    final Map<String, String> domains = new LinkedHashMap<>();
    final Map<String, Row> stocks = new LinkedHashMap<>();
    /** HK warrants (warrants.csv): quoted like stocks, listed only under their underlying. */
    final Map<String, Row> warrants = new LinkedHashMap<>();
    /** HK short selling of the day (shortsell.csv), by code. */
    final Map<String, Row> shortSell = new LinkedHashMap<>();
    /** Forex and commodity quotes of the global markets page (forex.csv), by code. */
    final Map<String, Row> forex = new LinkedHashMap<>();
    /** A-share indexes, H shares with their A-share listing, the CNY rate (ashare.csv): quoted, in no market list. */
    final Map<String, Row> ashare = new LinkedHashMap<>();
    /** Index code -> its member stocks' codes (constituents.csv). */
    final Map<String, List<String>> constituents = new LinkedHashMap<>();
    final Map<String, Row> preIpo = new LinkedHashMap<>();
    /** Stocks of the global markets (global.csv): ordered on the global ticket, by code and exchange. */
    final Map<String, Row> global = new LinkedHashMap<>();
    /** Stock Connect, one row a trade day and channel (connect.csv). */
    final List<Row> connect = new ArrayList<>();
    final Map<String, Row> brokers = new LinkedHashMap<>();
    final List<Row> news = new ArrayList<>();
    /** News categories (news_categories.csv): the category list's numbers, the tabs' and Features topics' aliases. */
    final List<Row> newsCategories = new ArrayList<>();
    final List<Row> dividends = new ArrayList<>();
    final List<Row> ipos = new ArrayList<>();
    final List<Row> spreads = new ArrayList<>();
    /** The US market as the quote pages name it ("US"): its row carries the market status (field 302). */
    final Row usMarket = new Row();
    /** The whole HK market, quoted as the index HSIS.AOI (its turnover and its warrants' and CBBCs' turnover). */
    final Row hkMarket = new Row();
    final Map<String, List<Bar>> bars = new LinkedHashMap<>();
    /** The side bar's items (sidebar.csv), one row an item, by page in file order. */
    final List<Row> sideBar = new ArrayList<>();
    /** The time of stocks.csv when it was last read (reloadStocks). */
    private java.nio.file.attribute.FileTime stocksRead;

    Data(Path dir) throws IOException {
        this.dir = dir;
        load(dir.resolve("server.properties"), settings);
        load(dir.resolve("user.properties"), user);
        load(dir.resolve("fields.properties"), fields);
        Properties d = new Properties();
        load(dir.resolve("domains.properties"), d);
        for (String k : d.stringPropertyNames()) domains.put(k, d.getProperty(k));
        reloadStocks();
        for (Row r : csv(dir.resolve("warrants.csv"))) warrants.put(r.s("code"), r);
        for (Row r : csv(dir.resolve("shortsell.csv"))) shortSell.put(r.s("code"), r);
        for (Row r : csv(dir.resolve("forex.csv"))) forex.put(r.s("code"), r);
        for (Row r : csv(dir.resolve("ashare.csv"))) ashare.put(r.s("code"), r);
        for (Row r : csv(dir.resolve("constituents.csv"))) constituents.computeIfAbsent(r.s("index"), k -> new ArrayList<>()).add(r.s("code"));
        for (Row r : csv(dir.resolve("preipo.csv"))) preIpo.put(r.s("code"), r);
        for (Row r : csv(dir.resolve("global.csv"))) global.put(r.s("code"), r);
        connect.addAll(csv(dir.resolve("connect.csv")));
        for (Row r : csv(dir.resolve("brokers.csv"))) brokers.put(r.s("id"), r);
        news.addAll(csv(dir.resolve("news.csv")));
        newsCategories.addAll(csv(dir.resolve("news_categories.csv")));
        dividends.addAll(csv(dir.resolve("dividends.csv")));
        ipos.addAll(csv(dir.resolve("ipo.csv")));
        spreads.addAll(csv(dir.resolve("spreads.csv")));
        sideBar.addAll(csv(dir.resolve("sidebar.csv")));
        usMarket.put("code", "US");
        usMarket.put("market", "US");
        // the whole HK market (HSIS.AOI): its turnover is the day's turnover of the HK stocks, warrants and CBBCs
        long hk = 0;
        for (Row r : stocks.values()) if ("HK".equals(r.s("market")) && !"0".equals(r.s("type"))) hk += (long) r.d("turnover");
        for (Row w : warrants.values()) hk += (long) w.d("turnover");
        for (String[] kv : new String[][]{{"code", "HSIS.AOI"}, {"market", "HK"}, {"type", "0"}, {"turnover", String.valueOf(hk)},
                {"name_en", "All Ordinaries Index"}, {"name_tc", "所有普通股指數"}, {"name_sc", "所有普通股指数"}}) hkMarket.put(kv[0], kv[1]);
        for (String line : Files.readAllLines(dir.resolve("bars.csv"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] p = line.split(",");
            bars.computeIfAbsent(p[0], k -> new ArrayList<>()).add(new Bar(p[1], Double.parseDouble(p[2]),
                    Double.parseDouble(p[3]), Double.parseDouble(p[4]), Double.parseDouble(p[5]), Long.parseLong(p[6])));
        }
    }

    /**
     * Reads stocks.csv again when it changed since it was last read (checked at each feed push): a stock's row takes
     * the file's values in place, so quote pages answer them and the feed pushes them (a price changed while the
     * server runs: a trade); a traded stock's high and low take in its last and the high and low read before.
     */
    synchronized void reloadStocks() throws IOException {
        java.nio.file.attribute.FileTime t = Files.getLastModifiedTime(dir.resolve("stocks.csv"));
        if (t.equals(stocksRead)) return;
        stocksRead = t;
        for (Row r : csv(dir.resolve("stocks.csv"))) {
            Row old = stocks.putIfAbsent(r.s("code"), r);
            if (r.d("high") > 0 && r.d("low") > 0) {
                // a traded stock's day range takes in its trades: the last read now and the high and low read before
                if (r.d("last") > r.d("high")) r.put("high", r.s("last"));
                if (r.d("last") > 0 && r.d("last") < r.d("low")) r.put("low", r.s("last"));
                if (old != null && old.d("high") > r.d("high")) r.put("high", old.s("high"));
                if (old != null && old.d("low") > 0 && old.d("low") < r.d("low")) r.put("low", old.s("low"));
            }
            if (old != null) old.putAll(r);
        }
    }

    private static void load(Path p, Properties into) throws IOException {
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            into.load(r);
        }
    }

    /** A setting: system property "stub.<key>" first, then server.properties. */
    String setting(String key, String def) {
        String v = System.getProperty("stub." + key);
        if (v == null) v = settings.getProperty(key);
        return v == null ? def : v.trim();
    }

    int settingInt(String key, int def) {
        try {
            return Integer.parseInt(setting(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A key of user.properties: system property "stub.<key>" first (as settings). */
    String user(String key) {
        return System.getProperty("stub." + key, user.getProperty(key, ""));
    }

    /**
     * Finds a stock by the code forms the app sends: "700", "00700", "US.ORCH", "ORCH", "SH.600100",
     * "A.600100", "HSI"; then a pre-IPO code ("2901") or a global market's code ("M01").
     */
    Row stock(String code) {
        if (code == null) return null;
        String c = code.trim();
        Row r = stocks.get(c);
        if (r != null) return r;
        if (forex.containsKey(c)) return forex.get(c);
        if (ashare.containsKey(c)) return ashare.get(c);
        if ("HSIS.AOI".equalsIgnoreCase(c)) return hkMarket;
        if (c.startsWith("US.")) return stocks.get(c.substring(3));
        if (c.matches("\\d{1,5}")) {
            String five = String.format("%05d", Integer.parseInt(c));
            // a stock, warrant, H share of ashare.csv ("6100") or pre-IPO (grey market) code, the last under its listing code
            return stocks.containsKey(five) ? stocks.get(five) : warrants.containsKey(five) ? warrants.get(five)
                    : ashare.containsKey(five) ? ashare.get(five) : preIpo.get(five);
        }
        // Other prefixes the app uses for the same code: "HSI" (IndexServlet) for "HSIS.HSI", "A.600100".
        String bare = c.substring(c.lastIndexOf('.') + 1);
        for (Row s : stocks.values()) {
            String sc = s.s("code");
            if (sc.equalsIgnoreCase(c) || sc.substring(sc.lastIndexOf('.') + 1).equalsIgnoreCase(bare)) return s;
        }
        Row g = global.get(c.toUpperCase(Locale.ROOT));
        return g != null ? g : quotaCode(c);
    }

    /**
     * A Stock Connect quota code (HSIS.SDQ, GLOBAL.HDL, HSIS.KBT ...: channel S / Z / H / K, then DQ quota balance, DL
     * daily quota, BT / ST buy / sell turnover) as a quote row of the trade date: field 37 (turnover) is the figure.
     */
    Row quotaCode(String code) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:HSIS|GLOBAL)\\.([SZHK])(DQ|DL|BT|ST)")
                .matcher(code.toUpperCase(Locale.ROOT));
        if (!m.matches()) return null;
        String day = tradeDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        for (Row r : connect) {
            if (!r.s("date").equals(day) || !r.s("channel").equals(m.group(1))) continue;
            Row q = new Row();
            q.put("code", code);
            q.put("turnover", String.valueOf(connectFigure(r, m.group(2))));
            return q;
        }
        return null;
    }

    /** A figure of a connect.csv row: DQ balance (quota - buy + sell), DL quota, BT / ST buy / sell, TT both, else the market's turnover. */
    static long connectFigure(Row r, String what) {
        long quota = (long) r.d("quota"), buy = (long) r.d("buy"), sell = (long) r.d("sell");
        return switch (what) {
            case "DQ" -> quota - buy + sell;
            case "DL" -> quota;
            case "BT" -> buy;
            case "ST" -> sell;
            case "TT" -> buy + sell;
            default -> (long) r.d("market");
        };
    }

    ZoneId zone(Row stock) {
        return ZoneId.of(stock != null && "US".equals(stock.s("market")) ? setting("zone.us", "America/New_York")
                : setting("zone.hk", "Asia/Hong_Kong"));
    }

    LocalDate tradeDate() {
        return LocalDate.parse(setting("trade.date", "20261214"), DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** Epoch millis of a bar time (yyyyMMdd or yyyyMMddHHmm) in the stock's exchange zone. */
    long millis(Row stock, String time) {
        LocalDateTime t = time.length() == 8
                ? LocalDate.parse(time, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay()
                : LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmm", Locale.ROOT));
        return t.atZone(zone(stock)).toInstant().toEpochMilli();
    }

    /** The value a quote field id stands for (fields.properties), as text; "" when unknown. */
    String field(Row s, String fieldId) {
        String what = fields.getProperty(fieldId.trim());
        if (what == null || s == null) return "";
        double last = s.d("last"), prev = s.d("prev_close");
        return switch (what) {
            case "change" -> prev == 0 ? "" : num(last - prev);
            case "change_pct" -> prev == 0 ? "" : num((last - prev) / prev * 100);
            case "amplitude" -> prev == 0 ? "" : num((s.d("high") - s.d("low")) / prev * 100);
            case "turnover_rate" -> s.d("shares") == 0 ? "" : num(s.d("volume") / s.d("shares") * 100);
            case "dps" -> s.s("yield").isEmpty() ? "" : num(last * s.d("yield") / 100);
            case "bid_queue" -> s.s("bid_brokers");
            case "ask_queue" -> s.s("ask_brokers");
            case "broker_queue" -> brokerQueue(s);
            case "depth" -> depth(s);
            // the futures market's session (BaseFutureFragment.handleMarketStatus): 1 night (setting futures.session=night), else 0
            case "futures_session" -> "night".equals(setting("futures.session", "day")) ? "1" : "0";
            // UsMarketStatus keys: N not open, E overnight, R pre-market, O core session, P post-market, C closed;
            // the data's prices are of the core session (setting us.status)
            case "us_status" -> s == usMarket ? setting("us.status", "O") : "";
            case "spread_table" -> "HK".equals(s.s("market")) && !spreads.isEmpty() ? spreads.get(0).s("table") : "";
            case "change_5min", "change_15min", "change_30min", "change_60min" ->
                    changeWithin(s, Integer.parseInt(what.replaceAll("\\D", "")));
            case "last_trade" -> s.s("expiry").isEmpty() ? "" : LocalDate.parse(s.s("expiry"), DateTimeFormatter.BASIC_ISO_DATE)
                    .format(DateTimeFormatter.ofPattern("dd/MM/yy"));
            case "days_left" -> s.s("expiry").isEmpty() ? "" : String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(tradeDate(),
                    LocalDate.parse(s.s("expiry"), DateTimeFormatter.BASIC_ISO_DATE)));
            case "outstanding_distribution" -> outstandingDistribution(s);
            case "month_high", "month_low", "year_high", "year_low" -> barRange(s, what);
            // a stock's trades of the day: TransExServlet's, one a minute bar
            case "trades" -> "0".equals(s.s("type")) ? "" : String.valueOf(bars.getOrDefault(s.s("code"), List.of()).stream()
                    .filter(b -> b.time().length() > 8).count());
            case "breadth" -> breadth(s);
            case "exchange_rate" -> "9".equals(s.s("type")) ? s.s("last") + "|1" : "";
            case "ah_premium" -> ahPremium(s);
            case "call_put_turnover" -> derivativeTurnover(s, "PUT", "CALL");
            case "bull_bear_turnover" -> derivativeTurnover(s, "BEAR", "BULL");
            case "short_turnover" -> shortSell.containsKey(s.s("code")) ? shortSell.get(s.s("code")).s("short_turnover") : "";
            case "capital_flow" -> s == hkMarket ? marketFlow(1) : capitalFlow(s, 1);
            case "block_flow" -> s == hkMarket ? marketFlow(0.2) : capitalFlow(s, 0.2);
            default -> s.s(what);
        };
    }

    /**
     * An H share's A+H premium in % (the A+H list's figure, SyveRexFragment): its A share's last (a_share of ashare.csv)
     * at the CNY/HKD rate (RMB's last) over the H share's last, as the Stock Connect page works it out; "" for other rows.
     */
    String ahPremium(Row h) {
        Row a = h.s("a_share").isEmpty() ? null : stock(h.s("a_share")), rate = ashare.get("RMB");
        if (a == null || rate == null || h.d("last") == 0) return "";
        return num((a.d("last") * rate.d("last") - h.d("last")) / h.d("last") * 100);
    }

    /**
     * The highest high or lowest low of the stock's daily bars (bars.csv) of the month (month_high / month_low) or the
     * 52 weeks (year_high / year_low) up to the trade date, which the quote panels set the day's high and low against;
     * "" without bars.
     */
    String barRange(Row s, String what) {
        LocalDate to = tradeDate();
        String from = (what.startsWith("month") ? to.minusMonths(1) : to.minusWeeks(52)).format(DateTimeFormatter.BASIC_ISO_DATE);
        String last = to.format(DateTimeFormatter.BASIC_ISO_DATE);
        boolean high = what.endsWith("high");
        double v = Double.NaN;
        for (Bar b : bars.getOrDefault(s.s("code"), List.of())) {
            if (b.time().length() != 8 || b.time().compareTo(from) <= 0 || b.time().compareTo(last) > 0) continue;
            double x = high ? b.high() : b.low();
            if (Double.isNaN(v) || (high ? x > v : x < v)) v = x;
        }
        return Double.isNaN(v) ? "" : num(v);
    }

    /**
     * An index's market breadth (app.format.CountWithNoTrvFormatter, field 160): "up|unchanged|down|no trade", the
     * numbers of the stocks of stocks.csv in the index's market that rose, stayed, fell or did not trade (volume 0);
     * "" for stocks.
     */
    String breadth(Row index) {
        if (!"0".equals(index.s("type"))) return "";
        int[] n = new int[4];
        for (Row s : stocks.values()) {
            if (!s.s("market").equals(index.s("market")) || "0".equals(s.s("type"))) continue;
            n[s.d("volume") == 0 ? 3 : s.d("last") > s.d("prev_close") ? 0 : s.d("last") == s.d("prev_close") ? 1 : 2]++;
        }
        return n[0] + "|" + n[1] + "|" + n[2] + "|" + n[3];
    }

    /**
     * The day's turnover of an index's derivatives of two kinds (app.format.CallPutRatioFormatter /
     * TurnoverRatioFormatter), "<first kind>|<second kind>", e.g. "put|call": those on the index, or all of them for
     * the whole market (HSIS.AOI); "" for stocks and for an index with none.
     */
    String derivativeTurnover(Row index, String first, String second) {
        if (!"0".equals(index.s("type"))) return "";
        long a = 0, b = 0;
        for (Row w : warrants.values()) {
            if (index != hkMarket && stock(w.s("underlying")) != index) continue;
            if (w.s("kind").equals(first)) a += (long) w.d("turnover");
            if (w.s("kind").equals(second)) b += (long) w.d("turnover");
        }
        return a + b == 0 ? "" : a + "|" + b;
    }

    /**
     * CBBC outstanding of an underlying (app.format.ShareDetailFormatter, fields 482/483): one entry a CBBC of
     * warrants.csv on it, "<call level>:BULL|BEAR|<outstanding units>|<equivalent shares = units / ratio>", joined
     * by "$"; "" when it has none.
     */
    String outstandingDistribution(Row underlying) {
        List<String> out = new ArrayList<>();
        for (Row w : warrants.values()) {
            if (!List.of("BULL", "BEAR").contains(w.s("kind")) || stock(w.s("underlying")) != underlying) continue;
            out.add(w.s("call_price") + ":" + w.s("kind") + "|" + w.s("outstanding") + "|" + num(w.d("outstanding") / w.d("ratio")));
        }
        return String.join("$", out);
    }

    /**
     * The day's turnover bought and sold (app.format.PercentFormatter: "askAM|bidAM|askPM|bidPM", sold first), as
     * quoteTransTurnover.php splits a day: the buy share rising with the last price's place in the day's range,
     * 45% in the morning; share 0.2 gives the block trades. "" for a stock without turnover.
     */
    static String capitalFlow(Row s, double share) {
        double turnover = s.d("turnover") * share, range = s.d("high") - s.d("low");
        if (turnover <= 0) return "";
        double buy = turnover * (range <= 0 ? 0.5 : 0.3 + 0.4 * (s.d("last") - s.d("low")) / range), sell = turnover - buy;
        return String.join("|", num(sell * 0.45), num(buy * 0.45), num(sell * 0.55), num(buy * 0.55));
    }

    /** The whole HK market's flow (HSIS.AOI): its HK stocks' flows added up part by part; "" when none traded. */
    String marketFlow(double share) {
        double[] sum = new double[4];
        for (Row r : stocks.values()) {
            String flow = "HK".equals(r.s("market")) && !"0".equals(r.s("type")) ? capitalFlow(r, share) : "";
            if (flow.isEmpty()) continue;
            String[] p = flow.split("\\|");
            for (int i = 0; i < 4; i++) sum[i] += Double.parseDouble(p[i]);
        }
        return sum[0] + sum[1] == 0 ? "" : String.join("|", num(sum[0]), num(sum[1]), num(sum[2]), num(sum[3]));
    }

    /**
     * Broker queue (app.format.BrokerQueueFormatter): "B|0|<bid brokers>#A|0|<ask brokers>", the brokers of the
     * best bid and ask (stocks.csv bid_brokers / ask_brokers, comma-joined); "" when the stock has none.
     */
    static String brokerQueue(Row s) {
        List<String> sides = new ArrayList<>();
        if (!s.s("bid_brokers").isEmpty()) sides.add("B|0|" + s.s("bid_brokers").replace('|', ','));
        if (!s.s("ask_brokers").isEmpty()) sides.add("A|0|" + s.s("ask_brokers").replace('|', ','));
        return String.join("#", sides);
    }

    /**
     * Ten-level order book (app.format.OrderQueueFormatter, 10T form): "<volume>|<orders>|A or B|<spread>" for
     * spreads 0-9 of each side, joined by "#". Worked out from the day's volume: level n holds
     * volume / (2000 * (n + 1)) rounded to lots (at least one lot), in one order per 5 lots (at least one).
     */
    static String depth(Row s) {
        long lot = Math.max(1, (long) s.d("lot"));
        if (s.s("bid").isEmpty() || s.s("ask").isEmpty()) return "";
        List<String> levels = new ArrayList<>();
        for (String side : List.of("B", "A")) {
            for (int n = 0; n < 10; n++) {
                long lots = Math.max(1, (long) s.d("volume") / lot / (2000L * (n + 1)));
                levels.add(lots * lot + "|" + Math.max(1, lots / 5) + "|" + side + "|" + n);
            }
        }
        return String.join("#", levels);
    }

    /** Whether an HK price is a step of its spread table (spreads.csv); other markets have no table here. */
    boolean onSpread(Row s, double price) {
        String table = field(s, "201");
        if (table.isEmpty()) return true;
        for (Row r : spreads) {
            if (!r.s("table").equals(table) || price > r.d("upto")) continue;
            return new java.math.BigDecimal(Double.toString(price)).remainder(new java.math.BigDecimal(r.s("spread")))
                    .signum() == 0;
        }
        return false;
    }

    /** Change % of the last price over the last n minutes of the day's one-minute bars; "" without bars. */
    String changeWithin(Row s, int n) {
        List<Bar> minutes = new ArrayList<>();
        for (Bar b : bars.getOrDefault(s.s("code"), List.of())) if (b.time().length() == 12) minutes.add(b);
        if (minutes.isEmpty()) return "";
        // a window reaching back before the first bar starts at that bar's open
        double before = minutes.size() > n ? minutes.get(minutes.size() - 1 - n).close() : minutes.get(0).open();
        return before == 0 ? "" : num((s.d("last") - before) / before * 100);
    }

    static String num(double v) {
        String t = String.format(Locale.ROOT, "%.3f", v);
        if (t.contains(".")) t = t.replaceAll("0+$", "").replaceAll("\\.$", "");
        return t.equals("-0") ? "0" : t;
    }

    static List<Row> csv(Path p) throws IOException {
        List<Row> out = new ArrayList<>();
        List<String> lines = Files.readAllLines(p, StandardCharsets.UTF_8);
        String[] head = null;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            List<String> cells = splitCsv(line);
            if (head == null) {
                head = cells.toArray(new String[0]);
                continue;
            }
            Row r = new Row();
            for (int i = 0; i < head.length; i++) r.put(head[i], i < cells.size() ? cells.get(i) : "");
            out.add(r);
        }
        return out;
    }

    static List<String> splitCsv(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean q = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (q) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cur.append('"');
                    i++;
                } else if (c == '"') {
                    q = false;
                } else {
                    cur.append(c);
                }
            } else if (c == '"') {
                q = true;
            } else if (c == ',') {
                out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        out.add(cur.toString());
        return out;
    }

    /** One CSV cell, quoted when it holds a comma, quote or line break. */
    static String cell(String v) {
        if (v == null) return "";
        if (v.indexOf(',') < 0 && v.indexOf('"') < 0 && v.indexOf('\n') < 0) return v;
        return '"' + v.replace("\"", "\"\"") + '"';
    }
}
