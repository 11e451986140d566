/*
 * Binds the shared result list to the ListView, inflating a new row on every call instead of
 * reusing the recycled view. A null entry becomes a native ad row, and any other entry becomes a
 * song row with title, duration, artist and a fixed logo. getItem returns null and getItemId
 * returns the position, so click handlers must index the list by position, as CustomAsyncTask
 * does.
 */
package calvator.musicgarden;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.List;

public class customAdapter extends BaseAdapter {

    /**
     * Kept by reference, and getCount and getView read it directly, so changes made to the list by
     * its owner show up when the ListView next asks for rows.
     */
    List<Rss> rssList;
    private final Context context;

    public customAdapter(Context context, List<Rss> rssList) {
        this.context = context;
        this.rssList = rssList;
    }

    @Override
    public int getCount() {
        return rssList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rowView;
        // Null entries are ad placeholders, and each one issues a fresh ad request whenever its
        // row is built.
        if (rssList.get(position) == null) {
            LayoutInflater infl = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = infl.inflate(R.layout.nativedad_layout, null,
                    true);
            NativeExpressAdView adView = rowView
                    .findViewById(R.id.adLocalView);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
        } else {
            LayoutInflater infl = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = infl.inflate(R.layout.customrows, null,
                    true);
            TextView txtTitle = rowView.findViewById(R.id.textrow);
            ImageView imageView = rowView.findViewById(R.id.image);
            TextView txtTime = rowView.findViewById(R.id.textrow2);
            TextView txtSinger = rowView.findViewById(R.id.textrow3);
            txtTitle.setText(rssList.get(position).getSongname());
            txtTime.setText(rssList.get(position).getTime());
            txtSinger.setText(rssList.get(position).getSingername());
            imageView.setImageResource(R.drawable.newlogo);
        }
        return rowView;
    }
}
