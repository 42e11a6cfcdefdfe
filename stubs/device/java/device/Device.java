/*
 * The stand-in for the phone: it runs the app under Robolectric against the broker stand-in
 * (broker.BrokerServer) and prints the screen after each command read from standard input.
 *   printf 'type usernameF bob\n...\nquit\n' | mvn -q test-compile exec:exec@device
 * Commands: type <id> [text] | tap <id> | item <id|popup> <n> | menu <id|n> |
 *   dialog <positive|negative|neutral|n> | back | search <query> | suggest <text> | wait [s] |
 *   shot <file.png> | quit.  Ids are resource entry names, e.g. loginB; rows count from 0, and
 *   <id>@<row> names a view in a list's row, e.g. tap callAskButton@8.
 * The main looper is idled after every command; only wait lets time pass (background replies,
 * delayed messages). Through Maven end the input with quit: exec:exec never passes on its end.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class Device {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(Session.class);
        r.getFailures().forEach(f -> System.out.println("device failed: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's Activity.getCurrentFocus() answers only what a test set; on a phone it is the window's focused view. */
    @Implements(Activity.class)
    public static class PhoneActivity extends ShadowActivity {
        @Implementation
        @Override
        protected View getCurrentFocus() {
            // Android's Activity.getCurrentFocus gives null when the activity has no window; this
            // shadow has no such check and calls into the window directly.
            return realActivity.getWindow().getCurrentFocus();
        }
    }

    /** The session runs as a Robolectric test so that the app lives in Robolectric's sandbox. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, shadows = PhoneActivity.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        static final String SUGGEST = "com.pririra.oh.service.SearchSuggestionsProvider";
        static final int ROWS = 50;
        static final List<String> USAGE = List.of("type <id> [text]", "tap <id>", "item <id|popup> <n>", "menu <id|n>",
                "dialog <positive|negative|neutral|n>", "back", "search <query>", "suggest <text>", "wait [seconds]", "shot <file.png>", "quit");
        final List<ActivityController<?>> stack = new ArrayList<>();
        final PrintStream out = System.out;
        Application app;
        PackageManager pm;
        int toasts, logs;
        final Set<String> failures = new HashSet<>();

        @Test
        public void run() throws Exception {
            app = RuntimeEnvironment.getApplication();
            pm = app.getPackageManager();
            broker.BrokerServer server = broker.BrokerServer.start();
            try {
                step("launch");
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                    if ((line = line.trim()).isEmpty() || line.startsWith("#")) continue;
                    out.println("> " + line);
                    if (line.equals("quit")) break;
                    step(line);
                }
                if (stack.isEmpty()) out.println("(the app closed)");
            } finally {
                server.stop();
            }
        }

        /** Runs one command, lets the app settle and prints the screen. */
        void step(String line) {
            try {
                command(line);
            } catch (Throwable t) {
                report(t);
            }
            settle(null);
            try {
                screen();
            } catch (Throwable t) {
                report(t);
            }
        }

        void command(String line) throws Exception {
            String[] w = line.split("\\s+", 3);
            String op = w[0], a = w.length > 1 ? w[1] : "", rest = line.substring(op.length()).trim(), use = op;
            for (String u : USAGE) if (u.startsWith(op + " ")) use = u;
            if (use.split("<").length > w.length) throw new NoSuchElementException("usage: " + use);
            Activity act = top();
            switch (op) {
                case "launch" -> launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
                case "type" -> ((EditText) find(a)).setText(w.length > 2 ? w[2] : "");
                case "tap" -> find(a).performClick();
                case "item" -> item(a, Integer.parseInt(w[2]));
                case "menu" -> menu(act, a);
                case "dialog" -> dialog(a);
                case "back" -> back(act);
                case "search" -> {
                    Intent i = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
                    ResolveInfo r = pm.resolveActivity(i, 0);
                    if (r == null) throw new NoSuchElementException("no searchable activity");
                    act.startActivity(i.setClassName(app.getPackageName(), r.activityInfo.name)
                            .putExtra(SearchManager.QUERY, rest).putExtra(SearchManager.USER_QUERY, rest));
                }
                case "suggest" -> suggest(rest);
                case "wait" -> {
                    long end = System.currentTimeMillis() + (long) (1000 * (a.isEmpty() ? 2 : Double.parseDouble(a)));
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(50);
                        settle(Duration.ofMillis(50));
                    }
                }
                case "shot" -> shot(act, rest);
                default -> throw new NoSuchElementException("unknown command " + op + "; commands: " + String.join(", ", USAGE));
            }
        }

        // ---- navigation: a stack of activities, the top one resumed ----

        Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /** Runs what is due on the main looper (with the clock moved on by step), then starts and finishes activities. */
        void settle(Duration step) {
            for (int n = 0; n < 50; n++) {
                try {
                    if (step == null) shadowOf(Looper.getMainLooper()).idle();
                    else shadowOf(Looper.getMainLooper()).idleFor(step);
                    step = null;
                    Intent next = shadowOf(app).getNextStartedActivity();
                    if (next != null) {
                        launch(next);
                        continue;
                    }
                    int i = stack.size() - 1;
                    while (i >= 0 && !stack.get(i).get().isFinishing()) i--;
                    if (i < 0) return;
                    remove(i);
                } catch (Throwable t) {
                    report(t);
                }
            }
        }

        void launch(Intent in) throws Exception {
            ResolveInfo r = pm.resolveActivity(in, 0);
            // On a phone, an intent that resolves to another package opens that app's screen; here
            // it is only printed, and the stack is left as it was.
            if (r == null || !r.activityInfo.packageName.equals(app.getPackageName())) {
                out.println("-> outside the app: " + in);
                return;
            }
            String cls = r.activityInfo.name;
            if (in.getComponent() == null) in = new Intent(in).setClassName(app.getPackageName(), cls);
            // Only single-top, by flag or by manifest launch mode, and FLAG_ACTIVITY_CLEAR_TOP are
            // honoured. Android also applies other flags, such as FLAG_ACTIVITY_NEW_TASK and
            // FLAG_ACTIVITY_CLEAR_TASK, and the singleTask and singleInstance launch modes; all of
            // these are ignored here.
            boolean singleTop = (in.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || r.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
            int at = stack.size() - 1;
            while (at >= 0 && !stack.get(at).get().getClass().getName().equals(cls)) at--;
            if (at >= 0 && (in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > at + 1) remove(stack.size() - 1);
                if (!singleTop) remove(at);
            }
            if (singleTop && top() != null && top().getClass().getName().equals(cls)) {
                out.println("-> new intent to " + cls.substring(cls.lastIndexOf('.') + 1));
                stack.get(stack.size() - 1).newIntent(in);
                return;
            }
            ActivityController<?> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (prev != null) prev.pause();
            out.println("-> start " + cls.substring(cls.lastIndexOf('.') + 1));
            @SuppressWarnings("unchecked")
            Class<Activity> c = (Class<Activity>) Class.forName(cls);
            ActivityController<?> next = Robolectric.buildActivity(c, in);
            stack.add(next);
            try {
                next.setup();
            } finally {
                if (prev != null) prev.stop();
            }
        }

        /** Takes activity i off the stack; if it was on top, the one under it comes back with its result. */
        void remove(int i) {
            ActivityController<?> c = stack.remove(i);
            Activity a = c.get();
            if (i == stack.size()) {
                out.println("-> finish " + a.getClass().getSimpleName());
                c.pause();
                if (!stack.isEmpty()) {
                    ActivityController<?> prev = stack.get(stack.size() - 1);
                    try {
                        shadowOf(prev.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    } catch (RuntimeException notForResult) {
                    }
                    prev.restart().resume();
                }
                c.stop();
            }
            c.destroy();
        }

        // ---- the screen ----

        /** The windows in front, topmost first: the top activity's and those of its dialogs and popups. */
        List<View> roots() {
            List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews"), r = new ArrayList<>();
            for (View v : views) if (v.getVisibility() == View.VISIBLE && owner(v) == top()) r.add(0, v);
            return r;
        }

        static Activity owner(View root) {
            Context c = root.getClass().getSimpleName().equals("DecorView")
                    ? ((Window) ReflectionHelpers.getField(root, "mWindow")).getContext() : root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            return c instanceof Activity ? (Activity) c : null;
        }

        Map<View, Dialog> dialogs() {
            Map<View, Dialog> m = new IdentityHashMap<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) m.put(d.getWindow().getDecorView(), d);
            return m;
        }

        void screen() {
            Activity act = top();
            if (act == null) return;
            View decor = act.getWindow().getDecorView();
            Map<View, Dialog> dialogs = dialogs();
            out.println("== " + act.getClass().getSimpleName() + " " + q(act.getTitle()) + " ==");
            tree(decor, "  ");
            try {
                StringBuilder s = new StringBuilder();
                Menu m = optionsMenu(act);
                for (int i = 0; i < m.size(); i++)
                    if (m.getItem(i).isVisible()) s.append(" [").append(i).append("] ").append((idName(m.getItem(i).getItemId()) + " ").stripLeading()).append(q(m.getItem(i).getTitle()));
                if (s.length() > 0) out.println("  menu:" + s);
            } catch (Throwable t) {
                out.println("  menu: " + t);
            }
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View r = roots.get(i);
                if (r == decor) continue;
                if (dialogs.containsKey(r)) {
                    CharSequence title = shadowOf(dialogs.get(r)).getTitle();
                    out.println("-- dialog " + (title == null || title.length() == 0 ? "" : q(title) + " ") + "--");
                    tree(r, "  ");
                } else {
                    out.println("-- popup --");
                    List<View> items = views(r, View::hasOnClickListeners, new ArrayList<>());
                    for (int k = 0; k < items.size(); k++) out.println("  [" + k + "] " + text(items.get(k)));
                }
            }
            List<Toast> ts = shadowOf(app).getShownToasts();
            for (; toasts < ts.size(); toasts++) {
                Toast t = ts.get(toasts);
                String s = ReflectionHelpers.getField(Shadow.extract(t), "text");
                out.println("toast " + q(s != null ? s : t.getView() != null ? text(t.getView()) : ""));
            }
            List<ShadowLog.LogItem> ls = ShadowLog.getLogs();
            for (; logs < ls.size(); logs++) {
                ShadowLog.LogItem l = ls.get(logs);
                if (l.type >= Log.ERROR) out.println("log E/" + l.tag + ": " + l.msg + (l.throwable == null ? "" : " (" + l.throwable + where(l.throwable) + ")"));
            }
            out.flush();
        }

        void tree(View v, String ind) {
            if (v.getVisibility() != View.VISIBLE) return;
            String id = idName(v.getId()), head = ind + (id.isEmpty() ? "" : id + " ") + v.getClass().getSimpleName()
                    + (v.isEnabled() ? "" : " (disabled)");
            if (v instanceof AdapterView<?> a) {
                Adapter ad = a.getAdapter();
                int n = ad == null ? 0 : ad.getCount();
                out.println(head + " " + n + " rows");
                int show = Math.min(n, n > 100000 ? 10 : ROWS);
                for (int i = 0; i < show; i++) {
                    String row;
                    try {
                        row = text(ad.getView(i, null, a));
                    } catch (Throwable t) {
                        row = "(" + t + ")";
                    }
                    out.println(ind + "  [" + i + "]" + (a instanceof AbsSpinner && a.getSelectedItemPosition() == i ? "* " : " ") + row);
                }
                if (n > show) out.println(ind + "  ... " + (n > 100000 ? "endless" : n - show + " more"));
            } else if (v instanceof TextView t) {
                String s = (t instanceof Checkable c ? (c.isChecked() ? "[x] " : "[ ] ") : "") + q(t.getText());
                if (t instanceof EditText && t.length() == 0 && t.getHint() != null) s += " hint " + q(t.getHint());
                if (!id.isEmpty() || t.length() > 0 || t instanceof EditText) out.println(head + " " + s);
            } else {
                if (!id.isEmpty() && v.hasOnClickListeners() || v instanceof ProgressBar) out.println(head);
                if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) tree(g.getChildAt(i), ind);
            }
        }

        /** The visible texts under v, joined. */
        static String text(View v) {
            if (v == null || v.getVisibility() != View.VISIBLE) return "";
            if (v instanceof TextView t) {
                String x = t.getText().toString().replace("\n", "\\n").trim();
                return v instanceof Checkable c ? ((c.isChecked() ? "[x] " : "[ ] ") + x).trim() : x;
            }
            StringBuilder s = new StringBuilder();
            if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) {
                String c = text(g.getChildAt(i));
                if (!c.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(c);
            }
            return s.toString();
        }

        static String q(CharSequence s) {
            String t = s == null ? "" : s.toString().replace("\n", "\\n");
            return "\"" + (t.length() > 200 ? t.substring(0, 200) + "..." : t) + "\"";
        }

        String idName(int id) {
            if (id == View.NO_ID || id == 0) return "";
            if ((id & 0xff000000) == 0 || (id & 0xff0000) == 0) return "#" + Integer.toHexString(id);
            try {
                return app.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return "#" + Integer.toHexString(id);
            }
        }

        /** The visible views under v that take picks, without looking inside those. */
        static List<View> views(View v, Predicate<View> take, List<View> acc) {
            if (v.getVisibility() != View.VISIBLE) return acc;
            if (take.test(v)) acc.add(v);
            else if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), take, acc);
            return acc;
        }

        // ---- commands ----

        View find(String name) {
            int at = name.lastIndexOf('@');
            if (at > 0 && name.substring(at + 1).matches("\\d+")) return find(name.substring(0, at), Integer.parseInt(name.substring(at + 1)));
            for (View r : roots()) {
                View v = find(r, name);
                if (v != null) return v;
            }
            throw new NoSuchElementException("no view " + name);
        }

        View find(View v, String name) {
            if (v.getVisibility() != View.VISIBLE) return null;
            if (name.equals(idName(v.getId()))) return v;
            if (v instanceof ViewGroup g && !(v instanceof AdapterView))
                for (int i = 0; i < g.getChildCount(); i++) {
                    View f = find(g.getChildAt(i), name);
                    if (f != null) return f;
                }
            return null;
        }

        /** View id in row n of the first list on the screen whose row has it; a row off the screen is scrolled in first. */
        View find(String id, int n) {
            for (View r : roots())
                for (View list : views(r, x -> x instanceof AdapterView && !(x instanceof AbsSpinner), new ArrayList<>())) {
                    AdapterView<?> a = (AdapterView<?>) list;
                    if (n >= a.getCount()) continue;
                    if (n < a.getFirstVisiblePosition() || n > a.getLastVisiblePosition()) {
                        a.setSelection(n);
                        a.measure(View.MeasureSpec.makeMeasureSpec(a.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(a.getHeight(), View.MeasureSpec.EXACTLY));
                        a.layout(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
                    }
                    View row = a.getChildAt(n - a.getFirstVisiblePosition()), v = row == null ? null : find(row, id);
                    if (v != null) return v;
                }
            throw new NoSuchElementException("no view " + id + " in row " + n);
        }

        void item(String id, int n) {
            if (id.equals("popup")) {
                for (View r : roots())
                    if (r.getClass().getName().contains("PopupWindow")) {
                        views(r, View::hasOnClickListeners, new ArrayList<>()).get(n).performClick();
                        return;
                    }
                throw new NoSuchElementException("no popup");
            }
            AdapterView<?> a = (AdapterView<?>) find(id);
            if (n < 0 || n >= a.getCount()) throw new NoSuchElementException("no row " + n + " in " + id);
            if (a instanceof AbsSpinner) a.setSelection(n);
            else {
                View row = a.getChildAt(n - a.getFirstVisiblePosition());
                a.performItemClick(row != null ? row : a.getAdapter().getView(n, null, a), n, a.getItemIdAtPosition(n));
            }
        }

        /** The options menu as the app builds it, in a fresh menu. */
        static Menu optionsMenu(Activity act) {
            Menu m = new PopupMenu(act, act.getWindow().getDecorView()).getMenu();
            act.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
            act.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
            return m;
        }

        void menu(Activity act, String a) {
            Menu m = optionsMenu(act);
            MenuItem it = a.matches("\\d+") && Integer.parseInt(a) < m.size() ? m.getItem(Integer.parseInt(a)) : null;
            for (int i = 0; it == null && i < m.size(); i++) if (idName(m.getItem(i).getItemId()).equals(a)) it = m.getItem(i);
            if (it != null) {
                act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
                return;
            }
            int id = app.getResources().getIdentifier(a, "id", app.getPackageName());
            if (id == 0) throw new NoSuchElementException("no menu item " + a);
            shadowOf(act).clickMenuItem(id);
        }

        void dialog(String a) {
            AlertDialog d = null;
            for (Dialog x : dialogs().values()) if (x instanceof AlertDialog ad && owner(x.getWindow().getDecorView()) == top()) d = ad;
            if (d == null) throw new NoSuchElementException("no dialog");
            int b = switch (a) {
                case "positive" -> DialogInterface.BUTTON_POSITIVE;
                case "negative" -> DialogInterface.BUTTON_NEGATIVE;
                case "neutral" -> DialogInterface.BUTTON_NEUTRAL;
                default -> 0;
            };
            if (b == 0) shadowOf(d).clickOnItem(Integer.parseInt(a));
            else if (d.getButton(b) == null || d.getButton(b).getVisibility() != View.VISIBLE) throw new NoSuchElementException("no " + a + " button");
            else d.getButton(b).performClick();
        }

        void back(Activity act) {
            View r = roots().get(0);
            Dialog d = dialogs().get(r);
            if (d != null) d.onBackPressed();
            else if (r != act.getWindow().getDecorView()) ((PopupWindow) ReflectionHelpers.getField(r, "this$0")).dismiss();
            else act.onBackPressed();
        }

        void suggest(String text) throws Exception {
            try (ContentProviderClient c = app.getContentResolver().acquireContentProviderClient(SUGGEST)) {
                if (c == null) Robolectric.setupContentProvider(Class.forName(pm.resolveContentProvider(SUGGEST, 0).name).asSubclass(ContentProvider.class), SUGGEST);
            }
            Uri u = Uri.parse("content://" + SUGGEST + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + Uri.encode(text));
            try (Cursor c = app.getContentResolver().query(u, null, " ?", new String[] { text }, null)) {
                out.println("suggestions for " + q(text) + ": " + (c == null ? "none" : c.getCount() + " rows " + String.join(" | ", c.getColumnNames())));
                for (int i = 0; c != null && c.moveToNext(); i++) {
                    StringBuilder s = new StringBuilder("  [" + i + "]");
                    for (int k = 0; k < c.getColumnCount(); k++) s.append(k == 0 ? " " : " | ").append(c.getString(k));
                    out.println(s);
                }
            }
        }

        /** Draws the top activity, then its dialogs and popups where their windows sit. */
        void shot(Activity act, String file) throws Exception {
            View decor = act.getWindow().getDecorView();
            int w = decor.getWidth(), h = decor.getHeight();
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            decor.draw(c);
            List<View> roots = roots();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View r = roots.get(i);
                if (r == decor || !(r.getLayoutParams() instanceof WindowManager.LayoutParams lp)) continue;
                int g = lp.gravity;
                c.save();
                c.translate((g & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (w - r.getWidth()) / 2f : lp.x,
                        (g & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (h - r.getHeight()) / 2f : lp.y);
                r.draw(c);
                c.restore();
            }
            try (FileOutputStream f = new FileOutputStream(file)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
            out.println("saved " + file + " (" + w + "x" + h + ")");
        }

        /** Where in the app t was thrown, if it was. */
        static String where(Throwable t) {
            for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("com.pririra.")) return " at " + e;
            return t.getCause() != null ? where(t.getCause()) : "";
        }

        /** A slip of the user's gets one line; an app failure, the exception and where in the app it was thrown. */
        void report(Throwable t) {
            boolean app = !where(t).isEmpty();
            if (!app) out.println("error: " + (t instanceof NoSuchElementException ? t.getMessage() : t.toString()));
            if (app && !failures.add(String.valueOf(t))) {
                out.println("app failure again: " + t);
                return;
            }
            for (Throwable c = t; app && c != null; c = c.getCause()) {
                out.println((c == t ? "app failure: " : "  caused by: ") + c);
                for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.pririra.")) out.println("    at " + e);
            }
            if (!(t instanceof NoSuchElementException || t instanceof NumberFormatException || t instanceof ClassCastException)) t.printStackTrace();
        }
    }
}
