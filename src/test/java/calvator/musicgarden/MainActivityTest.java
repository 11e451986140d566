/*
 * Robolectric tests that launch MainActivity and check its views, its menu intents, its
 * back-button exit rule, the notification its player control starts and the ad row of its list
 * adapter.
 */
package calvator.musicgarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import calvator.musicgarden.notification.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithToolbarListAndBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Robolectric builds the application class the manifest declares, so this checks that
        // OneSignalApp is the one in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof OneSignalApp);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.findViewById(R.id.listView) instanceof ListView);
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_Search).getActionView() instanceof SearchView);
    }

    @Test
    @Config(qualifiers = "en")
    public void refusesEnglishLocale() {
        // Under an English locale the activity is expected to throw on launch with exactly this
        // message instead of starting.
        assertEquals("Application has stopped",
                assertThrows(RuntimeException.class, () -> Robolectric.setupActivity(MainActivity.class)).getMessage());
    }

    @Test
    public void menuOpensPagesAndSharesTheApp() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int[] items = {R.id.rate_id, R.id.twitter_id, R.id.facebook_id};
        // Each URL pairs with the menu item at the same index; the rate page uses hl=en, while the
        // shared link checked below ends in hl=tr.
        String[] pages = {"https://play.google.com/store/apps/details?id=calvator.musicgarden&hl=en",
                "https://social.example/musicgarden", "https://page.example/musicgarden/"};
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_id));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text is the share message followed by
        // the store link.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.sharemesaage)));
        assertTrue(text.endsWith("details?id=calvator.musicgarden&hl=tr"));
    }

    @Test
    public void backLeavesOnlyOnSecondPressWithinTwoSeconds() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitmessage), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        activity.onBackPressed();
        // More than two seconds after the first press, this press counts as a first press again,
        // so the task stays in front; the next, immediate press leaves.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void playerControlStartsNotificationWithAppNameBeforeSearch() {
        // With the shared list empty there is no song at the current position, so the notification
        // falls back to the app name.
        MainActivity.CommonRss.rssList.clear();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.player).performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(NotificationService.STARTFOREGROUND_ACTION, start.getAction());
        // The service is driven by hand: it is created, then given one onStartCommand with the
        // intent the activity sent.
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Applying the RemoteViews inflates them into a real view whose text can be read.
        TextView song = notification.contentView.apply(activity, null).findViewById(R.id.status_bar_track_name);
        assertEquals(activity.getString(R.string.app_name), song.getText().toString());
    }

    @Test
    public void adapterShowsNativeAdRowForNullEntry() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A null entry makes the adapter build an ad row, so row 0 inflates the native ad layout.
        View row = new customAdapter(activity, Collections.singletonList(null)).getView(0, null, null);
        assertTrue(row.findViewById(R.id.adLocalView) instanceof NativeExpressAdView);
    }
}
