package app.format;

import app.futures.data.OrderBookMap;
import app.futures.data.OrderBookLevel;
import java.util.List;

public class SpreadFormatter extends BaseFormatter {
	public static SpreadFormatter instance;

	public static SpreadFormatter getInstance() {
		if (instance == null) {
			instance = new SpreadFormatter();
		}
		return instance;
	}

	/**
	 * Records are separated by '#'. Each record is ?|volume|A-or-B|spread with an optional |price;
	 * fields[0] is not read. Records with fewer than four fields or a blank spread are skipped. Price
	 * stays "" when there are only four fields.
	 */
	@Override
	public Object formatString(String value) {
		String[] values = value.split("#");
		OrderBookMap result = new OrderBookMap();
		for (int i = 0; i < values.length; i++) {
			String[] fields = values[i].split("\\|");
			if (fields.length >= 4) {
				OrderBookLevel data = new OrderBookLevel();
				if (fields[3] != null && !fields[3].trim().equals("")) {
					String volume = fields[1];
					String askbidInd = fields[2].trim();
					String price = "";
					if (fields.length == 5)
						price = fields[4];
					if (askbidInd.equals("B")) {
						data.setBidVolume(volume);
						data.setBidPrice(price);
					} else if (askbidInd.equals("A")) {
						data.setAskVolume(volume);
						data.setAskPrice(price);
					}
					Integer spreadNumber = Integer.parseInt(fields[3]);
					data.setSpreadNo(spreadNumber);
					result.updateMap(spreadNumber, data);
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
