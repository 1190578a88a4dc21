/*
 * Holds one day's trading figures as a mutable bean: a time value, morning and afternoon buy and
 * sell amounts, a cash flow, a parallel set of block figures, and a turnover. Its accessors only
 * read or write fields, with no validation, rounding or derivation.
 */
package app.quote;

public class DailyStatistics {
    /**
     * The unit and epoch of this long are not fixed by this class, so they come from whoever calls
     * setTime.
     */
    public long time;
    /**
     * Each double field defaults to 0.0, so an unset figure cannot be told apart from a real zero.
     */
    public double amBuy;
    public double pmBuy;
    public double amSell;
    public double pmSell;
    /**
     * This is stored as given, and nothing here derives it from amBuy, pmBuy, amSell or pmSell, so
     * keeping them consistent is up to the caller.
     */
    public double cashFlow;
    /**
     * The block fields mirror the regular ones one for one, and they are also set independently of
     * them.
     */
    public double blockAmBuy;
    public double blockPmBuy;
    public double blockAmSell;
    public double blockPmSell;
    public double blockCashFlow;
    public double turnOver;

    public double getAmBuy() {
        return amBuy;
    }

    public double getAmSell() {
        return amSell;
    }

    public double getBlockAmBuy() {
        return blockAmBuy;
    }

    public double getBlockAmSell() {
        return blockAmSell;
    }

    public double getBlockPmBuy() {
        return blockPmBuy;
    }

    public double getBlockPmSell() {
        return blockPmSell;
    }

    public double getCashFlow() {
        return cashFlow;
    }

    public double getPmBuy() {
        return pmBuy;
    }

    public double getPmSell() {
        return pmSell;
    }

    public long getTime() {
        return time;
    }

    public double getTurnOver() {
        return turnOver;
    }

    public void setAmBuy(double amBuy) {
        this.amBuy = amBuy;
    }

    public void setAmSell(double amSell) {
        this.amSell = amSell;
    }

    public void setBlockAmBuy(double blockAmBuy) {
        this.blockAmBuy = blockAmBuy;
    }

    public void setBlockAmSell(double blockAmSell) {
        this.blockAmSell = blockAmSell;
    }

    public void setBlockCashFlow(double blockCashFlow) {
        this.blockCashFlow = blockCashFlow;
    }

    public void setBlockPmBuy(double blockPmBuy) {
        this.blockPmBuy = blockPmBuy;
    }

    public void setBlockPmSell(double blockPmSell) {
        this.blockPmSell = blockPmSell;
    }

    public void setCashFlow(double cashFlow) {
        this.cashFlow = cashFlow;
    }

    public void setPmBuy(double pmBuy) {
        this.pmBuy = pmBuy;
    }

    public void setPmSell(double pmSell) {
        this.pmSell = pmSell;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTurnOver(double turnOver) {
        this.turnOver = turnOver;
    }
}
