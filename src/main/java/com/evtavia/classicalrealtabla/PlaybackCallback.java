package com.evtavia.classicalrealtabla;

import android.content.Intent;

import common.SharedState;

/**
 * All callbacks except onStart stop shared playback.
 */
class PlaybackCallback implements InterstitialHelper.InterstitialCallback {
    final PlayClickListener listener;

    PlaybackCallback(PlayClickListener playClickListener) {
        listener = playClickListener;

    }


    @Override
    public void onStart() {
        SharedState.startPlayback(listener.adapter.fragment.s());
    }


    @Override
    public void onStop() {
        SharedState.stopPlayback();
    }


    @Override
    public void onPlayRecording() {
        // Playback is stopped before the play activity is opened, so the two do not overlap.
        SharedState.stopPlayback();

        try {
            listener.adapter.fragment.playIntent = new Intent(listener.adapter.fragment.s(), Play_Xylohpne_Audio_Activity.class);
            listener.adapter.fragment.F1(listener.adapter.fragment.playIntent);
        } catch (IllegalAccessError | OutOfMemoryError | Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDismiss() {
        SharedState.stopPlayback();
    }


}
