/*
 * Holds the settings for one chart indicator: three period lengths, with defaults of 9, 3 and 3,
 * and a show flag for each of the lines K, D and J, all on by default. The setters store values
 * unchecked, so a zero or negative period passes through unchanged to whatever reads it.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class KDJParameter extends TiParameter {
    int rsvDay      = 9;
    int kDay        = 3;
    int dDay        = 3;
    boolean showK   = true;
    boolean showD   = true;
    boolean showJ   = true;

    public int getRsvDay() {
        return rsvDay;
    }

    public int getdDay() {
        return dDay;
    }

    public int getkDay() {
        return kDay;
    }

    public boolean isShowD() {
        return showD;
    }

    public boolean isShowJ() {
        return showJ;
    }

    public boolean isShowK() {
        return showK;
    }

    public void setRsvDay(int rsvDay) {
        this.rsvDay = rsvDay;
    }

    public void setShowD(boolean showD) {
        this.showD = showD;
    }

    public void setShowJ(boolean showJ) {
        this.showJ = showJ;
    }

    public void setShowK(boolean showK) {
        this.showK = showK;
    }

    public void setdDay(int dDay) {
        this.dDay = dDay;
    }

    public void setkDay(int kDay) {
        this.kDay = kDay;
    }
}
