package app.stock;

/**
 * The stock an order ticket is working on: code, name, trading currency, board lot (quote field
 * 84) and spread-table code (quote field 201). clear() empties it when the ticket's stock changes.
 */
public class StockInfo {

	private String stockCode = "";
	private String stockName = "";
	private String currency = "";
	private int lotSize;
	private int spreadType;

	public void clear() {
		stockCode = "";
		stockName = "";
		currency = "";
		lotSize = 0;
		spreadType = 0;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getLotSize() {
		return lotSize;
	}

	public void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}

	public int getSpreadType() {
		return spreadType;
	}

	public void setSpreadType(int spreadType) {
		this.spreadType = spreadType;
	}
}
