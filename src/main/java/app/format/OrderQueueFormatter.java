/*
 * Parses '#'-separated order-queue records into an OrderBookMap keyed by spread number.
 * formatString picks the layout from the period that BaseFormatter.formatData stored. Periods
 * "241" and "535" go to formatStringFor10T, and any other period uses the three-field layout
 * parsed inline.
 */
package app.format;

import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import com.talrotia.library.utilities.NumberDisplayFormatter;

import java.util.List;

public class OrderQueueFormatter extends BaseFormatter {
	public static OrderQueueFormatter instance;

	public static OrderQueueFormatter getInstance() {
		if (instance == null) {
			instance = new OrderQueueFormatter();
		}
		return instance;
	}

	@Override
	public Object formatString(String value) {
		// period is read here, so it must have been set by formatData before formatString runs.
		if (period.equals("241") || period.equals("535")) { // 10T 的格式化（量、number顺序不同）
			return formatStringFor10T(value);
		} else {
			String[] values = value.split("#");
			OrderBookMap result = new OrderBookMap();
			for (int i = 0; i < values.length; i++) {
				String[] fields = values[i].split("\\|");
				if (fields.length == 3) {
					OrderBookLevel data = new OrderBookLevel();
					// Records whose spread field is blank are skipped, and so is any record
					// without exactly three fields.
					if (fields[2] != null && !fields[2].trim().equals("")) {
						String number;
						String volume;
						if (fields[0] != null && !fields[0].trim().equals("")) {
							// The first field packs volume and order count, with the count in the
							// last three characters, so "150012" gives volume "150" and number
							// "012".
							volume = fields[0].substring(0, fields[0].length() - 3);
							number = fields[0].substring(fields[0].length() - 3);
						} else {
							volume = "";
							number = "";
						}
						// A side other than B or A still stores a level for the spread, just with
						// no volume or number set.
						String askbidInd = fields[1].trim();
						if (askbidInd.equals("B")) {
							data.setBidNumber(number);
							data.setBidVolume(volume);
						} else if (askbidInd.equals("A")) {
							data.setAskNumber(number);
							data.setAskVolume(volume);
						}
						Integer spreadNumber = Integer.parseInt(fields[2]);
						data.setSpreadNo(spreadNumber);
						result.updateMap(spreadNumber, data);
					}
				}
			}
			return result;
		}
	}

	/**
	 * The 10T layout is volume|number|A-or-B|spread. Unlike the default path, counts go through
	 * the NumberDisplayFormatter display helpers instead of being stored raw.
	 */
	public Object formatStringFor10T(String value) {
		String[] values = value.split("#");
		OrderBookMap result = new OrderBookMap();
		for (int i = 0; i < values.length; i++) {
			String[] fields = values[i].split("\\|");
			// Records with other than four fields, or with a blank spread, are skipped.
			if (fields.length == 4) {
				OrderBookLevel data = new OrderBookLevel();
				if (fields[3] == null || fields[3].trim().equals("")) {
					continue;
				}
				String number = fields[1];
				String volume = fields[0];
				String askbidInd = fields[2].trim();
				if (askbidInd.equals("B")) {
					data.setBidNumber(NumberDisplayFormatter
							.getNumberOfOrderDisplay(number));
					data.setBidVolume(NumberDisplayFormatter
							.getNumberOfShareDisplay(volume));
				} else if (askbidInd.equals("A")) {
					data.setAskNumber(NumberDisplayFormatter
							.getNumberOfOrderDisplay(number));
					data.setAskVolume(NumberDisplayFormatter
							.getNumberOfShareDisplay(volume));
				}
				Integer spreadNumber = Integer.parseInt(fields[3]);
				data.setSpreadNo(spreadNumber);
				result.updateMap(spreadNumber, data);
			}
		}
		return result;
	}

	@Override
	public Object formatList(List value) {
		return null;
	}
}
