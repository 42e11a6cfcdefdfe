// Stand-in for the broker server, which cannot be had here: the account side of the broker
// stand-in (users, sessions, accounts, positions, orders, watch lists), loaded from the data file.
package broker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Book {
    /** An application error: key is the JSON error key the app looks for (JsonParser.ERROR_KEYS). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String key;
        Fail(String key, String msg) { super(msg, null, false, false); this.key = key; }
    }

    static Fail denied() { return new Fail("error", "denied"); }

    static final class User {
        String login, pass, first, last; boolean agreed; int fails;
        final List<Acct> accts = new ArrayList<>();
        final List<WList> lists = new ArrayList<>();
        final List<String> alerts = new ArrayList<>(); // server alerts not yet sent
    }

    static final class Acct {
        long id; String name, type; User user; double cash, monthStart, yearStart; int rev;
        final Map<String, Pos> pos = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        boolean margin() { return type.equals("margin"); }
    }

    static final class Pos { String key; double qty, cost; long opened; }

    static final class Leg { String key, side, posType, desc, type; int qty, filled; double mult, fillPrice; }

    static final class Ev { long t; String event, desc, txn; int qty; double price; }

    static final class Order {
        long id, orderId, root, created, updated; Acct acct;
        String sym, priceType, tif, dest, status = "open", reason = "";
        double price, stop, cost, fee, priceFilled; boolean aon; int qty, filled;
        List<Leg> legs = new ArrayList<>();
        final List<Ev> events = new ArrayList<>();
    }

    static final class WList { long id; String name; final List<long[]> items = new ArrayList<>(); final List<String> syms = new ArrayList<>(); }

    static final class Session { User user; volatile long seen; }

    static final List<String> PRICE_TYPES = Arrays.asList("market", "limit", "stop", "stop_limit");
    static final Map<String, String> TIFS = new LinkedHashMap<>();
    static {
        TIFS.put("day", "Day"); TIFS.put("good_till_cancel", "Good 'til Canceled");
        TIFS.put("immediate_or_cancel", "Immediate or Cancel"); TIFS.put("fill_or_kill", "Fill or Kill");
        TIFS.put("at_the_opening", "At the Opening"); TIFS.put("at_the_close", "At the Close");
    }

    final Market mkt = new Market();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<Long, Acct> accts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new java.util.concurrent.ConcurrentHashMap<>();
    final long sessionMillis = Long.getLong("broker.sessionMinutes", 30) * 60000;
    private final SecureRandom random = new SecureRandom();
    private long nextOrder = 1001, nextList = 100, nextItem = 5001;

    Book(Path file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String l : Files.readAllLines(file, StandardCharsets.UTF_8))
            if (!l.trim().isEmpty() && !l.trim().startsWith("#")) lines.add(l.trim().split("\\s*\\|\\s*", -1));
        for (String kind : new String[] {"symbol", "adjusted", "user", "alert", "account", "stock", "option", "watchlist", "order"}) {
            for (String[] f : lines) {
                if (!f[0].equals(kind)) continue;
                switch (kind) {
                    case "symbol": mkt.addSymbol(f); break;
                    case "adjusted": mkt.addAdjusted(f); break;
                    case "user": {
                        User u = new User();
                        u.login = f[1]; u.pass = f[2]; u.agreed = f[3].equals("yes"); u.first = f[4]; u.last = f[5];
                        users.put(u.login.toLowerCase(), u);
                        break;
                    }
                    case "alert": users.get(f[1].toLowerCase()).alerts.add(f[2]);
                        break;
                    case "account": {
                        Acct a = new Acct();
                        a.user = users.get(f[1].toLowerCase()); a.id = Long.parseLong(f[2]); a.name = f[3]; a.type = f[4];
                        a.cash = Market.d(f[5]); a.monthStart = Market.d(f[6]); a.yearStart = Market.d(f[7]);
                        a.user.accts.add(a);
                        accts.put(a.id, a);
                        break;
                    }
                    case "stock": addPos(accts.get(Long.parseLong(f[1])), f[2].toUpperCase() + ":::S", Market.d(f[3]), Market.d(f[4]), f[5]);
                        break;
                    case "option": { // option|account|ROOT|C or P|monthly number|strike|qty|price|days held
                        Market.Sym u = mkt.roots.get(f[2]);
                        List<Market.Series> ms = new ArrayList<>();
                        for (Market.Series s : mkt.allSeries(u)) if (s.root.equals(f[2]) && (s.kind == 'M' || s.kind == 'N')) ms.add(s);
                        Market.Inst in = mkt.option(ms.get(Integer.parseInt(f[4]) - 1), Market.d(f[5]), f[3].equals("C"));
                        addPos(accts.get(Long.parseLong(f[1])), in.key, Market.d(f[6]), Market.d(f[7]) * 100, f[8]);
                        break;
                    }
                    case "watchlist": {
                        WList w = new WList();
                        w.id = Long.parseLong(f[2]); w.name = f[3];
                        for (String s : f[4].split("[ ,]+")) if (!s.isEmpty()) addItem(w, s);
                        users.get(f[1].toLowerCase()).lists.add(w);
                        nextList = Math.max(nextList, w.id + 1);
                        break;
                    }
                    default: { // order|account|buy or sell|SYMBOL|qty|limit price|time in force[|stop price]: open stock (stop) limit orders
                        Map<String, Object> leg = Json.obj("side", f[2], "security_type", "stock", "quantity", f[4],
                                "key", f[3].toUpperCase() + ":::S", "position_type", f[2].equals("buy") ? "opening" : "closing");
                        Map<String, Object> o = Json.obj("price_type", f.length > 7 ? "stop_limit" : "limit", "stop_price", f.length > 7 ? f[7] : "0",
                                "time_in_force", f[6], "price", f[5],
                                "underlying_stock_symbol", f[3].toUpperCase(), "preferred_destination", "BEST",
                                "legs", new ArrayList<Object>(Arrays.asList(leg)));
                        place(accts.get(Long.parseLong(f[1])), o, 0);
                    }
                }
            }
        }
    }

    private void addPos(Acct a, String key, double qty, double unitCost, String daysHeld) {
        Pos p = new Pos();
        p.key = key; p.qty = qty; p.cost = qty * unitCost;
        p.opened = System.currentTimeMillis() - Long.parseLong(daysHeld) * 86400000L;
        a.pos.put(key, p);
    }

    private void addItem(WList w, String sym) {
        w.items.add(new long[] {nextItem++});
        w.syms.add(sym.toUpperCase());
    }

    // ---- sessions -----------------------------------------------------------------------------

    synchronized String login(String name, String pass) {
        User u = name == null ? null : users.get(name.trim().toLowerCase());
        if (u == null) throw denied();
        if (u.fails >= 5) throw new Fail("error", "too many login attempts");
        if (!u.pass.equals(pass)) { u.fails++; throw denied(); }
        u.fails = 0;
        StringBuilder t = new StringBuilder();
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 32; i++) t.append(abc.charAt(random.nextInt(abc.length())));
        Session s = new Session();
        s.user = u; s.seen = System.currentTimeMillis();
        sessions.put(t.toString(), s);
        return t.toString();
    }

    /** The user of a live token; refreshes it. Unknown or expired tokens fail with "denied". */
    User user(String token) {
        Session s = token == null ? null : sessions.get(token.trim());
        long now = System.currentTimeMillis();
        if (s == null || now - s.seen > sessionMillis) {
            if (s != null) sessions.remove(token.trim());
            throw denied();
        }
        s.seen = now;
        return s.user;
    }

    Acct acct(User u, String id) {
        try {
            Acct a = accts.get(Long.parseLong(id == null ? "" : id.trim()));
            if (a != null && a.user == u) return a;
        } catch (NumberFormatException ignored) {
            // falls through
        }
        throw new Fail("account", "Account not found");
    }

    // ---- valuation ----------------------------------------------------------------------------

    double qty(Acct a, String key) { Pos p = a.pos.get(key); return p == null ? 0 : p.qty; }

    double pending(Acct a, Order except) {
        double t = 0;
        for (Order o : a.orders) if (o != except && o.status.equals("open")) t += Math.max(0, o.cost + o.fee);
        return t;
    }

    /** {cash, portfolio value, account value, daily change, pending, stock buying power, option buying power}. */
    synchronized double[] cash(Acct a) {
        double port = 0, day = 0;
        for (Pos p : a.pos.values()) {
            Market.Inst i = mkt.inst(p.key);
            if (i == null) continue;
            port += p.qty * i.mark * i.mult;
            day += p.qty * (i.mark - i.prevMark) * i.mult;
        }
        double pend = pending(a, null), free = Math.max(0, a.cash - pend);
        return new double[] {a.cash, port, a.cash + port, day, pend, a.margin() ? 2 * free : free, free};
    }

    // ---- orders -------------------------------------------------------------------------------

    static String txn(Leg l) { return (l.side.equals("buy") ? "BT" : "ST") + (l.posType.equals("closing") ? "C" : "O"); }

    static Fail fail(String key, String msg) { return new Fail(key, msg); }

    /**
     * Validates an order body ('order' of order.create.json / account.margin.json) and returns it as
     * an unsaved Order with its estimated cash need. replaced is the order a modify replaces.
     */
    synchronized Order draft(Acct a, Object ord, Order replaced) {
        Order o = new Order();
        o.acct = a;
        o.priceType = Json.str(ord, "price_type");
        o.tif = Json.str(ord, "time_in_force");
        if (!PRICE_TYPES.contains(o.priceType)) throw fail("orderType", "Unsupported order type: " + o.priceType);
        if (!TIFS.containsKey(o.tif)) throw fail("orderType", "Unsupported time in force: " + o.tif);
        o.price = Json.num(ord, "price");
        o.stop = Json.num(ord, "stop_price");
        if (Double.isNaN(o.price)) throw fail("price", "The price is not a number");
        if (Double.isNaN(o.stop)) throw fail("stopPrice", "The stop price is not a number");
        o.aon = "true".equals(Json.str(ord, "allOrNone"));
        o.dest = Json.str(ord, "preferred_destination");
        Object legs = Json.get(ord, "legs");
        if (!(legs instanceof List) || ((List<?>) legs).isEmpty()) throw fail("quantity", "The order has no legs");
        double market = 0;
        int contracts = 0;
        boolean stockOnly = true;
        for (Object lo : (List<?>) legs) {
            Leg l = new Leg();
            Market.Inst in = mkt.inst(Json.str(lo, "key"));
            if (in == null) throw fail("order.symbol", "Symbol not found: " + Json.str(lo, "key"));
            double q = Json.num(lo, "quantity");
            if (!(q >= 1) || q != Math.floor(q) || q > 1000000) throw fail("quantity", "The quantity must be a whole number above zero");
            l.key = in.key; l.qty = (int) q; l.mult = in.mult; l.desc = in.desc; l.type = in.option() ? "option" : "stock";
            l.side = Json.str(lo, "side");
            l.posType = "closing".equals(Json.str(lo, "position_type")) ? "closing" : "opening";
            if (!"buy".equals(l.side) && !"sell".equals(l.side)) throw fail("orderType", "Unknown side: " + l.side);
            double held = qty(a, l.key);
            boolean buy = l.side.equals("buy");
            if (l.posType.equals("closing") && (buy ? -held : held) < q)
                throw fail("quantity", "Cannot close " + l.qty + ": the position is " + Json.n(held));
            if (!buy && l.posType.equals("opening") && !a.margin()) {
                boolean covered = in.option() && in.call && in.ser.kind != 'N' && qty(a, in.u.sym + ":::S") >= 100 * q;
                if (!covered) throw fail("margin", in.option() ? "Uncovered option sales need a margin account" : "Short sales need a margin account");
            }
            market += (buy ? in.ask : -in.bid) * q * in.mult;
            if (in.option()) { contracts += l.qty; stockOnly = false; }
            if (o.sym == null) o.sym = in.u.sym;
            o.legs.add(l);
        }
        Leg first = o.legs.get(0);
        boolean single = o.legs.size() == 1, buy = first.side.equals("buy");
        o.qty = single ? first.qty : o.legs.stream().mapToInt(l -> l.qty).min().getAsInt();
        if (o.priceType.contains("limit") && single && o.price <= 0) throw fail("price", "The limit price must be above zero");
        if (o.priceType.startsWith("stop")) {
            if (o.stop <= 0) throw fail("stopPrice", "A stop price is required");
            Market.Inst in = mkt.inst(first.key);
            if (single && buy && o.stop <= in.ask) throw fail("stopPrice", "A buy stop must be above the market (" + Json.n(in.ask) + ")");
            if (single && !buy && o.stop >= in.bid) throw fail("stopPrice", "A sell stop must be below the market (" + Json.n(in.bid) + ")");
        }
        if (o.priceType.equals("market")) o.cost = market;
        else if (single) o.cost = (buy ? 1 : -1) * o.price * first.qty * first.mult;
        else o.cost = o.price * o.qty * (stockOnly ? 1 : 100);
        o.fee = 4.95 + 0.5 * contracts;
        double free = a.cash - pending(a, replaced), power = a.margin() && stockOnly ? 2 * free : free;
        if (o.cost + o.fee > 0 && o.cost + o.fee > power)
            throw fail("margin", String.format(Locale.US, "Not enough buying power: the order needs $%.2f, $%.2f is available", o.cost + o.fee, Math.max(0, power)));
        return o;
    }

    /** Creates (modifyId 0) or replaces an order; market orders fill at once. Returns the new id. */
    synchronized long place(Acct a, Object ord, long modifyId) {
        Order old = null;
        if (modifyId != 0) {
            for (Order x : a.orders) if (x.id == modifyId) old = x;
            if (old == null || !old.status.equals("open")) throw fail("modify", "Order " + modifyId + " can no longer be changed");
        }
        Order o = draft(a, ord, old);
        long now = System.currentTimeMillis();
        o.id = nextOrder++;
        o.orderId = o.id * 10 + 1;
        o.root = old == null ? o.id : old.root;
        o.created = o.updated = now;
        for (Leg l : o.legs) event(o, now, "open", l, l.qty, o.priceType.equals("market") ? 0 : o.price);
        if (old != null) {
            old.status = "canceled"; old.reason = "Replaced by order " + o.id; old.updated = now;
            event(old, now, "replaced", old.legs.get(0), old.qty - old.filled, old.price);
        }
        a.orders.add(o);
        a.rev++;
        if (o.priceType.equals("market")) fill(o, now);
        return o.id;
    }

    private static void event(Order o, long t, String what, Leg l, int qty, double price) {
        Ev e = new Ev();
        e.t = t; e.event = what; e.desc = l.desc; e.txn = txn(l); e.qty = qty; e.price = price;
        o.events.add(e);
    }

    private void fill(Order o, long now) {
        Acct a = o.acct;
        double net = 0;
        for (Leg l : o.legs) {
            Market.Inst in = mkt.inst(l.key);
            double px = l.side.equals("buy") ? in.ask : in.bid, signed = l.side.equals("buy") ? l.qty : -l.qty;
            a.cash -= signed * px * l.mult;
            net += signed * px;
            Pos p = a.pos.get(l.key);
            if (p == null) { p = new Pos(); p.key = l.key; p.opened = now; a.pos.put(l.key, p); }
            double nq = p.qty + signed;
            if (p.qty == 0 || Math.signum(p.qty) == Math.signum(signed)) p.cost += signed * px * l.mult;
            else if (Math.abs(signed) <= Math.abs(p.qty)) p.cost *= nq / p.qty;
            else { p.cost = nq * px * l.mult; p.opened = now; }
            p.qty = nq;
            if (nq == 0) a.pos.remove(l.key);
            l.filled = l.qty; l.fillPrice = px;
            event(o, now, "filled", l, l.qty, px);
        }
        a.cash -= o.fee;
        o.priceFilled = o.legs.size() == 1 ? o.legs.get(0).fillPrice : Market.r2(Math.abs(net) / o.qty);
        o.filled = o.qty;
        o.status = "filled";
        o.updated = now;
    }

    synchronized Order find(Acct a, String id) {
        for (Order o : a.orders) if (String.valueOf(o.id).equals(id == null ? "" : id.trim())) return o;
        throw fail("modify", "Order " + id + " not found");
    }

    synchronized void cancel(Acct a, String id) {
        Order o = find(a, id);
        if (!o.status.equals("open")) throw fail("modify", "Order " + id + " can no longer be cancelled (" + o.status + ")");
        long now = System.currentTimeMillis();
        o.status = "canceled"; o.reason = "Canceled by request"; o.updated = now;
        event(o, now, "canceled", o.legs.get(0), o.qty - o.filled, o.price);
        a.rev++;
    }

    static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms)); }

    /** One order as the flat record the app's order list and details read. */
    static Map<String, Object> record(Order o) {
        Leg f = o.legs.get(0);
        boolean single = o.legs.size() == 1;
        String what = single ? f.desc : o.sym + " Spread";
        String at = o.priceType.equals("market") ? "Market" : String.format(Locale.US, "%.2f", o.price)
                + (o.priceType.equals("limit") ? " Limit" : o.priceType.equals("stop") ? " Stop" : " Stop Limit");
        String tx = f.side.equals("buy") ? "Buy" : "Sell";
        StringBuilder keys = new StringBuilder();
        for (Leg l : o.legs) keys.append(keys.length() > 0 ? "," : "").append(l.key);
        return Json.obj("master_order_id", o.id, "order_id", o.orderId, "root_order_id", o.root,
                "accountId", o.acct.id, "account", String.valueOf(o.acct.id),
                "underlying_stock_symbol", o.sym, "fix_symbol", o.sym,
                "short_description", tx + " " + o.qty + " " + what + " @ " + at,
                "long_description", tx + " " + o.qty + " " + what + " @ " + at + ", " + TIFS.get(o.tif),
                "transaction", tx, "status", o.status, "state", o.status, "order_type", "regular",
                "order_subtype", single ? "single" : "spread", "price_type", o.priceType,
                "time_in_force", o.tif, "time_in_force_desc", TIFS.get(o.tif), "durationType", o.tif,
                "price", o.price, "stop_price", o.stop, "price_filled", o.priceFilled,
                "quantity", o.qty, "fill_quantity", o.filled, "allOrNone", o.aon,
                "modifiable", o.status.equals("open"), "is_spread_order", !single, "complex_order", false,
                "trigger_order", false, "trailing_stop_order", false, "is_mutual_fund_order", false,
                "has_expired_keys", false, "preferred_destination", o.dest == null ? "BEST" : o.dest,
                "security_keys", keys.toString(), "reason", o.reason,
                "date_created", date(o.created), "date_created_ms", o.created,
                "last_updated", date(o.updated), "last_updated_ms", o.updated, "timestamp", date(o.updated),
                "now", System.currentTimeMillis());
    }

    // ---- watch lists --------------------------------------------------------------------------

    WList list(User u, String id) {
        for (WList w : u.lists) if (String.valueOf(w.id).equals(id == null ? "" : id.trim())) return w;
        throw fail("error", "Watch list " + id + " not found");
    }

    synchronized WList createList(User u, String name) {
        if (name == null || name.trim().isEmpty()) throw fail("error", "A watch list needs a name");
        WList w = new WList();
        w.id = nextList++; w.name = name.trim();
        u.lists.add(w);
        return w;
    }

    /** Adds (deduplicated) or removes symbols given as SYM:::S keys. */
    synchronized void editList(WList w, List<String> add, List<String> remove) {
        for (String k : add) {
            Market.Sym s = mkt.sym(k.replace(":::S", ""));
            if (s == null) throw fail("error", "Symbol not found");
            if (!w.syms.contains(s.sym)) addItem(w, s.sym);
        }
        for (String k : remove) {
            int i = w.syms.indexOf(k.replace(":::S", "").trim().toUpperCase());
            if (i >= 0) { w.syms.remove(i); w.items.remove(i); }
        }
    }
}
