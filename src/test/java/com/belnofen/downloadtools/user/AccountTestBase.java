/*
 * Gives each Robolectric account test a fresh StubServer, published through the wan.host system
 * property, and resets the static AppPref.pref so each test begins with no stored login.
 * Activities opened through start are recorded and destroyed in the @After step before the server
 * stops. The helpers drive the main looper by hand. await polls a condition, and toast, dialog and
 * click each idle the looper first, so posted UI work has run before a result is read.
 */
package com.belnofen.downloadtools.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.http.Resp;
import com.belnofen.downloadtools.ui.user.AppPref;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.wan.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server stand-in per test, fresh login state; waiting, dialog and toast helpers. */
public abstract class AccountTestBase {
    /**
     * Replaced in every startServer call. Subclasses use it to add routes, as VipShopTest does
     * with server.route.
     */
    protected StubServer server;
    /**
     * Controllers of the activities opened via start, so that stopServer can destroy each one.
     * JUnit builds a new instance per test, so the list only holds that test's activities.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("wan.host", server.base());
        // Clears the static preference between tests, so state an earlier test left in it does not
        // carry over.
        AppPref.pref = null;
    }

    @After
    public void stopServer() {
        // Activities are torn down while the server is still running, and only then is the server
        // stopped.
        for (ActivityController<?> c : started) c.destroy();
        server.stop();
    }

    /** Stores the answer's user as Login does (the answer must be a success). */
    protected static void login(Resp<UserInfo> r) {
        // Passing r.getMsg() as the message makes a failed login report the server's text. Any
        // code other than 200 stops the test before setUserInfo runs.
        assertEquals(r.getMsg(), 200, r.getCode());
        AppPref.get().setUserInfo(r.getData(), 4);
    }

    /** Registers and logs in the account through the app's calls (the start command uses it too). */
    public static void login(String name, String pass) {
        // The register result is ignored, so a name that already exists still goes on to login.
        // blockingFirst waits on the calling thread for the first emission.
        HttpClient.getApi().register(name, pass).blockingFirst();
        login(HttpClient.getApi().login(name, pass).blockingFirst());
    }

    /** Starts the activity; it is destroyed after the test (its EventBus and SMS handlers go). */
    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are ready when get() returns.
        ActivityController<A> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void await(BooleanSupplier condition) {
        // Polls up to 1000 times with a 10 ms sleep, which gives about ten seconds before the
        // final assert fails. Each pass idles the main looper so callbacks posted from network
        // threads get to run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked so the test fails instead of looping on.
                throw new RuntimeException(e);
            }
        }
        // One last idle after the loop, so work posted during the final pass runs before the
        // condition is judged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Returns null when no toast was shown. When the shadow reports null or empty text, as for a
     * toast built with a custom view, the text comes from textOf on the toast's view.
     */
    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        return s != null && !s.isEmpty() ? s : textOf(t.getView());
    }

    /**
     * text must not be null, because equals is called on it.
     */
    protected static void awaitToast(String text) {
        await(() -> text.equals(toast()));
    }

    /**
     * Depth-first search over children in index order that returns the first TextView's text. It
     * returns null when there is none or when v is null.
     */
    private static String textOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String s = textOf(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }

    /**
     * The latest dialog Robolectric saw shown. It may already be dismissed, so callers check
     * isShowing where that matters.
     */
    protected static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The view is cast to TextView, so id must exist in d and name a TextView or a subclass such
     * as EditText.
     */
    protected static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click makes dialogs, toasts and activities started by the handler visible
     * to the next check.
     */
    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root of the type, or with the text. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, root is cast to TextView, so type must then be TextView or a
        // subclass such as Button. When text is null, the first view of the type wins. Root is
        // checked before its children, depth-first.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }
}
