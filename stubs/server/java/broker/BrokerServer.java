// Stand-in for the broker server, which cannot be had here. It answers every call of the app's
// OHService with the reply shapes the app's parsers read (the request and reply formats are read off the app).
//
// Use: BrokerServer s = BrokerServer.start(); ... s.stop();
//  - HTTPS on iphone.broker.example:443 (/m, /j, /quoteLookup) and HTTP on research.example:80
//    (/omnichart/ChartApi/Chart/), at the address that the hosts file (stubs/hosts: 127.0.0.1)
//    gives each name.
//    Ports: -Dbroker.httpsPort, -Dbroker.httpPort.
//  - State is loaded fresh from the data file on every start: stubs/server/data.txt relative to
//    user.dir, or -Dbroker.data=PATH.
//  - Key store: stubs/server/keystore.jks (or -Dbroker.keystore=PATH), password "brokerstub"
//    (KEYSTORE_PASSWORD). The app's JVM needs
//      -Djdk.net.hosts.file=stubs/hosts
//      -Djavax.net.ssl.trustStore=stubs/server/keystore.jks -Djavax.net.ssl.trustStorePassword=brokerstub
//  - -Dbroker.log=true prints each request and reply; -Dbroker.sessionMinutes=N sets the idle
//    session timeout (default 30); -Dbroker.alerts=false holds back the data file's alerts.
package broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class BrokerServer {
    public static final String KEYSTORE_PASSWORD = "brokerstub";

    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Book book;
    private static final boolean LOG = Boolean.getBoolean("broker.log");
    private static final boolean ALERTS = !"false".equals(System.getProperty("broker.alerts"));

    private BrokerServer(Book book, HttpsServer https, HttpServer http, ExecutorService pool) {
        this.book = book; this.https = https; this.http = http; this.pool = pool;
    }

    /** Binds both ports, loads a fresh state from the data file and starts serving. */
    public static BrokerServer start() throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        Path root = Paths.get(System.getProperty("user.dir"));
        Book book = new Book(root.resolve(System.getProperty("broker.data", "stubs/server/data.txt")));
        SSLContext ssl;
        try (InputStream in = Files.newInputStream(root.resolve(System.getProperty("broker.keystore", "stubs/server/keystore.jks")))) {
            char[] pw = System.getProperty("broker.keystorePassword", KEYSTORE_PASSWORD).toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("key store: " + e, e);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("iphone.broker.example"), Integer.getInteger("broker.httpsPort", 443)), 64);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("research.example"), Integer.getInteger("broker.httpPort", 80)), 64);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        ExecutorService pool = Executors.newFixedThreadPool(12, r -> {
            Thread t = new Thread(r, "broker-stand-in");
            t.setDaemon(true);
            return t;
        });
        BrokerServer s = new BrokerServer(book, https, http, pool);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/m", s::api);
        https.createContext("/j", s::api);
        https.createContext("/quoteLookup", s::lookup);
        http.createContext("/omnichart/ChartApi/Chart", s::chart);
        https.setExecutor(pool);
        http.setExecutor(pool);
        https.start();
        http.start();
        return s;
    }

    /** Frees both ports at once. */
    public void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("broker stand-in listening on 127.0.0.1:443 and :80");
        Thread.currentThread().join();
    }

    // ---- HTTP ---------------------------------------------------------------------------------

    /** An E3 call (no error shape in the app) that must fail: answered with this HTTP status. */
    static final class Status extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Status(int code, String msg) { super(msg); this.code = code; }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private void api(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim(), reply;
        int code = 200;
        try {
            synchronized (book) {
                reply = body.startsWith("<") ? xml(body) : body.startsWith("{") ? json(body) : null;
            }
            if (reply == null) { code = 400; reply = "neither XML nor JSON"; }
        } catch (Status e) {
            code = e.code; reply = e.getMessage();
        } catch (Exception e) {
            code = 400; reply = "bad request: " + e;
        }
        if (LOG) System.err.println("[broker] " + ex.getRequestURI() + " " + body + "\n  -> " + code + " " + reply);
        send(ex, code, reply.startsWith("<") ? "application/xml;charset=UTF-8" : "application/json;charset=UTF-8",
                reply.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq), v = eq < 0 ? "" : p.substring(eq + 1);
            try { v = URLDecoder.decode(v, StandardCharsets.UTF_8); } catch (IllegalArgumentException ignored) { /* keep raw */ }
            q.put(k, v);
        }
        return q;
    }

    /** Company lookup: always a top-level array of flat objects (anything else hangs the app). */
    private void lookup(HttpExchange ex) throws IOException {
        String q = query(ex).getOrDefault("query", "").trim().toUpperCase();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Market.Sym s : book.mkt.syms.values()) {
            double score = q.isEmpty() ? 0 : s.sym.equals(q) ? 1 : s.sym.startsWith(q) ? 0.9
                    : s.name.toUpperCase().startsWith(q) ? 0.7 : s.name.toUpperCase().contains(q) ? 0.5 : 0;
            if (score > 0) hits.add(Json.obj("symbol", s.sym, "company", esc(s.name), "score", score));
        }
        hits.sort(Comparator.comparing((Map<String, Object> m) -> -(Double) m.get("score")).thenComparing(m -> (String) m.get("symbol")));
        String reply = Json.write(hits);
        if (LOG) System.err.println("[broker] " + ex.getRequestURI() + "\n  -> " + reply);
        send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The chart PNG. Sent as application/octet-stream: the app casts URL.getContent() to an
     * InputStream, and a desktop JVM (Robolectric) turns image/* replies into an ImageProducer.
     */
    private void chart(HttpExchange ex) throws IOException {
        byte[] png;
        try {
            png = book.mkt.chart(query(ex));
        } catch (RuntimeException e) {
            png = null;
        }
        if (LOG) System.err.println("[broker] " + ex.getRequestURI() + " -> " + (png == null ? "404" : png.length + " bytes"));
        if (png == null) send(ex, 404, "text/plain", "unknown symbol".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "application/octet-stream", png);
    }

    // ---- XML requests -------------------------------------------------------------------------

    static String esc(Object v) {
        return String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Appends <k>v</k> for each pair; doubles as plain decimals. */
    static void el(StringBuilder b, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            b.append('<').append(kv[i]).append('>')
                    .append(v instanceof Double ? Json.n((Double) v) : esc(v))
                    .append("</").append(kv[i]).append('>');
        }
    }

    static String t(Element e, String name) {
        NodeList l = e == null ? null : e.getElementsByTagName(name);
        return l == null || l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    static List<Element> children(Element e, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) out.add((Element) n);
        return out;
    }

    private String xml(String body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.ISO_8859_1))).getDocumentElement();
        boolean batch = root.getTagName().equals("EZList");
        List<Element> msgs = batch ? children(root, "EZMessage") : List.of(root);
        String first = msgs.isEmpty() ? "" : msgs.get(0).getAttribute("action");
        StringBuilder out = new StringBuilder();
        try {
            for (Element m : msgs) {
                String action = m.getAttribute("action");
                List<Element> data = children(m, "data");
                String part = xmlAction(action, data.isEmpty() ? null : data.get(0));
                if (part.startsWith("{")) return part; // view.series answers in JSON
                out.append("<EZMessage action='").append(action).append("'>").append(part).append("</EZMessage>");
            }
            String token = msgs.isEmpty() ? null : t(msgs.get(0), "authToken");
            Book.Session s = token == null ? null : book.sessions.get(token);
            // Pending alerts go once, in the session's next XML reply after the login's own account.info.
            if (ALERTS && s != null && !s.user.alerts.isEmpty() && !first.equals("account.info")) {
                StringBuilder a = new StringBuilder();
                for (String text : s.user.alerts) el(a, "alert", text);
                s.user.alerts.clear();
                out.insert(out.length() - "</EZMessage>".length(), a);
            }
        } catch (Book.Fail e) {
            if (first.equals("view.series")) return jsonError(e);
            out.setLength(0);
            out.append("<EZMessage action='").append(first).append("'><errors>").append(esc(e.getMessage())).append("</errors></EZMessage>");
        }
        return batch ? "<EZList>" + out + "</EZList>" : out.toString();
    }

    /** The body of one reply EZMessage (or, for view.series, a whole JSON reply). */
    private String xmlAction(String action, Element d) {
        StringBuilder b = new StringBuilder();
        String token = t(d, "authToken");
        switch (action) {
            case "auth.login": {
                String session = book.login(t(d, "userName"), t(d, "password"));
                Book.User u = book.user(session);
                String agree = u.agreed ? "true" : "false";
                b.append("<data>");
                el(b, "authToken", session, "firstName", u.first, "lastName", u.last, "delayedQuotes", false);
                for (String x : new String[] {"nyse", "nasdaq", "opera"}) b.append('<').append(x).append(" agree=\"").append(agree).append("\"/>");
                return b.append("</data>").toString();
            }
            case "auth.logout":
                if (token != null) book.sessions.remove(token);
                return "<data/>";
            case "account.info": {
                Book.User u = book.user(token);
                b.append("<data>");
                for (Book.Acct a : u.accts)
                    el(b, "account", a.id, "accountId", a.id, "accountName", a.name, "accountType", a.type,
                            "accountMode", a.margin() ? "margin" : "cash", "accountDesc", a.name + " (" + a.type + ")",
                            "firstName", u.first, "lastName", u.last, "defaultSymbol", "QQQ", "delayedQuotes", false,
                            "currentCommissionSchedule", "Standard", "nextCommissionSchedule", "Standard",
                            "canChangeCommissionSchedule", true, "funded", true, "isVirtual", false,
                            "professional", false, "isExchangeDelayed", false, "riskMaxDollarsPerOrder", 250000.0);
                return b.append("</data>").toString();
            }
            case "auth.keepAlive":
                book.user(token);
                return "<data/>";
            default:
                break;
        }
        Book.User u = book.user(token);
        Book.Acct a = book.acct(u, t(d, "account"));
        Market mkt = book.mkt;
        switch (action) {
            case "view.quote":
            case "account.symbol.netDelta":
            case "account.symbol.positions": {
                Market.Sym s = mkt.sym(t(d, "symbol"));
                if (s == null) throw new Book.Fail("order.symbol", "Symbol not found");
                if (action.equals("view.quote")) return "<data>" + mkt.quoteXml(s, a.id) + "</data>";
                double delta = 0, value = 0;
                b.append("<data>");
                for (Book.Pos p : a.pos.values()) {
                    Market.Inst i = mkt.inst(p.key);
                    if (i == null || i.u != s) continue;
                    delta += p.qty * i.delta * i.mult;
                    value += p.qty * i.mark * i.mult;
                    String tag = i.option() ? "o" : "s";
                    b.append('<').append(tag).append('>');
                    el(b, "sh", p.key, "p", (long) p.qty);
                    b.append("</").append(tag).append('>');
                }
                if (action.equals("account.symbol.positions")) return b.append("</data>").toString();
                return "<data>" + "<netDelta>" + Json.n(Market.r2(delta)) + "</netDelta><positionValue>" + Json.n(Market.r2(value)) + "</positionValue></data>";
            }
            case "account.cash": {
                double[] c = book.cash(a);
                b.append("<data>");
                el(b, "accountId", a.id, "cashBalance", Market.r2(c[0]), "portfolioValue", Market.r2(c[1]),
                        "accountValue", Market.r2(c[2]), "marginEquity", Market.r2(c[2]),
                        "accountValueDailyChange", Market.r2(c[3]), "pendingOrders", Market.r2(c[4]),
                        "stockBuyingPower", Market.r2(c[5]), "optionBuyingPower", Market.r2(c[6]),
                        "availableToTrade", Market.r2(c[5]), "availableToWithdraw", Market.r2(c[6]),
                        "dayTradingBuyPower", Market.r2(a.margin() ? 2 * c[5] : 0),
                        "accountValueMonthToDate", Market.r2(c[2] - a.monthStart),
                        "accountValueYearToDate", Market.r2(c[2] - a.yearStart));
                return b.append("</data>").toString();
            }
            case "account-commission-schedule-find": {
                Market.Sym s = mkt.sym(t(d, "underlying"));
                b.append("<data>");
                el(b, "activeCommissionSchedule", "Standard", "currentCommissionSchedule", "Standard",
                        "nextCommissionSchedule", "Standard", "canChangeCommissionSchedule", true,
                        "chargeIndexFee", false, "chargePennyStockFee", s != null && s.last < 5);
                return b.append("</data>").toString();
            }
            case "view.series": {
                Market.Sym s = mkt.sym(t(d, "symbol"));
                if (s == null) throw new Book.Fail("order.symbol", "Symbol not found");
                List<Object> list = new ArrayList<>();
                for (Market.Series x : mkt.allSeries(s))
                    list.add(Json.obj("series", x.name, "expDate", x.exp.toString(), "expDay", x.exp.getDayOfMonth(),
                            "expMonth", x.exp.getMonthValue(), "expYear", x.exp.getYear()));
                return Json.write(Json.obj("EZMessage", Json.obj("action", action, "data", Json.obj("symbol", s.sym, "list", list))));
            }
            case "security.definition": {
                String def = mkt.definitionXml(t(d, "securityKey"));
                if (def == null) throw new Book.Fail("order.symbol", "Security not found: " + t(d, "securityKey"));
                return def;
            }
            case "account.positions": {
                if (a.pos.isEmpty()) return ""; // no <data>: an empty one would read as one blank position
                b.append("<data>");
                for (Book.Pos p : a.pos.values()) {
                    Market.Inst i = mkt.inst(p.key);
                    if (i == null) continue;
                    double val = p.qty * i.mark * i.mult, day = p.qty * (i.mark - i.prevMark) * i.mult;
                    el(b, "securityKey", p.key, "accountId", a.id, "underlying", i.u.sym, "stock", i.u.last,
                            "description", i.desc, "qty", (long) p.qty, "multiplier", (long) i.mult, "spc", (long) i.mult,
                            "price", i.mark, "bid", i.bid, "ask", i.ask, "mktVal", Market.r2(val),
                            "costBasis", Market.r2(p.cost), "defaultCostBasis", Market.r2(p.cost),
                            "shareCostBasis", Market.r2(p.cost / (p.qty * i.mult)), "gain", Market.r2(val - p.cost),
                            "dailyChange", Market.r2(day), "posValChange", Market.r2(day), "isCustomCostBasis", false,
                            "positionNewToday", System.currentTimeMillis() - p.opened < 86400000L,
                            "canExercise", i.option() && p.qty > 0, "timeStamp", p.opened, "sortHint", i.u.sym + (i.option() ? "2" : "1"));
                    if (i.option()) el(b, "strikeString", Json.n(i.strike), "expString", Market.SERIES.format(i.ser.exp));
                }
                return b.append("</data>").toString();
            }
            case "watchlist.list":
                if (u.lists.isEmpty()) return "";
                b.append("<data>");
                for (Book.WList w : u.lists) el(b, "id", w.id, "name", w.name, "numWatchItems", w.syms.size());
                return b.append("</data>").toString();
            case "watchlist.save": {
                Book.WList w;
                if (t(d, "id") == null) {
                    w = book.createList(u, t(d, "name"));
                } else {
                    w = book.list(u, t(d, "id"));
                    List<String> add = new ArrayList<>(), remove = new ArrayList<>();
                    List<Element> items = new ArrayList<>();
                    NodeList nl = d.getElementsByTagName("watchItems");
                    for (int i = 0; i < nl.getLength(); i++) items.add((Element) nl.item(i));
                    boolean adding = "true".equals(t(d, "addItems")), removing = "true".equals(t(d, "removeItems"));
                    for (int i = 0; i < items.size(); i++) { // the app writes the added item first
                        String key = t(items.get(i), "securityKey");
                        if (key != null && adding && i == 0) add.add(key);
                        else if (key != null && removing) remove.add(key);
                    }
                    book.editList(w, add, remove);
                }
                b.append("<data>");
                el(b, "id", w.id, "name", w.name, "numWatchItems", w.syms.size());
                return b.append("</data>").toString();
            }
            case "watchlist.delete": {
                Book.WList w = book.list(u, t(d, "id"));
                u.lists.remove(w);
                b.append("<data>");
                el(b, "id", w.id);
                return b.append("</data>").toString();
            }
            case "watchlist.watch": {
                Book.WList w = book.list(u, t(d, "id"));
                b.append("<data>");
                el(b, "id", w.id, "name", w.name, "numWatchItems", w.syms.size());
                for (int i = 0; i < w.syms.size(); i++) {
                    Market.Sym s = mkt.sym(w.syms.get(i));
                    double chg = Market.r2(s.last - s.prev);
                    el(b, "id", w.items.get(i)[0], "index", i, "securityKey", s.sym + ":::S", "symbol", s.sym,
                            "companyName", s.name, "last", s.last, "change", chg, "changePercent", Market.r2(chg * 100 / s.prev),
                            "bid", Market.bid(s), "ask", Market.ask(s), "volume", s.volume);
                }
                return b.append("</data>").toString();
            }
            default:
                throw new Book.Fail("error", "Unknown action " + action);
        }
    }

    // ---- JSON requests ------------------------------------------------------------------------

    /** The error shape the app's raw check reads: "errors": then an object, no space. */
    static String jsonError(Book.Fail f) {
        return Json.write(Json.obj("errors", Json.obj(f.key, f.getMessage())));
    }

    private String json(String body) throws Status {
        Object root = Json.parse(body), msg = Json.get(root, "EZMessage"), data = Json.get(msg, "data");
        boolean batch = Json.get(root, "EZList") instanceof List;
        String action = batch ? "order.details" : Json.str(msg, "action");
        try {
            if ("view.chain".equals(action)) {
                try {
                    book.acct(book.user(Json.str(data, "authToken")), Json.str(data, "account"));
                } catch (Book.Fail e) {
                    throw new Status(e.getMessage().equals("denied") ? 401 : 403, e.getMessage());
                }
                Object ids = Json.get(data, "id");
                Set<String> idSet = null;
                if (ids instanceof List) {
                    idSet = new HashSet<>();
                    for (Object o : (List<?>) ids) idSet.add(String.valueOf(o));
                }
                return book.mkt.chainJson(Json.str(data, "symbol"), idSet, (int) Json.num(data, "ntm"),
                        "true".equals(Json.str(data, "weeklies")), "true".equals(Json.str(data, "quarterlies")),
                        "true".equals(Json.str(data, "nonstandard")), "true".equals(Json.str(data, "greeks")));
            }
            if (batch) return details((List<?>) Json.get(root, "EZList"));
            Book.User u = book.user(Json.str(data, "authToken"));
            switch (String.valueOf(action)) {
                case "master.account.orders": {
                    Book.Acct a = book.acct(u, Json.str(data, "account_id"));
                    Object mo = Json.get(data, "master_order");
                    String ts = Json.str(mo, "timestamp"), now = a.id + "." + a.rev;
                    int page = Math.max(0, (int) Json.num(mo, "page"));
                    boolean created = String.valueOf(Json.str(mo, "sort_key")).contains("created");
                    List<Book.Order> all = new ArrayList<>(a.orders);
                    all.sort(Comparator.comparing((Book.Order o) -> -(created ? o.created : o.updated)).thenComparing(o -> -o.id));
                    List<Object> recs = new ArrayList<>();
                    for (int i = page * 50; i < Math.min(all.size(), page * 50 + 50); i++) recs.add(Book.record(all.get(i)));
                    return Json.write(Json.obj("EZMessage", Json.obj("action", action, "data", Json.obj(
                            "timestamp", now, "updated_records", ts != null && !ts.isEmpty() && !ts.equals(now),
                            "total_records", all.size(), "page", page, "page_size", 50, "records", recs))));
                }
                case "order.create.json":
                case "order.modify.json": {
                    Book.Acct a = book.acct(u, Json.str(data, "account"));
                    Object ord = Json.get(data, "order");
                    long id = book.place(a, ord, action.equals("order.create.json") ? 0 : (long) Json.num(ord, "order_id"));
                    Book.Order o = book.find(a, String.valueOf(id));
                    return Json.write(Json.obj("EZMessage", Json.obj("action", action, "data",
                            Json.obj("id", String.valueOf(id), "newId", String.valueOf(id), "status", o.status))));
                }
                case "account.margin.json": {
                    Book.Acct a = book.acct(u, Json.str(data, "account"));
                    Object ord = Json.get(data, "order");
                    Book.Order old = "true".equals(Json.str(ord, "modify_order")) ? book.find(a, Json.n(Json.num(ord, "order_id"))) : null;
                    Book.Order o = book.draft(a, ord, old);
                    double[] c = book.cash(a);
                    double free = a.cash - book.pending(a, old) - o.cost - o.fee;
                    boolean directed = o.dest != null && !o.dest.equals("BEST");
                    return Json.write(Json.obj("EZMessage", Json.obj("action", action, "data", Json.obj(
                            "accountId", a.id, "m_order_id", 1, "marginChange", Market.r2(-(o.cost + o.fee)),
                            "stockBuyingPower", Market.r2(a.margin() ? 2 * free : free), "optionBuyingPower", Market.r2(free),
                            "orgSma", Market.r2(c[5]), "commission", o.fee, "DIRECTED_ORDER", directed ? 1.0 : 0.0,
                            "PENNY_STOCK", 0.0, "INDEX", 0.0, "OCC", 0.0, "SEC", 0.0, "TAF", 0.0, "CBOE", 0.0,
                            "suitable", true, "patternDayTrader", false))));
                }
                case "order.cancel.json": {
                    Book.Acct a = book.acct(u, Json.str(data, "account"));
                    book.cancel(a, Json.str(data, "order_id"));
                    return Json.write(Json.obj("EZMessage", Json.obj("action", action, "data",
                            Json.obj("order_id", Json.str(data, "order_id"), "status", "canceled"))));
                }
                default:
                    throw new Book.Fail("error", "Unknown action " + action);
            }
        } catch (Book.Fail e) {
            return jsonError(e);
        }
    }

    /** order.details + order.history: the order with its legs, then its events. */
    private String details(List<?> msgs) {
        List<Object> out = new ArrayList<>();
        for (Object m : msgs) {
            Object data = Json.get(m, "EZMessage", "data");
            String action = Json.str(m, "EZMessage", "action");
            Book.Acct a = book.acct(book.user(Json.str(data, "authToken")), Json.str(data, "account_id"));
            if ("order.details".equals(action)) {
                Book.Order o = book.find(a, Json.str(data, "order_details", "master_order_id"));
                Map<String, Object> rec = Book.record(o);
                List<Object> legs = new ArrayList<>();
                for (int i = 0; i < o.legs.size(); i++) {
                    Book.Leg l = o.legs.get(i);
                    legs.add(Json.obj("index", i, "master_order_id", o.id, "security_type", l.type, "side", l.side,
                            "transaction", Book.txn(l), "position_type", l.posType, "key", l.key, "leg_description", l.desc,
                            "quantity", l.qty, "quantity_filled", l.filled, "price_filled", l.fillPrice,
                            "multiplier", (int) l.mult, "order_type", o.priceType, "last_updated", Book.date(o.updated)));
                }
                rec.put("legs", legs);
                out.add(Json.obj("EZMessage", Json.obj("action", action, "data", rec)));
            } else {
                Book.Order o = book.find(a, Json.str(data, "order_history", "master_order_id"));
                List<Object> evs = new ArrayList<>();
                for (int i = o.events.size() - 1; i >= 0; i--) {
                    Book.Ev e = o.events.get(i);
                    evs.add(Json.obj("master_order_id", o.id, "underlying_stock_symbol", o.sym, "description", e.desc,
                            "event", e.event, "transaction", e.txn, "quantity", e.qty, "price", e.price,
                            "activity_date", Book.date(e.t), "timestamp", Book.date(e.t)));
                }
                out.add(Json.obj("EZMessage", Json.obj("action", action, "data", Json.obj("order_history", evs))));
            }
        }
        return Json.write(Json.obj("EZList", out));
    }
}
