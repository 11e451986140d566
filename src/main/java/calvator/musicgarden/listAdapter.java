/*
 * ArrayAdapter-based song list: the superclass handles count and item lookup over the same list,
 * and getView inflates customrows anew for each position and fills in title, duration and artist.
 * It has no ad rows, so every entry must be non-null because getView calls its getters.
 */
package calvator.musicgarden;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class listAdapter extends ArrayAdapter<Rss> {

    List<Rss> rssList;
    private final Context context;

    public listAdapter(Context context, List<Rss> rssList) {
        super(context, R.layout.customrows, rssList);
        this.context = context;
        this.rssList = rssList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater infl = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = infl.inflate(R.layout.customrows, null,
                true);
        TextView txtTitle = rowView.findViewById(R.id.textrow);
        ImageView imageView = rowView.findViewById(R.id.image);
        TextView txtTime = rowView.findViewById(R.id.textrow2);
        TextView txtSinger = rowView.findViewById(R.id.textrow3);
        txtTitle.setText(rssList.get(position).getSongname());
        txtTime.setText(rssList.get(position).getTime());
        txtSinger.setText(rssList.get(position).getSingername());
        imageView.setImageResource(R.drawable.newlogo);
        return rowView;
    }
}
