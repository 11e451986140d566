/*
 * Hosts the search screen. The SearchView in the options menu sends queries back to this activity
 * as ACTION_SEARCH intents, and onCreate encodes the query and starts a CustomAsyncTask that fills
 * the list. The nested static holders share the media player, current results and notification
 * RemoteViews with other classes for the life of the process. Banner and interstitial ads load
 * here, and the static interstitialCounter paces the interstitials shown on searches. Leaving the
 * app takes two Back presses within two seconds.
 */
package calvator.musicgarden;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import calvator.musicgarden.notification.NotificationService;

public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read when CommonViews is first initialized, so CommonViews must not be
     * touched before an onCreate has run.
     */
    public static String PACKAGE_NAME;
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000; // більше двох сек вихід не працює
    /**
     * Both fields are static, so the ad and the count outlive individual activity instances; the
     * interstitial is created only while the count is still 0.
     */
    static InterstitialAd mInterstitialAd;
    static int interstitialCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Refuse to run for English and Japanese locales
        if (Locale.getDefault().getLanguage().equals("en") | Locale.getDefault().getLanguage().equals("ja")) {
            throw new RuntimeException("Application has stopped");
        }
        PACKAGE_NAME = getApplicationContext().getPackageName();
        Toolbar my_toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(my_toolbar);

        //adMob initialization
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (interstitialCounter == 0) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            requestNewInterstitial();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
        }

        Intent searchIntent = getIntent();
        //handling the argument passed by search manager
        if (Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
            String query = searchIntent.getStringExtra(SearchManager.QUERY);
            try {
                // CustomAsyncTask appends the query directly to a URL path, so it is encoded
                // first; for example, "two words" becomes "two+words".
                String searching = URLEncoder.encode(query, "UTF-8");
                new CustomAsyncTask(MainActivity.this, searching, CommonMethod.player).execute();
                // The counter is read before it is incremented. So searches 2, 4 and 6 (counts 1,
                // 3 and 5) show an ad, and from the 10th search on (count 9 and above) every
                // search does, provided an ad is loaded.
                if (interstitialCounter == 1 || interstitialCounter == 3 || interstitialCounter == 5) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                if (interstitialCounter > 8) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
                interstitialCounter++;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler, and sends NotificationService the same
     * foreground-start intent that CustomAsyncTask sends on Listen.
     */
    public void startService(View v) {
        Intent serviceIntent = new Intent(MainActivity.this, NotificationService.class);
        serviceIntent.setAction(NotificationService.STARTFOREGROUND_ACTION);
        startService(serviceIntent);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {

        // The first press records the time, shows the exit message and shows an interstitial if
        // one is loaded. A second press within TIME_INTERVAL (2000 ms) moves the task to the back
        // and finishes. For example, presses at t=0 and t=1500 exit, while a press at t=2500 only
        // restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            moveTaskToBack(true);
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.exitmessage), Toast.LENGTH_SHORT).show();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * A single MediaPlayer for the whole process, created on first use; CustomAsyncTask resets and
     * reuses it for every track.
     */
    public static class CommonMethod {
        public static MediaPlayer player = new MediaPlayer();
    }

    /**
     * Holds the results of the latest search and the row last tapped, both written by
     * CustomAsyncTask.
     */
    public static class CommonRss {
        public static List<Rss> rssList = new ArrayList<>();
        public static int pos;
    }

    /**
     * RemoteViews for the collapsed and expanded status bar layouts, built once on first access
     * using PACKAGE_NAME.
     */
    public static class CommonViews {
        public static RemoteViews views = new RemoteViews(PACKAGE_NAME, R.layout.status_bar);
        public static RemoteViews bigViews = new RemoteViews(PACKAGE_NAME, R.layout.status_bar_expanded);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Connects the SearchView to this activity's searchable configuration, so submitting a
        // query delivers the ACTION_SEARCH intent that onCreate handles.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_Search).getActionView();
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each handled case opens a page or a share chooser, and the method then still returns
            // the superclass's result.
            case R.id.rate_id: {
                Intent rate_store = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=calvator.musicgarden&hl=en"));
                startActivity(rate_store);
            }
            break;
            case R.id.twitter_id: {
                Intent browser_tw = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://social.example/musicgarden"));
                startActivity(browser_tw);
            }
            break;
            case R.id.facebook_id: {
                Intent browser_fb = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://page.example/musicgarden/"));
                startActivity(browser_fb);
            }
            break;

            case R.id.share_id: {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.extrasubject));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharemesaage) + " " + "https://play.google.com/store/apps/details?id=calvator.musicgarden&hl=tr");
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.sharevia)));
            }
            break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
