/*
 * Stores session values in a string map and converts them to and from cookie strings: putCookies
 * takes in selected name=value pairs, and getCookies joins all of them into one header value.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionData
{
  public final HashMap<String, String> values = new HashMap<>();

  public String get(String key)
  {
    return values.get(key);
  }

  /**
   * Each value is cut at its first ';', so {sid="abc; Path=/"} becomes "sid=abc". Pairs are joined
   * with "; " in HashMap iteration order, which is not fixed.
   */
  public String getCookies()
  {
    StringBuilder sb = new StringBuilder();
    for(Map.Entry<String, String> entry : values.entrySet())
    {
      if(sb.length() > 0)
      {
        sb.append("; ");
      }
      sb.append(entry.getKey());
      sb.append("=");
      String value = entry.getValue();
      int pos = value.indexOf(";");
      if (pos == -1) pos = value.length();
      sb.append(value, 0, pos);
    }
    return sb.toString();
  }

  /**
   * A copy is returned, so changes the caller makes do not reach this session.
   */
  public HashMap<String, String> getMap()
  {
    return new HashMap<>(values);
  }

  public void put(String key, String value)
  {
    values.put(key, value);
  }

  public void putAll(Map<String, String> sessionData)
  {
    values.putAll(sessionData);
  }

  /**
   * "sid=abc; Path=/" stores sid=abc only when keep contains "sid". Entries without '=' or with an
   * empty value are skipped, and an existing key is overwritten.
   */
  public void putCookies(List<String> cookies, List<String> keep)
  {
    for(String cookie : cookies)
    {
      int pos = cookie.indexOf(";");
      if(pos <= 0)
        pos = cookie.length();
      cookie = cookie.substring(0, pos);
      pos = cookie.indexOf("=");
      if(pos != -1 && pos != cookie.length() - 1)
      {
        String key = cookie.substring(0, pos);
        if(keep.contains (key))
        {
          put(key, cookie.substring(cookie.indexOf("=")+1));
        }
      }
    }
  }

  public int size()
  {
    return values.size();
  }
}
