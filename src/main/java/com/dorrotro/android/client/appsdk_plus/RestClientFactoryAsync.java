/*
 * Keeps one process-wide, replaceable IRestClientAsync factory and creates a
 * DefaultRestClientFactoryAsync the first time one is requested and none has been set.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

public abstract class RestClientFactoryAsync
{
  public static RestClientFactoryAsync instance = null;

  public static RestClientFactoryAsync getInstance()
  {
    if(instance == null)
    {
      setInstance(new DefaultRestClientFactoryAsync());
    }
    return instance;
  }

  static public void setInstance(RestClientFactoryAsync instance)
  {
    synchronized(RestClientFactoryAsync.class)
    {
      RestClientFactoryAsync.instance = instance;
    }
  }

  /**
   * Subclasses build an asynchronous client for the given Context and base REST API URL.
   */
  public abstract IRestClientAsync createRestClient(Context ctx, String restApiUrl);
}
