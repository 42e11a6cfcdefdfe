// Stand-in for the broker server, which cannot be had here: the market side of the broker
// stand-in (symbols, static prices, computed option chains, security definitions, chart images).
package broker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

final class Market {
    static final DateTimeFormatter SERIES = DateTimeFormatter.ofPattern("MMM dd yyyy", Locale.US);
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final double RATE = 0.01;

    static final class Sym {
        String sym, name, exch, industry, options, adjRoot;
        double last, prev, vol, yield, eps, beta, adjCash;
        long volume, shares;
        int no;
        final List<Object[]> deliv = new ArrayList<>(); // {Double shares, Sym}
        double[] daily; // closes, the last one is today's price
    }

    /** One option root and expiration. kind: M monthly, W weekly, Q quarterly, N non-standard. */
    static final class Series {
        Sym u; String root, name; LocalDate exp; char kind;
    }

    /** A stock (key SYM:::S) or one option (key ROOT:yyyyMMdd:STRIKE:C|P). */
    static final class Inst {
        String key, desc; Sym u; Series ser; double strike, mult = 1; boolean call;
        double bid, ask, mark, prevMark, delta = 1, gamma, theta, vega, iv;
        boolean option() { return ser != null; }
    }

    final Map<String, Sym> syms = new LinkedHashMap<>();
    final Map<String, Sym> roots = new HashMap<>();
    final LocalDate today = LocalDate.now();

    void addSymbol(String[] f) {
        Sym s = new Sym();
        s.sym = f[1].toUpperCase(); s.name = f[2]; s.exch = f[3]; s.industry = f[4];
        s.last = d(f[5]); s.prev = d(f[6]); s.volume = Long.parseLong(f[7]); s.options = f[8];
        s.vol = d(f[9]); s.yield = d(f[10]); s.eps = d(f[11]); s.beta = d(f[12]);
        s.shares = (long) (d(f[13]) * 1e6);
        s.no = syms.size() + 1;
        Random r = new Random(s.sym.hashCode());
        double[] c = new double[2600];
        c[c.length - 1] = s.last;
        c[c.length - 2] = s.prev;
        for (int i = c.length - 3; i >= 0; i--)
            c[i] = Math.max(0.5, r2(c[i + 1] / (1.0003 + r.nextGaussian() * s.vol / Math.sqrt(252))));
        s.daily = c;
        syms.put(s.sym, s);
        if (!"none".equals(s.options)) roots.put(s.sym, s);
    }

    /** adjusted|UNDERLYING|ROOT|cash per contract|SHARES SYM,SHARES SYM */
    void addAdjusted(String[] f) {
        Sym u = syms.get(f[1]);
        u.adjRoot = f[2]; u.adjCash = d(f[3]);
        for (String part : f[4].split(",")) {
            String[] p = part.trim().split("\\s+");
            u.deliv.add(new Object[] {d(p[0]), syms.get(p[1])});
        }
        roots.put(u.adjRoot, u);
    }

    Sym sym(String s) { return s == null ? null : syms.get(s.trim().toUpperCase()); }

    static double d(String s) { return Double.parseDouble(s.trim()); }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    // ---- stock quotes -------------------------------------------------------------------------

    static double bid(Sym s) { return r2(s.last - 0.01); }
    static double ask(Sym s) { return r2(s.last + 0.01); }

    /** Today's 5-minute closes from the open (09:30) to now's price (16:00): 79 points. */
    double[] intraday(Sym s) {
        Random r = new Random(s.sym.hashCode() * 31L + today.toEpochDay());
        double[] p = new double[79];
        p[0] = r2(s.prev * (1 + r.nextGaussian() * 0.003));
        for (int i = 1; i < p.length; i++) p[i] = p[i - 1] * (1 + r.nextGaussian() * s.vol / Math.sqrt(252 * 78));
        double off = s.last - p[p.length - 1];
        for (int i = 1; i < p.length; i++) p[i] = r2(p[i] + off * i / (p.length - 1));
        return p;
    }

    static double avg(double[] c, int n) {
        double t = 0;
        for (int i = c.length - n; i < c.length; i++) t += c[i];
        return r2(t / n);
    }

    /** The children of view.quote's data element; the names are Quote's field names. */
    String quoteXml(Sym s, long accountId) {
        double[] p = intraday(s), c = s.daily;
        double hi = s.last, lo = s.last, h52 = 0, l52 = Double.MAX_VALUE;
        for (double v : p) { hi = Math.max(hi, v); lo = Math.min(lo, v); }
        for (int i = c.length - 252; i < c.length; i++) { h52 = Math.max(h52, c[i]); l52 = Math.min(l52, c[i]); }
        double chg = r2(s.last - s.prev);
        StringBuilder b = new StringBuilder();
        BrokerServer.el(b, "symbol", s.sym, "symbolType", s.industry.contains("Fund") ? "etf" : "stock",
                "shortDescription", s.name, "longDescription", s.name + ", " + s.industry,
                "industryName", s.industry, "exchange", s.exch, "session", "open", "marketClosed", false,
                "isExchangeDelayed", false, "delay", false, "isEasyToBorrow", true,
                "last", s.last, "bid", bid(s), "ask", ask(s), "bidSize", 100 + s.no * 100, "askSize", 200 + s.no * 100,
                "open", p[0], "high", hi, "low", lo, "prevClose", s.prev, "change", chg,
                "changePercent", r2(chg * 100 / s.prev), "todayClose", s.last, "extClose", s.last,
                "extChangeAmount", 0, "extChangePercent", 0, "volume", s.volume, "avg10dayVolume", s.volume * 11 / 10,
                "dividendYield", s.yield, "hasDividends", s.yield > 0,
                "dividendAmount", r2(s.last * s.yield / 400), "divAmount", r2(s.last * s.yield / 400),
                "eps", s.eps, "peRatio", s.eps > 0 ? r2(s.last / s.eps) : 0, "beta", s.beta,
                "sharesOutstanding", s.shares, "marketCap", Math.round(s.last * s.shares),
                "week52high", h52, "week52low", l52, "week52performance", s.last / c[c.length - 253] - 1, // a fraction: the app shows it x100 as a percent
                "day21movingAvg", avg(c, 21), "day50movingAvg", avg(c, 50), "day200movingAvg", avg(c, 200),
                "hasEarnings", false, "accountId", accountId);
        return b.toString();
    }

    // ---- options ------------------------------------------------------------------------------

    static LocalDate thirdFriday(LocalDate d) {
        return d.withDayOfMonth(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY)).plusWeeks(2);
    }

    /** The last weekday of d's quarter. */
    static LocalDate quarterEnd(LocalDate d) {
        LocalDate e = YearMonth.of(d.getYear(), (d.getMonthValue() - 1) / 3 * 3 + 3).atEndOfMonth();
        while (e.getDayOfWeek().getValue() > 5) e = e.minusDays(1);
        return e;
    }

    Series series(Sym u, String root, LocalDate exp) {
        Series s = new Series();
        s.u = u; s.root = root; s.exp = exp;
        s.kind = !root.equals(u.sym) ? 'N' : exp.equals(thirdFriday(exp)) ? 'M' : exp.equals(quarterEnd(exp)) ? 'Q' : 'W';
        s.name = root + " " + SERIES.format(exp)
                + (s.kind == 'W' ? " (Weekly)" : s.kind == 'Q' ? " (Quarterly)" : s.kind == 'N' ? " *" : "");
        return s;
    }

    /** Four monthlies; for "all" symbols two quarterlies and three weeklies; two adjusted series. */
    List<Series> allSeries(Sym u) {
        List<Series> out = new ArrayList<>();
        if ("none".equals(u.options)) return out;
        List<LocalDate> monthly = new ArrayList<>();
        for (LocalDate m = today.withDayOfMonth(1); monthly.size() < 4; m = m.plusMonths(1))
            if (!thirdFriday(m).isBefore(today)) monthly.add(thirdFriday(m));
        for (LocalDate d : monthly) out.add(series(u, u.sym, d));
        if ("all".equals(u.options)) {
            for (LocalDate q = today; out.size() < 6; q = quarterEnd(q).plusDays(7)) {
                LocalDate e = quarterEnd(q);
                if (!e.isBefore(today)) out.add(series(u, u.sym, e));
            }
            LocalDate f = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
            for (int n = 0; n < 3; f = f.plusWeeks(1))
                if (!f.equals(thirdFriday(f)) && !f.equals(quarterEnd(f))) { out.add(series(u, u.sym, f)); n++; }
        }
        if (u.adjRoot != null) for (int i = 0; i < 2; i++) out.add(series(u, u.adjRoot, monthly.get(i)));
        out.sort(Comparator.comparing((Series s) -> s.exp).thenComparing(s -> s.kind == 'N'));
        return out;
    }

    /** The price the options of a root are written on: the deliverable's value per share. */
    static double spot(Series s, boolean prev) {
        if (s.kind != 'N') return prev ? s.u.prev : s.u.last;
        double v = s.u.adjCash;
        for (Object[] d : s.u.deliv) v += (Double) d[0] * (prev ? ((Sym) d[1]).prev : ((Sym) d[1]).last);
        return v / 100;
    }

    static double step(double p) { return p < 10 ? 0.5 : p < 100 ? 1 : p < 300 ? 2.5 : 5; }

    /** Seventeen strikes centred on the one nearest the price. */
    static List<Double> strikes(double spot) {
        double st = step(spot), atm = Math.round(spot / st) * st;
        List<Double> ks = new ArrayList<>();
        for (int i = -8; i <= 8; i++) if (atm + i * st > 0) ks.add(atm + i * st);
        return ks;
    }

    Inst inst(String key) {
        if (key == null) return null;
        key = key.trim();
        if (key.endsWith(":::S")) {
            Sym u = sym(key.substring(0, key.length() - 4));
            if (u == null) return null;
            Inst i = new Inst();
            i.u = u; i.key = u.sym + ":::S"; i.desc = u.sym + " Stock";
            i.bid = bid(u); i.ask = ask(u); i.mark = u.last; i.prevMark = u.prev;
            return i;
        }
        String[] p = key.split(":");
        Sym u = p.length == 4 ? roots.get(p[0].toUpperCase()) : null;
        if (u == null || !(p[3].equals("C") || p[3].equals("P"))) return null;
        try {
            LocalDate exp = LocalDate.parse(p[1], YMD);
            double k = d(p[2]);
            if (exp.isBefore(today) || k <= 0) return null;
            return option(series(u, p[0].toUpperCase(), exp), k, p[3].equals("C"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double ncdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x)), dn = 0.3989423 * Math.exp(-x * x / 2);
        double q = dn * t * (0.3193815 + t * (-0.3565638 + t * (1.781478 + t * (-1.821256 + t * 1.330274))));
        return x > 0 ? 1 - q : q;
    }

    /** Black-Scholes: price, delta, gamma, theta per day, vega per volatility point. */
    static double[] bs(double S, double K, double T, double v, boolean call) {
        double sq = v * Math.sqrt(T), d1 = (Math.log(S / K) + (RATE + v * v / 2) * T) / sq, d2 = d1 - sq;
        double disc = K * Math.exp(-RATE * T), pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double price = call ? S * ncdf(d1) - disc * ncdf(d2) : disc * ncdf(-d2) - S * ncdf(-d1);
        double theta = (-S * pdf * v / (2 * Math.sqrt(T)) - (call ? RATE * disc * ncdf(d2) : -RATE * disc * ncdf(-d2))) / 365;
        return new double[] {Math.max(0, price), call ? ncdf(d1) : ncdf(d1) - 1, pdf / (S * sq), theta, S * pdf * Math.sqrt(T) / 100};
    }

    Inst option(Series s, double k, boolean call) {
        Inst i = new Inst();
        i.u = s.u; i.ser = s; i.strike = k; i.call = call; i.mult = 100;
        i.key = s.root + ":" + YMD.format(s.exp) + ":" + Json.n(k) + ":" + (call ? "C" : "P");
        i.desc = s.root + " " + SERIES.format(s.exp) + " " + Json.n(k) + (call ? " Call" : " Put");
        double S = spot(s, false), T = Math.max(ChronoUnit.DAYS.between(today, s.exp), 0.3) / 365;
        i.iv = s.u.vol * (1 + 0.4 * Math.abs(Math.log(k / S)));
        double[] g = bs(S, k, T, i.iv, call);
        double half = Math.max(0.01, r2(g[0] * 0.02));
        i.bid = Math.max(0, r2(g[0] - half));
        i.ask = Math.max(0.01, r2(g[0] + half));
        i.mark = r2((i.bid + i.ask) / 2);
        i.prevMark = r2(bs(spot(s, true), k, T + 1 / 365.0, i.iv, call)[0]);
        i.delta = g[1]; i.gamma = g[2]; i.theta = g[3]; i.vega = g[4];
        return i;
    }

    /** Row id: digits and dashes only (the app's reader drops values that contain "id"). */
    static String rowId(Series s, double k) {
        return (s.u.no * 10 + (s.kind == 'N' ? 1 : 0)) + "-" + YMD.format(s.exp) + "-" + Math.round(k * 100);
    }

    /**
     * The view.chain reply, read both as the series list and as the chain: a flat root with
     * symbol and timeStamp, then one array of flat rows, "series" first in each row.
     */
    String chainJson(String symbol, Collection<String> ids, int ntm, boolean weeklies, boolean quarterlies,
                     boolean nonstd, boolean greeks) {
        Sym u = sym(symbol);
        List<Object> rows = new ArrayList<>();
        for (Series s : u == null ? new ArrayList<Series>() : allSeries(u)) {
            if (ids == null && (s.kind == 'W' && !weeklies || s.kind == 'Q' && !quarterlies || s.kind == 'N' && !nonstd))
                continue;
            double S = spot(s, false);
            List<Double> ks = strikes(S);
            double atm = Math.round(S / step(S)) * step(S);
            if (ntm > 0 && ids == null) {
                ks.sort(Comparator.comparing(k -> Math.abs(k - S)));
                ks = new ArrayList<>(ks.subList(0, Math.min(ks.size(), 2 * ntm)));
                ks.sort(null);
            }
            for (double k : ks) {
                String id = rowId(s, k);
                if (ids != null && !ids.contains(id)) continue;
                Inst c = option(s, k, true), p = option(s, k, false);
                int h = Math.abs(c.key.hashCode()), at = k == atm ? 1 : 0;
                Map<String, Object> r = Json.obj("series", s.name + " " + Json.n(k), "id", id,
                        "expDay", s.exp.getDayOfMonth(), "expMonth", s.exp.getMonthValue(), "expYear", s.exp.getYear(),
                        "expDate", s.exp.toString(), "dte", (double) ChronoUnit.DAYS.between(today, s.exp),
                        "strikePrice", k, "strikeString", k, "optionRoot", s.root, "callKey", c.key, "putKey", p.key,
                        "callBid", c.bid, "callAsk", c.ask, "callBidSize", 10 + h % 90, "callAskSize", 10 + h / 90 % 90,
                        "callChange", r2(c.mark - c.prevMark), "callVolume", (double) (h % 5000),
                        "callOpenInterest", (double) (h % 20000),
                        "putBid", p.bid, "putAsk", p.ask, "putBidSize", 10 + h / 7 % 90, "putAskSize", 10 + h / 11 % 90,
                        "putChange", r2(p.mark - p.prevMark), "putVolume", (double) (h / 13 % 5000),
                        "putOpenInterest", (double) (h / 17 % 20000), "callAtMoney", at, "putAtMoney", at);
                if (greeks) {
                    r.put("callIv", c.iv); r.put("callDelta", c.delta); r.put("callGamma", c.gamma);
                    r.put("callTheta", c.theta); r.put("callVega", c.vega);
                    r.put("putIv", p.iv); r.put("putDelta", p.delta); r.put("putGamma", p.gamma);
                    r.put("putTheta", p.theta); r.put("putVega", p.vega);
                }
                rows.add(r);
            }
        }
        return Json.write(Json.obj("symbol", u == null ? String.valueOf(symbol) : u.sym,
                "timeStamp", System.currentTimeMillis(), "optionQuote", rows));
    }

    /** security.definition's data elements: the first holds the definition, each further one a deliverable. */
    String definitionXml(String key) {
        Inst i = inst(key);
        if (i == null) return null;
        StringBuilder b = new StringBuilder("<data>");
        BrokerServer.el(b, "securityKey", i.key, "companyName", i.u.name, "stockSymbol", i.u.sym,
                "securityType", i.option() ? "option" : "stock", "multiplier", (long) i.mult);
        if (!i.option()) {
            BrokerServer.el(b, "symbol", i.u.sym, "spc", 1, "cash", 0, "numUnderlying", 1);
            return b.append("</data>").toString();
        }
        Series s = i.ser;
        boolean adj = s.kind == 'N';
        BrokerServer.el(b, "optionSymbol", String.format(Locale.US, "%s%s%s%08d", s.root, s.exp.format(DateTimeFormatter.ofPattern("yyMMdd")),
                        i.call ? "C" : "P", Math.round(i.strike * 1000)),
                "optionRoot", s.root, "rootType", adj ? "nonstandard" : "standard", "exerciseType", "American",
                "expiration", s.exp.toString(), "strike", Json.n(i.strike), "strikeRatio", 1,
                "descriptionInfo", i.desc, "cash", adj ? s.u.adjCash : 0, "numUnderlying", adj ? s.u.deliv.size() : 1);
        if (!adj) {
            BrokerServer.el(b, "symbol", s.u.sym, "spc", 100);
            return b.append("</data>").toString();
        }
        for (int n = 0; n < s.u.deliv.size(); n++) {
            Object[] d = s.u.deliv.get(n);
            if (n > 0) b.append("</data><data>");
            BrokerServer.el(b, "symbol", ((Sym) d[1]).sym, "spc", Math.round((Double) d[0]));
        }
        return b.append("</data>").toString();
    }

    // ---- chart --------------------------------------------------------------------------------

    static Color color(Map<String, String> q, String name, int dflt) {
        try { return Color.decode(q.get(name).trim()); } catch (RuntimeException e) { return new Color(dflt); }
    }

    static int num(Map<String, String> q, String name, int dflt, int min, int max) {
        try { return Math.max(min, Math.min(max, Integer.parseInt(q.get(name).trim()))); } catch (RuntimeException e) { return dflt; }
    }

    /** A PNG of the symbol's generated history: days=1 is today's 5-minute path, else daily bars. */
    byte[] chart(Map<String, String> q) throws IOException {
        Sym s = sym(q.get("symbol"));
        if (s == null) return null;
        int w = num(q, "width", 400, 60, 2000), h = num(q, "height", 225, 60, 2000), days = num(q, "days", 1, 1, 3650);
        double[] c = days == 1 ? intraday(s) : java.util.Arrays.copyOfRange(s.daily,
                s.daily.length - Math.max(3, Math.min(s.daily.length, (int) Math.round(days * 252 / 365.0))), s.daily.length);
        int n = c.length;
        double[][] bar = new double[n][]; // open, high, low, close
        Random r = new Random(s.sym.hashCode() + days);
        double lo = days == 1 ? s.prev : c[0], hi = lo;
        for (int i = 0; i < n; i++) {
            double o = i == 0 ? c[0] * (1 + r.nextGaussian() * 0.002) : c[i - 1], wick = Math.abs(r.nextGaussian()) * s.vol * c[i] / 60;
            bar[i] = new double[] {o, Math.max(o, c[i]) + wick, Math.min(o, c[i]) - wick, c[i]};
            hi = Math.max(hi, bar[i][1]); lo = Math.min(lo, bar[i][2]);
        }
        double pad = Math.max(0.01, (hi - lo) * 0.08);
        hi += pad; lo -= pad;
        int L = 4, R = w - 48, T = 6, B = h - 18;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(color(q, "ChartBackground", 0x181818)); g.fillRect(0, 0, w, h);
        g.setColor(color(q, "YAxisBackground", 0x181818)); g.fillRect(R, 0, w - R, h);
        g.setColor(color(q, "XAxisBackground", 0x181818)); g.fillRect(0, B, w, h - B);
        double fHi = hi, fLo = lo;
        java.util.function.DoubleUnaryOperator y = v -> B - (v - fLo) * (B - T) / (fHi - fLo);
        java.util.function.IntToDoubleFunction x = i -> L + (n == 1 ? 0 : i * (double) (R - L) / (n - 1));
        g.setColor(color(q, "Grid", 0x666666));
        for (int k = 0; k <= 4; k++) {
            int gy = T + k * (B - T) / 4, gx = L + k * (R - L) / 4;
            g.drawLine(L, gy, R, gy);
            g.drawLine(gx, T, gx, B);
        }
        if (days == 1) {
            g.setColor(color(q, "PreviousClose", 0xFF9933));
            g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {4, 4}, 0));
            g.drawLine(L, (int) y.applyAsDouble(s.prev), R, (int) y.applyAsDouble(s.prev));
            g.setStroke(new BasicStroke(1));
        }
        String style = q.getOrDefault("style", "mountain");
        Color mark = color(q, "Marker", 0x29a90f);
        if (style.equals("candle") || style.equals("ohlc")) {
            int half = Math.max(1, (R - L) / n / 3);
            for (int i = 0; i < n; i++) {
                int bx = (int) x.applyAsDouble(i), yo = (int) y.applyAsDouble(bar[i][0]), yc = (int) y.applyAsDouble(bar[i][3]);
                g.setColor(bar[i][3] >= bar[i][0] ? mark : new Color(0xd03030));
                g.drawLine(bx, (int) y.applyAsDouble(bar[i][1]), bx, (int) y.applyAsDouble(bar[i][2]));
                if (style.equals("candle")) g.fillRect(bx - half, Math.min(yo, yc), 2 * half + 1, Math.max(1, Math.abs(yo - yc)));
                else { g.drawLine(bx - half, yo, bx, yo); g.drawLine(bx, yc, bx + half, yc); }
            }
        } else {
            Polygon line = new Polygon(), area = new Polygon();
            area.addPoint(L, B);
            for (int i = 0; i < n; i++) {
                int px = (int) x.applyAsDouble(i), py = (int) y.applyAsDouble(c[i]);
                line.addPoint(px, py); area.addPoint(px, py);
            }
            area.addPoint((int) x.applyAsDouble(n - 1), B);
            if (!style.equals("line")) {
                g.setPaint(new GradientPaint(0, T, color(q, "GradientStart", 0x29a90f), 0, B, color(q, "GradientEnd", 0xaee79d)));
                g.fillPolygon(area);
            }
            g.setColor(mark); g.setStroke(new BasicStroke(1.5f));
            g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
        }
        try { // headless machines may lack fonts; the picture stays useful without labels
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
            g.setColor(color(q, "AxisLabels", 0xFFFFFF));
            for (int k = 0; k <= 4; k++) g.drawString(Json.n(r2(hi - k * (hi - lo) / 4)), R + 3, T + k * (B - T) / 4 + 4);
            g.drawString(days == 1 ? "9:30" : today.minusDays(days).toString(), L, h - 5);
            g.drawString(days == 1 ? "16:00" : today.toString(), R - 60, h - 5);
        } catch (Throwable ignored) {
            // no fonts
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
