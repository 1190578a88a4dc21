package market.stock;

import java.util.List;

/**
 * This class represents the datastructure of money flow of a Industry.
 *
 */
public class IndustryFlow {

    /**
     * The indCode variable represents the code of the Industry.
     */
	private String indCode;
    /**
     * The fund inflow of the Industry.
     */
	private Double fundInflow;

	/**
	 * Held by reference as passed to setRegion, so later changes by the caller show here; null is
	 * accepted.
	 */
	private List<Double> region;

    /**
     * The turnover of the Industry.
     */
	private Double turnover;
	/**
	 * The date of the record.
	 */
	private String date;
	/**
	 * The average value of the record.
	 */
	private Double average;
	
	

	/**
	 * Numeric fields are boxed, so null can mean no value; setters store what they are given.
	 */
	public void setAverage(Double average) {
		this.average = average;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFundInflow(Double fundInflow) {
		this.fundInflow = fundInflow;
	}

	public void setIndCode(String indCode) {
		this.indCode = indCode;
	}


	public void setRegion(List<Double> region) {
		this.region = region;
	}

	public void setTurnover(Double turnover) {
		this.turnover = turnover;
	}

	

}
