/*
 * A plain mutable bean: each getter returns the field as last set and each setter stores the given
 * reference with no check, trimming or formatting. The eight display fields start as "", but code
 * and name start as null and priceUpDownStruct stays null until its setter runs, so readers of a
 * fresh row must allow for null in those three. Passing null to a text setter replaces its ""
 * default, so a blank cell is no longer guaranteed after that. The class is not synchronized, so a
 * row filled on one thread and read on another needs outside ordering.
 */
package app.market.model;

import app.futures.data.UpDownCount;

/**
 * One row of an index list: the code and name, and the quote fields already formatted for
 * display. The text fields start as "" so a row that has only its code and name shows blanks.
 */
public class IndexQuote {
    /**
     * Null until setCode runs; nothing here derives it from name or checks its form.
     */
    private String code;
    private String name;
    /**
     * Display text as given by the setter; the "" default only holds until a setter is called with
     * another value, null included.
     */
    private String nominal = "";
    private String change = "";
    private String perChg = "";
    private String high = "";
    private String low = "";
    private String close = "";
    private String turnover = "";
    /**
     * The one non-text field: it stays null for a row that was never given up/down counts, so
     * callers must check before reading it.
     */
    private UpDownCount priceUpDownStruct;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNominal() {
        return nominal;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPerChg() {
        return perChg;
    }

    public void setPerChg(String perChg) {
        this.perChg = perChg;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public UpDownCount getPriceUpDownStruct() {
        return priceUpDownStruct;
    }

    public void setPriceUpDownStruct(UpDownCount priceUpDownStruct) {
        this.priceUpDownStruct = priceUpDownStruct;
    }
}
