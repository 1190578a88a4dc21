package trade;

public class FilterCriteria {
	int tradeType;
	/**
	 * The default window, 00:00 to 23:59, spans the whole day.
	 */
	String startTime = "00:00";
	String endTime = "23:59";
	int tradingPeriod;
	long volume;
	long turnover;
	
	/**
	 * Off until set. The fields are package-private and are set from within package trade.
	 */
	boolean needFilter = false;

	/**
	 * @return the tradeType
	 */
	public int getTradeType() {
		return tradeType;
	}

	/**
	 * @return the tradingPeriod
	 */
	public int getTradingPeriod() {
		return tradingPeriod;
	}

	/**
	 * @return the turnover
	 */
	public long getTurnover() {
		return turnover;
	}

	/**
	 * @return the volume
	 */
	public long getVolume() {
		return volume;
	}

	/**
	 * @return the isneedFilter
	 */
	public boolean isIsneedFilter() {
		return needFilter;
	}

}
