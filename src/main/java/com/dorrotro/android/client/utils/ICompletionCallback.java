package com.dorrotro.android.client.utils;

/*
 * Callback invoked when an asynchronous action completes.
 */
public interface ICompletionCallback<T> {
	
	/**
	 * Callers in this package pass a null value with a non-null error, and a null error on
	 * success.
	 */
	public void onComplete(final T value, final Throwable error);

}
