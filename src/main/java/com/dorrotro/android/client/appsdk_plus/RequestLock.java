package com.dorrotro.android.client.appsdk_plus;

import java.util.LinkedList;

/** Internal class. Runs exclusive callbacks one at a time; callbacks arriving while another
  * exclusive callback is running are queued instead of being executed */
class RequestLock
{
  public static interface PendingCallback
  {
    void exec();
  }

  /**
   * Double-checked lazy creation; the volatile field makes the fully built instance visible to
   * threads that skip the synchronized block.
   */
  public static RequestLock getInstance()
  {
    if(instance == null)
    {
      synchronized(RequestLock.class)
      {
        if(instance == null)
          instance = new RequestLock();
      }
    }
    return instance;
  }

  public final LinkedList<PendingCallback> pendingCallbacks = new LinkedList<PendingCallback>();
  public boolean busy = false;

  public static volatile RequestLock instance = null;

  public RequestLock()
  {
  }

  /**
   * Callbacks without lockHeld run at once and are never queued. Otherwise the first caller marks
   * the lock busy and runs, and later callers are queued while busy stays set.
   */
  public final void runExclusive(AppSDKPlus.WrappedCallback callback, PendingCallback exec)
  {
    if(!callback.lockHeld)
    {
      exec.exec();
      return;
    }

    synchronized(this)
    {
      if(busy)
      {
        pendingCallbacks.add(exec);
        return;
      }
      busy = true;
    }

    // Runs outside the monitor, so the callback does not hold the lock object while it executes.
    exec.exec();
  }
}
