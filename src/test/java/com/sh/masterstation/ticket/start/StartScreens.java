package com.sh.masterstation.ticket.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.activity.AppMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Screen helpers of the start and query-tab tests. */
abstract class StartScreens extends AppTestBase {
    ActivityController<AppMainActivity> main;

    /** Opens the main screen (tab 1) and lets its requests answer. */
    AppMainActivity openMain() throws Exception {
        return openMain(new Intent(RuntimeEnvironment.getApplication(), AppMainActivity.class));
    }

    AppMainActivity openMain(Intent intent) throws Exception {
        main = Robolectric.buildActivity(AppMainActivity.class, intent).setup();
        settle(); // a frame lays out the tab's pager, which creates the query fragment
        return main.get();
    }

    /** The activity of the tab shown (its views sit in their own window, out of main's findViewById). */
    Activity tab() {
        return main.get().getLocalActivityManager().getCurrentActivity();
    }

    /** The user comes back to the main screen: the query tab re-reads its places and history. */
    void resumeMain() throws Exception {
        main.pause().resume();
        settle();
    }

    /** Requests answered and the splash screen's one-second steps run. */
    void settle() throws Exception {
        waitForRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitForRequests();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The next activity started of that class (others started meanwhile are skipped), or null. */
    static Intent started(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }
}
