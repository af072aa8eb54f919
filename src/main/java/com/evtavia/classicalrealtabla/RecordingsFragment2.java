/*
 * Lists the audio files in the media store whose stored path contains `folder` and shows them in a
 * vertical RecyclerView, one row each with title, modification date, duration and a 1-based index.
 * `onCreateView` sets up the list and calls `loadRecordings`, which queries the store, fills the
 * static `recordings` list and either attaches a `RecordingsAdapter` or shows the empty view. Each
 * row can be played through `PlayClickListener`, shared through a chooser, or deleted after a
 * confirmation dialog that calls `deleteFile` and then opens `My_Recording_Fragment_Activity`.
 */
package com.evtavia.classicalrealtabla;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.AudioItem;
import common.SharedState;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ValidFragment")
public class RecordingsFragment2 extends Fragment {

    RecyclerView recyclerView;
    /**
     * Static, so every instance shares it; each `onCreateView` replaces it with a new empty list
     * before loading, and the adapter is handed this same list object.
     */
    public static ArrayList<AudioItem> recordings;
    LinearLayout emptyView;
    Intent playIntent;
    /** The folder this tab lists and the player its rows open; the other tabs set their own. */
    String folder = Home_Play_Activity.xylophonePath;
    /**
     * Activity class that `PlaybackCallback.onAdClosed` launches when an ad closes after a row is
     * played.
     */
    Class<?> playerActivity = Play_Xylohpne_Audio_Activity.class;

    public void deleteFile(String uri) {
        if (uri.startsWith("content://")) {
            ContentResolver resolver = requireActivity().getContentResolver();
            Uri fileUri = Uri.parse(uri);
            resolver.delete(fileUri, null, null);
        } else {
            File fileToDelete = new File(uri);
            if (fileToDelete.exists()) {
                if (fileToDelete.delete()) {
                    Toast.makeText(getActivity(), getString(R.string.File_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.Failed_to_delete_file), Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.e("logText", "File not exist!");
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.tabla_records_activity, container, false);
        emptyView = view.findViewById(R.id.llempty);


        // A failure anywhere in setup is logged and the view is still returned, so the fragment
        // shows whatever layout state was reached.
        try {
            recyclerView = view.findViewById(R.id.recycler_view);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
            // Must be created before `loadRecordings`, which adds to it without creating it.
            recordings = new ArrayList<AudioItem>();
            loadRecordings();
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    public void loadRecordings() {
        try {
            ContentResolver contentResolver = requireActivity().getContentResolver();
            Uri collection;
            // API 29 and later query the primary external volume by name; older versions use the
            // legacy external audio URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // LIKE with %path% on both sides matches any audio whose stored path contains
            // folder anywhere. Results are sorted by title in descending order.
            String selection = MediaStore.Audio.Media.DATA + " like ?";
            // `_ID` is first in the projection, so `cursor.getLong(0)` below reads the media ID.
            String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
            String sortOrder = MediaStore.Audio.Media.TITLE + " DESC";
            Cursor cursor = contentResolver.query(collection, projection, selection, new String[]{"%" + folder + "%"}, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {

                do {
                    // Each row has its own try, so a row that fails (for example one with no
                    // duration) is skipped and the loop goes on to the next.
                    try {
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        AudioItem item = new AudioItem();
                        item.setTitle(name);
                        File file = new File(filePath);

                        // `File.lastModified` gives 0 when the file can't be read, which formats
                        // as the epoch date rather than failing.
                        Date lastModDate = new Date(file.lastModified());
                        // Pattern gives the full month name, a two-digit day and a four-digit
                        // year.
                        DateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
                        String strDate = format.format(lastModDate);
                        item.setDate(strDate);
                        // The item URI is the collection URI plus the row's media ID, so it is a
                        // content URI, not the stored file path.
                        item.setUri(ContentUris.withAppendedId(collection, cursor.getLong(0)));

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(getActivity(), ContentUris.withAppendedId(collection, cursor.getLong(0)));

                        String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Released before parsing, so a failed parse does not skip the release.
                        retriever.release();
                        // A null or non-numeric duration throws `NumberFormatException`, caught by
                        // the general handler, and the item is not added.
                        long duration = Long.parseLong(durationText);
                        item.setDuration(formatDuration(duration));
                        recordings.add(item);

                    } catch (IllegalArgumentException | NullPointerException | SecurityException | OutOfMemoryError |
                             IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            // `INVISIBLE` hides the list but keeps its layout space; the empty view takes its
            // place whenever no row was added.
            if (recordings == null) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {

                if (recordings.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                } else {

                    emptyView.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);

                    try {
                        RecordingsAdapter adapter = new RecordingsAdapter(getActivity(), recordings);
                        recyclerView.setAdapter(adapter);
                    } catch (ActivityNotFoundException | IndexOutOfBoundsException |
                             IllegalStateException | OutOfMemoryError | NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the hour field when it is
     * zero. Example: 3,725,000 ms gives hours 1, minutes 2, seconds 5, so "01:02:05"; 125,000 ms
     * gives hours 0, minutes 2, seconds 5, so "02:05".
     */
    public String formatDuration(long duration) {
        String output;
        int milliseconds = (int) duration;
        int hours = milliseconds / (1000 * 60 * 60);
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int seconds = ((milliseconds % 60000) / 1000);

        if (hours > 0) {
            output = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            output = String.format("%02d:%02d", minutes, seconds);
        }
        return output;
    }

    public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.RecordingViewHolder> {

        Context context;
        /**
         * Shadows the fragment's static field; this is the list passed to the constructor, which
         * `loadRecordings` passes as that same static list.
         */
        public ArrayList<AudioItem> recordings;
        // Enclosing fragment, reached by the play callback
        final RecordingsFragment2 fragment = RecordingsFragment2.this;

        public class RecordingViewHolder extends RecyclerView.ViewHolder {

            TextView title, date, duration, indexView;
            LinearLayout shareLayout, deleteLayout;
            RelativeLayout itemLayout;

            public RecordingViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                date = view.findViewById(R.id.date);
                duration = view.findViewById(R.id.duration);
                shareLayout = view.findViewById(R.id.share);
                deleteLayout = view.findViewById(R.id.sharedelete);
                itemLayout = view.findViewById(R.id.itemckicks);
                indexView = view.findViewById(R.id.tvindex);
                // Clicking the whole row stores the row's URI in `SharedState.selectedUri`, using
                // the holder's current adapter position rather than the bind position.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            SharedState.selectedUri = recordings.get(getAdapterPosition()).getUri();
                        } catch (OutOfMemoryError | Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        public RecordingsAdapter(Context context, ArrayList<AudioItem> arrayList) {
            this.context = context;
            recordings = arrayList;
        }

        @Override
        public void onBindViewHolder(RecordingViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.title.setText(recordings.get(position).getTitle());
            // Overwritten on every bind, so it holds the title of whichever row was bound last.
            SharedState.selectedTitle = recordings.get(position).getTitle();
            holder.date.setText(recordings.get(position).getDate());
            holder.duration.setText(recordings.get(position).getDuration());
            holder.indexView.setText(String.valueOf(position + 1));

            // Playing goes through `PlayClickListener`, which gets this adapter and its `fragment`
            // field so `PlaybackCallback` can reach the fragment's activity, `playIntent` and
            // `playerActivity`.
            holder.itemLayout.setOnClickListener(new PlayClickListener(this, position));

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Resets the app-open ad state (not showing, no ad) before the share
                        // chooser is started.
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("audio/*");
                        // Shares the row's content URI as the stream with a generic audio MIME
                        // type.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, recordings.get(position).getUri());
                        context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
                    } catch (OutOfMemoryError | Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppOpenManager.appOpenAd = null;
                    AppOpenManager.isShowingAd = false;
                    // The chosen URI is kept in `SharedState.selectedUri`, and the Yes handler
                    // reads it from there rather than from `position`.
                    SharedState.selectedUri = recordings.get(position).getUri();
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    String message = RecordingsFragment2.this.getString(R.string.Do_you_want_to_delete_this_recording) ;
                    adb.setMessage(message);
                    String title = RecordingsFragment2.this.getString(R.string.Delete) ;
                    adb.setTitle(title);
                    // Not cancelable, so the dialog closes only through Yes or No.
                    adb.setCancelable(false);
                    String positiveText = RecordingsFragment2.this.getString(R.string.Yes);
                    adb.setPositiveButton(positiveText, (dialog, which) -> {
                        try {
                            // After the delete, the adapter is notified and
                            // `My_Recording_Fragment_Activity` is started, in that order, before
                            // the dialog is cancelled.
                            deleteFile(SharedState.selectedUri.toString());
                            RecordingsAdapter.this.notifyDataSetChanged();
                            Intent intent = new Intent(context.getApplicationContext(), My_Recording_Fragment_Activity.class);
                            RecordingsFragment2.this.startActivity(intent);
                            dialog.cancel();
                        } catch (OutOfMemoryError | Exception e) {
                            // As in the other handlers here, a failure is logged.
                            e.printStackTrace();
                        }
                    });
                    String negativetext = RecordingsFragment2.this.getString(R.string.No);
                    adb.setNegativeButton(negativetext, (dialog, which) -> dialog.cancel());
                    adb.create().show();
                }
            });
        }

        @Override
        public RecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.recordings_list, parent, false);
            return new RecordingViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Counts the list given to the constructor; rows added to or removed from that list
            // show up only after a notify call.
            return recordings.size();
        }
    }


}
