/*
 * Holds a price and two volume counts, each a boxed value that stays null until its setter runs.
 */
package app.futures.data;

public class AutoVolumeStruct {
	private Double price;
	private Long autoVolume;
	private Long nAutoVolume;

	public AutoVolumeStruct() {
	}

	public void setAutoVolume(Long autoVolume) {
		this.autoVolume = autoVolume;
	}

	public void setNAutoVolume(Long autoVolume) {
		this.nAutoVolume = autoVolume;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
