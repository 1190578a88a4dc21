/*
 * Stand-in server: the broker's trade gateway ({tradeDomain} = https://<primary>/broker-api) and
 * app API (/dorravio-api/*): version checks, login/logout/session, second password, 2FA, orders,
 * order book, portfolio, account, trade history, device binding, biometric and passkey tokens.
 * Bodies are '|'-joined fields; answers are flat JSON objects (lists and the login's exchangeList
 * and notification as nested JSON), as app.core.JsonParser2 reads them.
 *
 * UserLogin, ChangePassword, DeviceBind*, DevicePendingAction*, Biom* and Passkey* bodies are
 * 3DES-encrypted by the app's crypto.TextCipher (the protocol's encoding). The stand-in holds no key:
 * it reads them only through the app's own decode, handed in where it is started in the app's JVM
 * (StubServer.decodeBodiesWith); without it they are refused. The login's password is checked
 * against the user's (ChangePassword keeps a new one), DeviceBind sends a passcode that
 * DeviceBindValPasscode must be given, and the biometric and passkey calls must name a server
 * user id bound to the user signed in.
 */
package stubserver;

import stubserver.Http.Answer;
import stubserver.Http.Req;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Trade {
    static final String OK = "RTN00000";
    static final String SESSION_EXPIRED = "RTN00003";
    static final String BAD_LOGIN = "RTN00100";

    private final Data data;
    private final State state;

    Trade(Data data, State state) {
        this.data = data;
        this.state = state;
    }

    void register(Http.Router r) {
        r.name(this::checkClientVersion, "CheckClientVersion");
        r.name(this::versionAdapt, "VersionAdapt");
        r.name(this::secondPwdQuestion, "SecondPwdQuestion");
        r.name(this::login, "UserLogin");
        r.name(this::logout, "UserLogout");
        r.name(this::renew, "RenewSession");
        r.name(req -> sessionOnly(req, null), "SwitchLanguage", "Client2FA", "Client2FAPortfolio");
        r.name(this::userSettings, "UserSettings");
        r.name(this::newOrder, "NewOrder");
        r.name(this::modifyOrder, "ModifyOrder");
        r.name(this::cancelOrder, "CancelOrder");
        r.name(this::maxQty, "MaxQty");
        r.name(this::orderBook, "OrderBook");
        r.name(this::accountInfo, "AccountInfo", "AccountInfo2");
        r.name(this::portfolio, "Portfolio", "PortfolioHolding");
        r.name(this::stockOnHand, "StockOnHand");
        r.name(this::tradeHistory, "TradeHistory");
        r.name(this::changePassword, "ChangePassword");
        r.name(this::deviceBind, "DeviceBind", "DeviceBindValPasscode",
                "DeviceBindGenMasterDevicePasscode", "DeviceBindValMasterDevicePasscode");
        r.name(this::pendingActions, "DevicePendingActionRetrieval", "DevicePendingActionApproval");
        r.name(req -> token(req, "biomToken"), "BiomReg");
        r.name(this::unregister, "BiomUnreg");
        r.name(this::biomLogin, "BiomLogin", "PasskeyLogin");
        r.name(req -> token(req, "passkeyToken"), "PasskeyReg");
        r.name(req -> token(req, "jwtToken"), "PasskeyGenJWTToken");
    }

    /**
     * A JSON answer. Values are plain text without '+' or '%', so they read the same through the
     * app's parsers that URL-decode the whole reply first (TradeUtil/JsonParser2.getJSONData) and
     * through those that do not (JsonParser2.formatLoginResult).
     */
    static Answer answer(Map<String, Object> m) {
        return Answer.json(m);
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("returnCode", OK, "errorCode", "", "errorMessage", "");
        m.putAll(Json.obj(kv));
        return m;
    }

    static Answer error(String code, String message) {
        return answer(Json.obj("returnCode", code, "errorCode", code, "errorMessage", message));
    }

    /**
     * An order or query call whose session is over (logged out, or ended by a login on another device): errorCode
     * and errorMessage without returnCode, the form the trade screens read as the gateway's error (they take a
     * returnCode only together with the call's data).
     */
    static Answer sessionEnded() {
        return answer(Json.obj("errorCode", SESSION_EXPIRED, "errorMessage", "Session expired"));
    }

    private String session(Req r) {
        String s = r.fields()[0].trim();
        return state.validSession(s) ? s : null;
    }

    /** "ok" | "optional" | "forced" | "terminated", chosen by the setting version.check. */
    Answer checkClientVersion(Req r) {
        String code = switch (data.setting("version.check", "ok")) {
            case "optional" -> "RTN00006";
            case "forced" -> "RTN00005";
            case "terminated" -> "RTN00008";
            default -> OK;
        };
        return Answer.json(Json.obj("returnCode", code, "errorCode", OK.equals(code) ? "" : code, "errorMessage", ""));
    }

    /** VersionAdapt: username|apiVersion -> a one-time login token, kept for the user it names. */
    Answer versionAdapt(Req r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (state) {
            state.tokens.put(token, r.fields()[0].trim());
        }
        return answer(ok("loginToken", token, "secondPwdQuestionCode", "NO_SECOND_PWD"));
    }

    /**
     * SecondPwdQuestion: userId|secondPassword (plain), or loginToken|lang (the login's form: the token VersionAdapt
     * gave). The one user has no second password. The user logs in with the user id or the account number (the
     * login answer's accountId, by which the app's More pop names the logged-in user), or as the China login region
     * user (chinauser.id); the name is kept for VerifyUser.
     */
    Answer secondPwdQuestion(Req r) {
        String[] f = r.fields();
        String who;
        synchronized (state) {
            who = state.tokens.getOrDefault(f[0].trim(), f[0].trim());
        }
        if (!isUser(who)) return error(BAD_LOGIN, "Invalid user ID or password");
        synchronized (state) {
            state.loginName = who;
        }
        return answer(ok("secondPwdQuestionCode", "NO_SECOND_PWD"));
    }

    /** The user's id, account number or the China login region user's id (the names the user logs in with). */
    boolean isUser(String name) {
        return !name.isEmpty() && (data.user("user.id").equalsIgnoreCase(name) || data.user("user.accountId").equalsIgnoreCase(name)
                || data.user("chinauser.id").equalsIgnoreCase(name));
    }

    /** The login name a login token (VersionAdapt's) stands for, or the name itself. */
    String loginName(String tokenOrName) {
        synchronized (state) {
            return state.tokens.getOrDefault(tokenOrName.trim(), tokenOrName.trim());
        }
    }

    /** The '|'-joined fields of a 3DES body, read through the app's decode handed to StubServer; null when it can't be read. */
    static String[] decoded(Req r) {
        StubServer.BodyDecoder d = StubServer.decoder;
        if (d == null || r.body.isBlank()) return null;
        try {
            return d.decode(r.body.trim()).split("\\|", -1);
        } catch (Exception unreadable) {
            return null;
        }
    }

    /** UserLogin: 3DES of loginToken|password|lang|deviceId|... (the token VersionAdapt gave): the user's password logs in. */
    Answer login(Req r) {
        String[] f = decoded(r);
        String password;
        synchronized (state) {
            password = state.password;
        }
        if (f == null || f.length < 2 || !isUser(loginName(f[0])) || !f[1].equals(password)) return error(BAD_LOGIN, "Invalid user ID or password");
        return loggedIn();
    }

    /** The login answer: a new session for the user. */
    Answer loggedIn() {
        String session = state.newSession("S");
        // the gateway's trade day: the HK clock's, on which it dates its orders and fills (State.now)
        java.time.LocalDate day = java.time.LocalDate.now(data.zone(null));
        String tradeDate = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        List<String> gtd = new ArrayList<>();
        for (int i = 0; i < 5; i++) gtd.add(day.plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
        return answer(ok("sessionId", session, "clientName", data.user("user.name"), "accountId", data.user("user.accountId"),
                "sessionToken", state.newToken(), "iqLogin", state.loginUser(), "iqPwd", "", "tradeDate", tradeDate, "goodTillDates", String.join(",", gtd),
                "notification", Json.obj("Q", "Y", "PF", "Y", "FF", "Y", "X", "Y"), "exchangeList", exchanges(), "loginPmptMsg", "",
                "uiCtrlType", data.setting("login.uiCtrlType", "0"), "forceChangePwd", data.setting("login.forceChangePwd", "false"), "firstLogin", "N"));
    }

    /** The exchanges the user may trade (setting login.exchangeList), as JsonParser2.getExchangeList reads them. */
    List<Object> exchanges() {
        List<Object> l = new ArrayList<>();
        for (String ex : data.setting("login.exchangeList", "HKEX").split(",")) {
            String name = switch (ex.trim()) {
                case "US" -> "US market";
                case "SH-A" -> "Shanghai A";
                case "SZ-A" -> "Shenzhen A";
                case "SGX" -> "Singapore";
                default -> "Hong Kong";
            };
            l.add(Json.obj("exchangeCode", ex.trim(), "defaultName", name, "enName", name, "scName", "", "tcName", "",
                    "disallowOrderInput", "N", "disallowOrderUpdate", "N"));
        }
        return l;
    }

    Answer logout(Req r) {
        synchronized (state) {
            state.sessions.remove(r.fields()[0].trim());
            state.loginName = null;
        }
        return answer(ok());
    }

    Answer renew(Req r) {
        return session(r) == null ? error(SESSION_EXPIRED, "Session expired") : answer(ok());
    }

    Answer sessionOnly(Req r, Map<String, Object> extra) {
        if (session(r) == null) return error(SESSION_EXPIRED, "Session expired");
        return answer(extra == null ? ok() : extra);
    }

    /** UserSettings: sessionId|key|value... stored, echoed back. */
    Answer userSettings(Req r) {
        String[] f = r.fields();
        synchronized (state) {
            for (int i = 1; i + 1 < f.length; i += 2) state.userSettings.put(f[i], f[i + 1]);
            return answer(ok("settings", new LinkedHashMap<String, Object>(state.userSettings)));
        }
    }

    /** NewOrder: sessionId|B/S|code|orderType|price|qty|goodTillDate|exchange|condition|conditionPrice */
    Answer newOrder(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        State.Order o = new State.Order();
        o.side = f.length > 1 ? f[1] : "";
        o.code = f.length > 2 ? f[2] : "";
        o.orderType = f.length > 3 ? f[3] : "L";
        o.price = f.length > 4 ? Quotes.parse(f[4]) : 0;
        o.qty = f.length > 5 ? (long) Quotes.parse(f[5]) : 0;
        o.goodTillDate = f.length > 6 ? f[6] : "";
        o.exchange = f.length > 7 ? f[7] : "";
        o.condition = f.length > 8 ? f[8] : "";
        o.conditionPrice = f.length > 9 ? f[9] : "";
        // an HK price off its spread table is refused as the exchange does, by code alone (the app words it)
        Data.Row stock = data.stock(o.code);
        if (stock != null && o.price > 0 && !data.onSpread(stock, o.price)) {
            return answer(Json.obj("errorCode", "RTN00202", "errorMessage", ""));
        }
        String err = state.place(o);
        if (err != null) return error("RTN00200", err);
        return answer(ok("refNum", o.refNum, "dtdcStockCode", "", "transferRequest", "N"));
    }

    /** ModifyOrder: sessionId|refNo|exchange|price|qty */
    Answer modifyOrder(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        synchronized (state) {
            State.Order o = state.orders.get(f.length > 1 ? f[1] : "");
            if (o == null || !("Q".equals(o.status) || "PEX".equals(o.status))) return error("RTN00201", "Order cannot be modified");
            // a new price off the stock's spread table is refused as for a new order
            Data.Row stock = data.stock(o.code);
            if (f.length > 3 && stock != null && Quotes.parse(f[3]) > 0 && !data.onSpread(stock, Quotes.parse(f[3]))) {
                return answer(Json.obj("errorCode", "RTN00202", "errorMessage", ""));
            }
            if (f.length > 3 && !f[3].isEmpty()) o.price = Quotes.parse(f[3]);
            if (f.length > 4 && !f[4].isEmpty()) o.qty = (long) Quotes.parse(f[4]);
            state.match(o);
            return answer(ok("refNum", o.refNum));
        }
    }

    /** CancelOrder: sessionId|refNo|exchange */
    Answer cancelOrder(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        synchronized (state) {
            State.Order o = state.orders.get(f.length > 1 ? f[1] : "");
            if (o == null || !("Q".equals(o.status) || "PEX".equals(o.status))) return error("RTN00202", "Order cannot be cancelled");
            o.status = "CAN";
            return answer(ok("refNum", o.refNum));
        }
    }

    /** MaxQty: sessionId|B/S|exchange|code|price|otherExch */
    Answer maxQty(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        Data.Row s = data.stock(f.length > 3 ? f[3] : "");
        if (s == null) return error("RTN00200", "Unknown stock code");
        double price = f.length > 4 && Quotes.parse(f[4]) > 0 ? Quotes.parse(f[4]) : s.d("last");
        long lot = Math.max(1, (long) s.d("lot"));
        long max = "B".equals(f[1]) ? (long) (state.available(State.currency(s)) / price) / lot * lot : state.sellable(s.s("code"));
        return answer(ok("max_qty", String.valueOf(max)));
    }

    /** The code an order or trade row names: the stock's own, bare of its market as holdings have it ("02901", not the "2901" sent). */
    static String rowCode(Data.Row s, String sent) {
        return s == null ? sent : s.s("code").substring(s.s("code").lastIndexOf('.') + 1);
    }

    Map<String, Object> orderJson(State.Order o) {
        Data.Row s = data.stock(o.code);
        return Json.obj("refNumber", o.refNum, "refNum", o.refNum, "stockCode", rowCode(s, o.code), "stockName", s == null ? "" : s.s("name_en"),
                "orderType", o.side, "orderPrice", Data.num(o.price), "orderQty", String.valueOf(o.qty),
                "exeQty", String.valueOf(o.exeQty), "avgExePrice", Data.num(o.avgExePrice), "status", o.status,
                "goodTillDate", o.goodTillDate, "orderDatetime", o.time, "exchangeCode", o.exchange, "queueType", o.orderType,
                "holdReleaseCondition", o.condition);
    }

    Answer orderBook(Req r) {
        if (session(r) == null) return sessionEnded();
        synchronized (state) {
            List<Object> list = new ArrayList<>();
            for (State.Order o : state.orders.values()) list.add(orderJson(o));
            return answer(ok("totalRecord", String.valueOf(list.size()), "orderBookList", list));
        }
    }

    Map<String, Object> account() {
        List<Object> curr = new ArrayList<>();
        double hkdTotal = 0, available = 0;
        for (Map.Entry<String, Double> c : state.cash.entrySet()) {
            double rate = rate(c.getKey());
            curr.add(Json.obj("ccy", c.getKey(), "amt", Data.num(c.getValue()), "availAmt", Data.num(state.available(c.getKey())),
                    "rate", Data.num(rate)));
            hkdTotal += c.getValue() * rate;
            available += state.available(c.getKey()) * rate;
        }
        return ok("accountId", data.user("user.accountId"), "cashBalance", Data.num(hkdTotal), "availCashBalance", Data.num(available),
                "purchasingPower", Data.num(available), "usedPurchasingPower", Data.num(hkdTotal - available),
                "totalUnclearedCash", "0", "loanPercent", "0", "cashPosition", curr, "currList", curr);
    }

    /** HKD value of one unit of a currency (fixed table of the stand-in). */
    static double rate(String ccy) {
        return switch (ccy) {
            case "USD" -> 7.8;
            case "CNY" -> 1.08;
            default -> 1.0;
        };
    }

    Answer accountInfo(Req r) {
        if (session(r) == null) return sessionEnded();
        synchronized (state) {
            return answer(account());
        }
    }

    Map<String, Object> holdingJson(int index, String code, State.Holding h) {
        Data.Row s = data.stock(code);
        double last = s == null ? 0 : s.d("last");
        // an A-share's bare number ("600100"), as the order book has it: the app puts the market before it
        return Json.obj("recordIndex", String.valueOf(index), "stockCode", code.substring(code.lastIndexOf('.') + 1),
                "stockName", s == null ? "" : s.s("name_en"),
                "stockOnHand", String.valueOf(h.qty), "marketValue", Data.num(last * h.qty), "avgPrice", Data.num(h.avgCost),
                "avg_cost", Data.num(h.avgCost), "profitLoss", Data.num((last - h.avgCost) * h.qty),
                "currency", State.currency(s), "stockCcy", State.currency(s), "dtdcStockCode", "", "dtdcStockOnHand", "0",
                "exchangeCode", s == null ? "" : exchange(s), "queuedQty", String.valueOf(h.qty - state.sellable(code)),
                "prevClose", s == null ? "" : s.s("prev_close"));
    }

    static String exchange(Data.Row s) {
        // pre-IPO and global market stocks name their exchange (preipo.csv, global.csv)
        if (!s.s("exchange").isEmpty()) return s.s("exchange");
        return switch (s.s("market")) {
            case "US" -> "US";
            case "SH" -> "SH-A";
            case "SZ" -> "SZ-A";
            default -> "HKEX";
        };
    }

    /** Portfolio (account keys + holdings) and PortfolioHolding (sessionId|stockCode, "" = all). */
    Answer portfolio(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        String only = r.name().equals("PortfolioHolding") && f.length > 1 ? f[1].trim() : "";
        synchronized (state) {
            List<Object> list = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, State.Holding> e : state.holdings.entrySet()) {
                if (!only.isEmpty() && data.stock(only) != null && !data.stock(only).s("code").equals(e.getKey())) continue;
                list.add(holdingJson(++i, e.getKey(), e.getValue()));
            }
            Map<String, Object> m = r.name().equals("Portfolio") ? account() : ok();
            m.put("totalRecord", String.valueOf(list.size()));
            m.put("portfolioHoldingList", list);
            return answer(m);
        }
    }

    /** StockOnHand: sessionId|exchange|stockCode -> the holding's keys, flat. */
    Answer stockOnHand(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        Data.Row s = data.stock(f.length > 2 ? f[2] : "");
        synchronized (state) {
            State.Holding h = s == null ? null : state.holdings.get(s.s("code"));
            if (h == null) {
                h = new State.Holding();
            }
            Map<String, Object> m = ok();
            m.putAll(holdingJson(1, s == null ? "" : s.s("code"), h));
            return answer(m);
        }
    }

    /** TradeHistory: sessionId|||yyyyMMdd (from date; empty = all). */
    Answer tradeHistory(Req r) {
        if (session(r) == null) return sessionEnded();
        String[] f = r.fields();
        String from = f.length > 3 ? f[3].trim() : "";
        synchronized (state) {
            List<Object> list = new ArrayList<>();
            for (State.Trade t : state.trades) {
                if (!from.isEmpty() && t.time.substring(0, 8).compareTo(from) < 0) continue;
                Data.Row s = data.stock(t.code);
                State.Order o = state.orders.get(t.refNum);
                list.add(Json.obj("refNumber", t.refNum, "stockCode", rowCode(s, t.code), "stockName", s == null ? "" : s.s("name_en"),
                        "orderType", t.side, "exePrice", Data.num(t.price), "tradeQty", String.valueOf(t.qty), "exeTime", t.time,
                        "orderDatetime", o == null ? t.time : o.time, "exchangeCode", t.exchange));
            }
            return answer(ok("totalRecord", String.valueOf(list.size()), "tradeHistoryList", list));
        }
    }

    /** ChangePassword: 3DES of sessionId|oldPassword|newPassword: the old one must be the user's; the new one is kept. */
    Answer changePassword(Req r) {
        String[] f = decoded(r);
        synchronized (state) {
            if (f == null || f.length < 3 || !f[1].equals(state.password)) return error(BAD_LOGIN, "Invalid password");
            state.password = f[2];
        }
        return answer(ok());
    }

    /**
     * DeviceBind* (3DES bodies). DeviceBind (loginId|pwd|phone|...) sends a fresh passcode by SMS (logged here, kept in
     * State.passcode); the bound (master) device is given one for a second device by DeviceBindGenMasterDevicePasscode,
     * valid for a minute. DeviceBindValPasscode (loginId|phone|passcode|...) and DeviceBindValMasterDevicePasscode
     * (loginId|BAOBAO|passcode|...) accept only that passcode, once; a wrong one is answered for another try, as the
     * binding screen reads it (SMS: isPasscodeValid "N", retrial "Y" and the message in the app's language; push:
     * statusCode "<code>|Y" and displayMessage).
     */
    Answer deviceBind(Req r) {
        String[] f = decoded(r);
        if (f == null || f.length < 3) return error("RTN00001", "Request not readable");
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> m = ok("deviceToken", token, "passcode", "", "passcodeValidDuration", "60", "isValid", "Y",
                "session_token", token, "isPasscodeValid", "Y");
        synchronized (state) {
            if (r.name().startsWith("DeviceBindVal")) {
                if (!f[2].equals(state.passcode)) {
                    return answer(Json.obj("returnCode", "RTN00001", "errorCode", "RTN00001", "errorMessage", "", "isPasscodeValid", "N",
                            "retrial", "Y", "statusCode", "RTN00001|Y", "displayMessage", "The passcode is not correct. Please enter it again.",
                            "messageTC", "驗證碼不正確，請重新輸入。", "messageSC", "验证码不正确，请重新输入。",
                            "messageENG", "The passcode is not correct. Please enter it again."));
                }
                state.passcode = null;
            } else {
                state.passcode = String.format("%06d", new java.security.SecureRandom().nextInt(1_000_000));
            }
            state.credentials.put(token, data.user("user.id"));
            if (r.name().equals("DeviceBind")) System.out.println("stand-in SMS to " + f[2] + " for " + f[0] + ": passcode " + state.passcode);
            if (r.name().equals("DeviceBindGenMasterDevicePasscode")) m.put("passcode", state.passcode);
        }
        // the binding screen shows these in the app's language (messageTC/SC/ENG): the bind's
        // tells where the passcode went, the passcode check's that it was accepted
        if (r.name().equals("DeviceBind")) {
            m.putAll(Json.obj("messageTC", "驗證碼已以短訊發送至你登記的手提電話，請輸入驗證碼。",
                    "messageSC", "验证码已以短信发送至你登记的手提电话，请输入验证码。",
                    "messageENG", "A passcode has been sent by SMS to your registered mobile phone. Please enter it."));
        } else if (r.name().equals("DeviceBindValPasscode")) {
            m.putAll(Json.obj("messageTC", "驗證碼正確。", "messageSC", "验证码正确。", "messageENG", "The passcode is correct."));
        }
        return answer(m);
    }

    /** Pending actions answered so far: action id -> "Y" (approved) or "N" (rejected). */
    private final Map<String, String> answeredActions = new LinkedHashMap<>();

    /**
     * The actions waiting for approval on the bound device: user.properties "pending.<id>=<type>|<message>"
     * (sorted by id). Retrieval lists those not yet answered ({actionList:[{actionType, actionId,
     * actionMessage}]}, or none with a displayMessage). Approval (3DES of
     * loginId|BAOBAO|srvUserId|actionType|actionId|Y/N|lang|apiVersion) settles the action it names with its answer;
     * an action not waiting is refused (RTN00001).
     */
    Answer pendingActions(Req r) {
        String[] f = decoded(r);
        if (f == null) return error("RTN00001", "Request not readable");
        synchronized (state) {
            List<String> ids = new ArrayList<>();
            for (String k : data.user.stringPropertyNames()) if (k.startsWith("pending.") && !answeredActions.containsKey(k.substring(8))) ids.add(k);
            java.util.Collections.sort(ids);
            if (r.name().endsWith("Approval")) {
                if (f.length < 6 || !ids.contains("pending." + f[4])) return error("RTN00001", "No such action waiting for approval");
                answeredActions.put(f[4], f[5]);
                String[] a = data.user("pending." + f[4]).split("\\|", 2);
                return answer(ok("returnMessage", "", "statusCode", "0", "displayMessage", "Your answer to " + a[0] + " has been sent."));
            }
            List<Object> list = new ArrayList<>();
            for (String k : ids) {
                String[] a = data.user(k).split("\\|", 2);
                list.add(Json.obj("actionType", a[0], "actionId", k.substring("pending.".length()), "actionMessage", a.length > 1 ? a[1] : ""));
            }
            Map<String, Object> m = ok("actionList", list, "totalRecord", String.valueOf(list.size()));
            if (list.isEmpty()) m.put("displayMessage", "No action is waiting for approval.");
            return answer(m);
        }
    }

    /** The user of a live session (sessionId, the first field of a Biom* / Passkey* body) when its srvUserId (the third) is bound to that user; else null. */
    String boundUser(String[] f) {
        synchronized (state) {
            String user = f == null || f.length < 3 ? null : state.sessions.get(f[0].trim());
            return user != null && user.equalsIgnoreCase(state.credentials.get(f[2])) ? user : null;
        }
    }

    /**
     * BiomReg / PasskeyReg / PasskeyGenJWTToken: 3DES of sessionId|BAOBAO|serviceUserId|...: registration needs the
     * user signed in (a live session) and the server user id bound to that user; the token it answers is stored
     * under its kind.
     */
    Answer token(Req r, String key) {
        String user = boundUser(decoded(r));
        if (user == null) return error(SESSION_EXPIRED, "Session expired or service user not bound");
        String token = key.equals("jwtToken") ? jwt(user) : UUID.randomUUID().toString().replace("-", "");
        synchronized (state) {
            state.loginTokens.put(token, key);
        }
        Map<String, Object> m = ok(key, token);
        m.put("returnMessage", "");
        m.put("statusCode", "0");
        m.put("displayMessage", "");
        return Answer.json(m);
    }

    /**
     * The passkey JWT for the vendor gateway: an unsigned JWT (alg "none", empty signature section)
     * whose subject is the user, valid for five minutes from now.
     */
    static String jwt(String user) {
        long now = System.currentTimeMillis() / 1000;
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String header = Json.write(Json.obj("alg", "none", "typ", "JWT"));
        String payload = Json.write(Json.obj("sub", user, "iss", "stubserver", "aud", "nnlgateway", "iat", now, "nbf", now,
                "exp", now + 300, "jti", UUID.randomUUID().toString()));
        return b64.encodeToString(header.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + ".";
    }

    /** BiomUnreg: 3DES of sessionId|BAOBAO|serviceUserId|biometricToken, for the user signed in: the user's biometric tokens are dropped. */
    Answer unregister(Req r) {
        if (boundUser(decoded(r)) == null) return error(SESSION_EXPIRED, "Session expired or service user not bound");
        synchronized (state) {
            state.loginTokens.values().removeIf("biomToken"::equals);
        }
        Map<String, Object> m = ok();
        m.put("returnMessage", "");
        m.put("statusCode", "0");
        m.put("displayMessage", "");
        return Answer.json(m);
    }

    /**
     * BiomLogin / PasskeyLogin: 3DES of loginToken|BAOBAO|serviceUserId|token|...: logs the user in (the login
     * answer) when the login token names the user, the server user id is bound to the user and a biometric (passkey)
     * token is registered; refused otherwise.
     */
    Answer biomLogin(Req r) {
        String kind = r.name().equals("PasskeyLogin") ? "passkeyToken" : "biomToken";
        String[] f = decoded(r);
        boolean registered;
        synchronized (state) {
            registered = state.loginTokens.containsValue(kind) && f != null && f.length > 2 && isUser(loginName(f[0]))
                    && data.user("user.id").equalsIgnoreCase(state.credentials.get(f[2]));
        }
        if (!registered) return error(BAD_LOGIN, "Biometric token not registered");
        return loggedIn();
    }
}
