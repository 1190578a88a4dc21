/*
 * Holds four counts, up, no, down and noTrv, as boxed Longs, each null until set, with a toString
 * for display.
 */
package app.futures.data;

public class UpDownCount {
	private Long up;
	private Long no;
	private Long down;
	private Long noTrv;

	public UpDownCount() {
	}

	public Long getDown() {
		return this.down;
	}

	public Long getNo() {
		return this.no;
	}

	public Long getNoTrv() {
		return this.noTrv;
	}

	public Long getUp() {
		return this.up;
	}

	public void setDown(Long down) {
		this.down = down;
	}

	public void setNo(Long no) {
		this.no = no;
	}

	public void setNoTrv(Long noTrv) {
		this.noTrv = noTrv;
	}

	public void setUp(Long up) {
		this.up = up;
	}

	/**
	 * Unset counts print as the text null, since string concatenation turns a null Long into that
	 * text.
	 */
	public String toString() {
		return "up=" + this.up + ";no=" + this.no + ";down=" + this.down + "noTrv=" + this.noTrv;
	}
}
