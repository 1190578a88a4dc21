package formatter;

import java.util.ArrayList;
import java.util.List;

import app.futures.data.MoneyFlow;
import logging.Logger2;

/**
 * Reads the turnover-history lines into money flows, one day each, in the order sent: the
 * first six columns "time,amBuy,pmBuy,amSell,pmSell,cashFlow" and the day's turnover in the last
 * column (the block-trade columns between them are not kept here). Lines that are not such a day
 * are skipped.
 */
public class TransRecordFormatter {

    public static List<MoneyFlow> format(List<String> lines) {
        List<MoneyFlow> flows = new ArrayList<MoneyFlow>();
        if (lines == null) {
            return flows;
        }
        for (String line : lines) {
            String[] v = line == null ? new String[0] : line.trim().split(",");
            if (v.length < 7) {
                continue;
            }
            try {
                MoneyFlow flow = new MoneyFlow();
                flow.setTime(Long.parseLong(v[0].trim()));
                flow.setAmBuy(Double.parseDouble(v[1]));
                flow.setPmBuy(Double.parseDouble(v[2]));
                flow.setAmSell(Double.parseDouble(v[3]));
                flow.setPmSell(Double.parseDouble(v[4]));
                flow.setCashFlow(Double.parseDouble(v[5]));
                flow.setTurnOver(Double.parseDouble(v[v.length - 1]));
                flows.add(flow);
            } catch (NumberFormatException e) {
                Logger2.w(e, "turnover line skipped [%s]", line);
            }
        }
        return flows;
    }
}
