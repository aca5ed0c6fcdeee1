/*
 * Test base that runs a FytServer loaded from a seed JSON file for each test and puts its address
 * in the fyt.serverHome system property, which the app is expected to read as its backend root.
 * startBackend creates a fresh server for each test and stopBackend removes it. A SecurityManager
 * turns System.exit into a SecurityException so that assertExits can observe it. The helpers drive
 * activities through Robolectric and poll the main looper in waitFor until backend replies have
 * been handled; alert, waitForToast and waitForStarted all build on that loop. whileBusy briefly
 * points the property at a second server that answers every request with an error.
 */
package com.ixvebex.fyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import backend.FytServer;
import com.ixvebex.fyt.util.DesUtils;
import com.sun.net.httpserver.HttpServer;
import host.MediaProvider;

/**
 * Starts the backend replacement on a free port and points the app's ServerConfig setting at it.
 */
public abstract class BackendCase {
    /**
     * A new server is made for each test; subclasses edit its state directly and open sessions on
     * it through loggedInAs.
     */
    protected FytServer server;

    @Before
    public void startBackend() throws Exception {
        // Installed only when none is present, so later tests of the same class reuse it;
        // releaseExit removes it after the class.
        if (System.getSecurityManager() == null) {
            // The app ends the process after an update download and on a second Back: trap it.
            System.setSecurityManager(new SecurityManager() {
                // An empty check lets every other permission through, so exit is the only action
                // this manager refuses.
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    // The message carries the status, which assertExits compares with "exit 0".
                    throw new SecurityException("exit " + status);
                }
            });
        }
        // The seed path is relative, so it resolves against the working directory the tests run
        // in.
        server = new FytServer(new File("stubs/seed.json"));
        // start is given port 0, and its result is put in the URL as the port the app will reach.
        System.setProperty("fyt.serverHome", "http://localhost:" + server.start(0) + "/");
        // Registers MediaProvider under the authority "media" so that queries the app makes to
        // that authority reach it during the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Grants the phone-state and call permissions in advance, so code that checks them finds
        // them granted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    @After
    public void stopBackend() {
        // Clearing the property keeps a later test from reaching this stopped server.
        server.stop();
        System.clearProperty("fyt.serverHome");
    }

    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return app().getSharedPreferences("fyt", Context.MODE_PRIVATE);
    }

    /** A user already logged in, as the login screen leaves one. */
    protected void loggedInAs(int userId, int userType) {
        server.openSession(userId);
        // commit writes synchronously, so the values are in place before the next activity reads
        // them.
        prefs().edit().putInt("userId", userId).putInt("userType", userType).commit();
    }

    protected <T extends Activity> T start(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(app(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of a backend page; with a form, the answer to posting it there. */
    protected static String page(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Writing a body after setDoOutput makes HttpURLConnection send a POST; without a form the
        // request stays a plain GET.
        if (form != null) {
            conn.setDoOutput(true);
            conn.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (InputStream in = conn.getInputStream()) {
            // Reads the whole body as UTF-8; for an error status, getInputStream throws instead of
            // returning.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Runs the action while every request gets the reply {"ret":0,"msg":"系统繁忙"}, without "errno". */
    protected void whileBusy(Runnable action) throws Exception {
        // Saved so that the finally block can point the app back at the regular server.
        String home = System.getProperty("fyt.serverHome");
        // The reply body is the DesUtils encryption of the JSON, computed once and reused for
        // every request.
        byte[] reply = DesUtils.encrypt("{\"ret\":0,\"msg\":\"系统繁忙\"}").getBytes("UTF-8");
        // Bound to the loopback address on port 0, so the system picks a free port, which
        // getAddress reads back below.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", ex -> {
            // The declared length is the exact byte count of the single write that follows.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        busy.start();
        System.setProperty("fyt.serverHome", "http://localhost:" + busy.getAddress().getPort() + "/");
        try {
            action.run();
        } finally {
            // stop(0) shuts the busy server down at once, even when the action threw.
            busy.stop(0);
            System.setProperty("fyt.serverHome", home);
        }
    }

    /** Waits for a dialog other than the progress dialog. */
    protected AlertDialog alert() {
        waitFor(() -> {
            // ProgressDialog extends AlertDialog, so it has to be excluded explicitly, and a
            // dialog that has already been dismissed does not count.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the main looper until the condition holds, as replies arrive from the backend. */
    protected void waitFor(BooleanSupplier condition) {
        // A 30 second deadline in wall time, since the backend answers on real threads.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Idling runs whatever other threads have posted to the main thread, which is where
            // reply callbacks land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short pause gives the backend threads time before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reports the latest toast text to help show where the flow stopped.
        fail("condition not reached; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    protected void waitForToast(String text) {
        // equals is called on the expected text, so a missing toast (null) never matches.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the action and checks that it ends the process (System.exit is trapped, not run). */
    protected void assertExits(Runnable action) {
        // A normal return reaches fail; an exit with any status other than 0 fails the equality
        // check.
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    protected Intent nextStarted() {
        // Each call removes the intent from Robolectric's queue of started activities, so each
        // intent can be read only once.
        return shadowOf(app()).getNextStartedActivity();
    }

    protected Intent waitForStarted(Class<? extends Activity> cls) {
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand the intent back.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = nextStarted();
            // Skips intents without a component, such as implicit ones, and those for other
            // classes; skipped intents are consumed and no longer reach nextStarted.
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName()))) {
                i = nextStarted();
            }
            found[0] = i;
            // When no match is left, returning false makes waitFor idle the looper and poll again.
            return i != null;
        });
        return found[0];
    }
}
