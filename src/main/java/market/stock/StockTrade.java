package market.stock;

/**
 * This class define the data that represents the stock trade data for one of the stock
 * The data contains the volume, turnover, volume at buy side, sell side, different between two sides,
 * turnover at buy side, sell side, different betweent two sides
 *
 */
public class StockTrade {
	/**
	 * Boxed fields, so null means the value was never set.
	 */
	private String stockCode;
	private Long volume;
	private Double turnover;
	private Double average;
	private Long buyVolume;
	private Long sellVolume;
	private Long differVolume;
	private Double buyTurnover;
	private Double sellTurnover;
	private Double differTurnover;
	public void setAverage(Double average) {
		this.average = average;
	}
	public void setBuyTurnover(Double buyTurnover) {
		this.buyTurnover = buyTurnover;
	}
	public void setBuyVolume(Long buyVolume) {
		this.buyVolume = buyVolume;
	}
	/**
	 * The difference values are stored as given; nothing here derives them from the buy and sell
	 * values.
	 */
	public void setDifferTurnover(Double differTurnover) {
		this.differTurnover = differTurnover;
	}
	public void setDifferVolume(Long differVolume) {
		this.differVolume = differVolume;
	}
	public void setSellTurnover(Double sellTurnover) {
		this.sellTurnover = sellTurnover;
	}
	public void setSellVolume(Long sellVolume) {
		this.sellVolume = sellVolume;
	}
	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}
	public void setTurnover(Double turnover) {
		this.turnover = turnover;
	}
	public void setVolume(Long volume) {
		this.volume = volume;
	}
	
	
}
