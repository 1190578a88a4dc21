/*
 * Stand-in server: what the broker's servers store for the one user — sessions, orders, holdings,
 * cash, price alerts, watchlist portfolio, deposits, withdrawals, transfers, product moves, device
 * bindings and settings. Later requests are answered from it. Kept in memory for one run.
 */
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class State {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static final class Order {
        String refNum, side, code, exchange, orderType, goodTillDate, status, time, condition, conditionPrice;
        double price, avgExePrice;
        long qty, exeQty;
    }

    static final class Holding {
        long qty;
        double avgCost;
    }

    static final class Trade {
        String refNum, side, code, exchange, time;
        double price;
        long qty;
    }

    final Data data;
    private final AtomicInteger seq = new AtomicInteger(1000);
    /** sessionId -> user id */
    final Map<String, String> sessions = new LinkedHashMap<>();
    /** UMS/quote and web session tokens -> user id */
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Trade> trades = new ArrayList<>();
    final Map<String, Holding> holdings = new LinkedHashMap<>();
    final Map<String, Double> cash = new LinkedHashMap<>();
    /** the user's other accounts (cash transfers between accounts): id -> [acc_type, client_type, name], and their cash per currency */
    final Map<String, String[]> otherAccounts = new LinkedHashMap<>();
    final Map<String, Map<String, Double>> otherCash = new LinkedHashMap<>();
    /** aid -> alert fields (aid, pid, uid, stock, alerttype, value, status, time, triggerTime, triggerValue) */
    final Map<String, Map<String, String>> alerts = new LinkedHashMap<>();
    /** watchlist portfolios: "uid|pid" -> code -> row (stock, shrHld, priceAvg, fee, date), in list order */
    final Map<String, Map<String, Map<String, String>>> portfolios = new LinkedHashMap<>();
    /** web API instructions: deposits, withdrawals, transfers, fx, product moves */
    final List<Map<String, Object>> instructions = new ArrayList<>();
    /** devices registered for push (MobileInfoServlet) */
    final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** FIDO registrations and device bindings: token -> user */
    final Map<String, String> credentials = new LinkedHashMap<>();
    /** the one user's biometric / passkey / JWT tokens from the trade gateway: token -> kind (biomToken, passkeyToken, jwtToken) */
    final Map<String, String> loginTokens = new LinkedHashMap<>();
    final Map<String, String> userSettings = new LinkedHashMap<>();
    /** the user's password: user.properties user.password, then the latest ChangePassword's new one */
    String password;
    /** the passcode the latest DeviceBind sent by SMS (or DeviceBindGenMasterDevicePasscode gave), until it is used */
    String passcode;
    /** the name of the latest login (SecondPwdQuestion): the user's id or account number, or the China region user's */
    String loginName;

    State(Data data) {
        this.data = data;
        password = data.user("user.password");
        for (String k : data.user.stringPropertyNames()) {
            if (k.startsWith("cash.")) cash.put(k.substring(5), Double.parseDouble(data.user(k)));
            if (k.startsWith("holding.")) {
                String[] p = data.user(k).split(":");
                Holding h = new Holding();
                h.qty = Long.parseLong(p[0]);
                h.avgCost = Double.parseDouble(p[1]);
                holdings.put(k.substring(8), h);
            }
            if (k.startsWith("account.")) {
                // account.<id>=acc_type|client_type|name|CCY:amount,CCY:amount
                String[] p = data.user(k).split("\\|", -1);
                otherAccounts.put(k.substring(8), new String[]{p[0], p[1], p[2]});
                Map<String, Double> c = new LinkedHashMap<>();
                for (String b : p[3].split(",")) if (b.contains(":")) c.put(b.split(":")[0], Double.parseDouble(b.split(":")[1]));
                otherCash.put(k.substring(8), c);
            }
        }
    }

    /** The user id the latest login logged in as: the China login region user's when it named that user, else the user's. */
    synchronized String loginUser() {
        String china = data.user("chinauser.id");
        return !china.isEmpty() && china.equalsIgnoreCase(loginName) ? china : data.user("user.id");
    }

    String next(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    String now() {
        return LocalDateTime.now(data.zone(null)).format(STAMP);
    }

    /** A login: the user's earlier session (another device's) ends, as the gateway allows one a user. */
    synchronized String newSession(String prefix) {
        String id = prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        sessions.values().remove(data.user("user.id"));
        sessions.put(id, data.user("user.id"));
        return id;
    }

    synchronized boolean validSession(String id) {
        return id != null && sessions.containsKey(id);
    }

    /** A token the web hosts know the user by (a quote token; the login's session token for the web pages). */
    synchronized String newToken() {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, data.user("user.id"));
        return t;
    }

    /** The user has a live session (signed in and not logged out). */
    synchronized boolean signedIn(String user) {
        return sessions.containsValue(user);
    }

    static String currency(Data.Row s) {
        return s == null ? "HKD" : s.s("currency");
    }

    /**
     * Places an order: checks cash or holding, then fills it at once when the price crosses the
     * stock's last price (buy at or above, sell at or below), otherwise queues it.
     * Returns null, or an error message.
     */
    synchronized String place(Order o) {
        Data.Row s = data.stock(o.code);
        if (s == null) return "Unknown stock code " + o.code;
        if (o.qty <= 0 || o.price <= 0) return "Invalid price or quantity";
        long lot = (long) s.d("lot");
        if (lot > 1 && o.qty % lot != 0) return "Quantity must be a multiple of the lot size " + lot;
        if ("B".equals(o.side)) {
            double need = o.price * o.qty;
            if (cash.getOrDefault(currency(s), 0.0) - reservedCash(currency(s)) < need) return "Insufficient purchasing power";
        } else {
            Holding h = holdings.get(s.s("code"));
            if (h == null || h.qty - reservedQty(s.s("code")) < o.qty) return "Insufficient stock on hand";
        }
        o.refNum = next("");
        o.time = now();
        o.status = "Q";
        orders.put(o.refNum, o);
        match(o);
        return null;
    }

    synchronized void match(Order o) {
        if (!"Q".equals(o.status) && !"PEX".equals(o.status)) return;
        Data.Row s = data.stock(o.code);
        double last = s.d("last");
        boolean crosses = "B".equals(o.side) ? o.price >= last : o.price <= last;
        if (!crosses) return;
        long fill = o.qty - o.exeQty;
        String ccy = currency(s);
        // the order keeps the code as sent ("600100", "2901"); holdings are kept under the data's code
        Holding h = holdings.computeIfAbsent(s.s("code"), k -> new Holding());
        if ("B".equals(o.side)) {
            h.avgCost = (h.avgCost * h.qty + last * fill) / (h.qty + fill);
            h.qty += fill;
            cash.merge(ccy, -last * fill, Double::sum);
        } else {
            h.qty -= fill;
            cash.merge(ccy, last * fill, Double::sum);
            if (h.qty == 0) holdings.remove(s.s("code"));
        }
        o.avgExePrice = (o.avgExePrice * o.exeQty + last * fill) / (o.exeQty + fill);
        o.exeQty += fill;
        o.status = "FEX";
        Trade t = new Trade();
        t.refNum = o.refNum;
        t.side = o.side;
        t.code = o.code;
        t.exchange = o.exchange;
        t.time = now();
        t.price = last;
        t.qty = fill;
        trades.add(t);
    }

    private double reservedCash(String ccy) {
        double r = 0;
        for (Order o : orders.values()) {
            if ("B".equals(o.side) && ("Q".equals(o.status) || "PEX".equals(o.status))
                    && ccy.equals(currency(data.stock(o.code)))) r += o.price * (o.qty - o.exeQty);
        }
        return r;
    }

    private long reservedQty(String code) {
        long r = 0;
        for (Order o : orders.values()) {
            if ("S".equals(o.side) && code.equals(data.stock(o.code).s("code")) && ("Q".equals(o.status) || "PEX".equals(o.status))) r += o.qty - o.exeQty;
        }
        return r;
    }

    synchronized double available(String ccy) {
        return cash.getOrDefault(ccy, 0.0) - reservedCash(ccy);
    }

    /** Cash of one of the user's accounts (the main one is [cash]), or null for an unknown account. */
    synchronized Map<String, Double> cashOf(String acc) {
        return acc.equals(data.user("user.accountId")) ? cash : otherCash.get(acc);
    }

    /** What an account can move out in a currency: the main account keeps back its queued buys, every account its pending withdrawals. */
    synchronized double movable(String acc, String ccy) {
        double pending = 0;
        for (Map<String, Object> i : instructions) {
            if (String.valueOf(i.get("kind")).startsWith("dowithdraw") && "P".equals(i.get("status")) && acc.equals(i.get("cacc"))
                    && ccy.equals(i.get("ccy"))) pending += Quotes.parse(String.valueOf(i.get("amt")));
        }
        return (acc.equals(data.user("user.accountId")) ? available(ccy) : otherCash.get(acc).getOrDefault(ccy, 0.0)) - pending;
    }

    synchronized long sellable(String code) {
        Holding h = holdings.get(code);
        return h == null ? 0 : h.qty - reservedQty(code);
    }
}
