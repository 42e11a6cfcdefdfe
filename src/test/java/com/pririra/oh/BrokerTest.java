package com.pririra.oh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import broker.BrokerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pririra.oh.activity.HomeActivity;
import com.pririra.oh.activity.LoginActivity;
import com.pririra.oh.dao.DBHelper;
import com.pririra.oh.dao.OrdersDao;
import com.pririra.oh.dao.PositionsDao;
import com.pririra.oh.event.EventDispatcher;
import com.pririra.oh.service.LongStreamingHandler;
import com.pririra.oh.service.OHService;
import com.pririra.oh.service.ServiceBlock;
import com.pririra.oh.service.ShortStreamingHandler;
import com.pririra.oh.utils.Configuration;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Runs each test against a fresh broker stand-in, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class BrokerTest {
    private BrokerServer server;

    @Before
    public void startBroker() throws Exception {
        newProcess();
        server = BrokerServer.start();
    }

    /**
     * Robolectric keeps static state from test to test and ends each one with onTerminate, which
     * a phone never calls: give each test the singletons of a freshly started process.
     */
    private static void newProcess() throws Exception {
        setStatic(OHService.class, "executorService", Executors.newFixedThreadPool(5));
        setStatic(Configuration.class, "INSTANCE", null);
        setStatic(OrdersDao.class, "INSTANCE", null);
        setStatic(PositionsDao.class, "INSTANCE", null);
        // The cache file outlives the test that made it, and every stand-in hands out the same ids.
        Field cache = DBHelper.class.getDeclaredField("DB_PATH");
        cache.setAccessible(true);
        SQLiteDatabase.deleteDatabase(new File((String) cache.get(null)));
        for (Class<?> poller : new Class<?>[] { ShortStreamingHandler.class, LongStreamingHandler.class }) {
            Field instance = poller.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            if (instance.get(null) != null) {
                ((Handler) instance.get(null)).getLooper().quit();
            }
            instance.set(null, null);
        }
        Field listeners = EventDispatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        listeners.set(EventDispatcher.getInstance(), new HashMap<Object, Object>());
        ApplicationDelegate fresh = new ApplicationDelegate();
        for (Field field : ApplicationDelegate.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(ApplicationDelegate.getInstance(), field.get(fresh));
            }
        }
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Calls still queued or running end with the test, so that none reaches the next one's stand-in. */
    @After
    public void stopBroker() throws Exception {
        Field pool = OHService.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        ExecutorService calls = (ExecutorService) pool.get(null);
        try {
            if (calls != null) {
                calls.shutdownNow();
                calls.awaitTermination(10, TimeUnit.SECONDS);
            }
        } finally {
            server.stop();
        }
    }

    /** A field of each boxed type, for the parsers. */
    public static class Boxed {
        Long l; Integer i; Boolean b; Double d; Float f; Short s; Byte y; Character c;
    }

    public static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameF)).setText(user);
        ((EditText) login.findViewById(R.id.passwordF)).setText(password);
        login.findViewById(R.id.loginB).performClick();
        return login;
    }

    /** Logs in a user who accepted the terms before, and opens the tile at that position of Home. */
    public static <T extends Activity> T openFromHome(String user, String password, int tile, Class<T> screen) throws Exception {
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setDefaultAgreementAccepted(true);
        HomeActivity home = next(logIn(user, password), HomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.menuGrid);
        grid.performItemClick(null, tile, 0);
        return next(home, screen);
    }

    /** Lets background calls finish and their results reach the screens, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The intent of the next activity that the app starts, once it has started one. */
    public static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent started = nextStarted();
        assertTrue(started.toString(), started.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** What the service hands the block that the call is given; a failure is thrown. */
    @SuppressWarnings("unchecked")
    public static <T> T await(Call<T> call) throws Exception {
        final Object[] result = new Object[1];
        call.start(new ServiceBlock<T>() {
            public void succeeded(T value) { result[0] = value; }
            public void failed(Exception e) { result[0] = e; }
        });
        idleUntil(() -> result[0] != null);
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        return (T) result[0];
    }

    public interface Call<T> {
        void start(ServiceBlock<T> block) throws Exception;
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        return ((TextView) view).getText().toString();
    }
}
