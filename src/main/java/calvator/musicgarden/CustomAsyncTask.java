/*
 * Searches for songs off the UI thread and lets the user play or download a result. doInBackground
 * fetches a results page with Jsoup and turns each sound item into an Rss. onPostExecute copies
 * those items into the shared MainActivity.CommonRss.rssList and binds them to the activity's
 * ListView. Tapping a row opens a dialog whose buttons either stream the track through the shared
 * MainActivity.CommonMethod.player or hand its URL to DownloadManager. The static interstitial and
 * counters are shared by every task instance, so ad pacing carries across searches. The context
 * must be a MainActivity, because onPostExecute casts it to one and Download casts it to Activity.
 */
package calvator.musicgarden;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import calvator.musicgarden.notification.NotificationService;

public class CustomAsyncTask extends AsyncTask<Void, Void, Void> {

    Context context;
    Button btn_download, btn_listen;
    boolean m_show = false;
    String search;
    /**
     * Filled on the background thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    List<Rss> found = new ArrayList<>();

    /**
     * search is appended to the request path unchanged, so the caller passes it already
     * URL-encoded; the mPlayer argument is not stored. The interstitial is built and loaded only
     * while interstitialCounter is 0.
     */
    public CustomAsyncTask(Context context, String search, MediaPlayer mPlayer) {
        this.context = context;
        this.search = search;
        if (interstitialCounter == 0 && m_show == false) {
            cInterstitialAd = new InterstitialAd(context);
            cInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            cInterstitialAd.loadAd(adRequest);
            cInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    cInterstitialAd.loadAd(adRequest);
                    m_show = true;
                }
            });
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Toast.makeText(context, context.getString(R.string.loadingmessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // This is a blocking network fetch. If it throws IOException, the trace is printed and
            // found stays empty, which onPostExecute reports with the not-found message.
            Document doc = Jsoup.connect("http://mp3.pm/search/s/f/" + search + "/").get();
            // Each element with class cplayer-sound-item is one track. Its stream and download
            // URLs come from data attributes, and its title, author and duration come from the
            // text of child elements, which is empty when a child is missing.
            Elements sounds = doc.getElementsByClass("cplayer-sound-item");
            for (Element sound : sounds) {
                Rss rss = new Rss();
                rss.setListenlink(sound.attr("data-sound-url"));
                rss.setLink(sound.attr("data-download-url"));
                rss.setSongname(sound.getElementsByClass("cplayer-data-sound-title").text());
                rss.setSingername(sound.getElementsByClass("cplayer-data-sound-author").text());
                rss.setTime(sound.getElementsByClass("cplayer-data-sound-time").text());
                found.add(rss);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The shared list is emptied and refilled in place, so positions used by the click
        // handler, Selected and Download refer to this search's results only.
        MainActivity.CommonRss.rssList.clear();
        MainActivity.CommonRss.rssList.addAll(found);
        customAdapter adapter = new customAdapter(context, MainActivity.CommonRss.rssList);
        ListView list = ((MainActivity) context).findViewById(R.id.listView);
        list.setAdapter(adapter);
        if (MainActivity.CommonRss.rssList.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.notfoundmessage), Toast.LENGTH_SHORT).show();
        }
        // The tapped position is saved in CommonRss.pos for other readers of the current track,
        // then used to open the choice dialog.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.CommonRss.pos = position;
                Selected(MainActivity.CommonRss.pos);
            }
        });
    }

    /**
     * These four statics live for the whole process and are shared by all task instances.
     */
    static InterstitialAd cInterstitialAd;
    static int listencounter = 0;
    static int downloadcounter = 0;
    static int interstitialCounter = 0;

    /**
     * Builds the Listen or Download dialog for the row at pos. Each button closes the dialog and
     * bumps its own counter, and on every second click the interstitial is shown if one is loaded.
     * A NullPointerException while building the dialog, for example from a missing view id, stops
     * setup silently.
     */
    public void Selected(final int pos) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View promptView = layoutInflater.inflate(R.layout.prompts, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            final AlertDialog alertD = alertDialogBuilder.create();
            alertD.setView(promptView);
            // show must come before the findViewById calls, because an AlertDialog creates its
            // content views on first show and the lookups would return null before that.
            alertD.show();
            btn_download = alertD.findViewById(R.id.btn_download);
            btn_listen = alertD.findViewById(R.id.btn_listen);
            TextView tv_nameofsong = alertD.findViewById(R.id.tv_nameofsong);
            TextView tv_makeyourchoice = alertD.findViewById(R.id.tv_makeyourchoice);
            tv_nameofsong.setText(MainActivity.CommonRss.rssList.get(pos).getSongname());
            tv_makeyourchoice.setText(R.string.whatyouwantmessage);
            btn_listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the foreground notification service before playback is requested.
                    Intent serviceIntent = new Intent(context, NotificationService.class);
                    serviceIntent.setAction(NotificationService.STARTFOREGROUND_ACTION);
                    context.startService(serviceIntent);
                    Listen(MainActivity.CommonRss.rssList.get(pos));
                    alertD.dismiss();
                    listencounter++;
                    // For example, the 2nd, 4th and 6th listens show an ad and the odd ones don't.
                    // Listen and download counts are tracked separately.
                    if (listencounter % 2 == 0) {
                        if (cInterstitialAd.isLoaded()) {
                            cInterstitialAd.show();
                        }
                    }
                }
            });
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Download(pos);
                    alertD.dismiss();
                    downloadcounter++;
                    if (downloadcounter % 2 == 0) {
                        if (cInterstitialAd.isLoaded()) {
                            cInterstitialAd.show();
                        }
                    }
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Resets the shared player to idle so a new data source can be set even while a track is
     * playing. It then prepares asynchronously and starts playback in onPrepared, so buffering
     * does not block the UI thread.
     */
    public void Listen(Rss rss) {
        String link = rss.getListenlink();
        if (MainActivity.CommonMethod.player != null) {
            MainActivity.CommonMethod.player.reset();
        }
        MainActivity.CommonMethod.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            MainActivity.CommonMethod.player.setDataSource(link);
            MainActivity.CommonMethod.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MainActivity.CommonMethod.player.start();
                }
            });
            MainActivity.CommonMethod.player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Only errors raised synchronously by these calls land here; failures that happen
            // later during asynchronous preparation are not reported by this block.
            Toast.makeText(context, "The file is broken :((", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Without storage permission, it requests the permission (request code 23) unless the system
     * says to show a rationale, and returns in both cases, so the user has to tap Download again
     * after granting. With permission, the download URL goes to DownloadManager, which saves into
     * the public Downloads directory under a name guessed from the URL and notifies while running
     * and on completion.
     */
    public void Download(int pos) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
            }
            return;
        }
        String myHTTPurl = MainActivity.CommonRss.rssList.get(pos).getLink();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(myHTTPurl));
        request.setTitle(MainActivity.CommonRss.rssList.get(pos).getSongname());
        request.setDescription(context.getString(R.string.downloadingmessage));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String guessedFilename = URLUtil.guessFileName(myHTTPurl, null,
                MimeTypeMap.getFileExtensionFromUrl(myHTTPurl));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessedFilename);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
