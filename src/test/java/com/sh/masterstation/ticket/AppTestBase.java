package com.sh.masterstation.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.RequestExecutor;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: each test starts with the server stand-in running in its seed state and
 * nobody logged in. SharedPreferences need no clearing: Robolectric gives each test fresh ones,
 * holding only what TicketApplication.onCreate has just stored. The shadow lets the main screen's
 * LocalActivityManager start its tabs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        // The port differs from 8787 only when another JVM holds that one.
        Config.DOMAIN = "http://localhost:" + server.port() + "/";
        Config.DOMAIN_SERVICE = Config.DOMAIN + "service";
        Config.token = "";
    }

    protected Store store() {
        return server.store();
    }

    /**
     * Waits until RequestExecutor has no request running or queued, runs what their callbacks posted
     * to the main looper, and repeats until neither has work left (at most about 10 s).
     */
    protected void waitForRequests() throws Exception {
        Field field = RequestExecutor.class.getDeclaredField("threadPool");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            if (idle(pool)) {
                // A task just taken off the queue shows as neither queued nor active: look again.
                long done = pool.getCompletedTaskCount();
                Thread.sleep(5);
                if (idle(pool) && pool.getCompletedTaskCount() == done) {
                    if (main.isIdle()) {
                        return;
                    }
                    main.idle();
                    continue;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("requests still running after 10 s");
    }

    private static boolean idle(ThreadPoolExecutor pool) {
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
