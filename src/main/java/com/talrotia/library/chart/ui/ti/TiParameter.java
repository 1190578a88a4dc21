/*
 * Holds a technical indicator's settings: its name, moving-average periods and names,
 * sub-indicator names, a map from title to line keys, and a map from line key to display name.
 * setPara and RemovePara keep the two maps consistent. Only the name and preferenceLinesList take
 * part in Java serialization. All other fields are transient, so after deserialization they are
 * null, including both maps.
 */
package com.talrotia.library.chart.ui.ti;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiParameter implements Serializable {

    private String TiNmae = null;
    transient int[] sma = null;
    transient String[] smaNames = null;
    transient String[] subTiNames = null;
    transient Map<String, List<String>> titles = new HashMap<String, List<String>>();
    transient Map<String, String> lineNames = new HashMap<String, String>();

    public List<String> preferenceLinesList = new ArrayList<String>();

    /**
     * Method TiParameter removes the parameters
     *
     * @param title the title of String type
     */
    public void RemovePara(String title) {
        // Removes the display name of every line registered under the title, then the title
        // itself; for an unknown title the removal does nothing.
        List<String> linesList = titles.get(title);
        if (linesList == null) {
            titles.remove(title);
            return;
        }
        for (int i = 0; i < linesList.size(); i++) {
            lineNames.remove(linesList.get(i));
        }
        titles.remove(title);
    }

    /**
     * A null line returns null without touching the map.
     */
    public String getLineName(String line) {
        if (line == null)
            return null;
        return lineNames.get(line);
    }

    public int[] getSma() {
        return sma;
    }

    public String[] getSmaName() {
        return smaNames;
    }

    public String[] getSubTiName() {
        return subTiNames;
    }

    public String getTiNmae() {
        return TiNmae;
    }

    public List<String> getTitle(String line) {
        if (line == null)
            return null;
        return titles.get(line);
    }

    /**
     * Method setPara sets the parameters
     *
     * @param title    the title of String type
     * @param line     the line of String type
     * @param lineName the line name of String type
     */
    public void setPara(String title, String line, String lineName) {
        List<String> tList = titles.get(title);
        if (tList == null) {
            tList = new ArrayList<String>();
            titles.put(title, tList);
        }
        // Lines under a title are matched case-insensitively. Adding "MA5" after "ma5" keeps one
        // list entry, yet lineNames is case-sensitive and gains a separate "MA5" entry.
        int i = 0;
        for (; i < tList.size(); i++) {
            if (line.equalsIgnoreCase(tList.get(i)))
                break;
        }
        if (i >= tList.size())
            tList.add(line);
        lineNames.put(line, lineName);
    }

    public void setSma(int[] sma) {
        this.sma = sma;

    }

    public void setSmaName(String[] smaName) {
        this.smaNames = smaName;

    }

    public void setSubTiName(String[] subTiName) {
        this.subTiNames = subTiName;

    }

    public void setTiNmae(String tiNmae) {
        this.TiNmae = tiNmae;
    }
}
