package app.dividend;

import java.util.ArrayList;
import java.util.List;

import app.quote.DailyStatistics;
import logging.Logger2;

/**
 * Reads the turnover-history lines, one day each, in the order sent (newest first):
 * "time,amBuy,pmBuy,amSell,pmSell,cashFlow,blockAmBuy,blockPmBuy,blockAmSell,blockPmSell,
 * blockCashFlow,turnOver" with time in epoch milliseconds. Lines that are not such a day (the
 * answer's time lines, short or non-numeric lines) are skipped.
 */
public class TransDataParser {

    public static List<DailyStatistics> format(List<String> lines) {
        List<DailyStatistics> days = new ArrayList<DailyStatistics>();
        if (lines == null) {
            return days;
        }
        for (String line : lines) {
            String[] v = line == null ? new String[0] : line.trim().split(",");
            if (v.length < 12) {
                continue;
            }
            try {
                DailyStatistics day = new DailyStatistics();
                day.setTime(Long.parseLong(v[0].trim()));
                day.setAmBuy(Double.parseDouble(v[1]));
                day.setPmBuy(Double.parseDouble(v[2]));
                day.setAmSell(Double.parseDouble(v[3]));
                day.setPmSell(Double.parseDouble(v[4]));
                day.setCashFlow(Double.parseDouble(v[5]));
                day.setBlockAmBuy(Double.parseDouble(v[6]));
                day.setBlockPmBuy(Double.parseDouble(v[7]));
                day.setBlockAmSell(Double.parseDouble(v[8]));
                day.setBlockPmSell(Double.parseDouble(v[9]));
                day.setBlockCashFlow(Double.parseDouble(v[10]));
                day.setTurnOver(Double.parseDouble(v[11]));
                days.add(day);
            } catch (NumberFormatException e) {
                Logger2.w(e, "turnover line skipped [%s]", line);
            }
        }
        return days;
    }
}
