package com.brideto.door;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brideto.door.R;
import com.brideto.door.utils.PrefUtils;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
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

    /** Lets go of a pull as PullToRefresh does: up loads the next page, down refreshes. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView pull, boolean up) {
        try {
            Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
            Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
            mode.setAccessible(true);
            listener.setAccessible(true);
            mode.set(pull, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
            ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A list screen's pages, its table holding 12 of the user's rows once copied: an error answer is a failure;
     * pulling up then loads the first page, a failed next page is asked again and shown; pulling down reloads.
     */
    public static void pages(Class<? extends Activity> screen, String table, int copies) {
        pages(screen, R.id.expand_list, table, copies);
    }

    public static void pages(Class<? extends Activity> screen, int listId, String table, int copies) {
        ShadowToast.reset();
        JsonArray seed = StubServer.data().remove(table).getAsJsonArray();
        JsonArray rows = new JsonArray();
        for (int i = 0; i < copies; i++) {
            rows.addAll(seed);
        }
        PullToRefreshListView pull = Robolectric.setupActivity(screen).findViewById(listId);
        untilToast("请检查网络");
        StubServer.data().add(table, rows);
        pull(pull, true);
        ListView list = rows(pull.getRefreshableView(), 10);
        ShadowToast.reset();
        StubServer.data().remove(table);
        pull(pull, true);
        untilToast("请检查网络");
        StubServer.data().add(table, rows);
        pull(pull, true);
        rows(list, 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getFirstVisiblePosition() > 0);
        StubServer.data().add(table, new JsonArray());
        pull(pull, false);
        rows(list, 0);
    }
}
