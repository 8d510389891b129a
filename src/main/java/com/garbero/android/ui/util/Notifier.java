/*
 * Posts the client's notifications through NotificationManager under two fixed ids, so the ongoing
 * status notification and the update notification each replace only their own earlier post.
 * setText and setAction each repost the status notification with both current values. builder()
 * gives every notification the same icon and the app's label as its title.
 */
package com.garbero.android.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garbero.android.common.Version;

/**
 * The client's notifications: one status bar notification, whose text and action can change, and
 * update notifications that open the update's address.
 */
public class Notifier {

    /**
     * Posting again under an id replaces the earlier notification with that id.
     */
    private static final int STATUS_NOTIFICATION = 1;
    private static final int UPDATE_NOTIFICATION = 2;

    private final Context context;
    private final NotificationManager manager;
    private String text;
    private PendingIntent action;

    public Notifier(Context context) {
        this.context = context;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setText(String text) {
        this.text = text;
        postStatusBarNotification();
    }

    public void setAction(PendingIntent action) {
        this.action = action;
        postStatusBarNotification();
    }

    public void removeStatusBarNotification() {
        manager.cancel(STATUS_NOTIFICATION);
    }

    /** Opens a message about a problem with the app, to be sent the way the user picks. */
    public PendingIntent getReportProblemAction() {
        Intent report = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Problem report: " + context.getPackageName());
        // The chooser lets the user pick the sending app, and the immutable flag keeps receivers
        // from altering the intent.
        return PendingIntent.getActivity(context, 0, Intent.createChooser(report, null), PendingIntent.FLAG_IMMUTABLE);
    }

    public void createUpdateNotification(Version version, String url) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Auto-cancel clears the update notification once it is tapped, while the status
        // notification is ongoing and stays until removeStatusBarNotification.
        manager.notify(UPDATE_NOTIFICATION, builder()
                .setContentText("Update " + version)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build());
    }

    private void postStatusBarNotification() {
        // The text or the action may still be null when only the other one has been set.
        manager.notify(STATUS_NOTIFICATION, builder()
                .setContentText(text)
                .setContentIntent(action)
                .setOngoing(true)
                .build());
    }

    private Notification.Builder builder() {
        return new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
