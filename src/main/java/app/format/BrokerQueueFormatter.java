/*
 * Parses broker-queue updates for an instrument into a BrokerQueueBook and keeps a running book
 * per code in the static brokerMap, so later partial updates build on earlier ones. Each
 * '#'-separated record is side|spread with an optional comma-separated broker list. The returned
 * book holds only the levels touched by this call, with ask and bid limits copied from the running
 * book.
 */
package app.format;

import app.futures.data.BrokerQueueBook;
import app.futures.data.BrokerQueueLevel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerQueueFormatter extends BaseFormatter {
	public static BrokerQueueFormatter instance;
	/**
	 * Keyed by the code that BaseFormatter.formatData sets before calling formatString; nothing
	 * shown here removes entries.
	 */
	public static Map<String, BrokerQueueBook> brokerMap = new HashMap<String, BrokerQueueBook>();

	public static BrokerQueueFormatter getInstance() {
		if (instance == null) {
			instance = new BrokerQueueFormatter();
		}
		return instance;
	}

	@Override
	public Object formatString(String value) {
		String[] values = value.split("#");
		BrokerQueueBook map = brokerMap.get(code);
		BrokerQueueBook result = new BrokerQueueBook();
		if (map == null) {
			map = new BrokerQueueBook();
			brokerMap.put(code, map);
		}
		for (int i = 0; i < values.length; i++) {
			String[] fields = values[i].split("\\|");
			if (fields.length == 2 || fields.length == 3) {
				String askbidInd = fields[0];
				BrokerQueueLevel broker = null;
				String[] splitted = null;
				if (fields.length == 3) {
					splitted = fields[2].split(",");
				}
				Integer spreadNumber = Integer.parseInt(fields[1]);
				broker = map.getStruct(spreadNumber);
				if (broker == null) {
					broker = new BrokerQueueLevel();
				}
				result.setAskLim(map.getAskLim());
				result.setBidLim(map.getBidLim());
				if (askbidInd.equals("A")) {
					BrokerQueueLevel ask = broker;
					// A lone "-1" broker list marks the level as cleared, and both books drop
					// their limit to spread minus one. For example, "A|5|-1" reduces the ask limit
					// to 4 and leaves the level itself unchanged.
					if (splitted != null && splitted.length == 1
							&& splitted[0].equals("-1")) {
						map.reduceAskLim(spreadNumber - 1);
						result.reduceAskLim(spreadNumber - 1);
						continue;
					}
					ask.setAskBrokers(splitted);
					map.setAskLim(spreadNumber);
					result.setAskLim(spreadNumber);
					ask.setSpreadNo(spreadNumber);
					map.updateMap(spreadNumber, ask);
					result.updateMap(spreadNumber, ask);
				} else if (askbidInd.equals("B")) {
					BrokerQueueLevel bid = broker;
					if (splitted != null && splitted.length == 1
							&& splitted[0].equals("-1")) {
						map.reduceBidLim(spreadNumber - 1);
						result.reduceBidLim(spreadNumber - 1);
						continue;
					}
					bid.setBidBrokers(splitted);
					map.setBidLim(spreadNumber);
					result.setBidLim(spreadNumber);
					bid.setSpreadNo(spreadNumber);
					map.updateMap(spreadNumber, bid);
					result.updateMap(spreadNumber, bid);
				}
			}
		}

		return result;
	}

	@Override
	public Object formatList(List value) {

		return null;
	}
}
