/*
 * Holds one trade record: time and bid/ask flag, volume both as a number and as text, price, trade
 * type and number, and a lasted flag.
 */
package app.futures.data;

public class TransRecord {

	private String time;
	private String bidAskFlag;
	/**
	 * Boxed, so volume and price stay null until set.
	 */
	private Long volume;
	private Double price;
	private String transType;
	private String transNo;
	/**
	 * Kept apart from volume; setting one never updates the other, so the two can disagree.
	 */
	private String volumeStr;
	private boolean lasted;

	public TransRecord() {
		// lasted stays false until setLasted changes it.
		this.lasted = false;
	}


	public String getBidAskFlag() {
		return this.bidAskFlag;
	}

	public Double getPrice() {
		return this.price;
	}

	public String getTime() {
		return this.time;
	}

	public String getTransNo() {
		return this.transNo;
	}

	public String getTransType() {
		return this.transType;
	}

	public Long getVolume() {
		return this.volume;
	}

	public String getVolumeStr() {
		return this.volumeStr;
	}


	public boolean isLasted() {
		return this.lasted;
	}

	public void setBidAskFlag(String bidAskFlag) {
		this.bidAskFlag = bidAskFlag;
	}

	public void setLasted(boolean lasted) {
		this.lasted = lasted;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public void setVolume(Long volume) {
		this.volume = volume;
	}

	public void setVolumeStr(String volume2) {
		this.volumeStr = volume2;

	}
}
