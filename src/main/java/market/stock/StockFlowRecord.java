package market.stock;

/**
 * This is setter class defines a data structure to represent a money flow data for a stock in a list.
 * It contains the stock code, money flow, average, volume, volume rate, turnover and turnover rate.
 * 
 */

public class StockFlowRecord {
	/**
	 * Boxed fields stay null until set; rates and their base values are set on their own, nothing
	 * derives one from another.
	 */
	private String code;
	private Double flow;
	private Double average;
	private Long volume;
	private Double volumeRate;
	private Double turnover;
	private Double turnoverRate;
	public void setAverage(Double average) {
		this.average = average;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setFlow(Double flow) {
		this.flow = flow;
	}
	public void setTurnover(Double turnover) {
		this.turnover = turnover;
	}
	public void setTurnoverRate(Double turnoverRate) {
		this.turnoverRate = turnoverRate;
	}
	public void setVolume(Long volume) {
		this.volume = volume;
	}
	public void setVolumeRate(Double volumeRate) {
		this.volumeRate = volumeRate;
	}
	
}
