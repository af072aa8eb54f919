/*
 * Binds each AudioItem of the given list to one audio_list_item row, showing its three text fields
 * as given, and reports row taps through an optional listener. The adapter keeps the caller's list
 * object itself, so the list's size and contents at bind time decide what the rows show.
 */
package com.evtavia.classicalrealtabla;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import common.AudioItem;

/** The players' list of recordings: title, date and duration; a tap is told to the listener. */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final Context context;
    private final List<AudioItem> audioList;
    /**
     * Read when a row is clicked, not when the holder is made, so a listener set after rows exist
     * still gets taps; while it is null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    public AudioListAdapter(Context context, List<AudioItem> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class AudioHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView date;
        final TextView duration;

        AudioHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            duration = view.findViewById(R.id.duration);
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    // getAdapterPosition is the row's current place in the data and can be
                    // RecyclerView.NO_POSITION while the row is being removed; it is passed on
                    // unchecked.
                    onItemClickListener.onItemClick(getAdapterPosition(), v);
                }
            });
        }
    }

    @Override
    public AudioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioHolder(LayoutInflater.from(context).inflate(R.layout.audio_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AudioHolder holder, int position) {
        AudioItem item = audioList.get(position);
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDate());
        holder.duration.setText(item.getDuration());
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }
}
