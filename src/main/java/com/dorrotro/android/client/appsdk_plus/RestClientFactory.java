/*
 * Keeps one process-wide, replaceable IRestClient factory and creates a DefaultRestClientFactory
 * the first time one is requested and none has been set.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

@Deprecated
public abstract class RestClientFactory
{
  public static RestClientFactory instance = null;

  public static RestClientFactory getInstance()
  {
    if(instance == null)
    {
      setInstance(new DefaultRestClientFactory());
    }
    return instance;
  }

  static public void setInstance(RestClientFactory instance)
  {
    synchronized(RestClientFactory.class)
    {
      RestClientFactory.instance = instance;
    }
  }

  /**
   * Subclasses build a client bound to the given Context and base REST API URL.
   */
  public abstract IRestClient createRestClient(Context ctx, String restApiUrl);
}
