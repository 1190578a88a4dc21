package com.talrotia.library.android.interfaces;

/**
 * Callback interface to tell the host screen to retry loading the start-up data after a failure,
 * and that the retry is over.
 */
public interface RetryInterface {

	void retry();

	void retryFinish();

	/**
	 * Only the launch screen lays the retry bar out with a margin.
	 */
	default void setMargin(int margin) {
	}
}
