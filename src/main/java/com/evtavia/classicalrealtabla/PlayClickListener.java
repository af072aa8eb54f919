/*
 * Handles one recordings row tap: the row's recording is published through common.SharedState,
 * then InterstitialHelper is asked for an ad that is loaded on demand, with no preload afterwards.
 */
package com.evtavia.classicalrealtabla;

import android.view.View;

import common.AudioItem;
import common.SharedState;

/**
 * A recordings row's click: the row's recording becomes the one the player opens first, and the
 * interstitial is shown before the player opens (PlaybackCallback).
 */
class PlayClickListener implements View.OnClickListener {
    final RecordingsFragment2.RecordingsAdapter adapter;
    /**
     * Fixed when the listener is made, so it indexes the list as it stood at bind time.
     */
    final int position;

    PlayClickListener(RecordingsFragment2.RecordingsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AudioItem recording = adapter.recordings.get(position);
        SharedState.selectedUri = recording.getUri();
        SharedState.selectedTitle = recording.getTitle();
        SharedState.useSelectedUri = true;
        InterstitialHelper.getInstance(adapter.context).showAd(adapter.fragment.getActivity(), new PlaybackCallback(this), true, false);
    }
}
