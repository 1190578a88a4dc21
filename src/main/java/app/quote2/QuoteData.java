/*
 * Holds one market quote as a mutable set of String fields plus a few flags, filled through
 * setters and read back through getters, with no parsing or validation anywhere. Both constructors
 * give most String fields an empty-string default, while a group of 22 fields stays null until its
 * own setter runs. Only setNominal has logic: it raises the change flag when an existing nominal
 * is replaced by a different value, and the flag stays raised until setChange lowers it. toString
 * renders ten of the fields as a single pipe-separated key=value line behind a fixed prefix.
 */
package app.quote2;

import com.talrotia.library.android.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementing Cloneable lets the inherited Object.clone make a field-by-field copy instead of
 * throwing CloneNotSupportedException. The copy shares the same String instances, and since
 * Strings are immutable, a setter called on one copy never alters the other.
 */
public class QuoteData implements Cloneable {
    /**
     * Every value is held as the raw String it was set with; nothing in this class parses numbers
     * or dates, so callers convert and format themselves. The fields are public, so assigning one
     * directly bypasses its setter, including the change tracking in setNominal.
     */
    public String aStock;
    public String adrChgPercent;
    public String adrPrvClose;
    public String ashareEvent;
    public String ask;
    public String available_tr_days;
    public String bid;
    /**
     * Neither constructor touches this field, so it starts as null rather than "", and
     * getCall_price returns null until setCall_price has run.
     */
    public String call_price;
    /**
     * The four changewithin fields are also left null by both constructors and are filled only
     * through their setters.
     */
    public String changewithin15min;
    public String changewithin1hr;
    public String changewithin30min;
    public String changewithin5min;
    public String chg;
    public String chgPercent;
    /**
     * The one-argument constructor stores its parameter here, and toString emits this field first.
     */
    public String code;
    public String codeType;
    public String codeType4SZ_HK;
    public String corderNO;
    public String cost;
    public String currency;
    public String date;
    public String delta;
    public String deposit_ratio;
    public String e_r;
    public String event;
    public String ex_price;
    public String fin_status;
    public String fluc;
    public String gearing_r;
    public String gearing_r_per;
    public String handingfee;
    public String high;
    public String hk_ip_date;
    public String iep;
    public String iev;
    public String iv;
    public String itr_otr;
    public String last_trade_date;
    public String limitState;
    public String limit_up;
    public String low;
    public String lower_distrike;
    public String lpl;
    public String lplPre;
    public String margin_ratio;
    public String mktCap;
    public String moneyness;
    public String mthHigh;
    public String mthLow;
    public String mv;
    public String name;
    public String nominal;
    public String o_qty;
    public String o_qty_pre;
    public String open;
    public String p_return;
    public String peRatio;
    public String postChg;
    public String postChgPercent;
    public String postHigh;
    public String postLow;
    /**
     * Unlike nominal, changes to postNominal or preNominal never raise the change flag, because
     * their setters simply assign.
     */
    public String postNominal;
    public String postTurnover;
    public String postVolume;
    public String preChg;
    public String preChgPercent;
    public String preHigh;
    public String preLow;
    public String preNominal;
    public String preTurnover;
    public String preVolume;
    public String premium;
    public String priceAvg;
    public String prvClose;
    public String s_Premium;
    public String sec_type;
    public String shortSell;
    public String shrHld;
    public String spcl_order;
    public String spread;
    public String suspend;
    public String szProInvester;
    public String to_call;
    public String to_call_pre;
    public String to_strike;
    public String turnover;
    public String turnover_rate;
    public String up_distrike;
    public String volume;
    public String volume_ratio;
    public String vwap;
    public String wkHigh52;
    public String wkLow52;
    public String yield;
    public String nav;
    /**
     * listedIpo and vcmIndicator are plain booleans that start false and have no logic beyond
     * their getter and setter.
     */
    public boolean listedIpo;
    public boolean vcmIndicator;
    /**
     * Raised by setNominal when a nominal that StringUtil.isEmpty reports as non-empty is replaced
     * by a different string. No other setter touches it, and only setChange can lower it again.
     */
    public boolean change;
    /**
     * Plain int, reset to 0 by both constructors and changed only through setSection; no range is
     * enforced.
     */
    public int section;

    /**
     * Defaults the listed String fields to "", so a fresh instance's toString prints "pds -->
     * code=|name=|nominal=|shrHld=|priceAvg=|lpl=|lplPre=|mv=|handingfee=|cost=" rather than a run
     * of "null". The 22 fields missing from this list stay null. nominal starts as "", so whether
     * the first setNominal counts as a change depends on what StringUtil.isEmpty returns for that
     * empty string.
     */
    public QuoteData() {
        this.code = "";
        this.name = "";
        this.nominal = "";
        this.chg = "";
        this.chgPercent = "";
        this.high = "";
        this.low = "";
        this.prvClose = "";
        this.open = "";
        this.turnover = "";
        this.volume = "";
        this.wkHigh52 = "";
        this.wkLow52 = "";
        this.mthHigh = "";
        this.mthLow = "";
        this.peRatio = "";
        this.shrHld = "";
        this.priceAvg = "";
        this.lpl = "";
        this.lplPre = "";
        this.mv = "";
        this.corderNO = "";
        this.date = "";
        this.handingfee = "";
        this.cost = "";
        this.shortSell = "";
        this.adrChgPercent = "";
        this.adrPrvClose = "";
        this.s_Premium = "";
        this.currency = "";
        this.iep = "";
        this.iev = "";
        this.spread = "";
        this.mktCap = "";
        this.ashareEvent = "";
        this.limitState = "";
        this.yield = "";
        this.codeType = "";
        this.codeType4SZ_HK = "";
        this.szProInvester = "";
        this.aStock = "";
        this.bid = "";
        this.ask = "";
        this.limit_up = "";
        this.volume_ratio = "";
        this.turnover_rate = "";
        this.spcl_order = "";
        this.event = "";
        this.suspend = "";
        this.nav = "";
        this.ex_price = "";
        this.moneyness = "";
        this.fin_status = "";
        this.to_strike = "";
        this.itr_otr = "";
        this.up_distrike = "";
        this.lower_distrike = "";
        this.p_return = "";
        this.sec_type = "";
        this.preNominal = "";
        this.preChg = "";
        this.preChgPercent = "";
        this.preHigh = "";
        this.preLow = "";
        this.preTurnover = "";
        this.preVolume = "";
        this.postNominal = "";
        this.postChg = "";
        this.postChgPercent = "";
        this.postHigh = "";
        this.postLow = "";
        this.postTurnover = "";
        this.postVolume = "";
        // These four assignments repeat the values Java already gives boolean and int fields, so
        // they change nothing at runtime.
        this.listedIpo = false;
        this.vcmIndicator = false;
        this.change = false;
        this.section = 0;
    }

    public int getSection() {
        return this.section;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public String getNominal() {
        return this.nominal;
    }

    public String getChg() {
        return this.chg;
    }

    public String getChgPercent() {
        return this.chgPercent;
    }

    public String getHigh() {
        return this.high;
    }

    public String getLow() {
        return this.low;
    }

    public String getPrvClose() {
        return this.prvClose;
    }

    public String getOpen() {
        return this.open;
    }

    public String getTurnover() {
        return this.turnover;
    }

    public String getVolume() {
        return this.volume;
    }

    public String getWkHigh52() {
        return this.wkHigh52;
    }

    public String getWkLow52() {
        return this.wkLow52;
    }

    public String getMthHigh() {
        return this.mthHigh;
    }

    public String getMthLow() {
        return this.mthLow;
    }

    public String getPeRatio() {
        return this.peRatio;
    }

    public String getShrHld() {
        return this.shrHld;
    }

    public String getPriceAvg() {
        return this.priceAvg;
    }

    public String getLpl() {
        return this.lpl;
    }

    public String getLplPre() {
        return this.lplPre;
    }

    public String getMv() {
        return this.mv;
    }

    /**
     * Returns null on a freshly built instance, because o_qty is not among the fields the
     * constructors default to "". Callers that call String methods on the result need a null check
     * first.
     */
    public String getO_qty() {
        return this.o_qty;
    }

    public String getO_qty_pre() {
        return this.o_qty_pre;
    }

    public String getCorderNO() {
        return this.corderNO;
    }

    public String getTurnover_rate() {
        return this.turnover_rate;
    }

    public String getGearing_r() {
        return this.gearing_r;
    }

    public void setGearing_r(String gearing_r) {
        this.gearing_r = gearing_r;
    }

    public String getGearing_r_per() {
        return this.gearing_r_per;
    }

    public void setGearing_r_per(String gearing_r_per) {
        this.gearing_r_per = gearing_r_per;
    }

    public String getTo_call() {
        return this.to_call;
    }

    public String getTo_call_pre() {
        return this.to_call_pre;
    }

    public String getChangewithin5min() {
        return this.changewithin5min;
    }

    public String getChangewithin15min() {
        return this.changewithin15min;
    }

    public String getChangewithin30min() {
        return this.changewithin30min;
    }

    public String getChangewithin1hr() {
        return this.changewithin1hr;
    }

    public String getAvailable_tr_days() {
        return this.available_tr_days;
    }

    public String getE_r() {
        return this.e_r;
    }

    public String getMoneyness() {
        return this.moneyness;
    }

    /**
     * Null until setLast_trade_date runs; the value is returned as the raw String, not as a parsed
     * date.
     */
    public String getLast_trade_date() {
        return this.last_trade_date;
    }

    /**
     * Reads the iv field. Its setter is setIV, so both accessors use the upper-case suffix rather
     * than the field's lower-case name.
     */
    public String getIV() {
        return this.iv;
    }

    public String getTo_strike() {
        return this.to_strike;
    }

    /**
     * Backed by premium, which only setPremium fills, so it is null until then. s_Premium is a
     * separate field with its own "" default.
     */
    public String getPremium() {
        return this.premium;
    }

    public String getItr_otr() {
        return this.itr_otr;
    }

    public String getUp_distrike() {
        return this.up_distrike;
    }

    public String getLower_distrike() {
        return this.lower_distrike;
    }

    public String getCall_price() {
        return this.call_price;
    }

    /**
     * Applies the same "" and false defaults as the no-argument constructor, field for field. The
     * two lists are duplicated, so a field given a default in one must be added to the other as
     * well.
     */
    public QuoteData(String code) {
        this.name = "";
        this.nominal = "";
        this.chg = "";
        this.chgPercent = "";
        this.high = "";
        this.low = "";
        this.prvClose = "";
        this.open = "";
        this.turnover = "";
        this.volume = "";
        this.wkHigh52 = "";
        this.wkLow52 = "";
        this.mthHigh = "";
        this.mthLow = "";
        this.peRatio = "";
        this.shrHld = "";
        this.priceAvg = "";
        this.lpl = "";
        this.lplPre = "";
        this.mv = "";
        this.corderNO = "";
        this.date = "";
        this.handingfee = "";
        this.cost = "";
        this.shortSell = "";
        this.adrChgPercent = "";
        this.adrPrvClose = "";
        this.s_Premium = "";
        this.currency = "";
        this.iep = "";
        this.iev = "";
        this.spread = "";
        this.mktCap = "";
        this.ashareEvent = "";
        this.limitState = "";
        this.yield = "";
        this.codeType = "";
        this.codeType4SZ_HK = "";
        this.szProInvester = "";
        this.aStock = "";
        this.bid = "";
        this.ask = "";
        this.limit_up = "";
        this.volume_ratio = "";
        this.suspend = "";
        this.turnover_rate = "";
        this.spcl_order = "";
        this.event = "";
        this.ex_price = "";
        this.nav = "";
        this.moneyness = "";
        this.fin_status = "";
        this.to_strike = "";
        this.itr_otr = "";
        this.up_distrike = "";
        this.lower_distrike = "";
        this.p_return = "";
        this.sec_type = "";
        this.preNominal = "";
        this.preChg = "";
        this.preChgPercent = "";
        this.preHigh = "";
        this.preLow = "";
        this.preTurnover = "";
        this.preVolume = "";
        this.postNominal = "";
        this.postChg = "";
        this.postChgPercent = "";
        this.postHigh = "";
        this.postLow = "";
        this.postTurnover = "";
        this.postVolume = "";
        this.listedIpo = false;
        this.vcmIndicator = false;
        this.change = false;
        this.section = 0;
        // code is never defaulted to "" here; it comes straight from the parameter, so a null
        // argument is stored as given and toString then prints "code=null".
        this.code = code;
    }

    /**
     * Accepts any int, negative values included; the value is only stored and handed back by
     * getSection.
     */
    public void setSection(int section) {
        this.section = section;
    }

    /**
     * Overwrites the code set at construction, with no check, so null is stored as is.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Flags the quote as changed when a previously set nominal is replaced by a different one.
    public void setNominal(String nominal) {
        // Because of short-circuit evaluation, equals runs only when StringUtil.isEmpty reports
        // the current value as non-empty. equals is called on the incoming argument, so a null
        // argument then throws NullPointerException, while the same null is stored without error
        // when the current value counts as empty.
        if (!StringUtil.isEmpty(this.nominal) && !nominal.equals(this.nominal)) {
            // The flag is sticky. For example, with nominal "10.50", setNominal("10.52") raises
            // it, and a following setNominal("10.50") leaves it true until setChange(false) is
            // called.
            this.change = true;
        }
        // The assignment happens whatever the comparison decided, so the stored nominal always
        // reflects the latest call.
        this.nominal = nominal;
    }

    public void setChg(String chg) {
        this.chg = chg;
    }

    public void setChgPercent(String chgPercent) {
        this.chgPercent = chgPercent;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setPrvClose(String prvClose) {
        this.prvClose = prvClose;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setWkHigh52(String wkHigh52) {
        this.wkHigh52 = wkHigh52;
    }

    public void setWkLow52(String wkLow52) {
        this.wkLow52 = wkLow52;
    }

    public void setMthHigh(String mthHigh) {
        this.mthHigh = mthHigh;
    }

    public void setMthLow(String mthLow) {
        this.mthLow = mthLow;
    }

    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public void setShrHld(String shrHld) {
        this.shrHld = shrHld;
    }

    public void setPriceAvg(String priceAvg) {
        this.priceAvg = priceAvg;
    }

    public void setLpl(String lpl) {
        this.lpl = lpl;
    }

    public void setLplPre(String lplPre) {
        this.lplPre = lplPre;
    }

    public void setMv(String mv) {
        this.mv = mv;
    }

    public void setCorderNO(String corderNO) {
        this.corderNO = corderNO;
    }

    /**
     * Stored verbatim; no date format is checked or enforced.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setHandingfee(String handingfee) {
        this.handingfee = handingfee;
    }

    public String getHandingfee() {
        return this.handingfee;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getCost() {
        return this.cost;
    }

    public void setShortSell(String shortSell) {
        this.shortSell = shortSell;
    }

    public String getShortSell() {
        return this.shortSell;
    }

    public String getAdrChgPercent() {
        return this.adrChgPercent;
    }

    public void setAdrChgPercent(String adrChgPercent) {
        this.adrChgPercent = adrChgPercent;
    }

    public String getAdrPrvClose() {
        return this.adrPrvClose;
    }

    public void setAdrPrvClose(String adrPrvClose) {
        this.adrPrvClose = adrPrvClose;
    }

    public void setS_Premium(String s_Premium) {
        this.s_Premium = s_Premium;
    }

    public String getS_Premium() {
        return this.s_Premium;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getIep() {
        return this.iep;
    }

    public void setIep(String iep) {
        this.iep = iep;
    }

    public void setIev(String iev) {
        this.iev = iev;
    }

    public String getSpread() {
        return this.spread;
    }

    public void setSpread(String spread) {
        this.spread = spread;
    }

    public void setChangewithin5min(String changewithin5min) {
        this.changewithin5min = changewithin5min;
    }

    public void setChangewithin15min(String changewithin15min) {
        this.changewithin15min = changewithin15min;
    }

    public void setChangewithin30min(String changewithin30min) {
        this.changewithin30min = changewithin30min;
    }

    public void setChangewithin1hr(String changewithin1hr) {
        this.changewithin1hr = changewithin1hr;
    }

    public String getMktCap() {
        return this.mktCap;
    }

    public void setMktCap(String mktCap) {
        this.mktCap = mktCap;
    }

    public String getAshareEvent() {
        return this.ashareEvent;
    }

    public void setAshareEvent(String ashareEvent) {
        this.ashareEvent = ashareEvent;
    }

    public String getLimitState() {
        return this.limitState;
    }

    public void setLimitState(String limitState) {
        this.limitState = limitState;
    }

    public String getYield() {
        return this.yield;
    }

    public void setYield(String yield) {
        this.yield = yield;
    }

    public String getCodeType() {
        return this.codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCodeType4SZ_HK() {
        return this.codeType4SZ_HK;
    }

    public void setCodeType4SZ_HK(String codeType4SZ_HK) {
        this.codeType4SZ_HK = codeType4SZ_HK;
    }

    public String getSzProInvester() {
        return this.szProInvester;
    }

    public void setSzProInvester(String szProInvester) {
        this.szProInvester = szProInvester;
    }

    public String getAStock() {
        return this.aStock;
    }

    public void setAStock(String aStock) {
        this.aStock = aStock;
    }

    public String getBid() {
        return this.bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getAsk() {
        return this.ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getLimit_up() {
        return this.limit_up;
    }

    public void setLimit_up(String limit_up) {
        this.limit_up = limit_up;
    }

    public String getVolume_ratio() {
        return this.volume_ratio;
    }

    public void setVolume_ratio(String volume_ratio) {
        this.volume_ratio = volume_ratio;
    }

    public String getSuspend() {
        return this.suspend;
    }

    public void setSuspend(String suspend) {
        this.suspend = suspend;
    }

    /**
     * fluc and vwap are among the fields neither constructor initialises, so getFluc and getVwap
     * return null until their setters run.
     */
    public String getFluc() {
        return this.fluc;
    }

    public void setFluc(String fluc) {
        this.fluc = fluc;
    }

    public String getVwap() {
        return this.vwap;
    }

    public void setVwap(String vwap) {
        this.vwap = vwap;
    }

    public void setTurnover_rate(String turnover_rate) {
        this.turnover_rate = turnover_rate;
    }

    public String getSpcl_order() {
        return this.spcl_order;
    }

    public void setSpcl_order(String spcl_order) {
        this.spcl_order = spcl_order;
    }

    public String getEvent() {
        return this.event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean isChange() {
        return this.change;
    }

    /**
     * Lowers the flag raised by setNominal, and also lets callers raise it directly. A caller that
     * polls isChange has to clear it here itself, or every later read still reports a change.
     */
    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isListedIpo() {
        return this.listedIpo;
    }

    public void setListedIpo(boolean listedIpo) {
        this.listedIpo = listedIpo;
    }

    /**
     * This boolean getter uses the get prefix rather than is; it returns false until
     * setVcmIndicator(true) is called.
     */
    public boolean getVcmIndicator() {
        return this.vcmIndicator;
    }

    public void setVcmIndicator(boolean vcmIndicator) {
        this.vcmIndicator = vcmIndicator;
    }

    public String getEx_price() {
        return this.ex_price;
    }

    public void setEx_price(String ex_price) {
        this.ex_price = ex_price;
    }

    public String getNav() {
        return this.nav;
    }

    public void setNav(String nav) {
        this.nav = nav;
    }

    /**
     * margin_ratio and deposit_ratio are left null by both constructors, so their getters return
     * null until set.
     */
    public String getMargin_ratio() {
        return this.margin_ratio;
    }

    public void setMargin_ratio(String margin_ratio) {
        this.margin_ratio = margin_ratio;
    }

    public String getDeposit_ratio() {
        return this.deposit_ratio;
    }

    public void setDeposit_ratio(String deposit_ratio) {
        this.deposit_ratio = deposit_ratio;
    }

    public String getDelta() {
        return this.delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getIev() {
        return this.iev;
    }

    public void setIV(String iv) {
        this.iv = iv;
    }

    public void setTo_call(String to_call) {
        this.to_call = to_call;
    }

    public void setTo_call_pre(String to_call_pre) {
        this.to_call_pre = to_call_pre;
    }

    public void setLast_trade_date(String last_trade_date) {
        this.last_trade_date = last_trade_date;
    }

    public void setE_r(String e_r) {
        this.e_r = e_r;
    }

    public void setHk_ip_date(String hk_ip_date) {
        this.hk_ip_date = hk_ip_date;
    }

    /**
     * Returns null until setHk_ip_date is called, since hk_ip_date has no constructor default.
     */
    public String getHk_ip_date() {
        return this.hk_ip_date;
    }

    public void setAvailable_tr_days(String available_tr_days) {
        this.available_tr_days = available_tr_days;
    }

    public void setO_qty_pre(String o_qty_pre) {
        this.o_qty_pre = o_qty_pre;
    }

    public void setO_qty(String o_qty) {
        this.o_qty = o_qty;
    }

    public String getFin_status() {
        return this.fin_status;
    }

    public void setFin_status(String fin_status) {
        this.fin_status = fin_status;
    }

    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }

    public void setTo_strike(String to_strike) {
        this.to_strike = to_strike;
    }

    public void setUp_distrike(String up_distrike) {
        this.up_distrike = up_distrike;
    }

    public void setLower_distrike(String lower_distrike) {
        this.lower_distrike = lower_distrike;
    }

    public String getP_return() {
        return this.p_return;
    }

    public void setP_return(String p_return) {
        this.p_return = p_return;
    }

    public void setItr_otr(String itr_otr) {
        this.itr_otr = itr_otr;
    }

    /**
     * The parameter name differs from the field, but the value is stored in premium and read back
     * by getPremium.
     */
    public void setPremium(String tprt_value) {
        this.premium = tprt_value;
    }

    /**
     * Stores into call_price, which getCall_price reads; like premium, it has no default.
     */
    public void setCall_price(String call_price_value) {
        this.call_price = call_price_value;
    }

    public String getSec_type() {
        return this.sec_type;
    }

    public void setSec_type(String sec_type) {
        this.sec_type = sec_type;
    }

    public String getPreNominal() {
        return this.preNominal;
    }

    /**
     * Plain assignment; unlike setNominal, this setter and setPostNominal never raise the change
     * flag.
     */
    public void setPreNominal(String preNominal) {
        this.preNominal = preNominal;
    }

    public String getPreChg() {
        return this.preChg;
    }

    public void setPreChg(String preChg) {
        this.preChg = preChg;
    }

    public String getPreChgPercent() {
        return this.preChgPercent;
    }

    public void setPreChgPercent(String preChgPercent) {
        this.preChgPercent = preChgPercent;
    }

    public String getPreVolume() {
        return this.preVolume;
    }

    public void setPreVolume(String preVolume) {
        this.preVolume = preVolume;
    }

    public String getPreHigh() {
        return this.preHigh;
    }

    public void setPreHigh(String preHigh) {
        this.preHigh = preHigh;
    }

    public String getPreLow() {
        return this.preLow;
    }

    public void setPreLow(String preLow) {
        this.preLow = preLow;
    }

    public String getPreTurnover() {
        return this.preTurnover;
    }

    public void setPreTurnover(String preTurnover) {
        this.preTurnover = preTurnover;
    }

    public String getPostNominal() {
        return this.postNominal;
    }

    public void setPostNominal(String postNominal) {
        this.postNominal = postNominal;
    }

    public String getPostChg() {
        return this.postChg;
    }

    public void setPostChg(String postChg) {
        this.postChg = postChg;
    }

    public String getPostChgPercent() {
        return this.postChgPercent;
    }

    public void setPostChgPercent(String postChgPercent) {
        this.postChgPercent = postChgPercent;
    }

    public String getPostVolume() {
        return this.postVolume;
    }

    public void setPostVolume(String postVolume) {
        this.postVolume = postVolume;
    }

    public String getPostHigh() {
        return this.postHigh;
    }

    public void setPostHigh(String postHigh) {
        this.postHigh = postHigh;
    }

    public String getPostLow() {
        return this.postLow;
    }

    public void setPostLow(String postLow) {
        this.postLow = postLow;
    }

    public String getPostTurnover() {
        return this.postTurnover;
    }

    public void setPostTurnover(String postTurnover) {
        this.postTurnover = postTurnover;
    }

    /**
     * Shows only ten of the class's fields (code, name, nominal and seven more), so values such as
     * chg, high or volume never appear in the output.
     */
    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the keys always come out in the order of the put
        // calls below, whereas a plain HashMap would not guarantee any order. Each key is
        // distinct, so no put overwrites an earlier one.
        Map<String, String> requestValues = new LinkedHashMap<>();
        requestValues.put("code", this.code);
        requestValues.put("name", this.name);
        requestValues.put("nominal", this.nominal);
        requestValues.put("shrHld", this.shrHld);
        requestValues.put("priceAvg", this.priceAvg);
        requestValues.put("lpl", this.lpl);
        requestValues.put("lplPre", this.lplPre);
        requestValues.put("mv", this.mv);
        requestValues.put("handingfee", this.handingfee);
        requestValues.put("cost", this.cost);
        StringBuilder postData = new StringBuilder();
        for (Map.Entry<String, String> entry : requestValues.entrySet()) {
            // The separator goes before every entry except the first, so the result has no leading
            // or trailing "|".
            if (postData.length() > 0) {
                postData.append("|");
            }
            postData.append(entry.getKey());
            postData.append("=");
            // The value is appended unquoted; a null value comes out as the text "null", because
            // StringBuilder.append(String) writes that for null.
            postData.append(entry.getValue());
        }
        // Worked example: on a fresh instance given code "A1", name "B" and nominal "2.5", this
        // returns "pds -->
        // code=A1|name=B|nominal=2.5|shrHld=|priceAvg=|lpl=|lplPre=|mv=|handingfee=|cost=".
        return "pds --> " + postData;
    }
}
