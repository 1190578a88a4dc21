package com.dorrotro.android.client.asm.api;

import com.dorrotro.android.client.utils.Outcome;

import java.util.concurrent.Semaphore;

/**
 * 
 * Helper class to get a sync result from async calls.
 *
 * @param <T> type of the result data
 */
public class ResultContainer<T>
{
	public T data;
	public Throwable error;
	/**
	 * Starts with no permits, so get blocks until set releases one. Each set lets exactly one get
	 * through.
	 */
	public final Semaphore semaphore = new Semaphore(0, true);

	public ResultContainer<T> get()
	{
		try
		{
			semaphore.acquire();
		}
		catch (InterruptedException e)
		{
			throw new AsmException(Outcome.FAILURE, e);
		}
		// An AsmException is rethrown as is. Any other error is wrapped as FAILURE.
		if (error != null)
		{
			if (error instanceof AsmException)
			{
				throw (AsmException)error;
			}
			else
			{
				throw new AsmException(Outcome.FAILURE, error);
			}
		}
		return this;
	}

	public void set(T data, Throwable e)
	{
		this.data = data;
		this.error = e;
		semaphore.release();
	}
}
