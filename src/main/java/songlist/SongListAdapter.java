/*
 * Feeds a list widget from a list of SongItem. setSongs swaps the whole list and notifies
 * observers, and getView fills a recycled or newly inflated row from the item at that position.
 */
package songlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.classicalrealtabla.R;

import java.util.ArrayList;
import java.util.List;

/** The song picker's rows: title, artist and duration; each row's tag is its SongItem. */
public class SongListAdapter extends BaseAdapter {
    private final Context context;
    private List<SongItem> songs = new ArrayList<>();

    public SongListAdapter(Context context) {
        this.context = context;
    }

    public void setSongs(List<SongItem> songs) {
        // Keeps the caller's list itself rather than a copy, so later edits to that list are not
        // shown until another setSongs or change notification.
        this.songs = songs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public SongItem getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stops being valid once setSongs replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Inflating with attachToRoot false leaves
        // adding the row to the parent.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.song_list_item, parent, false);
        SongItem song = songs.get(position);
        ((TextView) row.findViewById(R.id.title)).setText(song.title);
        ((TextView) row.findViewById(R.id.artist)).setText(song.artist);
        ((TextView) row.findViewById(R.id.duration)).setText(song.duration);
        // The tag lets code that holds only the row get its SongItem back.
        row.setTag(song);
        return row;
    }
}
