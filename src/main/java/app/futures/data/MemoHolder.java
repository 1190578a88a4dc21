/*
 * Holds a memo string array; setMemo stores the given array reference as is.
 */
package app.futures.data;

public class MemoHolder {
	@SuppressWarnings({"UnusedDeclaration"})
	private String[] memo;

	public MemoHolder() {
	}

	public void setMemo(String[] memo) {
		this.memo = memo;
	}
}
