package com.brideto.door;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brideto.door.utils.PrefUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Shared by the tests: the stand-in server with a fresh seed, a signed-in user, waiting for answers. */
public final class Support {
    /** Seed users: the first has a name on record, the second has none. */
    public static final String TEL = "13800138000";
    public static final String PASSWORD = "abc123";
    public static final String NEW_TEL = "15900159000";

    private Support() {
    }

    public static void server() {
        StubServer.start();
        StubServer.reset();
    }

    public static void signIn(String tel, String name) {
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "Usertel", tel);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "Username", name);
    }

    /** Runs the main looper until the condition holds: OkHttp answers arrive on its own threads. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a PullToRefreshListView's list to hold rows (it has a header and a footer: +2). */
    public static ListView rows(ListView list, int count) {
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
        return list;
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
