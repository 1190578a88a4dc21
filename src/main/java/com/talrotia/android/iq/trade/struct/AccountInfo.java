/*
 * Holds one snapshot of an account's balances as a serializable value object that is filled
 * through setters and read back through getters, with no parsing or arithmetic in between. Most
 * amounts are kept as the text they are set with, and a separate group is kept as doubles. The two
 * groups are independent, so setting purchasingPower leaves purchasePower untouched, and the
 * reverse holds too. Per-currency rows are kept as a list of the nested entry type. The
 * constructor calls clear(), so a new instance starts with its doubles at zero and its currency
 * set.
 */
package com.talrotia.android.iq.trade.struct;

import java.io.Serializable;
import java.util.List;

public class AccountInfo implements Serializable
{
    /**
     * Fixed so that Java serialization does not derive a version from the class shape; old streams
     * stay readable only across compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stored exactly as set, with no validation. Each stays null until its setter is called,
     * because neither the constructor nor clear() assigns these fields.
     */
    private String availCashBalance, cashBalance, currency, dailyTotalBuy, dailyTotalSell,
            prevMarginValue, prevMktValue, purchasingPower, totalMarginValue, totalMktValue,
            totalUnclearedCash, usedPurchasingPower, withdrawableAmount;

    /**
     * Numeric amounts kept apart from the String fields above; these are the values that clear()
     * resets to 0.
     */
    private double overdue, purchasePower, t1value, t2value, tvalue, unclearcheque,
            totalMarketValue;

    /**
     * Null until setCashPosition is called.
     */
    private List<CashPositionEntry> cashPosition;

    public AccountInfo()
    {
        clear();
    }

    /**
     * Resets only the seven doubles and currency. The other String fields and cashPosition keep
     * what they held, so values set before clear() remain readable through their getters.
     */
    public void clear()
    {
        // The chained assignment evaluates right to left, and the int 0 is widened to 0.0, so all
        // seven fields end at 0.0.
        totalMarketValue = purchasePower = tvalue = t1value = t2value = overdue = unclearcheque = 0;
        // Non-null after clear(), so getCurrency() on a fresh instance returns a string rather
        // than null.
        currency = "";
    }

    public String getAvailCashBalance()
    {
        return availCashBalance;
    }

    public String getCashBalance()
    {
        return cashBalance;
    }

    public List<CashPositionEntry> getCashPosition()
    {
        return cashPosition;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getDailyTotalBuy()
    {
        return dailyTotalBuy;
    }

    public String getDailyTotalSell()
    {
        return dailyTotalSell;
    }

    public double getOverdue()
    {
        return overdue;
    }

    public String getPrevMarginValue()
    {
        return prevMarginValue;
    }

    public String getPrevMktValue()
    {
        return prevMktValue;
    }

    public double getPurchasePower()
    {
        return purchasePower;
    }

    public String getPurchasingPower()
    {
        return purchasingPower;
    }

    public double getT1value()
    {
        return t1value;
    }

    public double getT2value()
    {
        return t2value;
    }

    public String getTotalMarginValue()
    {
        return totalMarginValue;
    }

    public double getTotalMarketValue()
    {
        return totalMarketValue;
    }

    public String getTotalMktValue()
    {
        return totalMktValue;
    }

    public String getTotalUnclearedCash()
    {
        return totalUnclearedCash;
    }

    public double getTvalue()
    {
        return tvalue;
    }

    public double getUnclearcheque()
    {
        return unclearcheque;
    }

    public String getUsedPurchasingPower()
    {
        return usedPurchasingPower;
    }

    public String getWithdrawableAmount()
    {
        return withdrawableAmount;
    }

    public void setAvailCashBalance(String availCashBalance)
    {
        this.availCashBalance = availCashBalance;
    }

    public void setCashBalance(String cashBalance)
    {
        this.cashBalance = cashBalance;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getCashPosition().
     */
    public void setCashPosition(List<CashPositionEntry> cashPosition)
    {
        this.cashPosition = cashPosition;
    }

    public void setCurrency(String currency)
    {
        this.currency = currency;
    }

    public void setDailyTotalBuy(String dailyTotalBuy)
    {
        this.dailyTotalBuy = dailyTotalBuy;
    }

    public void setDailyTotalSell(String dailyTotalSell)
    {
        this.dailyTotalSell = dailyTotalSell;
    }

    public void setOverdue(double overdue)
    {
        this.overdue = overdue;
    }

    public void setPrevMarginValue(String prevMarginValue)
    {
        this.prevMarginValue = prevMarginValue;
    }

    public void setPrevMktValue(String prevMktValue)
    {
        this.prevMktValue = prevMktValue;
    }

    public void setPurchasePower(double purchasePower)
    {
        this.purchasePower = purchasePower;
    }

    public void setPurchasingPower(String purchasingPower)
    {
        this.purchasingPower = purchasingPower;
    }

    public void setT1value(double t1value)
    {
        this.t1value = t1value;
    }

    public void setT2value(double t2value)
    {
        this.t2value = t2value;
    }

    public void setTotalMarginValue(String totalMarginValue)
    {
        this.totalMarginValue = totalMarginValue;
    }

    public void setTotalMarketValue(double totalMarketValue)
    {
        this.totalMarketValue = totalMarketValue;
    }

    public void setTotalMktValue(String totalMktValue)
    {
        this.totalMktValue = totalMktValue;
    }

    public void setTotalUnclearedCash(String totalUnclearedCash)
    {
        this.totalUnclearedCash = totalUnclearedCash;
    }

    public void setTvalue(double tvalue)
    {
        this.tvalue = tvalue;
    }

    public void setUnclearcheque(double unclearcheque)
    {
        this.unclearcheque = unclearcheque;
    }

    public void setUsedPurchasingPower(String usedPurchasingPower)
    {
        this.usedPurchasingPower = usedPurchasingPower;
    }

    public void setWithdrawableAmount(String withdrawableAmount)
    {
        this.withdrawableAmount = withdrawableAmount;
    }

    /**
     * One per-currency row of the account. Like the outer class, it stores every value as the text
     * it is given, under accessor names shortened from the field names.
     */
    public static class CashPositionEntry implements Serializable
    {
        private String amount, availAmount, currency, rate;
        private String unclearedAmount;

        public String getAmt()
        {
            return amount;
        }

        public String getAvailAmt()
        {
            return availAmount;
        }

        public String getCcy()
        {
            return currency;
        }

        public String getRate()
        {
            return rate;
        }

        public void setAmt(String amount)
        {
            this.amount = amount;
        }

        public void setAvailAmt(String availAmount)
        {
            this.availAmount = availAmount;
        }

        public void setCcy(String currency)
        {
            this.currency = currency;
        }

        public void setRate(String rate)
        {
            this.rate = rate;
        }

        public void setUnclearedAmt(String unclearedAmount)
        {
            this.unclearedAmount = unclearedAmount;
        }

    }
}
