/*
 * Posts and removes ongoing notifications on a single low-importance channel. The constructor
 * registers the channel, getNotification returns a builder tied to it, notify posts that builder
 * under an id the caller chooses, and dell cancels by the same id. All of them share one
 * NotificationManager, which is looked up on first use and cached.
 */
package tk2013.useful_clipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;

public class NotificationHelper extends ContextWrapper {
    private static final String CHANNEL_GENERAL_ID = "general";
    /* ◆ Global Private Field(s) ◆ */
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);

        // Because isOreoOrLater always returns true, the channel is registered on every
        // construction, and it must exist before notify posts to it.
        if (isOreoOrLater()) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_GENERAL_ID,
                    "General Notifications",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setShowBadge(false);

            getManager().createNotificationChannel(channel);
        }
    }

    public Notification.Builder getNotification(String title, PendingIntent pIntent) {
        Notification.Builder builder;

        if (isOreoOrLater()) {
            // This channel id must match the one registered in the constructor, or the
            // notification is not shown.
            builder = new Notification.Builder(this, CHANNEL_GENERAL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        // The title argument is the text under app_name. Ongoing and not
        // auto-cancelled, so the notification stays until dell is called with the same id.
        return builder.setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pIntent);
    }

    public void notify(int id, Notification.Builder notification) {
        // Posting again with an id that is already shown replaces that notification instead of
        // adding a second one.
        getManager().notify(id, notification.build());
    }

    public void dell(int id) {
        getManager().cancel(id);
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return manager;
    }

    // Always treated as Oreo or later
    private boolean isOreoOrLater() {
        return true;
    }
}
