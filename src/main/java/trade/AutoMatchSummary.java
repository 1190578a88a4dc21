package trade;

/**
 * Holds summary volume information for one price; ordered by auto-match volume.
 */
public class AutoMatchSummary implements Comparable<Object> {
	/**
	 * Has no default and stays null until setPrice is called.
	 */
	private Integer price;
	private Long allVolume = 0L;
	private Long autoMatchVolume = 0L;
	private Long volumeSnapshot = 0L;
	private Double priceOne = 0.0d;
	private Double priceTwo = 0.0d;
	private Double priceThree = 0.0d;
	private Double priceFour = 0.0d;
	private Double priceFive = 0.0d;

	/**
	 * @return the autoMatchVolume
	 */
	public Long getAutoMatchVolume() {
		return this.autoMatchVolume;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(Integer price) {
		this.price = price;
	}

	/**
	 * Adds to the total volume
	 * 
	 * @param volumePlus
	 */
	public void updateAllVolume(Long volumePlus) {
		if (this.allVolume == null) {
			this.allVolume = 0L;
		}
		this.allVolume += volumePlus;
	}

	/**
	 * Sorts ascending by autoMatchVolume. The argument must be an AutoMatchSummary.
	 */
	@Override
	public int compareTo(Object obj) {
		return this.getAutoMatchVolume().compareTo(
				((AutoMatchSummary) obj).getAutoMatchVolume());
	}
}
