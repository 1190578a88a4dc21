/*
 * Holds one quote row as display strings: code, name, nominal and list price, previous change,
 * date, open price, sub rate, lot success and an up-down value. The fields are public, so callers
 * can read or write them directly as well as through the getters and setters, which use shortened
 * names such as getListprice for listPrice and getLotSuc for lotSuccess.
 */
package app.quote.model;

public class QuoteData {

    public String code = "";
    public String name = "";
    public String nominal = "";
    public String listPrice = "";
    public String preChange = "";
    public String date = "";
    public String openPrice = "";
    public String subRate = "";
    public String lotSuccess = "";
    /**
     * Unlike the other fields, updown has no initial value, so getUpdown returns null until
     * setUpdown is called.
     */
    public String updown;

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public String getListprice() {
        return listPrice;
    }

    public String getLotSuc() {
        return lotSuccess;
    }

    public String getName() {
        return name;
    }

    public String getNominal() {
        return nominal;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public String getPreChg() {
        return preChange;
    }

    public String getSubRate() {
        return subRate;
    }

    public String getUpdown() {
        return updown;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setListprice(String listprice) {
        this.listPrice = listprice;
    }

    public void setLotSuc(String lotSuc) {
        this.lotSuccess = lotSuc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNominal(String nominal) {
        this.nominal = nominal;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public void setPreChg(String preChg) {
        this.preChange = preChg;
    }

    public void setSubRate(String subRate) {
        this.subRate = subRate;
    }

    public void setUpdown(String updown) {
        this.updown = updown;
    }
}
