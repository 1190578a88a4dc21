/*
 * Fetches a menu XML document over HTTP, strips the line breaks before its first byte, and
 * pull-parses it into lists of KeyValue entries stored under "FinTV" and "Others". The URL comes
 * from getMenuUrl, the stream from openStream, and parsing and cleanup happen in parseMenuList,
 * the only caller of both private helpers. openStream leaves its connection in a static field, and
 * parseMenuList's finally block disconnects it. Network failures go to
 * MessageDispatcher.processorNetError, and parse failures are logged, with the partly filled map
 * still returned.
 */
package app.tv.menu;

import android.util.Xml;

import com.talrotia.library.external.utils.SettingLibHelper;

import logging.Logger;

import app.common.keyvalue.KeyValue;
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

/**
 * Downloads and parses the menu list.
 */
class MenuListParser {

    /**
     * Written by openStream and disconnected by parseMenuList; because parseMenuList is
     * synchronized, a concurrent call cannot replace it while a parse is running.
     */
    private static HttpURLConnection connection;

    /**
     * Any failure is reported through processorNetError and yields null. removeLineBreaks then
     * throws a NullPointerException, which parseMenuList catches, so the caller gets an empty map.
     */
    private static InputStream openStream(String uri) {
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setDoInput(true);
            connection.connect();
            return connection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            MessageDispatcher.processorNetError();
        } catch (FileNotFoundException e) {
            System.err.println("Cant get data from :" + uri);
            MessageDispatcher.processorNetError();
        } catch (NoRouteToHostException noRoute) {
            System.err.println(" No route to host :" + uri);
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

    /**
     * The boolean from SettingLibHelper.checkLan(1) picks the menu_sc endpoint when true and the
     * menu_tc endpoint otherwise.
     */
    private static String getMenuUrl() {
        if (SettingLibHelper.checkLan(1)) {
            return "https://www.menuhost.example/xml/android/menu_sc.aspx?vendor=talrotia";
        } else {
            return "https://www.menuhost.example/xml/android/menu_tc.aspx?vendor=talrotia";
        }
    }

    /**
     * Skips the line breaks before the first content byte and copies the rest unchanged.
     * Returns the original stream if reading fails.
     */
    private static InputStream removeLineBreaks(InputStream in) {
        // Example: for the bytes "\r\n\n<Menu>", the first loop drops the three break bytes,
        // writes '<' and stops; the second loop then copies "Menu>".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte c;
            while ((c = (byte) in.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    out.write(c);
                    break;
                }
            }
            // Everything after the first content byte is copied as is, including later line
            // breaks, and the whole body is buffered in memory.
            while ((c = (byte) in.read()) != -1) {
                out.write(c);
            }
            byte[] outBytes = out.toByteArray();
            return new ByteArrayInputStream(outBytes);
        } catch (IOException e) {
            Logger.w(e, "handleStream failed");
        } finally {
            try {
                out.flush();
                out.close();
            } catch (IOException ioe) {
                Logger.w(ioe, "handleStream close failed");
            }
        }
        // Reached only after an IOException; the caller then parses whatever bytes are still
        // unread in the original stream.
        return in;
    }

    /**
     * Downloads and parses the menu list.
     *
     * @return the map with the menu items on the keys "FinTV" and "Others".
     */
    public static synchronized HashMap<String, ArrayList<KeyValue>> parseMenuList() {
        // Each list is put into the map only when its MenuItem section is seen, so a key is absent
        // if that section never appears.
        ArrayList<KeyValue> FintvKeyValues = new ArrayList<KeyValue>();
        ArrayList<KeyValue> OthersKeyValues = new ArrayList<KeyValue>();
        HashMap<String, ArrayList<KeyValue>> HMArrayListKeyValues = new HashMap<String, ArrayList<KeyValue>>();

        XmlPullParser parser = null;
        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e1) {
            Logger.w(e1, "parseMenuList create parser failed");
        }
        // If the parser cannot be created, the empty map is returned.
        if (parser != null) {
            InputStream is = null;
            try {
                is = openStream(getMenuUrl());
                // Relaxed mode lets Android's pull parser accept loosely formed XML.
                parser.setFeature(Xml.FEATURE_RELAXED, true);
                parser.setInput(removeLineBreaks(is), "utf-8");
                boolean blnFinTV = false;
                boolean blnOthers = false;
                boolean blnIsHaveEvent = true;
                KeyValue kv = null;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            final String xmlStartTagName = parser.getName();
                            // The section is chosen by the MenuItem's first attribute value,
                            // whatever that attribute is named. For example, <MenuItem
                            // id="Others"> turns on blnOthers.
                            if (xmlStartTagName.equals("MenuItem")) {
                                if (parser.getAttributeValue(0) != null) {
                                    if (parser.getAttributeValue(0).equals("FinTV")) {
                                        blnFinTV = true;
                                        HMArrayListKeyValues.put("FinTV", FintvKeyValues);
                                    }
                                    if (parser.getAttributeValue(0).equals("Others")) {
                                        blnOthers = true;
                                        HMArrayListKeyValues.put("Others", OthersKeyValues);
                                    }
                                }
                            }

                            if (blnFinTV || blnOthers) {
                                // Within a section, a Text tag starts a new KeyValue, and the
                                // Content tag that follows sets its type from its first attribute
                                // and its value from its body.
                                if (xmlStartTagName.equals("Text")) {
                                    blnIsHaveEvent = false;
                                    kv = new KeyValue();
                                    kv.setText(parser.nextText());
                                    // nextText leaves the parser on the closing Text tag, so the
                                    // next pass handles that END_TAG without calling next().
                                    eventType = parser.getEventType();
                                } else if (xmlStartTagName.equals("Content")) {
                                    blnIsHaveEvent = false;
                                    kv.setType(parser.getAttributeValue(0));
                                    kv.setValue(parser.nextText());
                                    // The parser now sits on the closing Content tag, so on the
                                    // next pass the END_TAG branch adds kv to the current
                                    // section's list.
                                    eventType = parser.getEventType();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            final String xmlEndTagName = parser.getName();
                            if (xmlEndTagName.equals("Content") && kv != null) {
                                // If both flags are set, FinTV takes the entry.
                                if (blnFinTV) {
                                    FintvKeyValues.add(kv);
                                } else if (blnOthers) {
                                    OthersKeyValues.add(kv);
                                }
                                kv = null;
                            }
                            // A closing Items tag ends the section; Content entries after it are
                            // dropped until another FinTV or Others MenuItem appears.
                            if (xmlEndTagName.equals("Items")) {
                                blnFinTV = false;
                                blnOthers = false;
                            }
                            break;
                        default:
                            break;
                    }

                    // nextText() already moved the parser, so skip one next() call
                    if (blnIsHaveEvent) {
                        eventType = parser.next();
                    } else {
                        blnIsHaveEvent = true;
                    }
                }

            } catch (Exception e) {
                // Any exception stops parsing, and entries added before it stay in the returned
                // map.
                Logger.e(e, "parseMenuList failed");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.w(e, "parseMenuList close connection failed");
                    }
                }
            }
        }
        // On success, the map holds one list per section that was seen, in document order.
        return HMArrayListKeyValues;
    }

}
