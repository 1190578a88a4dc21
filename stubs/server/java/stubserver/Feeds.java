/*
 * Stand-in server: the broker's two TCP push feeds.
 *
 * Quote feed (streaming IP, plain socket, ports 443 and 80): the app sends text lines
 * "-1,<command>,<seq>,..." (app.streaming.tcp.TcpSender): login "-1,8,<seq>,1,<token>",
 * add-quote "-1,<cmd>,<seq>,2,<code|code>,<fid|fid>", remove "-1,<cmd>,<seq>,3,<codes>,<fids>",
 * sort "-1,<reqID>,<seq>,<commandType>,column,category,sortType,offset,count,flagA,filters,flagC".
 * The feed answers frames "<bodyLen>,<msgCode>,<seq>\n" + body (app.streaming.tcp.TcpReceiver;
 * app.protocol.MessageDispatcher routes by the second field as it stands, so a third field must
 * follow it): msgCode 8 login answer (body "0" success, "1" failure), 0 heartbeat (body: epoch
 * millis), 1 quotes (body: the quote-page record
 * block) and sort answers (body: "<seq>\n<code,code,...>", screen.ScreenRefresher).
 *
 * Pre-IPO feed (port 18002): frames of a 4-byte little-endian length + ASCII body both ways
 * (app.tcp.TcpClient); commands LOGIN=<token>, REGISTER=<code>, UNREGISTER=<code>; pushes
 * "PRE-IPO:<code>\t<fid>=<value>\t..." (tabs become line breaks in the app).
 */
package stubserver;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Feeds implements Closeable {
    private final Data data;
    private final State state;
    private final Quotes quotes;
    private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "stub-feed-timer");
        t.setDaemon(true);
        return t;
    });
    final List<String> log = new CopyOnWriteArrayList<>();

    /** One connected app: its socket, kind and subscriptions (code -> field ids). */
    private final class Client {
        final Socket socket;
        final boolean preIpo;
        final Map<String, Set<String>> subs = new LinkedHashMap<>();
        boolean loggedIn;

        Client(Socket socket, boolean preIpo) {
            this.socket = socket;
            this.preIpo = preIpo;
        }

        synchronized void send(byte[] frame) {
            try {
                OutputStream o = socket.getOutputStream();
                o.write(frame);
                o.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    Feeds(Data data, State state, Quotes quotes) {
        this.data = data;
        this.state = state;
        this.quotes = quotes;
    }

    void start(String feedHost, List<Integer> feedPorts, String preIpoHost, int preIpoPort) throws IOException {
        for (int port : feedPorts) listen(feedHost, port, false);
        if (preIpoPort > 0) listen(preIpoHost, preIpoPort, true);
        long push = data.settingInt("feed.push.ms", 3000), beat = data.settingInt("feed.heartbeat.ms", 10000);
        timer.scheduleAtFixedRate(this::pushAll, push, push, TimeUnit.MILLISECONDS);
        timer.scheduleAtFixedRate(this::heartbeat, beat, beat, TimeUnit.MILLISECONDS);
    }

    private void listen(String host, int port, boolean preIpo) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        servers.add(ss);
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Client c = new Client(ss.accept(), preIpo);
                    clients.add(c);
                    Thread reader = new Thread(() -> serve(c), "stub-feed-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-feed-" + port);
        t.setDaemon(true);
        t.start();
    }

    private void serve(Client c) {
        try {
            if (c.preIpo) {
                DataInputStream in = new DataInputStream(c.socket.getInputStream());
                byte[] len = new byte[4];
                while (true) {
                    in.readFully(len);
                    byte[] body = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                    in.readFully(body);
                    preIpoCommand(c, new String(body, StandardCharsets.US_ASCII).trim());
                }
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String line;
            while ((line = in.readLine()) != null) quoteCommand(c, line.trim());
        } catch (IOException e) {
            // the app went away
        } finally {
            c.close();
        }
    }

    void quoteCommand(Client c, String line) {
        if (line.isEmpty()) return;
        log.add(line);
        String[] f = line.split(",", -1);
        if (f.length < 3) return;
        String cmd = f[1];
        if (cmd.equals("8")) {
            String token = f[f.length - 1].trim();
            synchronized (state) {
                c.loggedIn = !token.isEmpty() && state.tokens.containsKey(token);
            }
            // the login answer is message 8 with "0" (success) or "1" (failure) as its first body line
            // (login3.DuplicateLoginController, which StreamConnection waits on)
            c.send(frame("8," + f[2], c.loggedIn ? "0" : "1"));
            if (c.loggedIn) c.send(heartbeatFrame());
            else c.close();
            return;
        }
        if (!c.loggedIn) return;
        if (f.length >= 12) {
            sortCommand(c, f);
            return;
        }
        if (f.length < 6) return;
        List<String> codes = List.of(f[4].split("\\|")), fids = List.of(f[5].split("\\|"));
        synchronized (c) {
            for (String code : codes) {
                if (f[3].equals("3")) {
                    Set<String> s = c.subs.get(code);
                    if (s != null) {
                        fids.forEach(s::remove);
                        if (s.isEmpty()) c.subs.remove(code);
                    }
                } else {
                    c.subs.computeIfAbsent(code, k -> new LinkedHashSet<>()).addAll(fids);
                }
            }
        }
        if (!f[3].equals("3")) push(c, codes, f[2]);
    }

    /**
     * Sort subscription: the codes of the list sorted by column, in a msgCode-1 frame "<seq>\n<codes>". The list is
     * named as commonSort.php names it: the line's command type is its reqID and the market field its category (the
     * app's TcpSender fills them so: HK rankings "-1,6,<seq>,2,36,1,D,0,20,,36>0,"), with flagB as its filters.
     */
    private void sortCommand(Client c, String[] f) {
        Http.Req req = new Http.Req("GET", "US".equalsIgnoreCase(f[5]) ? "/us/examplebroker/commonSort.php" : "/content/examplefirm/commonSort.php",
                "", "reqID=" + f[1] + "&category=" + f[5] + "&sortFieldID=" + f[4] + "&sort=" + f[6] + "&from=" + f[7] + "&size=" + f[8]
                + "&filters=" + java.net.URLEncoder.encode(f[10], StandardCharsets.UTF_8), "");
        String[] lines = new String(quotes.sorted(req).bytes(), StandardCharsets.UTF_8).split("\n");
        String codes = lines[lines.length - 1];
        // industries (categories 7, 10, 12) come as a record block, header "1" and one row an industry: its codes lead the rows
        if (List.of("7", "10", "12").contains(f[5])) codes = String.join(",", java.util.Arrays.asList(lines).subList(3, lines.length));
        String body = f[2] + "\n" + codes;
        c.send(frame("1," + f[2], body));
    }

    private void push(Client c, List<String> codes, String seq) {
        Map<String, Set<String>> subs;
        synchronized (c) {
            subs = new LinkedHashMap<>();
            for (String code : codes) if (c.subs.containsKey(code)) subs.put(code, new LinkedHashSet<>(c.subs.get(code)));
        }
        for (Map.Entry<String, Set<String>> e : subs.entrySet()) {
            Data.Row s = data.stock(e.getKey());
            Data.Row contract = quotes.futures().contracts.get(e.getKey());
            Map<String, String> industry = s == null && contract == null ? quotes.hkIndustry(e.getKey()) : null;
            if (s == null && contract == null && industry == null) continue;
            List<String> fids = new ArrayList<>(e.getValue());
            fids.remove("1");
            if (fids.isEmpty()) continue; // a lone "1" line would read as a sort answer
            fids.sort(Comparator.naturalOrder());
            List<String> rows = s != null ? new ArrayList<>(quotes.rows(List.of(s), fids))
                    : industry != null ? industryRows(industry, fids) : quotes.futures().feedRows(contract, fids);
            // the record carries the code as it was subscribed ("700", not "00700"): the app matches it to its request
            String row = rows.get(1);
            rows.set(1, e.getKey() + row.substring(row.indexOf(',')));
            c.send(frame("1," + seq, String.join("\n", rows)));
        }
    }

    /** An industry's record block: header "1,<fid>…" and its row (ids it has no value for are empty cells). */
    private static List<String> industryRows(Map<String, String> industry, List<String> fids) {
        List<String> cells = new ArrayList<>(List.of(industry.get("1")));
        for (String f : fids) cells.add(Data.cell(industry.getOrDefault(f, "")));
        return new ArrayList<>(List.of("1," + String.join(",", fids), String.join(",", cells)));
    }

    private void pushAll() {
        try {
            data.reloadStocks();
        } catch (IOException e) {
            // the file is being written: read at the next push
        }
        for (Client c : clients) {
            if (c.preIpo) {
                List<String> codes;
                synchronized (c) {
                    codes = new ArrayList<>(c.subs.keySet());
                }
                for (String code : codes) preIpoQuote(c, code);
            } else if (c.loggedIn) {
                List<String> codes;
                synchronized (c) {
                    codes = new ArrayList<>(c.subs.keySet());
                }
                push(c, codes, "0");
            }
        }
    }

    private void heartbeat() {
        for (Client c : clients) {
            if (!c.preIpo && c.loggedIn) c.send(heartbeatFrame());
        }
    }

    private byte[] heartbeatFrame() {
        return frame("0,0", String.valueOf(System.currentTimeMillis()));
    }

    /** "<bodyLen>,<msgCode>,<seq>\n" followed by the UTF-8 body. */
    static byte[] frame(String headerRest, String body) {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        byte[] h = (b.length + "," + headerRest + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[h.length + b.length];
        System.arraycopy(h, 0, out, 0, h.length);
        System.arraycopy(b, 0, out, h.length, b.length);
        return out;
    }

    void preIpoCommand(Client c, String cmd) {
        log.add(cmd);
        int i = cmd.indexOf('=');
        String name = i < 0 ? cmd : cmd.substring(0, i), value = i < 0 ? "" : cmd.substring(i + 1).trim();
        switch (name) {
            case "LOGIN" -> c.loggedIn = !value.isEmpty();
            case "REGISTER" -> {
                // served without LOGIN: the app (tcp.ConnectionManager) sends LOGIN only once its read loop has ended
                synchronized (c) {
                    c.subs.put(value, new LinkedHashSet<>());
                }
                preIpoQuote(c, value);
            }
            case "UNREGISTER" -> {
                synchronized (c) {
                    c.subs.remove(value);
                }
            }
            default -> {
                // unknown command: ignored
            }
        }
    }

    /**
     * PRE-IPO quote: 1 nominal, 3 offer price, 4 open, 5 high, 6 low, 7 volume, 8 turnover, 9 lot. A product of the
     * CCOG master ("SH-A:600100", the A-share ticket's stream) is quoted from stocks.csv: 1 nominal, 3 previous close,
     * 5 high, 6 low, 7 volume, 8 turnover, 11 bid, 12 ask.
     */
    private void preIpoQuote(Client c, String code) {
        String key = code.replaceFirst("^PRE-IPO:", "");
        Data.Row p = data.preIpo.get(key);
        if (p == null && key.matches("\\d+")) p = data.preIpo.get(String.format("%05d", Integer.parseInt(key)));
        Data.Row s = p == null && key.contains(":") ? data.stock(key.substring(key.indexOf(':') + 1)) : null;
        if (p == null && s == null) return;
        String body = p == null ? key + "\t1=" + s.s("last") + "\t3=" + s.s("prev_close") + "\t5=" + s.s("high") + "\t6=" + s.s("low")
                + "\t7=" + s.s("volume") + "\t8=" + s.s("turnover") + "\t11=" + s.s("bid") + "\t12=" + s.s("ask")
                : "PRE-IPO:" + p.s("code") + "\t1=" + p.s("last") + "\t3=" + p.s("offer_price") + "\t4=" + p.s("open")
                + "\t5=" + p.s("high") + "\t6=" + p.s("low") + "\t7=" + p.s("volume") + "\t8=" + p.s("turnover") + "\t9=" + p.s("lot");
        byte[] b = body.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer buf = ByteBuffer.allocate(4 + b.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(b.length).put(b);
        c.send(buf.array());
    }

    @Override
    public void close() {
        timer.shutdownNow();
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (Client c : clients) c.close();
    }
}
