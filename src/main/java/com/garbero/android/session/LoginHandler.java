/*
 * Logs a Session in on a low-priority background thread and handles the result back on this
 * Handler's Looper thread. login checks its arguments, stores the credentials on the session and
 * keeps the app key and version in fields, then starts a thread that runs run. run calls
 * session.login and posts the result name and test cycles to this handler as a Bundle.
 * handleMessage rebuilds the result, shows toasts, clears credentials, handles update
 * notifications or a blocking dialog, and may end the session. It then notifies the weakly held
 * listeners.
 */
package com.garbero.android.session;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garbero.android.Garbero;
import com.garbero.android.common.Bootstrap;
import com.garbero.android.common.Version;
import com.garbero.android.logic.ClientConfig;
import com.garbero.android.ui.resources.ResourceManager;
import com.garbero.android.ui.util.Notifier;
import com.garbero.android.util.Common;
import com.garbero.android.util.LibLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Logs in to the Garbero service and loads bootstrap information.
 * This component is threaded and may dispatch login progress to a designated handler on the UI thread.
 */
public class LoginHandler extends Handler implements Runnable {

    public interface OnLoginFinishedListener {
        public void onLoginFinished(LoginResult result);
    }

    /**
     * @param context Used to display UI messages (Toasts in most cases).
     */
    public LoginHandler(Context context) {
        // Kept for showing Toasts; the ResourceManager below is built from the same context.
        this.context = context;
        resourceManager = new ResourceManager(context, null);
        // The "ui" values are loaded once here so the later getString lookups for toast, dialog
        // and notification texts can find their keys.
        resourceManager.loadValues("ui");
    }

    private static final String TAG = LoginHandler.class.getSimpleName();

    /**
     * When true, a WRONG_CREDENTIALS failure shows no toast and leaves the client and session
     * running.
     */
    private boolean interactiveLogin = false;
    private final Context context;
    private ResourceManager resourceManager;
    private String appKey;
    private Version appVersion;
    /**
     * Set by login or setSession and read by run on the worker thread, so it must be non-null
     * before any login thread starts.
     */
    private Session session;
    /**
     * Weak references do not keep listeners alive; entries whose referent was collected are pruned
     * during dispatch.
     */
    private List<WeakReference<OnLoginFinishedListener>> loginFinishedListeners = new ArrayList<WeakReference<OnLoginFinishedListener>>();

    public boolean isInteractive() {
        return interactiveLogin;
    }

    public void setInteractive(boolean interactive) {
        this.interactiveLogin = interactive;
    }

    /**
     * Adds a listener to be notified when logging in finishes (successfully or otherwise).
     */
    public void addOnLoginFinishedListener(OnLoginFinishedListener lfl) {
        // No duplicate check: a listener added twice is notified twice per login.
        loginFinishedListeners.add(new WeakReference<OnLoginFinishedListener>(lfl));
    }

    /**
     * Removes a previously-added OnLoginFinished listener.
     *
     * @param lfl The OnLoginFinished to be removed.
     * @return False when the listener was not found, true when it was.
     * @see #addOnLoginFinishedListener(OnLoginFinishedListener)
     */
    public boolean removeOnLoginFinishedListener(OnLoginFinishedListener lfl) {
        return Common.removeFromReferencesList(loginFinishedListeners, lfl);
    }

    /**
     * Initiates asynchronous login to the Garbero service, using the provided credentials, to the given application id.
     * Upon completion (with success or failure), all listeners will be notified.
     *
     * @param session    Session object to inform session details later in the process.
     * @param email      Email used in login.
     * @param password   Password used in login
     * @param appKey     Garbero app key on the service.
     * @param appVersion Version of the local application binary.
     */
    public void login(Session session, String email, String password, String appKey, Version appVersion) {
        // All checks throw before any field changes; email and password are not checked and may be
        // null.
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null");
        }
        if ((appKey == null) || (appKey.length() == 0)) {
            throw new IllegalArgumentException("App key must not be empty");
        }
        if (appVersion == null) {
            throw new IllegalArgumentException("App version must be supplied");
        }

        LibLog.v(TAG, "Logging in as " + email);

        this.session = session;
        this.session.email = email;
        this.session.password = password;
        this.appKey = appKey;
        this.appVersion = appVersion;

        // Each call starts a new thread running run, which reads the session, appKey and
        // appVersion fields at the time it runs.
        Thread loginThread = new Thread(this);
        loginThread.setName("GarberoLogin");
        loginThread.setPriority(Thread.MIN_PRIORITY);
        loginThread.start();
    }

    @Override
    public void run() {
        LoginResult res = session.login(Common.getCurrentTimestamp(), appKey, appVersion);
        Message msg = obtainMessage();
        Bundle bundle = new Bundle();
        // The enum travels by its string form and is rebuilt with LoginResult.valueOf, so
        // LoginResult.toString must return the constant name.
        bundle.putString("result", res.toString());
        bundle.putSerializable("test_cycles", session.getCycles());
        msg.setData(bundle);
        // Posts to this handler's own queue, so handleMessage runs on the thread whose Looper the
        // handler was bound to at construction, not on the login thread.
        sendMessage(msg);
    }

    @Override
    public final void handleMessage(Message msg) {
        String resultString = msg.getData().getString("result");
        LoginResult res = LoginResult.valueOf(resultString);
        // Cast back from the Serializable stored under "test_cycles" in run.
        TestCycle[] cycles = (TestCycle[]) msg.getData().get("test_cycles");
        handleLoginResult(res, cycles);
    }

    private void handleLoginResult(LoginResult loginResult, TestCycle[] cycles) {
        if (loginResult.isFailure()) {
            handleLoginFailure(loginResult);
        } else {
            handleLoginSuccess(loginResult);
        }
        // Listeners are called only after the failure or success handling, so any toast, dialog or
        // session end has already been started.
        dispatchLoginFinished(loginResult);
    }

    private void dispatchLoginFinished(LoginResult loginResult) {
        // Iterating with an explicit Iterator allows removing cleared references in place; a
        // listener that adds or removes listeners from inside onLoginFinished would make the
        // ArrayList iterator throw ConcurrentModificationException.
        for (Iterator<WeakReference<OnLoginFinishedListener>> it = loginFinishedListeners.iterator(); it.hasNext(); ) {
            WeakReference<OnLoginFinishedListener> wr = it.next();
            OnLoginFinishedListener lfl = wr.get();
            if (lfl != null) {
                lfl.onLoginFinished(loginResult);
            } else {
                it.remove();
            }
        }
    }

    private void handleLoginFailure(LoginResult loginResult) {
        switch (loginResult) {
            // The toast is skipped for interactive logins, but the cached email and password are
            // deleted in both modes.
            case WRONG_CREDENTIALS:
                if (!interactiveLogin) {
                    Toast.makeText(context, resourceManager.getString("toast_wrong_credentials"), Toast.LENGTH_LONG).show();
                }
                forgetStoredCredentials();
                break;
            case WRONG_APPLICATION:
                Toast.makeText(context, resourceManager.getString("toast_wrong_application"), Toast.LENGTH_LONG).show();
                break;
            case TOO_MANY_DEVICES:
                Toast.makeText(context, resourceManager.getString("toast_too_many_devices"), Toast.LENGTH_LONG).show();
                break;
            case APPLICATION_INACTIVE:
                Toast.makeText(context, resourceManager.getString("toast_application_inactive"), Toast.LENGTH_LONG).show();
                break;
            // Other failure results show no toast here but still reach the session-ending step
            // below.
            default:
        }

        // For example, interactive with WRONG_CREDENTIALS keeps the client and session running;
        // non-interactive WRONG_CREDENTIALS, or any other failure, finishes the client and
        // schedules the session end.
        final boolean wrongCredentials = interactiveLogin && loginResult == LoginResult.WRONG_CREDENTIALS;
        if (!wrongCredentials) {
            session.getClient().finish();
            session.scheduleEnd();
        }
    }

    private void forgetStoredCredentials() {
        session.getClient().deleteCachedValue("email");
        session.getClient().deleteCachedValue("password");
    }

    private void handleLoginSuccess(LoginResult loginResult) {
        // With updates ignored, only CANT_RUN has an effect, and it opens the blocking dialog;
        // otherwise the bootstrap update data decides.
        if (!ClientConfig.get().ignoresUpdates()) {
            handlePossibleUpdates(loginResult);
        } else {
            if (loginResult == LoginResult.CANT_RUN) {
                killSwitch();
            }
        }
    }

    private void killSwitch() {
        // Shown on the instrumentation's current activity, it cannot be cancelled, and its only
        // button kills this process; the message includes the app's own version.
        Dialog dialog = new AlertDialog.Builder(Garbero.getInstrumentation().getCurrentActivity())
             .setCancelable(false)
             .setMessage(resourceManager.getString("toast_application_blocked", Garbero.getClient().getAppInfo().getVersion().toString()))
             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     android.os.Process.killProcess(android.os.Process.myPid());
                 }
             }).create();

        dialog.show();
    }

    private void handlePossibleUpdates(LoginResult loginResult) {
        Bootstrap bootstrap = session.getBootstrap();
        // Example: CANT_RUN with an update and a link adds the update notification and the
        // mandatory toast. CANT_RUN without a link opens the blocking dialog. A non-CANT_RUN
        // update without a link gives the unknown-recommended toast. A null bootstrap means no
        // update.
        boolean mandatoryUpdate = loginResult == LoginResult.CANT_RUN;
        boolean hasUpdate = bootstrap != null && bootstrap.hasUpdate();
        boolean hasUpdateLink = hasUpdate && bootstrap.getUpdateLink() != null;
        boolean recommendedUpdate = hasUpdate && !mandatoryUpdate;

        // Runs before any update handling, for every successful result.
        adjustRegularNotification(loginResult);

        if (hasUpdateLink) {
            Version updateTarget = bootstrap.getCurrentVersion();
            String updateUrl = bootstrap.getUpdateLink();
            addUpdateNotification(updateTarget, updateUrl);
        }

        String toast = null;

        if (mandatoryUpdate) {
            if (hasUpdateLink) {
                toast = "toast_mandatory_update";
            } else {
                killSwitch();
            }
        } else if (recommendedUpdate) {
            if (hasUpdateLink) {
                toast = "toast_recommended_update";
            } else {
                toast = "toast_unknown_recommended_update";
            }
        }

        if (toast != null) {
            // The toast text is formatted with the installed app version, not the update target
            // version.
            String toastText = resourceManager.getString(toast, Garbero.getClient().getAppInfo().getVersion().toString());
            Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
        }
    }

    private void addUpdateNotification(Version updateTarget, String updateUrl) {
        Notifier notifier = Garbero.getClient().getNotifier();

        notifier.createUpdateNotification(updateTarget, updateUrl);
    }

    private void adjustRegularNotification(LoginResult loginResult) {
        Notifier notifier = Garbero.getClient().getNotifier();

        // A restricted result removes the status bar notification; otherwise the notification is
        // set to the report-problem action and text.
        if (loginResult.isRestricted()) {
            notifier.removeStatusBarNotification();
        } else {
            notifier.setAction(notifier.getReportProblemAction());
            notifier.setText(resourceManager.getString("notification_text_report"));
        }
    }

    public Session getSession() {
        return session;
    }

    /**
     * Replaces the session that a later login thread and the result handling will use.
     */
    public void setSession(Session session) {
        this.session = session;
    }
}
