/*
 * Stand-in server: the broker's web hosts other than quotes and the trade gateway — domain config
 * (urlConfig*.json), GetDomain, root-check text, server list XML, web settings, UMS company/user
 * checks, streaming-IP pages, the IP lookup, level-1 login, BMP chart token, product master lists, the web API
 * money/productmove/clientinfo/pushhistory calls (deposits, withdrawals, transfers, FX, stock
 * moves: stored and listed back), price alerts, watchlist portfolio, push device registration,
 * system messages and the app-update pages.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Portal {
    private final Data data;
    private final State state;

    Portal(Data data, State state) {
        this.data = data;
        this.state = state;
    }

    void register(Http.Router r) {
        r.prefix("/bs/urlConfig", this::urlConfig);
        r.name(this::urlConfig, "urlConfig.json");
        r.name(this::webHost, "GetMobileServerList_Talrotia_APP.aspx");
        r.name(req -> Answer.text(""), "getjailbreakdisclaimer.aspx");
        r.name(this::serverList, "GetMobileServerListbypost_Talrotia_GW.aspx");
        r.name(req -> Answer.json(Json.obj("settings", Json.obj("EnableOnStartAdv", data.setting("web.enableOnStartAdv", "N"),
                "OnStartAdvCountDownSecond", data.setting("web.onStartAdvCountDownSecond", ""),
                "EnableGameApplication", data.setting("web.enableGameApplication", "N")))), "all");
        r.name(req -> Answer.text("https://" + data.setting("bsweb.host", "www.brokerage.example") + "/livechat"), "GetUrl");
        r.name(req -> Answer.json(Json.obj("msg", "", "url", "", "disable_known_button", false)), "GetComm");
        r.name(this::dictionaryValues, "GetValues");
        r.name(this::verifyCompany, "VerifyCompany");
        r.name(this::verifyUser, "VerifyUser", "VerifySession.do");
        r.name(this::umsQuote, "Quote");
        r.name(req -> Answer.text(data.setting("streaming.ip.hk", "127.0.0.1")), "WSIP-CORP.jsp");
        r.name(req -> Answer.text(data.setting("streaming.ip.us", "127.0.0.1")), "WSIP-US.jsp");
        r.name(req -> Answer.json(Json.obj("ip", req.caller, "pro", data.setting("ip.pro", ""), "proCode", data.setting("ip.proCode", ""),
                "city", data.setting("ip.city", ""), "cityCode", data.setting("ip.cityCode", ""), "region", data.setting("ip.region", ""),
                "regionCode", data.setting("ip.regionCode", ""), "addr", data.setting("ip.addr", ""))), "ipJson.jsp");
        r.name(req -> Answer.json(Json.obj("token", issueToken())), "lv1login.jsp");
        r.name(this::checkLevel1Token, "CheckLevel1Token");
        r.name(this::sideBar, "GetSideBarSetting");
        r.name(this::bmpLogin, "bmp_login.jsp");
        r.name(this::devicePortal, "VendorDeviceManagement.aspx");
        r.name(this::productMaster, "GetCCOGProductMaster.aspx", "GetQuabetecStockList.aspx", "GetPreIPOProductMaster.aspx",
                "GetPreIPOProductMasterUAT.aspx");
        r.name(this::bondList, "GetBondNominalList.aspx");
        r.name(this::productMapCode, "getproductmapcode");
        r.prefix("/api/v2/", this::webApi);
        r.prefix("/v2/", this::webApi);
        r.name(this::addAlert, "MobilePriceAlertServlet");
        r.name(this::changeAlert, "ChangePriceAlertServlet");
        r.name(this::deleteAlert, "DeletePriceAlertServlet");
        r.name(this::searchAlerts, "SearchMessageServlet");
        r.name(this::portfolio, "MobilePortfolioServlet", "DeletePortfolioServlet", "SearchPortfolioServlet",
                "AddPortfolioMember", "DelPortfolioMember", "PortfolioMemberList", "UpdatePortfolioMember");
        r.name(this::device, "MobileInfoServlet", "DeleteDeviceServlet");
        r.name(this::systemMessages, "SearchSystemMessageServlet");
        r.prefix("/webapp/qr/", this::appUpdate);
    }

    String issueToken() {
        return state.newToken();
    }

    /**
     * GetSideBarSetting: the side bar of each page that sidebar.csv names, its items in file order; the page's side
     * and height are those of its first row. No items: status "N".
     */
    Answer sideBar(Req r) {
        Map<String, List<Data.Row>> pages = new LinkedHashMap<>();
        for (Data.Row s : data.sideBar) pages.computeIfAbsent(s.s("page"), k -> new ArrayList<>()).add(s);
        List<Object> content = new ArrayList<>();
        for (Map.Entry<String, List<Data.Row>> p : pages.entrySet()) {
            List<Object> items = new ArrayList<>();
            for (Data.Row s : p.getValue()) {
                items.add(Json.obj("img", s.s("img"), "dispStatus", (int) s.d("status"), "act", s.s("act"), "actDtl", s.s("detail"),
                        "actDlgHeader", s.s("header"), "actDlgType", (int) s.d("dlgtype"), "actDlgBtnTxt", s.s("btntext"),
                        "actDlgBtnUrl", s.s("btnurl")));
            }
            Data.Row first = p.getValue().get(0);
            content.add(Json.obj("dispPage", p.getKey(), "cnt", items.size(), "hAlign", first.s("align"),
                    "vMarginPct", (int) first.d("vmargin"), "dispItm", items));
        }
        return Answer.json(Json.obj("status", content.isEmpty() ? "N" : "success", "content", content));
    }

    /**
     * The web portal's device page (VendorDeviceManagement.aspx), posted "token=..&lang=..": the page of the user the
     * login's session token names; any other token: 401.
     */
    Answer devicePortal(Req r) {
        String user;
        synchronized (state) {
            user = state.tokens.get(r.p("token"));
        }
        if (user == null) return new Answer(401, "text/html; charset=utf-8", "<html><body>Session ended</body></html>".getBytes());
        return Answer.html("<html><body><h1>Devices of " + user + "</h1><p>" + data.user("user.srvUserIds") + "</p></body></html>");
    }

    /**
     * CheckLevel1Token: a JSON body; a temp user (TempUserID, which the web sign-up gives the app) is valid for the
     * level-1 login, an empty one is not.
     */
    Answer checkLevel1Token(Req r) {
        Object id = Json.parseObject(r.body).get("TempUserID");
        boolean valid = id != null && !id.toString().isBlank();
        return Answer.json(Json.obj("type", "1", "status", valid ? "valid" : "invalid"));
    }

    /**
     * urlConfig*.json: every DomainType key -> base URL, from domains.properties. /bs/urlConfig.json and
     * /bs/urlConfig2..5.json are backup routes 1 to 5: a key's backupN.<key>, else backup.<key>, host stands for it.
     */
    Answer urlConfig(Req r) {
        Matcher m = Pattern.compile("/bs/urlConfig(\\d?)\\.json").matcher(r.path);
        String route = m.matches() ? "backup" + (m.group(1).isEmpty() ? "1" : m.group(1)) : null;
        Map<String, Object> hosts = new LinkedHashMap<>();
        data.domains.forEach((k, v) -> {
            if (!k.contains(".")) hosts.put(k, route == null ? v
                    : data.domains.getOrDefault(route + "." + k, data.domains.getOrDefault("backup." + k, v)));
        });
        return Answer.json(hosts);
    }

    /**
     * GetDomain: the web host of the route asked, i.e. the BS host (domains.properties BS, backupN.BS) in the asking
     * host's domain (its name without the first part, as the app moves hosts to a route's domain); else bsweb.host.
     */
    Answer webHost(Req r) {
        String domain = r.host.replaceFirst(":\\d+$", "").replaceFirst("^[^.]*\\.", "");
        for (Map.Entry<String, String> e : data.domains.entrySet()) {
            String host = e.getValue().replaceFirst("^\\w+://", "");
            if ((e.getKey().equals("BS") || e.getKey().endsWith(".BS")) && host.substring(host.indexOf('.') + 1).equals(domain)) {
                return Answer.text(host);
            }
        }
        return Answer.text(data.setting("bsweb.host", "www.brokerage.example"));
    }

    Answer serverList(Req r) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><servers>");
        String[][] tags = {{"primary", "server.primary"}, {"backup", "server.backup"}, {"ip", "server.ip"},
                {"usenewapi", "server.usenewapi"}, {"enableautorefresh", "server.enableautorefresh"},
                {"autorefreshinterval", "server.autorefreshinterval"}, {"server2fa", "server.2fa"}, {"is2fa", "server.is2fa"},
                {"allowuspreposttrade", "server.allowuspreposttrade"}, {"isAllowBiometric2FA", "server.isAllowBiometric2FA"},
                {"isAllowBiometric2FAMessage", "server.isAllowBiometric2FAMessage"}, {"isAllowPasskey", "server.isAllowPasskey"},
                {"isAllowPasskeyMessage", "server.isAllowPasskeyMessage"}};
        for (String[] t : tags) sb.append('<').append(t[0]).append('>').append(data.setting(t[1], "")).append("</").append(t[0]).append('>');
        return Answer.xml(sb.append("</servers>").toString());
    }

    /** Dictionary/GetValues: one TEXT item per news headline (newest first). */
    Answer dictionaryValues(Req r) {
        List<Object> items = new ArrayList<>();
        for (Data.Row n : data.news) {
            items.add(Json.obj("type", "TEXT", "content", n.s("headline"), "image_url", "", "url_action", "", "url", ""));
        }
        return Answer.json(items);
    }

    Answer verifyCompany(Req r) {
        String status = data.setting("company.status", "A");
        return Answer.json(Json.obj("returnCode", "RTN00000", "returnMessage", "", "errorCode", "", "errorMessage", "",
                "statusCode", "0", "displayMessage", "", "web", status, "status", status, "mobile", status,
                "company", r.p("company")));
    }

    /**
     * VerifyUser / VerifySession.do: a plain userId must be the user's; an encrypted "token" field
     * (AES with the app's key) is accepted unread. The user is the one the latest login logged in as (the user, or
     * the China login region user). Answers a quote token and the user's China value (JSON).
     */
    Answer verifyUser(Req r) {
        String uid = r.p("userId").isEmpty() ? r.p("Userid") : r.p("userId");
        String user = state.loginUser();
        if (!uid.isEmpty() && !uid.equalsIgnoreCase(user)) {
            return Answer.json(List.of(Json.obj("returnCode", "RTN00100", "errorCode", "RTN00100", "errorMessage", "Unknown user")));
        }
        String expiry = java.time.LocalDateTime.now().plusMinutes(data.settingInt("session.timeout.minutes", 60))
                .format(State.STAMP);
        // JsonParser2.formatLoginResult2 reads the first object of a JSON array. productid: the user's quote
        // modules (user.modules), as UMSModuleUtil.parseResponse reads them: [{"module":["7093",...]}].
        List<Object> modules = new ArrayList<>();
        for (String m : data.user("user.modules").split(",")) if (!m.isBlank()) modules.add(m.trim());
        return Answer.json(List.of(Json.obj("returnCode", "RTN00000", "token", issueToken(), "productid",
                List.of(Json.obj("module", modules)),
                "userid", user, "timestamp", state.now(), "China",
                data.user(user.equals(data.user("user.id")) ? "user.China" : "chinauser.China"), "tokenExpiryTime", expiry)));
    }

    /** UMS User/Quote: the quote rows of the asked code for a known session/token. */
    Answer umsQuote(Req r) {
        Data.Row s = data.stock(r.p("code"));
        if (s == null) return Answer.text("");
        Quotes q = new Quotes(data);
        return Answer.lines(q.rows(List.of(s), q.fieldIds(r)));
    }

    /** bmp_login.jsp: uid/pwd (plain form) -> {valid, token}. */
    Answer bmpLogin(Req r) {
        boolean ok = data.user("user.id").equalsIgnoreCase(r.p("uid")) && state.password.equals(r.p("pwd"));
        return Answer.json(Json.obj("valid", ok ? "Y" : "N", "token", ok ? issueToken() : ""));
    }

    /** Product master XML (products by exchange), from stocks.csv; the pre-IPO lists from preipo.csv. */
    Answer productMaster(Req r) {
        boolean pre = r.name().startsWith("GetPreIPO");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><products>");
        for (Data.Row s : pre ? data.preIpo.values() : data.stocks.values()) {
            if (!pre && "0".equals(s.s("type"))) continue;
            String ex = pre ? "PRE-IPO" : Trade.exchange(s);
            String code = s.s("code").replaceFirst("^(SH|SZ)\\.", "");
            sb.append("<product><product_id>").append(ex).append(':').append(code).append("</product_id><product_name>")
                    .append(xml(s.s("name_en"))).append("</product_name><exchange_code>").append(ex)
                    .append("</exchange_code><product_code>").append(code).append("</product_code><product_name_gb>")
                    .append(xml(s.s("name_sc"))).append("</product_name_gb><product_name_big5>").append(xml(s.s("name_tc")))
                    .append("</product_name_big5><product_name_eng>").append(xml(s.s("name_en")))
                    .append("</product_name_eng><margin_ratio>").append(pre ? "0" : "50").append("</margin_ratio><deposit_ratio>")
                    .append(pre ? "100" : "50").append("</deposit_ratio></product>");
        }
        return Answer.xml(sb.append("</products>").toString());
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GetBondNominalList.aspx: JSON list; the stand-in's data has no bonds. */
    Answer bondList(Req r) {
        return Answer.json(List.of());
    }

    /** getproductmapcode: "nonIB,IB" lines; the stand-in maps each US code to itself. */
    Answer productMapCode(Req r) {
        List<String> lines = new ArrayList<>();
        for (Data.Row s : data.stocks.values()) {
            if ("US".equals(s.s("market")) && !"0".equals(s.s("type"))) lines.add(s.s("code") + "," + s.s("code"));
        }
        return Answer.lines(lines);
    }

    // ---- web API (https://<bs web host>/api/v2/...): form "token=..&lang=..&..", JSON answers ----

    /** The user's accounts: the main cash account, then the other accounts of user.properties. */
    List<Object> accounts() {
        String acc = data.user("user.accountId");
        List<Object> l = new ArrayList<>(List.of(Json.obj("client_acc_id", acc, "acc_type", "C", "client_type", data.user("user.clientType"),
                "acc_and_type", acc + "-C", "acc_and_typename", acc + " Cash")));
        for (Map.Entry<String, String[]> a : state.otherAccounts.entrySet()) {
            String[] t = a.getValue();
            l.add(Json.obj("client_acc_id", a.getKey(), "acc_type", t[0], "client_type", t[1],
                    "acc_and_type", a.getKey() + "-" + t[0], "acc_and_typename", a.getKey() + " " + t[2]));
        }
        return l;
    }

    /** The balances of the main account, or of every account when [all]. */
    List<Object> cashBalances(boolean all) {
        List<Object> l = new ArrayList<>();
        synchronized (state) {
            List<String> accs = new ArrayList<>(List.of(data.user("user.accountId")));
            if (all) accs.addAll(state.otherAccounts.keySet());
            for (String acc : accs) {
                String type = state.otherAccounts.containsKey(acc) ? state.otherAccounts.get(acc)[0] : "C";
                for (Map.Entry<String, Double> c : state.cashOf(acc).entrySet()) {
                    String avail = Data.num(state.movable(acc, c.getKey()));
                    l.add(Json.obj("client_acc_id", acc, "acc_type", type, "ccy", c.getKey(),
                            "ccy_display_name", c.getKey(), "bal", Data.num(c.getValue()), "ledger_bal", Data.num(c.getValue()),
                            "os_buy", "0", "used_pp", "0", "max_out", avail, "max_transfer", avail, "allow_deposit", "Y",
                            "allow_withdraw", "Y", "allow_transfer", "Y", "rate", Data.num(Trade.rate(c.getKey())),
                            "MaxFXTransfer", avail, "payee_name", data.user("user.name")));
                }
            }
        }
        return l;
    }

    /** A BSWebResultObject refusal; the app shows err_code as the message. */
    static Map<String, Object> refused(String why) {
        return Json.obj("is_success", "N", "err_code", why, "remark", "");
    }

    /**
     * dotransfer (ccy, amt, FromCacc, ToCacc): moves the amount between two of the user's accounts at once, when the
     * from-account can spare it; stored as done (A).
     */
    Map<String, Object> transfer(Req r) {
        double amt = Quotes.parse(r.p("amt"));
        String ccy = r.p("ccy");
        synchronized (state) {
            Map<String, Double> from = state.cashOf(r.p("FromCacc")), to = state.cashOf(r.p("ToCacc"));
            if (from == null || to == null || from == to) return refused("Invalid account");
            if (!(amt > 0)) return refused("Invalid amount");
            if (state.movable(r.p("FromCacc"), ccy) < amt) return refused("Insufficient balance");
            from.merge(ccy, -amt, Double::sum);
            to.merge(ccy, amt, Double::sum);
            return store("dotransfer", r, "A");
        }
    }

    /**
     * dowithdraw / dowithdrawtt (cacc, ccy, amt): taken when the account can spare the amount, as a transfer is; it
     * then waits (P) for the bank.
     */
    Map<String, Object> withdraw(String op, Req r) {
        double amt = Quotes.parse(r.p("amt"));
        synchronized (state) {
            if (state.cashOf(r.p("cacc")) == null) return refused("Invalid account");
            if (!(amt > 0)) return refused("Invalid amount");
            if (state.movable(r.p("cacc"), r.p("ccy")) < amt) return refused("Insufficient balance");
            return store(op, r, "P");
        }
    }

    /**
     * dofx (from_ccy, from_amt, to_ccy): exchanges in the main account at once, at the stand-in's rates (the broker
     * buys the from-currency at its bid and sells the to-currency at its ask, as the app's form shows); stored as done.
     */
    Map<String, Object> exchange(Req r) {
        double amt = Quotes.parse(r.p("from_amt"));
        String fromCcy = r.p("from_ccy"), toCcy = r.p("to_ccy");
        synchronized (state) {
            if (!state.cash.containsKey(fromCcy) || !state.cash.containsKey(toCcy) || fromCcy.equals(toCcy)) return refused("Invalid currency");
            if (!(amt > 0)) return refused("Invalid amount");
            if (state.movable(data.user("user.accountId"), fromCcy) < amt) return refused("Insufficient balance");
            double bid = "HKD".equals(fromCcy) ? 1 : Trade.rate(fromCcy) * 0.999, ask = "HKD".equals(toCcy) ? 1 : Trade.rate(toCcy) * 1.001;
            state.cash.merge(fromCcy, -amt, Double::sum);
            state.cash.merge(toCcy, Math.round(amt * bid / ask * 100) / 100.0, Double::sum);
            return store("dofx", r, "A");
        }
    }

    /**
     * doproductwithdraw (product_list [{product_id, qty[, no_of_paper]}]): every stock must be on hand (not held for
     * a queued sell); the shares leave the holdings when the instruction is taken, which waits (P) for the registrar.
     */
    Map<String, Object> productWithdraw(Req r) {
        Object products = Json.parse(r.p("product_list").isEmpty() ? "[]" : r.p("product_list"));
        synchronized (state) {
            Map<String, Long> want = new LinkedHashMap<>();
            for (Object o : products instanceof List<?> list ? list : List.of()) {
                Data.Row s = data.stock(String.valueOf(((Map<?, ?>) o).get("product_id")));
                long qty = withdrawQty((Map<?, ?>) o);
                if (s == null || qty <= 0) return refused("Invalid stock or quantity");
                want.merge(s.s("code"), qty, Long::sum);
            }
            if (want.isEmpty()) return refused("No stock");
            for (Map.Entry<String, Long> w : want.entrySet()) {
                if (state.sellable(w.getKey()) < w.getValue()) return refused("Quantity exceeds the stock on hand: " + w.getKey());
            }
            for (Map.Entry<String, Long> w : want.entrySet()) {
                State.Holding h = state.holdings.get(w.getKey());
                h.qty -= w.getValue();
                if (h.qty == 0) state.holdings.remove(w.getKey());
            }
            return store("doproductwithdraw", r, "P");
        }
    }

    /** Shares of one product_list row: qty, times no_of_paper for physical certificates. */
    static long withdrawQty(Map<?, ?> p) {
        double qty = Quotes.parse(String.valueOf(p.get("qty")));
        Object paper = p.get("no_of_paper");
        return (long) (paper == null ? qty : qty * Quotes.parse(String.valueOf(paper)));
    }

    Answer webApi(Req r) {
        String op = r.name().toLowerCase();
        Map<String, Object> base = Json.obj("err_code", "", "client_acc_code", data.user("user.accountId"),
                "client_name", data.user("user.name"), "message", "", "description", "");
        if (r.body.trim().startsWith("{")) base.put("request", Json.parseObject(r.body));
        switch (op) {
            case "dodeposit", "doproductdeposit" -> {
                return Answer.json(store(op, r, "P"));
            }
            case "dowithdraw", "dowithdrawtt" -> {
                return Answer.json(withdraw(op, r));
            }
            case "dotransfer" -> {
                return Answer.json(transfer(r));
            }
            case "dofx" -> {
                return Answer.json(exchange(r));
            }
            case "doproductwithdraw" -> {
                return Answer.json(productWithdraw(r));
            }
            case "docancelwithdraw" -> {
                synchronized (state) {
                    for (Map<String, Object> i : state.instructions) {
                        if (i.get("id").equals(r.p("id")) && "P".equals(i.get("status"))) {
                            i.put("status", "C");
                            return Answer.json(Json.obj("is_success", "Y", "err_code", "", "remark", ""));
                        }
                    }
                }
                return Answer.json(Json.obj("is_success", "N", "err_code", "-1", "remark", "No pending withdrawal " + r.p("id")));
            }
            case "depositstatus" -> {
                List<Object> ccys = new ArrayList<>();
                // currency.CurrencyInfo: CCY, DISPLAY_NAME, ORDERING
                for (String c : state.cash.keySet()) ccys.add(Json.obj("CCY", c, "DISPLAY_NAME", c, "ORDERING", ccys.size()));
                // the broker's receiving bank accounts per currency (user.properties deposit.bank.<ccy>=code|code)
                List<Object> banks = new ArrayList<>();
                for (String c : state.cash.keySet()) {
                    for (String code : data.user("deposit.bank." + c).split("\\|")) {
                        if (code.isEmpty()) continue;
                        banks.add(Json.obj("client_type", data.user("user.clientType"), "ccy", c, "ccy_display_name", c,
                                "display_name", code + " " + c, "bank_acc_id", code + "-" + c, "bank_code", code, "bank_acc", ""));
                    }
                }
                base.put("ccy_bank_acc", banks);
                base.put("tran_type", List.of(Json.obj("client_type", data.user("user.clientType"), "name", "Bank transfer", "tran_type", "BT")));
                base.put("deposit_channel", List.of(Json.obj("client_type", data.user("user.clientType"), "key", "BT",
                        "description", "Bank transfer", "ordering", 1, "tran_type", "BT")));
                base.put("all_accounts", accounts());
                base.put("ccy", ccys);
                return Answer.json(base);
            }
            case "withdrawstatus2", "transferstatus", "isttwithdrawallowed" -> {
                base.put("all_cash_bal", cashBalances(true));
                base.put("all_accounts", accounts());
                base.put("bankcodes", List.of());
                base.put("payee_name", data.user("user.name"));
                base.put("allowed", "Y");
                return Answer.json(base);
            }
            case "fxstatus" -> {
                base.put("enable", "Y");
                // FXCurrency: ccy, ccy_display_name, rate (HKD per unit), bid_rate, ask_rate
                List<Object> fx = new ArrayList<>();
                for (String c : state.cash.keySet()) {
                    double rate = Trade.rate(c);
                    fx.add(Json.obj("ccy", c, "ccy_display_name", c, "rate", rate, "bid_rate", rate * 0.999, "ask_rate", rate * 1.001));
                }
                base.put("from_fx_ccy", fx);
                base.put("to_fx_ccy", fx);
                base.put("cash_bal", cashBalances(false));
                return Answer.json(base);
            }
            case "cashmovestatus2" -> {
                List<Object> l = moves(false, r);
                base.put("cash_move_status", l);
                base.put("total_count", l.size());
                return Answer.json(base);
            }
            case "productmovestatus2" -> {
                List<Object> l = moves(true, r);
                base.put("product_move_status", l);
                base.put("total_count", l.size());
                return Answer.json(base);
            }
            case "productdepositstatus", "productwithdrawstatus" -> {
                List<Object> holdings = new ArrayList<>();
                synchronized (state) {
                    for (Map.Entry<String, State.Holding> h : state.holdings.entrySet()) {
                        Data.Row st = data.stock(h.getKey());
                        holdings.add(Json.obj("product_id", h.getKey(), "qty", h.getValue().qty, "price", st == null ? 0 : st.d("last")));
                    }
                }
                base.put("pay_method", List.of(Json.obj("lookup_key", "ISI", "name", "Investor settlement instruction")));
                base.put("product_tran_type", List.of(Json.obj("lookup_key", "ISI", "name", "ISI")));
                // the branches that hand out certificates: user.properties branch.<key>=description
                List<Object> branches = new ArrayList<>();
                for (String k : data.user.stringPropertyNames()) {
                    if (k.startsWith("branch.")) branches.add(Json.obj("code_table_key", k.substring(7), "code_table_type", "BRANCH",
                            "description", data.user(k)));
                }
                base.put("branch", branches);
                base.put("product", holdings);
                base.put("productwithdraw_status", List.of());
                return Answer.json(base);
            }
            case "queryaccstatus" -> {
                base.put("status", "A");
                return Answer.json(base);
            }
            case "history" -> {
                synchronized (state) {
                    List<Object> l = new ArrayList<>();
                    for (State.Trade t : state.trades) {
                        l.add(Json.obj("ref_no", t.refNum, "product_id", t.code, "side", t.side, "price", Data.num(t.price),
                                "qty", String.valueOf(t.qty), "trade_time", t.time));
                    }
                    base.put("data", l);
                    return Answer.json(base);
                }
            }
            case "account", "promo" -> {
                // The account notifications are the fired price alerts (app.notification3.NotificationFragment):
                // history:[{idx (1-based place), ID, CREATE_TIME, CONTENT, title, body, url, link_type}], total_count;
                // paged by start_index (1-based) and request_count. No promotions in the data.
                List<Object> all = new ArrayList<>();
                if (op.equals("account")) {
                    synchronized (state) {
                        checkWatched();
                        for (Map<String, String> a : state.alerts.values()) {
                            if (a.get("triggerTime").isEmpty()) continue;
                            String time = java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(Long.parseLong(a.get("triggerTime"))),
                                    data.zone(null)).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                            String text = a.get("stock") + " reached " + a.get("triggerValue") + " (alert " + a.get("value") + ")";
                            all.add(Json.obj("idx", all.size() + 1, "ID", a.get("aid"), "CREATE_TIME", time, "CONTENT", text,
                                    "title", a.get("stock"), "body", text, "url", "", "link_type", ""));
                        }
                    }
                }
                int start = Math.max(1, Quotes.intOr(r.p("start_index"), 1)), count = Quotes.intOr(r.p("request_count"), 20);
                base.put("history", all.subList(Math.min(start - 1, all.size()), Math.min(start - 1 + count, all.size())));
                base.put("total_count", all.size());
                return Answer.json(base);
            }
            default -> {
                return new Answer(404, "text/plain", ("no stand-in for " + r.path).getBytes());
            }
        }
    }

    /** Stores one instruction (every form field, or the JSON body of dodeposit) with a status: P(ending) or A (done). */
    Map<String, Object> store(String op, Req r, String status) {
        Map<String, Object> i = new LinkedHashMap<>();
        if (r.body.trim().startsWith("{")) i.putAll(Json.parseObject(r.body));
        else i.putAll(r.params);
        i.remove("token");
        synchronized (state) {
            String id = state.next("");
            i.put("id", id);
            i.put("kind", op);
            i.put("status", status);
            i.put("create_time", state.now());
            state.instructions.add(i);
            // BSWebResultObject: is_success Y, else err_code and remark.
            return Json.obj("is_success", "Y", "err_code", "", "remark", "", "id", id);
        }
    }

    /** Stored cash (or product) instructions, newest first, paged by start_index/request_count. */
    List<Object> moves(boolean product, Req r) {
        List<Object> l = new ArrayList<>();
        int start = Quotes.intOr(r.p("start_index"), 0), count = Quotes.intOr(r.p("request_count"), 100);
        synchronized (state) {
            for (int k = state.instructions.size() - 1; k >= 0; k--) {
                Map<String, Object> i = state.instructions.get(k);
                boolean isProduct = String.valueOf(i.get("kind")).contains("product");
                if (isProduct != product) continue;
                Object amt = i.getOrDefault("amt", i.getOrDefault("amount", i.getOrDefault("from_amt", "")));
                if (product) {
                    // one row per stock of the instruction's product_list (JSON [{product_id, qty}])
                    Object products = Json.parse(String.valueOf(i.getOrDefault("product_list", "[]")));
                    for (Object o : products instanceof List<?> list ? list : List.of()) {
                        Map<?, ?> p = (Map<?, ?>) o;
                        l.add(Json.obj("ID", i.get("id"), "CREATE_TIME", iso(String.valueOf(i.get("create_time"))), "PRODUCT_ID",
                                String.valueOf(p.get("product_id")), "PRODUCT_TRAN_TYPE", i.getOrDefault("product_tran_type", ""),
                                "QTY", withdrawQty(p),
                                "PRICE", Quotes.parse(String.valueOf(i.getOrDefault("payment_amt", ""))),
                                "status_name", statusName(i),
                                "tran_type_name", kindName(String.valueOf(i.get("kind")))));
                    }
                    continue;
                }
                // CashMoveStatus: times ISO (joda DateTime), AMOUNT a number, is_allowed_cancel_withdraw Y/N
                l.add(Json.obj("idx", l.size(), "ID", i.get("id"), "CREATE_TIME", iso(String.valueOf(i.get("create_time"))),
                        "BANK_TIME", "", "CCY", i.getOrDefault("ccy", i.getOrDefault("from_ccy", "")),
                        "AMOUNT", Quotes.parse(String.valueOf(amt)), "STATUS", i.get("status"), "REMARK", i.getOrDefault("remark", ""),
                        "status_name", statusName(i), "tran_type_name", kindName(String.valueOf(i.get("kind"))),
                        "is_allowed_cancel_withdraw", String.valueOf(i.get("kind")).startsWith("dowithdraw") && "P".equals(i.get("status")) ? "Y" : "N"));
            }
        }
        return l.subList(Math.min(start, l.size()), Math.min(l.size(), start + count));
    }

    static String statusName(Map<String, Object> i) {
        return switch (String.valueOf(i.get("status"))) {
            case "P" -> "Pending";
            case "A" -> "Completed";
            default -> "Cancelled";
        };
    }

    /** yyyyMMddHHmmss -> yyyy-MM-ddTHH:mm:ss */
    static String iso(String t) {
        return t.length() < 14 ? t : t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + "T"
                + t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
    }

    static String kindName(String kind) {
        return switch (kind) {
            case "dodeposit" -> "Deposit";
            case "dowithdraw", "dowithdrawtt" -> "Withdrawal";
            case "dotransfer" -> "Transfer";
            case "dofx" -> "Currency exchange";
            case "doproductdeposit" -> "Stock deposit";
            case "doproductwithdraw" -> "Stock withdrawal";
            default -> kind;
        };
    }

    // ---- price alerts (MessageManager/*PriceAlertServlet, read by app.dividend.AlertResponseParser and
    // alert.AlertManager): {resultCode, totalCount, result}. Status U = set and watched, M = changed and
    // watched (the alert list keeps these two), SS = fired (the triggered list); aid/pid/uid/stock/
    // alerttype/value/time and triggerTime (epoch millis, as the alert lists read both)/triggerValue. ----

    Answer addAlert(Req r) {
        if (data.stock(r.p("code")) == null) return Answer.json(Json.obj("resultCode", "-3", "message", "Unknown code"));
        // the add form sends each filled field as one alert: alerttype=53,52,&value=64.5,65,
        String[] types = r.p("alerttype").split(","), values = r.p("value").split(",");
        synchronized (state) {
            String aid = null;
            for (int i = 0; i < Math.min(types.length, values.length); i++) {
                Map<String, String> a = new LinkedHashMap<>();
                aid = state.next("A");
                a.put("aid", aid);
                a.put("pid", r.p("pid"));
                a.put("uid", r.p("uid"));
                a.put("stock", data.stock(r.p("code")).s("code"));
                a.put("alerttype", types[i]);
                a.put("value", values[i]);
                a.put("status", "U");
                a.put("time", String.valueOf(System.currentTimeMillis()));
                a.put("triggerTime", "");
                a.put("triggerValue", "");
                state.alerts.put(aid, a);
                check(a);
            }
            return Answer.json(Json.obj("resultCode", "0", "aid", aid));
        }
    }

    /** A watched alert fires (status SS, trigger time and value set) when the stock's field has reached it. */
    void check(Map<String, String> a) {
        Data.Row s = data.stock(a.get("stock"));
        double now = Quotes.parse(data.field(s, a.get("alerttype"))), target = Quotes.parse(a.get("value"));
        String t = a.get("alerttype");
        boolean reached = t.equals("53") ? now <= target : now >= target;
        if (reached && !data.field(s, t).isEmpty()) {
            a.put("status", "SS");
            a.put("triggerTime", String.valueOf(System.currentTimeMillis()));
            a.put("triggerValue", data.field(s, t));
        }
    }

    /** Checks the watched alerts against the prices as they are now (stocks.csv read again when it changed). */
    void checkWatched() {
        try {
            data.reloadStocks();
        } catch (java.io.IOException e) {
            // the file is being written: the prices read last stand
        }
        for (Map<String, String> a : state.alerts.values()) if (!a.get("status").equals("SS")) check(a);
    }

    Answer changeAlert(Req r) {
        synchronized (state) {
            Map<String, String> a = state.alerts.get(r.p("aid"));
            if (a == null) return Answer.json(Json.obj("resultCode", "-1"));
            a.put("alerttype", r.p("alerttype"));
            a.put("value", r.p("value"));
            a.put("status", "M");
            a.put("triggerTime", "");
            a.put("triggerValue", "");
            check(a);
            return Answer.json(Json.obj("resultCode", "0"));
        }
    }

    Answer deleteAlert(Req r) {
        synchronized (state) {
            return Answer.json(Json.obj("resultCode", state.alerts.remove(r.p("aid")) == null ? "-1" : "0"));
        }
    }

    /** The alerts of the asked uid (all when none is given), in the order set, the watched ones checked first. */
    Answer searchAlerts(Req r) {
        synchronized (state) {
            checkWatched();
            List<Object> l = new ArrayList<>();
            for (Map<String, String> a : state.alerts.values()) {
                if (r.p("uid").isEmpty() || r.p("uid").equals(a.get("uid"))) l.add(new LinkedHashMap<String, Object>(a));
            }
            // no alerts: -1, which AlertManager reads as none (a "0" answer's list is grouped and its codes named)
            if (l.isEmpty()) return Answer.json(Json.obj("resultCode", "-1"));
            return Answer.json(Json.obj("resultCode", "0", "totalCount", String.valueOf(l.size()), "result", l));
        }
    }

    // ---- watchlist portfolios, one list per (uid, pid): app.watchlist3.WatchlistManager posts to
    // HttpServer/PortfolioServer/servlet/{Add,Update,Del}PortfolioMember and PortfolioMemberList
    // uid, pid, stock[, shrHld, priceAvg, fee, date] or order (codes in their new order);
    // WatchlistPortfolioAPI posts pid, uid, stock to MessageManager/{Mobile,Delete,Search}PortfolioServlet.
    // Answer: {resultCode, totalCount, result:[{stock, shrHld, priceAvg, fee, date}]} in list order. ----

    Answer portfolio(Req r) {
        String op = r.name();
        String code = r.p("stock").isEmpty() ? r.p("code") : r.p("stock");
        synchronized (state) {
            Map<String, Map<String, String>> list = state.portfolios.computeIfAbsent(r.p("uid") + "|" + r.p("pid"),
                    k -> new LinkedHashMap<>());
            if (op.startsWith("Mobile") || op.startsWith("Add") || op.startsWith("Update")) {
                for (String c : Quotes.codes(code)) {
                    Map<String, String> row = list.computeIfAbsent(c, k -> new LinkedHashMap<>());
                    row.put("stock", c);
                    for (String k : new String[]{"shrHld", "priceAvg", "fee", "date"}) {
                        if (!r.p(k).isEmpty() || !row.containsKey(k)) row.put(k, r.p(k));
                    }
                }
                if (!r.p("order").isEmpty()) {
                    Map<String, Map<String, String>> ordered = new LinkedHashMap<>();
                    for (String c : Quotes.codes(r.p("order"))) if (list.containsKey(c)) ordered.put(c, list.get(c));
                    ordered.putAll(list);
                    list.clear();
                    list.putAll(ordered);
                }
            } else if (op.startsWith("Delete") || op.startsWith("Del")) {
                for (String c : Quotes.codes(code)) list.remove(c);
            }
            List<Object> l = new ArrayList<>();
            for (Map<String, String> row : list.values()) l.add(new LinkedHashMap<String, Object>(row));
            return Answer.json(Json.obj("resultCode", "0", "totalCount", String.valueOf(l.size()), "result", l));
        }
    }

    /** Push device registration (MobileInfoServlet: pid, token, ...; DeleteDeviceServlet: pid). */
    Answer device(Req r) {
        synchronized (state) {
            if (r.name().startsWith("Delete")) state.devices.remove(r.p("pid"));
            else state.devices.put(r.p("pid").isEmpty() ? state.next("P") : r.p("pid"), new LinkedHashMap<>(r.params));
            return Answer.json(Json.obj("resultCode", "0", "devices", state.devices.size()));
        }
    }

    /**
     * System messages (NewsFormatter.formatNotification, missing; keys of app.model.PushMessage):
     * the news of the asked language as type 205 (news), when 205 is among messageTypeID.
     */
    Answer systemMessages(Req r) {
        List<Object> l = new ArrayList<>();
        String lang = r.p("lang").equals("sc") || r.p("lang").equals("tc") ? "tc" : "en";
        if (r.p("messageTypeID").isEmpty() || List.of(r.p("messageTypeID").split("\\|")).contains("205")) {
            for (Data.Row n : data.news) {
                if (!n.s("lang").equals(lang)) continue;
                String t = n.s("time");
                l.add(Json.obj("typeId", "205", "msg", n.s("headline"), "date", t.substring(0, 4) + "-" + t.substring(4, 6) + "-"
                        + t.substring(6, 8) + " " + t.substring(8, 10) + ":" + t.substring(10, 12), "refid", n.s("id"), "lang", n.s("lang")));
            }
        }
        return Answer.json(Json.obj("resultCode", "0", "totalCount", String.valueOf(l.size()), "result", l));
    }

    /** App-update download pages: the version the server offers (a plain page). */
    Answer appUpdate(Req r) {
        return Answer.html("<html><body><p>Latest version for " + r.name() + " (check: "
                + data.setting("version.check", "ok") + ", trade date "
                + data.tradeDate().format(DateTimeFormatter.ISO_DATE) + ")</p></body></html>");
    }
}
