/*
 * Runs the search, listen and download flow against a local HTTP server, started once per class
 * from stubs/MusicSite.java, which reads catalogue.tsv. The JVM's HTTP proxy points at that
 * server, so the app's requests to its usual host reach it unchanged. Each test starts a fresh
 * MainActivity with a search intent, and the helpers build on each other, from search to pick to
 * listen.
 */
package calvator.musicgarden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import calvator.musicgarden.notification.NotificationService;

/** Search, pick, listen, download and the player notification, against the site's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SongTest {

    private static Process site;
    /**
     * Kept so that a test which redirects the proxy can restore it afterwards.
     */
    private static String sitePort;
    private MainActivity activity;

    @BeforeClass
    public static void startSite() throws IOException {
        // Launches the single-file program with the JDK that runs the tests; the path is relative,
        // so the tests must run from the project folder.
        site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MusicSite.java").start();
        // The server prints its port only after it has started, so once this line is read it is
        // listening.
        sitePort = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", sitePort);
    }

    @AfterClass
    public static void stopSite() {
        site.destroy();
    }

    @Before
    public void runTasksInPlace() {
        // AsyncTask background work runs inline on the calling thread, while results posted to the
        // main looper wait until search idles it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** What the toolbar's SearchView sends when a query is submitted. */
    private static Intent searchIntent(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private ListView search(String query) {
        activity = Robolectric.buildActivity(MainActivity.class, searchIntent(query)).setup().get();
        // Delivers the search results queued on the main looper, so the list is filled before
        // anything reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.listView);
    }

    private Dialog pick(String query) {
        shadowOf(search(query)).performItemClick(0);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent listen() {
        Dialog dialog = pick("night");
        // The shadow player has to know a data source before the app sets it. This registers 1000
        // ms of audio with no preparation delay, so playback can start as soon as the looper
        // idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://mp3.pm/files/night-garden.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        dialog.findViewById(R.id.btn_listen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started service is read from the application's shadow, where Robolectric records it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void searchListsMatchingSongs() {
        ListView list = search("lina sol");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.loadingmessage)));
        // The site matches the query against title and singer together, so "lina sol" finds songs
        // by that singer.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sunflower Waltz", text(row, R.id.textrow));
        assertEquals("0:01", text(row, R.id.textrow2));
        assertEquals("Lina Sol", text(row, R.id.textrow3));
    }

    @Test
    public void searchShowsNotFoundForNoMatchAndUnreadableSite() {
        search("lina");
        // Each failing search follows one that found songs, so a count of 0 shows the earlier
        // results are not carried over.
        assertEquals(0, search("no such song").getAdapter().getCount());
        assertEquals(activity.getString(R.string.notfoundmessage), ShadowToast.getTextOfLatestToast());
        search("lina");
        // Pointing the proxy at a port with no server makes the page unreadable; the finally block
        // puts the real port back for later tests.
        System.setProperty("http.proxyPort", "9");
        try {
            assertEquals(0, search("lina").getAdapter().getCount());
            assertEquals(activity.getString(R.string.notfoundmessage), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("http.proxyPort", sitePort);
        }
    }

    @Test
    public void newSearchKeepsShownSongsUntilItsOwnArrive() {
        ListView shown = search("lina sol");
        // The new activity is only created and the looper is not idled, so its results never
        // arrive, and the list already shown must keep its two songs.
        Robolectric.buildActivity(MainActivity.class, searchIntent("night")).create();
        assertEquals(2, shown.getAdapter().getCount());
    }

    @Test
    public void pickShowsSongAndChoices() {
        View dialog = pick("night").getWindow().getDecorView();
        assertEquals("Night Garden", text(dialog, R.id.tv_nameofsong));
        assertEquals(activity.getString(R.string.whatyouwantmessage), text(dialog, R.id.tv_makeyourchoice));
    }

    @Test
    public void listenStartsNotificationAndPlaysTheSong() {
        Intent service = listen();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals(NotificationService.STARTFOREGROUND_ACTION, service.getAction());
        assertTrue(MainActivity.CommonMethod.player.isPlaying());
    }

    @Test
    public void listenToBrokenLinkSaysSo() {
        Dialog dialog = pick("night");
        // Makes setting this data source throw an IOException, which is the failure the app
        // reports with the broken-file toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://mp3.pm/files/night-garden.wav"), new IOException());
        dialog.findViewById(R.id.btn_listen).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The file is broken"));
    }

    @Test
    public void downloadAsksPermissionFirstThenQueuesTheSong() {
        pick("rain").findViewById(R.id.btn_download).performClick();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Without the permission, the click only asks for it and queues nothing.
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick("rain").findViewById(R.id.btn_download).performClick();
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The request uses the site's download link, not the sound link the player gets, and saves
        // under Download with the link's file name.
        assertEquals("http://mp3.pm/download/garden-rain.wav", request.getUri().toString());
        assertEquals("Garden Rain", request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/garden-rain.wav"));
    }

    @Test
    public void notificationShowsSongAndControlsThePlayer() {
        Intent start = listen();
        ServiceController<NotificationService> controller =
                Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        View bar = notification.contentView.apply(activity, null);
        assertEquals("Night Garden", text(bar, R.id.status_bar_track_name));
        // Both layouts carry the same text, so the title is read from the collapsed view and the
        // singer from the expanded one.
        assertEquals("Oles Dub", text(notification.bigContentView.apply(activity, null), R.id.status_bar_artist_name));

        // The song is playing after listen, so the first play press pauses it and the second
        // resumes it.
        press(controller, bar, R.id.status_bar_play);
        assertFalse(MainActivity.CommonMethod.player.isPlaying());
        press(controller, bar, R.id.status_bar_play);
        assertTrue(MainActivity.CommonMethod.player.isPlaying());
        press(controller, bar, R.id.status_bar_collapse);
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(MainActivity.CommonMethod.player).getState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /** A press on a notification control: its PendingIntent starts the service with the control's action. */
    private void press(ServiceController<NotificationService> controller, View bar, int control) {
        bar.findViewById(control).performClick();
        // Robolectric only records the start, so the recorded intent is replayed into the running
        // service; startId 2 follows the first start.
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
    }
}
