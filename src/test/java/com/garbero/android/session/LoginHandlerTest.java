/*
 * Drives LoginHandler end to end against the stub service and checks what each login result leaves
 * behind: the listener's result, posted notifications, toasts, the kill-switch dialog, cached
 * credentials and the session's fields. Each test starts a fresh client, handler and session, and
 * logs in through login(), which waits for the listener. The app key selects the stub's answer.
 * The settings that ClientConfig shares are reset after every test.
 */
package com.garbero.android.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.garbero.android.Garbero;
import com.garbero.android.common.Version;
import com.garbero.android.logic.ClientConfig;

import de.norrolix.volley.Screen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs against the login service in stubs/server.py, which run.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginHandlerTest {

    /**
     * The status notification text the tests expect after a successful login.
     */
    private static final String REPORT = "Tap to report a problem.";

    private Application app;
    private LoginHandler handler;
    private Session session;
    /**
     * The handler's listener fills this list in call order, so a new result is found by its index.
     */
    private final List<LoginResult> results = new ArrayList<LoginResult>();
    private final LoginHandler.OnLoginFinishedListener listener = results::add;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Garbero.start(app);
        // Robolectric's setup() drives an activity to resumed, so Garbero's instrumentation has a
        // current activity.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        handler = new LoginHandler(app);
        handler.addOnLoginFinishedListener(listener);
        session = new Session(Garbero.getClient());
    }

    @After
    public void resetSettings() {
        // ClientConfig is one instance for the whole process, so a changed setting would carry
        // into later tests.
        ClientConfig.get().setIgnoresUpdates(false);
        ClientConfig.get().setServiceUrl("http://localhost/garbero/login");
    }

    private LoginResult login(String email, String password, String appKey, String version) throws Exception {
        // The result is read at the first index added after this call, which works even when
        // earlier logins have already added results.
        int before = results.size();
        handler.login(session, email, password, appKey, new Version(version));
        Screen.waitFor(() -> results.size() > before);
        return results.get(before);
    }

    private LoginResult anna(String appKey, String version) throws Exception {
        return login("anna@example.org", "beach2026", appKey, version);
    }

    private List<String> notifications() {
        List<String> texts = new ArrayList<String>();
        // Collects the EXTRA_TEXT of every notification still posted. String.valueOf writes a
        // missing text as "null".
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private SharedPreferences cache() {
        // Uses the same preferences name and mode as Client, so this reads what cacheValue wrote.
        return app.getSharedPreferences("garbero", Context.MODE_PRIVATE);
    }

    @Test
    public void successSwitchesTheNotificationToReportProblem() throws Exception {
        // The stub answers this login with two cycles, the second named "Winterrunde".
        assertEquals(LoginResult.SUCCESS, anna("board-app", "1.0.0"));
        assertEquals(List.of(REPORT), notifications());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(2, session.getCycles().length);
        assertEquals("Winterrunde", session.getCycles()[1].name);
        assertEquals("anna@example.org", cache().getString("email", null));
        assertEquals("anna@example.org", session.email);
    }

    @Test
    public void newerVersionWithLinkGivesUpdateNotificationAndToast() throws Exception {
        assertEquals(LoginResult.SUCCESS, anna("volley-app", "1.0.0"));
        // Both the status and the update notification are posted, under their separate ids.
        assertEquals(List.of(REPORT, "Update 1.1.0"), notifications());
        assertEquals("An update for version 1.0.0 is ready: see the notification.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionWithoutLinkOnlyRecommends() throws Exception {
        assertEquals(LoginResult.SUCCESS, anna("score-app", "1.1.0"));
        assertEquals(List.of(REPORT), notifications());
        assertEquals("An update for version 1.0.0 is out.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionThatCantRunWithLinkGivesMandatoryUpdate() throws Exception {
        // A version that can't run, with a link, gets only the update notification: the status
        // notification is absent and no dialog opens.
        assertEquals(LoginResult.CANT_RUN, anna("tour-app", "1.9"));
        assertEquals(List.of("Update 2.1.0"), notifications());
        assertEquals("Version 1.0.0 can no longer run: please install the update.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionThatCantRunWithoutLinkShowsTheKillSwitch() throws Exception {
        assertEquals(LoginResult.CANT_RUN, anna("legacy-app", "1.0.0"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0.0 of this app can no longer run.", shadowOf(dialog).getMessage().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void ignoredUpdatesLeaveOnlyTheKillSwitch() throws Exception {
        ClientConfig.get().setIgnoresUpdates(true);
        // With updates ignored, a login the stub answers with an update leaves no notification at
        // all and no toast.
        assertEquals(LoginResult.SUCCESS, anna("volley-app", "1.0.0"));
        assertTrue(notifications().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The same session logs in again, and CANT_RUN still opens the dialog although updates are
        // ignored.
        assertEquals(LoginResult.CANT_RUN, anna("tour-app", "1.0.0"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(notifications().isEmpty());
    }

    /** Logs in once so that the client has a status notification, then fails with this login. */
    private void assertFailureFinishesClientAndEndsSession(LoginResult expected, String toast, String email,
            String password, String appKey) throws Exception {
        // The first, successful login posts the status notification and fills session.email, so
        // the failure below must visibly remove both.
        anna("board-app", "1.0.0");
        assertEquals(expected, login(email, password, appKey, "1.0.0"));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
        // session.email becomes null only once scheduleEnd's posted clearing has run.
        assertNull(session.email);
    }

    @Test
    public void wrongCredentialsForgetTheStoredOnesAndEndTheSession() throws Exception {
        assertFailureFinishesClientAndEndsSession(LoginResult.WRONG_CREDENTIALS, "Wrong email or password.",
                "anna@example.org", "falsch", "board-app");
        // Session.login caches the wrong password before sending, so these checks show the handler
        // removed both values afterwards.
        assertNull(cache().getString("email", null));
        assertNull(cache().getString("password", null));
    }

    @Test
    public void interactiveWrongCredentialsKeepClientAndSessionWithoutToast() throws Exception {
        anna("board-app", "1.0.0");
        // In interactive mode the failure keeps the status notification and the session fields,
        // but the cached password is still dropped.
        handler.setInteractive(true);
        assertEquals(LoginResult.WRONG_CREDENTIALS, login("nobody@example.org", "x", "board-app", "1.0.0"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(cache().getString("password", null));
        assertEquals(List.of(REPORT), notifications());
        assertEquals("nobody@example.org", session.email);
    }

    @Test
    public void otherFailuresToastFinishTheClientAndEndTheSession() throws Exception {
        // Each call first logs in successfully again, which restores the notification and the
        // session.email that the previous failure removed.
        assertFailureFinishesClientAndEndsSession(LoginResult.WRONG_APPLICATION, "This app is not known to the service.",
                "anna@example.org", "beach2026", "unknown-app");
        assertFailureFinishesClientAndEndsSession(LoginResult.APPLICATION_INACTIVE, "This app is no longer active.",
                "anna@example.org", "beach2026", "old-app");
        assertFailureFinishesClientAndEndsSession(LoginResult.TOO_MANY_DEVICES, "Your account is in use on too many devices.",
                "ben@example.org", "netzball", "board-app");
    }

    @Test
    public void unreachableServiceFinishesTheClientWithoutToast() throws Exception {
        anna("board-app", "1.0.0");
        // The test expects nothing to answer at this port, so the request fails and Session
        // returns SERVICE_UNAVAILABLE.
        ClientConfig.get().setServiceUrl("http://localhost:9/garbero/login");
        assertEquals(LoginResult.SERVICE_UNAVAILABLE, anna("board-app", "1.0.0"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(notifications().isEmpty());
        assertNull(session.email);
    }

    @Test
    public void listenersAreRemovedOnceAndCollectedOnesDropped() throws Exception {
        List<LoginResult> other = new ArrayList<LoginResult>();
        LoginHandler.OnLoginFinishedListener second = other::add;
        handler.addOnLoginFinishedListener(second);
        LoginHandler.OnLoginFinishedListener collected = new LoginHandler.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(LoginResult result) {
                throw new AssertionError("collected listener called");
            }
        };
        handler.addOnLoginFinishedListener(collected);
        // The probe shows when the only strong reference, the local variable cleared next, is gone
        // and the listener has been collected.
        WeakReference<Object> probe = new WeakReference<Object>(collected);
        collected = null;
        // Runs up to 50 collections until the probe clears. A listener that is still alive and
        // gets called throws AssertionError and fails the test.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
        }
        assertTrue(handler.removeOnLoginFinishedListener(second));
        // A second removal finds nothing and returns false.
        assertFalse(handler.removeOnLoginFinishedListener(second));
        anna("board-app", "1.0.0");
        // Only the test's own listener got this one result, because second was removed before the
        // login.
        assertEquals(1, results.size());
        assertTrue(other.isEmpty());
    }

    @Test
    public void missingSessionKeyOrVersionIsRefused() {
        // Each row gives a session, an app key and a version. A null session, an empty or null key
        // and a null version must each be refused.
        Object[][] refused = { { null, "board-app", new Version("1.0") }, { session, "", new Version("1.0") },
                { session, null, new Version("1.0") }, { session, "board-app", null } };
        for (Object[] args : refused) {
            try {
                handler.login((Session) args[0], "anna@example.org", "beach2026", (String) args[1], (Version) args[2]);
                // Reached only when login accepted the row. AssertionError is not an
                // IllegalArgumentException, so the catch below lets it through.
                throw new AssertionError("accepted " + java.util.Arrays.toString(args));
            } catch (IllegalArgumentException expected) {
            }
        }
        // None of the refused calls left the email on the session.
        assertNull(session.email);
    }
}
