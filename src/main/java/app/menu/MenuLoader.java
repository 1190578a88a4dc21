/*
 * Downloads a menu XML feed over HTTP and turns it into lists of menu entries keyed by section
 * name. parseMenuList picks a URL from a language setting, opens it with openStream, strips
 * leading line breaks and pull-parses the result. openStream keeps its connection in a shared
 * static field, which parseMenuList disconnects when parsing ends. Both methods are synchronized
 * on the class, so calls through them cannot replace that field while a parse is running.
 */
package app.menu;

import android.util.Xml;

import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger2;
import app.model.MenuEntry;
import app.protocol.MessageDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MenuLoader {

  /**
   * Holds the connection most recently opened by openStream; parseMenuList disconnects whatever is
   * stored here, so it relies on no other code changing the field between opening and parsing.
   */
  public static HttpURLConnection connection;

  /**
   * On any failure this reports a network error and returns null instead of throwing.
   * FileNotFoundException and NoRouteToHostException are subclasses of IOException, so they must
   * be caught before it to get their own messages.
   */
  public static synchronized InputStream openStream(String sUrl) {
    try {
      URL url = new URL(sUrl);
      connection = (HttpURLConnection)url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      return connection.getInputStream();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      MessageDispatcher.processorNetError();
    } catch (FileNotFoundException e) {
      System.err.println("Cant get data from :" + sUrl);
      MessageDispatcher.processorNetError();
    } catch (NoRouteToHostException e) {
      System.err.println(" No route to host :" + sUrl);
      MessageDispatcher.processorNetError();
    } catch (IOException e) {
      e.printStackTrace();
      MessageDispatcher.processorNetError();
    } catch (Exception e) {
      e.printStackTrace();
      MessageDispatcher.processorNetError();
    }
    return null;
  }

  public static String getMenuUrl() {
    // A true check for 0x1 selects the sc feed; anything else gets the tc feed.
    if (SettingLibHelper.checkLan(0x1))
      return "https://menu.example/xml/android/menu_sc.aspx?vendor=appvendor";
    return "https://menu.example/xml/android/menu_tc.aspx?vendor=appvendor";
  }

  // Drops line breaks before the first content byte and copies the rest unchanged.
  public static InputStream stripLineBreaks(final InputStream inputStream) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      byte buf;
      // Reads one byte at a time and skips '\n' and '\r', so "\r\n<menu>" becomes "<menu>". The
      // first other byte is kept unless it is -1, meaning end of stream.
      while ((buf = (byte)inputStream.read()) == '\n' || buf == '\r') {
      }
      if (buf != -1) {
        out.write(buf);
      }
      // Copies the rest into memory, so the whole response is buffered before parsing starts.
      while ((buf = (byte)inputStream.read()) != -1) {
        out.write(buf);
      }

      final byte[] inBytes = out.toByteArray();
      return new ByteArrayInputStream(inBytes);


    } catch (IOException e) {
      Logger2.w(e, "handleStream failed");
      // Falls back to the original stream, which has already been partly consumed.
      return inputStream;
    } finally {
      try {
        out.flush();
        out.close();
      } catch (IOException e) {
        Logger2.w(e, "handleStream close failed");
      }
    }
  }

  /**
   * Returns a map holding "FinTV" and/or "Others", each present only if a matching MenuItem was
   * seen. The map is empty if the parser cannot be built, or if the stream is null and reading it
   * throws.
   */
  public static synchronized HashMap<String, ArrayList<MenuEntry>> parseMenuList() {
    final ArrayList<MenuEntry> menuArry = new ArrayList<MenuEntry>();
    final ArrayList<MenuEntry> headLineArry = new ArrayList<MenuEntry>();
    final HashMap<String, ArrayList<MenuEntry>> menuList = new HashMap<String, ArrayList<MenuEntry>>();
    MenuEntry menuEntry = null;
    // Mark whether parsing is inside a FinTV or Others section; a closing Items tag clears both.
    boolean isFinTVMenuItem = false;
    boolean isOthersMenuItem = false;
    // nextText already moves the parser onto the END_TAG. Clearing goNext makes the loop handle
    // that END_TAG, which is where entries are stored, instead of skipping it with next().
    boolean goNext = true;
    XmlPullParser xmlParser = null;
    InputStream responseStream = null;

    try {
      try {
        xmlParser = XmlPullParserFactory.newInstance().newPullParser();
      } catch (XmlPullParserException e) {
        Logger2.w(e, "parseMenuList create parser failed");
      }
      if (xmlParser == null) {
        return menuList;
      }


      try {
        responseStream = openStream(getMenuUrl());
        xmlParser.setFeature(Xml.FEATURE_RELAXED, true);
        xmlParser.setInput(stripLineBreaks(responseStream), "utf-8");

        int eventType = xmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
          switch (eventType) {
            case XmlPullParser.START_TAG:
              String name = xmlParser.getName();
              if (name.equals("MenuItem")) {
                // Only the first attribute is checked, whatever its name.
                if (xmlParser.getAttributeValue(0) != null) {
                  if (xmlParser.getAttributeValue(0).equals("FinTV")) {
                    menuList.put("FinTV", menuArry);
                    isFinTVMenuItem = true;
                  }
                  if (xmlParser.getAttributeValue(0).equals("Others")) {
                    menuList.put("Others", headLineArry);
                    isOthersMenuItem = true;
                  }
                }
              }

              if (isFinTVMenuItem || isOthersMenuItem) {
                if (name.equals("Text")) {
                  // Text starts a new entry. A Content tag with no Text before it leaves menuEntry
                  // null, so the call throws and parsing stops with the entries gathered so far.
                  menuEntry = new MenuEntry();
                  menuEntry.setText(xmlParser.nextText());
                  eventType = xmlParser.getEventType();
                    goNext = false;
                } else if (name.equals("Content")) {
                  menuEntry.setType(xmlParser.getAttributeValue(0));
                  menuEntry.setValue(xmlParser.nextText());
                  eventType = xmlParser.getEventType();
                    goNext = false;
                }
              }

              break;
            case XmlPullParser.END_TAG:
              String endTageName = xmlParser.getName();
              if (endTageName.equals("Content") && menuEntry != null) {
                // If both flags are set, the entry goes to the FinTV list.
                if (isFinTVMenuItem) {
                  menuArry.add(menuEntry);
                } else if (isOthersMenuItem) {
                  headLineArry.add(menuEntry);
                }
                menuEntry = null;
              }
              if (endTageName.equals("Items")) {
                isFinTVMenuItem = false;
                isOthersMenuItem = false;
              }
              break;
          }
            if (goNext) {
                eventType = xmlParser.next();
            } else {
                goNext = true;
            }
        }
      } catch (Exception e) {
        Logger2.e(e, "parseMenuList failed");
        return menuList;
      } finally {
        // Runs before the outer finally, so the connection is disconnected before its stream is
        // closed.
        if (connection != null) {
          connection.disconnect();
        }
      }
      return menuList;
    } finally {
      if (responseStream != null) {
        try {
          responseStream.close();
        } catch (IOException e) {
          Logger2.w(e, "parseMenuList close connection failed");
        }
      }
    }

  }
}
