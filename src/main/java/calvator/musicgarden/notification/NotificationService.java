/*
 * Keeps the app's player in the foreground with a custom notification, and turns that
 * notification's buttons back into commands on the player. A start intent fills both shared
 * RemoteViews with the song at the shared list position and posts them. The play and collapse
 * buttons carry PendingIntents that start this same service again with the play or stop action.
 * The service holds no player of its own: it acts on the MediaPlayer kept statically in
 * MainActivity. That player and the shared views must therefore exist before any intent arrives.
 */
package calvator.musicgarden.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.List;

import calvator.musicgarden.MainActivity;
import calvator.musicgarden.R;
import calvator.musicgarden.Rss;

public class NotificationService extends Service {

    public static final String STARTFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.startforeground";
    public static final String PLAY_ACTION = "com.marothiatechs.customnotification.action.play";
    public static final String STOPFOREGROUND_ACTION = "com.marothiatechs.customnotification.action.stopforeground";
    private static final int NOTIFICATION_ID = 101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaPlayer player = MainActivity.CommonMethod.player;
        if (STARTFOREGROUND_ACTION.equals(intent.getAction())) {
            showNotification();
        } else if (PLAY_ACTION.equals(intent.getAction())) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if (STOPFOREGROUND_ACTION.equals(intent.getAction())) {
            player.stop();
            stopForeground(true);
            stopSelf();
        }
        // After its process is killed, the system does not restart this service on its own.
        return START_NOT_STICKY;
    }

    private void showNotification() {
        String songname = getString(R.string.app_name), singername = "";
        List<Rss> rssList = MainActivity.CommonRss.rssList;
        // A position past the end, as with an empty list, leaves the app name as the title and a
        // blank singer.
        Rss song = MainActivity.CommonRss.pos < rssList.size() ? rssList.get(MainActivity.CommonRss.pos) : null;
        if (song != null) {
            songname = song.getSongname();
            singername = song.getSingername();
        }
        PendingIntent play = pendingAction(PLAY_ACTION), close = pendingAction(STOPFOREGROUND_ACTION);
        // Index 0 becomes the collapsed layout and index 1 the expanded one, and both get the same
        // text and button intents.
        RemoteViews[] both = {MainActivity.CommonViews.views, MainActivity.CommonViews.bigViews};
        for (RemoteViews views : both) {
            views.setTextViewText(R.id.status_bar_track_name, songname);
            views.setTextViewText(R.id.status_bar_artist_name, singername);
            views.setOnClickPendingIntent(R.id.status_bar_play, play);
            views.setOnClickPendingIntent(R.id.status_bar_collapse, close);
        }
        Notification status = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.newlogo)
                .setCustomContentView(both[0])
                .setCustomBigContentView(both[1])
                .build();
        startForeground(NOTIFICATION_ID, status);
    }

    private PendingIntent pendingAction(String action) {
        Intent intent = new Intent(this, NotificationService.class).setAction(action);
        // Both buttons use request code 0, yet they stay distinct PendingIntents because their
        // intents differ in action.
        return PendingIntent.getService(this, 0, intent, 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
