// Stand-in for the broker server, which cannot be had here: lenient JSON reading and plain JSON
// writing for the broker stand-in (see BrokerServer).
package broker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The app sends JavaScript-style literals: single quotes, trailing commas, numbers in quotes. */
final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    /** Objects become LinkedHashMaps, arrays ArrayLists, every scalar its text (null for null). */
    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.ws();
        if (p.i < p.s.length()) throw p.err();
        return v;
    }

    private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at " + i); }

    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private Object value() {
        ws();
        if (i >= s.length()) throw err();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            while (true) {
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                String k = String.valueOf(value());
                ws();
                if (s.charAt(i++) != ':') throw err();
                m.put(k, value());
                ws();
                if (s.charAt(i) == ',') i++;
                else if (s.charAt(i) != '}') throw err();
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            while (true) {
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                l.add(value());
                ws();
                if (s.charAt(i) == ',') i++;
                else if (s.charAt(i) != ']') throw err();
            }
        }
        if (c == '"' || c == '\'') {
            StringBuilder b = new StringBuilder();
            i++;
            while (s.charAt(i) != c) {
                char d = s.charAt(i++);
                if (d == '\\') {
                    d = s.charAt(i++);
                    switch (d) {
                        case 'n': d = '\n'; break;
                        case 't': d = '\t'; break;
                        case 'r': d = '\r'; break;
                        case 'b': d = '\b'; break;
                        case 'f': d = '\f'; break;
                        case 'u': d = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
                        // An unrecognised escape keeps the escaped character as written, unlike
                        // standard JSON, which allows only a fixed set of escapes and rejects any
                        // other.
                        default: break;
                    }
                }
                b.append(d);
            }
            i++;
            return b.toString();
        }
        // Any run of characters up to a delimiter is taken as a scalar word, so numbers, true,
        // false and even unquoted words come back as their text, unlike standard JSON, which
        // accepts only its literals and number grammar and treats numbers and booleans as typed
        // values.
        int st = i;
        while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        if (st == i) throw err();
        String w = s.substring(st, i);
        return w.equals("null") ? null : w;
    }

    /** Path lookup through nested maps: get(root, "EZMessage", "data", "order"). */
    static Object get(Object o, String... path) {
        for (String p : path) o = o instanceof Map ? ((Map<?, ?>) o).get(p) : null;
        return o;
    }

    static String str(Object o, String... path) {
        Object v = get(o, path);
        return v == null || v instanceof Map || v instanceof List ? null : v.toString().trim();
    }

    /** A number sent as text; a comma decimal separator (from the device locale) is accepted. */
    static double num(Object o, String... path) {
        String v = str(o, path);
        if (v == null || v.isEmpty() || v.equals("false")) return 0;
        try { return Double.parseDouble(v.replace(',', '.')); } catch (NumberFormatException e) { return Double.NaN; }
    }

    /** An ordered object: obj("a", 1, "b", "x"). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    /** Plain decimal text, never an exponent: 2.5 gives "2.5", 3.0 gives "3". */
    static String n(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return "0";
        return BigDecimal.valueOf(d).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                quote(b, e.getKey().toString());
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object e : (List<?>) o) { b.append(sep); write(b, e); sep = ","; }
            b.append(']');
        } else if (o instanceof Double || o instanceof Float) {
            b.append(n(((Number) o).doubleValue()));
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            quote(b, String.valueOf(o));
        }
    }

    private static void quote(StringBuilder b, String v) {
        b.append('"');
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
