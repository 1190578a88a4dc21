/*
 * Stand-in server: Stock Connect history (QuotaServlet) from connect.csv, for the quota screen's daily and monthly
 * tables. The quota codes' snapshot (field 37 of HSIS.SDQ, GLOBAL.SDL ...) is Data.quotaCode.
 */
package stubserver;

import stubserver.Http.Answer;
import stubserver.Http.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Connect {
    private final Data data;

    Connect(Data data) {
        this.data = data;
    }

    void register(Http.Router r) {
        r.name(this::history, "QuotaServlet");
    }

    /**
     * QuotaServlet: minType 100 (one line a trade day) or 102 (one a month), the last limit periods up to the trade
     * date, ascending: "epochMillis,<col>...". Columns are a channel letter and a figure (HDQ balance, HDL quota,
     * HBT / HST / HTT buy / sell / both), HKTURNOVER / SHTURNOVER / SZTURNOVER the market's turnover; monthly ones
     * the month's sums and, with an A after the channel (HABT), the mean of its trade days.
     */
    Answer history(Req r) {
        boolean monthly = "102".equals(r.p("minType"));
        int limit = Quotes.intOr(r.p("limit"), monthly ? 12 : 10);
        List<String> cols = new ArrayList<>();
        for (String c : r.p("col").toUpperCase(Locale.ROOT).replace("%7C", "|").split("[|,]")) if (!c.isBlank()) cols.add(c.trim());
        String last = data.tradeDate().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        // period (yyyyMMdd, or yyyyMM01 for a month) -> its rows
        Map<String, List<Data.Row>> periods = new TreeMap<>();
        for (Data.Row row : data.connect) {
            if (row.s("date").compareTo(last) > 0) continue;
            periods.computeIfAbsent(monthly ? row.s("date").substring(0, 6) + "01" : row.s("date"), k -> new ArrayList<>()).add(row);
        }
        List<String> keys = new ArrayList<>(periods.keySet());
        List<String> lines = new ArrayList<>();
        for (String k : keys.subList(Math.max(0, keys.size() - limit), keys.size())) {
            StringBuilder line = new StringBuilder(String.valueOf(data.millis(null, k)));
            for (String c : cols) line.append(',').append(figure(periods.get(k), c));
            lines.add(line.toString());
        }
        return Answer.lines(lines);
    }

    /** A column's figure over a period's rows: the sum for its channel, or the mean of its trade days (A columns). */
    static long figure(List<Data.Row> rows, String col) {
        String channel, what;
        boolean mean = false;
        if (col.endsWith("TURNOVER")) {
            channel = switch (col.substring(0, 2)) {
                case "SH" -> "S";
                case "SZ" -> "Z";
                default -> "H";
            };
            what = "TURNOVER";
        } else {
            channel = col.substring(0, 1);
            what = col.substring(1);
            if (what.length() == 3 && what.startsWith("A")) {
                mean = true;
                what = what.substring(1);
            }
        }
        long sum = 0;
        int days = 0;
        for (Data.Row row : rows) {
            if (!row.s("channel").equals(channel)) continue;
            sum += Data.connectFigure(row, what);
            days++;
        }
        return mean && days > 0 ? sum / days : sum;
    }
}
