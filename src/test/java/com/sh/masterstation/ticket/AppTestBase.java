package com.sh.masterstation.ticket;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: each test starts with the server stand-in running in its seed state and
 * nobody logged in. SharedPreferences need no clearing: Robolectric gives each test fresh ones,
 * holding only what TicketApplication.onCreate has just stored. The shadow lets the main screen's
 * LocalActivityManager start its tabs. The screen helpers below are shared by all the tests.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public abstract class AppTestBase {

    protected StubServer server;
    /** The main screen, once openMain has opened it. */
    protected ActivityController<AppMainActivity> main;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        // The port differs from 8787 only when another JVM holds that one.
        Config.DOMAIN = "http://localhost:" + server.port() + "/";
        Config.DOMAIN_SERVICE = Config.DOMAIN + "service";
        Config.token = "";
    }

    /** The pay and sign-in stand-ins answer unpaid / not signed in again after a test that granted. */
    @After
    public void standInsRefuseAgain() {
        PayTask.PAID = false;
        AuthTask.GRANTED = false;
        WXAPIFactory.GRANTED = false;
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
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            if (idle(pool)) {
                // A task just taken off the queue shows as neither queued nor active: look again.
                long done = pool.getCompletedTaskCount();
                Thread.sleep(5);
                if (idle(pool) && pool.getCompletedTaskCount() == done) {
                    if (mainLooper.isIdle()) {
                        return;
                    }
                    mainLooper.idle();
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

    /** The seed's member M1 (13800138000) is logged in: the app holds a token the stand-in issued. */
    protected void logInMember() {
        Config.token = store().issueToken("M1");
    }

    /** Requests answered and the screens' one-second steps (splash, tabs) run. */
    protected void settle() throws Exception {
        waitForRequests();
        idleFor(1100);
        waitForRequests();
    }

    /** The main looper runs what falls due in that time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the main screen (tab 1) and lets its requests answer. */
    protected AppMainActivity openMain() throws Exception {
        return openMain(new Intent(RuntimeEnvironment.getApplication(), AppMainActivity.class));
    }

    protected AppMainActivity openMain(Intent intent) throws Exception {
        main = Robolectric.buildActivity(AppMainActivity.class, intent).setup();
        settle(); // a frame lays out the tab's pager, which creates the query fragment
        return main.get();
    }

    /** The activity of the tab shown (its views sit in their own window, out of main's findViewById). */
    protected Activity tab() {
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    /** Opens a screen as Android would and lets its requests answer. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        waitForRequests();
        return screen;
    }

    /** Opens the screen the app started last, which must be of that type. */
    protected <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The next activity started of that class (others started meanwhile are skipped), or null. */
    protected static Intent started(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the view and lets the requests the tap makes answer. */
    protected void tap(View view) throws Exception {
        view.performClick();
        waitForRequests();
    }

    protected void tap(Activity a, int id) throws Exception {
        tap(a.findViewById(id));
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static boolean shown(View v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static boolean shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
